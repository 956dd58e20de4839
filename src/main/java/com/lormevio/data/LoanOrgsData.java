/*
 * Serializable bean describing one loan provider: its id, name, logo, link, city codes, limits,
 * rates, tag and status values. Every field but itargetType is private and read through a matching
 * getter and setter, and toString reports each private field. Counts, types and states are ints,
 * while money, rate and range values are strings.
 */
package com.lormevio.data;

import java.io.Serializable;

public class LoanOrgsData implements Serializable {

    private String ccityCodes; //  所在城市代号
    private String chref;
    private String cloanProId; //  机构id
    private String cloanProName;
    private String clogo;
    private int iapplyNum; //  需要申请几家
    private int iloanType;
    /**
     * A String rather than a number, like imonthMoney, isuccessRate, cmoneyRange and crate;
     * arithmetic needs a conversion such as Double.parseDouble, which throws NumberFormatException
     * on non-numeric text.
     */
    private String imaxMoney; //  最大额度
    private String imonthMoney; //  最低借款月数
    private int iservice; //  几天到账时间
    /**
     * An int code rather than a boolean, compared by value; it is 0 until set.
     */
    private int istate; //  是否已开通
    private String isuccessRate;
    private String cmoneyRange;
    /**
     * The only public field, with no getter or setter, so code reads and writes it directly; it
     * defaults to 0 like the other int fields.
     */
    public int itargetType;
    private String crate;
    /**
     * Kept as a String, not a boolean, so callers compare its text; getIsLogin returns it
     * unchanged, and it is null until set.
     */
    private String isLogin; // 是否已登陆
    private String ctag;//标签

    public String getCcityCodes() {
        return ccityCodes;
    }

    public void setCcityCodes(String ccityCodes) {
        this.ccityCodes = ccityCodes;
    }

    public String getChref() {
        return chref;
    }

    public void setChref(String chref) {
        this.chref = chref;
    }

    public String getCloanProId() {
        return cloanProId;
    }

    public void setCloanProId(String cloanProId) {
        this.cloanProId = cloanProId;
    }

    public String getCloanProName() {
        return cloanProName;
    }

    public void setCloanProName(String cloanProName) {
        this.cloanProName = cloanProName;
    }

    public String getClogo() {
        return clogo;
    }

    public void setClogo(String clogo) {
        this.clogo = clogo;
    }

    public int getIapplyNum() {
        return iapplyNum;
    }

    public void setIapplyNum(int iapplyNum) {
        this.iapplyNum = iapplyNum;
    }

    public int getIloanType() {
        return iloanType;
    }

    public void setIloanType(int iloanType) {
        this.iloanType = iloanType;
    }

    public String getImaxMoney() {
        return imaxMoney;
    }

    public void setImaxMoney(String imaxMoney) {
        this.imaxMoney = imaxMoney;
    }

    public String getImonthMoney() {
        return imonthMoney;
    }

    public void setImonthMoney(String imonthMoney) {
        this.imonthMoney = imonthMoney;
    }

    public int getIservice() {
        return iservice;
    }

    public void setIservice(int iservice) {
        this.iservice = iservice;
    }

    public int getIstate() {
        return istate;
    }

    public void setIstate(int istate) {
        this.istate = istate;
    }

    public String getIsuccessRate() {
        return isuccessRate;
    }

    public void setIsuccessRate(String isuccessRate) {
        this.isuccessRate = isuccessRate;
    }

    public String getCmoneyRange() {
        return cmoneyRange;
    }

    public void setCmoneyRange(String cmoneyRange) {
        this.cmoneyRange = cmoneyRange;
    }

    public String getCrate() {
        return crate;
    }

    public void setCrate(String crate) {
        this.crate = crate;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public String getCtag() {
        return ctag;
    }

    public void setCtag(String ctag) {
        this.ctag = ctag;
    }

    @Override
    public String toString() {
        return "LoanOrgsData{" +
                "ccityCodes='" + ccityCodes + '\'' +
                ", chref='" + chref + '\'' +
                ", cloanProId='" + cloanProId + '\'' +
                ", cloanProName='" + cloanProName + '\'' +
                ", clogo='" + clogo + '\'' +
                ", iapplyNum=" + iapplyNum +
                ", iloanType=" + iloanType +
                ", imaxMoney='" + imaxMoney + '\'' +
                ", imonthMoney='" + imonthMoney + '\'' +
                ", iservice=" + iservice +
                ", istate=" + istate +
                ", isuccessRate='" + isuccessRate + '\'' +
                ", cmoneyRange='" + cmoneyRange + '\'' +
                ", crate='" + crate + '\'' +
                ", isLogin='" + isLogin + '\'' +
                ", ctag='" + ctag + '\'' +
                '}';
    }
}
