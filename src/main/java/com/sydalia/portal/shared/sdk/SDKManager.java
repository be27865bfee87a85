package com.sydalia.portal.shared.sdk;

import com.sydalia.portal.shared.Util;

import org.jdom.Element;

/**
 * Reads a portlet's SDK definition: STR_WEB_APP_PATH/<context>/sdk/<wsName>/<portlet name>.xml,
 * a root holding <adapter-param> and <init>. A missing definition gives an empty one.
 */
public class SDKManager {

	public static SDKObject getSDKObject(String portletName, String portletContextName, String wsName) {
		String path = Util.STR_WEB_APP_PATH + "/" + portletContextName + "/sdk/" + wsName + "/" + portletName + ".xml";
		Element root = Util.getXmlElementFromFile(path);
		if (root == null || root.getChild("init") == null) {
			return new SDKObject(new Element("init"), "");
		}
		return new SDKObject((Element)root.getChild("init").clone(), root.getChildText("adapter-param"));
	}
}
