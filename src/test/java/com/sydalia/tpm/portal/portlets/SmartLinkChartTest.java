/*
 * Checks the XML that the SmartLink chart portlet produces. Each test renders the portlet through
 * WebPortletsTest.view, then serves the resource ID found in the render's resourceURL on the same
 * session and parses the answer. mainChart picks the single chart out of that answer, and item
 * picks the dataset entry for a given time stamp. The last test calls RowSetUtil.mergeRowSets
 * directly on small row lists.
 */
package com.sydalia.tpm.portal.portlets;

import static com.sydalia.tpm.portal.portlets.WebPortletsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydalia.portal.shared.Util;
import com.sydalia.stubs.i3adapter.I3AdapterServer;
import com.sydalia.tpm.portal.PortletTestSupport;
import com.sydalia.tpm.portal.utils.RowSetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;

/**
 * The SmartLink chart portlet's renderer path against the i3 adapter stand-in: the chart XML its thread leaves in the session.
 */
public class SmartLinkChartTest {

	@BeforeClass
	public static void startAdapter() throws Exception {
		I3AdapterServer.startForTests();
	}

	/* renders the portlet, then fetches its resource URL, which answers once the thread has stored the chart */
	private static Element chartAnswer(String... prefs) throws Exception {
		// The name-value pairs become preferences before rendering; passing no pairs keeps the
		// portlet's defaults.
		MockRenderRequest request = view("SmartLinkChart", prefs);
		// The resource ID is the run of word characters after resourceID=. String.valueOf turns a
		// missing attribute into the text null, so find fails instead of a NullPointerException
		// being thrown.
		Matcher id = Pattern.compile("resourceID=([\\w]+)").matcher(String.valueOf(request.getAttribute("resourceURL")));
		assertTrue(id.find());
		MockResourceRequest resourceRequest = new MockResourceRequest(id.group(1));
		// The resource request shares the render's session, and a newly initialised portlet serves
		// it rather than the one that rendered.
		resourceRequest.setSession(request.getPortletSession());
		MockResourceResponse response = new MockResourceResponse();
		PortletTestSupport.initPortlet("SmartLinkChart").serveResource(resourceRequest, response);
		return Util.getElementFromString(response.getContentAsString());
	}

	private static Element mainChart(Element answer) {
		// Fails unless the answer holds exactly one chart element under charts.
		assertEquals(1, answer.getChild("charts").getChildren("chart").size());
		return answer.getChild("charts").getChild("chart");
	}

	private static Element item(Element chart, String timeStamp) {
		// A linear search over the dataset children for the one whose x_y_AxisElement equals the
		// time stamp; the first match wins.
		for (Object item : chart.getChild("dataset").getChildren()) {
			if (((Element)item).getAttributeValue("x_y_AxisElement").equals(timeStamp)) {
				return (Element)item;
			}
		}
		throw new AssertionError("no item at " + timeStamp);
	}

	@Test
	public void chartHoldsSubTechSeriesAndVolumeLine() throws Exception {
		// This expandRenderer value gives the chart without events: there is no plot series, and
		// the title carries no events wording.
		Element chart = mainChart(chartAnswer("expandRenderer", "i3.edit.display.vm-off"));
		Element attributes = chart.getChild("visualAttributes");
		assertTrue(attributes.getAttributeValue("comment").startsWith("http://i3-east.example:8080/i3/smartlink?envId=10&entity=ROOT_ACTIVITY"));
		assertEquals("Online Banking Application Overview", attributes.getAttributeValue("caption") + " " + attributes.getAttributeValue("title"));
		// 2 SmartLink app-tiers x 9 sub-techs, then the volume line; no plot series
		assertEquals(19, chart.getChildren("series").size());
		assertEquals("LineSeries0", ((Element)chart.getChildren("series").get(0)).getAttributeValue("yField"));
		// LineSeries0 carries the volume of each item, and items have no PlotSeries0 attribute
		// when events are off.
		assertEquals("6400", item(chart, "2026-12-02 00:00:00.0").getAttributeValue("LineSeries0"));
		assertEquals(null, item(chart, "2026-12-02 00:00:00.0").getAttributeValue("PlotSeries0"));
		List<Element> legend = chart.getChild("legend").getChildren();
		assertEquals("Servlet Volume", legend.get(0).getAttributeValue("legendText") + " " + legend.get(legend.size() - 1).getAttributeValue("legendText"));
	}

