/*
 * Reads the I3 GUI URL from the first row of a web-service response and splits it into protocol,
 * server and port, which the getters return unchanged.
 */
package com.sydalia.tpm.portal.shared;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.tpm.engine.PortletErrorException;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.portal.I3DataRetriever;

import javax.portlet.PortletPreferences;

import org.jdom.Element;

public class I3ServerPortUtil {
	
	private String I3GuiProtocol;
	private String I3GuiServer ;
	private String I3GuiPort;
	
	public I3ServerPortUtil(PortletPreferences pf) throws DataSourceNotFoundException, AdapterNotFoundException, PortletErrorException{
		I3DataRetriever dataRetriever = new I3DataRetriever(pf);
		Element ans = dataRetriever.getWSResponse(ResourceUtil.getRequest("getI3ServerAndPort"));
		
		String i3GuiUrl = ans.getChild("rowset").getChild("row").getChildText("I3_UI_URL");
		
		this.I3GuiServer = i3GuiUrl.substring(i3GuiUrl.indexOf("//")+2, i3GuiUrl.lastIndexOf(":"));
		this.I3GuiProtocol = i3GuiUrl.substring(0, i3GuiUrl.indexOf("://"));
		this.I3GuiPort = i3GuiUrl.substring(i3GuiUrl.lastIndexOf(":")+1);
	}

	public String getI3GuiServer() {
		return I3GuiServer;
	}

	public String getI3GuiProtocol() {
		return I3GuiProtocol;
	}

	public String getI3GuiPort() {
		return I3GuiPort;
	}

}
