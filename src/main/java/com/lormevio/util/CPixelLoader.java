/*
 * Finds a usable service domain in the background. fetchDomainAsync downloads an encoded
 * configuration, decodeConfig turns it into JSON text, and probeDomain requests the domain's ping
 * path and reports the outcome through DomainCallback. All of this work, including the callbacks,
 * runs on a new background-priority thread, so callers must switch to the UI thread themselves.
 * Every callback use checks for null, so a null callback is allowed.
 */
package com.lormevio.util;

import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.util.ByteCodec;
import com.lormevio.push.util.DataCodec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class CPixelLoader {

    /**
     * Returns at once. The worker joins the response lines with their line breaks dropped before
     * decoding. Any exception before probing, such as a failed decode that leaves null for the
     * JSON parser, ends in onFailure with the same message. A missing domain key reads as the
     * empty string.
     */
    public static void fetchDomainAsync(final String pingPath, final DomainCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL("https://config.example/gjj/cpixel.cy");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(in);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    String config = decodeConfig(sb.toString());
                    JSONObject jsonObject = new JSONObject(config);
                    String domain = jsonObject.optString("domain");
                    probeDomain(domain, pingPath, callback);
                } catch (MalformedURLException e) {
                    Log.d("CPixelUtil", e.toString());
                    if (callback != null) {
                        callback.onFailure("config url is not loaded!");
                    }
                } catch (Exception e) {
                    Log.e("CPixelUtil", e.toString());
                    if (callback != null) {
                        callback.onFailure("config url is not loaded!");
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }.start();
    }

    // The config body is decoded in two steps; returns null if decoding fails.
    private static String decodeConfig(String config) {
        // Both byte-to-text conversions use the platform default charset. Any exception is logged
        // and swallowed, so callers get null.
        try {
            byte[] cstr = ByteCodec.decode(config.getBytes());
            String ceveCStr = new String(cstr);
            return DataCodec.decode(ceveCStr);
        } catch (Exception e) {
            Log.e("CPixelUtil", e.toString());
        }
        return null;
    }

    // Reports the domain as usable only if the ping path answers with HTTP 200.
    private static void probeDomain(String domain, String pingPath,
                                    DomainCallback callback) {
        HttpURLConnection urlConnection = null;
        try {
            // Reports nothing when domain is empty or lacks an http or https prefix. pingPath is
            // appended directly to domain, so the two must join into a valid URL without an added
            // separator.
            if (!TextUtils.isEmpty(domain)
                    && (domain.startsWith("http://") || domain
                    .startsWith("https://"))) {
                URL url = new URL(domain + pingPath);
                // An https domain is opened as HttpsURLConnection. In both branches, only status
                // 200 counts as success, and any other status is reported through onFailure
                // together with the domain.
                if (!domain.startsWith("https")) {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    if (urlConnection.getResponseCode() == 200) {
                        notifySuccess(domain, callback);
                    } else {
                        String errorMsg = "error domain:" + domain;
                        if (callback != null) {
                            callback.onFailure(errorMsg);
                        }
                    }
                } else {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                    if (httpsConnection.getResponseCode() == 200) {
                        notifySuccess(domain, callback);
                    } else {
                        String errorMsg = "error domain:" + domain;
                        if (callback != null) {
                            callback.onFailure(errorMsg);
                        }
                    }
                    httpsConnection.disconnect();
                }
            }
        } catch (Exception e) {
            Log.e("CPixelUtil", e.toString());
            if (callback != null) {
                callback.onFailure("error domain:" + domain);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private static void notifySuccess(String domain, DomainCallback callback) {
        if (callback != null) {
            callback.onSuccess(domain);
        }
    }

    /**
     * Both methods are called on the worker thread that fetchDomainAsync starts, never on the
     * caller's thread.
     */
    public interface DomainCallback {
        void onSuccess(String domain);
        void onFailure(String errorMsg);
    }
}
