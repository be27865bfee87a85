/*
 * Adds a relative stack-bar HTML element to each row, scaled against the largest
 * AVG_PER_VIEW_RESPONSE_TIME in the list. addExpandToRowList first scans every row to set
 * maxPageTime, then builds each bar through expandHtmlElement and
 * TPMFormatter.formatStuckBarRelative. expandHtmlElement therefore depends on that scan having
 * run.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.tpm.portal.shared.TPMFormatter;

import java.io.IOException;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class responsible for generate the relative stuck bar html for each table row.
 * This table use here the method formatStuckBarRelative from TPMFormatter.class.
 *
 */
public class TopWebPagesStackBar extends TableUtil {
	
	private Double maxPageTime ;
	
	
	@Override
	public List<Element> addExpandToRowList(RenderRequest req,
			List<Element> rowList, Resource resWebApp,String tableRenderer) throws Exception {
		String expand = null;
		// The maximum is reset on each call. For example, values 2.5, empty and 4 give 4.0. Every
		// row needs this child, since a null value cannot be parsed.
		maxPageTime = 0.0D;
		Double temp;
		for(Element row:rowList){
			temp = new Double(formatNumber(row.getChildText("AVG_PER_VIEW_RESPONSE_TIME")));
			if(temp.compareTo(maxPageTime) > 0)
				maxPageTime = temp ;
		}
	
		for(Element row:rowList){
			expand = expandHtmlElement(req,row,resWebApp,tableRenderer);
			Element expandElement = new Element("STUCKBAR_RELATIVE");
			expandElement.setAttribute("tooltip","");
			expandElement.setText(expand);
			row.addContent(expandElement);
		}
		return rowList;
	}

	@Override
	public String expandHtmlElement(RenderRequest req, Element row,
			Resource resWebApp,String portletName) throws JDOMException, IOException, Exception {
		return TPMFormatter.formatStuckBarRelative(maxPageTime, row).m_strValue;
	}

	
	/**
	 * Empty body because this table not use it.
	 */
	@Override
	public String getURLPrefix(RenderRequest req) throws JDOMException,IOException {
		return null;
	}
	
	/**
	 * Maps an empty string to "0" and returns any other text, including null, unchanged.
	 */
	private String formatNumber(String num){
		if("".equals(num))
			num = "0";
		return num;
	}

}
