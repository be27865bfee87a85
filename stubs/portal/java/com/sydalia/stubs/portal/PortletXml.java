// A plain stand-in for the Liferay portal: reads the web app's WEB-INF/portlet.xml and creates its portlets as a portal deploys them.
package com.sydalia.stubs.portal;

import com.sydalia.portal.shared.Util;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletPreferences;

import org.jdom.Element;
import org.jdom.Namespace;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletPreferences;

/**
 * The portlets of a web app folder's WEB-INF/portlet.xml: each created with a class loader and inited with its name, init
 * parameters and resource bundle (whose javax.portlet.title is the bundle's javax.portlet.title.&lt;name&gt;, as in Liferay),
 * and its default preferences, and the preferences that a render request sees.
 */
public class PortletXml {

	public static List<Element> portlets(String webAppDir) throws Exception {
		Element root = Util.getXmlElementFromFile(webAppDir + "/WEB-INF/portlet.xml");
		return root.getChildren("portlet", root.getNamespace());
	}

	public static Element portlet(String webAppDir, String name) throws Exception {
		for (Element portlet : portlets(webAppDir)) {
			if (name.equals(portlet.getChildText("portlet-name", portlet.getNamespace()))) {
				return portlet;
			}
		}
		throw new IllegalArgumentException("No portlet " + name + " in " + webAppDir);
	}

	public static GenericPortlet create(Element portlet, PortletContext context, ClassLoader loader) throws Exception {
		Namespace ns = portlet.getNamespace();
		String name = portlet.getChildText("portlet-name", ns);
		ResourceBundle base = ResourceBundle.getBundle(portlet.getChildText("resource-bundle", ns), Locale.getDefault(), loader);
		ResourceBundle bundle = new ResourceBundle() {
			{
				setParent(base);
			}

			protected Object handleGetObject(String key) {
				String title = key + "." + name;
				return !key.equals("javax.portlet.title") ? null : base.containsKey(title) ? base.getString(title) : name;
			}

			public Enumeration<String> getKeys() {
				return base.getKeys();
			}
		};
		MockPortletConfig config = new MockPortletConfig(context, name) {
			// The locale argument is ignored, so every locale gets the one bundle loaded for
			// Locale.getDefault(), unlike a portal, which returns the bundle for the locale asked
			// for.
			public ResourceBundle getResourceBundle(Locale locale) {
				return bundle;
			}
		};
		for (Element param : (List<Element>)portlet.getChildren("init-param", ns)) {
			config.addInitParameter(param.getChildText("name", ns), param.getChildText("value", ns));
		}
		GenericPortlet instance = (GenericPortlet)Class.forName(portlet.getChildText("portlet-class", ns), true, loader).getDeclaredConstructor().newInstance();
		instance.init(config);
		return instance;
	}

	public static MockPortletPreferences preferences(Element portlet) throws Exception {
		Namespace ns = portlet.getNamespace();
		MockPortletPreferences preferences = new MockPortletPreferences();
		Element prefs = portlet.getChild("portlet-preferences", ns);
		for (Element pref : prefs == null ? List.<Element>of() : (List<Element>)prefs.getChildren("preference", ns)) {
			List<Element> values = pref.getChildren("value", ns);
			preferences.setValues(pref.getChildText("name", ns), values.stream().map(Element::getText).toArray(String[]::new));
		}
		return preferences;
	}

	/* A copy of the stored preferences that may be changed for the render but not stored: store() fails, as JSR 286 PLT.17.1 says. */
	public static MockPortletPreferences renderPreferences(PortletPreferences stored) throws Exception {
		MockPortletPreferences preferences = new MockPortletPreferences() {
			public void store() {
				throw new IllegalStateException("Preferences cannot be stored inside a render call");
			}
		};
		for (Map.Entry<String, String[]> pref : stored.getMap().entrySet()) {
			preferences.setValues(pref.getKey(), pref.getValue());
		}
		return preferences;
	}
}
