/*
 * Holds a total ticket count and a list of TicketItem entries.
 */
package com.mivatra.main.model.ticket;

import java.util.List;

public class TicketList {

    public int totalTickets;
    public List<TicketItem> tickets;
}
