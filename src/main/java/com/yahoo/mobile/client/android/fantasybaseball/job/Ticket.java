package com.yahoo.mobile.client.android.fantasybaseball.job;

import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Ticket, TicketProcessorData, TicketListenerData are designed as a group of mechanism for asynchronous,
 * multithread task run and callback.
 * 
 * 1. A Ticket holds a TicketProcessorData (its processor and result holder) and a
 *      TicketListenerData (a weak reference to its listener). A Ticket can have one or
 *      multiple child Tickets.
 *      
 * 2. A Ticket is a Runnable and can be run in a multithread environment like FantasyThreadPool.
 * 
 * 3. The ticket calls its processor, which sets the result status on TicketProcessorData.
 *      If the processor throws, the ticket sets TICKET_RC_SERVER_ERROR on itself, its children and its parent.
 * 
 * 4. Ticket goes through its child Tickets sequentially.
 * 
 * 5. Ticket goes back to listener, passing the result status and error message of its
 *      TicketProcessorData.
 */
public class Ticket implements Runnable {

    /**
     * Set by addChild. Errors caught in this ticket are copied up to it.
     */
    private Ticket m_parentTicket; 
    private List<Ticket> m_childrenTickets = new ArrayList<Ticket>(3);
    private String m_ticketName;
    
    private TicketProcessorData m_processorData;
    private TicketListenerData m_listenerData;
    private Object[] m_ticketParams;

    static public final int TICKET_RC_SUCCESS = 0;
    static public final int TICKET_RC_CONNECTION_ERROR = 1;
    static public final int TICKET_RC_IO_EXCEPTION = 2;
    static public final int TICKET_RC_SAX_EXCEPTION = 3;
    static public final int TICKET_RC_PARSER_CONF_EXCEPTION = 4;
    static public final int TICKET_RC_SERVER_ERROR = 5;

    public Ticket(String pTicketName, TicketProcessorData pProcessorData, TicketListenerData pListenerData) {
        m_ticketName = pTicketName;
        m_processorData = pProcessorData;
        m_listenerData = pListenerData;
    }

    public Ticket(String pTicketName, TicketProcessorData pProcessorData,
		    TicketListenerData pListenerData, Object[] pTicketParams)
    {
	    this(pTicketName, pProcessorData, pListenerData);
	    m_ticketParams = pTicketParams;
    }


    public Object[] getTicketParams() {
	    return m_ticketParams;
    }


    public Ticket(String pTicketName, TicketProcessorData pProcessorData) {
        this(pTicketName, pProcessorData, null);
    }

    final public TicketProcessorData getProcessorData() {
        return m_processorData;
    }

    final public TicketListenerData getListenerData() {
        return m_listenerData;
    }

    /**
     * If process failed, log and return false.
     * @return true if this ticket and all its children processed successfully
     */
    public final boolean process() {
        boolean shouldMarkError = false;
        boolean outcome = true;

        TicketProcessorData tpd = getProcessorData();
        ITicketProcessor ticketProc = null;

        if (tpd != null)
        {
            ticketProc = tpd.getProcessor();
        }

        // Order is this ticket's own processor first, then children in list order. A non-success
        // status from the own processor still lets children run, but the first failing child stops
        // the rest, which get an error status.
        try
        {
            if (ticketProc != null)
            {
                ticketProc.processTicket(this);
                // A processor that leaves the status at its TICKET_RC_SUCCESS default counts as
                // success.
                shouldMarkError = tpd.getResultStatus() != Ticket.TICKET_RC_SUCCESS;
                outcome = !shouldMarkError;
            }
            else
            {
                // Without a processor, the outcome depends only on the children.
                Logger.debug("process: ticket without processor, " + this);
            }
            for (Ticket lTicket : m_childrenTickets)
            {
                Logger.debug("Processing child ticket " + lTicket + ", parent=" + this);
                if (!lTicket.process()) {
                    shouldMarkError = true;
                    String errorMsg = "Child failed: " + lTicket;
                    outcome = false;
                    TicketProcessorData lFailed = lTicket.getProcessorData();
                    int lStatus = (lFailed != null && lFailed.getResultStatus() != Ticket.TICKET_RC_SUCCESS)
                            ? lFailed.getResultStatus() : Ticket.TICKET_RC_SERVER_ERROR;
                    for (Ticket lSkipped : m_childrenTickets.subList(m_childrenTickets.indexOf(lTicket) + 1,
                            m_childrenTickets.size())) {
                        lSkipped.setProcessorStatus(lStatus, errorMsg, true);
                    }
                    break;
                }
            }           
        }
        catch (Exception e)
        {
            // Exceptions are recorded on this ticket, its children and its parent and not rethrown,
            // so the caller only sees false.
            Logger.error(e);
            outcome = false;
            String errorMsg = e.toString();
            setProcessorStatus(Ticket.TICKET_RC_SERVER_ERROR, errorMsg, true);
            if (getParentTicket() != null)
            {
                getParentTicket().setProcessorStatus(Ticket.TICKET_RC_SERVER_ERROR, errorMsg);
            }

        }
        catch (Error e)
        {
            Logger.error(e);
            outcome = false;
            String errorMsg = e.getMessage();
            setProcessorStatus(Ticket.TICKET_RC_SERVER_ERROR, errorMsg, true);

            if (getParentTicket() != null)
            {
                getParentTicket().setProcessorStatus(Ticket.TICKET_RC_SERVER_ERROR, errorMsg);
            }

            // OutOfMemoryError is rethrown after recording. run catches only Exception, so
            // callTicketReturned is skipped for the whole tree. Other Errors are swallowed like
            // exceptions.
            if (e instanceof OutOfMemoryError)
            {
                throw e;
            }
        }

        // final processing message
        if (ticketProc != null)
        {
            if (outcome)
                Logger.debug("Finished processing ticket successfully: " + this + ",  with resultStatus= "
                        + tpd.getResultStatus() + ", errorMessage=" + tpd.getErrorMessage());
            else
                Logger.debug("Finished processing ticket with exception: " + this + ",  with resultStatus= "
                        + tpd.getResultStatus() + ", errorMessage=" + tpd.getErrorMessage());
        }

        return outcome; 
    }

