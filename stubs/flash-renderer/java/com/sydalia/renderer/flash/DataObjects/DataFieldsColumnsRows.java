/*
 * Stand-in for the Flash chart renderer library (com.sydalia.renderer.flash), which is not available here.
 * It keeps what the portlets hand to the renderer: the fields, the rows of the data XML, the formatter and the user's time zone.
 */
package com.sydalia.renderer.flash.DataObjects;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.jdom.Element;

public class DataFieldsColumnsRows {

	private List<Element> m_fields;
	private List<Element> m_rows = new ArrayList<Element>();
	private Formatter m_formatter;
	private TimeZone m_timeZone;

	public DataFieldsColumnsRows(Resource res, Resource resWebApp, String contextPath, List<Element> fields, String dataXml,
			String rendererClass, Formatter formatter, TimeZone timeZone, Object extra) {
		m_fields = fields;
		m_formatter = formatter;
		m_timeZone = timeZone;
		Element root = Util.getElementFromString(dataXml);
		if (root != null && root.getChild("rowset") != null) {
			m_rows = root.getChild("rowset").getChildren();
		}
	}

	public List<Element> getFields() {
		return m_fields;
	}

	public List<Element> getRows() {
		return m_rows;
	}

	public Formatter getFormatter() {
		return m_formatter;
	}

	public TimeZone getTimeZone() {
		return m_timeZone;
	}
}
