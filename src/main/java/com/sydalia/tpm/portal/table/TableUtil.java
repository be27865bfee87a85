/*
 * Provides shared helpers for table renderers that decorate JDOM row elements with HTML for a
 * portlet page. Subclasses supply expandHtmlElement and getURLPrefix, and addExpandToRowList runs
 * expandHtmlElement over every row unless a subclass overrides it. The other helpers read child
 * text from a row, read portlet preferences or request parameters, and build query fragments,
 * hidden inputs and portal layout URLs. img_path is shared state: addExpandToRowList prefixes it
 * with the context path, and get_I3_img reads it afterwards.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class supposed to contain mutual methods that the subclasses tables will use.
 */
public abstract class TableUtil {
	
	/**
	 * createURLPrefix appends these fixed query fragments after the layout and portlet ids, in the
	 * order action, state, mode, then this launch flag.
	 */
	protected final String URLLAUNCH = "URLLaunch=true";
	protected final String p_p_action = "p_p_action=1";
	protected final String p_p_state = "p_p_state=normal";
	protected final String p_p_mode = "p_p_mode=view";
	protected String img_path = "/images/icons/View_In_I3.png";
	protected String TECH;

	

	
	/**
	 * Rows are changed in place and the same list is returned, and each row gets an expand
	 * attribute holding the subclass HTML. The image path is prefixed with the context path first,
	 * so get_I3_img points inside the web application.
	 */
	public List<Element> addExpandToRowList(RenderRequest req, List<Element> rowList,Resource resWebApp,String portletName) throws Exception{
		img_path = req.getContextPath() + img_path;
		String expand = null; 
		for (int i = 0; i < rowList.size(); i++) {
			expand = expandHtmlElement(req,rowList.get(i),resWebApp,portletName);
			rowList.get(i).setAttribute("expand",expand);
		}
		return rowList;
	}

	public abstract String expandHtmlElement(RenderRequest req, Element row, Resource resWebApp,String portletName) throws JDOMException, IOException, Exception ;
	public abstract String getURLPrefix(RenderRequest req) throws JDOMException, IOException;
	

	public String createURLPrefix(RenderRequest req ,String table_SDK_Name) throws JDOMException, IOException{
		StringBuffer ans = new StringBuffer();
		ans.append("http://"+req.getServerName()+":"+req.getServerPort());
		ans.append("/c/portal/layout?"+getLayoutIdAndPortletId( req ,table_SDK_Name));
		ans.append("&");
		ans.append(p_p_action);
		ans.append("&");
		ans.append(p_p_state);
		ans.append("&");
		ans.append(p_p_mode);
		ans.append("&");
		ans.append(URLLAUNCH);
		return ans.toString();
		
	}
	

	
	/**
	 * Parses sdk/<table_SDK_Name>.xml under the web app path on every call. The root must have a
	 * tableURLparams child holding p_l_id and p_p_id, and file or parse errors propagate as
	 * IOException or JDOMException.
	 */
	@SuppressWarnings("unchecked")
	private String getLayoutIdAndPortletId(RenderRequest req ,String table_SDK_Name) throws JDOMException, IOException {
		String strWAPath   = Util.STR_WEB_APP_PATH + "/" + req.getContextPath();	
		String strInitFilePath = strWAPath + "/sdk/"+ table_SDK_Name + ".xml";
		Document doc = new SAXBuilder().build(new File(strInitFilePath));
		Element root = doc.getRootElement();
		Element URLparams = root.getChild("tableURLparams");
		String p_l_id = URLparams.getChildText("p_l_id");
		String p_p_id = URLparams.getChildText("p_p_id");
		return "p_l_id="+p_l_id+"&p_p_id="+p_p_id;
	}

	
	/**
	 * Each time-frame preference becomes a hidden input whose value is empty when the preference
	 * is unset. The from and to inputs get ids ending in URL, while their names match the
	 * preference keys.
	 */
	public String getTimeFrameParams(RenderRequest req){
		PortletPreferences pf=req.getPreferences();
		StringBuffer sb =new StringBuffer();
		sb.append("<input type='hidden' name='test' id='test' value='");
		sb.append("test");
		sb.append("' />");
		
		sb.append("<input type='hidden' name='radioValue' id='radioValue' value='");
		sb.append(pf.getValue("radioValue", ""));
		sb.append("' />");
		
		sb.append("<input  type='hidden' name='hiddenInputTimePeriod' id='hiddenInputTimePeriod' value='");
		sb.append(pf.getValue("hiddenInputTimePeriod", ""));
		sb.append("' />");
		
		sb.append("<input  type='hidden' name='hiddenInputUnits' id='hiddenInputUnits' value='");
		sb.append(pf.getValue("hiddenInputUnits", ""));
		sb.append("' />");
		
		sb.append("<input type='hidden' name='fromDSserialDate' id='fromDSserialDateURL' value='");
		sb.append(pf.getValue("fromDSserialDate", ""));
		sb.append("' />");
		
		sb.append("<input  type='hidden' name='toDSserialDate'  id='toDSserialDateURL' value='");
		sb.append(pf.getValue("toDSserialDate", ""));
		sb.append("' />");

		return sb.toString();
	}

	
	/**
	 * An unset preference yields selectedInstance= with no value, and getInstanceId builds the
	 * same fragment from the row instead.
	 */
	protected String getInstance(RenderRequest req){
		PortletPreferences pf=req.getPreferences();
		return "selectedInstance="+pf.getValue("selectedInstance", "");
		
	}
	
