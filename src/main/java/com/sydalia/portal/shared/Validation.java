/*
 * Checks a renderer's XML answer and throws ValidationException at the first rule it breaks;
 * returning normally means the answer passed.
 */
package com.sydalia.portal.shared;

import com.sydalia.portal.exceptions.ValidationException;

import org.jdom.Element;

public class Validation {

	/*
	 * A renderer's answer must be XML holding its charts, each with its visual attributes and data set.
	 */
	public static void validateByType(String rendererClass, String xml) throws ValidationException {
		Element root = Util.getElementFromString(xml);
		// A null root from Util.getElementFromString is reported as invalid XML.
		if (root == null) {
			throw new ValidationException("The answer of the renderer " + rendererClass + " is not valid XML.");
		}
		Element charts = root.getChild("charts");
		// Only the first <charts> child is examined; a missing one and an empty one fail alike.
		if (charts == null || charts.getChildren("chart").size() == 0) {
			throw new ValidationException("The answer of the renderer " + rendererClass + " holds no chart.");
		}
		for (Object chart : charts.getChildren("chart")) {
			// Every chart needs both a visualAttributes child and a dataset child; the first chart
			// that lacks either stops the check.
			if (((Element)chart).getChild("visualAttributes") == null || ((Element)chart).getChild("dataset") == null) {
				throw new ValidationException("A chart of the renderer " + rendererClass + " lacks its visual attributes or data set.");
			}
		}
	}
}
