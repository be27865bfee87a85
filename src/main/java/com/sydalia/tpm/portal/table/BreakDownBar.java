/*
 * Adds a BREAKDOWNBAR child to each table row, holding the text that
 * TPMFormatter.formatBreakdownBar produces from a format string and the row. The one-argument
 * constructor fixes that format for all rows. The three-argument constructor switches to
 * application mode, where the format is rebuilt for every row from its proxy, environment and
 * app-tier order through the ApplicationsPortlet.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.portlets.ApplicationsPortlet;
import com.sydalia.tpm.portal.portlets.SMTUtil;
import com.sydalia.tpm.portal.shared.I3VersionCheckUtil;
import com.sydalia.tpm.portal.shared.TPMFormatter;

import java.io.IOException;
import java.util.List;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jdom.JDOMException;

public class BreakDownBar extends TableUtil
{

	private String breakdownbarformat = "";
	private Boolean isApplicationPortlet = false;
	private List<Element> fields;
	private GenericPortlet portlet;
	private EngineManagerAPI engineManager;

	public BreakDownBar(String breakdownbarformat)
	{
		this.breakdownbarformat = breakdownbarformat;
	}

	/**
	 * Application mode requires portlet to be an ApplicationsPortlet, since addExpandToRowList
	 * casts it for every row.
	 */
	public BreakDownBar(List<Element> fields, GenericPortlet portlet, EngineManagerAPI engineManager)
	{
		this.isApplicationPortlet = true;
		this.fields = fields;
		this.portlet = portlet;
		this.engineManager = engineManager;
	}

	@Override
	public List<Element> addExpandToRowList(RenderRequest req, List<Element> rowList, Resource resWebApp, String tableRenderer) throws Exception
	{
		String expand = null;
		for (int i = 0; i < rowList.size(); i++)
		{

			// Per-row preferences are set before the version lookup and the formatter call, which
			// both receive this request; breakdownbarformat is overwritten for each row, so after
			// the loop it holds the last row's format.
			if (isApplicationPortlet)
			{
				String proxyId = rowList.get(i).getChildText("PROXY_ID");
				String envId = rowList.get(i).getChildText("ENV_ID");
				PortletPreferences pf = req.getPreferences();
				pf.setValue("proxyId", proxyId);
				pf.setValue("envId", envId);
				pf.setValue("proxyName", rowList.get(i).getChildText("PROXY_NAME"));
				String numOfSubTechs = I3VersionCheckUtil.getI3Version(req.getPreferences());
				List<Element> apptiers = SMTUtil.getApptierOrder(engineManager, envId, proxyId);
				breakdownbarformat = ((ApplicationsPortlet) portlet).getBreakdownFormatter(fields, engineManager, req, apptiers, numOfSubTechs);
			}

			expand = TPMFormatter.formatBreakdownBar("", breakdownbarformat, rowList.get(i)).m_strValue;
			Element breakdownbarformatElement = new Element("BREAKDOWNBAR");
			breakdownbarformatElement.setText(expand);
			breakdownbarformatElement.setAttribute("tooltip", "");
			rowList.get(i).addContent(breakdownbarformatElement);
		}
		return rowList;
	}

	@Override
	public String getURLPrefix(RenderRequest req) throws JDOMException, IOException
	{
		return null;
	}

	@Override
	public String expandHtmlElement(RenderRequest req, Element row, Resource resWebApp, String portletName) throws JDOMException, IOException, Exception
	{
		return null;
	}

}
