/*
 * Wraps a JSON response that holds a list of Member records plus status and timestamp strings.
 */
package com.mivatra.main.model.membership;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Membership {

    @SerializedName("members")
    private List<Member> members;

    @SerializedName("status")
    private String status;

    @SerializedName("timestamp")
    private String timestamp;

    /**
     * Returns the stored list itself, not a copy; it is null if the JSON lacked the members key.
     */
    public List<Member> getMembers() {
        return members;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
