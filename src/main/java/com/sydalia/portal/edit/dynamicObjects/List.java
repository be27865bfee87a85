package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

public class List extends BaseList {
	protected String _valid = _xmlElement.getAttributeValue("valid");

	public List(Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam) {
		super(xmlElement, resWebapp, res, value, hashParam);
	}

	public String getStrHTML() {
		String valid = "";
		if (_valid != null) {
			valid = " valid=\"" + _valid + "\"";
		}
		String html = super.getStrHTML("false");
		String name = "name=\""; //get the string up to the end of name tag
		int indexName = html.indexOf(name); 
		int indexEndName = html.indexOf("\"", indexName + name.length());
		String strStart = html.substring(0, indexEndName + 1);
		String strEnd = html.substring(indexEndName + 1, html.length());
		html = strStart.concat(valid).concat(strEnd);// add ' valid="{valid}"'
														// to the string after
														// the name tag
		return html;
	}

}
