/* Stand-in for the Sina Weibo SDK (not served by any registry). */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMessage {
    public BaseMediaObject mediaObject;

    public Bundle toBundle(Bundle bundle) {
        bundle.putSerializable("_weibo_message_media", mediaObject);
        return bundle;
    }

    public WeiboMessage toObject(Bundle bundle) {
        mediaObject = (BaseMediaObject) bundle.getSerializable("_weibo_message_media");
        return this;
    }
}
