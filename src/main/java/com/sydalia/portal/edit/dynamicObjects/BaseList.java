package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;

import java.util.HashMap;

import org.jdom.Element;

/**
 * A select of options, named by the element's id, the stored value selected. The options are the element's <option value caption>
 * children (captions from the resources), or the <rows> an adapter request gave, through the value-field and caption-field columns.
 */
public abstract class BaseList extends BaseObject {

	public BaseList(Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam) {
		super(xmlElement, resWebapp, res, value, hashParam);
	}

	public String getStrHTML(String blnMultiple) {
		StringBuilder html = new StringBuilder();
		String id = _xmlElement.getAttributeValue("id");
		html.append("<select name=\"").append(id).append("\" id=\"").append(id).append("\"");
		if ("true".equals(blnMultiple)) {
			html.append(" multiple");
		}
		html.append(">");
		Element rows = _xmlElement.getChild("rows");
		if (rows != null) {
			String valueField = _xmlElement.getAttributeValue("value-field");
			String captionField = _xmlElement.getAttributeValue("caption-field");
			for (Object row : rows.getChildren("row")) {
				appendOption(html, ((Element)row).getChildText(valueField), ((Element)row).getChildText(captionField));
			}
		}
		for (Object option : _xmlElement.getChildren("option")) {
			Element elmOption = (Element)option;
			appendOption(html, elmOption.getAttributeValue("value"), Util.getAnyResource(elmOption.getAttributeValue("caption"), _resWebapp, _res));
		}
		html.append("</select>");
		return html.toString();
	}

	private void appendOption(StringBuilder html, String value, String caption) {
		html.append("<option value=\"").append(Util.escapeHtml(value)).append("\"");
		if (value != null && value.equals(_value)) {
			html.append(" selected");
		}
		html.append(">").append(Util.escapeHtml(caption)).append("</option>");
	}
}