	protected String getInstanceId(Element row){
		if(row.getChildText("INSTANCE_ID")!= null)
			return "selectedInstance="+row.getChildText("INSTANCE_ID");
		return "selectedInstance=";
	}
	
	protected String getTargetDevice(RenderRequest req){
		PortletPreferences pf=req.getPreferences();
		return "selectedEFDDevice="+pf.getValue("selectedEFDDevice", "");
	}
	
	/**
	 * Returns an empty string rather than null for an absent parameter, so callers can concatenate
	 * directly.
	 */
	protected String getRequestValue(RenderRequest req,String key){
		if(req.getParameter(key) != null)
			return req.getParameter(key);
		return "";
	}
	
	public String createForm (String id,String URL,RenderRequest req,Element row){
		StringBuffer sb =new StringBuffer();
		sb.append("<form id='"+id+"' method='POST' action='"+URL+"'>");
		sb.append(getTimeFrameParams(req));
		sb.append("</form>");
		return sb.toString();
	}
	
	/**
	 * return the i3 launch url from the element i3_launch_url.
	 * @param row
	 * @return
	 */
	public String getURL_I3(Element row){
		
		if(row.getChildText("I3_LAUNCH_URL") != null)
			return row.getChildText("I3_LAUNCH_URL");
		return "";
	}
	
	/**
	 * return tool tip from the element tool tip.
	 * @param row
	 * @return
	 */
	public String getTooltip(Element row){
		
		if(row.getChildText("TOOLTIP") != null)
			return row.getChildText("TOOLTIP");
		return "";
	}
	
	public String getSourceDeviceType(Element row){
		if(row.getChildText("SOURCE_DEVICE_TYPE") != null)
			return subString(row.getChildText("SOURCE_DEVICE_TYPE"));
		return "";
	}
	
	/**
	 * A true full returns the text as stored, and false applies replaceNewlineWithBR. A null full
	 * throws on unboxing.
	 */
	public String getExplanation(Element row ,Boolean full){
		if(row.getChildText("EXPLANATION") != null){
			if(full)
				return row.getChildText("EXPLANATION");
			return replaceNewlineWithBR(row.getChildText("EXPLANATION"));
		}
		return "";
	}
	
	public String getInstanceName(Element row){
		if(row.getChildText("INSTANCE_NAME") != null)
			return subString(row.getChildText("INSTANCE_NAME"));
		return "";
	}
	
	
	
	/**
	 * Replaces newlines with <br/> unless the first newline is the last character. For example,
	 * "a\nb\n" becomes "a<br/>b<br/>", but "ab\n" is returned unchanged, as are null and empty
	 * strings.
	 */
	public String replaceNewlineWithBR(String string){
		if(string != null && !"".equals(string) && string.indexOf("\n") != string.length() - 1)
			return string.replaceAll("\n", "<br/>");
		return string;
	}
	
	/**
	 * Text longer than 50 characters becomes its first 50 characters plus "...", 53 in all. Null
	 * and shorter text pass through unchanged.
	 */
	public String subString(String string){
		if(string != null && string.length() > 50)
			return string.substring(0,50)+"...";
		return string;
	}
	
	/**
	 * Uses img_path as it stands, so it includes the context path only once addExpandToRowList has
	 * run.
	 */
	public String get_I3_img(){
		return "<img  width=\"16px\" hight=\"16px\" src=\"" + img_path + "\"/>";
	}
	
}
