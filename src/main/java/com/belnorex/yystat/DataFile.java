/*
 * Persists collected statistics in one file. bind attaches a DCData and a target File to the
 * shared Holder instance. writeToFile serializes that data to JSON, encodes it as UTF-8, passes it
 * through YYUtil.encrypt and overwrites the file. The static readFromFile reverses those steps
 * with YYUtil.decrypt and the model parsers. Both directions log and swallow any exception,
 * reporting failure as false or null.
 */
package com.belnorex.yystat;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

import com.belnorex.yystat.model.BaseData;
import com.belnorex.yystat.model.DCData;
import com.belnorex.yystat.model.Event;
import com.belnorex.yystat.model.History;

final class DataFile {

    DCData data;
    File   file;

    private DataFile() {
    }

    static final class Holder {
        static final DataFile instance = new DataFile();
    }

    /**
     * Returns true only when the whole encrypted payload was written and flushed. Without a prior
     * bind, file is null, the stream constructor throws, and the result is false. FileOutputStream
     * opened without append truncates any earlier content.
     */
    final boolean writeToFile() {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            String json = data.toJson();
            byte[] bytes = json.getBytes("UTF-8");
            bytes = YYUtil.encrypt(bytes);
            out.write(bytes);
            out.flush();
            return true;
        } catch (Exception e) {
            Log.e("YYStat", "writeDataToFile failed! invalidate file? ", e);
        } finally {
            YYUtil.closeQuietly(out);
        }
        return false;
    }

    static DCData readFromFile(File file) {
        BufferedInputStream in = null;
        try {
            if (file != null && file.exists() && file.isFile()) {
                // The length only presizes the buffer; the loop below reads until end of stream in
                // 512-byte chunks.
                int fileLength = (int) file.length();
                ByteArrayOutputStream bos = new ByteArrayOutputStream(fileLength);
                in = new BufferedInputStream(new FileInputStream(file));
                byte[] temp = new byte[512];
                int length = 0;
                while ((length = in.read(temp)) != -1) {
                    bos.write(temp, 0, length);
                }
                String json = new String(YYUtil.decrypt(bos.toByteArray()),"UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                DCData data = new DCData();
                data.events = Event.parseList(jsonObject.optJSONArray("events"));
                data.baseData = BaseData.fromJson(jsonObject);
                data.histories = History.parseList(jsonObject.optJSONArray("histories"));
                return data;
            }
        } catch (Exception e) {
            Log.e("YYStat", "readDataFromFile failed! invalidate file? ", e);
        } finally {
            YYUtil.closeQuietly(in);
        }
        return null;
    }

    final void bind(DCData data, File file) {
        if (data == null || file == null) {
            throw new RuntimeException("Data and File can't be null!");
        }
        this.data = data;
        this.file = file;
    }
}
