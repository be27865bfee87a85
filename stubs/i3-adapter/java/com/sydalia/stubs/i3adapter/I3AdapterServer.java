// Stand-in for the i3 adapter service (the adapter and the i3 server behind it can't be had here):
// answers the requests of Util.getDataFromWS by computing them from its data file, read again for every request.
package com.sydalia.stubs.i3adapter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Requests are identified by their request_name: getLoginUserId, envs and the registry queries are answered from
 * the users, environments and proxies of the data; any other request is a rowset request: the rows of its
 * &lt;dataset&gt; (a data set, or with of="tier|proxy" those elements), filtered by its &lt;predicate key&gt;s and
 * &lt;from&gt;/&lt;to&gt;, cut to its &lt;maxRows&gt;, with its &lt;column name [from]&gt;s. Placeholders the portlet
 * left in the request are filled from the params, as the adapter does.
 */
public class I3AdapterServer {

	private static final Logger m_logger = Logger.getLogger(I3AdapterServer.class.getName());
	private static final Pattern PLACEHOLDER = Pattern.compile("!~([\\w-]+)!~");
	private static final Pattern SLOT = Pattern.compile("(RES_PERCENT|AVG_RES_TIME|RES_TIME)_(\\d+)");
	private static I3AdapterServer m_forTests;

	private HttpServer m_server;
	private File m_dataFile;

	private static class Refused extends Exception {
		private int m_status;
		private String m_code;

		Refused(int status, String code, String message) {
			super(message);
			m_status = status;
			m_code = code;
		}
	}

	public static I3AdapterServer start(int port, File dataFile) throws IOException {
		I3AdapterServer adapter = new I3AdapterServer();
		adapter.m_dataFile = dataFile;
		adapter.m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		adapter.m_server.createContext("/", adapter::handle);
		adapter.m_server.setExecutor(Executors.newCachedThreadPool());
		adapter.m_server.start();
		m_logger.info("i3 adapter stand-in on port " + adapter.getPort() + " with data " + dataFile.getAbsolutePath());
		return adapter;
	}

	/** Starts once per JVM on a free port with the default data (tests run in target/) and points AdaptersUtil at it. */
	public static synchronized I3AdapterServer startForTests() throws IOException {
		if (m_forTests == null) {
			m_forTests = start(0, new File("../stubs/i3-adapter/data/i3-data.xml"));
			System.setProperty("i3.adapter.port", String.valueOf(m_forTests.getPort()));
		}
		return m_forTests;
	}

