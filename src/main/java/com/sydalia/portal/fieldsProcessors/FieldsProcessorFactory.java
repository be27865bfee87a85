/*
 * Builds the FieldsProcessor for a renderer; every call returns a plain FieldsProcessor, whatever
 * the preferences.
 */
package com.sydalia.portal.fieldsProcessors;

import javax.portlet.PortletPreferences;

import org.jdom.Document;

public class FieldsProcessorFactory {

	public static FieldsProcessor getFieldsProcessor(String rendererClass, Document fields, Document data, PortletPreferences pf) {
		return new FieldsProcessor(rendererClass, fields, data);
	}
}
