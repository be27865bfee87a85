/*
 * Static helpers that load request XML files and ".properties" values from fixed folders relative
 * to the working directory. Every lookup first resolves its path through getFilePath, which falls
 * back to class loader resources. Files are read again on each call and nothing is cached. Read
 * failures surface as PortletErrorException carrying a message code.
 */
package com.sydalia.tpm.engine.resources;

import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.tpm.engine.PortletErrorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class ResourceUtil
{
	public static final String REQUESTS_FOLDER = "../config/requests/";
	public static final String I3_LAUNCH_URLS_FOLDER = "../config/i3-launch/";
	public static final String I3_INSIGHT_PATCH_FOLDER = "../config/i3-insight-patch/";
	public static final String SYM_CLI_COMMANDS_FOLDER = "../config/symcli/";
	public static final String PROPERTIES_FOLDER = "../properties/";

	/**
	 * Base names of property files; the file extension is added by the callers.
	 */
	public static final String GLOBAL_SPECIFICATION = "global_specification";
	public static final String DRIVE_TYPES = "drive_types";
	public static final String DRIVE_SPECIFICATION = "drive_specifications";
	public static final String KPI_specification = "KPI_specification";
	public static final String LAUNCH_TEMPLATES = "launch_templates";
	public static final String SYMCLI_TEMPLATES = "symcli_templates";
	public static final String INSIGHT_PATCHES = "insight-patches";
	private static final Logger m_logger = Logger.getLogger(ResourceUtil.class.getName());

	public static Element getRequest(String requestName) throws PortletErrorException
	{
		try
		{
			String filePath = REQUESTS_FOLDER + requestName + ".xml";
			filePath = getFilePath(filePath, null);
			m_logger.debug("Going to Open XML " + filePath);
			XmlBuilder xmlBuilder = new XmlBuilder(filePath);
			return xmlBuilder.getRoot();
		}
		catch (Exception e)
		{
			// File, path or parse problems all map to this one code, so the cause is not passed
			// on.
			throw new PortletErrorException("engine.error.requests.canNotFindRequest");
		}
	}

	public static Element getXml(String filePath) throws PortletErrorException
	{
		try
		{
			filePath = getFilePath(filePath, null);
			m_logger.debug("Going to Open XML " + filePath);
			XmlBuilder xmlBuilder = new XmlBuilder(filePath);
			return xmlBuilder.getRoot();
		}
		catch (Exception e)
		{
			throw new PortletErrorException("engine.error.requests.canNotFindRequest");
		}
	}

	public static String getPatchName(String patchVersion) throws PortletErrorException
	{

		String filePath = I3_INSIGHT_PATCH_FOLDER + INSIGHT_PATCHES + ".properties";
		filePath = getFilePath(filePath, null);
		Properties properties = readPropertiesFile(filePath);
		// Unlike the template getters, a missing key returns null here instead of throwing.
		return properties.getProperty(patchVersion);

	}

	public static String getI3LaunchUrlTemplate(String launchEntity) throws PortletErrorException
	{

		String filePath = I3_LAUNCH_URLS_FOLDER + LAUNCH_TEMPLATES + ".properties";
		filePath = getFilePath(filePath, null);
		Properties properties = readPropertiesFile(filePath);
		String value = properties.getProperty(launchEntity);
		if (value == null)
			throw new PortletErrorException("engine.error.properties.canNotFindProperty");
		else
			return value;

	}

	public static String getSymCliCommandTemplate(String commandType) throws PortletErrorException
	{

		// The folder already ends in "/", so this adds a second slash to the path.
		String filePath = SYM_CLI_COMMANDS_FOLDER + "/" + SYMCLI_TEMPLATES + ".properties";
		filePath = getFilePath(filePath, null);
		Properties properties = readPropertiesFile(filePath);
		String value = properties.getProperty(commandType);
		if (value == null)
			throw new PortletErrorException("engine.error.properties.canNotFindProperty");
		else
			return value;

	}

	public static String getStringProperty(String propertiesFileName, String propertyKey, String defaultPropertyValue)
	{
		String propertyValue;
		// Falls back to the given default when the property cannot be read
		try
		{
			propertyValue = getStringProperty(propertiesFileName, propertyKey);
		}
		catch (PortletErrorException e)
		{
			propertyValue = defaultPropertyValue;
		}

		return propertyValue;
	}

	public static String getCombinedPropertyFirst(String propertiesFileName, String propertyKey, String defaultPropertyValue) throws PortletErrorException
	{
		String combined;
		try
		{
			combined = getStringProperty(propertiesFileName, propertyKey);
		}
		catch (PortletErrorException e)
		{
			return defaultPropertyValue;
		}
		// Takes the text before the first "|": "a|b" gives "a". A value starting with "|" throws.
		// A property that cannot be read returns the default.
		String value = combined.substring(0, combined.indexOf("|"));
		if (value == null || value.equals(""))
		{
			throw new PortletErrorException("Internal error: Combined property retrieval error. The first value is empty or null.");
		}
		return value;
	}

	public static String getCombinedPropertySecond(String propertiesFileName, String propertyKey, String defaultPropertyValue) throws PortletErrorException
	{
		String combined;
		try
		{
			combined = getStringProperty(propertiesFileName, propertyKey);
		}
		catch (PortletErrorException e)
		{
			return defaultPropertyValue;
		}
		// Takes everything after the first "|": "a|b|c" gives "b|c". With no "|", indexOf is -1,
		// so the whole value is returned. "a|" throws.
		String value = combined.substring(combined.indexOf("|") + 1, combined.length());
		if (value == null || value.equals(""))
		{
			throw new PortletErrorException("Internal error: Combined property retrieval error. The second value is empty or null.");
		}
		return value;
	}

	public static String getStringProperty(String propertiesFileName, String propertyKey) throws PortletErrorException
	{
		String filePath = PROPERTIES_FOLDER + propertiesFileName + ".properties";
		filePath = getFilePath(filePath, null);
		Properties properties = readPropertiesFile(filePath);
		String value = properties.getProperty(propertyKey);
		if (value == null)
			throw new PortletErrorException("engine.error.properties.canNotFindProperty");
		else
			return value;
	}

	public static Map<String, String> getListProperties(String propertiesFileName) throws PortletErrorException
	{
		String filePath = PROPERTIES_FOLDER + propertiesFileName + ".properties";
		filePath = getFilePath(filePath, null);

		// TreeMap returns the keys in sorted order, not file order.
		Map<String, String> result = new TreeMap<String, String>();
		String key;
		String value;

		Properties properties = readPropertiesFile(filePath);
		Iterator<Object> propertiesIter = properties.keySet().iterator();

		while (propertiesIter.hasNext())
		{
			// The cast holds for keys loaded by Properties.load, which are always strings.
			key = (String) propertiesIter.next();
			value = properties.getProperty(key);
			result.put(key, value);
		}

		return result;
	}

	private static Properties readPropertiesFile(String filePath) throws PortletErrorException
	{
		Properties properties = new Properties();
		try
		{
			FileInputStream fis = new FileInputStream(filePath);
			try {
				// load a properties file
				properties.load(fis);
			} finally {
				// The finally block closes the stream even when load fails.
				fis.close();
			}
			return properties;
		}
		catch (IOException e)
		{
			throw new PortletErrorException("engine.error.properties.canNotFindProperty");
		}
	}

	/**
	 * Unlike the stub's version, an existing file returns its absolute path. For the own class
	 * loader, leading "../" segments are stripped, so "../properties/app.properties" is looked up
	 * as "properties/app.properties". The system loader still gets the unstripped path.
	 */
	private static String getFilePath(String filePath, ClassLoader loader)
	{
		File f = new File(filePath);
		if (f.exists())
			return f.getAbsolutePath();
		if (loader != null)
		{
			URL url = loader.getResource(filePath);
			if (url != null)
			{
				return decodedFileName(url, filePath);
			}
		}
		ClassLoader contextLoader = ResourceUtil.class.getClassLoader();
		URL url;
		url = contextLoader.getResource(filePath.replaceFirst("^(\\.\\./)+", ""));

		if (null != url)
			return decodedFileName(url, filePath);
		url = ClassLoader.getSystemResource(filePath);
		if (null != url)
			return decodedFileName(url, filePath);
		return filePath;
	}

	private static String decodedFileName(URL url, String filePath)
	{
		try
		{
			// Percent-encoded URL paths are decoded back to file names. If decoding fails, the
			// unresolved path is returned.
			return URLDecoder.decode(url.getFile(), Charset.forName("UTF-8").name());
		}
		catch (UnsupportedEncodingException e)
		{

		}
		return filePath;
	}
}
