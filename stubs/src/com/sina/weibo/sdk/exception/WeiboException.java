/* Stand-in for the Sina Weibo SDK (not served by any registry). */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
