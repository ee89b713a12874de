/*
 * Pairs a game result with a ticket's detail and summary records as one Serializable object, whose
 * getters and setters only read and write the public fields.
 */
package com.mivatra.main.model.ticket;

import com.mivatra.main.model.schedule.GameResult;

import java.io.Serializable;

public class TicketInfo implements Serializable {
    public GameResult gameResult;
    public TicketDetail ticketDetail;
    public TicketItem ticketItem;

    public GameResult getGameResult() {
        return this.gameResult;
    }

    public TicketDetail getTicketDetail() {
        return this.ticketDetail;
    }

    public TicketItem getTicketItem() {
        return this.ticketItem;
    }

    public void setGameResult(GameResult gameResult) {
        this.gameResult = gameResult;
    }

    public void setTicketDetail(TicketDetail ticketDetail) {
        this.ticketDetail = ticketDetail;
    }

    public void setTicketItem(TicketItem ticketItem) {
        this.ticketItem = ticketItem;
    }

}
