package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.uiObjects.tableRender.table.TableRenderer;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.shared.I3ServerPortUtil;
import com.sydalia.tpm.portal.table.TopWebPagesStackBar;
import com.sydalia.tpm.portal.table.TopWebUsersI3URL;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;

/**
 * Shows the top web users table. It reuses the pages stack bar and then adds the users URL to each
 * row.
 */
public class TopWebUsersPortlet extends BasicTpmPortlet {

    // init the view jsp
    protected String getViewJsp() {
	return "/jsp/tableDoView.jsp";
    }

    protected void setRenderObjectsOnRequest(RenderRequest renderRequest)
	    throws Exception {
	// topWebUsersRows contains all the rows (messing with stcukbar and URL)
	List<Element> topWebUsersRows = new ArrayList<Element>();

	// init the engine manager
	EngineManagerAPI engineManager = InitManager(renderRequest);
	// init the i3 port util
	I3ServerPortUtil serverPortUtil = new I3ServerPortUtil(renderRequest.getPreferences());

	// Availability is checked before the rows are decorated, so an empty result never reaches the
	// stack bar or URL builders.
	topWebUsersRows = BasicTpmPortlet.extractRows(engineManager
		.getRowsetByName("TopWebUsers"));

	// check data available
	checkDataAvailable(topWebUsersRows);

	// add stuckbar to the list
	topWebUsersRows = new TopWebPagesStackBar().addExpandToRowList(renderRequest,
		topWebUsersRows, _resWebApp, getPortletName());

	// add the URL to the list
	topWebUsersRows = new TopWebUsersI3URL(serverPortUtil.getI3GuiPort(),
		serverPortUtil.getI3GuiServer(), serverPortUtil.getI3GuiProtocol())
		.addExpandToRowList(renderRequest, topWebUsersRows, _resWebApp, getPortletName());
	// The current time is appended to the table id so that each render gets a distinct id.
	TableRenderer topWebUsersRenderer = new TableRenderer(topWebUsersRows,
		extractFields("TopWebUsersFields", this), _resWebApp, _formatter, "statments_"
			+ getPortletName() + System.currentTimeMillis());
	renderRequest.setAttribute("tableData", topWebUsersRenderer);
    }

    @Override
    protected Object getDefaultPortletWidth() {
	return "970";
    }
}
