/*
 * Holds one chat message as a serializable bean: its text, the sender's nickname, the serving
 * agent, the session ids and where it came from. Values arrive through the setters or through
 * fromJson. fromJson copies a subset of keys onto the existing instance rather than building a new
 * one, so any field it does not read keeps whatever it held before. toString prints every field
 * for logging.
 */
package com.lormevio.push.data;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageData implements Serializable {
    //查看此消息的方式
    private int viewType;
    //客服名称
    private String servicername;
    //客服头像
    private String serviceHeaderImg;
    private String appSessionId;
    private String appUserId;
    //消息体
    private String content;
    //用户昵称
    private String nickname;
    private String sessionId;
    //消息来源
    private int source;
    /**
     * Like source, this reads as 0 after fromJson when the payload has no such key.
     */
    private int type;
    private String userSessionId;
    /**
     * fromJson does not read this, so it stays 0 unless setTimemillis is called.
     */
    private long timemillis;
    private String servicerId;
    /**
     * Like locCity, viewType, serviceHeaderImg and appUserId, this is filled only through its
     * setter and never by fromJson.
     */
    private String gjjPosition;
    private String locCity;


    public String getLocCity() {
        return locCity;
    }

    public void setLocCity(String locCity) {
        this.locCity = locCity;
    }

    public String getGjjPosition() {
        return gjjPosition;
    }

    public void setGjjPosition(String gjjPosition) {
        this.gjjPosition = gjjPosition;
    }

    public String getServicerId() {
        return servicerId;
    }

    public void setServicerId(String servicerId) {
        this.servicerId = servicerId;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public String getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(String userSessionId) {
        this.userSessionId = userSessionId;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getServicername() {
        return servicername;
    }

    public void setServicername(String servicername) {
        this.servicername = servicername;
    }

    public String getServiceHeaderImg() {
        return serviceHeaderImg;
    }

    public void setServiceHeaderImg(String serviceHeaderImg) {
        this.serviceHeaderImg = serviceHeaderImg;
    }

    public long getTimemillis() {
        return timemillis;
    }

    public void setTimemillis(long timemillis) {
        this.timemillis = timemillis;
    }

    /**
     * Reads nine keys whose names must match exactly; servicername, for example, is all lower
     * case. A null argument leaves the object unchanged.
     */
    public void fromJson(JSONObject messageJson) {
        if (messageJson != null) {
            // optInt yields 0 for a missing or non-numeric key, so an absent type or source is
            // stored as 0 instead of failing.
            setType(messageJson.optInt("type"));
            setSource(messageJson.optInt("source"));
            // optString yields an empty string for a missing key, so this call does not leave
            // these string fields null even when the payload omits them.
            setNickname(messageJson.optString("nickname"));
            setContent(messageJson.optString("content"));
            setAppSessionId(messageJson.optString("appSessionId"));
            setSessionId(messageJson.optString("sessionId"));
            setUserSessionId(messageJson.optString("userSessionId"));
            setServicername(messageJson.optString("servicername"));
            setServicerId(messageJson.optString("servicerId"));
        }
    }

    /**
     * A null string field prints as 'null' inside the quotes, which tells it apart from the ''
     * that fromJson stores for a missing key.
     */
    @Override
    public String toString() {
        return "MessageData{" +
                "viewType=" + viewType +
                ", servicername='" + servicername + '\'' +
                ", serviceHeaderImg='" + serviceHeaderImg + '\'' +
                ", appSessionId='" + appSessionId + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", content='" + content + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", source=" + source +
                ", type=" + type +
                ", userSessionId='" + userSessionId + '\'' +
                ", timemillis=" + timemillis +
                ", servicerId='" + servicerId + '\'' +
                ", gjjPosition='" + gjjPosition + '\'' +
                ", locCity='" + locCity + '\'' +
                '}';
    }
}
