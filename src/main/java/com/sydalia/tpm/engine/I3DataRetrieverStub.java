/*
 * Answers web service requests from XML files on disk instead of a live service. Each request's
 * "request_name" attribute picks a file under RESPONSE_FOLDER and the folder given at
 * construction. The address, name and parameter getters all return null.
 */
package com.sydalia.tpm.engine;

import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import org.jdom.Element;

public class I3DataRetrieverStub implements I3DataRetrieverAPI
{
	public static final String RESPONSE_FOLDER = "../config/responses/";
	private String folderName;

	public I3DataRetrieverStub(String folderName)
	{
		this.folderName = folderName;
	}

	/**
	 * @see com.sydalia.tpm.engine.I3DataRetrieverAPI#getWSResponse(Element)
	 */
	@Override
	public Element getWSResponse(Element request) throws PortletErrorException
	{
		String requestName = request.getAttributeValue("request_name");
		try
		{
			// E.g. folder "demo" and request "hosts" give "../config/responses/demo/hosts.xml".
			// Any failure becomes one message code.
			String filePath = RESPONSE_FOLDER + folderName + "/" + requestName + ".xml";
			filePath = getFilePath(filePath, null);
			XmlBuilder xmlBuilder = new XmlBuilder(new File(filePath));
			return xmlBuilder.getRoot();
		}
		catch (Exception e)
		{
			throw new PortletErrorException("engine.error.stub.cannotReadResponseFile");
		}
	}

	/**
	 * Tries the path as given, then the given loader, the thread's context loader and the system
	 * loader; the first hit wins. If nothing matches, the original path is returned unchanged.
	 */
	public static String getFilePath(String filePath, ClassLoader loader)
	{
		File f = new File(filePath);
		if (f.exists())
			return filePath;
		if (loader != null)
		{
			URL url = loader.getResource(filePath);
			if (url != null)
			{
				return decodedFileName(url, filePath);
			}
		}
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		URL url;
		url = contextLoader.getResource(filePath);

		if (null != url)
			return decodedFileName(url, filePath);
		url = ClassLoader.getSystemResource(filePath);
		if (null != url)
			return decodedFileName(url, filePath);
		return filePath;
	}

	/**
	 * URL file parts are percent-encoded, so decoding turns "%20" back into a space. If decoding
	 * fails, the undecoded original path is used.
	 */
	private static String decodedFileName(URL url, String filePath)
	{
		try
		{
			return URLDecoder.decode(url.getFile(), Charset.forName("UTF-8").name());
		}
		catch (UnsupportedEncodingException e)
		{

		}
		return filePath;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.tpm.engine.I3DataRetrieverAPI#getURLparameters()
	 */
	@Override
	public String getURLparameters()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.tpm.engine.I3DataRetrieverAPI#getWSAddress()
	 */
	@Override
	public String getWSAddress()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.tpm.engine.I3DataRetrieverAPI#getWSName()
	 */
	@Override
	public String getWSName()
	{
		return null;
	}
}
