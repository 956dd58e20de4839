/*
 * Holds one payment record summary of four Strings and two int flags, filled either through
 * setters or all at once by fromJson from an org.json JSONObject whose keys match the field names
 * exactly, case included.
 */
package com.lormevio.data;

import org.json.JSONObject;

public class PaymentRecordData {
    private String RECORDID;
    private String AMOUNT;
    private String ADDDATE;
    private String CURRENTSTATUSNAME;
    /**
     * Unlike PaymentDetailData, the two flags are ints here.
     */
    private int ISPAYSI;
    private int ISPAYAF;

    /**
     * Overwrites all six fields in one pass; optString gives an empty string for a missing key and
     * optInt gives 0 for a missing or unparseable one, so {"ISPAYSI":"1"} yields 1 while
     * {"ISPAYSI":"yes"} yields 0. A null jo throws NullPointerException.
     */
    public void fromJson(JSONObject jo){
        setRECORDID(jo.optString("RECORDID"));
        setAMOUNT(jo.optString("AMOUNT"));
        setADDDATE(jo.optString("ADDDATE"));
        setCURRENTSTATUSNAME(jo.optString("CURRENTSTATUSNAME"));
        setISPAYSI(jo.optInt("ISPAYSI"));
        setISPAYAF(jo.optInt("ISPAYAF"));
    }

    public String getRECORDID() {
        return RECORDID;
    }

    public void setRECORDID(String RECORDID) {
        this.RECORDID = RECORDID;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getADDDATE() {
        return ADDDATE;
    }

    public void setADDDATE(String ADDDATE) {
        this.ADDDATE = ADDDATE;
    }

    public String getCURRENTSTATUSNAME() {
        return CURRENTSTATUSNAME;
    }

    public void setCURRENTSTATUSNAME(String CURRENTSTATUSNAME) {
        this.CURRENTSTATUSNAME = CURRENTSTATUSNAME;
    }

    public int getISPAYSI() {
        return ISPAYSI;
    }

    public void setISPAYSI(int ISPAYSI) {
        this.ISPAYSI = ISPAYSI;
    }

    public int getISPAYAF() {
        return ISPAYAF;
    }

    public void setISPAYAF(int ISPAYAF) {
        this.ISPAYAF = ISPAYAF;
    }

    @Override
    public String toString() {
        return "PaymentRecordData{" +
                "RECORDID='" + RECORDID + '\'' +
                ", AMOUNT='" + AMOUNT + '\'' +
                ", ADDDATE='" + ADDDATE + '\'' +
                ", CURRENTSTATUSNAME='" + CURRENTSTATUSNAME + '\'' +
                ", ISPAYSI=" + ISPAYSI +
                ", ISPAYAF=" + ISPAYAF +
                '}';
    }
}
