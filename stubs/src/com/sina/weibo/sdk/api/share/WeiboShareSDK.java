/*
 * Stand-in for the Sina Weibo SDK (not served by any registry; the Weibo app and its sign-in are not on the device).
 * The Weibo app counts as not installed; sendRequest records the request, and handleWeiboResponse answers the
 * recorded request as Weibo's callback would, with errCode 0 (sent).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    private static BaseRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                lastRequest = request;
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                       WeiboAuthListener listener) {
                return sendRequest(activity, request);
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                BaseRequest request = lastRequest;
                lastRequest = null;
                if (request == null) {
                    return false;
                }
                SendMessageToWeiboResponse response = new SendMessageToWeiboResponse();
                response.transaction = request.transaction;
                handler.onResponse(response);
                return true;
            }
        };
    }
}
