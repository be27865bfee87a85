/*
 * Every lookup re-reads the adapters file, so changes to it apply on the next call without a
 * restart. Adapters are found by their name attribute; each data source becomes an I3DataSource
 * that carries its adapter's name and its address after the port override. Single lookups go
 * through getAdapter and throw when nothing matches. getDataSourcesForAllAdapters instead filters
 * the whole list and can return an empty one.
 */
package com.sydalia.portal.shared.communication;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.shared.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * The adapters and their data sources, from the adapters settings file.
 * The system property i3.adapter.port, when set, replaces the port of every adapter address.
 */
public class AdaptersUtil {

	/**
	 * A relative path resolved through Util.getFilePath; it is not final, so it can be reassigned
	 * before lookups.
	 */
	public static String ADAPTERS_FILE = "../config/adapters/adapters.xml";
	public static final String ADAPTER_PORT_PROPERTY = "i3.adapter.port";

	private static List<Element> getAdapters() {
		Element root = Util.getXmlElementFromFile(Util.getFilePath(ADAPTERS_FILE));
		// A null root yields an empty list, so named lookups then throw AdapterNotFoundException
		// and the all-adapters list is empty.
		if (root == null) {
			return new ArrayList<Element>();
		}
		return root.getChildren("adapter");
	}

	private static Element getAdapter(String wsName) throws AdapterNotFoundException {
		for (Element adapter : getAdapters()) {
			// The first adapter with that name wins; any later duplicates are never reached.
			if (adapter.getAttributeValue("name").equals(wsName)) {
				return adapter;
			}
		}
		throw new AdapterNotFoundException("Adapter not found: " + wsName);
	}

	private static String getAddress(Element adapter) {
		String address = adapter.getAttributeValue("address");
		String port = System.getProperty(ADAPTER_PORT_PROPERTY);
		// A property that is unset or empty leaves the configured address untouched.
		if (port == null || port.equals("")) {
			return address;
		}
		try {
			URL url = new URL(address);
			return new URL(url.getProtocol(), url.getHost(), Integer.parseInt(port), url.getFile()).toString();
		} catch (MalformedURLException e) {
			// An address that is not a valid URL is returned unchanged, without the port override.
			return address;
		}
	}

	public static String getAdapterDefaultAddress(String wsName) throws AdapterNotFoundException {
		return getAddress(getAdapter(wsName));
	}

	public static I3DataSource getDataSourceObject(String wsName, String dataSourceName) throws DataSourceNotFoundException {
		try {
			for (I3DataSource dataSource : getDataSourcesObjectsForAdapter(wsName)) {
				// Names match exactly; the first data source with that name is returned.
				if (dataSource.getName().equals(dataSourceName)) {
					return dataSource;
				}
			}
		} catch (AdapterNotFoundException e) {
		}
		throw new DataSourceNotFoundException("Data source not found: " + dataSourceName + " (adapter " + wsName + ")");
	}

	public static List<I3DataSource> getDataSourcesObjectsForAdapter(String wsName) throws AdapterNotFoundException {
		return getDataSources(getAdapter(wsName));
	}

	/*
	 * The data sources of the named adapters, or of every adapter when the names hold "all".
	 */
	public static List<I3DataSource> getDataSourcesForAllAdapters(String[] adapters) {
		List<String> names = Arrays.asList(adapters);
		List<I3DataSource> dataSources = new ArrayList<I3DataSource>();
		for (Element adapter : getAdapters()) {
			// "all" anywhere in the array selects every adapter; otherwise names must match
			// exactly, case included.
			if (names.contains("all") || names.contains(adapter.getAttributeValue("name"))) {
				dataSources.addAll(getDataSources(adapter));
			}
		}
		return dataSources;
	}

	private static List<I3DataSource> getDataSources(Element adapter) {
		List<I3DataSource> dataSources = new ArrayList<I3DataSource>();
		// Computed once per adapter and shared by all of its data sources as their path.
		String address = getAddress(adapter);
		for (Object child : adapter.getChildren("data-source")) {
			Element dataSource = (Element)child;
			// group defaults to the empty string; i3user and i3password are null when their
			// attributes are missing.
			dataSources.add(new I3DataSource(dataSource.getAttributeValue("name"), dataSource.getAttributeValue("group", ""),
					adapter.getAttributeValue("name"), address, dataSource.getAttributeValue("i3user"), dataSource.getAttributeValue("i3password")));
		}
		return dataSources;
	}
}
