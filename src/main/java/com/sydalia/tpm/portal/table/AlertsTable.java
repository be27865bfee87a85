/*
 * Turns alert rows into HTML links that open the alerts view of an external server.
 * addExpandToRowList walks the rows and, for each one, calls expandHtmlElement. That passes the
 * row's INDICATOR_NAME_SORT text to createURL_ASD_HTML, which wraps the URL from createURL in an
 * anchor. createURL builds that URL from a launch-URL template, the server settings and the
 * request's portlet preferences. createURL and createURL_ASD_HTML are static and are also called
 * from ApplicationSLAOvertimeTable. Rows are changed in place by appending an EXPAND child.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.portal.shared.I3ServerPortUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jdom.JDOMException;

public class AlertsTable extends TableUtil
{
	public AlertsTable()
	{
	}

	public List<Element> addExpandToRowList(RenderRequest req, List<Element> rowList, Resource resWebApp) throws JDOMException, IOException, DataSourceNotFoundException, AdapterNotFoundException, PortletErrorException
	{
		return addExpandToRowList(req, rowList, resWebApp, "");
	}

	@Override
	public List<Element> addExpandToRowList(RenderRequest req, List<Element> rowList, Resource resWebApp, String portletName) throws JDOMException, IOException, DataSourceNotFoundException, AdapterNotFoundException, PortletErrorException
	{
		String expand = null;
		String columnName = getColumnName();
		// Each row gets one EXPAND child whose text is the anchor HTML and whose tooltip is the
		// indicator name; calling this twice on the same rows appends a second EXPAND element, and
		// the same list instance is returned.
		for (int i = 0; i < rowList.size(); i++)
		{
			expand = expandHtmlElement(req, rowList.get(i), resWebApp, portletName);
			Element expandElement = new Element("EXPAND");
			expandElement.setText(expand);
			expandElement.setAttribute("tooltip", rowList.get(i).getChildText(columnName));
			rowList.get(i).addContent(expandElement);
		}
		return rowList;
	}

	private String getColumnName()
	{
		return "INDICATOR_NAME_SORT";
	}

	@Override
	public String expandHtmlElement(RenderRequest req, Element row, Resource resWebApp, String portletName) throws JDOMException, IOException, DataSourceNotFoundException, AdapterNotFoundException, PortletErrorException
	{
		String columnName = getColumnName();
		StringBuffer ans = new StringBuffer();
		ans.append(createURL_ASD_HTML(row.getChildText(columnName), row, req, portletName));
		return ans.toString();
	}

	@Override
	public String getURLPrefix(RenderRequest req) throws JDOMException, IOException
	{
		return "";
	}

	@Override
	protected String getTargetDevice(RenderRequest req)
	{
		return "";
	}

	/**
	 * The href value sits inside single quotes, so both the URL and the display text go through
	 * escapeHtml; a name such as a'b becomes a&#39;b and cannot end the attribute early.
	 */
	public static String createURL_ASD_HTML(String displayValue, Element row, RenderRequest req, String portletName) throws JDOMException, IOException, DataSourceNotFoundException,
			AdapterNotFoundException, PortletErrorException
	{
		// create an a tag with the a href and value

		StringBuffer URL_ASD_html = new StringBuffer();
		URL_ASD_html.append("<a target='_BLANK' href='");
		URL_ASD_html.append(escapeHtml(createURL(displayValue, row, req, portletName)));
		URL_ASD_html.append("'>");
		URL_ASD_html.append(escapeHtml(displayValue));
		URL_ASD_html.append("</a>");

		return URL_ASD_html.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character
	 * unchanged; a null input is returned as null.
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

	public static String createURL(String displayValue, Element row, RenderRequest req, String portletName) throws JDOMException, IOException, DataSourceNotFoundException,
			AdapterNotFoundException, PortletErrorException
	{
		// Placeholders are replaced in a fixed order: protocol, server and port from
		// I3ServerPortUtil, then @envId, then any @key that matches a preference name.
		String i3Url = ResourceUtil.getI3LaunchUrlTemplate("alerts");

		PortletPreferences prefs = req.getPreferences();
		I3ServerPortUtil serverPortUtil = new I3ServerPortUtil(req.getPreferences());
		i3Url = i3Url.replaceAll("@i3Protocol", serverPortUtil.getI3GuiProtocol());
		i3Url = i3Url.replaceAll("@i3Server", serverPortUtil.getI3GuiServer());
		i3Url = i3Url.replaceAll("@i3GuiPort", serverPortUtil.getI3GuiPort());
		// The Applications portlet lists many environments, so each row carries its own ENV_ID;
		// every other portlet name uses the single envId preference.
		if ("Applications".equals(portletName))
		{
			i3Url = i3Url.replaceAll("@envId", row.getChildText("ENV_ID"));
		}
		else
		{
			i3Url = i3Url.replaceAll("@envId", prefs.getValue("envId", null));
		}

		// replace remaining @<preference> placeholders with the first preference value
		Set prefsSet = prefs.getMap().entrySet();
		Iterator iter = prefsSet.iterator();
		while (iter.hasNext())
		{
			Map.Entry entryMap = (Map.Entry) iter.next();
			String key = (String) entryMap.getKey();
			if (entryMap.getValue() != null && ((String[]) entryMap.getValue()).length > 0)
			{
				String prefValue = ((String[]) entryMap.getValue())[0];
				i3Url = i3Url.replace("@" + key, prefValue);
			}
		}

		return i3Url;
	}

}
