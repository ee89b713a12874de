/*
 * Pairs a value source with a JSON payload and serializes the two as one JSON object.
 */
package app.events2;

import com.inmobi.commons.internal.Log;

import org.json.JSONObject;

public class EventEntry {
    private ValueSource source;
    private JSONObject payload;

    public EventEntry(ValueSource s, JSONObject v) {
        source = s;
        payload = v;
    }

    @Override
    public String toString(){
        JSONObject res = new JSONObject();
        try {
            // "t" is read on every toString call, not at construction; if a put fails, the error
            // is logged and the partly built object is still returned.
            res.put("t", source.getValue());
            res.put("v", payload);
        } catch (Exception e) {
            Log.e("[InMobi]-4.5.2", "Unable to log json.", e);
        }

        return res.toString();
    }
}
