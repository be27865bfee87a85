/*
 * Stand-in for the Flash chart renderer library: the visual attributes of a chart.
 */
package com.sydalia.renderer.flash.VisualDataObjects;

import org.jdom.Element;

public class VisualAttributesElement {

	private Element m_element;

	public VisualAttributesElement(Element element) {
		m_element = element;
	}

	public Element getXmlElement() {
		return (Element)m_element.clone();
	}
}
