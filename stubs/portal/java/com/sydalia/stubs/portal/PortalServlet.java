// A plain stand-in for the Liferay portal: the servlet that plays the portal for the web app's portlets.
package com.sydalia.stubs.portal;

import com.sydalia.portal.shared.Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.portlet.GenericPortlet;
import javax.portlet.MimeResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceURL;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortalContext;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockPortletURL;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;
import org.springframework.mock.web.portlet.MockResourceURL;

/**
 * One page with every portlet of WEB-INF/portlet.xml, each in view or edit mode (p_p_mode). Portlet URLs come back here:
 * p_p_lifecycle=action (a form POST) goes to processAction, resource to serveResource, render sets render parameters.
 * Preferences are kept per portlet and stored by actions; a render sees a copy that it may not store; each browser session has a portlet session per portlet whose id
 * is the HTTP session's and whose application scope is the HTTP session. JSPs are included through the servlet container.
 */
public class PortalServlet extends HttpServlet {

	private static final Logger m_logger = Logger.getLogger(PortalServlet.class.getName());
	private static final ThreadLocal<Object[]> m_current = new ThreadLocal<Object[]>();

	private Map<String, GenericPortlet> m_portlets = new LinkedHashMap<String, GenericPortlet>();
	private Map<String, MockPortletPreferences> m_prefs = new HashMap<String, MockPortletPreferences>();
	private MockPortletContext m_context;

