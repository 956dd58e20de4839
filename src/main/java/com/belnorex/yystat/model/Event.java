/*
 * Records one custom event with its id, timestamp and extra text; parseList rebuilds a list from
 * the events array that DCData.toJson writes.
 */
package com.belnorex.yystat.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Event {

    public Event(String eventId, long time, String extra) {
        this.eventId = eventId;
        this.time = time;
        this.extra = extra;
    }

    String eventId;
    long   time = -1;
    String extra;

    @Override
    public final String toString() {
        return "Event{" +
            "eventId='" + eventId + '\'' +
            ", time=" + time +
            ", extra='" + extra + '\'' +
            '}';
    }

    /**
     * Returns null, not an empty list, for a missing or empty array. Each element must be a JSON
     * object, or the cast throws ClassCastException. Absent keys become empty strings, and an
     * absent time becomes 0 rather than the field's default -1.
     */
    public static List<Event> parseList(JSONArray json) throws JSONException {
        List<Event> events = null;
        if (json != null && json.length() != 0) {
            int length = json.length();
            events = new ArrayList<Event>(length);
            for (int index = 0; index < length; index++) {
                JSONObject jsonObject = (JSONObject) json.get(index);
                String eventId = jsonObject.optString("eventId");
                long time = jsonObject.optLong("time");
                String extra = jsonObject.optString("extra");
                events.add(new Event(eventId, time, extra));
            }
        }
        return events;
    }
}
