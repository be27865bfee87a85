/*
 * Builds the HTML fragments of a portlet's edit page and keeps the edit parameters between
 * requests. The constructor loads resources, the user's groups and a per-portlet session map of
 * parameters, seeded from the portlet preferences the first time. The data source methods pick the
 * selected source, write it back into that map and load the matching adapter's init XML. The
 * field, renderer and dynamic-object methods then render from that XML; dynamic objects may query
 * the web service and are built by reflection. In this class, elementInit is set only by
 * updateEditParametersByDatasource or by the fallback in getAllDataSources, so one of those must
 * run before the XML-based getters.
 */
package com.sydalia.portal.edit;

import com.liferay.portal.model.UserGroupModel;
import com.sydalia.portal.edit.dynamicObjects.BaseObject;
import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.shared.communication.I3DataSource;
import com.sydalia.portal.shared.format.FormatTypes;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.shared.sdk.SDKManager;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.wsinterface.WSResponse;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

public class Edit
{

	protected static final Logger		m_loggerEdit					= Logger.getLogger(Edit.class.getName());

	protected SDKObject					sdkObject;
	protected Element					elementInit;
	protected Resource					resGeneral;
	protected Resource					resWebapp;
	protected PortletPreferences		prefs;
	protected PortletSession			portletSession;
	protected String					wsAddress;
	protected String					wsName;
	/**
	 * Each holds a resource key or adapter error code; the empty string means no error is
	 * recorded.
	 */
	protected String					errorResponse					= "";
	protected String					errorGeneral					= "";

	/**
	 * Entries are cast to UserGroupModel in isUserInGroup.
	 */
	protected List						lstUserGroups;
	/**
	 * Caches rendered dynamic-object table rows under the key "html_" plus the object id.
	 */
	protected HashMap					hashHtmlObjects					= new HashMap();
	/**
	 * Maps parameter names to String arrays, the same shape as the preferences map; only the first
	 * array element is read by getObjectValue.
	 */
	protected HashMap					editMap;
	protected String					portletName;
	protected String					portletContextName;
	protected String[]					precise_support_adapters;

	public Edit(RenderRequest renderRequest, PortletConfig portletConfig)
	{
		resWebapp = new Resource(renderRequest, portletConfig);
		resGeneral = new Resource(renderRequest);
		User user = new User(renderRequest);
		lstUserGroups = user.getGroupList();

		// The value is split on commas with no trimming, so "a,b" gives {"a","b"} while "a, b"
		// gives {"a"," b"}; a missing or empty value means {"all"}.
		String precise_support_adapters_string = portletConfig.getInitParameter("precise_support_adapters");
		if (precise_support_adapters_string != null && !precise_support_adapters_string.equals(""))
			precise_support_adapters = precise_support_adapters_string.split(",");
		else
			precise_support_adapters = new String[]{"all"};

		this.portletName = portletConfig.getPortletName();
		this.portletContextName = portletConfig.getPortletContext().getPortletContextName();

		prefs = renderRequest.getPreferences();
		portletSession = renderRequest.getPortletSession();
		lstUserGroups = new User(renderRequest).getGroupList();

		// A map already in the session means the page is being redisplayed within edit mode, so
		// its values take priority over the preferences.
		editMap = (HashMap)portletSession.getAttribute("editMap", PortletSession.PORTLET_SCOPE);
		if (editMap == null) {
			m_loggerEdit.debug("Use preferences in the Edit mode (or default values in the first time) - external loading");
			portletSession.setAttribute("editMap", new HashMap(), PortletSession.PORTLET_SCOPE);
			// Reads the map back from the session so the puts below go to the object the session
			// returns.
			editMap = (HashMap)portletSession.getAttribute("editMap", PortletSession.PORTLET_SCOPE);
			editMap.putAll(prefs.getMap());
			// blnUseSession tells later code whether values came from preferences ("false") or
			// from the session ("true").
			editMap.put("blnUseSession", new String[] {"false"});
		}
		else {
			m_loggerEdit.debug("Use parameters from the session in the Edit mode - internal loading");
			editMap.put("blnUseSession", new String[] {"true"});
		}
	}


