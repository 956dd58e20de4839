package com.lormevio.util;

import java.util.regex.Pattern;

/**
 * 输入校验用的正则
 */
public class RegexPatterns {
    /** 手机号 */
    public static final Pattern mobile = Pattern.compile("^1[3-9]\\d{9}$");
    /** 邮箱 */
    public static final Pattern email = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** 登录密码：6-16 位字母或数字 */
    public static final Pattern password = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /** 身份证号：15 位数字，或 17 位数字加校验位 */
    public static final Pattern idCard = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    /** 一次粘贴的 6 位验证码 */
    public static final Pattern digits = Pattern.compile("^\\d{6}$");
}
