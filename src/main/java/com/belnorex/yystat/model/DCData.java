/*
 * Combines one base-data record with the recorded events and page histories, and serializes them
 * into the single flat JSON object that DataFile encrypts and stores. Base fields sit at top level
 * beside the events and histories arrays, which DataFile.readFromFile reads back through
 * BaseData.fromJson and the list parsers.
 */
package com.belnorex.yystat.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DCData {

    public BaseData baseData;
    public List<Event> events;
    public List<History> histories;

    /**
     * Returns "{}" if anything throws, including a null baseData, which fails on the first field
     * access.
     */
    public final String toJson() {
        String result = "{}";
        try {
            JSONObject json = new JSONObject();
            BaseData data = baseData;
            // JSONObject.put with a null value drops the key, so unset fields are absent from the
            // output.
            json.put("appKey", data.appKey);
            json.put("appVersion", data.appVersion);
            json.put("appName", data.appName);

            json.put("appSource", data.appSource);
            json.put("appInstallPkgSource", data.appInstallPkgSource);
            json.put("appChannel", data.appChannel);

            json.put("userId", data.userId);
            json.put("userName", data.userName);

            json.put("deviceId", data.deviceId);
            // deviceType is written as a constant 0 rather than read from baseData, and fromJson
            // does not read it back.
            json.put("deviceType", 0);
            json.put("deviceOs", data.deviceOs);
            json.put("deviceModel", data.deviceModel);
            json.put("deviceBrand", data.deviceBrand);

            json.put("deviceRes", data.deviceRes);
            json.put("appNetWork", data.appNetWork);
            json.put("appGps", data.appGps);

            json.put("sdkVersion", "android-0.0.4");
            // Empty or null lists omit the key entirely, and the parsers then return null, so a
            // round trip turns an empty list into null.
            if (events != null && events.size() > 0) {
                JSONArray eventsJson = new JSONArray();
                for (Event event : events) {
                    JSONObject eventJson = new JSONObject();
                    eventJson.put("eventId", event.eventId);
                    eventJson.put("time", event.time);
                    eventJson.put("extra", event.extra);
                    eventsJson.put(eventJson);
                }
                json.put("events", eventsJson);
            }
            if (histories != null && histories.size() > 0) {
                JSONArray eventsJson = new JSONArray();
                for (History history : histories) {
                    JSONObject eventJson = new JSONObject();
                    eventJson.put("page", history.page);
                    eventJson.put("enterTime", history.enterTime);
                    eventJson.put("exitTime", history.exitTime);
                    eventsJson.put(eventJson);
                }
                json.put("histories", eventsJson);
            }
            json.toString();
            result = json.toString();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public final String toString() {
        return "DCData{" +
            "baseData=" + baseData +
            ", events=" + events +
            ", histories=" + histories +
            '}';
    }
}