    /**
     * Sets sdkObject, elementInit, wsName and wsAddress together from one data source, so the init
     * XML and the web service target always refer to the same adapter.
     */
    protected void updateEditParametersByDatasource(I3DataSource dataSource)  {
	    
	    // get the element init of the new adapter - from SDK
    	sdkObject = SDKManager.getSDKObject(portletName, portletContextName, dataSource.getWsName());
		this.elementInit = sdkObject.getInitXML();
		this.wsName = dataSource.getWsName();
		this.wsAddress =  dataSource.getPath();
    	
    }

	/**
	 * Returns "" when "_portletName" is missing, is not a String array, or is empty, because the
	 * catch swallows the resulting exception.
	 */
	public String getTitle()
	{
		String title = "";

		try {
			title = ((String[])editMap.get("_portletName"))[0];
		} catch (Exception e) { }
		return title;
	}

	public String getFields()
	{
		Element elemFields = elementInit.getChild("fields");
		if (elemFields == null) {
			return "";
		}

		String checked = "";
		List elemDefaultFields = null;
		StringBuffer html = new StringBuffer(100);

		String defaultFields = null;
		try {
			// "_init" holds an XML string of previously chosen field elements; if it is absent,
			// default checkbox states come from the init XML instead.
			defaultFields = ((String[])editMap.get("_init"))[0];
		} catch (Exception e) {
		}

		if ((defaultFields != null) && (!defaultFields.equals("")))
			elemDefaultFields = Util.getElementFromString(defaultFields).getChildren("field");
			html.append("<table id=\"tblFields\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");

			List fields = elemFields.getChildren("field");
			for (int i = 0; i < fields.size(); i++) {
				Element xmlNode = (Element)fields.get(i);
				String caption = xmlNode.getAttributeValue("caption");
				String id = xmlNode.getAttributeValue("id");
				String format = xmlNode.getAttributeValue("format");

				String isXaxis = xmlNode.getAttributeValue("is-x-axis");
				String xAxisText = "";
				if ((isXaxis != null) && (isXaxis.equals("true"))) {
					xAxisText = resGeneral.get("edit.xAxis");
				}
				checked = "";
				// Example: with a stored init listing field id "a", only the field "a" is checked
				// and is-default is ignored; without a stored init, a field with is-default="true"
				// is checked.
				if (elemDefaultFields != null) {
					for (int j = 0; j < elemDefaultFields.size(); j++) {
					Element elemInit = (Element)elemDefaultFields.get(j);
					if (elemInit.getAttributeValue("id").equals(id)) {
					checked = "checked";
					break;
					}
					}
				} else {
					String isDefault = xmlNode.getAttributeValue("is-default");
					if ((isDefault != null) && (isDefault.equals("true"))) {
					checked = "checked";
					}
				}
				// Spacer rows go only between fields, never before the first one.
				if (i != 0) {
				html.append("<tr><td style=\"height:5\"></td></tr>");
				}

				// The full field XML is escaped into the xmlDefinition attribute so the client can
				// read the field definition back from the checkbox.
				html.append("<tr><td class=\"labelPadding\" ><input type=\"checkbox\" id=\"" + id + "\" " + checked + " xmlDefinition=\"" + Util.escapeHtml(Util.getStringFromElement(xmlNode)) + "\" /></td>");
				html.append("<td nowrap style=\"padding-right:20;\">" + resWebapp.get(caption) + "</td>");
				html.append("<td nowrap style=\"padding-right:20;\">" + resGeneral.get("unit." + FormatTypes.getUnitForFormat(format)) + "</td>");
				html.append("<td nowrap>" + xAxisText + "</td>");
				html.append("<td width=\"100%\" /></tr>");
			}

			html.append("</table>");

			return html.toString();
	}
	
