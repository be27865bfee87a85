/*
 * Turns the root's <field> children of the fields document into a list of copies, moving each
 * field marked is-x-axis="true" to the front so renderers find the x-axis field at index 0.
 */
package com.sydalia.portal.fieldsProcessors;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Prepares the fields of a renderer: copies of the <field> elements, with the x-axis field first.
 */
public class FieldsProcessor {

	protected String m_rendererClass;
	protected Document m_fields;
	protected Document m_data;

	public FieldsProcessor(String rendererClass, Document fields, Document data) {
		m_rendererClass = rendererClass;
		m_fields = fields;
		m_data = data;
	}

	public List<Element> getProcessedFields() {
		List<Element> processed = new ArrayList<Element>();
		for (Object child : m_fields.getRootElement().getChildren("field")) {
			// Cloned, so callers can change or reparent the returned fields without touching
			// m_fields.
			Element field = (Element)((Element)child).clone();
			if ("true".equals(field.getAttributeValue("is-x-axis"))) {
				// Inserting at 0 reverses the order of several x-axis fields: fields A, X1, X2
				// with X1 and X2 marked give X2, X1, A.
				processed.add(0, field);
			} else {
				processed.add(field);
			}
		}
		return processed;
	}
}
