package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.exceptions.ValidationException;
import com.sydalia.portal.portlets.MainPortlet;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.sdk.SDKManager;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.wsinterface.WSResponse;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.managers.I3RetrieverManager;
import com.sydalia.tpm.portal.shared.UserLoginUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.jdom.Element;

public abstract class BasicTpmPortlet extends MainPortlet {
	

	
	/**
	 * No-op by default. SmartLinkChartPortlet overrides it to run the save in the background.
	 */
	protected void doSaveServletResourceResponse(PortletPreferences pf,
			String strRendererClass, RenderRequest renderRequest,
			String resourceId, Resource res, Resource resWebApp,
			Formatter formatter, SDKObject sdkObject) throws Exception {
	}
	
	/**
	 * A new manager is built from the request's preferences on every call, so callers should
	 * create one per render and reuse it.
	 */
	protected EngineManagerAPI InitManager( RenderRequest renderRequest) throws PortletErrorException {	
		PortletPreferences pf = renderRequest.getPreferences();
		return new I3RetrieverManager(pf); 
	}
	
	@Override
	public void processAction(ActionRequest req, ActionResponse res)
			throws IOException, PortletException {
		// Without this flag the action does nothing at all: no session state and no preference is
		// touched.
		String blnInternalSubmit = req.getParameter("blnInternalSubmit");
		if ((blnInternalSubmit == null) || "".equals(blnInternalSubmit)){
			return;
		}
		// This is a shallow copy of the parameter map. The value arrays are shared with the
		// request.
		Map map= new HashMap();
		map.putAll(req.getParameterMap());
		PortletSession portletSession = req.getPortletSession();
		// "true" marks an intermediate submit: the form values are parked in the session under
		// editMap and no preference is written. Any other non-empty value is a final save.
		if ((blnInternalSubmit != null) && (blnInternalSubmit.equals("true"))) {
			portletSession.setAttribute("editMap", map, PortletSession.PORTLET_SCOPE);
		}else{
			portletSession.removeAttribute("editMap", PortletSession.PORTLET_SCOPE);
			PortletPreferences pf = req.getPreferences();
			for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
				String paramName = (String)iter.next();
				// Only the first value of a multi-valued parameter is stored.
				String paramVal = ((String[])map.get(paramName))[0];
				pf.setValue(paramName, paramVal);
		 	}
			// This reads _wsName after the loop, so a submitted _wsName is already in effect here.
			SDKObject sdk = SDKManager.getSDKObject(getPortletConfig().getPortletName(), getPortletConfig().getPortletContext().getPortletContextName(), pf.getValue("_wsName", ""));
			String adapterParamText = sdk.getAdapterParam(); 
			pf.setValue("adapterParam", adapterParamText);
			
			// This must run after the submitted values are set, because it reads envId and _wsName
			// from the preferences. It stores on a match, and the store below persists everything
			// else.
			storeProxyName(pf);
			
			pf.store();
		}
	}

	
	public Resource getResWebApp() {
		return _resWebApp;
	}
	public Formatter getFormatter() {
		return _formatter;
	}

    @Override
    protected void doEdit(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException {
        renderRequest.setAttribute("portletDefaultWidth", getDefaultPortletWidth());
        super.doEdit(renderRequest, renderResponse);
    }
    protected abstract Object getDefaultPortletWidth() ;
	
	protected void checkDataAvailable(List<Element> rows)throws I3ServerResponseException {
		// An empty list is reported as missing data (i3.error.110) and is not rendered as an empty
		// table.
		if (rows.size() == 0){
			throw new I3ServerResponseException(_res.get("i3.error.110"));
		}
	}
	
	/**
	 * Builds e.g. "breakdownbar[RES_PERCENT_1:red:Cap A,RES_PERCENT_2:blue:Cap B]". With no fields
	 * the result is "breakdownbar[]".
	 */
	public  String getBreakdownFormatter(List<Element> fields, EngineManagerAPI engineManager, RenderRequest renderRequest, List<Element> apptiers, String numOfSubTechs) throws Exception {
		List<Element> fieldsReversed = SMTUtil.getTransactionBreakDownFields( engineManager, this, "RES_PERCENT_", renderRequest, apptiers, numOfSubTechs);
		StringBuilder format = new StringBuilder();
		format.append("breakdownbar[");
		for (Element field : fieldsReversed) {
			format.append(field.getAttributeValue("id"));
			format.append(":");
			format.append(field.getAttributeValue("color"));
			format.append(":");
			format.append(field.getAttributeValue("caption"));
			format.append(","); 
		}
		// Drops the trailing comma, but only when at least one field was appended.
		if ( fieldsReversed.size() > 0){
			format.deleteCharAt(format.length() - 1);
		}
		format.append("]");
		return format.toString();
	}
	
	
	/**
	 * Looks up the proxy name of the configured environment and stores it in the preferences.
	 */
	protected void storeProxyName(PortletPreferences pf) throws PortletException {
		//store proxy name
		String envId = pf.getValue("envId", null);
		// Without an envId, proxyName and proxyId keep whatever values they had.
		if (envId != null) {
			try {
				String loginUserId = UserLoginUtil.getLoginUserId(pf);
				String envSRequest = Util.getStringFromElement(ResourceUtil.getRequest("envs"));
				envSRequest = envSRequest.replace("!~loginUserId!~" , loginUserId);
				String wsName = pf.getValue("_wsName", null);
				String wsAddress = AdaptersUtil.getAdapterDefaultAddress(wsName);
				WSResponse resData = Util.getDataFromWS(wsName, wsAddress, pf.getMap(),envSRequest);
				Element e = Util.getElementFromString(resData.getResponse());
				List<Element> environmentsList =e.getChild("response").getChild("environments").getChildren("environment"); 
				for (Element environment : environmentsList) {
					// The first environment with a matching ENV_ID wins. If none matches, nothing
					// is stored.
					if (environment.getChildText("ENV_ID").equals(envId)) {
						pf.setValue("proxyName", environment.getChildText("PROXY_NAME"));
						pf.setValue("proxyId", environment.getChildText("PROXY_ID"));
						pf.store();
						break;
					}
				}
			} catch(Exception err) {
				// Any failure in the lookup or parsing surfaces as a PortletException, which
				// aborts the save in processAction.
				throw new PortletException(err.getMessage(), err);
			}
			
		}
		
	}
	/**
	 * Null input gives an empty list. A rowset, even an empty one, gives clones of its rows.
	 * Otherwise an error element directly under the root, or under response, supplies the message.
	 * Failing both, the response counts as malformed.
	 */
	public static  List<Element>  extractRows(Element statementsData) throws I3ServerResponseException {
		List<Element> rows = null;
		if(statementsData == null){
			return new ArrayList<Element>();
		}
		Element rowset = statementsData.getChild("rowset");
		if(rowset != null){
			rows  = rowset.getChildren("row");
			List<Element> returnRows = new ArrayList<Element>();
			//to avoid touching the original list 
			for (Element row : rows) {
				returnRows.add((Element)row.clone());
			}
			return returnRows;
			
		}
		
		Element error = statementsData.getChild("error");
		if(error == null){
			Element response =  statementsData.getChild("response");
			if (response != null) {
				error = response.getChild("error");	
			}
		}
		if (error != null) {
			throw new  I3ServerResponseException(error.getChildText("description"));
		}else{
			throw new  I3ServerResponseException("Response Malformed Error : no rows were defined in the response(rowswets/rowset).");
		}
	}
	
	/**
	 * Reads sdk/fields/<tableName>.xml from disk on every call and returns clones. A fields
	 * element with no field children is rejected, as is a missing fields element.
	 */
	public static  List<Element>  extractFields(String tableName, GenericPortlet  portlet) throws ValidationException {
		PortletConfig portletConfig = portlet.getPortletConfig();
		String strWAPath = Util.STR_WEB_APP_PATH + "/" + portletConfig.getPortletContext().getPortletContextName();
		String strInitFilePath = strWAPath + "/sdk/fields/" +tableName +".xml";
		Element sdkElement =  Util.getXmlElementFromFile(strInitFilePath);
		List<Element> fieldsList = null;
		Element fieldsElm = sdkElement.getChild("fields");
		if(fieldsElm != null){
			fieldsList = fieldsElm.getChildren("field");
			if(fieldsList !=null && fieldsList.size() == 0){
				throw new ValidationException("Response Malformed Error : no fields were defined in the response(rowswets/fields/field).");
			} 
			List<Element> returnFieldsList = new ArrayList<Element>();
			//to avoid touching the original list 
			for (Element field : fieldsList) {
				returnFieldsList.add((Element)field.clone());
			}
			return returnFieldsList;
		}else {
			throw new  ValidationException("Response Malformed Error : no fields were defined in the response(rowswets/fields).");
		}
		
	}
	protected void setPortletNamePref( RenderRequest renderRequest) throws PortletException,IOException {
		PortletPreferences pf = renderRequest.getPreferences();
		// Sets the title only when no name is set yet and does not call store().
		if( pf.getValue("_portletName",null) == null ) {
			pf.setValue("_portletName",getTitle(renderRequest));
		}
	}

}
