/*
 * Drives the portal's i3 lookups over HTTP against an I3AdapterServer that is started once per
 * class: the login user id, the GUI server and port, the i3 version, rowsets and retriever
 * parameters. The system property i3.adapter.port decides which server a lookup reaches. Tests
 * that point it at another server save it first and restore it in a finally block, and the same is
 * done for AdaptersUtil.ADAPTERS_FILE. The preferences built by prefs choose the data source and
 * the proxy, and these in turn select the answers the server returns.
 */
package com.sydalia.tpm.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.stubs.i3adapter.I3AdapterServer;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.portal.managers.I3RetrieverManager;
import com.sydalia.tpm.portal.portlets.BasicTpmPortlet;
import com.sydalia.tpm.portal.shared.I3ServerPortUtil;
import com.sydalia.tpm.portal.shared.I3VersionCheckUtil;
import com.sydalia.tpm.portal.shared.UserLoginUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortletPreferences;

/** The i3 data path against the i3 adapter stand-in. */
public class I3DataPathTest {

	@BeforeClass
	public static void startAdapter() throws Exception {
		I3AdapterServer.startForTests();
	}

	/**
	 * Only dataSource and the proxy vary between tests; the service name, environment id and
	 * app-tier id stay fixed at i3v9, 10 and 102.
	 */
	private static MockPortletPreferences prefs(String dataSource, String proxyId, String proxyName) throws Exception {
		MockPortletPreferences pf = new MockPortletPreferences();
		pf.setValue("dataSource", dataSource);
		pf.setValue("_wsName", "i3v9");
		pf.setValue("envId", "10");
		pf.setValue("apptierId", "102");
		pf.setValue("proxyId", proxyId);
		pf.setValue("proxyName", proxyName);
		return pf;
	}

	@Test
	public void loginUserId() throws Exception {
		assertEquals("1001", UserLoginUtil.getLoginUserId(prefs("i3 Production", "1", "proxy-east")));
		String port = System.getProperty("i3.adapter.port");
		// Port 0 lets the server take any free port, which is read back with getPort; this server
		// serves the wrong-password data.
		I3AdapterServer wrongPassword = I3AdapterServer.start(0, new File("../src/test/resources/i3-wrong-password.xml"));
		try {
			System.setProperty("i3.adapter.port", String.valueOf(wrongPassword.getPort()));
			// A failed login returns an empty id rather than throwing.
			assertEquals("", UserLoginUtil.getLoginUserId(prefs("i3 Finance", "2", "proxy-west")));
		} finally {
			System.setProperty("i3.adapter.port", port);
			wrongPassword.stop();
		}
		// a password with markup characters reaches i3 as it is
		String password = "a&amp;b&lt;c'd";
		File data = new File("login-test-data.xml");
		// The same escaped password text is written into both the user data and the adapter's
		// data-source entry, so an XML parser reads the same characters from each. The id 1003
		// comes back only if those characters still match after the trip to the server.
		Files.write(data.toPath(), ("<i3><user name='ops' password=\"" + password + "\" USER_ID='1003' envs='10'/></i3>").getBytes("UTF-8"));
		File adapters = new File("login-test-adapters.xml");
		Files.write(adapters.toPath(), ("<adapters><adapter name='i3v9' address='http://localhost:" + port + "/i3adapter'>"
				+ "<data-source name='i3 Ops' group='' i3user='ops' i3password=\"" + password + "\"/></adapter></adapters>").getBytes("UTF-8"));
		I3AdapterServer ops = I3AdapterServer.start(0, data);
		// ADAPTERS_FILE is a static field that holds the adapters file path. Pointing it at the
		// temporary file and resetting it in finally keeps later tests on the usual file.
		String file = AdaptersUtil.ADAPTERS_FILE;
		try {
			AdaptersUtil.ADAPTERS_FILE = adapters.getPath();
			System.setProperty("i3.adapter.port", String.valueOf(ops.getPort()));
			assertEquals("1003", UserLoginUtil.getLoginUserId(prefs("i3 Ops", "1", "proxy-east")));
		} finally {
			AdaptersUtil.ADAPTERS_FILE = file;
			System.setProperty("i3.adapter.port", port);
			ops.stop();
			// Both files sit in the working directory and are removed so that a rerun starts
			// without them.
			data.delete();
			adapters.delete();
		}
	}

	@Test
	public void serverAndPort() throws Exception {
		I3ServerPortUtil util = new I3ServerPortUtil(prefs("i3 Production", "2", "proxy-west"));
		// Proxy 2 selects the west server's protocol, host and port; they are joined so that one
		// assertion checks all three.
		assertEquals("https i3-west.example 8443", util.getI3GuiProtocol() + " " + util.getI3GuiServer() + " " + util.getI3GuiPort());
	}

