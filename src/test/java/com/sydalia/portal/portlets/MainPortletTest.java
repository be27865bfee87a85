/*
 * Renders the portlet against a stub i3 adapter that is started once for the class. A working
 * adapter gives the table view, whose tableData starts with "<table", and an adapter on a closed
 * port gives MainPortlet.ERROR_JSP with the failure in errorMessage.
 */
package com.sydalia.portal.portlets;

import static com.sydalia.tpm.portal.PortletTestSupport.initPortlet;
import static com.sydalia.tpm.portal.PortletTestSupport.render;
import static com.sydalia.tpm.portal.PortletTestSupport.renderRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydalia.stubs.i3adapter.I3AdapterServer;

import java.net.ServerSocket;

import javax.portlet.GenericPortlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

public class MainPortletTest {

	@BeforeClass
	public static void startAdapter() throws Exception {
		I3AdapterServer.startForTests();
	}

	@Test
	public void rendersTheViewWithTheTable() throws Exception {
		GenericPortlet portlet = initPortlet("Alerts");
		MockRenderRequest request = renderRequest("Alerts");
		MockRenderResponse response = render(portlet, request);
		// The assertion's message is the error itself, so a failing render shows why.
		assertNull(String.valueOf(request.getAttribute("errorMessage")), request.getAttribute("errorMessage"));
		assertEquals("/jsp/tableDoView.jsp", response.getIncludedUrl());
		assertTrue(request.getAttribute("tableData").toString().startsWith("<table"));
	}

	@Test
	public void showsTheExceptionMessageInPlace() throws Exception {
		GenericPortlet portlet = initPortlet("Alerts");
		MockRenderRequest request = renderRequest("Alerts");
		String port = System.getProperty("i3.adapter.port");
		int closedPort;
		// The socket takes a free port and closes with the try, leaving closedPort with nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("i3.adapter.port", String.valueOf(closedPort));
		try {
			MockRenderResponse response = render(portlet, request);
			assertEquals(MainPortlet.ERROR_JSP, response.getIncludedUrl());
			// The error must name the address it tried: localhost with that port.
			assertTrue(String.valueOf(request.getAttribute("errorMessage")).contains("localhost:" + closedPort));
		} finally {
			// The port is put back so that the other tests reach the stub again.
			System.setProperty("i3.adapter.port", port);
		}
	}
}
