/*
 * Checks how the engine loads recorded responses and property files from the class path.
 * I3DataRetrieverStub answers a request element according to its request_name, and ResourceUtil
 * reads XML and property values, with or without defaults. Every failure case goes through
 * assertError, which expects a PortletErrorException whose message is the resource code.
 */
package com.sydalia.tpm.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydalia.tpm.engine.resources.ResourceUtil;

import java.util.Arrays;
import java.util.Map;

import org.jdom.Element;
import org.junit.Test;

/**
 * Recorded responses and engine properties, from the test's own files in src/test/resources (on the class path).
 */
public class EngineResourcesTest {

	// "../config/responses/" + this folder climbs back into the test classes folder, where the class loader finds it
	private static final String RESPONSES = "../../test-classes/responses/recorded";

	@Test
	public void stubAnswersTheRecordedResponseOfTheRequest() throws Exception {
		// The request_name attribute picks the recorded response. Changing it on the same element
		// to an unknown name makes the file lookup fail.
		Element request = new Element("request").setAttribute("request_name", "getLoginUserId");
		Element answer = new I3DataRetrieverStub(RESPONSES).getWSResponse(request);
		assertEquals("1001", answer.getChild("rowsets").getChild("rowset").getChild("row").getChildText("USER_ID"));
		request.setAttribute("request_name", "noSuchRequest");
		assertError("engine.error.stub.cannotReadResponseFile", () -> new I3DataRetrieverStub(RESPONSES).getWSResponse(request));
	}

	@Test
	public void resourceUtilReadsXmlAndProperties() throws Exception {
		assertEquals("response", ResourceUtil.getXml("responses/recorded/getLoginUserId.xml").getName());
		assertError("engine.error.requests.canNotFindRequest", () -> ResourceUtil.getXml("responses/recorded/none.xml"));

		assertTrue(ResourceUtil.getI3LaunchUrlTemplate("alerts").contains("@i3Server"));
		assertError("engine.error.properties.canNotFindProperty", () -> ResourceUtil.getI3LaunchUrlTemplate("noSuchEntity"));

		assertEquals("30", ResourceUtil.getStringProperty("engineTest", "timeout"));
		// The three-argument form returns the default only when the key is missing; a key that is
		// present wins, as the 30 shows.
		assertEquals("30", ResourceUtil.getStringProperty("engineTest", "timeout", "60"));
		assertEquals("60", ResourceUtil.getStringProperty("engineTest", "none", "60"));
		assertError("engine.error.properties.canNotFindProperty", () -> ResourceUtil.getStringProperty("engineTest", "none"));
		assertError("engine.error.properties.canNotFindProperty", () -> ResourceUtil.getStringProperty("noSuchFile", "timeout"));

		// pair holds two parts: First gives east and Second gives 8080, while a missing key falls
		// back to the default x.
		assertEquals("east", ResourceUtil.getCombinedPropertyFirst("engineTest", "pair", "x"));
		assertEquals("8080", ResourceUtil.getCombinedPropertySecond("engineTest", "pair", "x"));
		assertEquals("x", ResourceUtil.getCombinedPropertySecond("engineTest", "none", "x"));

		Map<String, String> all = ResourceUtil.getListProperties("engineTest");
		// Comparing the keySet as a list also pins the iteration order of the returned map, not
		// just its contents.
		assertEquals(Arrays.asList("alpha", "pair", "timeout", "zeta"), Arrays.asList(all.keySet().toArray()));
		assertEquals("last", all.get("zeta"));

		assertEquals("i3-insight-9.0.1-patch", ResourceUtil.getPatchName("9.0.1"));
		// An unknown version gives null, not an error.
		assertNull(ResourceUtil.getPatchName("1.0"));
		assertEquals("symdev -sid @sid list", ResourceUtil.getSymCliCommandTemplate("listDevices"));
		assertError("engine.error.properties.canNotFindProperty", () -> ResourceUtil.getSymCliCommandTemplate("none"));
	}

	/**
	 * A lambda target whose run may throw any exception, so every ResourceUtil call above fits it.
	 */
	interface Call {
		Object run() throws Exception;
	}

	/**
	 * fail throws an AssertionError, which this catch does not take, so a call that succeeds still
	 * fails the test. Any exception other than PortletErrorException passes through unchanged.
	 */
	private static void assertError(String code, Call call) throws Exception {
		try {
			call.run();
			fail("expected " + code);
		} catch (PortletErrorException e) {
			assertEquals(code, e.getMessage());
		}
	}
}
