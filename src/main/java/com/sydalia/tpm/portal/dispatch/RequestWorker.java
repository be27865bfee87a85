/*
 * Runs one environment's application query on a worker thread and keeps the first returned row,
 * tagged with the environment's identifiers. run builds the request from a version lookup and the
 * apptier order, fills in the environment and proxy ids, and fetches the rowset. Any failure is
 * stored as text. In every case the finished flag is set and the shared lock is notified.
 * getResponse later returns the row or rethrows the stored error.
 */
package com.sydalia.tpm.portal.dispatch;

import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.portlets.BasicTpmPortlet;
import com.sydalia.tpm.portal.portlets.SMTUtil;
import com.sydalia.tpm.portal.shared.I3VersionCheckUtil;

import java.util.List;

import javax.portlet.PortletPreferences;

import org.jdom.Element;

public class RequestWorker implements Runnable
{
    private Element envElement;
    private PortletPreferences pf;
    private EngineManagerAPI engineManager;
	private Element application = null;
    private boolean m_isFinished;
    private String m_error = null;
    private Object m_notification;

	public RequestWorker(
        Element envElement, 
        PortletPreferences pf, 
        EngineManagerAPI engineManager,
        Object notification)
    {
		this.envElement = envElement;
        this.pf = pf;
        this.engineManager = engineManager;
        this.m_isFinished = false;
        this.m_notification = notification;
	}

	public void run()
    {
		try
        {
	        String envId = envElement.getChildText("ENV_ID");
	        String proxyId = envElement.getChildText("PROXY_ID");
	        String proxyName = envElement.getChildText("PROXY_NAME");

            String appRequest = getApplicationRequest(pf, envId, proxyId, proxyName, engineManager);
	        // Each placeholder occurrence in the request text is replaced with the id read from
	        // the environment element.
	        appRequest = appRequest.replaceAll("!~envId!~",  envId);
            appRequest = appRequest.replaceAll("!~proxyId!~",  proxyId);

	        List<Element> applicationRows = BasicTpmPortlet.extractRows(engineManager.getRowsetByRequest(appRequest));

	        if (applicationRows.size() > 0)
            {
				this.application = applicationRows.get(0);
				// detach is required because a JDOM element can have only one parent. It removes
				// these four children from envElement, so a successful run leaves the environment
				// element without them.
				application.addContent(envElement.getChild("ENV_NAME").detach());
				application.addContent(envElement.getChild("ENV_ID").detach());
				application.addContent(envElement.getChild("PROXY_ID").detach());
				application.addContent(envElement.getChild("PROXY_NAME").detach());
			}
            else
            {
				// An empty rowset counts as a failure, so getResponse throws instead of returning
				// a null row.
				throw new Exception("No application returned in RequestWorker");
			}
		}
        catch (Exception e)
        {
			this.m_error = e.toString();
		}
        finally
        {
            // Set in finally so the dispatcher sees the worker end even on failure and can stop
            // waiting for it.
            this.m_isFinished = true;
            synchronized (m_notification)
            {
              m_notification.notifyAll();
            }
        }
	}

    public boolean isFinished()
    {
        return m_isFinished;
    }
    
	/**
	 * The stored error is rethrown as a plain Exception whose message is the original exception's
	 * toString, so the original type and stack trace are not kept.
	 */
	public Element getResponse() throws Exception
    {
        if (m_error != null)
        {
            throw new Exception(m_error);
        }
		return application;
	}

	/**
	 * The I3 version string for the proxy and the environment's apptier order feed SMTUtil's
	 * request builder for the "Application" type.
	 */
	public String getApplicationRequest(
        PortletPreferences pf, 
        String envId, String proxyId, String proxyName, 
        EngineManagerAPI engineManager) throws Exception
    {
		String numOfSubTechs = I3VersionCheckUtil.getI3Version(pf, proxyId, proxyName);
		List<Element> apptiers = SMTUtil.getApptierOrder(engineManager, envId, proxyId);
		return SMTUtil.getSmtRequest(engineManager, "Application", numOfSubTechs, apptiers);
	}
}
