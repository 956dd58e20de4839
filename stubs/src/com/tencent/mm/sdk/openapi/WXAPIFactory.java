/*
 * Stand-in for the WeChat SDK (not served by any registry; WeChat itself is not on the device). sendReq records the
 * request and, as WeChat does, starts the app's <package>.wxapi.WXEntryActivity; handleIntent there answers the
 * recorded request as WeChat's callback would, with ERR_OK for it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static BaseReq lastReq;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                context.startActivity(new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseReq req = lastReq;
                lastReq = null;
                if (req == null) {
                    return false;
                }
                BaseResp resp = new BaseResp(req.getType(), BaseResp.ErrCode.ERR_OK);
                resp.transaction = req.transaction;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
