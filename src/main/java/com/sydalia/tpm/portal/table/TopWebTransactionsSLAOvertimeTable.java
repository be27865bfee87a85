/*
 * Renders one top-web-transactions row as a two-cell table: a pie of the breached, near-breached
 * and OK percentages beside the over-time SLA chart. It fills the same overrides as the response
 * variant, but with three series and no secondary dataset. Red, yellow and green appear in
 * setPlotColors, in getPieColors and in the legend swatches. Slice order in getPieDataset lines up
 * with the color array, so a change to one of these must be made in the others too.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.portlets.TopWebTransactionsPortlet;

import java.awt.Color;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.general.DefaultPieDataset;

public class TopWebTransactionsSLAOvertimeTable extends TopWebTransactionsBasicOvertimeTable {

	public TopWebTransactionsSLAOvertimeTable(EngineManagerAPI manager, TopWebTransactionsPortlet topWebTransactionsPortlet, RenderRequest renderRequest) {
		super(manager, topWebTransactionsPortlet, renderRequest);
	}
	
	@Override
	public String expandHtmlElement(RenderRequest req, Element row, Resource resWebApp, String portletName) throws Exception
	{
		StringBuffer ans=new StringBuffer();
		TableTemplate template = new TableTemplate();
		
		// Pie first, over-time chart second, the same layout as the response table.
		template.setCell1(createPieChartHtml(req,row,resWebApp));
		template.setCell2(overTimeChartHtml(req,row));
		ans.append(template.buildTemplate());
		
		return ans.toString();
	}
	
	@Override
	protected String createPieLegend(RenderRequest req, Element row, Resource _res) {
		// Unlike the response legend, each row has a third, right-aligned cell with the row's own
		// percentage, so the legend shows the numbers the pie is drawn from.
		StringBuffer sb = new StringBuffer();			 
		
		sb.append("<table>");
		
		sb.append("<tr>");
			sb.append("<td style=\"BORDER-RIGHT: none;\">");
			sb.append(drawLegendColor("EE6166"));
			sb.append("</td>");
			sb.append("<td style=\"BORDER-RIGHT: none;\">");
			sb.append(" " + _res.get("i3.is.60") + " ");
			sb.append("</td>");
			sb.append("<td align=\"right\" style=\"BORDER-RIGHT: none;\">");
			sb.append(toDouble(row.getChildText("RED_PERCENT")));
			sb.append("</td>");
		sb.append("</tr>");

		sb.append("<tr>");
			sb.append("<td style=\"BORDER-RIGHT: none;\"> ");
			sb.append(drawLegendColor("E8E966"));
			sb.append("</td>");
			sb.append("<td style=\"BORDER-RIGHT: none;\">");
			sb.append(" " + _res.get("i3.is.62") + " ");
			sb.append("</td>");
			sb.append("<td align=\"right\" style=\"BORDER-RIGHT: none;\">");
			sb.append(toDouble(row.getChildText("YELLOW_PERCENT")));
			sb.append("</td>");
		sb.append("</tr>");

		sb.append("<tr>");
			sb.append("<td style=\"BORDER-RIGHT: none;\">");
			sb.append(drawLegendColor("79D683"));
			sb.append("</td>");
			sb.append("<td style=\"BORDER-RIGHT: none;\">");
			sb.append(" " + _res.get("i3.is.64") + " ");
			sb.append("</td>");
			sb.append("<td align=\"right\" style=\"BORDER-RIGHT: none;\">");
			sb.append(toDouble(row.getChildText("GREEN_PERCENT")));
			sb.append("</td>");
		sb.append("</tr>");
			
		sb.append("</table>");
		
		return sb.toString();
	}
	
	@Override
	protected String getOverTimeFields(){
		return "overTimeSlaDataFields";
	}
	
	@Override
	protected void setPlotColors(CategoryPlot plot) {
		// Index 0 is red, 1 yellow and 2 green, the same order as the pie slices; each call
		// targets its own index, so the order of the calls does not change the result.
		plot.getRenderer().setSeriesPaint(2, new Color(121, 214, 131));
	    plot.getRenderer().setSeriesPaint(1, new Color(232, 233, 102));
	    plot.getRenderer().setSeriesPaint(0, new Color(238, 97, 102));
	}
	
	@Override
	protected boolean isShowLegend(){
		return false;
	}
	
	@Override
	protected DefaultPieDataset getPieDataset(RenderRequest req, Element row) {
		DefaultPieDataset pieDataset = new DefaultPieDataset();
		// Each slice reads one percentage child of the row, added red, yellow, green so each slice
		// meets the color at the same position in getPieColors.
		pieDataset.setValue("Breached",  toDouble(row.getChildText("RED_PERCENT")));
		pieDataset.setValue("Near-breached",  toDouble(row.getChildText("YELLOW_PERCENT")));		
		pieDataset.setValue("OK",  toDouble(row.getChildText("GREEN_PERCENT")));
		
		return pieDataset;
	}

	@Override
	protected Color[] getPieColors() {
		 Color[] colors = new Color[3];
		 colors[0] = new Color(238, 97, 102);
		 colors[1] = new Color(232, 233, 102);
		 colors[2] = new Color(121, 214, 131);
		 
		 return colors;
	}
	
	@Override
	protected void additionalPlotManipulation(RenderRequest req, List<Element> overTimeData, JFreeChart chart) throws Exception{
	}
	
	@Override
	protected Element getOverTimeRequest(EngineManagerAPI manager, RenderRequest req, Element row) throws Exception{
		return ResourceUtil.getRequest("OverTimeWebTransaction");
	}
}
