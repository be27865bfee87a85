/*
 * Fetches rowsets from the web-service adapter named by the "_wsName" portlet preference, passing
 * the full preference map with each request. getRowsetByName looks up a stored request element,
 * serializes it with the registered-sign escaping below and hands the string to
 * getRowsetByRequest. That method resolves the adapter's default address on every call and parses
 * the reply without checking its error code.
 */
package com.sydalia.tpm.portal.managers;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.wsinterface.WSResponse;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;

import javax.portlet.PortletPreferences;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.EscapeStrategy;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class I3RetrieverManager implements EngineManagerAPI {

    private static final Logger m_loggerI3RetrieverManager = Logger.getLogger(I3RetrieverManager.class.getName());

    private PortletPreferences m_pf;

    /**
     * Escapes only U+00AE, so the outputter writes the registered sign as a character reference
     * while other characters go through its normal handling.
     */
    private static class EnhancedEscapeStrategy implements EscapeStrategy {

        public EnhancedEscapeStrategy() {
        }

        public boolean shouldEscape(char ch) {
            if (ch == '\u00AE') {
                return true;
            }

            return false;
        }
    }

    public I3RetrieverManager(PortletPreferences pf) throws PortletErrorException {
        this.m_pf = pf;
    }

    public Element getRowsetByName(String rowsetName)
            throws PortletErrorException, DataSourceNotFoundException, AdapterNotFoundException {

        Element request = ResourceUtil.getRequest(rowsetName);

        return getRowsetByRequest(getStringFromElement(request));
    }

    public Element getRowsetByRequest(String request)
            throws PortletErrorException, DataSourceNotFoundException, AdapterNotFoundException {

        // Logged at debug level so the exact request text can be compared with the response logged
        // below.
        m_loggerI3RetrieverManager.debug("request with parameter to web service: " + request);

        String wsName = m_pf.getValue("_wsName", null);
        String wsAddress = AdaptersUtil.getAdapterDefaultAddress(wsName);

        WSResponse resData = Util.getDataFromWS(wsName, wsAddress, m_pf.getMap(), request);

        m_loggerI3RetrieverManager.debug("response from web service: " + resData.getResponse());

        return Util.getElementFromString(resData.getResponse());
    }

    /**
     * Any serialization failure yields an empty string, which getRowsetByName then sends as the
     * request.
     */
    private static String getStringFromElement(Element elxRoot){
        try {
            Format format = Format.getCompactFormat();
            format.setEscapeStrategy(new EnhancedEscapeStrategy());
            XMLOutputter outputter = new XMLOutputter(format);
            return outputter.outputString(elxRoot);
        }
        catch(Exception e) {
        	return "";
        }
    }
}
