package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.uiObjects.tableRender.table.TableRenderer;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.table.AlertsTable;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;

public class AlertsPortlet extends BasicTpmPortlet {

    /**
     * @return Path to jsp
     */
    protected String getViewJsp() {
        return "/jsp/tableDoView.jsp";
    }

    /**
     * Setting data on request for jsp to retrieve
     *
     * @param renderRequest a PortletRequest passed from doView
     * @throws Exception
     */
    protected void setRenderObjectsOnRequest(RenderRequest renderRequest) throws Exception {

        // Expansion and rendering run only after checkDataAvailable accepts the rows.
        List<Element> alertRows = new ArrayList<Element>();
        EngineManagerAPI engineManager = InitManager(renderRequest);
        alertRows = BasicTpmPortlet.extractRows(engineManager.getRowsetByName("Alerts"));

        checkDataAvailable(alertRows);

        alertRows = new  AlertsTable().addExpandToRowList(renderRequest, alertRows, _resWebApp, getPortletName());

        // The current time in the id gives each render its own table id.
        TableRenderer alertsRenderer = new TableRenderer(alertRows, extractFields("AlertsFields", this), _resWebApp, _formatter,
                "statments_" + getPortletName() + System.currentTimeMillis());

        renderRequest.setAttribute("tableData", alertsRenderer);
    }

    /**
     * Overriding default width for this specific portlet
     *
     * @return Default width for portlet construction
     */

    protected Object getDefaultPortletWidth() {
    	// The width is returned as a string, not a number.
    	return "450";
    }
}
