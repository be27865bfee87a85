/*
 * Stand-in for the Flash chart renderer library: the renderer's answer.
 */
package com.sydalia.renderer.flash;

public interface RendererUserAPI {

	public String toStringResultXML();
}
