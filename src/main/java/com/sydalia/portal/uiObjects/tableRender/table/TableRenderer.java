package com.sydalia.portal.uiObjects.tableRender.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;

import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * An HTML table of rows by fields: a header of the fields' captions and a row per data row, each cell the row's value
 * for the field's id in the field's format. The HTML columns the tables add are written as HTML with their tooltip as the
 * cell's title; a row's "expand" attribute (its fish-eye detail) follows it in a row of its own.
 */
public class TableRenderer {

	public static final List<String> HTML_COLUMNS = Arrays.asList("EXPAND", "LINK", "STUCKBAR", "STUCKBAR_RELATIVE", "BREAKDOWNBAR");

	private List<Element> m_rows;
	private List<Element> m_fields;
	private Resource m_resWebApp;
	private Formatter m_formatter;
	private String m_id;

	public TableRenderer(List<Element> rows, List<Element> fields, Resource resWebApp, Formatter formatter, String id) {
		m_rows = rows;
		m_fields = fields;
		m_resWebApp = resWebApp;
		m_formatter = formatter;
		m_id = id;
	}

	public String getId() {
		return m_id;
	}

	@Override
	public String toString() {
		StringBuilder html = new StringBuilder();
		html.append("<table id=\"").append(m_id).append("\" class=\"tpmTable\" cellspacing=\"0\" cellpadding=\"2\">");
		html.append("<tr class=\"headerRow\">");
		for (Element field : m_fields) {
			html.append("<th>").append(Util.escapeHtml(m_resWebApp.get(field.getAttributeValue("caption")))).append("</th>");
		}
		html.append("</tr>");
		for (Element row : m_rows) {
			html.append("<tr class=\"dataRow\">");
			for (Element field : m_fields) {
				String id = field.getAttributeValue("id");
				Element cell = row.getChild(id);
				if (HTML_COLUMNS.contains(id)) {
					String tooltip = cell == null ? null : cell.getAttributeValue("tooltip");
					html.append("<td");
					if (tooltip != null && !tooltip.equals("")) {
						html.append(" title=\"").append(Util.escapeHtml(tooltip)).append("\"");
					}
					html.append(">").append(cell == null ? "" : cell.getText()).append("</td>");
				} else {
					String value = m_formatter.format(cell == null ? null : cell.getText(), field.getAttributeValue("format")).m_strValue;
					html.append("<td>").append(Util.escapeHtml(value)).append("</td>");
				}
			}
			html.append("</tr>");
			String expand = row.getAttributeValue("expand");
			if (expand != null) {
				html.append("<tr class=\"expandRow\"><td colspan=\"").append(m_fields.size()).append("\">").append(expand).append("</td></tr>");
			}
		}
		html.append("</table>");
		return html.toString();
	}

}
