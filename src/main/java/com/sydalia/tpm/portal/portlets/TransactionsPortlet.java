package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.shared.Util;
import com.sydalia.portal.uiObjects.tableRender.table.TableRenderer;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.shared.I3ServerPortUtil;
import com.sydalia.tpm.portal.shared.I3VersionCheckUtil;
import com.sydalia.tpm.portal.shared.TPMFormatTypes;
import com.sydalia.tpm.portal.table.BreakDownBar;
import com.sydalia.tpm.portal.table.SMTTable;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;

/**
 * Shows the transactions table, with a stack bar, a URL and a per-tier breakdown bar added to each
 * row.
 */
public class TransactionsPortlet extends BasicTpmPortlet {

    // init the view jsp
    protected String getViewJsp() {
	return "/jsp/tableDoView.jsp";
    }

    protected void setRenderObjectsOnRequest(RenderRequest renderRequest)
	    throws Exception {
	// the list for the rows of the table(mucking with stuckbar and URL)
	List<Element> topTransactionsRows = new ArrayList<Element>();

	// init the engine manager
	EngineManagerAPI engineManager = InitManager(renderRequest);

	// init I3ServerPortUtil
	I3ServerPortUtil serverPortUtil = new I3ServerPortUtil(renderRequest
		.getPreferences());

	// this is used to detertment i3 version
	String numOfSubTechs = I3VersionCheckUtil.getI3Version(renderRequest
		.getPreferences());

	// prepare the Xml of the source and get the source elements
	List<Element> apptiers = SMTUtil
		.getApptierOrder(engineManager);
	Element source = SMTUtil.getSourceElements(apptiers);

	// set the source for the requests
	PortletPreferences pf = renderRequest.getPreferences();
	// The source must be in the preferences before the SMT request below is built, because the
	// request relies on it.
	pf.setValue("source", Util.getStringFromElement(source));

	topTransactionsRows = BasicTpmPortlet
		.extractRows(engineManager.getRowsetByRequest(SMTUtil
			.getSmtRequest(engineManager,
				"Transactions",
				numOfSubTechs, apptiers)));

	// check data available
	checkDataAvailable(topTransactionsRows);

	// add stuckbar and URL to the list
	topTransactionsRows = new SMTTable(
		TPMFormatTypes.STUCK_BAR_FULL,
		serverPortUtil.getI3GuiPort(), serverPortUtil.getI3GuiServer(),
		serverPortUtil.getI3GuiProtocol()).addExpandToRowList(
		renderRequest, topTransactionsRows, _resWebApp,
		getPortletName());

	// get the breakdown formater
	BreakDownBar breakDownBarTable = new BreakDownBar(
		getBreakdownFormatter(extractFields("TransactionsFields", this),
			engineManager, renderRequest, apptiers, numOfSubTechs));

	// add the break down analyzer to the list
	topTransactionsRows = breakDownBarTable.addExpandToRowList(
		renderRequest, topTransactionsRows, _resWebApp,
		getPortletName());

	// The fields are extracted a second time here, so the table uses its own copy rather than the
	// list given to the breakdown formatter.
	TableRenderer transactionsRenderer = new TableRenderer(
		topTransactionsRows, extractFields("TransactionsFields", this),
		_resWebApp, _formatter, "statments_" + getPortletName()
			+ System.currentTimeMillis());
	renderRequest.setAttribute("tableData", transactionsRenderer);
    }

    @Override
    protected Object getDefaultPortletWidth() {
	// Narrower than the other tables, which default to 970.
	return "450";
    }
}
