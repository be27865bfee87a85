/*
 * Builds a JDOM tree from a file with a SAX parser that skips external entities; parsing happens
 * once, in the constructor, and only the root survives.
 */
package com.sydalia.shared.util.xml;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Parses an XML file and keeps its root element.
 */
public class XmlBuilder {

	private Element m_root;

	public XmlBuilder(String filePath) throws JDOMException, IOException {
		this(new File(filePath));
	}

	public XmlBuilder(File file) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A malformed document throws JDOMException and an unreadable file IOException, so no
		// builder exists without a root.
		Document doc = builder.build(file);
		m_root = doc.getRootElement();
	}

	public Element getRoot() {
		return m_root;
	}
}
