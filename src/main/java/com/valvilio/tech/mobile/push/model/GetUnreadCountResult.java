package com.valvilio.tech.mobile.push.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the unread push count for a device.
 */
public class GetUnreadCountResult {

    private final int unreadCount;

    /**
     * @param json the data response from the server.
     * @throws JSONException if the data does not contain the expected fields (i.e. unreadCount)
     */
    public GetUnreadCountResult(JSONObject json) throws JSONException {
        this.unreadCount = json.getInt("unreadCount");
    }

    /**
     * The count of unread push notifications for the device
     *
     * @return an integer representing the number of unread push notifications
     * for the device
     */
    public int getUnreadCount() {
        return unreadCount;
    }
}
