/*
 * Work step a Ticket runs; an exception it throws becomes a server-error status.
 */
package com.yahoo.mobile.client.android.fantasybaseball.job;

public interface ITicketProcessor
{
    public abstract void processTicket(Ticket pTicket) throws Exception;
}