	/** Args: [port (8091)] [data file]; the data file defaults to ../stubs/i3-adapter/data/i3-data.xml, so run it from target/. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8091, new File(args.length > 1 ? args[1] : "../stubs/i3-adapter/data/i3-data.xml"));
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			body = answer(readForm(exchange.getRequestBody()));
		} catch (Refused e) {
			status = e.m_status;
			body = error(e.m_code, e.getMessage());
		} catch (Exception e) {
			m_logger.error("Failed answering a request", e);
			status = 500;
			body = error("i3.error.internal", e.toString());
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String error(String code, String description) {
		Element error = new Element("error").addContent(text("code", code)).addContent(text("description", description));
		return toString(new Element("response").addContent(error));
	}

	private String answer(Map<String, String> params) throws Exception {
		String xml = params.get("request");
		if (xml == null) {
			throw new Refused(400, "i3.error.request", "No request sent");
		}
		Matcher m = PLACEHOLDER.matcher(xml);
		StringBuffer filled = new StringBuffer();
		while (m.find()) {
			String value = params.containsKey(m.group(1)) ? params.get(m.group(1)) : "";
			m.appendReplacement(filled, Matcher.quoteReplacement(value.replace("&", "&amp;").replace("<", "&lt;")));
		}
		m.appendTail(filled);
		Element request = new SAXBuilder().build(new StringReader(filled.toString())).getRootElement();
		Element data = new SAXBuilder().build(m_dataFile).getRootElement();
		String name = request.getAttributeValue("request_name", "");
		Element dataset = request.getChild("dataset");
		final Element user = find(data, "user", "dataSource", params.get("dataSource"));
		if (user != null && dataset != null && "env".equals(dataset.getAttributeValue("of"))) {
			// the environments the data source's i3 user sees
			data.getChildren("env").removeIf(env -> !Arrays.asList(user.getAttributeValue("envs").split(" ")).contains(((Element)env).getAttributeValue("ENV_ID")));
		}
		m_logger.debug("request " + name + ": " + filled);
		Element answer = new Element("answer");
		if (name.equals("getLoginUserId")) {
			answer.addContent(login(data, request));
		} else if (name.equals("envs")) {
			answer.addContent(envs(data, request.getChildTextTrim("loginUserId")));
		} else if (name.endsWith("RegistryQuery")) {
			answer.addContent(registry(data, request));
		} else {
			answer.addContent(rowset(data, request, name));
		}
		return toString(answer);
	}

	private static Element login(Element data, Element request) throws Refused {
		String userName = request.getChildText("userName");
		Element user = find(data, "user", "name", userName);
		if (user == null || !user.getAttributeValue("password").equals(request.getChildText("password"))) {
			throw new Refused(401, "i3.error.login", "Login failed for the i3 user " + userName);
		}
		Element details = new Element("general-details").addContent(text("USER_ID", user.getAttributeValue("USER_ID")));
		return new Element("response").addContent(new Element("reports").addContent(details));
	}

	private static Element envs(Element data, String userId) {
		Element user = find(data, "user", "USER_ID", userId);
		List<String> envIds = Arrays.asList(user == null ? new String[0] : user.getAttributeValue("envs").split(" "));
		Element environments = new Element("environments");
		for (Object child : data.getChildren("env")) {
			Element env = (Element)child;
			if (envIds.contains(env.getAttributeValue("ENV_ID"))) {
				Element proxy = find(data, "proxy", "PROXY_ID", env.getAttributeValue("PROXY_ID"));
				Element tiers = new Element("app-tiers");
				for (Object tier : env.getChildren("tier")) {
					Element t = (Element)tier;
					tiers.addContent(new Element("app-tier").addContent(text("APPTIER_ID", t.getAttributeValue("APPTIER_ID")))
							.addContent(text("APPTIER_NAME", t.getAttributeValue("APPTIER_NAME")))
							.addContent(text("APPTIER_TECHNOLOGY", t.getAttributeValue("TECH_CODE"))));
				}
				environments.addContent(new Element("environment").addContent(text("ENV_ID", env.getAttributeValue("ENV_ID")))
						.addContent(text("ENV_NAME", env.getAttributeValue("ENV_NAME"))).addContent(text("PROXY_ID", env.getAttributeValue("PROXY_ID")))
						.addContent(text("PROXY_NAME", proxy.getAttributeValue("PROXY_NAME"))).addContent(tiers));
			}
		}
		return new Element("response").addContent(environments);
	}

	/** The registry value named by the last step of the path (or product code) on the request's proxy. */
	private static Element registry(Element data, Element request) {
		String path = request.getChild("path") != null ? request.getChildTextTrim("path") : request.getChildTextTrim("productCode");
		String key = path.substring(path.lastIndexOf('/') + 1);
		Element proxy = find(data, "proxy", "PROXY_ID", request.getChildTextTrim("proxyId"));
		Element get = new Element("get");
		if (proxy != null && proxy.getChild(key) != null) {
			get.addContent(text(key, proxy.getChildTextTrim(key)));
		}
		return get;
	}

	private static Element rowset(Element data, Element request, String name) throws Refused {
		Element dataset = request.getChild("dataset");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String of = dataset == null ? null : dataset.getAttributeValue("of");
		if (of != null) {
			flatten(data, new HashMap<String, String>(), of, rows);
		} else {
			String setName = dataset == null ? name : dataset.getTextTrim();
			Element set = find(data, "set", "name", setName);
			if (set == null) {
				throw new Refused(400, "i3.error.request", "Unknown request " + name + " (data set " + setName + ")");
			}
			for (Object child : set.getChildren()) {
				flatten((Element)child, new HashMap<String, String>(), "row", rows);
			}
		}
		String maxRows = request.getChildTextTrim("maxRows");
		int max = maxRows == null || maxRows.equals("") ? Integer.MAX_VALUE : Integer.parseInt(maxRows);
		List<Element> columns = descendants(request, "column");
		Element rowset = new Element("rowset");
		for (Map<String, String> row : rows) {
			if (rowset.getContentSize() < max && matches(row, request)) {
				Element out = new Element("row");
				if (columns.isEmpty()) {
					for (Map.Entry<String, String> cell : row.entrySet()) {
						out.addContent(text(cell.getKey(), cell.getValue()));
					}
				}
				for (Element column : columns) {
					String value = value(data, row, column.getAttributeValue("from", column.getAttributeValue("name")));
					if (value != null) {
						out.addContent(text(column.getAttributeValue("name"), value));
					}
				}
				rowset.addContent(out);
			}
		}
		return dataset != null && dataset.getAttributeValue("in") != null ? new Element(dataset.getAttributeValue("in")).addContent(rowset) : rowset;
	}

