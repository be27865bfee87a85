package com.sydalia.portal.shared;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.RenderRequest;

/**
 * Messages of a resource bundle: the portlet's own bundle, or the general bundle of the framework.
 * A key the bundle lacks is its own message.
 */
public class Resource {

	public static final String GENERAL_BUNDLE = "content.General";

	private ResourceBundle m_bundle;

	public Resource(RenderRequest renderRequest, PortletConfig portletConfig) {
		this(portletConfig.getResourceBundle(renderRequest.getLocale()));
	}

	public Resource(RenderRequest renderRequest) {
		this(renderRequest.getLocale());
	}

	public Resource(Locale locale) {
		this(ResourceBundle.getBundle(GENERAL_BUNDLE, locale, Resource.class.getClassLoader()));
	}

	public Resource(ResourceBundle bundle) {
		m_bundle = bundle;
	}

	public boolean containsKey(String key) {
		return key != null && m_bundle != null && m_bundle.containsKey(key);
	}

	public String get(String key) {
		if (containsKey(key)) {
			return m_bundle.getString(key);
		}
		return key;
	}
}
