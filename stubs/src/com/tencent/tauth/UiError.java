/* Stand-in for the QQ SDK (not served by any registry). */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
}
