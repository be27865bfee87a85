/*
 * Builds the Locations table for this portlet. It first checks that the server version is at least
 * 5. It then asks SMTUtil for the supported app tiers and a Locations request sized to them, and
 * fetches the rows through the engine. Two expand decorations are added to the rows in turn: a
 * stuck bar and a per-tier breakdown bar. The result is wrapped in a TableRenderer that the shared
 * table JSP reads from the request attribute "tableData".
 */
package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.uiObjects.tableRender.table.TableRenderer;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.shared.I3ServerPortUtil;
import com.sydalia.tpm.portal.shared.I3VersionCheckUtil;
import com.sydalia.tpm.portal.shared.TPMFormatTypes;
import com.sydalia.tpm.portal.table.BreakDownBar;
import com.sydalia.tpm.portal.table.SMTTable;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;

public class LocationsPortlet extends BasicTpmPortlet {

	protected String getViewJsp() {
		return "/jsp/tableDoView.jsp";
	}
	
	protected void setRenderObjectsOnRequest(RenderRequest renderRequest) throws Exception {
		String numOfSubTechs = I3VersionCheckUtil.getI3Version(renderRequest.getPreferences());
		// The version string is parsed as an integer, so a non-numeric value throws
		// NumberFormatException. The same value is passed on below as numOfSubTechs.
		if(Integer.valueOf(numOfSubTechs) < 5){
			throw new I3ServerResponseException(_resWebApp.get("web.transaction.TPMDataNotAvailable"));
		}
		
		List<Element> locationsRows = new ArrayList<Element>();
		EngineManagerAPI engineManager = InitManager(renderRequest);
		I3ServerPortUtil serverPortUtil = new I3ServerPortUtil(renderRequest.getPreferences());
		
		List<Element> apptiers = SMTUtil.getApptierOrder(engineManager);
			locationsRows = extractRows(engineManager.getRowsetByRequest(SMTUtil.getSmtRequest(engineManager, "Locations", numOfSubTechs, apptiers)));
			
		checkDataAvailable(locationsRows);
		locationsRows = new SMTTable(TPMFormatTypes.STUCK_BAR_FULL,serverPortUtil.getI3GuiPort(),
				serverPortUtil.getI3GuiServer(),serverPortUtil.getI3GuiProtocol()).addExpandToRowList(renderRequest, locationsRows, _resWebApp, getPortletName());
		// The formatter gets the same apptiers list and numOfSubTechs used to build the request,
		// so its field ids line up with the fetched columns.
		locationsRows = new BreakDownBar(getBreakdownFormatter(extractFields("LocationsFields", this) , engineManager, renderRequest, apptiers, numOfSubTechs))
		.addExpandToRowList(renderRequest, locationsRows, _resWebApp, getPortletName());
		// The current time in milliseconds is appended to the table id, so renders in different
		// milliseconds get distinct ids.
		TableRenderer locationsRenderer = new TableRenderer (locationsRows, extractFields("LocationsFields", this), _resWebApp, _formatter, "statments_" + getPortletName() + System.currentTimeMillis());
		renderRequest.setAttribute("tableData", locationsRenderer);
	}

    @Override
    protected Object getDefaultPortletWidth() {
        return "450";
    }
}
