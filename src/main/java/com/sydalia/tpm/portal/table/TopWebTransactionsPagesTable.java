/*
 * Builds the HTML shown when a web transaction row is expanded: a table of its three busiest
 * pages. expandHtmlElement hands off to pagesTableHtml. That method takes the
 * "PagesWebTransaction" request, puts a predicate built from portlet preferences and the row's
 * url_grouping into it, and sends it to the engine manager. Each returned page row is then
 * rendered with escaped page names, a response time summed from server and network time, the
 * request load and an SLA stacked bar, using shared cell styling.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.FormatTypes;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.portlets.BasicTpmPortlet;
import com.sydalia.tpm.portal.portlets.TopWebTransactionsPortlet;
import com.sydalia.tpm.portal.shared.TPMFormatter;

import java.io.IOException;
import java.util.List;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jdom.JDOMException;

public class TopWebTransactionsPagesTable extends TableUtil {

	/* ####################### member initialized in constructor ############*/

	// interface to the solution engine
	private EngineManagerAPI m_manager;
	private TopWebTransactionsPortlet m_topWebTransactionsPortlet;
	private RenderRequest m_renderRequest;

	/* ####################### initializers #################################*/

	public TopWebTransactionsPagesTable(EngineManagerAPI manager, TopWebTransactionsPortlet topWebTransactionsPortlet, RenderRequest renderRequest) {
		m_manager = manager;
		m_topWebTransactionsPortlet = topWebTransactionsPortlet;
		m_renderRequest = renderRequest;
	}
	
	/**
	 * Handed to createURLPrefix by getURLPrefix and never reassigned.
	 */
	private String SDKNAME = "";

	@Override
	public String expandHtmlElement( RenderRequest req, Element row, Resource resWebApp, String portletName ) throws Exception {
		return pagesTableHtml( req, row, resWebApp );
	}

	/**
	 * draws a small legend box filled with the given color.
	 * 
	 * @param color
	 * @return
	 */
	private String drawLegendColor( String color ) {

		StringBuilder sb = new StringBuilder();

		sb.append( "<table style='width:8px%;height:8px'");
		sb.append( " title=''" );
		sb.append( " cellspacing='0' cellpadding='0'><tr><td colspan=10 height=4></td></tr><tr>");

		sb.append("<td style='width:8");
		sb.append( "px;height:8px;border-right:0; padding-left:0; padding-right:0; background-color:");
		sb.append( color );
		sb.append("'></td>");

		sb.append("</tr></table>");
		
		return sb.toString();
	}

	@Override
	public String getURLPrefix( RenderRequest req ) throws JDOMException, IOException {
		return createURLPrefix( req, SDKNAME );
	}
	
	/**
	 * creates the predicate for according over time servlet request out of the portlet preferences and isolated row for expansion
	 */
	
	 private String buildRequestPredicate( RenderRequest req, Element row ) {
	 
		// The predicate always carries APPTIER_ID and URL_GRP_NAME; INSTANCE_ID is added only when
		// the preference is set, so with apptierId "7" and no instance filter the result has two
		// predicates.
		PortletPreferences pf = req.getPreferences();
		StringBuilder sb = new StringBuilder();
		
		sb.append("<predicate key=\"APPTIER_ID\"><value>");
		sb.append(pf.getValue("apptierId", null));
		sb.append("</value></predicate>");
		
		String instanceID = pf.getValue("filter_instance_id",null); 
		if (instanceID!=null && !"".equals(instanceID) ) {	// check if instance selected
			sb.append("<predicate key=\"INSTANCE_ID\"><value>");
			sb.append(instanceID);
			sb.append("</value></predicate>");			
		}		
		
		// The grouping text is wrapped in CDATA so characters such as < or & in a URL grouping do
		// not break the XML request it is spliced into.
		sb.append("<predicate key=\"URL_GRP_NAME\"><value><![CDATA[");
		sb.append(row.getChildText("url_grouping"));
		sb.append("]]></value></predicate>");

		return  sb.toString();
	}	
	
	/**
	 * create the html table of the top 3 pages for the row.
	 * 
	 * @param req
	 *            render request
	 * @param row
	 *            row understudy.
	 * @param _res
	 *            resource for the column captions.
	 * @return the HTML representation
	 */
	private String pagesTableHtml( RenderRequest req, Element row, Resource _res ) throws Exception {

		Element request = ResourceUtil.getRequest("PagesWebTransaction");
		String requestStr = Util.getStringFromElement(request);
	    String predicate = buildRequestPredicate( req, row );
		// String.replace substitutes every occurrence of the placeholder, so a request template
		// that repeats it gets the same predicate in each place.
		requestStr = requestStr.replace( "!~predicate!~" ,predicate);
	
		
		List<Element> pagesData =  BasicTpmPortlet.extractRows(m_manager.getRowsetByRequest(requestStr));

		StringBuffer sbChartHTML = new StringBuffer("\r\n");
		
		sbChartHTML.append( "<table style='FONT-SIZE: 11px;'>");
		sbChartHTML.append( "<tr><td style='height:3px;' collspan='2'></td></tr>");
		sbChartHTML.append( "<tr><td style='BORDER-RIGHT: none; width:100px' valign='top' nowrap><u><b>Top 3 Pages:</B></u></td><td style=\"BORDER-RIGHT: none;\">");
		
		sbChartHTML.append( "<table style='BORDER-LEFT: 1px solid CDD2D7;BORDER-TOP: 1px solid CDD2D7;' cellpadding=2 cellspacing=0  class='innerTable'>");
		sbChartHTML.append( "<tr class='headerRow' ");
		sbChartHTML.append( ">");

		sbChartHTML.append( "<td ");
		sbChartHTML.append( getStyle("") );
		sbChartHTML.append( "><u>"+_res.get("web.transaction.pages")+"</u></td>");
		sbChartHTML.append( "<td ");
		sbChartHTML.append( getStyle("") );
		sbChartHTML.append( "><u>"+_res.get("web.transaction.responseTime")+"</u></td>");
		sbChartHTML.append( "<td ");
		sbChartHTML.append( getStyle("") );
		sbChartHTML.append( " ><u>"+_res.get("web.transaction.load")+"</u></td>");
		sbChartHTML.append( "<td ");
		sbChartHTML.append( getStyle("") );
		sbChartHTML.append( " ><u>"+_res.get("web.transaction.sla")+"</u></td></tr>");
		
		// Only the first three rows are shown; if the engine returns fewer, fewer rows appear, and
		// an empty result leaves just the header row.
		for (int i=0; i<pagesData.size() && i<3; i++) {
			Element pageRow = pagesData.get(i);
			sbChartHTML.append("<tr class='dataRow' ");
			sbChartHTML.append(">");
			sbChartHTML.append("<td ");
			sbChartHTML.append( getStyle("width:600px") );		
			sbChartHTML.append(" title='");
			// The page name goes into a single-quoted title attribute, so it is escaped here as
			// well as in the cell text below.
			sbChartHTML.append(escapeHtml(pageRow.getChildText("URL_NAME")));
			sbChartHTML.append("'>");			
			sbChartHTML.append("<DIV nowrap style='height:16px;width:600px'>");			
			sbChartHTML.append(escapeHtml(pageRow.getChildText("URL_NAME")));			
			sbChartHTML.append("</DIV>");
			sbChartHTML.append("</td>");			
			sbChartHTML.append("<td ");
			sbChartHTML.append( getStyle("text-align:right;") );
			sbChartHTML.append(">");			
			sbChartHTML.append( calcTotalServiceTime(pageRow) );			
			sbChartHTML.append("</td>");			
			sbChartHTML.append("<td ");
			sbChartHTML.append( getStyle("text-align:right;") );
			sbChartHTML.append(">");			
			// The load value is written exactly as the engine returned it, with no formatting.
			sbChartHTML.append( pageRow.getChildText("SUM_HTTP_REQUEST") );			
			sbChartHTML.append("</td>");			
			sbChartHTML.append("<td ");
			sbChartHTML.append( getStyle("width:50px;") );
			sbChartHTML.append(">");			
			sbChartHTML.append( calcSlaStuckBar(pageRow) );			
			sbChartHTML.append("</td>");			
			sbChartHTML.append("</tr>");			
		}
		
		sbChartHTML.append("</table>");
		sbChartHTML.append("</td></tr></table>");
		
		return sbChartHTML.toString();
	}	

	/*
	 * escapes text taken from monitored data before writing it into the html
	 */
	private static String escapeHtml(String text) {
		// A null input stays null, which the StringBuffer caller then appends as the text "null".
		if (text == null)
			return null;
		// The ampersand is replaced first so the entities produced by the later replacements are
		// not escaped again; "a<b'" becomes "a&lt;b&#39;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/*
	 * calculates the total service time from the given row by calculating the sum of server and network time
	 */
	private String calcTotalServiceTime(Element row) {
		
		String serverTime  = row.getChildText("SUM_SERVER_TIME");
		String networkTime = row.getChildText("SUM_NETWORK_TIME");
		
		// A value starting with a dot gets a leading zero, so ".25" becomes "0.25". Both children
		// must be present and numeric for the sum below to be computed.
		if (serverTime.startsWith("."))
			serverTime="0"+serverTime;
		
		if (networkTime.startsWith("."))
			networkTime="0"+networkTime;
		
		// The sum is formatted as a duration; for example, server "0.4" and network ".1" give 0.5
		// before formatting with AVERAGE_DURATION_1.
		Double serviceTime = Double.valueOf(networkTime) + Double.valueOf(serverTime);

		Formatter formatter = new Formatter(null, null);
		return formatter.format(serviceTime.toString(), FormatTypes.AVERAGE_DURATION_1.getFormat()).m_strValue;
	}
	
	private String calcSlaStuckBar(Element row) {	
		// The stuck bar is drawn from three percentage columns of the page row, in the order OK,
		// near breach and breach.
		return TPMFormatter.formatStuckBar("SLA", "stuckbar[PERCENT_SLA_OK,PERCENT_SLA_NEAR_BREACH,PERCENT_SLA_BREACH]",row).m_strValue;
	}
	
    /**
     * Each cell draws only its right and bottom borders; the inner table's left and top borders
     * close the grid. The given css is appended inside the same single-quoted attribute, so
     * getStyle("width:50px;") adds a fixed width.
     */
    private String getStyle( String css) {
           return "style='BORDER-RIGHT: 1px solid CDD2D7;BORDER-BOTTOM: 1px solid CDD2D7;" + css + "'";
    }
	
    /**
     * Prepends a zero only to values starting with a dot before parsing; any other text goes to
     * Double.valueOf unchanged.
     */
    protected Double toDouble( String value) {
        if ( value.startsWith(".")) {
                 value = "0" + value;
        }
        return Double.valueOf(value);
 }
}
