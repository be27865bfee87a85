/*
 * Stand-in for the Flash chart renderer library. It computes, from the fields and rows it is given, the chart XML the Flash movie
 * would load: <renderer><charts> holding a plot chart for a field of type "plot", a line chart for the field of type "line" (whole
 * numbers), and the main stacked chart of the other series; each <chart> with visualAttributes, legend, xAxis, yAxis, toolTip,
 * its series (yField) and a dataset of one item per row.
 */
package com.sydalia.renderer.flash;

import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.jdom.Element;

public class RendererFactoryActivator {

	public static RendererUserAPI activate(final DataFieldsColumnsRows data, final VisualAttributesElement visualAttributes,
			final String baseUrl, final Formatter formatter) {
		return new RendererUserAPI() {
			public String toStringResultXML() {
				List<Element> plot = new ArrayList<Element>();
				List<Element> line = new ArrayList<Element>();
				List<Element> stack = new ArrayList<Element>();
				Element xField = data.getFields().get(0);
				for (Element field : data.getFields().subList(1, data.getFields().size())) {
					String type = field.getAttributeValue("type", "");
					(type.equals("plot") ? plot : type.equals("line") ? line : stack).add(field);
				}
				Element charts = new Element("charts");
				if (plot.size() > 0) {
					charts.addContent(chart("plot", xField, plot, false, data, visualAttributes, baseUrl));
				}
				charts.addContent(chart("line", xField, line, true, data, visualAttributes, baseUrl));
				charts.addContent(chart("stack", xField, stack, false, data, visualAttributes, baseUrl));
				Element root = new Element("renderer");
				root.addContent(charts);
				return Util.getStringFromElement(root);
			}
		};
	}

	private static Element chart(String type, Element xField, List<Element> fields, boolean wholeNumbers, DataFieldsColumnsRows data,
			VisualAttributesElement visualAttributes, String baseUrl) {
		Element chart = new Element("chart");
		chart.setAttribute("type", type);
		chart.addContent(visualAttributes.getXmlElement().setAttribute("baseUrl", baseUrl));
		chart.addContent(new Element("legend"));
		chart.addContent(new Element("xAxis").setAttribute("field", xField.getAttributeValue("id")));
		chart.addContent(new Element("yAxis").setAttribute("format", fields.size() > 0 ? fields.get(0).getAttributeValue("format", "") : ""));
		chart.addContent(new Element("toolTip").setAttribute("text", "{x}: {y}"));
		for (int k = 0; k < fields.size(); k++) {
			Element series = new Element("series");
			series.setAttribute("yField", "Series" + k);
			series.setAttribute("caption", fields.get(k).getAttributeValue("caption", ""));
			series.setAttribute("color", fields.get(k).getAttributeValue("color", ""));
			chart.addContent(series);
		}
		Element dataset = new Element("dataset");
		for (Element row : data.getRows()) {
			Element item = new Element("item");
			item.setAttribute("x_y_AxisElement", xValue(row.getChildText(xField.getAttributeValue("id")), data));
			for (int k = 0; k < fields.size(); k++) {
				Element field = fields.get(k);
				String value = row.getChildText(field.getAttributeValue("id"));
				double number = 0;
				try {
					number = Double.parseDouble(value);
				} catch (Exception e) {
				}
				item.setAttribute("Series" + k, wholeNumbers ? String.valueOf(Math.round(number)) : String.valueOf(number));
				item.setAttribute("Series" + k + "DisplayValue", data.getFormatter().format(value, field.getAttributeValue("format")).m_strValue);
			}
			dataset.addContent(item);
		}
		chart.addContent(dataset);
		return chart;
	}

	/*
	 * The x value of a row: its time stamp, which i3 gives in GMT, in the user's time zone.
	 */
	private static String xValue(String timeStamp, DataFieldsColumnsRows data) {
		try {
			SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
			target.setTimeZone(data.getTimeZone());
			SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			source.setTimeZone(TimeZone.getTimeZone("GMT"));
			return target.format(source.parse(timeStamp));
		} catch (ParseException e) {
			return timeStamp;
		} catch (NullPointerException e) {
			return "";
		}
	}
}
