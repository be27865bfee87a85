/*
 * Runs one application query per environment element, each on its own thread, and gathers the
 * returned rows. The constructor starts a RequestWorker thread for each element, and all of them
 * share one lock object. collectResponse then repeatedly scans the pending workers and moves each
 * finished worker's row into the result. Between scans it waits on the shared lock until a
 * worker's notifyAll or a 100 ms timeout wakes it.
 */
package com.sydalia.tpm.portal.dispatch;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.portlet.PortletPreferences;

import org.jdom.Element;

public class RequestDispatcher
{
    private long m_notificationTimeout;
    /**
     * Passed to every worker, which notifies on it when it finishes so the collector can wake
     * before its timeout.
     */
    private Object m_notification = new Object();
    /**
     * Workers whose rows have not been collected yet; collectResponse removes each one as it takes
     * its row.
     */
    private List<RequestWorker> m_workers = new ArrayList<RequestWorker>();
 
    public RequestDispatcher(PortletPreferences pf, EngineManagerAPI engineManager, List<Element> environmentsList) throws PssInternalException 
    {
        m_notificationTimeout = 100;
        
        runWorkers(environmentsList, pf, engineManager);
    }
    
    private void runWorkers(List<Element> environmentsList, PortletPreferences pf, EngineManagerAPI engineManager) throws PssInternalException
    {
	    for (Element envElement : environmentsList)
        {
		    RequestWorker worker = new RequestWorker(envElement, pf, engineManager, m_notification);
            m_workers.add(worker);
            new Thread(worker).start();
	    }
    }
   
    /**
     * Returns only when every started worker has finished, with rows in completion order rather
     * than environment order. A failed worker makes getResponse throw, and that exception ends
     * this call.
     */
    public List<Element> collectResponse() throws Exception
    {
    	List<Element> applicationsRows = new ArrayList<Element>();
        while (m_workers.size() > 0)
        {
            Iterator<RequestWorker> workers = m_workers.iterator();
            while (workers.hasNext())
            {
                RequestWorker worker = workers.next();
                if (worker.isFinished())
                {
                    applicationsRows.add(worker.getResponse());
                    workers.remove();
                }
            }
            
            // The timed wait limits the delay to one 100 ms period when a notify arrives between
            // the scan and this wait.
            synchronized (m_notification)
            {
                try
                {
                    m_notification.wait(m_notificationTimeout);
                }
                catch (InterruptedException ie)
                {
                }
                
            }
        }
        
        return applicationsRows;
    }
}
