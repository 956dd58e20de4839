/*
 * Records analytics events and page visits that arrive as intents, keeps them in a DCData held by
 * the DataFile singleton and bound to a .bin file, and rotates and uploads those files. The static
 * start* helpers build the intents. onStartCommand runs on the main thread and debounces work
 * through the shared SessionTimer, while onHandleIntent handles each intent on the worker thread.
 * Apart from "init", every action is skipped while df.data is null, so init must come first. A
 * "check" writes the current data, moves finished files into a .tmp subfolder and posts them in
 * one multipart request, deleting them only after it succeeds.
 */
package com.belnorex.yystat;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.belnorex.yystat.model.BaseData;
import com.belnorex.yystat.model.DCData;
import com.belnorex.yystat.model.Event;
import com.belnorex.yystat.model.History;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class YYStatService extends IntentService {

    private static final String TAG = "YYStat";
    private static final String FILE_SUFFIX = ".bin";
    /**
     * Size bound in bytes: a check rotates the current file once it reaches this size, and
     * saveLogFile reuses only files at or below it.
     */
    private static final long MAX_FILE_SIZE = 209715L;
    private static final String LOG_UPLOAD_URL = "https://stat.example/nirvana/uploadFile.go";

    /**
     * Static, so its pendingCount and handler are shared by every intent the process delivers.
     */
    private static SessionTimer pageTracker = new SessionTimer();
    /**
     * BaseData from the last init; saveDataToFile copies it into each new file, falling back to
     * the bound data's baseData while it is null.
     */
    private static BaseData baseData;

    public YYStatService() {
        super(YYStatService.class.getSimpleName());
        // If the process dies before onHandleIntent returns, the system restarts the service and
        // delivers the last intent again.
        setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Non-check intents count toward a burst; a check instead cancels the pending timer
            // work.
            if (!"check".equals(intent.getAction())) {
                final SessionTimer timer = pageTracker;
                // 累计超过30次立即处理，否则延迟3秒处理
                timer.pendingCount++;
                if (timer.pendingCount > 30) {
                    timer.stop(this);
                } else {
                    // Clearing earlier callbacks before posting makes each new intent push the
                    // deadline back, so intents at 0, 1 and 2 s give a single stop at 5 s, unless
                    // the count passes 30 first.
                    timer.handler.removeCallbacksAndMessages(null);
                    timer.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timer.stop(YYStatService.this);
                        }
                    }, 3000L);
                }
            } else {
                pageTracker.cancelAll();
            }
        }
        // Calling super still queues the intent for onHandleIntent, so a check is handled there as
        // well.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Catching Throwable means a bad intent or an I/O failure is only logged, and the worker
        // goes on to the next intent.
        try {
            if (intent != null) {
                DataFile df = DataFile.Holder.instance;
                String action = intent.getAction();
                if (df.data != null || "init".equals(action)) {
                    if ("event".equals(action)) {
                        String id = intent.getStringExtra("eId");
                        String extra = intent.getStringExtra("extra");
                        // A missing eTime is replaced by the time of handling, not the time the
                        // event was sent.
                        long time = intent.getLongExtra("eTime", System.currentTimeMillis());
                        List<Event> evtList = df.data.events;
                        if (evtList == null) {
                            evtList = new ArrayList<>();
                            df.data.events = evtList;
                        }
                        evtList.add(new Event(id, time, extra));
                    } else if ("history".equals(action)) {
                        String name = intent.getStringExtra("pageName");
                        boolean isEnter = intent.getBooleanExtra("pIsEnter", true);
                        long time = intent.getLongExtra("pTime", System.currentTimeMillis());
                        List<History> pageList = df.data.histories;
                        if (pageList == null) {
                            pageList = new ArrayList<>();
                            df.data.histories = pageList;
                        }
                        History lastRecord = null;
                        if (pageList.size() > 0) {
                            lastRecord = pageList.get(pageList.size() - 1);
                        }
                        //只保存有效的页面记录信息
                        if (lastRecord != null) {
                            if (lastRecord.page.equals(name)) {
                                // An exit is never filtered by the 30 s gap; it always moves
                                // exitTime of the last record.
                                if (time - lastRecord.exitTime >= 30 * 1000 || !isEnter) {
                                    if (isEnter)
                                        pageList.add(new History(name, time));
                                    else
                                        lastRecord.exitTime = time;
                                }
                            } else {
                                // The page changed: an enter starts a new record, and an exit is
                                // still written onto the last record, whatever its page.
                                if (isEnter)
                                    pageList.add(new History(name, time));
                                else
                                    lastRecord.exitTime = time;
                            }
                        } else {
                            // With no earlier record, an exit has nothing to close, so it is
                            // dropped.
                            if (isEnter)
                                pageList.add(new History(name, time));
                        }
                    } else if ("check".equals(action)) {
                        boolean upload = intent.getBooleanExtra("forceSend", false);
                        saveDataToFile(upload);
                    } else if ("init".equals(action)) {
                        // The BaseData is kept statically before saveLogFile chooses or creates
                        // the file to bind.
                        BaseData bInfo = (BaseData) intent.getSerializableExtra("baseData");
                        baseData = bInfo;
                        saveLogFile(bInfo);
                    } else if ("userChange".equals(action)) {
                        String userId = intent.getStringExtra("userId");
                        String userName = intent.getStringExtra("userName");
                        // Copies the old BaseData with the new user fields; only if userId,
                        // userName or appKey differ does it close the old file and start a new
                        // one.
                        BaseData old = df.data.baseData;
                        BaseData.Builder builder = new BaseData.Builder(old);
                        BaseData neww = builder.userId(userId).userName(userName).build(this);
                        if (isBaseInfoChanged(old, neww)) {
                            // Flushing before bind keeps the old user's records in the old file.
                            df.writeToFile();
                            DCData newData = new DCData();
                            newData.baseData = neww;
                            File file = new File(getStorageDir(), System.currentTimeMillis() + FILE_SUFFIX);
                            df.bind(newData, file);
                            df.writeToFile();
                            // The forced check is queued behind this intent, so the old file is
                            // moved and uploaded only after the new file exists.
                            startCheck(this, true);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
    }

    static void startInit(Context context, BaseData info) {
        Intent intent = new Intent(context, YYStatService.class);
        intent.setAction("init");
        intent.putExtra("baseData", info);
        context.startService(intent);
    }

    static void startEvent(Context context, String id, String extra) {
        Intent intent = new Intent(context, YYStatService.class);
        intent.setAction("event");
        intent.putExtra("eId", id);
        intent.putExtra("extra", extra);
        intent.putExtra("eTime", System.currentTimeMillis());
        context.startService(intent);
    }

    static void startPageHistory(Context context, String name, boolean isEnter) {
        Intent intent = new Intent(context, YYStatService.class);
        intent.setAction("history");
        intent.putExtra("pageName", name);
        intent.putExtra("pIsEnter", isEnter);
        intent.putExtra("pTime", System.currentTimeMillis());
        context.startService(intent);
    }

    static void startCheck(Context context, boolean forceUpload) {
        Intent intent = new Intent(context, YYStatService.class);
        intent.setAction("check");
        intent.putExtra("forceSend", forceUpload);
        context.startService(intent);
    }

    /**
     * 检查文件更新,正常情况每个文件的最大为200K。
     *
     * @param forceUpload 是否强制上传
     */
    private void saveDataToFile(boolean forceUpload) {
        // Does nothing until a file is bound. The data is written first so the length compared
        // below matches what is in memory.
        DataFile dFile = DataFile.Holder.instance;
        if (dFile.file != null) {
            dFile.writeToFile();
            final File streamFile = dFile.file;
            File dir = streamFile.getParentFile();
            File transDir = new File(dir, ".tmp");
            if (!transDir.exists())
                transDir.mkdir();
            // Each .bin in the storage folder is examined: the bound file moves to .tmp only when
            // rotated, and any other file is always moved.
            for (File f : dir.listFiles()) {
                if (f.isFile() && f.getName().endsWith(FILE_SUFFIX)) {
                    if (f.getName().equalsIgnoreCase(dFile.file.getName())) {
                        DCData data = dFile.data;
                        // An empty current file is never rotated, even when forceUpload is true.
                        if ((data.events != null && data.events.size() > 0) ||
                                (data.histories != null && data.histories.size() > 0)) {
                            if (forceUpload || f.length() >= MAX_FILE_SIZE) {
                                DCData newData = new DCData();
                                newData.baseData = baseData == null ? dFile.data.baseData : baseData;
                                // A fresh DCData and file are bound before the move, so later
                                // records go to the new file.
                                dFile.bind(newData, new File(dir, System.currentTimeMillis() + FILE_SUFFIX));
                                f.renameTo(new File(transDir, f.getName()));
                            }
                        }
                    } else {
                        //move not current use file
                        f.renameTo(new File(transDir, f.getName()));
                    }
                }
            }
            // Upload failures are only logged; since files are deleted only after success, they
            // stay in .tmp for the next check.
            if (transDir.list().length > 0) {
                try {
                    uploadLogFiles();
                } catch (Exception e) {
                    Log.e(TAG, "upload log msg failed!", e);
                }
            }
        }
    }

    /**
     * 获得存储日志文件的目录
     *
     * @return 存储目录
     */
    private File getStorageDir() {
        // Returns the .YYStat folder under the app's files folder, or null when usable space is
        // below 1024*1024 = 1048576 bytes. If the space query throws SecurityException, the folder
        // is returned anyway.
        File file;
        File dir = new File(getFilesDir(), ".YYStat");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        try {
            long freeSpace = dir.getUsableSpace();
            if (freeSpace < 1024 * 1024) {
                Log.e(TAG, "存储空间不足，无法记录日志！");
                file = null;
            } else {
                file = dir;
            }
        } catch (SecurityException s) {
            file = dir;
        }
        return file;
    }

    /**
     * 选择符合条件的文件进行复用,最大200K为符合条件，首先按照最后修改时间降序选择，修改时间越晚的，优先级越高。
     * 如果文件是损坏文件，则需要删除处理。
     *
     * @return 是否保存成功
     */
    private boolean saveLogFile(BaseData info) {
        // Binds the newest .bin file at or below MAX_FILE_SIZE if it can be read and has the same
        // identity as info, otherwise a new file named after the current milliseconds. Returns
        // false only when storage is unavailable, leaving nothing bound.
        File dir;
        DCData data = null;
        File sF = null;
        DataFile dFile;
        // A file that cannot be read is deleted and the folder is scanned again, so the loop ends
        // with either no candidate or a readable one.
        while (true) {
            dir = getStorageDir();
            if (dir == null) {
                return false;
            }
            sF = null;
            for (File f : dir.listFiles()) {
                if (f.isFile() && f.getName().endsWith(FILE_SUFFIX) && f.length() <= MAX_FILE_SIZE
                        && (sF == null || f.lastModified() > sF.lastModified())) {
                    sF = f;
                }
            }
            dFile = DataFile.Holder.instance;
            if (sF == null) {
                data = null;
                break;
            } else {
                data = DataFile.readFromFile(sF);
                if (data == null) {
                    sF.delete();
                    continue;
                }
                break;
            }
        }
        boolean newLogFile = false;
        if (data == null) {
            newLogFile = true;
        } else if (isBaseInfoChanged(data.baseData, info)) {
            newLogFile = true;
        }
        if (newLogFile) {
            data = new DCData();
            data.baseData = info;
            sF = new File(dir, System.currentTimeMillis() + FILE_SUFFIX);
        }
        dFile.bind(data, sF);
        return true;
    }

    /**
     * True when the first value is null or any of userId, userName or appKey differ. For example,
     * old ("a", null, "k") against new ("a", null, "k") gives false.
     */
    private static boolean isBaseInfoChanged(BaseData info1, BaseData info2) {
        return info1 == null || !(isSameString(info1.userId, info2.userId) && isSameString(info1.userName, info2.userName) &&
                isSameString(info1.appKey, info2.appKey));
    }

    /**
     * Two nulls count as equal, and exactly one null counts as different.
     */
    private static boolean isSameString(String str1, String str2) {
        if (str1 == null && str2 == null)
            return true;
        else if (str1 == null || str2 == null) {
            return false;
        } else {
            return str1.equals(str2);
        }
    }

    /**
     * Rebuilds the storage path directly, without the free-space check in getStorageDir.
     */
    private void uploadLogFiles() throws IOException {
        //获得存储日志文件的目录
        File dir = new File(getFilesDir(), ".YYStat");
        File transFile = new File(dir, ".tmp");
        boolean hasTransFile = false;
        if (!transFile.exists() || !transFile.isDirectory())
            return;
        for (File f : transFile.listFiles()) {
            if (f.isFile() && f.getName().endsWith(FILE_SUFFIX))
                hasTransFile = true;
        }
        if (hasTransFile) {
            // Build.VERSION.SDK is a string, so it is parsed before comparing; HTTP keep-alive is
            // turned off below API level 8.
            if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                System.setProperty("http.keepAlive", "false");
            }
            // A "uploadUrl" value in the shared preferences overrides the default endpoint.
            MultipartUploader uploader = new MultipartUploader(
                    getSharedPreferences(TAG, MODE_PRIVATE).getString("uploadUrl", LOG_UPLOAD_URL), "UTF-8");
            HttpURLConnection connection = uploader.connection;
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            uploader.openWriter();
            // A single text part, framed with the boundary and CRLF lines as multipart/form-data
            // requires, is written before the file parts.
            uploader.writer.append("--").append(uploader.boundary).append("\r\n");
            uploader.writer.append("Content-Disposition: form-data; name=\"").append("hello").append("\"").append("\r\n");
            uploader.writer.append("Content-Type: text/plain; charset=").append(uploader.charset).append("\r\n");
            uploader.writer.append("\r\n");
            uploader.writer.append("...").append("\r\n");
            uploader.writer.flush();
            // Each .bin in .tmp becomes one file part, named after its file name.
            for (File f : transFile.listFiles()) {
                if (f.isFile() && f.getName().endsWith(FILE_SUFFIX)) {
                    uploader.addFile(f.getName(), f);
                }
            }
            String result = uploader.finish();
            Log.e(TAG, "upload log files success->" + result);
            // Only runs once finish returns. Everything in .tmp is removed, and deleteOnExit is
            // the fallback when a delete fails.
            for (File f : transFile.listFiles()) {
                if (!f.delete())
                    f.deleteOnExit();
            }
        }
    }
}