	@Override
	public void init() throws ServletException {
		ServletContext servletContext = getServletContext();
		Liferay.install();
		m_context = new MockPortletContext() {
			public PortletRequestDispatcher getRequestDispatcher(String path) {
				return new PortletRequestDispatcher() {
					public void include(RenderRequest request, RenderResponse response) throws PortletException, IOException {
						include((PortletRequest)request, (PortletResponse)response);
					}

					public void include(PortletRequest request, PortletResponse response) throws PortletException, IOException {
						Object[] current = m_current.get();
						try {
							servletContext.getRequestDispatcher(path).include(new HttpServletRequestWrapper((HttpServletRequest)current[0]) {
								public Object getAttribute(String name) {
									Object value = name.equals("javax.portlet.request") ? request : name.equals("javax.portlet.response") ? response
											: name.equals("javax.portlet.config") ? ((GenericPortlet)current[2]).getPortletConfig() : request.getAttribute(name);
									return value != null ? value : super.getAttribute(name);
								}
							}, new HttpServletResponseWrapper((HttpServletResponse)current[1]) {
								public java.io.PrintWriter getWriter() throws IOException {
									return ((MimeResponse)response).getWriter();
								}
							});
						} catch (ServletException e) {
							throw new PortletException(e);
						}
					}

					// This forward only includes the path, so markup already written stays in the
					// response and the portlet may keep writing after it. The portlet
					// specification asks a container's forward to clear uncommitted output first,
					// to throw IllegalStateException once the response is committed, and to close
					// the response when it returns.
					public void forward(PortletRequest request, PortletResponse response) throws PortletException, IOException {
						include(request, response);
					}
				};
			}
		};
		m_context.setPortletContextName(servletContext.getServletContextName());
		try {
			for (Element portlet : PortletXml.portlets(servletContext.getRealPath("/"))) {
				GenericPortlet instance = PortletXml.create(portlet, m_context, servletContext.getClassLoader());
				m_portlets.put(instance.getPortletName(), instance);
				m_prefs.put(instance.getPortletName(), PortletXml.preferences(portlet));
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		HttpSession httpSession = req.getSession();
		Map<String, String> modes = attribute(httpSession, "portal.modes");
		String name = req.getParameter("p_p_id");
		String lifecycle = req.getParameter("p_p_lifecycle");
		GenericPortlet portlet = m_portlets.get(name);
		if (portlet != null && req.getParameter("p_p_mode") != null && !"action".equals(lifecycle)) {
			modes.put(name, req.getParameter("p_p_mode"));
		}
		m_current.set(new Object[] {req, resp, portlet});
		try {
			if (portlet != null && "resource".equals(lifecycle)) {
				MockResourceRequest request = fill(new MockResourceRequest(m_context), req, name, mode(modes, name));
				request.setResourceID(req.getParameter("p_p_resource_id"));
				MockResourceResponse response = new MockResourceResponse();
				response.setCharacterEncoding("UTF-8");
				portlet.serveResource(request, response);
				resp.setContentType(response.getContentType() + ";charset=UTF-8");
				resp.getWriter().write(response.getContentAsString());
				return;
			}
			// Only a POST runs processAction here. A GET with p_p_lifecycle=action falls through
			// to a plain page render, and the portlet's action never runs. A portlet container
			// also runs processAction when a link follows an action URL with GET.
			if (portlet != null && "action".equals(lifecycle) && "POST".equals(req.getMethod())) {
				MockActionRequest request = fill(new MockActionRequest(m_context), req, name, mode(modes, name));
				request.setParameters(parameters(req.getParameterMap()));
				MockActionResponse response = new MockActionResponse();
				portlet.processAction(request, response);
				attribute(httpSession, "portal.params").put(name, response.getRenderParameterMap());
				if ("false".equals(req.getParameter("blnInternalSubmit"))) {
					modes.put(name, "view");
				} else if (response.getPortletMode() != null) {
					modes.put(name, response.getPortletMode().toString());
				}
				resp.sendRedirect(req.getContextPath() + req.getServletPath() + "#" + name);
				return;
			}
			if (portlet != null && "render".equals(lifecycle)) {
				attribute(httpSession, "portal.params").put(name, parameters(req.getParameterMap()));
			}
			resp.setContentType("text/html;charset=UTF-8");
			StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>TPM portlets</title><style>"
					+ ".portlet{border:1px solid #bbb;margin:8px;font:12px sans-serif}.portlet h2{margin:0;padding:4px;background:#dde;font-size:13px}"
					+ ".portlet h2 a{float:right;font-weight:normal}.portlet-content{padding:4px}</style></head><body>\n");
			for (String portletName : m_portlets.keySet()) {
				page.append(render(req, portletName, mode(modes, portletName), (Map<String, String[]>)attribute(httpSession, "portal.params").get(portletName)));
			}
			resp.getWriter().write(page.append("</body></html>\n").toString());
		} catch (PortletException e) {
			throw new ServletException(e);
		} finally {
			m_current.remove();
		}
	}

	private String render(HttpServletRequest req, String name, PortletMode mode, Map<String, String[]> parameters) {
		GenericPortlet portlet = m_portlets.get(name);
		m_current.get()[2] = portlet;
		MockRenderRequest request = fill(new MockRenderRequest(m_context), req, name, mode);
		if (parameters != null) {
			request.setParameters(parameters);
		}
		MockRenderResponse response = new MockRenderResponse() {
			public PortletURL createActionURL() {
				return url(name, "action");
			}

			public PortletURL createRenderURL() {
				return url(name, "render");
			}

			public ResourceURL createResourceURL() {
				return new MockResourceURL() {
					public String toString() {
						return link(name, "resource", null, getParameterMap()) + "&p_p_resource_id=" + encode(getResourceID());
					}
				};
			}
		};
		String content;
		try {
			request.setPreferences(PortletXml.renderPreferences(m_prefs.get(name)));
			response.setCharacterEncoding("UTF-8");
			portlet.render(request, response);
			content = response.getContentAsString();
		} catch (Exception e) {
			m_logger.error("Could not render the portlet " + name, e);
			content = "<div class=\"portlet-msg-error\">" + Util.escapeHtml(String.valueOf(e.getMessage())) + "</div>";
		}
		String other = PortletMode.EDIT.equals(mode) ? "view" : "edit";
		return "<div class=\"portlet\" id=\"" + name + "\"><h2>" + (response.getTitle() == null ? name : response.getTitle())
				+ " <a href=\"" + req.getContextPath() + req.getServletPath() + "?p_p_id=" + name + "&amp;p_p_mode=" + other + "#" + name + "\">"
				+ other + "</a></h2><div class=\"portlet-content\">" + content + "</div></div>\n";
	}

	private <T extends MockPortletRequest> T fill(T request, HttpServletRequest req, String name, PortletMode mode) {
		HttpSession httpSession = req.getSession();
		// Portlet-scope attributes live only in this MockPortletSession object, kept under
		// "portal.session.<name>". Only application scope reaches the HTTP session, so a JSP
		// included through the servlet container cannot see portlet-scope attributes. The portlet
		// specification instead stores them in the HTTP session under names namespaced by the
		// portlet window.
		MockPortletSession session = (MockPortletSession)httpSession.getAttribute("portal.session." + name);
		if (session == null) {
			session = new MockPortletSession(m_context) {
				public String getId() {
					return httpSession.getId();
				}

				public Object getAttribute(String key, int scope) {
					return scope == APPLICATION_SCOPE ? httpSession.getAttribute(key) : super.getAttribute(key, scope);
				}

				public void setAttribute(String key, Object value, int scope) {
					if (scope == APPLICATION_SCOPE) {
						httpSession.setAttribute(key, value);
					} else {
						super.setAttribute(key, value, scope);
					}
				}

				public void removeAttribute(String key, int scope) {
					if (scope == APPLICATION_SCOPE) {
						httpSession.removeAttribute(key);
					} else {
						super.removeAttribute(key, scope);
					}
				}
			};
			httpSession.setAttribute("portal.session." + name, session);
		}
		request.setSession(session);
		request.setPreferences(m_prefs.get(name));
		request.setPortletMode(mode);
		request.setContextPath(req.getContextPath());
		request.setScheme(req.getScheme());
		request.setServerName(req.getServerName());
		request.setServerPort(req.getServerPort());
		return request;
	}

	private MockPortletURL url(String name, String lifecycle) {
		return new MockPortletURL(new MockPortalContext(), lifecycle) {
			public String toString() {
				return link(name, lifecycle, getPortletMode(), getParameterMap());
			}
		};
	}

	private String link(String name, String lifecycle, PortletMode mode, Map<String, String[]> parameters) {
		HttpServletRequest req = (HttpServletRequest)m_current.get()[0];
		StringBuilder link = new StringBuilder(req.getContextPath() + req.getServletPath() + "?p_p_id=" + name + "&p_p_lifecycle=" + lifecycle);
		if (mode != null) {
			link.append("&p_p_mode=").append(mode);
		}
		for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
			for (String value : parameter.getValue()) {
				link.append("&").append(encode(parameter.getKey())).append("=").append(encode(value));
			}
		}
		return link.toString();
	}

	/* The request's parameters less the portal's own (p_p_*). */
	private static Map<String, String[]> parameters(Map<String, String[]> all) {
		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>(all);
		parameters.keySet().removeIf(key -> key.startsWith("p_p_"));
		return parameters;
	}

	private static PortletMode mode(Map<String, String> modes, String name) {
		return "edit".equalsIgnoreCase(modes.get(name)) ? PortletMode.EDIT : PortletMode.VIEW;
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> attribute(HttpSession httpSession, String key) {
		Map<String, V> map = (Map<String, V>)httpSession.getAttribute(key);
		if (map == null) {
			map = new HashMap<String, V>();
			httpSession.setAttribute(key, map);
		}
		return map;
	}

	private static String encode(String text) {
		return URLEncoder.encode(String.valueOf(text), StandardCharsets.UTF_8);
	}
}
