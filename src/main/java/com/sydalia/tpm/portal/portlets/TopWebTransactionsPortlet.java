/*
 * Renders the top web transactions table, whose expanded rows depend on the expandRenderer
 * preference. Rows from the TopWebTransactions rowset first get stack bar and I3 URL columns from
 * TransactionsTable. One of three expanders then adds SLA-over-time, pages or response-over-time
 * detail. The finished table goes to the fisheye table JSP as a request attribute.
 */
package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.uiObjects.tableRender.table.TableRenderer;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.shared.I3ServerPortUtil;
import com.sydalia.tpm.portal.shared.TPMFormatTypes;
import com.sydalia.tpm.portal.table.TopWebTransactionsPagesTable;
import com.sydalia.tpm.portal.table.TopWebTransactionsResponseOvertimeTable;
import com.sydalia.tpm.portal.table.TopWebTransactionsSLAOvertimeTable;
import com.sydalia.tpm.portal.table.TransactionsTable;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;

public class TopWebTransactionsPortlet extends BasicTpmPortlet {

    // init the view jsp
    protected String getViewJsp() {
	return "/jsp/tableWithFisheyeDoView.jsp";
    }

    protected void setRenderObjectsOnRequest(RenderRequest renderRequest)
	    throws Exception {
	// topTransactionsRows contains all the rows (messing with stcukbar and
	// URL)
	List<Element> topTransactionsRows = new ArrayList<Element>();

	// init the engine manager
	EngineManagerAPI engineManager = InitManager(renderRequest);
	// init I3ServerPortUtil
	I3ServerPortUtil serverPortUtil = new I3ServerPortUtil(renderRequest
		.getPreferences());

	topTransactionsRows = BasicTpmPortlet.extractRows(engineManager
		.getRowsetByName("TopWebTransactions"));

	// check data available
	checkDataAvailable(topTransactionsRows);
	// Read once; the same value is passed to TransactionsTable and then picks the expander below.
	String tableRender = renderRequest.getPreferences().getValue(
		"expandRenderer", null);
	// add stuckbar and URL to the list
	topTransactionsRows = new TransactionsTable(
		TPMFormatTypes.STUCK_BAR_FULL,
		serverPortUtil.getI3GuiPort(), serverPortUtil.getI3GuiServer(),
		serverPortUtil.getI3GuiProtocol()).addExpandToRowList(
		renderRequest, topTransactionsRows, _resWebApp, tableRender);
	// Each expander is built from the engine manager, this portlet and the request, and is called
	// with an empty last argument, unlike TransactionsTable above.
	if ("i3.edit.display.sla-overtime".equals(tableRender)) {

	    topTransactionsRows = new TopWebTransactionsSLAOvertimeTable(
		    engineManager, this, renderRequest).addExpandToRowList(
		    renderRequest, topTransactionsRows, _resWebApp, "");
	} else if ("i3.edit.display.pages".equals(tableRender)) {

	    topTransactionsRows = new TopWebTransactionsPagesTable(
		    engineManager, this, renderRequest).addExpandToRowList(
		    renderRequest, topTransactionsRows, _resWebApp, "");
	} else if ("i3.edit.display.response-overtime".equals(tableRender)) {

	    topTransactionsRows = new TopWebTransactionsResponseOvertimeTable(
		    engineManager, this, renderRequest).addExpandToRowList(
		    renderRequest, topTransactionsRows, _resWebApp, "");
	} else {
	    // A missing preference, or any value other than the three listed, ends rendering with this
	    // error after the rowset has already been fetched and expanded.
	    throw new PortletErrorException("render parameter not supported");
	}

	// The id joins the portlet name with the current milliseconds, so renders at different
	// milliseconds get different ids.
	TableRenderer topWebTransactionsRenderer = new TableRenderer(
		topTransactionsRows, extractFields("TopWebTransactionsFields",
			this), _resWebApp, _formatter, "statments_"
			+ getPortletName() + System.currentTimeMillis());
	// Stored under topWebTransactions, not the tableData name the pages portlet uses.
	renderRequest.setAttribute("topWebTransactions",
		topWebTransactionsRenderer);
    }

    @Override
    protected Object getDefaultPortletWidth() {
	return "970";
    }
}
