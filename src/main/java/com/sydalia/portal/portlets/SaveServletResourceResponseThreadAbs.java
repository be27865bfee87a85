package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * A thread that computes a renderer's XML and leaves it in the portlet session under its resource id;
 * on a failure it leaves an error answer there instead, so that serveResource never waits for nothing.
 */
public abstract class SaveServletResourceResponseThreadAbs implements Runnable {

	protected static final Logger m_loggerSaveServletResourceResponseThreadAbs = Logger.getLogger(SaveServletResourceResponseThreadAbs.class.getName());

	protected PortletPreferences pf;
	protected String resourceId;
	protected RenderRequest req;
	protected Resource _res;
	protected Resource _resWebApp;
	protected Formatter _formatter;
	protected PortletSession pSession;
	protected String schemeServerPort;
	protected String contextPath;
	protected ClassLoader classLoader;

	public abstract void saveServletResourceResponseThreadExecute() throws Exception;

	public void run() {
		// The work runs on another thread, so that thread is given the portlet's class loader.
		// Code that loads classes or resources through the context class loader then finds the web
		// application's own.
		Thread.currentThread().setContextClassLoader(classLoader);
		try {
			saveServletResourceResponseThreadExecute();
		} catch (Exception e) {
			m_loggerSaveServletResourceResponseThreadAbs.error("Could not build the answer of " + resourceId, e);
			// Some exceptions have no message, such as a bare NullPointerException. Their
			// toString, which starts with the class name, is used instead.
			String message = e.getMessage() == null ? e.toString() : e.getMessage();
			// The message is looked up as a resource key, in the portlet's resources first and
			// then in the general ones.
			pSession.setAttribute(resourceId, getErrorXml(Util.getAnyResource(message, _resWebApp, _res)), PortletSession.APPLICATION_SCOPE);
		}
	}

	/**
	 * Gives <error><description>text</description></error>. The text is escaped when the element
	 * is written out.
	 */
	public static String getErrorXml(String description) {
		Element error = new Element("error");
		error.addContent(new Element("description").setText(description));
		return Util.getStringFromElement(error);
	}
}
