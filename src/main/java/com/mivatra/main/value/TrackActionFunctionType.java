/*
 * Two tracking function kinds, each holding its lowercase string key.
 */
package com.mivatra.main.value;

public enum TrackActionFunctionType {
    Open("open"),
    Push("push");

    public String key;
    TrackActionFunctionType(String key) {
        this.key = key;
    }
}