	@Test
	public void eventsAreMergedAtTheirTimeStamps() throws Exception {
		// With the default preferences the chart includes events: the title changes and the event
		// plot becomes the first series.
		Element chart = mainChart(chartAnswer());
		assertEquals("Application Overview with Events", chart.getChild("visualAttributes").getAttributeValue("title"));
		assertEquals("PlotSeries0", ((Element)chart.getChildren("series").get(0)).getAttributeValue("yField"));
		// a quarter of the highest volume (6400), the event count as its display value
		assertEquals("1600 3", item(chart, "2026-12-02 00:00:00.0").getAttributeValue("PlotSeries0") + " "
				+ item(chart, "2026-12-02 00:00:00.0").getAttributeValue("PlotSeries0DisplayValue"));
		// A time stamp without an event gets no PlotSeries0 attribute at all, not a zero.
		assertEquals(null, item(chart, "2026-12-03 00:00:00.0").getAttributeValue("PlotSeries0"));
		assertEquals("Event", ((Element)chart.getChild("legend").getChildren().get(chart.getChild("legend").getChildren().size() - 1)).getAttributeValue("legendText"));
		// i3 times are GMT: at 09:00 for a user in Tokyo, whatever the server's zone
		TimeZone server = TimeZone.getDefault();
		// The server zone is moved to New York to show that it plays no part. Tokyo is nine hours
		// ahead of GMT, so an event at 00:00:00 GMT lands at 09:00:00 in the item key.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		System.setProperty("portal.user.timezone", "Asia/Tokyo");
		try {
			assertEquals("3", item(mainChart(chartAnswer()), "2026-12-02 09:00:00.0").getAttributeValue("PlotSeries0DisplayValue"));
		} finally {
			// The default zone and the property are global to the JVM, so both are restored even
			// if the assertion fails.
			TimeZone.setDefault(server);
			System.clearProperty("portal.user.timezone");
		}
	}

	@Test
	public void noRowsStoresTheErrorAnswer() throws Exception {
		// Environment 40 has no rows, so the stored answer is a description text instead of
		// charts.
		Element answer = chartAnswer("envId", "40");
		assertEquals("No data available for the selected time frame.", answer.getChildText("description"));
	}

	@Test
	public void mergeRowSetsCopiesMatchingRowsOrTheFiller() throws Exception {
		List<Element> first = new ArrayList<Element>();
		first.add(Util.getElementFromString("<row><TS>1</TS></row>"));
		first.add(Util.getElementFromString("<row><TS>2</TS></row>"));
		List<Element> second = new ArrayList<Element>();
		second.add(Util.getElementFromString("<row><KEY>2</KEY><N>7</N></row>"));
		// Rows in first are keyed by TS and matched against KEY in second. With a null filler, the
		// unmatched row at TS 1 gets second's field names with 0, and the row at TS 2 gets KEY and
		// N copied from its match.
		RowSetUtil.mergeRowSets(first, second, "TS", "KEY", null);
		assertEquals("<row><TS>1</TS><KEY>0</KEY><N>0</N></row><row><TS>2</TS><KEY>2</KEY><N>7</N></row>",
				Util.getStringFromElement(first.get(0)) + Util.getStringFromElement(first.get(1)));
		List<Element> alone = new ArrayList<Element>();
		alone.add(Util.getElementFromString("<row><TS>1</TS></row>"));
		// With nothing in second to match, the filler's children, E here, are appended to the
		// unmatched row.
		RowSetUtil.mergeRowSets(alone, new ArrayList<Element>(), "TS", "KEY", Util.getElementFromString("<filler><E>99</E></filler>"));
		assertEquals("<row><TS>1</TS><E>99</E></row>", Util.getStringFromElement(alone.get(0)));
	}
}
