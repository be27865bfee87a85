package com.sydalia.portal.shared;

import com.sydalia.portal.exceptions.ValidationException;
import com.sydalia.portal.wsinterface.WSResponse;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.tpm.portal.shared.WSUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Util {

	protected static final Logger m_loggerUtil = Logger.getLogger(Util.class.getName());

	/** The folder that holds the deployed web applications (Tomcat's webapps). */
	public static String STR_WEB_APP_PATH = System.getProperty("sydalia.webapps", "../webapps");
	/** The folder under which each session keeps the chart images it writes. */
	public static String STR_ABS_SESSION_DIR_PATH = System.getProperty("sydalia.sessions",
			new File(System.getProperty("java.io.tmpdir"), "sydalia-sessions").getAbsolutePath());

	public static final String STR_LOGGER_MESSAGES_FILE = "../config/logger/loggerMessages.properties";
	public static final String WS_ERROR_UNREACHABLE = "ws.error.unreachable";

	private static ResourceBundleWrapper m_loggerMessages;
	private static final AtomicLong m_lastUniqueName = new AtomicLong();

	/*
	 * The message of the key from the portlet's resources, else from the general resources.
	 */
	public static String getAnyResource(String key, Resource resWebapp, Resource resGeneral) {
		// resWebapp may be null; resGeneral must not be.
		if (resWebapp != null && resWebapp.containsKey(key)) {
			return resWebapp.get(key);
		}
		return resGeneral.get(key);
	}

	/*
	 * Sends the request XML and the params to the adapter web service at wsAddress and returns its answer.
	 * A refused request or an adapter that can't be reached gives a non "0" error code and an error XML.
	 */
	public static WSResponse getDataFromWS(String wsName, String wsAddress, Map prefs, String requestXml) {
		// The form body holds wsName, then request, then one entry for each preference.
		try {
			StringBuilder body = new StringBuilder();
			appendParam(body, "wsName", wsName);
			appendParam(body, "request", requestXml);
			// Preference values are String arrays, and only the first value is sent. A null or
			// empty array, or a null first value, is left out.
			for (Iterator iter = prefs.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry entry = (Map.Entry)iter.next();
				String[] values = (String[])entry.getValue();
				if (values != null && values.length > 0 && values[0] != null) {
					appendParam(body, (String)entry.getKey(), values[0]);
				}
			}
			HttpURLConnection con = (HttpURLConnection)new URL(wsAddress).openConnection();
			// 5 s to connect and 60 s to read. A timeout is an IOException, so it gives the
			// unreachable answer below.
			con.setConnectTimeout(5000);
			con.setReadTimeout(60000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = con.getResponseCode();
			// A non-200 answer is read from the error stream, which can be null. A null stream
			// reads as "".
			InputStream in = status == HttpURLConnection.HTTP_OK ? con.getInputStream() : con.getErrorStream();
			String answer = in == null ? "" : readAll(in);
			if (status == HttpURLConnection.HTTP_OK) {
				return new WSResponse("0", answer);
			}
			Element error = getElementFromString(answer);
			// The code is taken from the error/code of the answer. When the answer can't be
			// parsed, the status gives it, e.g. 500 becomes "ws.error.500".
			String code = error == null ? null : error.getChild("error").getChildText("code");
			return new WSResponse(code == null ? "ws.error." + status : code, answer);
		} catch (IOException e) {
			m_loggerUtil.error("Could not reach the adapter " + wsName + " at " + wsAddress, e);
			Element response = new Element("response");
			Element error = new Element("error");
			response.addContent(error);
			error.addContent(new Element("code").setText(WS_ERROR_UNREACHABLE));
			error.addContent(new Element("description").setText("Could not reach the adapter " + wsName + " at " + wsAddress + ": " + e.getMessage()));
			return new WSResponse(WS_ERROR_UNREACHABLE, getStringFromElement(response));
		}
	}

	/**
	 * Form-encodes one pair and puts '&' before every pair but the first. A null value is sent
	 * empty, e.g. ("a b", "x&y") gives "a+b=x%26y".
	 */
	private static void appendParam(StringBuilder body, String name, String value) throws UnsupportedEncodingException {
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read gives -1 at the end of the stream. It gives 0 only for an empty buffer, so > 0 ends
		// the loop.
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// The answer is decoded as UTF-8 whatever charset the response names.
		return bytes.toString("UTF-8");
	}

	public static Element getElementFromString(String strXml) {
		return WSUtil.getElementFromString(strXml);
	}

	/*
	 * The element as compact XML whose attributes are quoted with apostrophes, so that it can stand inside an HTML attribute.
	 */
	public static String getStringFromElement(Element element) {
		return WSUtil.getStringFromElement(element);
	}

	public static Element getXmlElementFromFile(String path) {
		try {
			return new XmlBuilder(path).getRoot();
		} catch (Exception e) {
			m_loggerUtil.error("Could not read the XML file " + path, e);
			return null;
		}
	}

	public static void writeXMLToFile(Element element, String fileName) throws ValidationException {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")) {
			// The element is cloned because a JDOM element can have only one parent. A new
			// Document around an element that already belongs to a tree would throw.
			new XMLOutputter(Format.getPrettyFormat()).output(new Document((Element)element.clone()), writer);
		} catch (IOException e) {
			throw new ValidationException("Could not write the XML file " + fileName + ": " + e.getMessage());
		}
	}

	/*
	 * The path itself when it exists, else the file the class path holds under it, else the path unchanged.
	 */
	public static String getFilePath(String path) {
		if (new File(path).exists()) {
			return path;
		}
		// Paths that don't exist on disk are looked up on the class path.
		URL url = Util.class.getClassLoader().getResource(path);
		if (url != null) {
			try {
				// The URL's file part is percent-encoded, e.g. %20 for a space, so it is decoded
				// back to a file path.
				return URLDecoder.decode(url.getFile(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return path;
	}

	/*
	 * A name that no other call answers: the time in milliseconds, or one more than the last name when that is not earlier.
	 */
	public static String getUniqueName() {
		// Atomic, so concurrent callers never get the same name. With last 1000: a clock at 1000
		// gives 1001, and a clock at 2000 gives 2000.
		return Long.toString(m_lastUniqueName.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
	}

	public static String getLoggerMessages(String key, Object... args) {
		// The messages file is read on the first call only.
		if (m_loggerMessages == null) {
			m_loggerMessages = new ResourceBundleWrapper(STR_LOGGER_MESSAGES_FILE);
		}
		return m_loggerMessages.getMessage(key, args);
	}

	/*
	 * The text with the HTML markup characters escaped, so that it shows as it is in an element or an attribute; null is "".
	 */
	public static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		// '&' goes first, so the entities added after it are not escaped again. For example, a<"b"
		// gives a&lt;&quot;b&quot;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
