/*
 * Works out which product generation an I3 back end runs and maps it to a sub-technology count
 * read from a config XML file. getI3Version builds one I3DataRetriever and passes it to the check
 * methods in priority order: infra 9 together with FocalPoint 9, then Insight 8.8, then FocalPoint
 * 8.7, with a fourth key as the fallback. The two registry checks send a template request with its
 * placeholders filled and turn every exception into false. The two server-list checks share a
 * helper that also fills in the login user id, and they let their exceptions reach the caller.
 */
package com.sydalia.tpm.portal.shared;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.shared.Util;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.portal.I3DataRetriever;

import java.util.List;

import javax.portlet.PortletPreferences;

import org.jdom.Element;

public class I3VersionCheckUtil {
    
    /**
     * Fills the product-code and proxy placeholders of the I3RegistryQuery template and returns
     * true only when the get/FP text is exactly 880. A missing node throws NullPointerException,
     * which the catch turns into false like any other failure.
     */
    public static Boolean checkVersion88Insight(PortletPreferences pf, I3DataRetriever dataRetriever, String proxyId) {
        try {
            //check if insight 8.8
            String registryQuery = Util.getStringFromElement(ResourceUtil.getRequest("I3RegistryQuery"));
            registryQuery = registryQuery.replace("!~productCode!~", "IS/FP");
            registryQuery = registryQuery.replace("!~proxyId!~", proxyId);
    
            Element ans = dataRetriever.getWSResponse(Util.getElementFromString(registryQuery));
    
            if (ans.getChild("get").getChildText("FP").equals("880")) {
                return true;
            } else {
                return false;
            }
    
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Asks the main registry for the infrastructure version at a fixed path. Any text starting
     * with 9 counts, so 9.0 and 9.5 pass but 10.1 does not. Network, parse and missing-node errors
     * all yield false.
     */
    public static Boolean checkVersion9Infra(PortletPreferences pf, I3DataRetriever dataRetriever, String proxyId) {
        //check if infra 9
    
        try {
    
            String registryQuery = Util.getStringFromElement(ResourceUtil.getRequest("I3MainRegistryQuery"));      
            registryQuery = registryQuery.replace("!~path!~", "/registry/products/infrastructure/settings/infra-version");
  
            Element ans = dataRetriever.getWSResponse(Util.getElementFromString(registryQuery));
    
    
            if (ans.getChild("get").getChildText("infra-version").startsWith("9")) {
                return true;
            } else {
                return false;
            }
    
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Loads the getServersList template and scans each returned row. A row matches only when its
     * alias equals proxyName, its LEVEL is exactly 8.7.0 and its INSTALLATIONS text contains
     * Precise FocalPoint. An empty rowset returns false.
     */
    public static boolean checkPreciseFocal87Version(PortletPreferences pf, I3DataRetriever dataRetriever, String proxyName) throws PortletErrorException, DataSourceNotFoundException, AdapterNotFoundException {
        String request = Util.getStringFromElement(ResourceUtil.getRequest("getServersList"));
        List<Element> rows = checkPreciseFocalVersion(pf, dataRetriever, proxyName, request);
        //check if Focal Point 8.7 is installed    
        for (Element row: rows) {
    
            if ((row.getChildText("PROXY_ALIAS").equals(proxyName)) && (row.getChildText("LEVEL").equals("8.7.0") && (row.getChildText("INSTALLATIONS").indexOf("Precise FocalPoint")) != -1)) {
                return true;
            }
        }
    
        return false;
    }
    
    public static boolean checkPreciseFocal9Version(PortletPreferences pf, I3DataRetriever dataRetriever, String proxyName) throws PortletErrorException, DataSourceNotFoundException, AdapterNotFoundException {
        String request = Util.getStringFromElement(ResourceUtil.getRequest("getServersListV9"));
        List<Element> rows = checkPreciseFocalVersion(pf, dataRetriever, proxyName, request);
    
        //check if Focal point 9.x is installed
        for (Element row: rows) {
            // proxyName is the receiver of equals here, so a row without a proxy child fails to
            // match instead of throwing.
            if ((proxyName.equals(row.getChildText("proxy"))) && (row.getChildText("version").startsWith("9"))) {
                return true;
            }
        }
    
        return false;
    }
    
    /**
     * Does no checking itself. It substitutes the login user id, which costs a separate
     * web-service call through UserLoginUtil, sends the request and returns the row elements under
     * response/rowset.
     */
    private static List<Element> checkPreciseFocalVersion(PortletPreferences pf, I3DataRetriever dataRetriever, String proxyName, String request) throws DataSourceNotFoundException, AdapterNotFoundException, PortletErrorException {
        request = request.replace("!~loginUserId!~", UserLoginUtil.getLoginUserId(pf));
        Element res = dataRetriever.getWSResponse(Util.getElementFromString(request));
        return res.getChild("response").getChild("rowset").getChildren("row");
    }
    
    public static String getI3Version(PortletPreferences pf, String proxyId, String proxyName) throws Exception, DataSourceNotFoundException {
        I3DataRetriever dataRetriever = new I3DataRetriever(pf);
        
        //check and set if I3 new Version ixon or FP 9
        if ((checkVersion9Infra(pf, dataRetriever, proxyId)) && (checkPreciseFocal9Version(pf, dataRetriever, proxyName))) {
            return getNumOfSubTechs("SUB-TECHS-9");
        } else if ((checkVersion88Insight(pf, dataRetriever, proxyId))) {
            return getNumOfSubTechs("SUB-TECHS-6");
        } else if ((checkPreciseFocal87Version(pf, dataRetriever, proxyName))) {
            return getNumOfSubTechs("SUB-TECHS-5");
        }
        
        // Reached when no check matches, including when both registry checks failed with an
        // exception.
        return getNumOfSubTechs("SUB-TECHS-4");
    }
    
    public static String getI3Version(PortletPreferences pf) throws Exception {
    	// Missing preferences become empty strings rather than null, so the later placeholder
    	// replacements do not throw on a null replacement.
    	return getI3Version(pf, pf.getValue("proxyId",""), pf.getValue("proxyName", ""));
    }
    
    /**
     * Rereads the config file on every call and returns the numOfSubTechs attribute of the child
     * named by key. An absent key makes getChild return null, and the call then throws.
     */
    private static String getNumOfSubTechs(String key) throws Exception {
        String strInitFilePath = "../config/SmartLinkSubTechs/SmartLinkSubTechs.xml";
        Element subTechs = ResourceUtil.getXml(strInitFilePath);
        return subTechs.getChild(key).getAttributeValue("numOfSubTechs");    
    }

}
