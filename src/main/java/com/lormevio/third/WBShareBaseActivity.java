/*
 * Hosts a Weibo share: it rebuilds the request sent by ShareHelper.shareToWeibo from its intent
 * extras and hands it to the Weibo client. When that client is not installed, it uses the SDK's
 * web path with a saved access token instead. It then turns the reply into listener calls and a
 * toast before finishing. Replies come back through onNewIntent, or through onCreate when the
 * activity is recreated from saved state. A resume after the first one is reported as a cancel,
 * and results reach the listener only while ShareHelper's share type is 2.
 */
package com.lormevio.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WBShareBaseActivity extends Activity implements IWeiboHandler.Response
{
    /**
     * The first resume follows onCreate, so only later resumes mean the user came back to this
     * screen.
     */
    private boolean skipFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        // With a saved state the activity was recreated mid-share, so the intent is treated as the
        // Weibo reply rather than as a new request.
        if (savedInstanceState != null) {
            // 从保存状态恢复时处理微博返回结果
            ShareHelper.getInstance().getWeiboApi(this).handleWeiboResponse(getIntent(), this);
        } else {
            // Finishes at once when the intent carries no request bundle.
            if (!handleIntent(getIntent())) finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first is reported through onResponse as a cancel with code 1,
        // which then finishes the activity.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            SendMessageToWeiboResponse resp = new SendMessageToWeiboResponse();
            resp.errCode = 1; // 取消
            resp.errMsg = "保存草稿取消";
            onResponse(resp);
        }
    }

    /**
     * 解析出intent中封装的请求参数，分发请求
     */
    private boolean handleIntent(Intent intent) {
        // Works on a copy of the incoming intent.
        Intent newIntent = new Intent(intent);
        Bundle params = newIntent.getBundleExtra("PARAM_REQUEST");
        BaseRequest req = null;

        try {
            if (params != null) {
                String reqClassName = newIntent.getStringExtra("PARAM_REQUEST_CLASS");
                // Class.forName throws when the name is missing or unknown; that, or the
                // unknown-type exception below, lands in the catch, which finishes the activity
                // and still returns true.
                Class<?> reqClass = Class.forName(reqClassName);
                if (reqClass == SendMultiMessageToWeiboRequest.class) {
                    req = new SendMultiMessageToWeiboRequest();

                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    // The message payload and the request's base fields are both read from the
                    // same bundle that BaseRequest.toBundle filled in ShareHelper.
                    weiboMessage.toObject(params);
                    req.fromBundle(params);
                    ((SendMultiMessageToWeiboRequest) req).multiMessage = weiboMessage;
                } else if (reqClass == SendMessageToWeiboRequest.class) {
                    req = new SendMessageToWeiboRequest();

                    WeiboMessage weiboMessage = new WeiboMessage();
                    weiboMessage.toObject(params);
                    req.fromBundle(params);
                    ((SendMessageToWeiboRequest) req).message = weiboMessage;
                } else {
                    throw new RuntimeException("未知类型，请实现此处方法！");
                }
                sendWeiboRequest(req);
            } else {
                return false;
            }
        } catch (Exception e) {
            finish();
            return true;
        }
        return true;
    }

    private void sendWeiboRequest(BaseRequest req) {
        IWeiboShareAPI weiboApi = ShareHelper.getInstance().getWeiboApi(this);
        // With the client installed the request goes straight to it; otherwise the SDK path is
        // given the app key, a redirect URL and the stored token.
        if (weiboApi.isWeiboAppInstalled()) {
            weiboApi.sendRequest(this, req);
        } else {
            final Context context = getApplicationContext();
            AuthInfo info = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
            // Token saved by onComplete below during an earlier share, if any.
            String token = AppUtils.getUserString(getApplicationContext(), "SINA_WEIBO_ACCESS_TOKEN");
            weiboApi.sendRequest(this, req, info, token, new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    // A newly issued token replaces the stored one so later shares without the
                    // client can reuse it.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AppUtils.saveUserString(context, "SINA_WEIBO_ACCESS_TOKEN", newToken.getToken());
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onWeiboException(WeiboException err) {
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent.
        setIntent(intent);

        // When the new intent has no request bundle, handleIntent just returns false; the Weibo
        // API then handles the same intent as a reply and calls onResponse.
        handleIntent(intent);

        // 接收微博客户端返回的分享结果
        ShareHelper.getInstance().getWeiboApi(this).handleWeiboResponse(intent, this);
    }

    /**
     * 接收微博客户端返回的分享结果。
     *
     * @param baseResp 微博响应数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // A null reply finishes the activity without touching the listener.
        if (baseResp == null) {
            finish();
            return;
        }
        // Only share type 2 is reported; any other value goes straight to finish.
        switch (ShareHelper.getInstance().getShareType()) {
            case 2: {
                ShareHelper.ShareListener listener = ShareHelper.getInstance().getListener();
                // Codes other than 0, 1 and 2 notify nothing, but the activity still finishes
                // below.
                switch (baseResp.errCode) {
                    case 0: // 成功
                        if (listener != null) {
                            listener.onSuccess(2);
                        }
                        Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        break;
                    case 1: // 取消
                        if (listener != null) {
                            listener.onCancel(2);
                        }
                        Toast.makeText(getApplicationContext(), "分享取消！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // 失败
                        if (listener != null) {
                            listener.onError(2, baseResp.errMsg, null);
                        }
                        Toast.makeText(getApplicationContext(), "分享出错！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            break;
        }
        finish();
    }
}
