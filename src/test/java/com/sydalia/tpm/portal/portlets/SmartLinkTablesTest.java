/*
 * Renders the Transactions, Locations, Users and Applications portlets through
 * WebPortletsTest.view and table, then counts marks in the returned HTML: data rows, coloured
 * sub-tech cells and links. The number of coloured cells comes from app-tiers times sub-techs in
 * each row, and the number of sub-techs depends on the i3 server behind the proxy. The last two
 * tests run SMTUtil and RequestDispatcher against the in-memory EngineManagerAPI that engine
 * builds.
 */
package com.sydalia.tpm.portal.portlets;

import static com.sydalia.tpm.portal.portlets.WebPortletsTest.table;
import static com.sydalia.tpm.portal.portlets.WebPortletsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydalia.portal.shared.Util;
import com.sydalia.stubs.i3adapter.I3AdapterServer;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.dispatch.RequestDispatcher;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockRenderRequest;

/**
 * Transactions, Locations, Users and Applications against the i3 adapter stand-in, and the SmartLink rules they rest on.
 */
public class SmartLinkTablesTest {

	@BeforeClass
	public static void startAdapter() throws Exception {
		I3AdapterServer.startForTests();
	}

	/**
	 * Counts matches by splitting: n matches give n + 1 pieces. For example, xAyA split on A with
	 * limit -1 gives x, y and an empty string, so the count is 2. The -1 keeps trailing empty
	 * pieces, so a match at the very end still counts; part is read as a regular expression.
	 */
	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	public void transactionsShowNineSubTechBreakdown() throws Exception {
		MockRenderRequest request = view("Transactions");
		String html = table(request, "tableData");
		// Two data rows, each with 2 app-tiers of 9 sub-techs, give 2 x 18 = 36 coloured cells
		// below.
		assertEquals(2, count(html, "class=\"dataRow\""));
		assertTrue(html.contains("i3-east.example:8080/i3/smartlink?envId=10&amp;entity=ROOT_ACTIVITY") && html.contains(">/bank/login.do</a>"));
		// 2 SmartLink app-tiers x 9 sub-techs; the custom exit captioned from the proxy's registry
		assertEquals(36, count(html, "background-color:#"));
		assertTrue(html.contains("Servlet - Java Tier: 15.9%") && html.contains("Payments Exit - Java Tier"));
		// A sub-tech's cell width is its percentage, the same 15.9 that its tooltip shows.
		assertTrue(html.contains("width:15.9%;border-right:0; padding-left:0; padding-right:0; background-color:#2182b7"));
		// After rendering, the source preference holds the technology codes JE and WW as XML.
		assertEquals("<source><object>JE</object><object>WW</object></source>", request.getPreferences().getValue("source", ""));
	}

	@Test
	public void locationsShowSixSubTechBreakdown() throws Exception {
		// Environment 20 on proxy-west is a server with six sub-techs, so the 24 coloured cells
		// are a multiple of 6 rather than of 9.
		String html = table(view("Locations", "envId", "20", "proxyId", "2", "proxyName", "proxy-west"), "tableData");
		assertTrue(html.contains("i3-west.example:8443/i3/smartlink?envId=20&amp;entity=ROOT_LOCATION") && html.contains(">Chicago</a>"));
		assertEquals(24, count(html, "background-color:#"));
		assertTrue(html.contains("Order Queue Exit - .NET Tier: 7.4%"));
	}

	@Test
	public void usersLinkToTheUserEntityOrNeedFiveSubTechs() throws Exception {
		String html = table(view("Users"), "tableData");
		// Each user row links to the ROOT_USER entity, and there are two such links here.
		assertEquals(2, count(html, "entity=ROOT_USER"));
		// The server behind proxy-legacy has too few sub-techs, so the portlet sets errorMessage
		// instead of table data.
		MockRenderRequest request = view("Users", "envId", "30", "proxyId", "3", "proxyName", "proxy-legacy");
		assertEquals("This view needs an i3 server with at least 5 SmartLink sub-technologies.", request.getAttribute("errorMessage"));
	}

	@Test
	public void applicationsShowEachSmartLinkEnvironment() throws Exception {
		String html = table(view("Applications"), "topWebTransactions");
		assertTrue(html.contains(">Online Banking</a>") && html.contains(">Trading</a>"));
		assertTrue(html.contains("https://i3-west.example:8443/i3/smartlink?envId=20"));
		assertTrue(html.contains("/images/default/critical.gif") && html.contains(">Login response time above SLA&nbsp;"));
		// each environment's breakdown by its own i3 version: 2 app-tiers x 9 (proxy-east) and x 6 (proxy-west)
		for (String row : html.split("<tr class=\"dataRow\">")) {
			if (row.contains(">Online Banking</a>")) {
				assertEquals(18, count(row.substring(row.indexOf("Servlet - Java Tier")), "background-color:#"));
			} else if (row.contains(">Trading</a>")) {
				assertEquals(12, count(row.substring(row.indexOf("ASP.NET - .NET Tier")), "background-color:#"));
			}
		}
		// Two chart images point into the sessions folder.
		assertEquals(2, count(html, "src='/framework/sessions/"));
	}

