/*
 * Holds the full data for one ticket, adding seat, price, gate, resale and owner fields to
 * BaseTicket, plus checks that classify it as VIP annual, annual or parking from its property
 * strings.
 */
package com.mivatra.main.model.ticket;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mivatra.main.net.NullableField;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TicketDetail extends BaseTicket {
    public String productItemName;
    public String productItemPrice;
    @NullableField
    @Nullable
    public String productItemProperty;
    @NullableField
    @Nullable
    public String seatName;
    public String venueName;
    public boolean transferEnabled;
    public boolean usedDiscountCode;
    @NullableField
    @Nullable
    public String propertyName;
    public boolean enableResale;

    @NullableField
    @Nullable
    public String performanceSubtitle2;

    @NullableField
    @Nullable
    public String performanceDescription1;

    @NullableField
    @Nullable
    public String performanceDescription2;

    @NullableField
    @Nullable
    public Integer resaleStatus;

    @NullableField
    @Nullable
    public String purchaserOpenId;

    public String utid;

    /**
     * Read from the "ticket_id" key, not "id".
     */
    @SerializedName("ticket_id")
    public String id;

    @NullableField
    @Nullable
    public String userValroVio;
    @NullableField
    @Nullable
    public String userOpenId;
    @NullableField
    @Nullable
    public String gateName;
    @NullableField
    @Nullable
    public String gateEntryAt;
    public boolean userMapped;

    @NullableField
    @Nullable
    public String stockTypeDescription;

    @NullableField
    @Nullable
    public Date resaleStartOn;
    @NullableField
    @Nullable
    public Date resaleEndOn;

    /**
     * The value of productItemProperty that marks a parking ticket.
     */
    public static final String PARKING_TICKET = "3";

    /**
     * Exact match against two literal labels; calling equals on the literal makes a null
     * propertyName return false instead of throwing. No label here equals an annual label, so a
     * ticket passes at most one of the two checks.
     */
    public boolean isVipTicket() {
        return "VIP年間シート".equals(propertyName) || "年間V".equals(propertyName);
    }

    public boolean isAnnualTicket() {
        return "年間シート".equals(propertyName) || "年間".equals(propertyName);
    }

    /**
     * TextUtils.equals is null-safe: a null productItemProperty is not parking, and only the exact
     * string "3" is.
     */
    public boolean isParkingTicket() {
        return TextUtils.equals(productItemProperty, PARKING_TICKET);
    }

}
