package com.valvilio.tech.mobile.push.model;

/**
 * An enum representing the possible statuses of a
 * push notification in the device push history
 */
public enum HistoryStatusType {

    /**
     * The push notification has been read (but not clicked)
     */
    READ,
    /**
     * The push notification has been sent, but has not yet
     * been read or clicked on
     */
    UNREAD,
    /**
     * The push notification has been opened/clicked on
     */
    OPEN;

    static HistoryStatusType fromString(String status) {
        switch (status) {
            case "open":
                return OPEN;
            case "read":
                return READ;
            default:
                return UNREAD;
        }
    }
}
