/*
 * A mutable pair of a width and a height held in public int fields.
 */
package com.sydalia.portal.shared;

public class PortletSize {

	public int width;
	public int height;

	public PortletSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
