/*
 * Builds the portlet edit form and submits it against a stub i3 adapter that is started once for
 * the class. The tests check which data sources, environments, applications and renderers the form
 * offers and selects. The form helper joins the parts in the JSP's order. The submit helper runs a
 * portlet action on the stored preferences before the request renders them. The user's groups come
 * from the portal.user.groups property, which is cleared after each test, and two tests swap a
 * static path or the adapter port and restore it in a finally block.
 */
package com.sydalia.portal.edit;

import static com.sydalia.tpm.portal.PortletTestSupport.initPortlet;
import static com.sydalia.tpm.portal.PortletTestSupport.render;
import static com.sydalia.tpm.portal.PortletTestSupport.renderRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.stubs.i3adapter.I3AdapterServer;
import com.sydalia.stubs.portal.PortletXml;
import com.sydalia.tpm.portal.PortletTestSupport;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class EditTest {

	/**
	 * Messages are compared with the general bundle's text, read with the default locale, instead
	 * of being spelled out in the tests.
	 */
	private static final ResourceBundle GENERAL = ResourceBundle.getBundle("content.General");

	@BeforeClass
	public static void startAdapter() throws Exception {
		I3AdapterServer.startForTests();
	}

	@After
	public void noGroups() {
		// Without this, the Finance group set by one test would reach the next, and
		// offersOnlyTheDataSourcesOfTheUsersGroups, which expects no i3 Finance source, could fail
		// depending on test order.
		System.clearProperty("portal.user.groups");
	}

	/* The parts of the edit form, built as edit.jsp builds them. */
	private static String form(Edit edit) {
		return edit.getAllDataSources() + edit.getDynamicObjects() + edit.getRenderers() + edit.getFields() + edit.getComment();
	}

	/* an action on the stored preferences; the request then renders what the action stored */
	private static void submit(GenericPortlet portlet, MockRenderRequest request, String internal, String... params) throws Exception {
		MockActionRequest action = new MockActionRequest();
		// The action writes into the portlet's stored preferences, and the same object is turned
		// into render preferences afterwards, so the render sees what processAction kept.
		PortletPreferences stored = PortletTestSupport.preferences(portlet.getPortletName());
		action.setPreferences(stored);
		// Sharing the render request's session lets the render see, or miss, what the action left
		// there, such as editMap.
		action.setSession(request.getPortletSession());
		action.setParameter("blnInternalSubmit", internal);
		// params holds name, value pairs: "envId", "20" sets envId to 20, and an odd count throws
		// at params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			action.setParameter(params[i], params[i + 1]);
		}
		portlet.processAction(action, new MockActionResponse());
		request.setPreferences(PortletXml.renderPreferences(stored));
	}

	@Test
	public void showsTheFormWithTheEnvironmentsOfTheAdapter() throws Exception {
		// With the Finance group the user is also offered i3 Finance besides i3 Production.
		System.setProperty("portal.user.groups", "Finance");
		GenericPortlet portlet = initPortlet("TopWebTransactions");
		String form = form(new Edit(renderRequest("TopWebTransactions"), portlet.getPortletConfig()));
		// The whole form is the failure message, so a miss shows what was built.
		assertTrue(form, form.contains("_wsName=\"i3v9\" value=\"i3 Production\" selected") && form.contains("value=\"i3 Finance\""));
		assertTrue(form.contains("<option value=\"10\" selected>Online Banking</option><option value=\"20\">Trading</option>") && !form.contains("Staging"));
		assertTrue(form.contains("<option value=\"102\" selected>Web Tier</option>") && !form.contains(".NET Tier"));
		assertTrue(form.contains("<option value=\"i3.edit.display.sla-overtime\" selected>SLA over time</option>"));
		assertTrue(form.contains("name=\"from\" id=\"from\" value=\"2026-12-01 00:00:00\"") && form.contains("name=\"_view\""));
		// the field's XML stands escaped in its checkbox's attribute
		assertTrue(form.contains("xmlDefinition=\"&lt;field id=&#39;EXPAND&#39; caption=&#39;fields.transaction&#39;"));
	}

	@Test
	public void savesTheSettingsAndShowsTheNewEnvironment() throws Exception {
		GenericPortlet portlet = initPortlet("Users");
		MockRenderRequest request = renderRequest("Users");
		form(new Edit(request, portlet.getPortletConfig()));
		// A real submit ("false") for the Trading environment, after which the stored preferences
		// hold the proxy name and the adapter parameter.
		submit(portlet, request, "false", "dataSource", "i3 Production", "_wsName", "i3v9", "envId", "20", "env", "Trading");
		PortletPreferences pf = request.getPreferences();
		assertEquals("proxy-west", pf.getValue("proxyName", null));
		assertEquals("Users", pf.getValue("adapterParam", null));
		assertNull(request.getPortletSession().getAttribute("editMap", PortletSession.PORTLET_SCOPE));
		render(portlet, request);
		assertNull(String.valueOf(request.getAttribute("errorMessage")), request.getAttribute("errorMessage"));
		String table = request.getAttribute("tableData").toString();
		// The table follows the saved environment: trader01 shows and jsmith does not.
		assertTrue(table.contains("trader01") && !table.contains("jsmith"));
	}

	@Test
	public void keepsTheValuesOfAnInternalSubmit() throws Exception {
		GenericPortlet portlet = initPortlet("TopWebPages");
		MockRenderRequest request = renderRequest("TopWebPages");
		// An internal submit ("true") changes only the form: it shows environment 20 and the new
		// date, while the stored envId stays 10.
		submit(portlet, request, "true", "dataSource", "i3 Production", "_wsName", "i3v9", "envId", "20", "from", "2026-12-02 00:00:00");
		Edit edit = new Edit(request, portlet.getPortletConfig());
		String form = form(edit);
		assertEquals("true", edit.getObjectValue("blnUseSession"));
		assertTrue(form.contains("<option value=\"20\" selected>Trading</option>") && form.contains("value=\"2026-12-02 00:00:00\""));
		assertTrue(form.contains("<option value=\"202\">Web Tier</option>") && !form.contains("Java Tier"));
		assertEquals("10", request.getPreferences().getValue("envId", null));
	}

	@Test
	public void offersOnlyTheDataSourcesOfTheUsersGroups() throws Exception {
		GenericPortlet portlet = initPortlet("Alerts");
		String sources = new Edit(renderRequest("Alerts"), portlet.getPortletConfig()).getAllDataSources();
		assertTrue(sources.contains("i3 Production") && !sources.contains("i3 Finance"));
		// A temporary adapters file whose only data source belongs to the Finance group; the user
		// has no group here, so no source is offered and the general error explains why.
		File adapters = new File("edit-test-adapters.xml");
		Files.write(adapters.toPath(), ("<adapters><adapter name=\"i3v9\" address=\"http://localhost:8091/i3adapter\">"
				+ "<data-source name=\"i3 Finance\" group=\"Finance\" i3user=\"finance\" i3password=\"finance2\"/></adapter></adapters>").getBytes("UTF-8"));
		// The static path is swapped for this test only, then restored and the file deleted in
		// finally, so the other tests read the usual adapters.
		String file = AdaptersUtil.ADAPTERS_FILE;
		AdaptersUtil.ADAPTERS_FILE = adapters.getPath();
		try {
			Edit edit = new Edit(renderRequest("Alerts"), portlet.getPortletConfig());
			assertEquals("", edit.getAllDataSources());
			assertEquals(GENERAL.getString("edit.message.noDataSourceGroup"), edit.getGeneralError());
		} finally {
			AdaptersUtil.ADAPTERS_FILE = file;
			adapters.delete();
		}
	}

	@Test
	public void showsTheFailedCallOfADynamicObject() throws Exception {
		GenericPortlet portlet = initPortlet("Alerts");
		String port = System.getProperty("i3.adapter.port");
		// Port 0 lets the system pick a free port, which closes when the try ends, so the adapter
		// address then points at a port with nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("i3.adapter.port", String.valueOf(socket.getLocalPort()));
		}
		try {
			Edit edit = new Edit(renderRequest("Alerts"), portlet.getPortletConfig());
			edit.getAllDataSources();
			assertEquals("", edit.getDynamicObjects());
			// The test expects no dynamic objects and the message of the ws.error.unreachable key.
			assertEquals(GENERAL.getString("ws.error.unreachable"), edit.getResponseError());
		} finally {
			System.setProperty("i3.adapter.port", port);
		}
	}
}
