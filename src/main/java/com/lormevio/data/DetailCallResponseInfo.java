package com.lormevio.data;

/**
 * Fields are assigned directly. An int that is never filled reads 0, which for code means success,
 * so check that code was actually set.
 */
public class DetailCallResponseInfo {
    /**
     * 0：成功，其它失败
     */
    public int code;

    /**
     * 1 未插入分类 X1(借款次数)
     2 未插入分类 X2(贷款次数)
     3 未插入分类 X3(近6个月通话次数)
     4 未插入分类 X4(夜间号码去重)
     5 未插入分类 X5(最长单次通话时间)
     9 未返回官网邮箱
     * 10 重复上传
     */
    public int picCode;


    /**
     * 调用大数据接口需要的 cid
     */
    public String cid;

    /**
     * 用cuid查询详情调用详情接口的时候传入
     */
    public String cuid;

    public String cidCard;

    /**
     * 0.没有实名认证，1.实名认证
     */
    public int verifyCode;

    public String desc;

    public String mobileNo;




}
