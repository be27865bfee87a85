/*
 * Looks up the I3 user id for the portlet's configured data source. It sends a login request whose
 * user-name and password placeholders are filled from that data source.
 */
package com.sydalia.tpm.portal.shared;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.shared.communication.I3DataSource;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.portal.I3DataRetriever;

import javax.portlet.PortletPreferences;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class UserLoginUtil {
	
	protected static final Logger m_logger = Logger.getLogger(UserLoginUtil.class.getName());

	/**
	 * Sends the filled getLoginUserId request and reads USER_ID from
	 * response/reports/general-details. A PortletErrorException is logged and turned into an empty
	 * string, while data-source and adapter errors propagate to the caller.
	 */
	public static String getLoginUserId(PortletPreferences pf) throws DataSourceNotFoundException, AdapterNotFoundException {
		I3DataRetriever dataRetriever = new I3DataRetriever(pf);
		try {
			Element ans = dataRetriever.getWSResponse(updateParameters(ResourceUtil.getRequest("getLoginUserId"),pf));
			return ans.getChild("response").getChild("reports").getChild("general-details").getChildText("USER_ID");
		} catch (PortletErrorException e) {
			m_logger.error("Failed getting login user Id", e);
			return "";
		}
	}
	
	/**
	 * Serializes the template, looks up the data source named by the _wsName and dataSource
	 * preferences, and escapes the credentials as element text. The escaping keeps the request
	 * parseable when a password holds characters such as & or <, and the string is then turned
	 * back into an Element.
	 */
	private static Element updateParameters(Element request, PortletPreferences pf) throws DataSourceNotFoundException {
		
		String stringReq = Util.getStringFromElement(request);
		I3DataSource i3DataSource = null;			
		i3DataSource = AdaptersUtil.getDataSourceObject(pf.getValue("_wsName",null), pf.getValue("dataSource",null));
		
		XMLOutputter outputter = new XMLOutputter();
		stringReq = stringReq.replace("!~password!~", outputter.escapeElementEntities(i3DataSource.getI3password()));
		stringReq = stringReq.replace("!~userName!~", outputter.escapeElementEntities(i3DataSource.getI3user()));
		return Util.getElementFromString(stringReq);
	}

}
