/*
 * Posts form or multipart requests through one shared OkHttp client and hands each JSON reply to
 * the caller on the main thread as a RequestMsg. init configures that client: it sets 30-second
 * timeouts, trusts the bundled certificate, and adds interceptors that record the server-to-device
 * clock offset and gzip bodies lacking a Content-Encoding header. Each request carries common
 * fields such as app version, channel source, city code and, when both are stored, appId and
 * accessToken. Replies with a re-login code log the user out before the callback runs; failures
 * arrive as code -1 messages; results for a collected context are dropped.
 */
package com.lormevio.nets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.BaseActivity;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.UserInfoActivity;
import com.lormevio.logger.Logger;
import com.lormevio.util.AppUtils;
import com.lormevio.util.LoginDialogs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class HttpClientUtils {
    /**
     * Created lazily by getClient and shared by every request, so settings and interceptors added
     * in init apply to all later calls.
     */
    private static OkHttpClient client;

    /**
     * Cached after the first successful package lookup; stays empty, and is looked up again, if
     * the lookup fails.
     */
    private static String appVersion;

    private static String channelSource;

    private static final boolean DEBUG = LormevioFund.debugEnabled & true;

    private static final String TAG = "OkhttpUtils";

    /**
     * OkHttp runs enqueue callbacks on its own worker threads, so results are posted here to reach
     * callers on the UI thread, where Toasts and dialogs may be shown.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private HttpClientUtils() {
    }

    /**
     * 获取OkHttp请求客户端
     *
     * @return {@link OkHttpClient}
     */
    public static OkHttpClient getClient() {
        // Double-checked creation: the outer test skips locking once the client exists, and the
        // inner test stops two racing threads from both creating one.
        if (client == null) {
            synchronized (HttpClientUtils.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }

        return client;
    }

    /**
     * 初始化请求客户端：超时、证书与拦截器
     */
    public static void init(final Context context) {
        // 设置超时
        getClient().setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
        // A read timeout surfaces as SocketTimeoutException, which notifyFailure turns into the
        // timeout hint.
        getClient().setReadTimeout(30000L, TimeUnit.MILLISECONDS);

        // A failure inside installCertificate is only logged, leaving the client with its default
        // socket factory; each init call also adds both interceptors again, so a second call would
        // run them twice per request.
        installCertificate(context.getResources().openRawResource(R.raw.andgjj));

        // 保存系统响应时间到偏移
        getClient().interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Timing the whole exchange lets the server's Date header be shifted by half the
                // round trip.
                long startTime = System.currentTimeMillis();

                // The response is returned even if the clock work below fails, so a bad Date
                // header never breaks a request.
                Response response = chain.proceed(chain.request());
                try {
                    long endTime = System.currentTimeMillis();

                    // 将响应时间转换为零时区毫秒时间戳
                    Date serverDate = new Date(response.header("Date"));

                    // 矫正系统响应时间至客户端请求完成时
                    serverDate = new Date((endTime - startTime) / 2 + serverDate.getTime());

                    // Example: start 1000, end 1400 and server Date 5000 give a corrected 5200 and
                    // a saved delta of 3800 ms, meaning the server clock is that far ahead of the
                    // device.
                    AppUtils.saveServerTimeDelta(context, serverDate.getTime() - endTime);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                return response;
            }
        });

        // gzip请求
        getClient().interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // Requests without a body or with an encoding already set pass on unchanged, so a
                // body is never compressed twice.
                if (request.body() == null || request.header("Content-Encoding") != null) {
                    return chain.proceed(request);
                }
                // Keeps the method and URL but swaps in a body that compresses while it is
                // written.
                Request gzipRequest = request.newBuilder()
                        .header("Content-Encoding", "gzip")
                        .method(request.method(), gzipBody(request.body()))
                        .build();

                return chain.proceed(gzipRequest);
            }

            private RequestBody gzipBody(final RequestBody body) {
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return body.contentType();
                    }

                    @Override
                    public long contentLength() {
                        // The compressed size is unknown until writing, and -1 tells OkHttp the
                        // length is unknown, so it streams the body without a Content-Length.
                        return -1;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                        body.writeTo(gzipSink);
                        // Closing the gzip sink writes the gzip trailer; without it the server
                        // would receive a truncated stream.
                        gzipSink.close();
                    }
                };
            }
        });
    }

    /**
     * Builds a KeyStore holding only the certificate read from the stream and gives the client an
     * SSL socket factory whose trust managers accept servers chaining to it, in place of the
     * system trust store.
     */
    private static void installCertificate(InputStream inputStream) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(inputStream);

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty in-memory store before the certificate entry is
            // added.
            keyStore.load(null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManagerFactory tmf2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf2.init(keyStore);
            context.init(null, tmf2.getTrustManagers(), new SecureRandom());

            getClient().setSslSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A null params gets a fresh builder so the common fields are still sent; the form always goes
     * out as a POST.
     */
    public static Request buildRequest(Context context, String url, FormEncodingBuilder params) {
        if (params == null) {
            params = new FormEncodingBuilder();
        }
        addCommonParams(context.getApplicationContext(), params);
        return new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .post(params.build())
                .build();
    }

    /**
     * Multipart counterpart of buildRequest; the FORM type sends the parts as multipart/form-data.
     */
    private static Request buildFileRequest(Context context, String url, MultipartBuilder params) {
        if (params == null) {
            params = new MultipartBuilder();
        }

        params.type(MultipartBuilder.FORM);

        addCommonParams(context.getApplicationContext(), params);
        return new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .post(params.build())
                .build();
    }

    public static void post(Context context, final String url, FormEncodingBuilder params,
                            final ResultCallback callback) {
        // Only this weak reference reaches the callbacks, so a pending request does not keep an
        // Activity alive after it closes.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        Request request = buildRequest(contextRef.get(), url, params);

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request r, IOException e) {
                Logger.log(Log.INFO, TAG, "on request failed!\n" + "reason: " + e + "\nrequest: " + r.toString());
                // Transport failures, including cancellation and timeouts, go through
                // notifyFailure and become a code -1 message.
                notifyFailure(e, contextRef, callback);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // string() reads the whole body; a body that is not a JSON object makes the
                    // JSONObject constructor throw, and the catch below reports that as a failure.
                    String resultStr = response.body().string();

                    final RequestMsg msg = new RequestMsg(new JSONObject(resultStr));
                    msg.setResultStr(resultStr);
                    msg.setUpdateTime(response.header("Date"));

                    Logger.log(Log.INFO, TAG, "request url:" + url + "\n" + "response:" + resultStr + "\ntime: " + msg.getUpdateTime());

                    // Checked twice: here to skip posting for a collected context, and again
                    // inside run, because the context can be collected or a fragment detached
                    // while the task waits in the main queue.
                    if (isReferencesAlive(contextRef)) {
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isReferencesAlive(contextRef)) {
                                    Context context = contextRef.get();
                                    // Runs before onResult, so for a re-login code the user is
                                    // already logged out and the login box shown by the time the
                                    // caller sees the message.
                                    handleErrorCode(msg.getCode(), msg.getDesc(), context);
                                    callback.onResult(msg);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing, not only IOException, reaches the
                    // callback as code -1.
                    notifyFailure(e, contextRef, callback);
                }
            }
        });
    }

    /**
     * Same flow as post, except setResultStr and setUpdateTime are not called, so the message
     * holds only the parsed JSON fields.
     */
    public static void postFile(Context context, final String url, MultipartBuilder params, final
    ResultCallback callback) {
        final WeakReference<Context> contextRef = new WeakReference<>(context);

        Request request = buildFileRequest(context, url, params);

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request r, IOException e) {
                Logger.log(Log.INFO, TAG, "on file request failed!\n" + "reason: " + e + "\nrequest: " + r.toString());
                notifyFailure(e, contextRef, callback);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String resultStr = response.body().string();

                    final RequestMsg msg = new RequestMsg(new JSONObject(resultStr));

                    Logger.log(Log.INFO, TAG, "request url:" + url + "\n" + "response:" + resultStr);

                    if (isReferencesAlive(contextRef)) {
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isReferencesAlive(contextRef)) {
                                    Context context = contextRef.get();
                                    handleErrorCode(msg.getCode(), msg.getDesc(), context);
                                    callback.onResult(msg);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    notifyFailure(e, contextRef, callback);
                }

            }
        });
    }

    /**
     * Builds a code -1 message with a user-facing hint and delivers it on the main thread; if the
     * context is already gone, nothing is delivered.
     */
    private static void notifyFailure(Exception e, final WeakReference<Context> contextRef, final ResultCallback
            callback) {

        if (isReferencesAlive(contextRef)) {
            final RequestMsg errorMsg = new RequestMsg();
            errorMsg.setCode(-1);

            String hint = null;
            // A timeout gets its own hint; an IOException whose message is exactly "Canceled" gets
            // none, so the callback still runs but with a null desc.
            if (e instanceof SocketTimeoutException) {
                hint = contextRef.get().getString(R.string.gjj_timeout_hint);
            } else if (e instanceof IOException && e.getMessage() != null && e.getMessage().equals("Canceled")) {
                // 取消请求时不带提示
                hint = null;
            } else {
                // In debug builds the exception text replaces the friendly message, unless e is
                // null.
                if (LormevioFund.debugEnabled) {
                    if (e == null) {
                        hint = contextRef.get().getString(R.string.gjj_friendly_error_toast);
                    } else {
                        hint = e.toString();
                    }
                } else {
                    hint = contextRef.get().getString(R.string.gjj_friendly_error_toast);
                }
            }

            errorMsg.setDesc(hint);
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (isReferencesAlive(contextRef)) {
                        // Failures skip handleErrorCode, so they never trigger a logout.
                        callback.onResult(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 检查引用是否存活
     */
    private static boolean isReferencesAlive(WeakReference... refs) {
        // A null array counts as alive; otherwise every reference must still point to an object,
        // and any support Fragment among them must be added to an activity.
        if (refs != null) {
            for (int i = 0; i < refs.length; i++) {
                if (refs[i].get() == null) {
                    if (DEBUG) {
                        Log.e(TAG, String.format("对象已被回收(参数%d)，请求结果未处理", i));
                    }
                    return false;
                }

                if (refs[i].get() instanceof Fragment) {
                    if (!(((Fragment) refs[i].get()).isAdded())) {
                        if (DEBUG) {
                            Log.e(TAG, "fragment not attached to activity");
                        }

                        return false;
                    }
                }
            }
            return true;
        }

        return true;
    }

    /**
     * 判断返回码是否要求重新登录,如是则退出账号并弹出登录框
     */
    private static boolean handleErrorCode(int code, String desc, Context context) {
        // Inclusive range 9001 to 10000 with 9009 excluded: for example 9005 takes the logout
        // path, while 9009 or 200 return false with nothing done.
        if(9001<=code&&code<=10000&&code!=9009){

            // An empty desc falls back to a fixed prompt, so a toast appears either way.
            if (TextUtils.isEmpty(desc)) {
                Toast.makeText(context, "您长时间未登录，请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                if (code != 9009) {
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                }
            }
            logout(context);

            // Sent locally so other parts of the app can react to the logout; their receivers must
            // filter on this exact action string.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MSG_LOGOUT_SUCCESS"));
            // The login box needs a FragmentManager, so it appears only when the context is a
            // BaseActivity; other contexts get only the toast and logout.
            if (context instanceof BaseActivity) {
                LoginDialogs.show(((BaseActivity) context).getSupportFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, null, null, false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 退出账号
     *
     * @param context
     */
    public static void logout(Context context) {
        // Blank values make addCommonParams leave both credentials out of later requests, since it
        // sends them only when both are non-empty.
        AppUtils.saveUserString(context, "appId", "");
        AppUtils.saveUserString(context, "accessToken", "");
        UserInfoActivity.clearUserInfo(context);
    }

    private static void addCommonParams(Context context, FormEncodingBuilder params) {
        // Looked up once per process; an empty cached value, including the one set after a failed
        // lookup, causes another lookup on the next call.
        if (TextUtils.isEmpty(appVersion)) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
                Log.e(TAG, e.toString());
            }
        }

        // Read afresh for every form request, with a fixed default code when the stored source is
        // empty.
        channelSource = AppUtils.getSource(context);
        if (TextUtils.isEmpty(channelSource)) {
            channelSource = "10001";
        }

        params.add("releaseVersion", appVersion);
        params.add("source", channelSource);
        params.add("addressCode", AppUtils.getCityCode(context.getApplicationContext()));
        String appId = AppUtils.getUserString(context.getApplicationContext(), "appId");
        String accessToken = AppUtils.getUserString(context.getApplicationContext(), "accessToken");
        // Credentials are sent only as a pair; if either one is empty, neither is added.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(accessToken)) {
            params.add("appId", appId);
            params.add("accessToken", accessToken);
        }
    }

    private static void addCommonParams(Context context, MultipartBuilder params) {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
                Log.e(TAG, e.toString());
            }
        }

        // Unlike the form variant, the source is read only while the cached value is empty and
        // gets no default.
        if (TextUtils.isEmpty(channelSource)) {
            channelSource = AppUtils.getSource(context);
        }

        params.addFormDataPart("releaseVersion", appVersion);
        params.addFormDataPart("source", channelSource);
        params.addFormDataPart("addressCode", AppUtils.getCityCode(context.getApplicationContext()));
        String appId = AppUtils.getUserString(context.getApplicationContext(), "appId");
        String accessToken = AppUtils.getUserString(context.getApplicationContext(), "accessToken");
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(accessToken)) {
            params.addFormDataPart("appId", appId);
            params.addFormDataPart("accessToken", accessToken);
        }
    }
}
