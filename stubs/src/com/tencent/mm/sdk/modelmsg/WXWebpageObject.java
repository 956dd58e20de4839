/* Stand-in for the WeChat SDK (not served by any registry): a web page shared to WeChat. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
