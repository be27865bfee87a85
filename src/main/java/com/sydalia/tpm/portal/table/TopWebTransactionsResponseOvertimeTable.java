/*
 * Renders the detail view for one top-web-transactions row as a two-cell table. The first cell
 * holds a pie of average service time against average network time, and the second holds the
 * over-time chart. The class fills in the base class's overrides: the field-list key, the series
 * colors, the pie data, the pie colors, the legend HTML and the request for the over-time data.
 * additionalPlotManipulation then lays a volume line, on its own right-hand axis, over the primary
 * chart. The slice order in getPieDataset lines up with getPieColors, and setPlotColors reuses
 * those two colors for series 0 and 1.
 */
package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.tpm.engine.resources.ResourceUtil;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.portlets.BasicTpmPortlet;
import com.sydalia.tpm.portal.portlets.TopWebTransactionsPortlet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.List;

import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class TopWebTransactionsResponseOvertimeTable extends TopWebTransactionsBasicOvertimeTable {

	public TopWebTransactionsResponseOvertimeTable(EngineManagerAPI manager, TopWebTransactionsPortlet topWebTransactionsPortlet, RenderRequest renderRequest) {
		super(manager, topWebTransactionsPortlet, renderRequest);
	}
	
	@Override
	public String expandHtmlElement(RenderRequest req, Element row, Resource resWebApp, String portletName) throws Exception
	{
		StringBuffer ans=new StringBuffer();
		TableTemplate template = new TableTemplate();
		
		// The pie goes in the first cell and the over-time chart in the second; buildTemplate
		// joins both into one HTML string.
		template.setCell1(createPieChartHtml(req,row,resWebApp));
		template.setCell2(overTimeChartHtml(req,row));
		ans.append(template.buildTemplate());
		return ans.toString();
	}
	
	@Override
	protected String getOverTimeFields(){
		// Names the field list for the primary over-time series, the same way
		// additionalPlotManipulation names overTimeResponseVolumeDataFields for the overlay.
		return "overTimeResponseDataFields";
	}
	
	@Override
	protected void setPlotColors(CategoryPlot plot) {
		// Series 0 and 1 take the same RGB values as getPieColors, so the chart and the pie use
		// matching colors.
		plot.getRenderer().setSeriesPaint(0, new Color(32, 129, 182));
	    plot.getRenderer().setSeriesPaint(1, new Color(172, 180, 36));
	}
	
	@Override
	protected boolean isShowLegend(){
		// Returning false turns the chart's own legend off; the HTML table from createPieLegend
		// carries the labels instead.
		return false;
	}
	
	@Override
	protected String createPieLegend(RenderRequest req, Element row, Resource _res) {
		
		StringBuffer sb = new StringBuffer();			 
		
		// Each row pairs a color swatch with a label looked up in _res, padded by one space on
		// each side; nowrap keeps a label on one line.
		sb.append("<table>");
		
		sb.append("<tr>");
			sb.append("<td style=\"BORDER-RIGHT: none;\"> ");
			sb.append(drawLegendColor("ACB424"));
			sb.append("</td>");
			sb.append("<td nowrap style=\"BORDER-RIGHT: none;\">");
			sb.append(" " + _res.get("web.transaction.networkTimeAvg") + " ");
			sb.append("</td>");
		sb.append("</tr>");

		sb.append("<tr>");
			sb.append("<td style=\"BORDER-RIGHT: none;\">");
			sb.append(drawLegendColor("2081B6"));
			sb.append("</td>");
			sb.append("<td nowrap style=\"BORDER-RIGHT: none;\">");
			sb.append(" " + _res.get("web.transaction.serviceTimeAvg") + " ");
			sb.append("</td>");
		sb.append("</tr>");

		sb.append("<tr>");
			sb.append("<td style=\"BORDER-RIGHT: none;\">");
			sb.append(drawLegendColor("AE6EBC"));
			sb.append("</td>");
			sb.append("<td nowrap style=\"BORDER-RIGHT: none;\">");
			sb.append(" " + _res.get("web.transaction.volume") + " ");
			sb.append("</td>");
		sb.append("</tr>");
		
		
		sb.append("</table>");
		
		return sb.toString();
	}

	@Override
	protected DefaultPieDataset getPieDataset(RenderRequest req, Element row) {
		DefaultPieDataset pieDataset = new DefaultPieDataset();
		// Slices are added in this order, service time from AVG_T1 first and network time from
		// AVG_NET second, matching the order of the two colors in getPieColors.
		pieDataset.setValue("Service Time (Avg)", toDouble(row.getChildText("AVG_T1")));
		pieDataset.setValue("Netwok Time (Avg)", toDouble(row.getChildText("AVG_NET")));
		
		return pieDataset;
	}

	@Override
	protected Color[] getPieColors() {
		 Color[] colors = new Color[2];
		 colors[0] = new Color(32, 129, 182);
		 colors[1] = new Color(172, 180, 36);
		 return colors;
	}
	
	private LineAndShapeRenderer _createLineRenderer(){
		// Lines are drawn without point markers and with a 2-pixel stroke, and series 0 of the
		// overlay dataset is painted purple.
		LineAndShapeRenderer lineAndShapeRenderer = new LineAndShapeRenderer();
		lineAndShapeRenderer.setShapesVisible(false);		
		lineAndShapeRenderer.setStroke(new BasicStroke(2));
		lineAndShapeRenderer.setSeriesPaint(0, new Color(162, 101, 181));		
		return lineAndShapeRenderer;
	}
	
	@Override
	protected void additionalPlotManipulation(RenderRequest req, List<Element> overTimeData, JFreeChart chart) throws Exception{
		
		// Builds a second dataset from the same over-time rows but with the volume field list, so
		// volume can be overlaid on the response chart.
		List<Element> fields = BasicTpmPortlet.extractFields("overTimeResponseVolumeDataFields", m_topWebTransactionsPortlet);
		CategoryDataset dataSet = (CategoryDataset) _xmlToDataset(overTimeData, fields);
		
		LineAndShapeRenderer rdrBaseline = _createLineRenderer();
		
		CategoryPlot plot = chart.getCategoryPlot();
		// Dataset 1 is bound to range axis 1, a new NumberAxis that ranges itself, so volume is
		// scaled apart from the values on axis 0.
		plot.setDataset(1, dataSet); 
        plot.mapDatasetToRangeAxis(1, 1);
        
        final NumberAxis numberaxis = new NumberAxis();
        plot.setRangeAxis(1, numberaxis);
        plot.setRenderer(1, rdrBaseline);
        
        // FORWARD draws dataset 0 first and dataset 1 over it, so the volume line stays visible
        // above the primary series.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
	}
	
	@Override
	protected Element getOverTimeRequest(EngineManagerAPI manager, RenderRequest req, Element row) throws Exception{
		// Loads the same named request template as the SLA variant; the manager, request and row
		// arguments are not used.
		return ResourceUtil.getRequest("OverTimeWebTransaction");
	}

}
