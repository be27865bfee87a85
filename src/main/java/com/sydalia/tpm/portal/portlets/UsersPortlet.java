/*
 * Builds the users table for the view: after checking that the version read from the preferences
 * is at least 5, it fetches rows through the engine manager using the application-tier order,
 * passes them through SMTTable and then BreakDownBar, and stores a TableRenderer under the request
 * attribute "tableData" for the JSP named by getViewJsp. Each addExpandToRowList call receives the
 * list the previous step returned, so the SMTTable step always runs first and the renderer sees
 * the final list.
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

public class UsersPortlet extends BasicTpmPortlet {

    protected String getViewJsp() {
        return "/jsp/tableDoView.jsp";
    }

    @Override
    protected void setRenderObjectsOnRequest(RenderRequest renderRequest) throws Exception {
        String numOfSubTechs = I3VersionCheckUtil.getI3Version(renderRequest.getPreferences());

        // Integer.valueOf throws NumberFormatException if the version string is not a plain
        // integer; a value such as "4" stops rendering with the localized data-not-available
        // message.
        if (Integer.valueOf(numOfSubTechs) < 5) 
            throw new I3ServerResponseException(super._resWebApp.get("web.transaction.TPMDataNotAvailable"));
        
        List<Element> usersRows = new ArrayList<>();
        EngineManagerAPI engineManager = super.InitManager(renderRequest);

        I3ServerPortUtil serverPortUtil = new I3ServerPortUtil(renderRequest.getPreferences());
        List<Element> apptiers = SMTUtil.getApptierOrder(engineManager);
        usersRows = BasicTpmPortlet.extractRows(engineManager.getRowsetByRequest(SMTUtil.getSmtRequest(engineManager, "Users", numOfSubTechs, apptiers)));
        checkDataAvailable(usersRows);
        usersRows = new SMTTable(TPMFormatTypes.STUCK_BAR_FULL, serverPortUtil.getI3GuiPort()
                , serverPortUtil.getI3GuiServer(), serverPortUtil.getI3GuiProtocol()).addExpandToRowList(renderRequest, usersRows, super._resWebApp, this.getPortletName());
        usersRows = new BreakDownBar(getBreakdownFormatter(this.extractFields("UsersFields", this), engineManager, renderRequest, apptiers, numOfSubTechs))
                .addExpandToRowList(renderRequest, usersRows, super._resWebApp, this.getPortletName());

        // The table id ends with the current millisecond count, so two renders of the same portlet
        // get different ids.
        TableRenderer usersRenderer = new TableRenderer(usersRows,
                super.extractFields("UsersFields", this), super._resWebApp,
                super._formatter, "statments_" + getPortletName() + System.currentTimeMillis());
        renderRequest.setAttribute("tableData", usersRenderer);

    }
    
	@Override
	protected Object getDefaultPortletWidth() {
		return "450";
	}


}
