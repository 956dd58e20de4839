package com.lormevio.nets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.q;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import c.d_2;
import c.k;
import c.n;

import com.c.b.f;
import com.c.b.o;
import com.c.b.r;
import com.c.b.s;
import com.c.b.t;
import com.c.b.u;
import com.c.b.w;
import com.c.b.x;
import com.c.b.y;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.BaseActivity;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.UserInfoActivity;
import com.lormevio.infra.log.Logger;
import com.lormevio.util.AppUtils2;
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
    private static u client;

    private static String appVersion;

    private static String channelSource;

    private static final boolean DEBUG = LormevioFund.debugEnabled & true;

    private static final String TAG = "OkhttpUtils";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private HttpClientUtils() {
    }

    /**
     * 获取OkHttp请求客户端
     *
     * @return {@link u}
     */
    public static u getClient() {
        if (client == null) {
            synchronized (HttpClientUtils.class) {
                if (client == null) {
                    client = new u();
                }
            }
        }

        return client;
    }

    /**
     * 初始化请求客户端：超时、证书与拦截器
     */
    public static void init2(final Context context) {
        // 设置超时
        getClient().a(30000L, TimeUnit.MILLISECONDS);
        getClient().b(30000L, TimeUnit.MILLISECONDS);

        installCertificate(context.getResources().openRawResource(R.raw.andgjj));

        // 保存系统响应时间到偏移
        getClient().v().add(new r() {
            @Override
            public y a(r.a_2 chain) throws IOException {
                long startTime = System.currentTimeMillis();

                y response = chain.a(chain.a());
                try {
                    long endTime = System.currentTimeMillis();

                    // 将响应时间转换为零时区毫秒时间戳
                    Date serverDate = new Date(response.a("Date"));

                    // 矫正系统响应时间至客户端请求完成时
                    serverDate = new Date((endTime - startTime) / 2 + serverDate.getTime());

                    AppUtils2.saveServerTimeDelta(context, serverDate.getTime() - endTime);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                return response;
            }
        });

        // gzip请求
        getClient().v().add(new r() {
            @Override
            public y a(r.a_2 chain) throws IOException {
                w request = chain.a();
                if (request.f() == null || request.a("Content-Encoding") != null) {
                    return chain.a(request);
                }
                w gzipRequest = request.g()
                        .a("Content-Encoding", "gzip")
                        .a(request.d(), gzipBody(request.f()))
                        .b();

                return chain.a(gzipRequest);
            }

            private x gzipBody(final x body) {
                return new x() {
                    @Override
                    public s a() {
                        return body.a();
                    }

                    @Override
                    public long b() {
                        return -1;
                    }

                    @Override
                    public void a(d_2 sink) throws IOException {
                        d_2 gzipSink = n.a(new k(sink));
                        body.a(gzipSink);
                        gzipSink.close();
                    }
                };
            }
        });
    }

    private static void installCertificate(InputStream inputStream) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(inputStream);

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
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

            getClient().a(context.getSocketFactory());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static w buildRequest(Context context, String url, o params) {
        if (params == null) {
            params = new o();
        }
        addCommonParams(context.getApplicationContext(), params);
        return new w.a_2()
                .a(url)
                .a("Content-Encoding", "gzip")
                .a(params.a())
                .b();
    }

    private static w buildFileRequest(Context context, String url, t params) {
        if (params == null) {
            params = new t();
        }

        params.a(t.e);

        addCommonParams(context.getApplicationContext(), params);
        return new w.a_2()
                .a(url)
                .a("Content-Encoding", "gzip")
                .a(params.a())
                .b();
    }

    public static void post(Context context, final String url, o params,
                            final ResultCallback callback) {
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        w request = buildRequest(contextRef.get(), url, params);

        getClient().a(request).a(new f() {
            @Override
            public void a(w r, IOException e) {
                Logger.log(Log.INFO, TAG, "on request failed!\n" + "reason: " + e + "\nrequest: " + r.toString());
                notifyFailure(e, contextRef, callback);
            }

            @Override
            public void a(y response) throws IOException {
                try {
                    String resultStr = response.h().f();

                    final RequestMsg msg = new RequestMsg(new JSONObject(resultStr));
                    msg.setResultStr(resultStr);
                    msg.setUpdateTime(response.a("Date"));

                    Logger.log(Log.INFO, TAG, "request url:" + url + "\n" + "response:" + resultStr + "\ntime: " + msg.getUpdateTime());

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

    public static void postFile(Context context, final String url, t params, final
    ResultCallback callback) {
        final WeakReference<Context> contextRef = new WeakReference<>(context);

        w request = buildFileRequest(context, url, params);

        getClient().a(request).a(new f() {
            @Override
            public void a(w r, IOException e) {
                Logger.log(Log.INFO, TAG, "on file request failed!\n" + "reason: " + e + "\nrequest: " + r.toString());
                notifyFailure(e, contextRef, callback);
            }

            @Override
            public void a(y response) throws IOException {
                try {
                    String resultStr = response.h().f();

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

    private static void notifyFailure(Exception e, final WeakReference<Context> contextRef, final ResultCallback
            callback) {

        if (isReferencesAlive(contextRef)) {
            final RequestMsg errorMsg = new RequestMsg();
            errorMsg.setCode(-1);

            String hint = null;
            if (e instanceof SocketTimeoutException) {
                hint = contextRef.get().getString(R.string.gjj_timeout_hint);
            } else if (e instanceof IOException && e.getMessage() != null && e.getMessage().equals("Canceled")) {
                // 取消请求时不带提示
                hint = null;
            } else {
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
        if (refs != null) {
            for (int i = 0; i < refs.length; i++) {
                if (refs[i].get() == null) {
                    if (DEBUG) {
                        Log.e(TAG, String.format("对象已被回收(参数%d)，请求结果未处理", i));
                    }
                    return false;
                }

                if (refs[i].get() instanceof q) {
                    if (!(((q) refs[i].get()).isAdded())) {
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
        if(9001<=code&&code<=10000&&code!=9009){

            if (TextUtils.isEmpty(desc)) {
                Toast.makeText(context, "您长时间未登录，请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                if (code != 9009) {
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                }
            }
            logout(context);

            android.support.v4.content.k.a(context).a(new Intent("MSG_LOGOUT_SUCCESS"));
            LoginDialogs.show(((BaseActivity) context).getSupportFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, null, null, false);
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
        AppUtils2.saveUserString(context, "appId", "");
        AppUtils2.saveUserString(context, "accessToken", "");
        UserInfoActivity.clearUserInfo(context);
    }

    private static void addCommonParams(Context context, o params) {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
                Log.e(TAG, e.toString());
            }
        }

        channelSource = AppUtils2.getSource(context);
        if (TextUtils.isEmpty(channelSource)) {
            channelSource = "10001";
        }

        params.a("releaseVersion", appVersion);
        params.a("source", channelSource);
        params.a("addressCode", AppUtils2.getCityCode(context.getApplicationContext()));
        String appId = AppUtils2.getUserString(context.getApplicationContext(), "appId");
        String accessToken = AppUtils2.getUserString(context.getApplicationContext(), "accessToken");
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(accessToken)) {
            params.a("appId", appId);
            params.a("accessToken", accessToken);
        }
    }

    private static void addCommonParams(Context context, t params) {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
                Log.e(TAG, e.toString());
            }
        }

        if (TextUtils.isEmpty(channelSource)) {
            channelSource = AppUtils2.getSource(context);
        }

        params.a("releaseVersion", appVersion);
        params.a("source", channelSource);
        params.a("addressCode", AppUtils2.getCityCode(context.getApplicationContext()));
        String appId = AppUtils2.getUserString(context.getApplicationContext(), "appId");
        String accessToken = AppUtils2.getUserString(context.getApplicationContext(), "accessToken");
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(accessToken)) {
            params.a("appId", appId);
            params.a("accessToken", accessToken);
        }
    }
}
