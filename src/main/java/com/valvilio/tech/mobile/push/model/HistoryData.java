package com.valvilio.tech.mobile.push.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class representing a single historical push record
 */
public class HistoryData {

    private final String requestId;
    private final String device;
    private final String deviceName;
    private final long registerDate;
    private final HistoryStatusType status;
    private final String data;

    /**
     * @param json the response Json from the server
     * @throws JSONException if the data does not contain the corresponding fields
     */
    public HistoryData(JSONObject json) throws JSONException {
        JSONObject recordJson = json.getJSONObject("record");
        requestId = recordJson.getString("requestId");
        device = recordJson.getString("device");
        deviceName = recordJson.getString("deviceName");
        registerDate = recordJson.getLong("registerDate");
        status = HistoryStatusType.fromString(recordJson.getString("status"));
        data = recordJson.getString("data");
    }

    /**
     * @return the request id of the push notification
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * @return the device type (i.e "android")
     */
    public String getDeviceType() {
        return device;
    }

    /**
     * @return the device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @return the date the notification was received
     */
    public long getRegisterDate() {
        return registerDate;
    }

    /**
     * @return the status of the notification the device
     * @see HistoryStatusType
     */
    public HistoryStatusType getStatus() {
        return status;
    }

    /**
     * @return the raw push notification data
     */
    public String getData() {
        return data;
    }
}
