/*
 * Stores and reads message records in the msgrecord table of the shared database. getInstance
 * builds one instance with its own single-thread executor and the shared DbOpenHelper. Inserts run
 * on that executor inside a DbTransaction, while queries run on the caller's thread against a
 * readable database. Because inserts are asynchronous, a query made right after insertRecord may
 * not yet see the new row.
 */
package com.lormevio.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.MessageData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MessageDbControl extends DbControl {
    private static final boolean DEBUG = LormevioPushManager.enabled;
    private static MessageDbControl instance;

    protected MessageDbControl(Context context, Executor executor, SQLiteOpenHelper dbHelper) {
        super(context, executor, dbHelper);
    }

    public static MessageDbControl getInstance(Context context) {
        if (DEBUG) Log.d("MessageControl", "getInstance");
        // The first call builds the instance; later calls return it and ignore their context.
        if (instance == null) {
            if (DEBUG) Log.d("MessageControl", "getInstance is null");
            Executor executor = Executors.newSingleThreadExecutor(Executors
                    .defaultThreadFactory());
            // Switches to the application context so the stored context does not belong to any
            // single activity.
            context = context.getApplicationContext();
            // Uses the same file name and version as PushDbControl, so whichever class asks first
            // creates the shared helper.
            DbOpenHelper dbHelper = DbOpenHelper.getInstance(context, "LormeVioPush.db",
                    3, executor);
            instance = new MessageDbControl(context, executor, dbHelper);
        }
        return instance;
    }

    /**
     * Returns before the row is written; with a single-thread executor, inserts run one at a time
     * in submission order. If insertOrThrow fails, the exception leaves execute and the
     * transaction rolls back.
     */
    public void insertRecord(final MessageData data) {
        if (DEBUG) Log.d("MessageControl", "insertRecord");
        execute(new DbTransaction() {
            @Override
            protected boolean execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(MessageColumn.appSessionId.name(), data.getAppSessionId());
                values.put(MessageColumn.timemillis.name(), data.getTimemillis());
                values.put(MessageColumn.type.name(), data.getType());
                values.put(MessageColumn.source.name(), data.getSource());
                values.put(MessageColumn.appUserId.name(), data.getAppUserId());
                values.put(MessageColumn.servername.name(), data.getServicername());
                values.put(MessageColumn.serverHeaderImg.name(), data.getServiceHeaderImg());
                values.put(MessageColumn.content.name(), data.getContent());
                values.put(MessageColumn.userSessionId.name(), data.getUserSessionId());
                values.put(MessageColumn.sessionId.name(), data.getSessionId());
                values.put(MessageColumn.viewType.name(), data.getViewType());
                if (DEBUG) Log.d("MessageControl", "insert data:" + data.toString());
                db.insertOrThrow("msgrecord", null, values);
                return true;
            }
        });
    }

    /**
     * Returns every row for the given user id, in whatever order SQLite yields them, and an empty
     * list when none match. The type and userSessionId columns are not read back, so those fields
     * keep their defaults.
     */
    public List<MessageData> queryMessages(String appUid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<MessageData> messages = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        // Enum constants without a toString override print their name, so this yields the column
        // name just as name() would.
        String condition = MessageColumn.appUserId + " =? ";
        String[] args = new String[]{appUid};
        Cursor cursor = db.query("msgrecord", null, condition, args, null, null,null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MessageData data = new MessageData();
                    data.setViewType(cursor.getInt(cursor.getColumnIndex(MessageColumn.viewType.name())));
                    data.setAppSessionId(cursor.getString(cursor.getColumnIndex(MessageColumn.appSessionId.name())));
                    data.setTimemillis(cursor.getInt(cursor.getColumnIndex(MessageColumn.timemillis.name())));
                    data.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn.content.name())));
                    data.setServicername(cursor.getString(cursor.getColumnIndex(MessageColumn.servername.name())));
                    data.setServiceHeaderImg(cursor.getString(cursor.getColumnIndex(MessageColumn.serverHeaderImg.name())));
                    data.setSessionId(cursor.getString(cursor.getColumnIndex(MessageColumn.sessionId.name())));
                    data.setAppUserId(cursor.getString(cursor.getColumnIndex(MessageColumn.appUserId.name())));
                    data.setSource(cursor.getInt(cursor.getColumnIndex(MessageColumn.source.name())));
                    messages.add(data);
                    if (DEBUG) Log.i("MessageControl", data.toString());
                } while (cursor.moveToNext());
            } else {
                if (DEBUG) Log.v("MessageControl", "read banner data null");
            }
            cursor.close();
        }
        if (DEBUG)
            Log.e("MessageControl", "read db banner data cost " +
                    (System.currentTimeMillis() - startTime) + "ms");
        return messages;
    }

    /**
     * True when any stored row, for any user, has timemillis greater than the given timemillis
     * minus 300. For example, with timemillis 10000 the query is timemillis > 9700, so a stored
     * row at 9800 makes it true. The string argument is compared numerically because the column
     * has INTEGER affinity.
     */
    public boolean hasTimelineRecord(MessageData data) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("msgrecord", null, MessageColumn.timemillis.name() +
                        " > ?", new String[]{""+(data.getTimemillis()-300)},
                null, null, null);
        boolean rtv = false;
        if (cursor != null && cursor.getCount() > 0) {
            rtv = true;
            if (DEBUG) Log.d("MessageControl", "timeline count: " + cursor.getCount());
        } else {
            // This log is written even when DEBUG is off.
            Log.i("MessageControl", "timeline empty.");
        }
        if (cursor != null) {
            cursor.close();
        }
        return rtv;
    }
    /**
     * The constant names are the actual column names used in the CREATE statement, the inserts and
     * the queries, so renaming one changes the schema.
     */
    public static enum MessageColumn {
        _id,timemillis,content,viewType,type,servername,serverHeaderImg,source,appUserId,appSessionId,userSessionId,sessionId
    }

}
