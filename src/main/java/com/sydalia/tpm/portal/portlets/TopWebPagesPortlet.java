/*
 * Renders the top web pages table. It loads the TopWebPages rowset and checks that data is
 * available. It then passes the rows through the stack-bar expander and then the I3 URL expander,
 * each returning the list the next one takes. The resulting rows and the TopWebPagesFields
 * definitions go into a TableRenderer exposed to tableDoView.jsp as the tableData request
 * attribute.
 */
package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.uiObjects.tableRender.table.TableRenderer;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.shared.I3ServerPortUtil;
import com.sydalia.tpm.portal.table.TopWebPagesI3URL;
import com.sydalia.tpm.portal.table.TopWebPagesStackBar;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;

public class TopWebPagesPortlet extends BasicTpmPortlet {

    // init the view jsp
    protected String getViewJsp() {
	return "/jsp/tableDoView.jsp";
    }

    protected void setRenderObjectsOnRequest(RenderRequest renderRequest)
	    throws Exception {
	// topWebPagesRows contains all the rows(go througth the stuckbar and
	// URL manipulation)
	List<Element> topWebPagesRows = new ArrayList<Element>();

	// init the engine manager
	EngineManagerAPI engineManager = InitManager(renderRequest);
	// init I3ServerPortUtil
	I3ServerPortUtil serverPortUtil = new I3ServerPortUtil(renderRequest
		.getPreferences());

	topWebPagesRows = BasicTpmPortlet.extractRows(engineManager
		.getRowsetByName("TopWebPages"));
	// check data available
	checkDataAvailable(topWebPagesRows);
	// stuckbar setting
	topWebPagesRows = new TopWebPagesStackBar().addExpandToRowList(
		renderRequest, topWebPagesRows, _resWebApp, getPortletName());

	// for the i3 "URL" row
	topWebPagesRows = new TopWebPagesI3URL(serverPortUtil.getI3GuiPort(),
		serverPortUtil.getI3GuiServer(), serverPortUtil.getI3GuiProtocol())
		.addExpandToRowList(renderRequest, topWebPagesRows, _resWebApp,
			getPortletName());

	// The renderer id joins the portlet name with the current time in milliseconds, so renders at
	// different milliseconds get different ids.
	TableRenderer topWebPagesRenderer = new TableRenderer(topWebPagesRows,
		extractFields("TopWebPagesFields", this), _resWebApp, _formatter,
		"statments_" + getPortletName()
			+ System.currentTimeMillis());
	renderRequest.setAttribute("tableData", topWebPagesRenderer);
    }

    @Override
    protected Object getDefaultPortletWidth() {
	return "970";
    }
}
