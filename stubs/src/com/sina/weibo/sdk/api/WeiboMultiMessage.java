/* Stand-in for the Sina Weibo SDK (not served by any registry). */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

/**
 * Round-trips text and image objects through a Bundle under fixed keys.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;

    public Bundle toBundle(Bundle bundle) {
        bundle.putSerializable("_weibo_message_text", textObject);
        bundle.putSerializable("_weibo_message_image", imageObject);
        return bundle;
    }

    public WeiboMultiMessage toObject(Bundle bundle) {
        textObject = (TextObject) bundle.getSerializable("_weibo_message_text");
        imageObject = (ImageObject) bundle.getSerializable("_weibo_message_image");
        return this;
    }
}
