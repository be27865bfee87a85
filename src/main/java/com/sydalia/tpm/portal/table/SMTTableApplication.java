/*
 * Extends SMTTable for the Applications list, where each row belongs to its own proxy and
 * environment. Before each row's link is built, setApplicationParameters writes the row's PROXY_ID
 * and ENV_ID into preferences. It then loads the inherited protocol, server and port fields from
 * an I3ServerPortUtil, cached per proxy id for the life of this object.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.tpm.portal.shared.I3ServerPortUtil;
import com.sydalia.tpm.portal.shared.TPMFormatter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SMTTableApplication extends SMTTable
{

	private Map<String, I3ServerPortUtil> ServerPortMap = new HashMap<String, I3ServerPortUtil>();

	/**
	 * The inherited server fields start as empty strings; setApplicationParameters assigns them
	 * for each row before createURLToI3 reads them.
	 */
	public SMTTableApplication(String format, String I3GuiPort, String I3GuiServer)
	{
		super(format, "", "", "");
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.portal.table.SMTTable#addExpandToRowList(javax.portlet.RenderRequest, java.util.List, com.sydalia.portal.shared.Resource, java.lang.String)
	 */
	@Override
	public List<Element> addExpandToRowList(RenderRequest req, List<Element> rowList, Resource resWebApp, String portletName) throws JDOMException, IOException
	{
		String expand = null;
		String columnName = getColumnName(portletName);
		PortletPreferences pf = req.getPreferences();
		for (int i = 0; i < rowList.size(); i++)
		{
			// Must run before expandHtmlElement, since createURLToI3 reads the inherited server
			// fields and the envId preference set here.
			setApplicationParameters(pf, rowList.get(i));

			expand = expandHtmlElement(req, rowList.get(i), resWebApp, portletName);
			Element expandElement = new Element("EXPAND");
			expandElement.setText(expand);
			expandElement.setAttribute("tooltip", rowList.get(i).getChildText(columnName));
			rowList.get(i).addContent(expandElement);

			expand = TPMFormatter.formatStuckBar("", stuckbarformat, rowList.get(i)).m_strValue;
			Element stuckBarElement = new Element("STUCKBAR");
			stuckBarElement.setText(expand);
			stuckBarElement.setAttribute("tooltip", "");
			rowList.get(i).addContent(stuckBarElement);
		}
		return rowList;
	}

	private void setApplicationParameters(PortletPreferences pf, Element row) throws IOException
	{
		try
		{
			pf.setValue("proxyId", row.getChildText("PROXY_ID"));
			pf.setValue("envId", row.getChildText("ENV_ID"));
			// A util is built from the preferences only the first time a proxy id is seen; later
			// rows with the same id reuse it without rebuilding.
			I3ServerPortUtil serverPortUtil = ServerPortMap.get(row.getChildText("PROXY_ID"));
			if (serverPortUtil == null)
			{
				serverPortUtil = new I3ServerPortUtil(pf);
				ServerPortMap.put(row.getChildText("PROXY_ID"), serverPortUtil);
			}
			this.I3GuiProtocol = serverPortUtil.getI3GuiProtocol();
			this.I3GuiPort = serverPortUtil.getI3GuiPort();
			this.I3GuiServer = serverPortUtil.getI3GuiServer();
		}
		catch (Exception e)
		{
			// Any failure while setting preferences or reading server settings is rethrown as
			// IOException to fit the declared exceptions.
			throw new IOException(e.getMessage(), e);
		}

	}

}
