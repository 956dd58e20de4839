/*
 * Wraps one unit of database work in a transaction: it commits only when execute returns true, and
 * returning false or throwing rolls the work back.
 */
package com.lormevio.push.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbTransaction {
    public void runInTransaction(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            if (execute(db)) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    protected abstract boolean execute(SQLiteDatabase db);
}
