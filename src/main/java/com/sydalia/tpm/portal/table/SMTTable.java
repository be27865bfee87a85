/*
 * Turns table rows into links to the external SMT view and adds a stacked-bar rendering for each
 * row. For each row, addExpandToRowList appends an EXPAND child built through expandHtmlElement,
 * createURL_ASD_HTML and createURLToI3. It also appends a STUCKBAR child built by
 * TPMFormatter.formatStuckBar from stuckbarformat. The portlet name chooses the display column,
 * the @ENTITY value and whether the environment id comes from the row or from preferences. The
 * protocol, server and port fields are protected so a subclass can reassign them between rows, as
 * SMTTableApplication does.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.portal.shared.TPMFormatter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SMTTable extends TableUtil
{
	private String SDKNAME = "";
	protected String stuckbarformat = "";
	protected String I3GuiServer;
	protected String I3GuiPort;
	protected String I3GuiProtocol;

	public SMTTable(String format, String I3GuiPort, String I3GuiServer, String I3GuiProtocol)
	{
		this.stuckbarformat = format;
		this.I3GuiPort = I3GuiPort;
		this.I3GuiServer = I3GuiServer;
		this.I3GuiProtocol = I3GuiProtocol;
	}

	public List<Element> addExpandToRowList(RenderRequest req, List<Element> rowList, Resource resWebApp) throws JDOMException, IOException
	{
		return addExpandToRowList(req, rowList, resWebApp, "");
	}

	/**
	 * Rows are modified in place, each gaining EXPAND (link HTML, tooltip from the portlet's
	 * display column) and STUCKBAR (formatted bar, empty tooltip).
	 */
	@Override
	public List<Element> addExpandToRowList(RenderRequest req, List<Element> rowList, Resource resWebApp, String portletName) throws JDOMException, IOException
	{
		String expand = null;
		String columnName = getColumnName(portletName);
		for (int i = 0; i < rowList.size(); i++)
		{
			expand = expandHtmlElement(req, rowList.get(i), resWebApp, portletName);
			Element expandElement = new Element("EXPAND");
			expandElement.setText(expand);
			expandElement.setAttribute("tooltip", rowList.get(i).getChildText(columnName));
			rowList.get(i).addContent(expandElement);

			expand = TPMFormatter.formatStuckBar("", stuckbarformat, rowList.get(i)).m_strValue;
			Element stuckBarElement = new Element("STUCKBAR");
			stuckBarElement.setText(expand);
			stuckBarElement.setAttribute("tooltip", "");
			rowList.get(i).addContent(stuckBarElement);
		}
		return rowList;
	}

	@Override
	public String expandHtmlElement(RenderRequest req, Element row, Resource resWebApp, String portletName) throws JDOMException, IOException
	{
		String columnName = getColumnName(portletName);
		StringBuffer ans = new StringBuffer();
		ans.append(createURL_ASD_HTML(row.getChildText(columnName), row, req, portletName));
		return ans.toString();
	}

	/**
	 * Users, Locations and Transactions map to their root columns; any other name, including the
	 * empty string used by the three-argument overload, shows ENV_NAME.
	 */
	protected String getColumnName(String portletName)
	{
		if ("Users".equals(portletName))
			return "ROOT_USER";
		else if ("Locations".equals(portletName))
			return "ROOT_LOCATION";
		else if ("Transactions".equals(portletName))
			return "ROOT_ACTIVITY_PAGE";
		else
			return "ENV_NAME";
	}

	@Override
	public String getURLPrefix(RenderRequest req) throws JDOMException, IOException
	{
		return createURLPrefix(req, SDKNAME);
	}

	@Override
	protected String getTargetDevice(RenderRequest req)
	{
		return "";
	}

	protected String createURL_ASD_HTML(String displayValue, Element row, RenderRequest req, String portletName) throws JDOMException, IOException
	{
		// create an a tag with the a href and value
		StringBuffer URL_ASD_html = new StringBuffer();
		URL_ASD_html.append("<a target='_BLANK' href='");
		// The link text is the display column while the target is built from the row and
		// preferences; both are entity-escaped because the href is single-quoted.
		URL_ASD_html.append(escapeHtml(createURLToI3(row, req, portletName)));
		URL_ASD_html.append("'>");
		URL_ASD_html.append(escapeHtml(displayValue));
		URL_ASD_html.append("</a>");

		return URL_ASD_html.toString();
	}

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

	public String createURLToI3(Element row, RenderRequest req, String portletName) throws JDOMException, IOException
	{
		String i3Url = "";
		try
		{
			i3Url = ResourceUtil.getI3LaunchUrlTemplate("SMT");
		}
		catch (PortletErrorException e)
		{
			// Template lookup failures are rethrown as IOException, keeping this method within its
			// declared exceptions.
			throw new IOException(e.getMessage(), e);
		}

		PortletPreferences prefs = req.getPreferences();
		i3Url = i3Url.replaceAll("@i3Protocol", I3GuiProtocol);
		i3Url = i3Url.replaceAll("@i3Server", I3GuiServer);
		i3Url = i3Url.replaceAll("@i3GuiPort", I3GuiPort);
		// set time frame
		i3Url = i3Url.replaceAll("@TF", getTimeFrame(req));
		if ("Applications".equals(portletName))
		{
			i3Url = i3Url.replaceAll("@envId", row.getChildText("ENV_ID"));
		}
		else
		{
			i3Url = i3Url.replaceAll("@envId", prefs.getValue("envId", null));
		}
		// @ENTITY does not follow the display column for Transactions: the column is
		// ROOT_ACTIVITY_PAGE but the entity is ROOT_ACTIVITY, which is also used for Applications
		// and any other portlet name.
		if ("Users".equals(portletName))
			i3Url = i3Url.replaceAll("@ENTITY", "ROOT_USER");
		else if ("Locations".equals(portletName))
			i3Url = i3Url.replaceAll("@ENTITY", "ROOT_LOCATION");
		else
			i3Url = i3Url.replaceAll("@ENTITY", "ROOT_ACTIVITY");

		// replace remaining @<preference> placeholders with the first preference value
		Set prefsSet = prefs.getMap().entrySet();
		// Runs after the fixed placeholders, literally replacing each @key that matches a
		// preference name with that preference's first value; keys with a null or empty value
		// array are skipped.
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

	/**
	 * Builds the from, to and summary-level XML fragment from preferences and URL-encodes it as
	 * UTF-8. URLEncoder writes spaces as + and encodes a literal + as %2B, so turning every + into
	 * %20 changes only spaces; for example <to>a b</to> becomes %3Cto%3Ea%20b%3C%2Fto%3E.
	 */
	protected String getTimeFrame(RenderRequest req)
	{
		String tf = "<from>@from</from><to>@to</to><summary-level>@summaryLevel</summary-level>";
		PortletPreferences prefs = req.getPreferences();
		tf = tf.replaceAll("@from", prefs.getValue("from", null));
		tf = tf.replaceAll("@to", prefs.getValue("to", null));
		tf = tf.replaceAll("@summaryLevel", prefs.getValue("summaryLevel", null));
		try
		{
			tf = URLEncoder.encode(tf, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return tf.replaceAll("\\+", "%20");
	}

}
