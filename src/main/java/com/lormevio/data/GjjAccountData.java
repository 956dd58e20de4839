/*
 * Holds five account Strings that fromJson fills from an org.json JSONObject; getters read them
 * back and toString prints them. Each call to fromJson overwrites all five fields. A key missing
 * from the JSON therefore replaces the earlier value with the empty string that optString returns,
 * while a null JSON leaves every field as it was. The class is Serializable and does nothing
 * beyond this.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

import org.json.JSONObject;

@JsonObject
public class GjjAccountData implements Serializable{
    private String crealname;
    private String cstate;
    private String cbalance;
    private String cpay;
    private String caccount;

    /**
     * Example: a JSON with only caccount set to A1 leaves caccount as A1 and each of the other
     * four fields as an empty string, not null.
     */
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        setCaccount(json.optString("caccount"));
        setCbalance(json.optString("cbalance"));
        setCpay(json.optString("cpay"));
        setCrealname(json.optString("crealname"));
        setCstate(json.optString("cstate"));
    }

    public void setCrealname(String crealname) {
        this.crealname = crealname;
    }

    public void setCstate(String cstate) {
        this.cstate = cstate;
    }

    public void setCbalance(String cbalance) {
        this.cbalance = cbalance;
    }

    public void setCpay(String cpay) {
        this.cpay = cpay;
    }

    public void setCaccount(String caccount) {
        this.caccount = caccount;
    }

    public String getCrealname() {
        return crealname;
    }

    public String getCstate() {
        return cstate;
    }

    public String getCbalance() {
        return cbalance;
    }

    public String getCpay() {
        return cpay;
    }

    public String getCaccount() {
        return caccount;
    }

    @Override
    public String toString() {
        return "GjjAccountData{" +
                "crealname='" + crealname + '\'' +
                ", cstate='" + cstate + '\'' +
                ", cbalance='" + cbalance + '\'' +
                ", cpay='" + cpay + '\'' +
                ", caccount='" + caccount + '\'' +
                '}';
    }
}