	/**
	 * Lists only the data sources of the current adapter wsName; AdapterNotFoundException comes
	 * from the adapter lookups.
	 */
	public String getDataSources() throws AdapterNotFoundException  {
	    List<I3DataSource> listDataSource = AdaptersUtil.getDataSourcesObjectsForAdapter(wsName);

		StringBuffer strOptions = new StringBuffer(100);

		// Fill the data source list
		strOptions.append("<select id=\"dataSource\" onchange=\"internalSubmit('dataSource')\" style=\"width:200;height:18\">");
		
		boolean isRelevantDataSourceExist = false;
		int i = 0;
		for (I3DataSource datasource : listDataSource) {
			String group = null;
			try {
				group = datasource.getGroup();
			}
			catch(Exception ex) {
			}
			
			// A source is visible when it has no group, its group lookup throws, or the user
			// belongs to its group.
			if (group == null || group.equals("") ||  isUserInGroup(group) == true) {
			
			    strOptions.append("<option");
			    strOptions.append(" _wsName=\"" + wsName + "\"");
	
			    String dataSourceName = datasource.getName();
	
			    strOptions.append(" value=\"" + dataSourceName + "\"");
	
			    String selectedValue = getObjectValue("dataSource");
	
			    // The option is selected when its name equals the stored "dataSource", or when
			    // nothing is stored and it is the first visible option; i counts only visible
			    // options. Example: with nothing stored and sources A (hidden) and B, then B is
			    // selected.
			    boolean blnSetRowParamsForRequest = ((selectedValue != null && selectedValue.equals(dataSourceName)) || (selectedValue == null && i == 0));

			    if (blnSetRowParamsForRequest) {
				strOptions.append(" selected");
	
				// The adapter's default address is used only when no address is already set.
				if (wsAddress == null || wsAddress.equals("")) {
				    wsAddress = AdaptersUtil.getAdapterDefaultAddress(this.wsName);
				}
				// Writing the choice back keeps the selection in the session map for the next
				// request.
				editMap.put("dataSource", new String[]{datasource.getName()});
			    }
	
			    strOptions.append(" paramsNames=\"_wsName\"");
			    strOptions.append(">" + dataSourceName + "</option>");
			    
			    isRelevantDataSourceExist = true;
			    i++;
			}
		}
		// With no visible source, the caller gets "" and a general error instead of an empty
		// select.
		if (isRelevantDataSourceExist == false) {
		    setGeneralError("edit.message.noDataSourceGroup");
		    return "";
		}
		strOptions.append("</select>");
		
		return strOptions.toString();
	}
    
    public List<I3DataSource> getAllDataSourcesList() {
    	return AdaptersUtil.getDataSourcesForAllAdapters(precise_support_adapters);
    }
	
