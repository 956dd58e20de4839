/*
 * Carries a user's nickname, source, type and app user id, and turns them into a JSONObject keyed
 * nickname, source, type and appUserId. The first three names match keys that MessageData.fromJson
 * reads.
 */
package com.lormevio.push.data;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private String mNickName;
    private int mSource;
    private int mType;
    private String mAppUserId;

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public int getmSource() {
        return mSource;
    }

    public void setmSource(int mSource) {
        this.mSource = mSource;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmAppUserId() {
        return mAppUserId;
    }

    public void setmAppUserId(String mAppUserId) {
        this.mAppUserId = mAppUserId;
    }

    /**
     * Builds a new object on each call. org.json's put drops the key when the value is null, so a
     * null nickname or app user id is simply left out. If put throws, the trace is printed and
     * null is returned, so callers must check for null.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("nickname", mNickName);
            json.put("source", mSource);
            json.put("type", mType);
            json.put("appUserId", mAppUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
