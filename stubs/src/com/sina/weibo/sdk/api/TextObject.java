/* Stand-in for the Sina Weibo SDK (not served by any registry). */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
