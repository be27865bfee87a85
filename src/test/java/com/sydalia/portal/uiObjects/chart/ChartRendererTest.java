/*
 * Tests the chart and raw-XML helpers of this package against a fixed XML string held in a
 * parameter map under the strData key. RawXmlHandler turns that map into row elements.
 * ChartRenderer draws those rows as PNG files in a per-session folder and returns HTML that points
 * at them. The first test follows that whole path; the second checks the handler on its own,
 * including how it fails.
 */
package com.sydalia.portal.uiObjects.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydalia.portal.exceptions.ValidationException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletMode;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class ChartRendererTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Three rows sit in the volume rowset and none in the empty one. Only the first row carries
	 * VMEV_EVENT_DATA, so the rows do not all have the same children.
	 */
	private static final String ROWS = "<rowsets><rowset id='volume'>"
			+ "<row><TIME_STAMP>2026-12-01 00:00:00</TIME_STAMP><REQ>120</REQ><ERR>3</ERR><AVG>1.25</AVG><RES_REQUESTS>100</RES_REQUESTS><VMEV_EVENT_DATA>1</VMEV_EVENT_DATA></row>"
			+ "<row><TIME_STAMP>2026-12-02 00:00:00</TIME_STAMP><REQ>150</REQ><ERR>0</ERR><AVG>0.8</AVG><RES_REQUESTS>110</RES_REQUESTS></row>"
			+ "<row><TIME_STAMP>2026-12-03 00:00:00</TIME_STAMP><REQ>90</REQ><ERR>7</ERR><AVG>2.5</AVG><RES_REQUESTS>105</RES_REQUESTS></row>"
			+ "</rowset><rowset id='empty'/></rowsets>";

	/**
	 * A fresh map on each call keeps one test's changes to the map out of the next; RawXmlHandler
	 * reads the XML from the strData key.
	 */
	private static HashMap<String, Object> data() {
		HashMap<String, Object> hmParams = new HashMap<String, Object>();
		hmParams.put("strData", ROWS);
		return hmParams;
	}

	/**
	 * The x-axis field comes second in this list, not first. REQ and ERR share the number format
	 * and AVG has a format of its own, which is what the PNG count in the first test rests on.
	 */
	private static List<Element> fields() {
		List<Element> fields = new ArrayList<Element>();
		fields.add(new Element("field").setAttribute("id", "REQ").setAttribute("caption", "Requests").setAttribute("format", "number").setAttribute("color", "blue"));
		fields.add(new Element("field").setAttribute("id", "TIME_STAMP").setAttribute("caption", "Time").setAttribute("format", "date").setAttribute("is-x-axis", "true"));
		fields.add(new Element("field").setAttribute("id", "ERR").setAttribute("caption", "Errors").setAttribute("format", "number").setAttribute("color", "red"));
		fields.add(new Element("field").setAttribute("id", "AVG").setAttribute("caption", "Average").setAttribute("format", "avg-duration-1"));
		return fields;
	}

	@Test
	public void seriesChartsGroupWritesOnePngPerFormatForEachSubClass() throws Exception {
		// Line is the only sub-class rendered maximized, so the size check covers both window
		// states.
		for (String subClass : new String[] { "Stack", "Line", "BaselineStack", "BaselineStackWithEvents" }) {
			boolean maximized = subClass.equals("Line");
			MockRenderRequest request = new MockRenderRequest(PortletMode.VIEW, maximized ? WindowState.MAXIMIZED : WindowState.NORMAL);
			PortletSession session = request.getPortletSession();
			Resource res = new Resource(Locale.ENGLISH);
			// _res and _resWebApp both hold the same Resource, and both are set in the session
			// before rendering.
			session.setAttribute("_res", res, PortletSession.PORTLET_SCOPE);
			session.setAttribute("_resWebApp", res, PortletSession.PORTLET_SCOPE);
			// The folder is named after the session id under the absolute sessions path; it is
			// made before rendering, and the loop below reads each PNG from it.
			File chartDir = new File(Util.STR_ABS_SESSION_DIR_PATH, session.getId());
			chartDir.mkdirs();

			List<Element> rows = RawXmlHandler.getRowsList(data(), "volume");
			ChartRenderer renderer = new ChartRenderer(rows, fields(), res, new Formatter(res, "webapp"), "c1", "Volume over time");
			String html = renderer.getHtmlChart(request, ChartRenderer.CHART_TYPE_SERIES_GROUP, subClass, "center", 300, 400);

			assertTrue(html.contains("Volume over time"));
			// The 300 and 400 passed to getHtmlChart do not appear as they are: a normal window
			// gives 410 by 306 and a maximized one 932 by 605.
			assertTrue(subClass, html.contains(maximized ? "width:932px;height:605px" : "width:410px;height:306px"));
			// Each match is a numeric PNG name in an image tag tied to an image map. Each file
			// must be non-empty on disk, and the names go into a Set so that only distinct files
			// are counted.
			Matcher img = Pattern.compile("src='/framework/sessions/" + session.getId() + "/(\\d+\\.png)' USEMAP='#map_").matcher(html);
			Set<String> pngs = new HashSet<String>();
			while (img.find()) {
				File png = new File(chartDir, img.group(1));
				assertTrue(subClass + " " + png, png.length() > 0);
				pngs.add(png.getName());
			}
			assertEquals(subClass, 2, pngs.size()); // one chart per format: number, avg-duration-1
		}
	}

	@Test
	public void rawXmlHandlerReadsRowsetsAndFields() throws Exception {
		// getFields gives 6 here, the child count of the first row, while the other two rows have
		// only 5.
		List rows = RawXmlHandler.getRowsList(data(), "volume");
		assertEquals(3, rows.size());
		List fields = RawXmlHandler.getFields(rows);
		assertEquals(6, fields.size());
		// Removal works in place on the list; TIME_STAMP is the only field expected to go, which
		// leaves REQ at the head.
		RawXmlHandler.removeNonNumericFields(fields);
		assertEquals("REQ", ((Element)fields.get(0)).getName());
		assertEquals(5, fields.size()); // TIME_STAMP dropped

		File file = new File(m_tmp.getRoot(), "rows.xml");
		// The saved file is read back, and its first rowset must still carry the id volume.
		RawXmlHandler.saveRowsDataToFile(file.getPath(), data());
		assertEquals("volume", Util.getXmlElementFromFile(file.getPath()).getChild("rowset").getAttributeValue("id"));

		// A rowset that exists but has no row elements fails with a ValidationException rather
		// than giving an empty list.
		try {
			RawXmlHandler.getRowsList(data(), "empty");
			fail();
		} catch (ValidationException e) {
			assertTrue(e.getMessage().contains("no rows"));
		}
		HashMap<String, Object> bad = new HashMap<String, Object>();
		// An unclosed root element is enough to make parsing fail.
		bad.put("strData", "<rowsets>");
		try {
			RawXmlHandler.DataToRowsets(bad);
			fail();
		} catch (ValidationException e) {
			assertTrue(e.getMessage().contains("not a valid xml"));
		}
	}
}
