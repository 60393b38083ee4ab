/*
 * Process-wide cached thread pool for Ticket runnables; execute and shutdown synchronize on the
 * single instance, and because shutdown nulls the executor, a later execute creates a fresh pool.
 */
package com.yahoo.mobile.client.android.fantasybaseball.job;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pool for running tickets.
 */
public class FantasyThreadPool {
    private ExecutorService m_executor;

    public static FantasyThreadPool getInstance(){
        return SingletonHolder.INSTANCE;
    } 
	
    private FantasyThreadPool(){
        m_executor = Executors.newCachedThreadPool();
    }
    
    public synchronized void execute(Ticket pTicket){
        if(m_executor == null){
            m_executor = Executors.newCachedThreadPool();
        }
        m_executor.execute(pTicket);
    }
    
    public synchronized void shutdown(){
        if(m_executor != null){
            m_executor.shutdown();
            m_executor = null;
        }
    }

	/**
	 * The pool is created on the first getInstance call.
	 */
	private static class SingletonHolder{
		private static final FantasyThreadPool INSTANCE = new FantasyThreadPool();
	}
}
