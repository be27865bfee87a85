/*
 * Turns rows and field definitions into portlet HTML. getHtmlChart packs the data, theme, sizes
 * and session id into a parameter map, lets RendererActivator construct the chart class named by
 * chartType, and wraps that object's toString() output in a scrolling div inside a titled table.
 * Field captions are translated once, in the constructor, by changing the caption attributes of
 * the passed elements. The two line colours can be set before getHtmlChart and reach the renderer
 * as colorLine1 and colorLine2.
 */
package com.sydalia.portal.uiObjects.chart;

import com.sydalia.portal.shared.PortletSize;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.general.Theme;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;
import javax.portlet.WindowState;

import org.jdom.Element;

public class ChartRenderer {
	public static final String CHART_TYPE_SERIES_GROUP = "SeriesChartsGroup";

	protected Resource m_resource;
	protected Formatter m_formatter;
	protected List<Element> m_rows;
	protected List<Element> m_fields;

	protected String m_chartId;
	protected String m_title;

	private Object m_renderer;
	private Color colorLine1 = new Color(33, 130, 183);
	private Color colorLine2 = new Color(52, 201, 58);

	public void setColorline1(Color color) {
		colorLine1 = color;
	}

	public void setColorline2(Color color) {
		colorLine2 = color;
	}

	public ChartRenderer(List<Element> rows, List<Element> fields, Resource resource, Formatter formatter, String chartId, String title) {
		m_rows = rows;
		m_fields = fields;
		m_resource = resource;
		m_formatter = formatter;
		m_chartId = chartId;
		m_title = title;
		_translateFieldsCaptions();
	}

	/**
	 * Passes no explicit size, so the size comes from the window state and the stored preferences.
	 */
	public String getHtmlChart(RenderRequest renderRequest, String chartType, String renderType, String align) throws Exception {
		return getHtmlChart(renderRequest, chartType, renderType, align, null, null);
	}

	public String getHtmlChart(RenderRequest renderRequest, String chartType, String renderType, String align, Integer height, Integer width)
			throws Exception {
		PortletPreferences pf = renderRequest.getPreferences();
		String strDivStart = "<DIV id=divDashScroll align=" + align + ">";
	
		try {

			HashMap<String, Object> hmParams = new HashMap<String, Object>();
			
			Theme themeGeneral = new Theme(renderRequest);
			hmParams.put("themeGeneral", themeGeneral);

			hmParams.put("colorLine1", colorLine1);
			hmParams.put("colorLine2", colorLine2);
			hmParams.put("strData", m_rows);
			hmParams.put("_lxeFields", m_fields);
			hmParams.put("_lxeRows", m_rows);
			hmParams.put("session_id", renderRequest.getPortletSession().getId());
			// Defaults to "3", which Chart maps to a legend at the bottom.
			hmParams.put("legendPosition", pf.getValue("_legendPosition", "3"));
			hmParams.put("strRendererSubClass", renderType);
			hmParams.put("renderRequest", renderRequest);
			hmParams.put("_formatter", m_formatter);
			hmParams.put("_blnDataIsRawXml", new Boolean(false));

			// An explicit size is put in the map and also written into the preferences, so
			// _setPortletAndObjectSize below reads it back in the normal window state; its values
			// then replace these map entries.
			if (width != null) {
				hmParams.put("_objectWidth", width);
				hmParams.put("_portletWidth", width);
				pf.setValue("_objectWidth",(width.intValue()) + "");
				pf.setValue("_portletWidth",(width.intValue()) + "");
			}

			if (height != null) {
				hmParams.put("_objectHeight", height);
				hmParams.put("_portletHeight", height);
				pf.setValue("_objectHeight",(height.intValue()) + "");
				pf.setValue("_portletHeight",(height.intValue()) + "");
			}

			PortletSize portletSize = _setPortletAndObjectSize(hmParams, renderRequest, themeGeneral, pf);

			hmParams.put("_resWebApp", m_resource);
			m_renderer = RendererActivator.activate(chartType, hmParams);
			// calculate div size
			String strDivWidth = "style='width:" + (portletSize.width + 10) + "px;" + "height:" + (portletSize.height + 6) + "px;overflow: auto;'";
			String strHTML = "<DIV id='divDashScroll' align=" + align + " " + strDivWidth + ">" + m_renderer.toString() + "</DIV>";

			StringBuilder sb = new StringBuilder();
			sb.append("<table><tr><td style='color:#D19D01;font-weight: bold;'>");
			// An empty title adds no text but keeps the title cell.
			if (!"".equals(m_title)) {
				sb.append(m_resource.get(m_title));
			}
			sb.append("</td></tr><tr><td>");
			sb.append(strDivStart).append(strHTML).append("</DIV>");
			sb.append("</td></tr></table>");

			return sb.toString();

		} catch (Exception e) {
			// The stack trace is printed and the same exception is rethrown to the caller.
			e.printStackTrace();
			throw e;
		}

	}

	public String getChartId() {
		return m_chartId;
	}

	/*
	 * Puts the portlet and object sizes into hmParams: a fixed size when maximized, otherwise the sizes saved in the preferences.
	 */
	protected PortletSize _setPortletAndObjectSize(HashMap<String, Object> hmParams, RenderRequest renderRequest, Theme themeGeneral, PortletPreferences pf) {
		int intPortletWidth;
		int intPortletHeight;
		// Maximized windows use a fixed size: Math.round(921.6) gives 922 wide and 922 * .65
		// truncates to 599 high, with the object 10px smaller each way (912 by 589).
		if (renderRequest.getWindowState() == WindowState.MAXIMIZED) {
			intPortletWidth = (int) Math.round(921.6);
			intPortletHeight = (int) (intPortletWidth * .65);
			hmParams.put("_objectWidth", new Integer(intPortletWidth - 10).toString());
			hmParams.put("_objectHeight", new Integer(intPortletHeight - 10).toString());

		} else {
			// Otherwise the sizes come from the preferences, defaulting to 550 each; a non-numeric
			// stored value makes parseInt throw NumberFormatException.
			String strPWidth = pf.getValue("_portletWidth", "550");
			String strPHeight = pf.getValue("_portletHeight", "550");

			intPortletWidth = Integer.parseInt(strPWidth);
			intPortletHeight = Integer.parseInt(strPHeight);
			hmParams.put("_objectWidth", strPWidth);
			hmParams.put("_objectHeight", strPHeight);
		}
		// Portlet sizes are stored as Integer objects, while the object sizes above are stored as
		// strings.
		hmParams.put("_portletWidth", new Integer(intPortletWidth));
		hmParams.put("_portletHeight", new Integer(intPortletHeight));
		return new PortletSize(intPortletWidth, intPortletHeight);
	}

	/**
	 * Replaces each field's caption attribute with its translation from m_resource, in place on
	 * the caller's elements.
	 */
	private void _translateFieldsCaptions() {
		String strCaption;
		for (Element field : m_fields) {
			strCaption = field.getAttributeValue("caption");
			strCaption = m_resource.get(strCaption);
			field.setAttribute("caption", strCaption);
		}
	}

}
