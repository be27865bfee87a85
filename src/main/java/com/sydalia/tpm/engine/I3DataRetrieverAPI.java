package com.sydalia.tpm.engine;

import com.sydalia.portal.exceptions.DataSourceNotFoundException;

import org.jdom.Element;

/**
 * The I3DataRetrieverAPI interface defines the functionality to load data
 * from i3 web services on demand.
 */
public interface I3DataRetrieverAPI
{
	/**
	 * The main operation to be performed.
	 * Operation should provide an Root Element of a response to the given request.
	 * @param request A request data (XML) represented through Element tree.
	 * @return A response.
	 * @throws PortletErrorException
	 * @throws DataSourceNotFoundException
	 */
	public Element getWSResponse(Element request) throws PortletErrorException, DataSourceNotFoundException;

	/**
	 * The String representation of the implementation.
	 */
	@Override
	public String toString();

	/**
	 * Returns the web service name of the implementation.
	 */
	public String getWSName();

	/**
	 * Returns the parameters of the implementation of the web service, in addition to the server & port.
	 */
	public String getURLparameters();

	/**
	 * Returns the web service address.
	 */
	public String getWSAddress();
}
