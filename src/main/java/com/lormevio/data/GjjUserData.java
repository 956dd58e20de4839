/*
 * Holds four string fields and fills them from an org.json JSONObject in fromJson. It is
 * Serializable and is filled by hand rather than through the @JsonObject annotation.
 */
package com.lormevio.data;

import java.io.Serializable;

import org.json.JSONObject;

public class GjjUserData implements Serializable {
    private String icon;
    private String cbalance;
    private String businessType;
    private String updateddays;

    /**
     * A null json leaves every field as it was. optString turns a missing key into an empty string
     * and converts non-string values to text, so a businessType of 2 becomes "2". The four keys
     * match the field names exactly.
     */
    public void fromJson(JSONObject json) {
        if (json != null) {
            setCbalance(json.optString("cbalance"));
            setIcon(json.optString("icon"));
            setBusinessType(json.optString("businessType"));
            setUpdateddays(json.optString("updateddays"));
        }
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCbalance(String cbalance) {
        this.cbalance = cbalance;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setUpdateddays(String updateddays) {
        this.updateddays = updateddays;
    }

    public String getIcon() {
        return icon;
    }

    public String getCbalance() {
        return cbalance;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getUpdateddays() {
        return updateddays;
    }

}
