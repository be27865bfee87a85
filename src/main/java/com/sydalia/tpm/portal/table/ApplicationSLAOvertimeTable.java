/*
 * Renders the expanded detail of an application row: one cell holds the row's top current alert,
 * linked to the external alerts view, and another holds over-time and pie charts of SLA breach
 * percentages. Chart drawing is driven by the TopWebTransactionsBasicOvertimeTable base class, and
 * this class supplies the request, field set, colors, pie values and legend it asks for.
 * expandHtmlElement first pushes the row's proxy and environment into the request's portlet
 * preferences. Only then does it build either cell, because the URL built by AlertsTable.createURL
 * is filled from those preferences.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.portlets.BasicTpmPortlet;
import com.sydalia.tpm.portal.portlets.SMTUtil;
import com.sydalia.tpm.portal.shared.I3VersionCheckUtil;

import java.awt.Color;
import java.util.List;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.general.DefaultPieDataset;

public class ApplicationSLAOvertimeTable extends TopWebTransactionsBasicOvertimeTable
{

	public ApplicationSLAOvertimeTable(EngineManagerAPI manager, BasicTpmPortlet applicationsPortlet, RenderRequest renderRequest)
	{
		super(manager, applicationsPortlet, renderRequest);
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.portal.table.TableUtil#expandHtmlElement(javax.portlet.RenderRequest, org.jdom.Element, com.sydalia.portal.shared.Resource, java.lang.String)
	 */
	@Override
	public String expandHtmlElement(RenderRequest req, Element row, Resource resWebApp, String portletName) throws Exception
	{
		// Preferences act as shared state for this row: AlertsTable.createURL substitutes every
		// @key matching a preference name, so @proxyId and @proxyName in the launch URL resolve to
		// this row's values only while they are set here.
		PortletPreferences pf = req.getPreferences();
		pf.setValue("proxyId", row.getChildText("PROXY_ID"));
		pf.setValue("proxyName", row.getChildText("PROXY_NAME"));
		pf.setValue("envId", row.getChildText("ENV_ID"));

		StringBuffer ans = new StringBuffer();

		TableTemplate template = new TableTemplate();
		template.setCell1(alertDisplay(req, row, resWebApp));
		template.setCell3(overTimeChartHtml(req, row));
		ans.append(template.buildTemplate());

		// proxyId and envId are reset to null after both cells are built, so the next row or a
		// later caller does not pick up this row's ids.
		pf.setValue("proxyId", null);
		pf.setValue("envId", null);

		return ans.toString();
	}

	/**
	 * Queries alerts for the row's environment and renders the first returned row as a status icon
	 * plus a link; with no rows it returns the localized web.transaction.noAlerts text instead of
	 * a table.
	 */
	private String alertDisplay(RenderRequest req, Element row, Resource resWebApp) throws Exception
	{
		//////////////////////////////////////
		// create request
		//////////////////////////////////////
		Element request = ResourceUtil.getRequest("applicationAlerts");

		//////////////////////////////////////
		// submit request
		//////////////////////////////////////
		String requestStr = Util.getStringFromElement(request);

		// update params in the string
		requestStr = requestStr.replaceAll("!~maxRows!~", "1");
		// The placeholders are plain text in the serialized request, so substitution happens on
		// the string; the maxRows value of 1 limits the result to a single alert row.
		requestStr = requestStr.replaceAll("!~envId!~", row.getChildText("ENV_ID"));

		List<Element> alertData = BasicTpmPortlet.extractRows(m_manager.getRowsetByRequest(requestStr));
		if (alertData.size() == 0)
			return resWebApp.get("web.transaction.noAlerts");
		Element topAlert = alertData.get(0);

		StringBuffer URL_ASD_html = new StringBuffer();
		URL_ASD_html.append("<table height='100%'><tr><td style=\"BORDER-RIGHT: none;\"><img src=\"");
		URL_ASD_html.append(req.getContextPath());
		URL_ASD_html.append("/images/default/");
		// ALERT values map to icons: 2 to critical.gif, 1 to near-critical.gif, 0 to normal.gif;
		// anything else, including a missing ALERT child, falls through to disabled.gif.
		String criticality = topAlert.getChildText("ALERT");
		if ("2".equals(criticality))
		{ // red
			URL_ASD_html.append("critical.gif\" />");
		}
		else if ("1".equals(criticality))
		{ // yellow
			URL_ASD_html.append("near-critical.gif\" />");
		}
		else if ("0".equals(criticality))
		{ // green
			URL_ASD_html.append("normal.gif\" />");
		}
		else
		{ // gray
			URL_ASD_html.append("disabled.gif\" />");
		}
		URL_ASD_html.append("</td><td style=\"BORDER-RIGHT: none;\" nowrap>");
		URL_ASD_html.append("<a target='_BLANK' href='");
		// Passing Applications makes createURL take @envId from this row's ENV_ID rather than from
		// the envId preference; the link text is the alert's indicator name, followed by a
		// View_In_I3 icon inside the same anchor.
		URL_ASD_html.append(escapeHtml(AlertsTable.createURL(topAlert.getChildText("INDICATOR_NAME_SORT"), row, req, "Applications")));
		URL_ASD_html.append("'>");
		URL_ASD_html.append(escapeHtml(topAlert.getChildText("INDICATOR_NAME_SORT")));
		URL_ASD_html.append("&nbsp;&nbsp<img src=\"");
		URL_ASD_html.append(req.getContextPath());
		URL_ASD_html.append("/images/View_In_I3.png\" />");
		URL_ASD_html.append("</a>");

		URL_ASD_html.append("</td></tr></table>");

		return URL_ASD_html.toString();
	}

	/**
	 * Entity escaping for the single-quoted href and the link text; a null input is returned as
	 * null.
	 */
	private static String escapeHtml(String value)
	{
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.portal.table.TopWebTransactionsBasicOvertimeTable#createPieLegend(javax.portlet.RenderRequest, org.jdom.Element, com.sydalia.portal.shared.Resource)
	 */
	@Override
	protected String createPieLegend(RenderRequest req, Element row, Resource _res)
	{
		// Builds a three-row legend whose swatch colors equal the pie colors: EE6166 is (238, 97,
		// 102), E8E966 is (232, 233, 102) and 79D683 is (121, 214, 131), each followed by that
		// band's percentage from the row.
		StringBuffer sb = new StringBuffer();
		sb.append("<table>");
		sb.append("<tr>");
		sb.append("<td NOWRAP style=\"BORDER-RIGHT: none;\">");
		sb.append(drawLegendColor("EE6166"));
		sb.append("</td>");
		sb.append("<td NOWRAP style=\"BORDER-RIGHT: none;\">");
		sb.append(" SLA Breach ");
		sb.append("</td>");
		sb.append("<td NOWRAP align=\"right\" style=\"BORDER-RIGHT: none;\">");
		sb.append(toDouble(row.getChildText("RED_PERCENT")));
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("<tr>");
		sb.append("<td NOWRAP style=\"BORDER-RIGHT: none;\"> ");
		sb.append(drawLegendColor("E8E966"));
		sb.append("</td>");
		sb.append("<td NOWRAP style=\"BORDER-RIGHT: none;\">");
		sb.append(" SLA Near-Breach ");
		sb.append("</td>");
		sb.append("<td NOWRAP align=\"right\" style=\"BORDER-RIGHT: none;\">");
		sb.append(toDouble(row.getChildText("YELLOW_PERCENT")));
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("<tr>");
		sb.append("<td NOWRAP style=\"BORDER-RIGHT: none;\">");
		sb.append(drawLegendColor("79D683"));
		sb.append("</td>");
		sb.append("<td NOWRAP style=\"BORDER-RIGHT: none;\">");
		sb.append(" SLA OK ");
		sb.append("</td>");
		sb.append("<td NOWRAP align=\"right\" style=\"BORDER-RIGHT: none;\">");

		sb.append(toDouble(row.getChildText("GREEN_PERCENT")));
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</table>");
		return sb.toString();
	}

	@Override
	protected String getOverTimeFields()
	{
		return "applicationOverTimeSlaDataFields";
	}

	/**
	 * Series indexes 0, 1 and 2 are painted red, yellow and green, the same RGB values used for
	 * the pie slices and legend swatches.
	 */
	@Override
	protected void setPlotColors(CategoryPlot plot)
	{
		// red , yellow, green
		plot.getRenderer().setSeriesPaint(2, new Color(121, 214, 131));
		plot.getRenderer().setSeriesPaint(1, new Color(232, 233, 102));
		plot.getRenderer().setSeriesPaint(0, new Color(238, 97, 102));
	}

	@Override
	protected boolean isShowLegend()
	{
		return false;
	}

	@Override
	protected DefaultPieDataset getPieDataset(RenderRequest req, Element row)
	{
		// Slices are inserted in red, yellow, green order and getPieColors returns colors in that
		// same order, so reordering one without the other puts the wrong color on each slice.
		DefaultPieDataset pieDataset = new DefaultPieDataset();
		pieDataset.setValue("Breached", toDouble(row.getChildText("RED_PERCENT")));
		pieDataset.setValue("Near-breached", toDouble(row.getChildText("YELLOW_PERCENT")));
		pieDataset.setValue("OK", toDouble(row.getChildText("GREEN_PERCENT")));

		return pieDataset;
	}

	@Override
	protected Color[] getPieColors()
	{
		return new Color[] { new Color(238, 97, 102), new Color(232, 233, 102), new Color(121, 214, 131) };
	}

	@Override
	protected void additionalPlotManipulation(RenderRequest req, List<Element> overTimeData, JFreeChart chart) throws Exception
	{
	}

	@Override
	protected Element getOverTimeRequest(EngineManagerAPI manager, RenderRequest req, Element row) throws Exception
	{
		// get source elements
		Element source = SMTUtil.getSourceElements(manager);
		// Stores the serialized source elements and the row's envId as preferences; the version
		// string is then read through the same preferences object.
		PortletPreferences pf = req.getPreferences();
		pf.setValue("source", Util.getStringFromElement(source));
		pf.setValue("envId", row.getChildText("ENV_ID"));

		String numOfSubTechs = I3VersionCheckUtil.getI3Version(pf);

		String requestName = "OverTimeApplicationSLA";
		// get request
		Element request;
		// Tries a version-specific request first and falls back to the generic one if that lookup
		// throws; for example a version string of 5 tries OverTimeApplicationSLA_5, then
		// OverTimeApplicationSLA.
		try
		{
			request = ResourceUtil.getRequest(requestName + "_" + numOfSubTechs);
		}
		catch (Exception e)
		{
			request = ResourceUtil.getRequest(requestName);
		}
		return request;
	}
}
