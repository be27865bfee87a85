package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

/**
 * A control of the edit form, built from its <dynamic-object> element with its stored value.
 */
public abstract class BaseObject {

	protected Element _xmlElement;
	protected Resource _resWebapp;
	protected Resource _res;
	protected String _value;
	protected HashMap _hashParam;

	public BaseObject(Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam) {
		_xmlElement = xmlElement;
		_resWebapp = resWebapp;
		_res = res;
		_value = value;
		_hashParam = hashParam;
	}

	public abstract String getStrHTML();
}
