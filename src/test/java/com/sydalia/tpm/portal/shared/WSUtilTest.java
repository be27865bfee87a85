/*
 * Checks WSUtil's helpers: creating the config folder, converting XML text to and from elements,
 * resource messages, mapping a logical system to its SID, and formatting times and numbers.
 */
package com.sydalia.tpm.portal.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WSUtilTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void configFolderIsMadeWhenMissing() throws Exception {
		// STR_CONFIG_PATH is a writable static, so it is put back in finally for the other tests.
		String shipped = WSUtil.STR_CONFIG_PATH;
		File missing = new File(m_tmp.getRoot(), "config");
		try {
			WSUtil.STR_CONFIG_PATH = missing.getPath() + "/";
			assertEquals(missing.getPath() + "/", WSUtil.getConfigFolder());
			assertTrue(missing.isDirectory());
		} finally {
			WSUtil.STR_CONFIG_PATH = shipped;
		}
	}

	@Test
	public void elementAndStringConvert() {
		Element request = new Element("request").setAttribute("name", "Acme\u00AE").setText("x");
		String text = WSUtil.getStringFromElement(request);
		// The attribute comes back single-quoted, with the non-ASCII sign as a character
		// reference; text that isn't XML gives null rather than an exception.
		assertEquals("<request name='Acme&#xae;'>x</request>", text);
		assertEquals("Acme\u00AE", WSUtil.getElementFromString(text).getAttributeValue("name"));
		assertNull(WSUtil.getElementFromString("not xml"));
	}

	@Test
	public void messagesAndLogicalSystems() {
		assertEquals("Could not reach the adapter i3v9 at http://h:1", WSUtil.getMessageFromResource("adapter.error.unreachable", new Object[] { "i3v9", "http://h:1" }));
		// An unknown key comes back as the key itself.
		assertEquals("adapter.noSuchKey", WSUtil.getMessageFromResource("adapter.noSuchKey"));
		assertEquals("PRD", WSUtil.getSIDByLogicalSystem("PRDCLNT100"));
		assertNull(WSUtil.getSIDByLogicalSystem("NOSUCHSYSTEM"));
	}

	@Test
	public void timeFormatsAndRounding() {
		// 1 day, 1 hour, 1 minute, 1.26 seconds
		assertEquals("1d 01:01:01.3", WSUtil.getTimeFormat("90061.26", PortletsConstants.DisplayFormats.DURATION_FORMAT));
		// 90061.26 s is 25 h 1 min 1.26 s; the average form keeps the 25 hours instead of
		// splitting off a day, and both forms round the seconds to one decimal.
		assertEquals("25:01:01.3", WSUtil.getTimeFormat("90061.26", PortletsConstants.DisplayFormats.AVG_DURATION_FORMAT));
		assertEquals("90061.26", WSUtil.getTimeFormat("90061.26", "number"));
		assertEquals(2.35, WSUtil.roundNumber(2.346, 2), 0);
	}
}
