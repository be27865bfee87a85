/*
 * Reads the portlet's background and foreground colours from its preferences once, at
 * construction, defaulting to white and a dark grey.
 */
package com.sydalia.portal.shared.general;

import java.awt.Color;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

/**
 * The portlet's colours, from its preferences (portletBg, portletFg as #RRGGBB).
 */
public class Theme {

	private Color m_portletBg;
	private Color m_portletFg;

	public Theme(RenderRequest renderRequest) {
		PortletPreferences pf = renderRequest.getPreferences();
		// Color.decode throws NumberFormatException for a preference it cannot read, and that
		// aborts the constructor.
		m_portletBg = Color.decode(pf.getValue("portletBg", "#FFFFFF"));
		m_portletFg = Color.decode(pf.getValue("portletFg", "#333333"));
	}

	public Color getPortletBg() {
		return m_portletBg;
	}

	public Color getPortletFg() {
		return m_portletFg;
	}
}