	@Test
	public void i3Version() throws Exception {
		// The version depends on the proxy: proxies 1, 2 and 3 give 9, 6 and 4.
		assertEquals("9", I3VersionCheckUtil.getI3Version(prefs("i3 Production", "1", "proxy-east")));
		assertEquals("6", I3VersionCheckUtil.getI3Version(prefs("i3 Production", "2", "proxy-west")));
		assertEquals("4", I3VersionCheckUtil.getI3Version(prefs("i3 Production", "3", "proxy-legacy")));
	}

	@Test
	public void lookupsFailWhenTheAdapterFails() throws Exception {
		String port = System.getProperty("i3.adapter.port");
		// Binding port 0 and closing the socket at once yields a port that was just free, so a
		// connection to it is expected to be refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("i3.adapter.port", String.valueOf(socket.getLocalPort()));
		}
		try {
			// The I3ServerPortUtil constructor and getI3Version both report the refused connection
			// as a PortletErrorException whose message is WS_ERROR_UNREACHABLE.
			assertEquals(Util.WS_ERROR_UNREACHABLE, failure(() -> new I3ServerPortUtil(prefs("i3 Production", "1", "proxy-east"))));
			assertEquals(Util.WS_ERROR_UNREACHABLE, failure(() -> I3VersionCheckUtil.getI3Version(prefs("i3 Production", "1", "proxy-east"))));
		} finally {
			System.setProperty("i3.adapter.port", port);
		}
	}

	/* the message of the portlet error that the lookup throws */
	private static String failure(Callable<Object> lookup) throws Exception {
		// Only PortletErrorException is caught. Any other exception leaves through the throws
		// clause, and a lookup that throws nothing ends in an AssertionError.
		try {
			lookup.call();
		} catch (PortletErrorException e) {
			return e.getMessage();
		}
		throw new AssertionError("the lookup did not fail");
	}

	@Test
	public void rowsets() throws Exception {
		I3RetrieverManager manager = new I3RetrieverManager(prefs("i3 Production", "1", "proxy-east"));
		// extractRows unwraps the rowset returned for a named request into its row elements;
		// TopWebPages yields 3 rows, with Login first.
		List<Element> pages = BasicTpmPortlet.extractRows(manager.getRowsetByName("TopWebPages"));
		assertEquals(3, pages.size());
		assertEquals("Login", pages.get(0).getChildText("PAGE_TITLE_NAME"));
		// A raw request text with a predicate for environment 20 and a column list; the row read
		// back holds the two requested percentage columns.
		String request = "<request request_name=\"Application\"><predicate key=\"ENV_ID\"><value>20</value></predicate>"
				+ "<columns><column name=\"RES_PERCENT_1\"/><column name=\"RES_PERCENT_7\"/></columns></request>";
		Element row = BasicTpmPortlet.extractRows(manager.getRowsetByRequest(request)).get(0);
		assertEquals("18.23 11.77", row.getChildText("RES_PERCENT_1") + " " + row.getChildText("RES_PERCENT_7"));
		try {
			BasicTpmPortlet.extractRows(manager.getRowsetByRequest("<request request_name=\"Nothing\"/>"));
			fail();
		} catch (I3ServerResponseException e) {
			// An unknown request name surfaces as an I3ServerResponseException carrying the
			// server's text, not as a portlet error.
			assertEquals("Unknown request Nothing (data set Nothing)", e.getMessage());
		}
	}

	@Test
	public void dataRetrieverParameters() throws Exception {
		I3DataRetriever fromPrefs = new I3DataRetriever(prefs("i3 Production", "1", "proxy-east"));
		String url = fromPrefs.getURLparameters();
		assertTrue(url.startsWith("WSName=i3v9&WSAddress=http://localhost:" + System.getProperty("i3.adapter.port") + "/i3adapter&prefs="));
		// 6 is the length of prefs=, so prefsPart is everything after it.
		String prefsPart = url.substring(url.indexOf("prefs=") + 6);
		// A retriever rebuilt from the name, the address and that prefs text must give back the
		// same comma-separated entries. Sets are compared, so only the entries must match, not
		// their order.
		I3DataRetriever fromString = new I3DataRetriever("i3v9", fromPrefs.getWSAddress(), prefsPart);
		String back = fromString.getURLparameters();
		assertEquals(set(prefsPart), set(back.substring(back.indexOf("prefs=") + 6)));
		// The rebuilt retriever also works against the server, answering the getI3ServerAndPort
		// request.
		Element answer = fromString.getWSResponse(ResourceUtil.getRequest("getI3ServerAndPort"));
		assertEquals("http://i3-east.example:8080", answer.getChild("rowset").getChild("row").getChildText("I3_UI_URL"));
	}

	/**
	 * Duplicates collapse in the set, so two lists that differ only in repeated entries compare
	 * equal.
	 */
	private static Set<String> set(String list) {
		return new HashSet<String>(Arrays.asList(list.split(",")));
	}
}