	public String getAllDataSources() {
    	List<I3DataSource> listDataSource = AdaptersUtil.getDataSourcesForAllAdapters(precise_support_adapters);

    	StringBuffer strOptions = new StringBuffer(100);

    	// Fill the data source list
    	strOptions.append("<select id=\"dataSource\" onchange=\"internalSubmit('dataSource')\" style=\"width:200;height:18\">");

    	boolean isRelevantDataSourceExist = false;
    	int i = 0;
    	
    	// Ignore a stored selection that is not among the data sources allowed for this user
    	String selectedValue;
    	// A stored choice that is missing or hidden from this user is dropped, so the first
    	// visible source is selected instead; therefore any visible source leads to exactly one
    	// selection.
    	if (isDataSourceFound(getObjectValue("dataSource"), listDataSource) == false) {
    		selectedValue = null;
    	}
    	else {
    		selectedValue = getObjectValue("dataSource");
    	}
    	
    	for (I3DataSource datasource : listDataSource) {
	    	String group = null;
			try {
				group = datasource.getGroup();
			}
			catch(Exception ex) {
			}
	    	if (group == null || group.equals("") ||  isUserInGroup(group) == true) {
		    	
		        strOptions.append("<option");
		        String path = datasource.getPath();
		        strOptions.append(" _wsName=\"" + datasource.getWsName() + "\"");
	
		        String dataSourceName = datasource.getName();
	
		        strOptions.append(" value=\"" + dataSourceName + "\"");
	
		        boolean blnSetRowParamsForRequest = ((selectedValue != null && selectedValue.equals(dataSourceName)) || (selectedValue == null && i == 0));
	
		        if (blnSetRowParamsForRequest) {
			        strOptions.append(" selected");
	
			        this.wsAddress = path;
			        
			        editMap.put("dataSource", new String[]{datasource.getName()});
			        
			        // Switching the data source also switches the adapter's init XML that the
			        // fields, renderers and dynamic objects are rendered from.
			        updateEditParametersByDatasource(datasource); 
			        
	                isRelevantDataSourceExist = true;
	                
		        }
	
		        strOptions.append(" paramsNames=\"_wsName\"");
		        strOptions.append(">" + dataSourceName + "</option>");
		        i++;
	    	
	    	} // end if datasource is allowed for group
    	} // end for all datasource
    	
	    // The error key tells apart "no sources at all" from "none visible to this user"; then the
	    // "i3v9" adapter's init XML is loaded so the XML-based getters still have an elementInit.
	    if (isRelevantDataSourceExist == false) {
	        if (listDataSource == null || listDataSource.size() == 0)
	            setGeneralError("edit.message.noDataSource");
	        else
	            setGeneralError("edit.message.noDataSourceGroup");            
		    	    
		    // get the element init of the new adapter - from SDK
	    	sdkObject = SDKManager.getSDKObject(portletName, portletContextName, "i3v9");
	    	this.elementInit = sdkObject.getInitXML();
			this.wsName = "i3v9";
			try {
				// If that adapter is not found, wsAddress keeps its previous value.
				this.wsAddress = AdaptersUtil.getAdapterDefaultAddress(this.wsName);
			}
			catch (AdapterNotFoundException e) {
				
			} 
	    	
	    	return "";
	    }
    	strOptions.append("</select>");

    	return strOptions.toString();
    }
	
	/**
	 * Builds a DecodeList from the renderers element, preselecting the stored "_view" value; it
	 * returns "" if the object cannot be created.
	 */
	public String getRenderers() {
		String idObj = "_view";

		String htmlObj = "";
		BaseObject obj = (BaseObject)getObject("DecodeList", elementInit.getChild("renderers"), resWebapp, resGeneral, getObjectValue(idObj), editMap);
		if (obj != null) {
			htmlObj = obj.getStrHTML();
		}
		return htmlObj;
	}

	public String getComment() {
		String val = getObjectValue("_comment");
		if (val == null) {
			val = "";
		}
		return "<textarea name=\"_comment\" style=\"width:100%;height:36;padding: 5px 0px;\">" + escapeHtml(val) + "</textarea>";
	}

