/*
 * Holds one promotion trigger that Gson reads from JSON keys such as is_enabled and
 * days_after_installed. Each field is public and also has a plain getter and setter, and nothing
 * here checks the values.
 */
package com.mivatra.main.model.promotion_modal;

import com.google.gson.annotations.SerializedName;

public class Action {
    @SerializedName("is_enabled")
    public boolean isEnabled;

    /**
     * Gson builds the object through the implicit no-arg constructor, so the 7 stays whenever the
     * JSON has no days_after_installed key.
     */
    @SerializedName("days_after_installed")
    public int daysAfterInstalled = 7;

    @SerializedName("priority")
    public int priority;

    @SerializedName("modal")
    public String modal;

    public int getDaysAfterInstalled() {
        return daysAfterInstalled;
    }

    public String getModal() {
        return modal;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setDaysAfterInstalled(int daysAfterInstalled) {
        this.daysAfterInstalled = daysAfterInstalled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setModal(String modal) {
        this.modal = modal;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
