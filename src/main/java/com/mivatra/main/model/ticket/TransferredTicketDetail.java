/*
 * A TicketDetail that also records the date it was transferred.
 */
package com.mivatra.main.model.ticket;

import java.util.Date;

public class TransferredTicketDetail extends TicketDetail {
    public Date transferDate;
}
