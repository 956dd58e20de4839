/*
 * Records one page visit with enter and exit timestamps, both starting at -1 until assigned;
 * parseList rebuilds the list from the histories array that DCData.toJson writes.
 */
package com.belnorex.yystat.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class History {

    public History(String page, long enterTime) {
        this.page = page;
        this.enterTime = enterTime;
    }

    public long enterTime = -1;
    public long exitTime  = -1;
    public String page;

    @Override
    public final String toString() {
        return "History{" +
            "page='" + page + '\'' +
            ", enterTime=" + enterTime +
            ", exitTime=" + exitTime +
            '}';
    }

    /**
     * Returns null for a missing or empty array, and each element must be a JSON object or the
     * cast throws. Absent times parse as 0, not -1. exitTime is set after construction because the
     * constructor takes only page and enterTime.
     */
    public static List<History> parseList(JSONArray json) throws JSONException {
        List<History> histories = null;
        if (json != null && json.length() != 0) {
            int length = json.length();
            histories = new ArrayList<History>(length);
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = (JSONObject) json.get(index);
                String page = jsonObject.optString("page");
                long enterTime = jsonObject.optLong("enterTime");
                long exitTime = jsonObject.optLong("exitTime");
                History optHistory = new History(page, enterTime);
                optHistory.exitTime = exitTime;
                histories.add(optHistory);
            }
        }
        return histories;
    }
}
