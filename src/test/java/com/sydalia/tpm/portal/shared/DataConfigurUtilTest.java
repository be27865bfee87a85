/*
 * Checks that DataConfigurUtil writes a community's web-service name, data source and adapter
 * parameter to an XML file under catalina.home, and that a new instance reads them back and copies
 * them into portlet preferences. It also checks that a failed write or a missing catalina.home
 * ends in a PortletException.
 */
package com.sydalia.tpm.portal.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.portlet.PortletException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.portlet.MockPortletPreferences;

/**
 * CONFIG_XML_PATH is computed once, when the class is loaded: catalina.home is set before any test touches the class.
 */
public class DataConfigurUtilTest {

	/**
	 * Created once for the class and deleted after the last test, so both tests share the same
	 * catalina.home.
	 */
	@ClassRule
	public static TemporaryFolder s_tmp = new TemporaryFolder();
	private static File s_home;

	@BeforeClass
	public static void setCatalinaHome() throws Exception {
		s_home = s_tmp.getRoot();
		System.setProperty("catalina.home", s_home.getPath());
		assertEquals(s_home.getPath() + "/dataConfigureXML/", DataConfigurUtil.CONFIG_XML_PATH);
	}

	@Test
	public void storesAndReadsBackTheCommunityConfiguration() throws Exception {
		DataConfigurUtil config = new DataConfigurUtil("c42");
		assertFalse(config.checkIfDataExists("c42"));
		assertEquals("", config.getWsName());
		config.setWsName("i3v9");
		config.setDataSource("i3 Production");
		// Markup and a bare ampersand, which the file is expected to hold as one CDATA section
		// rather than escaped.
		config.setAdapterParam("<request a=\"1\">x & y</request>");
		config.store();

		File file = new File(s_home, "dataConfigureXML/c42DataConfigure.xml");
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<![CDATA[<request a=\"1\">x & y</request>]]>"));
		// A second instance has to read the file back, so the values can't come from the first
		// instance's memory.
		DataConfigurUtil again = new DataConfigurUtil("c42");
		assertTrue(again.checkIfDataExists("c42"));
		assertEquals("<request a=\"1\">x & y</request>", again.getAdapterParam());

		MockPortletPreferences pf = new MockPortletPreferences();
		again.updatePortletPreferencesFromXml(pf);
		assertEquals("i3v9", pf.getValue("_wsName", null));
		assertEquals("i3 Production", pf.getValue("dataSource", null));
		assertEquals("<request a=\"1\">x & y</request>", pf.getValue("adapterParam", null));

		// A directory where c44's file would go makes the write fail.
		new File(s_home, "dataConfigureXML/c44DataConfigure.xml").mkdirs();
		try {
			new DataConfigurUtil("c44").store();
			fail("a configuration that could not be written");
		} catch (PortletException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test
	public void refusesWithoutCatalinaHome() {
		// The class is already loaded by now, so this expects the constructor itself to check the
		// property.
		System.clearProperty("catalina.home");
		try {
			new DataConfigurUtil("c43");
			fail();
		} catch (PortletException e) {
			assertEquals("System property 'CATALINA_HOME' was not set, could not create configuration file", e.getMessage());
		} finally {
			System.setProperty("catalina.home", s_home.getPath());
		}
	}
}
