/*
 * Base for the activity that receives WeChat's reply to a share started by
 * ShareHelper.shareToWeChat. When it is created, or gets a new intent, it hands the intent to the
 * WeChat API, which calls back onReq or onResp. onResp maps the result code onto the shared
 * listener with platform code 0, shows a toast and finishes the activity.
 */
package com.lormevio.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.LoadingMaterialProgressDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lormevio.fundhuaian.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信启动类
 */
public abstract class WXShareBaseActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created per activity instance from this activity as context, separate from the API instance
     * ShareHelper registers.
     */
    IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        // loading image
        View loading = findViewById(R.id.loading);
        // Shows a progress drawable while the reply is handled.
        loading.setBackgroundDrawable(new LoadingMaterialProgressDrawable(this, loading));

        if (null == wxApi) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        }
        // The API parses the intent and calls onReq or onResp on this activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null == wxApi) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        }
        // setIntent comes before handling so that getIntent reflects the newest reply.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only type 2 is reported to the listener; every other type just finishes.
        switch (resp.getType()) {
            case 2: {  // 微信回调内容
                ShareHelper.ShareListener listener = ShareHelper.getInstance().getListener();
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        if (listener != null) {
                            listener.onSuccess(0);
                        }
                        Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (listener != null) {
                            listener.onCancel(0);
                        }
                        Toast.makeText(getApplicationContext(), "分享取消！", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                    // Code -6 is reported as an error, the same as a send failure.
                    case -6:
                        if (listener != null) {
                            listener.onError(0, resp.errStr, null);
                        }
                        Toast.makeText(getApplicationContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                        break;
                    // Any other code notifies nothing; the activity still finishes.
                    default:
                }
            }
            break;
            default:
                break;
        }
        finish();
    }
}
