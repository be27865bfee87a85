/*
 * Builds the applications table. It fetches the logged-in user's environments, keeps only those
 * with at least one app tier whose technology is JE, DN or WW, and lets a RequestDispatcher
 * collect the table rows for them. The rows then pass through three decorators in turn, each
 * receiving the previous one's output. A TableRenderer is then stored as the "topWebTransactions"
 * request attribute for the fisheye table page.
 */
package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.uiObjects.tableRender.table.TableRenderer;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.dispatch.RequestDispatcher;
import com.sydalia.tpm.portal.shared.TPMFormatTypes;
import com.sydalia.tpm.portal.shared.UserLoginUtil;
import com.sydalia.tpm.portal.table.ApplicationSLAOvertimeTable;
import com.sydalia.tpm.portal.table.BreakDownBar;
import com.sydalia.tpm.portal.table.SMTTableApplication;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;

public class ApplicationsPortlet extends BasicTpmPortlet
{
    /* (non-Javadoc)
     * @see com.sydalia.tpm.portal.portlets.BasicTpmPortlet#getViewJsp()
     */
    protected String getViewJsp()
    {
        return "/jsp/tableWithFisheyeDoView.jsp";
    }

    /* (non-Javadoc)
     * @see com.sydalia.tpm.portal.portlets.BasicTpmPortlet#setRenderObjectsOnRequest(javax.portlet.RenderRequest)
     */
    protected void setRenderObjectsOnRequest(RenderRequest renderRequest) throws Exception
    {
        List<Element> applicationsRows = new ArrayList<Element>();

        EngineManagerAPI engineManager = InitManager(renderRequest);
        List<Element> environmentsList = fetchEnvironments(renderRequest, engineManager);
        RequestDispatcher dispatcher = new RequestDispatcher(renderRequest.getPreferences(), engineManager, environmentsList);
        applicationsRows = dispatcher.collectResponse();

        checkDataAvailable(applicationsRows);
        
        // Order matters since each decorator works on the list returned by the one before; the
        // SLA-overtime decorator is the only one given an empty portlet name.
        applicationsRows = new ApplicationSLAOvertimeTable(engineManager, this, renderRequest).addExpandToRowList(renderRequest, applicationsRows, _resWebApp, "");      	
        applicationsRows = new SMTTableApplication(TPMFormatTypes.STUCK_BAR_FULL, "", "").addExpandToRowList(renderRequest, applicationsRows, _resWebApp, getPortletName());
        applicationsRows = new BreakDownBar(extractFields("ApplicationsFields", this), this, engineManager).addExpandToRowList(renderRequest, applicationsRows, _resWebApp, getPortletName());

        // Appending the current time in milliseconds gives each render a distinct table id.
        TableRenderer applicationsRenderer = new TableRenderer(applicationsRows, extractFields("ApplicationsFields", this), _resWebApp, _formatter, "statments_" + getPortletName() + System.currentTimeMillis());

        renderRequest.setAttribute("topWebTransactions", applicationsRenderer);
    }
    
    private List<Element> fetchEnvironments(RenderRequest renderRequest, EngineManagerAPI engineManager) throws Exception
    {
		String loginUserId = UserLoginUtil.getLoginUserId(renderRequest.getPreferences());
        // The "envs" request template carries the placeholder "!~loginUserId!~", and every
        // occurrence is replaced with the current user's id.
        String envSRequest = Util.getStringFromElement(ResourceUtil.getRequest("envs"));
        envSRequest = envSRequest.replace("!~loginUserId!~",  loginUserId);

        Element environments = null; 
           
        try
        {
        	environments = engineManager.getRowsetByRequest(envSRequest);            	
        	if (environments == null)
        	{
        		// Throwing here sends a null reply into the same catch, so a failed call and a
        		// null reply both surface as one localized I3ServerResponseException.
        		throw new Exception("");				
        	}
        }
        catch (Exception e)
        {
            throw new I3ServerResponseException(_resWebApp.get("web.transaction.ApplicationsPortlet.couldNotFetchApplications"));
        }	
	
        List<Element> environmentsListWithSmartLinkApptiers = new ArrayList<Element>();
        // Expects the reply shaped as response/environments/environment.
        List<Element> environmentsList = environments.getChild("response").getChild("environments").getChildren("environment");

        for (Element env : environmentsList)
        {
        	// Matching environments are cloned, giving copies with no parent so they can be handed
        	// on apart from the reply document.
        	if (isSmartLink(env))
        		environmentsListWithSmartLinkApptiers.add((Element)env.clone());
        }

		// Having environments but none that qualify is reported with the same message as a failed
		// fetch.
		if (environmentsListWithSmartLinkApptiers.size() == 0)
		{
			throw new I3ServerResponseException(_resWebApp.get("web.transaction.ApplicationsPortlet.couldNotFetchApplications"));
		}
		
		return environmentsListWithSmartLinkApptiers;		
    }

    private boolean isSmartLink(Element env)
    {
    	List<Element> apptiers = env.getChild("app-tiers").getChildren();
        for (Element apptier : apptiers)
		{
			// Returns true at the first tier whose APPTIER_TECHNOLOGY is JE, DN or WW; e.g. tiers
			// DB then WW give true at the second tier, and DB alone gives false.
			if (apptier.getChildText("APPTIER_TECHNOLOGY").equals("JE") |
				apptier.getChildText("APPTIER_TECHNOLOGY").equals("DN") |
				apptier.getChildText("APPTIER_TECHNOLOGY").equals("WW"))
				return true;
		}
		return false;
    }

    /**
     * Overriding default width for this specific portlet
     *
     * @return Default width for portlet construction
     */
    protected Object getDefaultPortletWidth()
    {
        // Wider than the alerts portlet's 450 to fit the applications table.
        return "970";
    }
}
