package com.sydalia.tpm.portal;

import com.sydalia.portal.shared.Util;
import com.sydalia.stubs.portal.Liferay;
import com.sydalia.stubs.portal.PortletXml;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;

import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

/**
 * Test helpers: a portlet of src/main/webapp/WEB-INF/portlet.xml inited as the portal does (context name "webapp"), a VIEW
 * render request with a render's copy of its default preferences and a session, and a render. The Liferay user is the portal stand-in's.
 */
public class PortletTestSupport {

	public static final String CONTEXT = "webapp";

	/**
	 * Portlet definitions are looked up under this folder, and its last segment matches the
	 * context name set on the context and on each request.
	 */
	private static String webApp() {
		return Util.STR_WEB_APP_PATH + "/" + CONTEXT;
	}

	/**
	 * The cast to T is unchecked, so asking for the wrong portlet class fails with a
	 * ClassCastException at the caller's assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends GenericPortlet> T initPortlet(String name) throws Exception {
		MockPortletContext context = new MockPortletContext();
		// The name is set before the portlet is created, so its init already sees "webapp".
		context.setPortletContextName(CONTEXT);
		return (T)PortletXml.create(PortletXml.portlet(webApp(), name), context, PortletTestSupport.class.getClassLoader());
	}

	public static MockPortletPreferences preferences(String name) throws Exception {
		return PortletXml.preferences(PortletXml.portlet(webApp(), name));
	}

	public static MockRenderRequest renderRequest(String name) throws Exception {
		// Liferay.install() runs before every request is built, so the user is in place before any
		// render.
		Liferay.install();
		MockRenderRequest request = new MockRenderRequest(PortletMode.VIEW);
		request.setPreferences(PortletXml.renderPreferences(preferences(name)));
		request.setSession(new MockPortletSession());
		// The context path "/webapp" matches the context name, so links the portlet builds carry
		// the same context.
		request.setContextPath("/" + CONTEXT);
		return request;
	}

	public static MockRenderResponse render(GenericPortlet portlet, MockRenderRequest request) throws Exception {
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(request, response);
		return response;
	}
}