	@Test
	public void applicationsWithoutSmartLinkEnvironment() throws Exception {
		String port = System.getProperty("i3.adapter.port");
		// A second server whose data holds no SmartLink app-tier. The port property is switched to
		// it, then restored in finally, where the server is also stopped.
		I3AdapterServer legacy = I3AdapterServer.start(0, new File("../src/test/resources/i3-no-smartlink.xml"));
		System.setProperty("i3.adapter.port", String.valueOf(legacy.getPort()));
		try {
			MockRenderRequest request = view("Applications");
			assertEquals("No application with a SmartLink app-tier could be fetched.", request.getAttribute("errorMessage"));
		} finally {
			System.setProperty("i3.adapter.port", port);
			legacy.stop();
		}
	}

	/* an engine that answers the app-tiers request and the registry's custom technology text */
	private static EngineManagerAPI engine(final String rows) {
		// getRowsetByName answers null. getRowsetByRequest tells the registry lookup apart from
		// the app-tiers request by the technology-text-C1 text it contains.
		return new EngineManagerAPI() {
			public Element getRowsetByName(String name) {
				return null;
			}

			public Element getRowsetByRequest(String request) {
				if (request.contains("technology-text-C1")) {
					return Util.getElementFromString("<root><get><technology-text-C1>Billing Exit</technology-text-C1></get></root>");
				}
				// Any other request gets the given rows wrapped in a rowset; an empty string gives
				// a rowset with no rows.
				return Util.getElementFromString("<root><rowset>" + rows + "</rowset></root>");
			}
		};
	}

	private static final String TIERS = "<row><TECH_CODE>JE</TECH_CODE><APPTIER_ORDER>1</APPTIER_ORDER><APPTIER_NAME>J</APPTIER_NAME></row>"
			+ "<row><TECH_CODE>OR</TECH_CODE><APPTIER_ORDER>2</APPTIER_ORDER><APPTIER_NAME>O</APPTIER_NAME></row>"
			+ "<row><TECH_CODE>WW</TECH_CODE><APPTIER_ORDER>0</APPTIER_ORDER><APPTIER_NAME>W0</APPTIER_NAME></row>"
			+ "<row><TECH_CODE>DN</TECH_CODE><APPTIER_ORDER>3</APPTIER_ORDER><APPTIER_NAME>D</APPTIER_NAME></row>";

	@Test
	public void apptierOrderKeepsOrderedSmartLinkTiersAndNumbersTheirColumns() throws Exception {
		EngineManagerAPI engine = engine(TIERS);
		// Of the four rows only J and D come back, ordered by APPTIER_ORDER 1 and then 3; O and W0
		// are dropped.
		List<Element> apptiers = SMTUtil.getApptierOrder(engine);
		assertEquals("J D", apptiers.get(0).getChildText("APPTIER_NAME") + " " + apptiers.get(1).getChildText("APPTIER_NAME"));
		// With 6 sub-techs and two tiers, the request asks for 12 percentage columns numbered 1 to
		// 12.
		String request = SMTUtil.getSmtRequest(engine, "Transactions", "6", apptiers);
		assertEquals(12, count(request, "name=\"RES_PERCENT_"));
		assertTrue(request.contains("RES_PERCENT_12\"") && !request.contains("RES_PERCENT_13\""));
		// an app-tier's sub-tech columns follow its APPTIER_ORDER; the custom caption is the registry's text
		List<Element> fields = SMTUtil.getTransactionBreakDownFields(engine, null, "RES_PERCENT_", null, apptiers, "6");
		assertEquals("RES_PERCENT_13 ASP.NET - D", fields.get(6).getAttributeValue("id") + " " + fields.get(6).getAttributeValue("caption"));
		// J's fifth sub-tech is the custom one, captioned with the registry text Billing Exit.
		assertEquals("RES_PERCENT_5 Billing Exit - J", fields.get(4).getAttributeValue("id") + " " + fields.get(4).getAttributeValue("caption"));
	}

	@Test
	public void dispatcherFailsWhenAWorkerFails() throws Exception {
		MockPortletPreferences pf = new MockPortletPreferences();
		pf.setValue("_wsName", "i3v9");
		Element env = Util.getElementFromString("<environment><ENV_ID>10</ENV_ID><PROXY_ID>1</PROXY_ID><PROXY_NAME>proxy-east</PROXY_NAME><ENV_NAME>x</ENV_NAME></environment>");
		try {
			// engine("") answers an empty rowset for the single environment. collectResponse must
			// surface the failure as an exception with a non-empty message.
			new RequestDispatcher(pf, engine(""), Arrays.asList(env)).collectResponse();
			fail("a failed worker must fail the dispatcher");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().length() > 0);
		}
	}
}
