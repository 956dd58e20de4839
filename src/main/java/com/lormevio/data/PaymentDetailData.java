/*
 * Holds one payment detail record as 22 String fields named in upper case, each with a plain
 * getter and setter and no parsing, validation or defaulting. Flags, counts, months and money
 * amounts are all kept as text, so any numeric use or comparison is left to callers. Unlike
 * PaymentRecordData it has no fromJson and its flags are Strings rather than ints; it neither
 * implements Serializable nor carries @JsonObject.
 */
package com.lormevio.data;

public class PaymentDetailData {
    /**
     * PaymentRecordData also holds a RECORDID String, read there from the JSON key of the same
     * name, so both classes carry the value in the same form.
     */
    private String RECORDID;    //缴纳记录表ID
    private String DOCNO;   //缴纳流水号
    private String PERSONALNAME;
    private String PERSONALIDCARDNO;
    private String PERSONALMOBILE;
    private String PERSONALCOMPANY;
    private String REGRESIDENCECITYNAME;    //城镇名称
    private String REGRESIDENCEPROPERTY;    //人口属性（农村，城镇）
    private String TOCITYNAME;
    /**
     * Stored as a String, so a flag must be compared as text with equals, for example
     * "1".equals(getISPAYSI()); comparing it with == or against an int, as PaymentRecordData's int
     * flag allows, does not work here.
     */
    private String ISPAYSI; //是否缴纳社保：0（否），1（是）
    /**
     * Held as text; a caller doing arithmetic must parse it, and Double.parseDouble throws
     * NumberFormatException on an empty or non-numeric value such as "abc".
     */
    private String SIBASENUMBER;
    /**
     * Held as an unparsed String in whatever format the setter was given, since nothing here
     * checks or normalizes it.
     */
    private String SISTARTMONTY;    //缴纳社保起始月份
    /**
     * Also text, so a month count of "12" must be parsed before use; with Integer.parseInt, a
     * value like "12.0" throws NumberFormatException.
     */
    private String SIEXCUTEMONTHS;  //缴纳社保月数
    private String ISPAYAF; //是否缴纳公积金：0（否），1（是）
    /**
     * The AF base number, start month and month count follow the same text handling as their SI
     * counterparts; each is set independently, so nothing ties them to ISPAYAF.
     */
    private String AFBASENUMBER;
    private String AFSTARTMONTY;    //缴纳公积金起始月份
    private String AFEXCUTEMONTHS; //缴纳公积金月数
    /**
     * Amount and fee are separate strings and no total is computed here, so adding them means
     * parsing both first; for example "100.50" and "5" give 105.5 with Double.parseDouble.
     */
    private String AMOUNT;  //缴纳社保和公积金金额
    private String FEE; //服务费用
    private String CURRENTSTATUSNAME;   //处理状态
    private String NOTIFY;  //注意事项
    /**
     * Returned unchanged; nothing here checks that the text forms a valid URL.
     */
    private String PAYPAGEURL;  //缴纳页面路径

    public String getRECORDID() {
        return RECORDID;
    }

    public void setRECORDID(String RECORDID) {
        this.RECORDID = RECORDID;
    }

    public String getDOCNO() {
        return DOCNO;
    }

    public void setDOCNO(String DOCNO) {
        this.DOCNO = DOCNO;
    }

    public String getPERSONALNAME() {
        return PERSONALNAME;
    }

    public void setPERSONALNAME(String PERSONALNAME) {
        this.PERSONALNAME = PERSONALNAME;
    }

    public String getPERSONALIDCARDNO() {
        return PERSONALIDCARDNO;
    }

    public void setPERSONALIDCARDNO(String PERSONALIDCARDNO) {
        this.PERSONALIDCARDNO = PERSONALIDCARDNO;
    }

    public String getPERSONALMOBILE() {
        return PERSONALMOBILE;
    }

    public void setPERSONALMOBILE(String PERSONALMOBILE) {
        this.PERSONALMOBILE = PERSONALMOBILE;
    }

    public String getPERSONALCOMPANY() {
        return PERSONALCOMPANY;
    }

    public void setPERSONALCOMPANY(String PERSONALCOMPANY) {
        this.PERSONALCOMPANY = PERSONALCOMPANY;
    }

    public String getREGRESIDENCECITYNAME() {
        return REGRESIDENCECITYNAME;
    }

    public void setREGRESIDENCECITYNAME(String REGRESIDENCECITYNAME) {
        this.REGRESIDENCECITYNAME = REGRESIDENCECITYNAME;
    }

    public String getREGRESIDENCEPROPERTY() {
        return REGRESIDENCEPROPERTY;
    }

    public void setREGRESIDENCEPROPERTY(String REGRESIDENCEPROPERTY) {
        this.REGRESIDENCEPROPERTY = REGRESIDENCEPROPERTY;
    }

