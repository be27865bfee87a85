/*
 * Renders the Alerts, TopWebPages, TopWebUsers and TopWebTransactions portlets against the
 * I3AdapterServer and checks the HTML each one leaves in a request attribute. view and table are
 * package-level helpers that the SmartLink tests import as well. view builds a render request from
 * the portlet's default preferences, overrides them with name-value pairs and renders it with a
 * newly initialised portlet. table then requires that no errorMessage was set.
 */
package com.sydalia.tpm.portal.portlets;

import static com.sydalia.tpm.portal.PortletTestSupport.initPortlet;
import static com.sydalia.tpm.portal.PortletTestSupport.render;
import static com.sydalia.tpm.portal.PortletTestSupport.renderRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydalia.portal.shared.Util;
import com.sydalia.stubs.i3adapter.I3AdapterServer;
import com.sydalia.tpm.portal.table.TopWebPagesI3URL;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;

/**
 * Alerts, Top Web Pages, Top Web Users and Top Web Transactions rendered through MainPortlet against the i3 adapter stand-in.
 */
public class WebPortletsTest {

	@BeforeClass
	public static void startAdapter() throws Exception {
		I3AdapterServer.startForTests();
	}

	/* renders the portlet with the given preferences (name, value, ...) and answers the request */
	static MockRenderRequest view(String portletName, String... prefs) throws Exception {
		MockRenderRequest request = renderRequest(portletName);
		// Preferences come as name, value pairs; an odd count would read past the end of the
		// array.
		for (int i = 0; i < prefs.length; i += 2) {
			request.getPreferences().setValue(prefs[i], prefs[i + 1]);
		}
		// A newly initialised portlet renders each request, and its output is left in the
		// request's attributes.
		render(initPortlet(portletName), request);
		return request;
	}

	static String table(MockRenderRequest request, String attribute) {
		assertEquals(null, request.getAttribute("errorMessage"));
		// The attribute holds the markup, and toString turns it into the string the tests search.
		return request.getAttribute(attribute).toString();
	}

	@Test
	public void alertsLinkEachRowToI3() throws Exception {
		String html = table(view("Alerts"), "tableData");
		// The ampersand between the query parameters is escaped as &amp; inside the href.
		assertTrue(html.contains("href='http://i3-east.example:8080/i3/alerts?envId=10&amp;proxyId=1'>Login response time above SLA</a>"));
		assertTrue(html.contains(">JDBC pool near its limit</a>"));
		assertTrue(html.contains("<td>04/12 14:40</td>"));
	}

	@Test
	public void topWebPagesShowRelativeBarsAndLinks() throws Exception {
		String html = table(view("TopWebPages"), "tableData");
		// The time frame goes into the link URL-encoded: %3C and %3E are the angle brackets, %20
		// is a space and %3A is a colon.
		assertTrue(html.contains("/i3/web/pages?envId=10&apptierId=102&tf=%3Cfrom%3E2026-12-01%2000%3A00%3A00"));
		// the slowest page (Transfer Funds, 2.31 s) fills the bar: 0.97 / 2.31 and 1.34 / 2.31
		assertTrue(html.contains("First Byte Time (Avg.): 0.970 sec"));
		assertTrue(html.contains("width:41.9%") && html.contains("width:58.0%"));
		assertTrue(html.contains(">Login</a>") && html.contains("<td>4,210</td>"));
		// A page title holding escaped markup must stay escaped in the link text.
		Element row = Util.getElementFromString("<row><PAGE_TITLE_NAME>Terms &amp; &lt;Conditions&gt;</PAGE_TITLE_NAME></row>");
		assertTrue(new TopWebPagesI3URL("8080", "i3", "http").expandHtmlElement(renderRequest("TopWebPages"), row, null, "").endsWith(">Terms &amp; &lt;Conditions&gt;</a>"));
	}

	@Test
	public void topWebUsersShowRelativeBarsAndLinks() throws Exception {
		// Environment 20 on proxy 2 switches the links to the west server and to https.
		String html = table(view("TopWebUsers", "envId", "20", "apptierId", "202", "proxyId", "2"), "tableData");
		assertTrue(html.contains("https://i3-west.example:8443/i3/web/users?envId=20&amp;apptierId=202"));
		assertTrue(html.contains(">trader01</a>") && html.contains(">trader02</a>"));
		assertTrue(html.contains("Response Time (Avg.): 1.360 sec"));
	}

	@Test
	public void topWebTransactionsSlaOvertimeWritesPieAndChart() throws Exception {
		MockRenderRequest request = view("TopWebTransactions");
		String html = table(request, "topWebTransactions");
		assertTrue(html.contains("graph=web-server-service-graph") && html.contains(">Transfer Funds</a>"));
		assertTrue(html.contains("Near Breach: 12.0%"));
		// Each match names a session folder and a numeric PNG file. Every one must exist as a file
		// on disk, and six are expected.
		Matcher images = Pattern.compile("src='/framework/sessions/(\\w+)/(\\d+\\.png)'").matcher(html);
		int count = 0;
		while (images.find()) {
			assertTrue(new File(Util.STR_ABS_SESSION_DIR_PATH + "/" + images.group(1), images.group(2)).isFile());
			count++;
		}
		assertEquals(6, count);
	}

	@Test
	public void topWebTransactionsResponseOvertimeAndPages() throws Exception {
		// expandRenderer picks the display: response-overtime links the scalability graph, and
		// pages lists the top pages.
		String html = table(view("TopWebTransactions", "expandRenderer", "i3.edit.display.response-overtime"), "topWebTransactions");
		assertTrue(html.contains("graph=web-server-scalability-graph") && html.contains("/framework/sessions/"));
		html = table(view("TopWebTransactions", "expandRenderer", "i3.edit.display.pages"), "topWebTransactions");
		assertTrue(html.contains("Top 3 Pages:") && html.contains(">/bank/transfer.jsp</DIV>"));
		// service time of /bank/login.jsp: 3120.5 + 1480.2
		assertTrue(html.contains(">4,600.7 sec<"));
	}

	@Test
	public void unsupportedRendererAndEmptyRowsetShowTheirMessage() throws Exception {
		// An unknown expandRenderer value sets errorMessage instead of table data, and so does an
		// environment with no rows.
		MockRenderRequest request = view("TopWebTransactions", "expandRenderer", "i3.edit.display.unknown");
		assertEquals("render parameter not supported", request.getAttribute("errorMessage"));
		request = view("Alerts", "envId", "40");
		assertEquals("No data available for the selected time frame.", request.getAttribute("errorMessage"));
	}

	@Test
	public void stackBarsSkipZeroAndReadLeadingDotValues() throws Exception {
		// G is written with a leading dot, Y is zero and R is empty. Only G yields a cell, and its
		// value reads as 0.5.
		org.jdom.Element row = Util.getElementFromString("<row><G>.5</G><Y>0</Y><R></R></row>");
		String bar = com.sydalia.tpm.portal.shared.TPMFormatter.formatStuckBar("", "stuckbar[G,Y,R]", row).m_strValue;
		assertEquals("<table style='width:100%' height=12px title=' OK: 0.5%' cellspacing='0' cellpadding='0'><tr>"
				+ "<td style='width:1.0%;border-right:0; padding-left:0; padding-right:0; background-color:GREEN'></td></tr></table>", bar);
	}
}
