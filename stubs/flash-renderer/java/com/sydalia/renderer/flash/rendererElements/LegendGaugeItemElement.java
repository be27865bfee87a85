/*
 * Stand-in for the Flash chart renderer library: a legend item with its colour and caption.
 */
package com.sydalia.renderer.flash.rendererElements;

import org.jdom.Element;

public class LegendGaugeItemElement {

	private String m_rgb;
	private String m_caption;

	public LegendGaugeItemElement(String rgb, String legendCaption) {
		m_rgb = rgb;
		m_caption = legendCaption;
	}

	public Element getXmlElement() {
		Element item = new Element("item");
		item.setAttribute("color", m_rgb);
		item.setAttribute("legendText", m_caption);
		return item;
	}
}
