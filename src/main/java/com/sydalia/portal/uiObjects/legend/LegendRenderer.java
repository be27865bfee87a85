/*
 * Builds chart legend XML from chart rows. The constructor keeps each non-x-axis field that holds
 * a real value in some row, and each distinct "tech" attribute in first-seen order. toXml reads
 * both lists to emit one colored item per distinct caption, followed by fixed icon items.
 */
package com.sydalia.portal.uiObjects.legend;

import com.sydalia.portal.shared.colorPool.ColorPool;
import com.sydalia.renderer.flash.rendererElements.LegendGaugeItemElement;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;

public class LegendRenderer
{

	private List<Element> m_legendFields = new ArrayList<Element>();
	private List<String> m_techsOrdered = new ArrayList<String>();

	public LegendRenderer(List<Element> transactionChartRows, List<Element> fields)
	{
		for (Element row : transactionChartRows)
		{
			for (Element field : fields)
			{
				String isXAxis = field.getAttributeValue("is-x-axis");
				if (isXAxis != null && "true".equals(isXAxis))
					continue;
				String value = row.getChildText(field.getAttributeValue("id"));
				// "", "N/A", "0" and "0.0" count as no value, so a field showing only these stays
				// out of the legend; "0.00" would still count.
				if (value != null && !value.equals("") && !value.equals("N/A") && !value.equals("0") && !value.equals("0.0"))
				{
					if (!m_legendFields.contains(field))
						m_legendFields.add(field);
					String tech = field.getAttributeValue("tech");
					if (tech != null && !m_techsOrdered.contains(tech))
					{
						m_techsOrdered.add(tech);
					}
				}
			}
		}
	}

	public List<Element> getLegendFields()
	{
		return m_legendFields;
	}

	public List<Element> toXml(RenderRequest req)
	{
		List<Element> legendElements = new ArrayList<Element>();
		List<String> subTechs = new ArrayList<String>();
		// Both loops run backwards, so the last tech and field come first. subTechs spans every
		// tech, so a caption shared by two techs appears once, under the one reached first.
		for (int j = m_techsOrdered.size() - 1; j >= 0; j--)
		{
			String tech = m_techsOrdered.get(j);
			for (int i = m_legendFields.size() - 1; i >= 0; i--)
			{
				Element field = m_legendFields.get(i);
				String legendCaption = field.getAttributeValue("legendCaption");
				if (legendCaption != null && tech.equals(field.getAttributeValue("tech")) && !subTechs.contains(legendCaption))
				{
					subTechs.add(legendCaption);
					String rgb = Integer.toHexString(ColorPool.getColorByKey(field.getAttributeValue("color")).getRGB());
					// Keeps all but the first two hex digits, e.g. "ffcc0000" becomes "0xcc0000".
					rgb = "0x" + rgb.substring(2, rgb.length());
					LegendGaugeItemElement item = new LegendGaugeItemElement(rgb, legendCaption);
					legendElements.add(item.getXmlElement());
				}
			}
		}
		if (m_techsOrdered.size() > 0)
		{
			appendVolumeLegendXml(legendElements, req);
		}
		return legendElements;
	}

	private void appendVolumeLegendXml(List<Element> legendElements, RenderRequest renderRequest)
	{
		final String tableRender = renderRequest.getPreferences().getValue("expandRenderer", null);
		Element t = new Element("item");
		t.setAttribute("iconName", "volume.gif");
		t.setAttribute("legendText", "Volume");
		legendElements.add(t);
		// A missing "expandRenderer" preference gives null, so only the Volume item is added.
		if ("i3.edit.display.vm-on".equals(tableRender))
		{
			t = new Element("item");
			t.setAttribute("iconName", "pin_red.png");
			t.setAttribute("legendText", "Event");
			legendElements.add(t);
		}
	}

}
