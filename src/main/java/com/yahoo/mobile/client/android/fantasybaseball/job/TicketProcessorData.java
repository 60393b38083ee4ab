/*
 * Carries a ticket's processor, an id, an input object, optional params, and the result status and
 * error message that the processor or the ticket fills in.
 */
package com.yahoo.mobile.client.android.fantasybaseball.job;

/**
 * Holds a ticket's processor, its data and the processing result.
 */
public class TicketProcessorData
{
    private int m_id;
    private Object m_data;
    /**
     * Starts as success, so a processor that never sets a status counts as succeeded;
     * Ticket.setProcessorStatus overwrites it on failure.
     */
    private int m_resultStatus = Ticket.TICKET_RC_SUCCESS;
    private String m_errorMessage;
    private ITicketProcessor m_ticketProcessor;
    final public int getID() {return m_id;}
    private Object[] params;

    public TicketProcessorData(ITicketProcessor pTicketProc, int pID)
    {
        m_id = pID;
        m_ticketProcessor = pTicketProc;
    }
    
    /**
     * Same as the two-argument form, but also records the input data and params.
     */
    public TicketProcessorData(ITicketProcessor pTicketProc, int pID, Object data , Object[] parambleRequestParams)
    {
        m_id = pID;
        m_ticketProcessor = pTicketProc;
        m_data = data;
        params = parambleRequestParams; 
    }
 
    /**
     * Data-only constructors leave the processor null, so Ticket.process runs only the children of
     * such a ticket.
     */
    public TicketProcessorData(Object pData)
    {
        m_ticketProcessor = null;
        m_id = 0;
        m_data = pData;
    }
    
    public TicketProcessorData(Object pData , Object[] parambleRequestParams)
    {
        m_ticketProcessor = null;
        m_id = 0;
        m_data = pData;
        params = parambleRequestParams; 
    }
    final public Object getData(){return m_data;}
    final public void setData(Object value){m_data = value;}

    final public ITicketProcessor getProcessor(){return m_ticketProcessor;}

    final public int getResultStatus(){return m_resultStatus;}
    final public void setResultStatus(int value) {m_resultStatus = value;}

    final public String getErrorMessage(){return m_errorMessage;}
    final public void setErrorMessage(String value) {m_errorMessage = value;}

    public final Object[] getParams() {
        return params;
    }

    public final void setParams(Object[] params) {
        this.params = params;
    }
}