	/** The leaf elements under e, each with the attributes of the elements above it. */
	private static void flatten(Element e, Map<String, String> above, String leaf, List<Map<String, String>> rows) {
		Map<String, String> attributes = new LinkedHashMap<String, String>(above);
		for (Object a : e.getAttributes()) {
			attributes.put(((org.jdom.Attribute)a).getName(), ((org.jdom.Attribute)a).getValue());
		}
		if (e.getName().equals(leaf)) {
			rows.add(attributes);
		}
		for (Object child : e.getChildren()) {
			flatten((Element)child, attributes, leaf, rows);
		}
	}

	/** A predicate filters the rows that have its column; from/to filter the rows by their time stamp. */
	private static boolean matches(Map<String, String> row, Element request) {
		for (Element predicate : descendants(request, "predicate")) {
			String key = predicate.getAttributeValue("key");
			String value = predicate.getChildTextTrim("value");
			if (row.containsKey(key) && !value.equals("") && !row.get(key).equals(value)) {
				return false;
			}
		}
		String time = row.containsKey("TIME_STAMP") ? row.get("TIME_STAMP") : row.get("VMEV_TIMESTAMP");
		String from = request.getChildTextTrim("from");
		String to = request.getChildTextTrim("to");
		return time == null || ((from == null || from.equals("") || time.compareTo(from) >= 0) && (to == null || to.equals("") || time.compareTo(to) < 0));
	}

	/**
	 * A row's value; the slot columns RES_PERCENT_k, AVG_RES_TIME_k, RES_TIME_k split the time of the row's app-tier
	 * (k-1)/n+1 by share (k-1)%n+1 of the split of the environment's proxy (n shares).
	 */
	private static String value(Element data, Map<String, String> row, String column) {
		Matcher slot = SLOT.matcher(column);
		if (row.containsKey(column) || !slot.matches() || !row.containsKey("tiers") || !row.containsKey("ENV_ID")) {
			return row.get(column);
		}
		Element env = find(data, "env", "ENV_ID", row.get("ENV_ID"));
		double[] split = numbers(find(data, "proxy", "PROXY_ID", env.getAttributeValue("PROXY_ID")).getAttributeValue("split"));
		double[] tiers = numbers(row.get("tiers"));
		int k = Integer.parseInt(slot.group(2)) - 1;
		int n = split.length;
		double time = k / n < tiers.length ? tiers[k / n] * split[k % n] / sum(split) : 0;
		if (slot.group(1).equals("RES_PERCENT")) {
			return String.format(Locale.ROOT, "%.2f", 100 * time / sum(tiers));
		}
		double volume = slot.group(1).equals("RES_TIME") && row.containsKey("VOLUME") ? Double.parseDouble(row.get("VOLUME")) : 1;
		return String.format(Locale.ROOT, "%.3f", time * volume);
	}

	private static double[] numbers(String list) {
		return Arrays.stream(list.trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
	}

	private static double sum(double[] values) {
		return Arrays.stream(values).sum();
	}

	private static Element find(Element data, String name, String attribute, String value) {
		for (Object child : data.getChildren(name)) {
			if (((Element)child).getAttributeValue(attribute, "").equals(value)) {
				return (Element)child;
			}
		}
		return null;
	}

	private static List<Element> descendants(Element e, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Iterator it = e.getDescendants(new ElementFilter(name)); it.hasNext(); ) {
			found.add((Element)it.next());
		}
		return found;
	}

	private static Element text(String name, String value) {
		return new Element(name).setText(value);
	}

	private static String toString(Element e) {
		return new XMLOutputter(Format.getCompactFormat()).outputString(e);
	}
}
