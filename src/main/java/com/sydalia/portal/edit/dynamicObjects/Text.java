package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;

import java.util.HashMap;

import org.jdom.Element;

/**
 * A one-line text input named by the element's id, holding the stored value.
 */
public class Text extends BaseObject {

	public Text(Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam) {
		super(xmlElement, resWebapp, res, value, hashParam);
	}

	public String getStrHTML() {
		String id = _xmlElement.getAttributeValue("id");
		return "<input type=\"text\" name=\"" + id + "\" id=\"" + id + "\" value=\"" + Util.escapeHtml(_value) + "\"/>";
	}
}
