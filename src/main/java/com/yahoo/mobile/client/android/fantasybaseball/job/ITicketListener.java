/*
 * Callback a Ticket invokes with its final result status and error message.
 */
package com.yahoo.mobile.client.android.fantasybaseball.job;

public interface ITicketListener
{
    abstract public void onTicketReturn(Ticket pSender, int pResultStatus, String pErrorMessage);
}
