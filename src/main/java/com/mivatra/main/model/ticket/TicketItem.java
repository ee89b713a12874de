/*
 * Summary ticket entry: BaseTicket plus ticket count, unmapped-user count and venue id.
 */
package com.mivatra.main.model.ticket;

import com.google.gson.annotations.SerializedName;

public class TicketItem extends BaseTicket {
    @SerializedName("tickets_count")
    public int count;

    @SerializedName("unmapped_users_ticket_count")
    public int unmappedCount;

    public String venueId;
}
