/*
 * Reads four values from an org.json JSONObject by uppercase key into string fields, which are
 * exposed through getters and setters.
 */
package com.lormevio.data;

import org.json.JSONObject;

public class GjjUserInfo {
    private String CMOBILENO;
    private String CREALNAME;
    private String CICON;
    private String mUserNickName;

    /**
     * Does nothing on null. The key UGCCNICKID is stored in mUserNickName, so that key and field
     * name differ, while the other three keys match their fields. optString gives an empty string,
     * not null, for a missing key.
     */
    public void fromJson(JSONObject json) {
        if (json != null) {
            setCICON(json.optString("CICON"));
            setCMOBILENO(json.optString("CMOBILENO"));
            setCREALNAME(json.optString("CREALNAME"));
            setUserNickName(json.optString("UGCCNICKID"));
        }
    }

    public String getUserNickName() {
        return mUserNickName;
    }

    public void setUserNickName(String userNickName) {
        this.mUserNickName = userNickName;
    }

    public void setCMOBILENO(String CMOBILENO) {
        this.CMOBILENO = CMOBILENO;
    }

    public void setCREALNAME(String CREALNAME) {
        this.CREALNAME = CREALNAME;
    }

    public void setCICON(String CICON) {
        this.CICON = CICON;
    }

    public String getCMOBILENO() {
        return CMOBILENO;
    }

    public String getCREALNAME() {
        return CREALNAME;
    }

    public String getCICON() {
        return CICON;
    }
}
