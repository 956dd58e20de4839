/*
 * Public holder of maintenance notice fields: a hint, an int status code, button text, and
 * separate iOS and Android jump values.
 */
package com.lormevio.data;

public class MaintainInfo {
    public String maintainhint;

    /**
     * 维护状态
     */
    public int maintaincode;
    /**
     * 维护状态按钮显示
     */
    public String maintainbtn;
    /**
     * ios跳转参数
     */
    public String ios_param;
    /**
     * IOS跳转地址
     */
    public String IOSUrl;
    /**
     * Android跳转地址
     */
    public  String AndroidUrl;
}
