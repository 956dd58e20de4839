/* Stand-in for the Sina Weibo SDK (not served by any registry). */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
