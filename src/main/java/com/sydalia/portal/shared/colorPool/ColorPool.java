/*
 * getColorByKey always yields a colour. A null key gives the first pool colour and a known name
 * gives its mapped colour. Any other key is tried as a hex or number, and failing that, a pool
 * colour is picked from the key's hash. getFieldColorByXmlElement feeds it a field's color
 * attribute, or its id.
 */
package com.sydalia.portal.shared.colorPool;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * The colours of the portal, by key (the colour names used by the SmartLink sub-technologies and the fields),
 * or given as a hex value "#RRGGBB" / "0xRRGGBB".
 */
public class ColorPool {

	/**
	 * Twelve colours, paired by index with the twelve names in the static block; names must never
	 * outnumber POOL.
	 */
	private static final Color[] POOL = { new Color(33, 130, 183), new Color(52, 201, 58), new Color(255, 153, 0), new Color(153, 102, 204),
			new Color(238, 97, 102), new Color(232, 214, 56), new Color(128, 128, 128), new Color(153, 102, 51), new Color(0, 153, 153),
			new Color(255, 128, 192), new Color(128, 128, 0), new Color(0, 0, 128) };

	private static final Map<String, Color> COLORS = new HashMap<String, Color>();

	static {
		String[] names = { "blue", "green", "orange", "purple", "red", "yellow", "gray", "brown", "teal", "pink", "olive", "navy" };
		for (int i = 0; i < names.length; i++) {
			COLORS.put(names[i], POOL[i]);
		}
	}

	public static Color getColorByKey(String key) {
		if (key == null) {
			return POOL[0];
		}
		Color color = COLORS.get(key);
		if (color != null) {
			return color;
		}
		try {
			// 0x is rewritten to #; Color.decode also takes plain decimal, so the key "255" gives
			// pure blue.
			return Color.decode(key.startsWith("0x") ? "#" + key.substring(2) : key);
		} catch (NumberFormatException e) {
			// The same key always maps to the same pool colour: a hash of 25 picks POOL[1], green.
			return POOL[Math.abs(key.hashCode()) % POOL.length];
		}
	}

	public static Color getFieldColorByXmlElement(Element field) {
		String color = field.getAttributeValue("color");
		if (color == null) {
			// Without a color attribute, the field's id becomes the key, so each id keeps a stable
			// colour across renders.
			color = field.getAttributeValue("id");
		}
		return getColorByKey(color);
	}
}
