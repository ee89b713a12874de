package com.mivatra.main.util;

/** Keeps the install date (yyyy/MM/dd) that the main screen records on first start. */
public class ReferralTracker {
    private static final ReferralTracker instance = new ReferralTracker();
    private String installDate;

    public static ReferralTracker getInstance() {
        return instance;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }
}
