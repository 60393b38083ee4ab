/*
 * Holds per-ticket listener info: the listener is kept only through a weak reference, alongside an
 * id, the owning user and usage-error fields that this class merely stores.
 */
package com.yahoo.mobile.client.android.fantasybaseball.job;

import java.lang.ref.WeakReference;

public class TicketListenerData
{
    final public int getID() { return m_id; }
    /**
     * Weak, so a pending ticket does not keep its listener alive; once the listener is collected,
     * getListener returns null and the ticket skips the callback.
     */
    private WeakReference<ITicketListener> m_ticketListener;
    private int m_id;
    private String m_loginUser;
    private Object m_usageErrorData;
    private int m_usageErrorID;
    
    public TicketListenerData(ITicketListener pListener, int pID)
    {
        setListener(pListener);
        m_id = pID;
    }

    public TicketListenerData(ITicketListener pListener, int pID, String pUser)
    {
        this(pListener, pID);
        m_loginUser = pUser;
    }

    public final WeakReference<ITicketListener> getListenerReference()
    {
        return m_ticketListener;
    }
    
    public final ITicketListener getListener()
    {
        return m_ticketListener!=null? m_ticketListener.get():null;
    }
    
    public final void setListener(ITicketListener pListener)
    {
        // A null listener stores a null reference rather than a wrapper around null; getListener
        // handles both cases.
        m_ticketListener = pListener!=null? new WeakReference<ITicketListener>(pListener): null;
    }
    
    public final String getOwnerUser()
    {
        return m_loginUser;
    }

    final public int getUsageErrorID()
    {
        return m_usageErrorID;
    }

    final public void setUsageErrorID(int value)
    {
        m_usageErrorID = value;
    }

    final public Object getUsageErrorData()
    {
        return m_usageErrorData;
    }

    final public void setUsageErrorData(Object value)
    {
        m_usageErrorData = value;
    }

}
