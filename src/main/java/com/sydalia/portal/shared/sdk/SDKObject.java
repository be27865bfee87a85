package com.sydalia.portal.shared.sdk;

import org.jdom.Element;

/**
 * A portlet's SDK definition for an adapter: the init XML of its edit form and its adapter parameter.
 */
public class SDKObject {

	private Element m_initXML;
	private String m_adapterParam;

	public SDKObject(Element initXML, String adapterParam) {
		m_initXML = initXML;
		m_adapterParam = adapterParam;
	}

	public Element getInitXML() {
		return m_initXML;
	}

	public String getAdapterParam() {
		return m_adapterParam;
	}
}
