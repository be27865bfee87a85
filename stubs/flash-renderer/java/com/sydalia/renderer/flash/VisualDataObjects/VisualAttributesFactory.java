/*
 * Stand-in for the Flash chart renderer library: builds a chart's visual attributes from the renderer class and the preferences.
 */
package com.sydalia.renderer.flash.VisualDataObjects;

import com.sydalia.portal.fieldsProcessors.FieldsProcessor;
import com.sydalia.portal.shared.Resource;

import javax.portlet.PortletPreferences;

import org.jdom.Element;

public class VisualAttributesFactory {

	public static VisualAttributesElement createVisualAttributesElement(String rendererClass, PortletPreferences pf,
			FieldsProcessor fieldsProcessor, Resource resWebApp) {
		Element element = new Element("visualAttributes");
		element.setAttribute("renderer", rendererClass);
		element.setAttribute("swf", pf.getValue("flashRendererSWFName", ""));
		element.setAttribute("width", pf.getValue("_portletWidth", "970"));
		element.setAttribute("height", pf.getValue("_portletHeight", "300"));
		return new VisualAttributesElement(element);
	}
}
