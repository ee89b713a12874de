package com.valvilio.tech.mobile.push.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class representing the response of a push history GET request
 * from the server.
 */
public class GetPushedHistoryResult {

    private final List<HistoryData> historyData = new ArrayList<>();

    /**
     *
     * @param json the data response from the server
     * @throws JSONException if the data does not contain the corresponding fields (i.e.
     * historyData)
     */
    public GetPushedHistoryResult(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("historyData");
        for (int i = 0; i < jsonArray.length(); i++) {
            historyData.add(new HistoryData(jsonArray.getJSONObject(i)));
        }
    }

    /**
     * The list of push history data for the given device
     *
     * @return list of {@link HistoryData} representing push records
     * for the device
     */
    public List<HistoryData> getHistoryData() {
        return historyData;
    }

}
