/*
 * Base for the database access classes: it holds an SQLiteOpenHelper and an Executor, runs write
 * transactions on that executor, and defines the two table schemas. DbOpenHelper is a process-wide
 * singleton, so subclasses built with it share one database file. Its onCreate builds both the
 * pushrecord and msgrecord tables, and onUpgrade adds msgrecord when stepping up from version 2.
 * Subclasses read through the same helper on the caller's thread, while writes go through execute.
 */
package com.lormevio.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;

import java.io.Closeable;
import java.util.concurrent.Executor;

public abstract class DbControl implements Closeable {
    private static final boolean DEBUG = LormevioPushManager.enabled;
    protected final SQLiteOpenHelper dbHelper;
    protected final Executor executor;
    /**
     * Static, so each constructor call replaces the value for all subclasses.
     */
    protected static Context appContext;

    protected DbControl(Context context, Executor executor, SQLiteOpenHelper dbHelper) {
        appContext = context;
        this.executor = executor;
        this.dbHelper = dbHelper;
    }

    /**
     * Returns at once; the transaction runs later on the executor thread, where the writable
     * database is opened. An exception it throws is never passed back to the caller.
     */
    protected void execute(final DbTransaction transaction) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                transaction.runInTransaction(dbHelper.getWritableDatabase());
            }
        });
    }

    @Override
    public void close() {
        dbHelper.close();
    }

    private static void createPushTable(SQLiteDatabase db) {
        String strDesc = PushDbControl.PushColumn.desc.name() + " TEXT,";
        String strName = PushDbControl.PushColumn.title.name() + "  TEXT,";
        String strTime = PushDbControl.PushColumn.time.name() + "  LONG,";
        String strType = PushDbControl.PushColumn.type.name() + "  INTEGER,";
        String strTarget = PushDbControl.PushColumn.target.name() + "  TEXT,";
        String strPushid = PushDbControl.PushColumn.pushid.name() + "  INTEGER";
        // _id is declared INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
        String sql = "CREATE TABLE " + "pushrecord" + "(" + PushDbControl.PushColumn._id.name() + " INTEGER PRIMARY KEY," +
                strDesc + strName + strTime + strType + strTarget + strPushid +
                ")";
        db.execSQL(sql);
    }
    private static void createMessageTable(SQLiteDatabase db){
        if(DEBUG)Log.i("DBControl", "create message table.");
        String strAppSessionId = MessageDbControl.MessageColumn.appSessionId.name()+" TEXT,";
        String strAppUserId = MessageDbControl.MessageColumn.appUserId.name()+"  TEXT,";
        String strContent = MessageDbControl.MessageColumn.content.name()+"  TEXT,";
        String strServerHeaderImg = MessageDbControl.MessageColumn.serverHeaderImg.name()+"  INTEGER,";
        String strServername = MessageDbControl.MessageColumn.servername.name()+"  TEXT,";
        String strSessionId = MessageDbControl.MessageColumn.sessionId.name()+"  TEXT,";
        String strSource = MessageDbControl.MessageColumn.source.name()+"  INTEGER,";
        String strViewType = MessageDbControl.MessageColumn.viewType.name()+"  INTEGER,";
        String strUserSessionId = MessageDbControl.MessageColumn.userSessionId.name()+"  TEXT,";
        String strTimemillis = MessageDbControl.MessageColumn.timemillis.name()+"  INTEGER,";
        // The closing parenthesis of the CREATE statement lives in this fragment, so it must stay
        // last in the concatenation.
        String strType = MessageDbControl.MessageColumn.type.name()+"  INTEGER)";

        String sql = "CREATE TABLE "+"msgrecord"+"("+MessageDbControl.MessageColumn._id.name()+" INTEGER PRIMARY KEY,"+
                strAppSessionId + strAppUserId + strContent + strServerHeaderImg +
                strServername + strSessionId + strSource + strViewType +
                strUserSessionId + strTimemillis + strType;
        db.execSQL(sql);
    }
    public static final class DbOpenHelper extends SQLiteOpenHelper {
        /**
         * A single helper for the process; the name and version from the first getInstance call
         * fix the database file and schema version.
         */
        private static DbOpenHelper instance = null;
        private String dbPath;

        private DbOpenHelper(Context context, String name, int version, Executor executor) {
            super(context, name, null, version);
        }

        /**
         * Later calls return the existing helper and ignore their arguments.
         */
        public static DbOpenHelper getInstance(Context context, String name, int version, Executor executor) {
            if (instance == null) {
                if (DEBUG) Log.d("DBControl", "mDbOpenHelper");
                instance = new DbOpenHelper(context, name, version, executor);
            }
            return instance;
        }
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Records the file path each time the database is opened.
            dbPath = db.getPath();
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            if (DEBUG) Log.d("DBControl", "onCreate");
            long startTime = System.currentTimeMillis();

            DbControl.createPushTable(db);
            DbControl.createMessageTable(db);

            if (DEBUG) Log.v("DBControl", "time cost:" + (System.currentTimeMillis() - startTime));
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (DEBUG) Log.v("DBControl", "update");
            // Steps the version one at a time, and only the step from 2 does work. For example, an
            // upgrade from 1 to 3 runs case 1 (nothing), then case 2, which creates msgrecord.
            while (oldVersion < newVersion) {
                switch (oldVersion) {
                    case 2:
                        DbControl.createMessageTable(db);
                        break;
                    default:
                        break;
                }
                oldVersion++;
            }
        }
    }
}
