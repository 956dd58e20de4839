/*
 * Starts share requests to WeChat, Weibo and QQ through their SDKs, and keeps one process-wide
 * instance holding the single listener that learns the outcome. Each share method replaces the
 * stored listener with a weak reference to the caller's, so only the latest request's listener is
 * reached, and only while something else keeps it alive. WeChat and Weibo results arrive later in
 * the two share activities, which read the listener back through getListener. QQ results arrive in
 * the callback built here. The platform codes passed to the listener are 0 for WeChat, 2 for Weibo
 * and 3 for QQ.
 */
package com.lormevio.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.Global;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class ShareHelper {
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;
    /**
     * Set to 2 only by shareToWeibo; WBShareBaseActivity reports results only when this reads 2.
     */
    private int shareType;
    /**
     * Weak so that the singleton does not keep the listener, often an Activity, alive; getListener
     * can return null once it is collected.
     */
    private WeakReference<ShareListener> listenerRef;

    private ShareHelper() {
    }

    private static ShareHelper instance;

    /**
     * Creates the shared instance lazily on first call; later calls return the same object.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                instance = new ShareHelper();
            }
        }
        return instance;
    }

    public void shareToWeChat(Context context, WXMediaMessage message, boolean toTimeline, ShareListener listener) {
        // The WeChat API is created with the application context and registered once, then reused
        // for later shares.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random UUID tags each request as its transaction id.
        req.transaction = UUID.randomUUID().toString();
        req.message = message;
        // True sends to the timeline scene, false to a chat session.
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        listenerRef = new WeakReference<>(listener);

        // Returns at once; the outcome comes back through onResp in a WXShareBaseActivity
        // subclass, which reads the listener stored above.
        wxApi.sendReq(req);
    }

    public void shareToWeibo(Activity activity, BaseRequest request, ShareListener listener) {
        // Makes sure the Weibo API exists and is registered before WBShareBaseActivity asks for
        // it.
        getWeiboApi(activity.getApplicationContext());
        shareType = 2;
        listenerRef = new WeakReference<>(listener);
        Intent i = new Intent(activity, WBShareBaseActivity.class);
        // The request crosses to WBShareBaseActivity as its class name plus a bundle; the activity
        // uses the name to choose which request type to rebuild from the bundle.
        i.putExtra("PARAM_REQUEST_CLASS", request.getClass().getName());
        Bundle b = new Bundle();
        request.toBundle(b);
        i.putExtra("PARAM_REQUEST", b);
        activity.startActivity(i);
    }

    public void shareToQQ(Activity activity, Bundle params, ShareListener listener) {
        // A new Tencent instance is made per call, and the QQ result comes back in the listener
        // passed here rather than in a separate activity.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        listenerRef = new WeakReference<>(listener);
        mTencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {

                // The weak listener may be gone by now, so it is null-checked; the toast is shown
                // either way.
                if (getListener() != null) {
                    getListener().onSuccess(3);
                }
                Toast.makeText(Global.getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError error) {

                if (getListener() != null) {
                    getListener().onError(3, error.errorMessage, null);
                }
                Toast.makeText(Global.getContext(), "分享出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

                if (getListener() != null) {
                    getListener().onCancel(3);
                }
                Toast.makeText(Global.getContext(), "分享取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Created once from the application context and app key, then registered; shareToWeibo and
     * both paths in WBShareBaseActivity fetch it here.
     */
    public IWeiboShareAPI getWeiboApi(Context context) {
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(context.getApplicationContext(), "YOUR_WEIBO_APP_KEY");
            weiboApi.registerApp();
        }
        return weiboApi;
    }

    public int getShareType() {
        return shareType;
    }

    public interface ShareListener {
        void onSuccess(int plantForm);

        void onCancel(int plantForm);

        void onError(int plantForm, String errorMsg, Throwable error);
    }

    public ShareListener getListener() {
        // Null both before any share has set a listener and after the referenced listener has been
        // collected.
        return listenerRef == null ? null : listenerRef.get();
    }
}
