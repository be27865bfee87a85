/*
 * Turns each row's PAGE_TITLE_NAME into an HTML link that opens the I3 GUI in a new window.
 * addExpandToRowList calls expandHtmlElement for each row and appends the result as a LINK child.
 * createURL_ASD_HTML fills the topWebPages launch template from the constructor's server settings
 * and the portlet preferences, and getTimeFrame supplies the URL-encoded time frame.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The purpose of this class is to generate URL html link to the web page name (column PAGE_TITLE_NAME).
 * 
 */
public class TopWebPagesI3URL extends TableUtil {

	private String I3GuiServer;
	private String I3GuiPort;
	private String I3GuiProtocol;

	/**
	 * Note the parameter order: port, then server, then protocol.
	 */
	public TopWebPagesI3URL(String I3GuiPort, String I3GuiServer, String I3GuiProtocol) {
		this.I3GuiPort = I3GuiPort;
		this.I3GuiServer = I3GuiServer;
		this.I3GuiProtocol = I3GuiProtocol;
	}

	/**
	 * Convenience overload that passes an empty renderer name.
	 */
	public List<Element> addExpandToRowList(RenderRequest req, List<Element> rowList,
			Resource resWebApp) throws JDOMException, IOException {

		return addExpandToRowList(req, rowList, resWebApp, "");
	}
	
	
	/**
	 * Unlike the base version, this puts the HTML into a new LINK child element with an empty
	 * tooltip attribute instead of an attribute, and it leaves img_path unchanged.
	 */
	@Override
	public List<Element> addExpandToRowList(RenderRequest req,
			List<Element> rowList, Resource resWebApp,String tableRenderer)
			throws JDOMException, IOException {
		
		String expand = null; 
		for (int i = 0; i < rowList.size(); i++) {
			
			expand = expandHtmlElement(req, rowList.get(i), resWebApp,tableRenderer);
			Element expandElement = new Element("LINK");
			expandElement.setText(expand);
			expandElement.setAttribute("tooltip","");
			rowList.get(i).addContent(expandElement);
		}
		return rowList;

	}

	@Override
	public String expandHtmlElement(RenderRequest req, Element row,
			Resource resWebApp,String tableRenderer) throws JDOMException, IOException {
		StringBuffer ans = new StringBuffer();
		ans.append(createURL_ASD_HTML(row.getChildText("PAGE_TITLE_NAME"),row, req,tableRenderer));
		return ans.toString();
	}

	/**
	 * The envId and apptierId preferences must be set, because replaceAll throws on a null
	 * replacement. The page name is passed through Util.escapeHtml before it becomes the link
	 * text.
	 */
	private String createURL_ASD_HTML(String pageName,Element row,RenderRequest req,String tableRenderer) throws JDOMException, IOException {

		String i3Url = "";
		try {
			// A template lookup failure is rethrown as IOException so that it fits the declared
			// exceptions.
			i3Url = ResourceUtil.getI3LaunchUrlTemplate("topWebPages");
		} catch (PortletErrorException e) {
			throw new IOException(e.getMessage(), e);
		}
		PortletPreferences prefs = req.getPreferences();
		i3Url = i3Url.replaceAll("@i3Protocol", I3GuiProtocol);
		i3Url = i3Url.replaceAll("@i3Server", I3GuiServer);
		i3Url = i3Url.replaceAll("@i3GuiPort", I3GuiPort);
		i3Url = i3Url.replaceAll("@TF", getTimeFrame(req));
		i3Url = i3Url.replaceAll("@envId", prefs.getValue("envId", null));
		i3Url = i3Url.replaceAll("@apptierId", prefs.getValue("apptierId", null));
		
		StringBuffer URL_ASD_html = new StringBuffer();
		URL_ASD_html.append("<a target='_BLANK' href='");
		URL_ASD_html.append(i3Url);
		URL_ASD_html.append("'>");
		URL_ASD_html.append(Util.escapeHtml(pageName));
		URL_ASD_html.append("</a>");
		return URL_ASD_html.toString();
	}

	private String getTimeFrame(RenderRequest req) {

		// The from, to and summaryLevel preferences must all be set. The whole fragment, tags
		// included, is URL-encoded, and URLEncoder writes spaces as +, so those become %20. For
		// example, a value "a b" ends up as a%20b.
		String tf = "<from>@from</from><to>@to</to><summary-level>@summaryLevel</summary-level>";
		PortletPreferences prefs = req.getPreferences();
		tf = tf.replaceAll("@from", prefs.getValue("from", null));
		tf = tf.replaceAll("@to", prefs.getValue("to", null));
		tf = tf.replaceAll("@summaryLevel",prefs.getValue("summaryLevel", null));
		try {
			// The Java platform always supports UTF-8, so this catch does not run in practice.
			tf = URLEncoder.encode(tf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return tf.replaceAll("\\+", "%20");
		
	}

	/**
	 * Returns null, because links here come from the launch template and not from createURLPrefix.
	 */
	@Override
	public String getURLPrefix(RenderRequest req) throws JDOMException,IOException {
			return null;
	}

}
