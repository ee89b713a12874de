package com.mivatra.main.admanager.adinterstitial.adtype;

/**
 * The interstitial ad source that the ratio parameters draw. The parameters' keys are the types'
 * names; a key that names no type, like a failed draw, gives AdType_ERROR.
 */
public enum AdType {
    AdType_ERROR;

    public static AdType getAdTypeFromString(String key) {
        for (AdType type : values()) {
            if (type.name().equals(key)) {
                return type;
            }
        }
        return AdType_ERROR;
    }
}
