/*
 * Adds two children to each row of a transactions table. The first is an EXPAND anchor that opens
 * the I3 GUI activity view for that URL grouping. The second is a STUCKBAR value from
 * TPMFormatter, built with the format given to the constructor. The link comes from the activity
 * template, filled from the GUI protocol, server and port, an encoded time frame, the transaction
 * name and id, envId and apptierId, and a graph name chosen by the table renderer. Last, any other
 * @key token that matches a portlet preference is filled in.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.portal.shared.TPMFormatter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jdom.JDOMException;

public class TransactionsTable extends TableUtil{
	
	private String SDKNAME = "";
	private String stuckbarformat = "";
	private String I3GuiServer = "";
	private String I3GuiPort = "";
	private String I3GuiProtocol = "";
	
	public TransactionsTable(String format, String I3GuiPort, String I3GuiServer, String I3GuiProtocol){
		this.stuckbarformat = format;
		this.I3GuiPort = I3GuiPort;
		this.I3GuiServer = I3GuiServer;
		this.I3GuiProtocol = I3GuiProtocol;
	}
	
	private String targetDevice = "";
	
	public List<Element> addExpandToRowList(RenderRequest req,List<Element>  rowList,Resource resWebApp)throws JDOMException, IOException
	{
		// The empty renderer name makes createURL_ASD_HTML choose the scalability graph.
		return addExpandToRowList(req, rowList, resWebApp, "");
	}
	
	@Override
	public List<Element> addExpandToRowList(RenderRequest req,List<Element>  rowList,Resource resWebApp, String tableRenderer)throws JDOMException, IOException
	{
		//Build the expand element and add it to the list
		String expand=null;
		for (int i =0; i<rowList.size(); i++)
		{
			expand = expandHtmlElement(req, rowList.get(i), resWebApp, tableRenderer);
			//Translate the input for the expand to xml element
			Element expandElement = new Element("EXPAND");
			expandElement.setText(expand);
			// The tooltip is the raw url_grouping text, which is also the link text.
			expandElement.setAttribute("tooltip",rowList.get(i).getChildText("url_grouping"));
			rowList.get(i).addContent(expandElement);
				
			// The expand variable is reused for the stuck-bar value, which TPMFormatter builds
			// from the whole row with the configured format.
			expand = TPMFormatter.formatStuckBar("",stuckbarformat,rowList.get(i)).m_strValue;
			//Translate the stuck bar to xml element
			Element stuckBarElement = new Element("STUCKBAR");
			stuckBarElement.setText(expand);
			stuckBarElement.setAttribute("tooltip","");
			rowList.get(i).addContent(stuckBarElement);
			
		}			
		return rowList;

	}
	
	@Override
	public String expandHtmlElement(RenderRequest req, Element row, Resource resWebApp, String tableRenderer) throws JDOMException, IOException
	{

		StringBuffer ans=new StringBuffer();
		ans.append(createURL_ASD_HTML(row.getChildText("url_grouping"), row.getChildText("url_grouping_id"), row, req, tableRenderer));
		return ans.toString();
	}
	
	@Override
	public String getURLPrefix(RenderRequest req) throws JDOMException, IOException {

		return createURLPrefix(req,SDKNAME);

	}
	
	@Override
	protected String getTargetDevice(RenderRequest req){
		return "selectedEFDDevice=" + targetDevice;
	}	
	
	private String createURL_ASD_HTML(String transactionName, String transactionId, Element row, RenderRequest req, String tableRenderer) throws JDOMException, IOException {

		String i3Url = "";
		try {
			i3Url = ResourceUtil.getI3LaunchUrlTemplate("activity");
		} catch (PortletErrorException e) {
			  // A failed template lookup is rethrown as IOException, with the original as its
			  // cause.
			  throw new IOException(e.getMessage(), e);
		}
		
		PortletPreferences prefs = req.getPreferences();
		
		i3Url = i3Url.replaceAll("@i3Protocol", I3GuiProtocol);
 
		i3Url = i3Url.replaceAll("@i3Server", I3GuiServer);

		i3Url = i3Url.replaceAll("@i3GuiPort", I3GuiPort);
		
		i3Url = i3Url.replaceAll("@TF", getTimeFrame(req));
		// The name is URL-encoded with spaces as %20 before it is inserted, so "Login page"
		// becomes Login%20page; a null url_grouping makes encode throw.
		i3Url = i3Url.replaceAll("@Transaction", URLEncoder.encode(transactionName, "UTF-8").replaceAll("\\+", "%20"));
		
		i3Url = i3Url.replaceAll("@envId", prefs.getValue("envId",null));
		
		i3Url = i3Url.replaceAll("@apptierId", prefs.getValue("apptierId",null));
	
		i3Url = i3Url.replaceAll("@URL_GRP_ID", transactionId);
	
		// Only the renderer i3.edit.display.sla-overtime gets the service graph; any other value,
		// the empty default included, gets the scalability graph, and a null renderer throws here.
		if( tableRenderer.equals("i3.edit.display.sla-overtime")){
			i3Url = i3Url.replaceAll("@graphName", "web-server-service-graph");
		} else {
			i3Url = i3Url.replaceAll("@graphName", "web-server-scalability-graph");
		}
		
		// Each entry maps a preference key to a String[] of values. Any @key token still left in
		// the URL is replaced literally, not as a regex, with the first value, and null or empty
		// arrays are skipped. This runs after the named replacements, so it only fills the tokens
		// those did not consume.
		Set prefsSet = prefs.getMap().entrySet();
		
		for (Object entry : prefsSet){
			Map.Entry entryMap = (Map.Entry)entry;
			String key = (String)entryMap.getKey();
			
			if (entryMap.getValue() != null && ((String[])entryMap.getValue()).length > 0){
				String prefValue = ((String[])entryMap.getValue())[0];
				
				i3Url = i3Url.replace("@" + key, prefValue);
			}
		}
		
		StringBuffer URL_ASD_html = new StringBuffer();
		URL_ASD_html.append("<a target='_BLANK' href='");
		// The URL and the name are escaped so quotes and markup stay inside the attribute and the
		// text.
		URL_ASD_html.append(escapeHtml(i3Url));		
		URL_ASD_html.append("'>");
		URL_ASD_html.append(escapeHtml(transactionName));
		URL_ASD_html.append("</a>");
		return URL_ASD_html.toString(); 
		

	}
	
	// Escapes HTML markup characters so the text is shown literally inside the link
	private String escapeHtml(String text)
	{
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	private String getTimeFrame(RenderRequest req)
	{
		
		String tf = "<from>@from</from><to>@to</to><summary-level>@summaryLevel</summary-level>";
		
		PortletPreferences prefs = req.getPreferences();	
		
		// The from, to and summaryLevel preferences must all be set, because replaceAll throws on
		// a null replacement.
		tf = tf.replaceAll("@from", prefs.getValue("from",null));
		
		tf = tf.replaceAll("@to", prefs.getValue("to",null));

		tf = tf.replaceAll("@summaryLevel", prefs.getValue("summaryLevel",null));
		
		try {
			tf = URLEncoder.encode(tf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Turns + into %20, so the time frame is encoded the same way as the transaction name.
		return tf.replaceAll("\\+", "%20");
	}	
}
