/*
 * init builds two bundles for the server's default locale, one general and one the portlet's own,
 * plus a Formatter, all held by the portlet instance and shared by its requests. doView stores
 * both bundles in the portlet session and creates a directory for the session. It then either
 * fills the request for the subclass's view, or runs the renderer hook and hands the page a
 * resource URL carrying a fresh resource id. A later resource request with that id reaches
 * serveResource, which polls the session's application scope for the answer. Five protected hooks
 * shape this; here they do nothing or return null.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.shared.sdk.SDKManager;
import com.sydalia.portal.shared.sdk.SDKObject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.ResourceURL;
import javax.portlet.ValidatorException;

import org.apache.log4j.Logger;

/**
 * The base of the portal's portlets. A portlet with a view of its own (getViewJsp) puts its objects on the request
 * (setRenderObjectsOnRequest) and shows the view; one without takes the renderer path: a thread leaves the renderer's
 * XML in the session under a resource id, and serveResource answers it. An exception shows its message instead.
 */
public abstract class MainPortlet extends GenericPortlet {

	protected static final Logger m_loggerMainPortlet = Logger.getLogger(MainPortlet.class.getName());

	public static final String ERROR_JSP = "/jsp/errorView.jsp";
	public static final String RENDERER_JSP = "/jsp/rendererView.jsp";
	public static final String EDIT_JSP = "/jsp/edit.jsp";
	/**
	 * Upper bound on serveResource's wait; with 100 ms sleeps, that is about 300 checks before the
	 * timeout answer.
	 */
	public static final long RESOURCE_WAIT_MILLIS = 30000;

	protected Resource _res;
	protected Resource _resWebApp;
	protected Formatter _formatter;
	protected User _user;

	@Override
	public void init() throws PortletException {
		// The JVM default locale, not the request's, so every user of this portlet instance gets
		// the same language.
		_res = new Resource(Locale.getDefault());
		_resWebApp = new Resource(getPortletConfig().getResourceBundle(Locale.getDefault()));
		_formatter = new Formatter(_resWebApp, getPortletContext().getPortletContextName());
	}

	@Override
	protected void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException, IOException {
		renderResponse.setContentType("text/html");
		// _user is an instance field of a portlet shared by its requests, and each render replaces
		// it.
		_user = new User(renderRequest);
		// This runs outside the try, so a PortletException or IOException it throws leaves doView
		// without the error view.
		setPortletNamePref(renderRequest);
		PortletSession portletSession = renderRequest.getPortletSession();
		portletSession.setAttribute("_res", _res, PortletSession.PORTLET_SCOPE);
		portletSession.setAttribute("_resWebApp", _resWebApp, PortletSession.PORTLET_SCOPE);
		// One directory per portlet session id under Util.STR_ABS_SESSION_DIR_PATH; an existing
		// directory is left as it is.
		new File(Util.STR_ABS_SESSION_DIR_PATH, portletSession.getId()).mkdirs();

		// A null view (the default) selects the renderer path.
		String jsp = getViewJsp();
		try {
			if (jsp == null) {
				PortletPreferences pf = renderRequest.getPreferences();
				setFlashRendererSWFName(pf);
				// Portlet name and the current milliseconds: portlet Chart at millisecond 1000
				// gives Chart_1000.
				String resourceId = getPortletName() + "_" + System.currentTimeMillis();
				// The SDK definition is chosen by portlet name, context name and the _wsName
				// preference, which defaults to the empty string.
				SDKObject sdkObject = SDKManager.getSDKObject(getPortletName(), getPortletContext().getPortletContextName(), pf.getValue("_wsName", ""));
				// The _view preference names the renderer class; serveResource later looks for the
				// answer under resourceId in the session's application scope.
				doSaveServletResourceResponse(pf, pf.getValue("_view", ""), renderRequest, resourceId, _res, _resWebApp, _formatter, sdkObject);
				ResourceURL resourceURL = renderResponse.createResourceURL();
				resourceURL.setResourceID(resourceId);
				renderRequest.setAttribute("resourceURL", resourceURL.toString());
				jsp = RENDERER_JSP;
			} else {
				setRenderObjectsOnRequest(renderRequest);
			}
		} catch (Exception e) {
			m_loggerMainPortlet.error("Could not render the portlet " + getPortletName(), e);
			// An exception without a message falls back to its toString, so the error view always
			// gets some text to look up in the bundles.
			String message = e.getMessage() == null ? e.toString() : e.getMessage();
			renderRequest.setAttribute("errorMessage", Util.getAnyResource(message, _resWebApp, _res));
			jsp = ERROR_JSP;
		}
		// The dispatch sits outside the try, so a failure of the chosen JSP itself propagates to
		// the container.
		getPortletContext().getRequestDispatcher(jsp).include(renderRequest, renderResponse);
	}

	@Override
	protected void doEdit(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException {
		renderResponse.setContentType("text/html");
		try {
			setPortletNamePref(renderRequest);
			getPortletContext().getRequestDispatcher(EDIT_JSP).include(renderRequest, renderResponse);
		} catch (PortletException e) {
			// doEdit declares only IOException, so a PortletException from the hook or the
			// dispatcher is wrapped.
			throw new IOException(e);
		}
	}

	/*
	 * Answers the renderer XML that the thread left in the session under the resource id, waiting for it a bounded time.
	 */
	@Override
	public void serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException, IOException {
		String resourceId = resourceRequest.getResourceID();
		PortletSession portletSession = resourceRequest.getPortletSession();
		// Read once before any sleep, so an answer that is already there is returned at once.
		Object answer = portletSession.getAttribute(resourceId, PortletSession.APPLICATION_SCOPE);
		long end = System.currentTimeMillis() + RESOURCE_WAIT_MILLIS;
		while (answer == null && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early; if the answer is still missing, the timeout
				// XML below is sent.
				break;
			}
			answer = portletSession.getAttribute(resourceId, PortletSession.APPLICATION_SCOPE);
		}
		if (answer == null) {
			// Resource.get returns the key itself when the general bundle lacks
			// error.resourceTimeout, so the error XML always has a message.
			answer = SaveServletResourceResponseThreadAbs.getErrorXml(_res.get("error.resourceTimeout"));
		}
		resourceResponse.setContentType("text/xml");
		// The attribute may be any object; its toString is written as the XML body.
		resourceResponse.getWriter().write(answer.toString());
	}

	/**
	 * A subclass returns a JSP path here to get its own view and the setRenderObjectsOnRequest
	 * call.
	 */
	protected String getViewJsp() {
		return null;
	}

	/**
	 * Called only when getViewJsp is not null; anything it throws turns into the error view.
	 */
	protected void setRenderObjectsOnRequest(RenderRequest renderRequest) throws Exception {
	}

	/**
	 * Called by both doView and doEdit before anything is dispatched.
	 */
	protected void setPortletNamePref(RenderRequest renderRequest) throws PortletException, IOException {
	}

	/**
	 * Called on the renderer path only, before the SDK definition is read.
	 */
	protected void setFlashRendererSWFName(PortletPreferences pf) throws ReadOnlyException, ValidatorException, IOException {
	}

	/**
	 * Renderer-path hook; it receives the resource id under which serveResource expects to find
	 * the answer.
	 */
	protected void doSaveServletResourceResponse(PortletPreferences pf, String strRendererClass, RenderRequest renderRequest, String resourceId,
			Resource res, Resource resWebApp, Formatter formatter, SDKObject sdkObject) throws Exception {
	}
}
