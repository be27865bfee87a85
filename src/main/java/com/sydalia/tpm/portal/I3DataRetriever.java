/*
 * Calls a named web-service adapter with XML requests and keeps the settings it needs: the adapter
 * name, its address, and a map from preference key to a String array. The settings come either
 * from portlet preferences, with the address resolved as the adapter's default, or from three
 * strings. In the string form the preferences arrive comma-terminated, which is the same form
 * getURLparameters writes, so a retriever can be rebuilt from its own URL parameters.
 * getWSResponse sends a compact serialization of the request and returns the parsed reply only
 * when the error code is zero.
 */
package com.sydalia.tpm.portal;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.wsinterface.WSResponse;
import com.sydalia.tpm.engine.I3DataRetrieverAPI;
import com.sydalia.tpm.engine.PortletErrorException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletPreferences;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class I3DataRetriever implements I3DataRetrieverAPI {

    private String m_wsName;
    private String m_wsAddress;
    /**
     * Holds key to String[] entries; toString and getURLparameters read only the first element of
     * each array.
     */
    private Map m_prefsParams = new HashMap();


    public I3DataRetriever(PortletPreferences prefsParams) throws AdapterNotFoundException {

        this.m_wsName = prefsParams.getValue("_wsName", null);
        this.m_wsAddress = AdaptersUtil.getAdapterDefaultAddress(m_wsName);
        this.m_prefsParams = prefsParams.getMap();
    }

    public I3DataRetriever(String wsName, String wsAddress, String prefsParams) {

        this.m_wsName = wsName;
        this.m_wsAddress = wsAddress;
        this. m_prefsParams = getPrefsParamsFromString(prefsParams);

    }

    /**
     * Parses "key=value," entries into one-element arrays, e.g. "a=1,b=2," gives a mapped to {"1"}
     * and b mapped to {"2"}; each entry, including the last, must end with a comma and contain an
     * equals sign, and an empty string gives an empty map.
     */
    private Map getPrefsParamsFromString(String prefsParams) {
        Map res = new HashMap();

            //change map<string , array of string>
        while (prefsParams.length() > 0) {
            String workingParam = prefsParams.substring(0, prefsParams.indexOf(","));
            String key = workingParam.substring(0, workingParam.indexOf("="));
            String val = workingParam.substring(workingParam.indexOf("=") + 1);
            if (val == null) {
                res.put(key, new String[]{""});
            }
            else {
                res.put(key, new String[]{val});

            }
            // Drops the consumed entry and its comma, so the loop ends once the string is used up.
            prefsParams = prefsParams.substring(prefsParams.indexOf(",") + 1);

        }

        return res;
    }

    public Element getWSResponse(Element request) throws PortletErrorException, DataSourceNotFoundException {

        Format format = Format.getCompactFormat();
        XMLOutputter outputter = new XMLOutputter(format);
        String requestXml = outputter.outputString(request);

        WSResponse resData = Util.getDataFromWS(m_wsName, m_wsAddress, m_prefsParams, requestXml);

        // Any error code other than "0", including null, is thrown as a PortletErrorException
        // carrying that code.
        if (!"0".equals(resData.getErrorCode())) {
            throw new PortletErrorException(resData.getErrorCode());
        }

        return Util.getElementFromString(resData.getResponse());
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("m_wsName = " + m_wsName);
        sb.append("\n");
        sb.append("m_wsAddress = " + m_wsAddress);
        sb.append("\n");
        Iterator it = m_prefsParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            String[] value = (String[]) entry.getValue();
            sb.append ( "key = " + key);
            sb.append(" value = " + value[0]);
            sb.append("\n");
        }

        return sb.toString();
    }

    public String getURLparameters() {
        StringBuffer sb = new StringBuffer();
        sb.append("WSName=" + m_wsName);
        sb.append("&");
        sb.append("WSAddress=" + m_wsAddress);
        sb.append("&");
        sb.append("prefs=");

        String[] value;

        Iterator it = m_prefsParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            // A null value is written as an empty string, so the key still appears as "key=,".
            if ( entry.getValue() != null ) {
                 value = (String[]) entry.getValue();
            }
            else {
                value = new String[]{""};
            }


            sb.append(key + "=" + value[0] );
            sb.append(",");

        }
        return sb.toString();

    }

    public String getWSAddress() {
        return m_wsAddress;
    }

    public String getWSName() {
        return m_wsName;
    }


}
