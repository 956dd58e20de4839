/*
 * Records received push notifications in the pushrecord table and checks for duplicates by push
 * id. It shares the DbOpenHelper singleton and its database file with MessageDbControl but keeps
 * its own single-thread executor. Inserts run asynchronously in a transaction, while hasRecord
 * runs on the caller's thread, so hasRecord called right after insertRecord for the same id may
 * still return false.
 */
package com.lormevio.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.PushRecord;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PushDbControl extends DbControl {
    private static final boolean DEBUG = LormevioPushManager.enabled;
    private static PushDbControl instance;
    public PushDbControl(Context context, Executor executor, SQLiteOpenHelper dbHelper) {
        super(context, executor, dbHelper);
    }

    /**
     * Lazily built once; the application context is stored, and contexts passed on later calls are
     * ignored.
     */
    public static PushDbControl getInstance(Context context) {
        if (DEBUG) Log.d("PushControl", "getInstance");
        if (instance == null) {
            if (DEBUG) Log.d("PushControl", "getInstance is null");
            Executor executor = Executors.newSingleThreadExecutor(Executors
                    .defaultThreadFactory());
            context = context.getApplicationContext();
            DbOpenHelper dbHelper = DbOpenHelper.getInstance(context, "LormeVioPush.db",
                    3, executor);
            instance = new PushDbControl(context, executor, dbHelper);
        }
        return instance;
    }

    public void insertRecord(final PushRecord record) {
        if (DEBUG) Log.d("PushControl", "insertRecord");
        execute(new DbTransaction() {
            @Override
            protected boolean execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(PushColumn.title.name(), record.getTitle());
                values.put(PushColumn.desc.name(), record.getDesc());
                values.put(PushColumn.type.name(), record.getType());
                // The stored time is the moment the insert runs on the executor, not a value taken
                // from the record.
                values.put(PushColumn.time.name(), System.currentTimeMillis());
                values.put(PushColumn.target.name(), record.getTarget());
                values.put(PushColumn.pushid.name(), record.getPushid());
                if (DEBUG) Log.d("PushControl", "insert data:" + record.toString());
                db.insertOrThrow("pushrecord", null, values);
                return true;
            }
        });
    }

    /**
     * True when at least one row has the same push id. For example, push id 42 is bound as the
     * string "42" and matches numerically because pushid has INTEGER affinity.
     */
    public boolean hasRecord(PushRecord record) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("pushrecord", null, PushColumn.pushid.name() +
                        "=?", new String[]{""+record.getPushid()},
                null, null, null);
        boolean rtv = false;
        if (cursor != null && cursor.getCount() > 0) {
            rtv = true;
            if (DEBUG) Log.d("PushControl", "record table count: " + cursor.getCount());
        }
        if (cursor != null) {
            cursor.close();
        }
        return rtv;
    }
    /**
     * These names are the column names used by the CREATE statement in DbControl and by the
     * inserts and queries, so renaming one changes the schema.
     */
    public static enum PushColumn {
        _id, title, desc, time, target, type, pushid;
    }

}