	/**
	 * Replaces the five HTML-special characters; for example, a<"b" becomes a&lt;&quot;b&quot;.
	 * The text must not be null, which getComment ensures.
	 */
	private static String escapeHtml(String text) {
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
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

	public String getDynamicObjects() {
		try {
			StringBuffer html = new StringBuffer(300);
			String htmlObjRow = null;

			Element dynamicObjects = this.elementInit.getChild("dynamic-objects");
			if (dynamicObjects == null) {
				return "";
			}

			List objects = dynamicObjects.getChildren("dynamic-object");
			html.append("<table id=\"tblDynamicObjects\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
			for (int i = 0; i < objects.size(); i++) {
				Element xmlNode = (Element)objects.get(i);
				String id = xmlNode.getAttributeValue("id");

				try {
					htmlObjRow = (String)this.hashHtmlObjects.get("html_" + id);
				} catch (Exception e) {
					htmlObjRow = null;
				}

				// Cached rows, including ones that an earlier object's influence rendered, are
				// reused instead of being requested again.
				if ((htmlObjRow == null) || (htmlObjRow.equals(""))) {
					htmlObjRow = handleDynamicObject(id, xmlNode);
					// The first recorded error aborts the whole table, so a partial table is never
					// returned.
					if ((!errorGeneral.equals("")) || (!errorResponse.equals("")))
						return "";
				}
				if (i != 0) {
					html.append("<tr><td class=\"linesSpace\"></td></tr>");
				}
				html.append(htmlObjRow);
			}
			html.append("</table>");
			return html.toString();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Renders one dynamic object as a table row, fetching its options from the web service first
	 * when it has an adapter-param, and caches the row.
	 */
	private String handleDynamicObject(String idObj, Element elementDynamicObj) {
		StringBuffer html = new StringBuffer(200);
		try {
			m_loggerEdit.debug("Retrieve the dynamic object " + idObj);
			
			if (elementDynamicObj == null) {
				// A null element comes from an influence call, which knows only the id.
				elementDynamicObj = getElementDynamicObject(idObj);
			}
			
			Element adapterParam = elementDynamicObj.getChild("adapter-param");

			if (adapterParam != null) {
				// requestId travels in editMap with the web service request and identifies which
				// object the data is for.
				this.editMap.put("requestId", new String[] {idObj});
				
				WSResponse res = Util.getDataFromWS(this.wsName, this.wsAddress, this.editMap, getAdapterParamText(adapterParam));
				if (res == null) {
					m_loggerEdit.warn(Util.getLoggerMessages("errorEditRequest", new Object[]{idObj}));
					setResponseError("edit.error.dynamicObj");
					return "";
				}

				String errorCode = res.getErrorCode();
				// An error code of "0" or null means success; any other code is kept as the
				// response error key.
				if ((errorCode != null) && (!errorCode.equals("0"))) {
					setResponseError(errorCode);
					return "";
				}

				Element xeResponse = Util.getElementFromString(res.getResponse());
				// Normalises the response to one rows element: the root itself, else the first
				// descendant rows, else all descendant row elements gathered into a new rows
				// element. Example: <data><row/><row/></data> becomes <rows><row/><row/></rows>.
				if (!xeResponse.getName().equals("rows")) {
					Iterator rows = xeResponse.getDescendants(new ElementFilter("rows"));
					if (rows.hasNext()) {
						xeResponse = (Element)rows.next();
					} else {
						rows = xeResponse.getDescendants(new ElementFilter("row"));

						Element rowsElement = Util.getElementFromString("<rows></rows>");
						while (rows.hasNext()) {
							rowsElement.addContent((Element)((Element)rows.next()).clone());
						}
						xeResponse = rowsElement;
					}
				}

				// This replaces the definition element's children inside elementInit, so the
				// object built below reads the fetched rows.
				elementDynamicObj.setContent((Element)xeResponse.clone());
			}

			String type = elementDynamicObj.getAttributeValue("type");

			// The type attribute names the class in the dynamicObjects package; a null result
			// makes getStrHTML throw, which ends in the general error below.
			BaseObject obj = (BaseObject)getObject(type, elementDynamicObj, this.resWebapp, this.resGeneral, getObjectValue(idObj), this.editMap);
			String htmlObj = obj.getStrHTML();

			html.append("<tr>");

			String caption = elementDynamicObj.getAttributeValue("caption");
			if (caption != null) {
				String valign = "center";
				// A textarea's label aligns to the top, other labels to the centre.
				if (type.equals("Textarea")) {
					valign = "top";
				}
				html.append("<td nowrap class=\"labelPadding\"\" valign=\"" + valign + "\">" + this.resWebapp.get(caption) + "</td>");
			}
			else {
				html.append("<td></td>");
			}

			html.append("<td align=\"left\" width=\"100%\">" + htmlObj + "</td>");
			html.append("</tr>");

			String retVal = html.toString();
			this.hashHtmlObjects.put("html_" + idObj, retVal);

			String idObjInfluence = elementDynamicObj.getAttributeValue("influence");
			if ((idObjInfluence != null) && (!idObjInfluence.equals(""))) {
				// The influenced object is re-rendered and re-cached now, so it reflects the
				// updated editMap; its returned row is not used here.
				handleDynamicObject(idObjInfluence, null);
			}
			return retVal;
		}
		catch (Exception e) {
			setGeneralError("edit.error.dynamicObj");
			m_loggerEdit.warn(Util.getLoggerMessages("errorDynamicObj", new Object[]{idObj}), e);
		}
		return "";
	}

	/**
	 * Returns null when no dynamic object has the id; the dynamic-objects element must exist.
	 */
	private Element getElementDynamicObject(String idObj) {
		List objects = this.elementInit.getChild("dynamic-objects").getChildren("dynamic-object");
		for (int i = 0; i < objects.size(); i++) {
			Element xmlNode = (Element)objects.get(i);
			String id = xmlNode.getAttributeValue("id");
			if (id.equals(idObj)) {
				return xmlNode;
			}
		}
		return null;
	}

	/**
	 * Returns the first value of the parameter, or null when it is absent or not a non-empty
	 * String array.
	 */
	public String getObjectValue(String paramName) {
		String val = null;
		try {
			val = ((String[])this.editMap.get(paramName))[0];
		} catch (Exception e) {
		}
		return val;
	}

	public Resource getGeneralResource() {
		return this.resGeneral;
	}

	public Resource getWebappResource() {
		return this.resWebapp;
	}

	public String getGeneralError() {
		if (errorGeneral.equals(""))
			return "";
		// The key is resolved by Util.getAnyResource using both the webapp and the general
		// resources.
		return Util.getAnyResource(errorGeneral, resWebapp, resGeneral);
	}

	public String getResponseError() {
		if (errorResponse.equals(""))
			return "";
		return Util.getAnyResource(errorResponse, resWebapp, resGeneral);
	}

	/**
	 * Records an error only while none is recorded yet, so the first failure's key is the one
	 * shown.
	 */
	private void setGeneralError(String error) {
		if (errorGeneral == "") {
			errorGeneral = error;
		}
	}

	private void setResponseError(String error) {
		if (errorResponse == "") {
			errorResponse = error;
		}
	}

	/**
	 * Matches group names exactly and case-sensitively.
	 */
	private boolean isUserInGroup(String groupName) {
		for (int iGroup = 0; iGroup < lstUserGroups.size(); iGroup++) {
			UserGroupModel group = (UserGroupModel)lstUserGroups.get(iGroup);
			if (group.getName().equals(groupName)) {
				return true;
			}
		}
		return false;
	}

	private String getAdapterParamText(Element elem) {
		if (elem == null) {
			return "";
		}
		String strText = elem.getText();
		if (strText == null)
			return "";
		return strText;
	}

	/**
	 * Instantiates a dynamicObjects class through its (Element, Resource, Resource, String,
	 * HashMap) constructor; any failure is logged and gives null.
	 */
	private static Object getObject(String strClassName, Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam)
	{
		Class classObject = null;
		Constructor constructor = null;
		try {
			classObject = Class.forName("com.sydalia.portal.edit.dynamicObjects." + strClassName);

			Class[] arrParamClasses = new Class[] { Element.class, Resource.class, Resource.class, String.class, HashMap.class };

			constructor = classObject.getDeclaredConstructor(arrParamClasses);

			Object[] arguments = new Object[] { xmlElement, resWebapp, res, value, hashParam };

			return constructor.newInstance(arguments);
		} catch (Exception e) {
			m_loggerEdit.error("Could not create the dynamic object " + strClassName, e);
		}
		return null;
	}
	
	/**
	 * True only when the name is non-null and equals the name of a source visible to this user.
	 */
	private boolean isDataSourceFound(String selectedDatasourceName, List<I3DataSource> listDataSource) {
		Boolean dataSourceFound = false;

		for (int i = 0; i < listDataSource.size(); i++) {
	    	I3DataSource datasource = listDataSource.get(i);
	    	String group = null;
			try {
				group = datasource.getGroup();
			}
			catch(Exception ex) {
			}
	    	if (group == null || group.equals("") ||  isUserInGroup(group) == true) {
		        String dataSourceName = datasource.getName();
		        if (selectedDatasourceName != null && selectedDatasourceName.equals(dataSourceName)) {
		  		  dataSourceFound = true;
		        }
	    	
	    	} // end if datasource is allowed for group
    	} // end for all datasource
		
		return dataSourceFound;
	}

}