    public String getTOCITYNAME() {
        return TOCITYNAME;
    }

    public void setTOCITYNAME(String TOCITYNAME) {
        this.TOCITYNAME = TOCITYNAME;
    }

    public String getISPAYSI() {
        return ISPAYSI;
    }

    public void setISPAYSI(String ISPAYSI) {
        this.ISPAYSI = ISPAYSI;
    }

    public String getSIBASENUMBER() {
        return SIBASENUMBER;
    }

    public void setSIBASENUMBER(String SIBASENUMBER) {
        this.SIBASENUMBER = SIBASENUMBER;
    }

    public String getSISTARTMONTY() {
        return SISTARTMONTY;
    }

    public void setSISTARTMONTY(String SISTARTMONTY) {
        this.SISTARTMONTY = SISTARTMONTY;
    }

    public String getSIEXCUTEMONTHS() {
        return SIEXCUTEMONTHS;
    }

    public void setSIEXCUTEMONTHS(String SIEXCUTEMONTHS) {
        this.SIEXCUTEMONTHS = SIEXCUTEMONTHS;
    }

    public String getISPAYAF() {
        return ISPAYAF;
    }

    public void setISPAYAF(String ISPAYAF) {
        this.ISPAYAF = ISPAYAF;
    }

    public String getAFBASENUMBER() {
        return AFBASENUMBER;
    }

    public void setAFBASENUMBER(String AFBASENUMBER) {
        this.AFBASENUMBER = AFBASENUMBER;
    }

    public String getAFSTARTMONTY() {
        return AFSTARTMONTY;
    }

    public void setAFSTARTMONTY(String AFSTARTMONTY) {
        this.AFSTARTMONTY = AFSTARTMONTY;
    }

    public String getAFEXCUTEMONTHS() {
        return AFEXCUTEMONTHS;
    }

    public void setAFEXCUTEMONTHS(String AFEXCUTEMONTHS) {
        this.AFEXCUTEMONTHS = AFEXCUTEMONTHS;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getFEE() {
        return FEE;
    }

    public void setFEE(String FEE) {
        this.FEE = FEE;
    }

    public String getCURRENTSTATUSNAME() {
        return CURRENTSTATUSNAME;
    }

    public void setCURRENTSTATUSNAME(String CURRENTSTATUSNAME) {
        this.CURRENTSTATUSNAME = CURRENTSTATUSNAME;
    }

    public String getNOTIFY() {
        return NOTIFY;
    }

    public void setNOTIFY(String NOTIFY) {
        this.NOTIFY = NOTIFY;
    }

    public String getPAYPAGEURL() {
        return PAYPAGEURL;
    }

    public void setPAYPAGEURL(String PAYPAGEURL) {
        this.PAYPAGEURL = PAYPAGEURL;
    }

    @Override
    public String toString() {
        // Every field is printed in single quotes, so a null field shows as 'null' and cannot be
        // told apart from the text "null".
        return "PaymentDetailData{" +
                "RECORDID='" + RECORDID + '\'' +
                ", DOCNO='" + DOCNO + '\'' +
                ", PERSONALNAME='" + PERSONALNAME + '\'' +
                ", PERSONALIDCARDNO='" + PERSONALIDCARDNO + '\'' +
                ", PERSONALMOBILE='" + PERSONALMOBILE + '\'' +
                ", PERSONALCOMPANY='" + PERSONALCOMPANY + '\'' +
                ", REGRESIDENCECITYNAME='" + REGRESIDENCECITYNAME + '\'' +
                ", REGRESIDENCEPROPERTY='" + REGRESIDENCEPROPERTY + '\'' +
                ", TOCITYNAME='" + TOCITYNAME + '\'' +
                ", ISPAYSI='" + ISPAYSI + '\'' +
                ", SIBASENUMBER='" + SIBASENUMBER + '\'' +
                ", SISTARTMONTY='" + SISTARTMONTY + '\'' +
                ", SIEXCUTEMONTHS='" + SIEXCUTEMONTHS + '\'' +
                ", ISPAYAF='" + ISPAYAF + '\'' +
                ", AFBASENUMBER='" + AFBASENUMBER + '\'' +
                ", AFSTARTMONTY='" + AFSTARTMONTY + '\'' +
                ", AFEXCUTEMONTHS='" + AFEXCUTEMONTHS + '\'' +
                ", AMOUNT='" + AMOUNT + '\'' +
                ", FEE='" + FEE + '\'' +
                ", CURRENTSTATUSNAME='" + CURRENTSTATUSNAME + '\'' +
                ", NOTIFY='" + NOTIFY + '\'' +
                ", PAYPAGEURL='" + PAYPAGEURL + '\'' +
                '}';
    }
}