    final public void callTicketReturned()
    {
        try
        {
            // Children are notified depth-first before this ticket's own listener, so that
            // listener sees their failures.
            if (!m_childrenTickets.isEmpty()) {
                for (Ticket lTicket : m_childrenTickets) {
                    Logger.debug("Called callTicketReturned for child ticket " + lTicket + ", parent = " + this);
                    lTicket.callTicketReturned();
                    // Each failing child overwrites this ticket's status, so the last failing
                    // child wins: children reporting 1 then 2 leave this ticket at 2.
                    if(lTicket.getProcessorData() != null && lTicket.getProcessorData().getResultStatus() != Ticket.TICKET_RC_SUCCESS){
                        setProcessorStatus(lTicket.getProcessorData().getResultStatus(), 
                                lTicket.getProcessorData().getErrorMessage());
                    }
                }
            }

            TicketListenerData listenerData = getListenerData();
            if (listenerData != null)
            {
                // The listener is held weakly; if it has been collected, no callback is made.
                ITicketListener listener = listenerData.getListener();
                if (listener != null)
                {
                    int resultStatus = Ticket.TICKET_RC_SUCCESS;
                    String errorMessage = null;
                    // A ticket with no processor data reports TICKET_RC_SUCCESS with a null
                    // message.
                    if (m_processorData != null)
                    {
                        resultStatus = m_processorData.getResultStatus();
                        errorMessage = m_processorData.getErrorMessage();
                    }

                    Logger.debug("Called getListener().onTicketReturn for ticket " + this + " with status=" + resultStatus
                            + ", errorMsg=" + errorMessage);

                    listener.onTicketReturn(this, resultStatus, errorMessage);
                }
            }

        }
        catch (Exception e)
        {
            // A throwing listener is recorded as TICKET_RC_SERVER_ERROR, and the listener is not
            // called again.
            Logger.error(e);
            String msg = e.toString();
            setProcessorStatus(Ticket.TICKET_RC_SERVER_ERROR, msg, false);
            if (getParentTicket() != null)
            {
                getParentTicket().setProcessorStatus(Ticket.TICKET_RC_SERVER_ERROR, msg);
            }
        }
        catch (Error e)
        {
            Logger.error(e);
            String msg = e.getMessage();
            setProcessorStatus(Ticket.TICKET_RC_SERVER_ERROR, msg, false);
            if (getParentTicket() != null)
            {
                getParentTicket().setProcessorStatus(Ticket.TICKET_RC_SERVER_ERROR, msg);
            }
        }
    }

    final public void setProcessorData(TicketProcessorData pData)
    {
        m_processorData = pData;
    }

    final public void setProcessorStatus(int pStatus, String pErrorMsg) {
        setProcessorStatus(pStatus, pErrorMsg, false);
    }

    final public void setProcessorStatus(int pStatus, String pErrorMsg, boolean pDeep) {
        if (m_processorData == null)
        {
            // Creates processor-less data so a status can always be recorded, even on a ticket
            // built without data.
            m_processorData = new TicketProcessorData(null, 0);
        }

        m_processorData.setResultStatus(pStatus);
        m_processorData.setErrorMessage(pErrorMsg);
        // pDeep pushes the same status to the whole subtree; the two-argument overload sets only
        // this ticket.
        if (pDeep) {
            for (Ticket lTicket : m_childrenTickets) {
                lTicket.setProcessorStatus(pStatus, pErrorMsg, true);
            }
        }
    }

    final public void setListenerData(TicketListenerData pData)
    {
        m_listenerData = pData;
    }

    /**
     * Processes the ticket tree and then notifies the listeners.
     */
    @Override
    public void run() {
        // Top ticket runner
        try {
            // Entry point for the top ticket. Children are driven through process and
            // callTicketReturned, not run.
            Logger.debug("Processing ticket " + this);
            process();
            Logger.debug("Called callTicketReturned for ticket " + this);
            callTicketReturned();            
        }
        catch (Exception e)
        {
            // Reached only if something escapes the inner handlers; listeners are not notified of
            // this status.
            Logger.error(e);
            setProcessorStatus(Ticket.TICKET_RC_SERVER_ERROR, e.toString());
        }
    }
    
    public final void addChild(Ticket pTicket) {
        // Back-link used to propagate errors upward. A ticket added to two parents keeps only the
        // last one as parent.
        pTicket.m_parentTicket = this;
        m_childrenTickets.add(pTicket);
    }

    public Ticket getParentTicket() {
        return m_parentTicket;
    }
    
    public List<Ticket> getChildrenTickets() {
        return m_childrenTickets;
    }

    public String toString() {
        // Name plus identity hash, so "load" with hash 1234 gives "load1234", which tells
        // same-named tickets apart in logs.
        return m_ticketName + hashCode();
    }
}
