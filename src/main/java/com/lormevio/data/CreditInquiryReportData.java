/*
 * Carries the fields of one credit inquiry report as plain Strings and String lists, filled and
 * read through paired setters and getters with no checks or conversions. Every scalar field is a
 * String, including defaultNum and the creditXxNo and loanXxNo groups, so a caller must parse them
 * itself and handle null for any field that was never set. Twelve list fields named type0 through
 * type11 hold rows of strings. These lists are stored and returned by reference, so a caller that
 * edits a returned list edits the report itself.
 */
package com.lormevio.data;

import java.util.List;

public class CreditInquiryReportData {
    /**
     * Identity fields of the report; each stays null until its setter runs.
     */
    private String reportNo;
    private String reportDate;
    /**
     * Held as a String, so a caller wanting a number must parse it and handle null or non-digit
     * text.
     */
    private String defaultNum;
    private String realName;
    private String maritalStatus;
    private String idCard;
    /**
     * Five credit fields with the suffixes Cc, Cu, Cg, Co and So. The loan group below repeats the
     * same five suffixes in the same order.
     */
    private String creditCcNo;
    private String creditCuNo;
    private String creditCgNo;
    private String creditCoNo;
    private String creditSoNo;
    /**
     * Mirrors the credit group above one to one. Adding a suffix to one group without the other
     * leaves the two groups unmatched.
     */
    private String loanCcNo;
    private String loanCuNo;
    private String loanCgNo;
    private String loanCoNo;
    private String loanSoNo;
    /**
     * Seven further String fields that follow the same No naming; nothing in this class ties them
     * to the type lists below.
     */
    private String itaNo;
    private String icjNo;
    private String iceNo;
    private String iapNo;
    private String iotNo;
    private String imiNo;
    private String ipiNo;
    /**
     * Declared after the report fields, but their accessors come first in the class; they are
     * stored like every other field, with no link to idCard or realName.
     */
    private String accountId;
    private String loginName;
    /**
     * Twelve independent lists, type0 through type11, with no shared size or ordering rule between
     * them. Each stays null until its setter runs, so code that iterates one must check for null
     * first.
     */
    private List<String> type0;
    private List<String> type1;
    private List<String> type2;
    private List<String> type3;
    private List<String> type4;
    private List<String> type5;
    private List<String> type6;
    private List<String> type7;
    private List<String> type8;
    private List<String> type9;
    private List<String> type10; //信用卡-逾期记录
    private List<String> type11; //贷记卡-近6个月非循环贷账户最高逾期总额

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getLoginName(){
        return loginName;
    }

    public void setLoginName(String loginName){
        this.loginName = loginName;
    }

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getDefaultNum() {
        return defaultNum;
    }

    public void setDefaultNum(String defaultNum) {
        this.defaultNum = defaultNum;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getCreditCcNo() {
        return creditCcNo;
    }

    public void setCreditCcNo(String creditCcNo) {
        this.creditCcNo = creditCcNo;
    }

    public String getCreditCuNo() {
        return creditCuNo;
    }

    public void setCreditCuNo(String creditCuNo) {
        this.creditCuNo = creditCuNo;
    }

    public String getCreditCgNo() {
        return creditCgNo;
    }

    public void setCreditCgNo(String creditCgNo) {
        this.creditCgNo = creditCgNo;
    }

    public String getCreditCoNo() {
        return creditCoNo;
    }

    public void setCreditCoNo(String creditCoNo) {
        this.creditCoNo = creditCoNo;
    }

    public String getCreditSoNo() {
        return creditSoNo;
    }

    public void setCreditSoNo(String creditSoNo) {
        this.creditSoNo = creditSoNo;
    }

    public String getLoanCcNo() {
        return loanCcNo;
    }

    public void setLoanCcNo(String loanCcNo) {
        this.loanCcNo = loanCcNo;
    }

    public String getLoanCuNo() {
        return loanCuNo;
    }

    public void setLoanCuNo(String loanCuNo) {
        this.loanCuNo = loanCuNo;
    }

    public String getLoanCgNo() {
        return loanCgNo;
    }

    public void setLoanCgNo(String loanCgNo) {
        this.loanCgNo = loanCgNo;
    }

    public String getLoanCoNo() {
        return loanCoNo;
    }

    public void setLoanCoNo(String loanCoNo) {
        this.loanCoNo = loanCoNo;
    }

    public String getLoanSoNo() {
        return loanSoNo;
    }

    public void setLoanSoNo(String loanSoNo) {
        this.loanSoNo = loanSoNo;
    }

    public String getItaNo() {
        return itaNo;
    }

    public void setItaNo(String itaNo) {
        this.itaNo = itaNo;
    }

    public String getIcjNo() {
        return icjNo;
    }

    public void setIcjNo(String icjNo) {
        this.icjNo = icjNo;
    }

    public String getIceNo() {
        return iceNo;
    }

    public void setIceNo(String iceNo) {
        this.iceNo = iceNo;
    }

    public String getIapNo() {
        return iapNo;
    }

    public void setIapNo(String iapNo) {
        this.iapNo = iapNo;
    }

    public String getIotNo() {
        return iotNo;
    }

    public void setIotNo(String iotNo) {
        this.iotNo = iotNo;
    }

    public String getImiNo() {
        return imiNo;
    }

    public void setImiNo(String imiNo) {
        this.imiNo = imiNo;
    }

    public String getIpiNo() {
        return ipiNo;
    }

    public void setIpiNo(String ipiNo) {
        this.ipiNo = ipiNo;
    }

    /**
     * Returns the stored list itself, not a copy; every typeN getter works the same way.
     */
    public List<String> getType0() {
        return type0;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * this report.
     */
    public void setType0(List<String> type0) {
        this.type0 = type0;
    }

    public List<String> getType1() {
        return type1;
    }

    public void setType1(List<String> type1) {
        this.type1 = type1;
    }

    public List<String> getType2() {
        return type2;
    }

    public void setType2(List<String> type2) {
        this.type2 = type2;
    }

    public List<String> getType3() {
        return type3;
    }

    public void setType3(List<String> type3) {
        this.type3 = type3;
    }

    public List<String> getType4() {
        return type4;
    }

    public void setType4(List<String> type4) {
        this.type4 = type4;
    }

    public List<String> getType5() {
        return type5;
    }

    public void setType5(List<String> type5) {
        this.type5 = type5;
    }

    public List<String> getType6() {
        return type6;
    }

    public void setType6(List<String> type6) {
        this.type6 = type6;
    }

    public List<String> getType7() {
        return type7;
    }

    public void setType7(List<String> type7) {
        this.type7 = type7;
    }

    public List<String> getType8() {
        return type8;
    }

    public void setType8(List<String> type8) {
        this.type8 = type8;
    }

    public List<String> getType9() {
        return type9;
    }

    public void setType9(List<String> type9) {
        this.type9 = type9;
    }

    public List<String> getType10() {
        return type10;
    }

    public void setType10(List<String> type10) {
        this.type10 = type10;
    }

    public List<String> getType11() {
        return type11;
    }

    /**
     * Replaces the whole list. No method here appends to a type list, so callers that add rows do
     * it through the returned list.
     */
    public void setType11(List<String> type11) {
        this.type11 = type11;
    }
}
