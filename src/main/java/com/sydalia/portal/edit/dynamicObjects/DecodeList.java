package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

/**
 * The single-choice list of the edit form's renderers, its captions decoded from the resources.
 */
public class DecodeList extends BaseList {

	public DecodeList(Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam) {
		super(xmlElement, resWebapp, res, value, hashParam);
	}

	public String getStrHTML() {
		return getStrHTML("false");
	}
}
