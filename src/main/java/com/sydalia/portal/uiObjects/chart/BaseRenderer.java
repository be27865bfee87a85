/*
 * Gathers what a chart renderer needs and stores it in protected fields for subclasses, all read
 * once in the constructor. Size, line colours, data rows and fields, the formatter and the theme
 * come from the parameter map, while both resource bundles come from the portlet session. Nothing
 * is re-read later, so a change to the map after construction does not reach the renderer.
 */
package com.sydalia.portal.uiObjects.chart;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.general.Theme;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.jdom.Element;

public abstract class BaseRenderer {
	protected int _intWidth = 500;
	protected int _intHeight = 500;

	protected HashMap _hmParams;

	protected Resource _res;
	protected Resource _resWebApp;

	protected Formatter _formatter;

	protected Element _xeInit;
	protected List<Element> _lxeRows;
	protected List _lxeFields;

	protected Color _clrPortletBg;
	protected Color _clrPortletFg;

	protected Color colorLine1;
	protected Color colorLine2;

	protected String _strPortletFg;

	protected String _strField0Name;
	protected String _strRow0Field0;

	protected boolean _blnDataIsRawXml = false;

	protected Theme _themeGeneral;

	public BaseRenderer(HashMap hmParams) {
		_hmParams = hmParams;

		colorLine1 = (Color) _hmParams.get("colorLine1");
		colorLine2 = (Color) _hmParams.get("colorLine2");

		// Both sizes arrive as text and are parsed, so a missing key or a non-numeric value throws
		// here. The width loses 6 pixels and the height is kept, e.g. "506" gives 500.
		_intWidth = Integer.parseInt(hmParams.get("_objectWidth").toString());
		_intWidth = _intWidth - 6;
		_intHeight = Integer.parseInt(hmParams.get("_objectHeight").toString());
		/*
		 * the portlet width is taken from the preferences when the portlet is not maximized, when the portlet is maximized the
		 * _objectWidth also changes - so use _objectWidth instead
		 */

		PortletSession portletSession = ((RenderRequest) hmParams.get("renderRequest")).getPortletSession();
		_res = (Resource) portletSession.getAttribute("_res", PortletSession.PORTLET_SCOPE);
		_resWebApp = (Resource) portletSession.getAttribute("_resWebApp", PortletSession.PORTLET_SCOPE);
		// A formatter passed in the map wins; otherwise one is built from the webapp resource,
		// which is why _resWebApp must be read first.
		_formatter = (Formatter) hmParams.get("_formatter");
		if (_formatter == null) {
			_formatter = new Formatter(_resWebApp, portletSession.getPortletContext().getPortletContextName());
		}

		_lxeRows = (List) hmParams.get("_lxeRows");
		_lxeFields = (List) hmParams.get("_lxeFields");

		// Comparing with Boolean.TRUE makes an absent or non-Boolean value count as false instead
		// of failing.
		_blnDataIsRawXml = Boolean.TRUE.equals(hmParams.get("_blnDataIsRawXml"));

		_strField0Name = (String) hmParams.get("_strField0Name");
		_strRow0Field0 = (String) hmParams.get("_strRow0Field0");

		// The theme is required, since its colours are read at once and a missing entry fails
		// here.
		_themeGeneral = (Theme) _hmParams.get("themeGeneral");
		_clrPortletBg = _themeGeneral.getPortletBg();
		_clrPortletFg = _themeGeneral.getPortletFg();
	}

}
