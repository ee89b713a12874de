/*
 * Holds the fields shared by the ticket summary and detail classes, with Gson names for the date
 * keys and helpers that classify a ticket by its subtitle or its abbreviated title.
 */
package com.mivatra.main.model.ticket;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.mivatra.main.net.NullableField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseTicket implements Serializable {

    @SerializedName("start_on")
    public Date startDate;
    @NullableField
    @SerializedName("open_on")
    @Nullable
    public Date openDate;

    @NullableField
    @Nullable
    public String performanceAbbreviatedTitle;

    // For farm team games like プロ野球イースタン・リーグ公式戦.
    @NullableField
    @Nullable
    public String performanceSubtitle;

    /**
     * Transient fields are left out of Java serialization and out of Gson's default mapping, so
     * they hold only what code assigns after loading.
     */
    @Nullable
    public transient String visitorTeamId;

    @Nullable
    public transient String homeTeamId;

    @Nullable
    public transient Uri eventIcon;


    /**
     * A substring match on the league name; a null subtitle gives false.
     */
    public boolean isFarmTeam() {
        if (performanceSubtitle != null
                && performanceSubtitle.contains("プロ野球イースタン・リーグ公式戦")
                ) {
            return true;
        }
        return false;
    }

    public boolean isEventTicket() {
        // performanceAbbreviatedTitle is only set for game tickets.
        return performanceAbbreviatedTitle == null;
    }
}
