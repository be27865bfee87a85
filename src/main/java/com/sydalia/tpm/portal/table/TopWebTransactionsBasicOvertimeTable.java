package com.sydalia.tpm.portal.table;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.uiObjects.chartUtil.SkipCategoryAxis;
import com.sydalia.tpm.engine.solutions.EngineManagerAPI;
import com.sydalia.tpm.portal.portlets.BasicTpmPortlet;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Base table for web transactions whose expanded rows show a pie chart with a
 * legend and an over time stacked bar chart.
 */
public abstract class TopWebTransactionsBasicOvertimeTable extends TableUtil {

	/* ####################### member initialized in constructor ############*/

	protected EngineManagerAPI m_manager;

	protected BasicTpmPortlet m_topWebTransactionsPortlet;

	protected RenderRequest m_renderRequest;

	/* ####################### initializers #################################*/

	public TopWebTransactionsBasicOvertimeTable( EngineManagerAPI manager, BasicTpmPortlet topWebTransactionsPortlet, RenderRequest renderRequest) {
		m_manager = manager;
		m_topWebTransactionsPortlet = topWebTransactionsPortlet;
		m_renderRequest = renderRequest;
	}

	/**
	 * The legend is placed in the cell right of the pie. Its entries should follow the dataset key
	 * order and getPieColors cycling to match the slices.
	 */
	protected abstract String createPieLegend( RenderRequest req, Element row, Resource _res );
	
	private String SDKNAME = "";

	/**
	 * Draws an 8 by 8 pixel cell filled with the given CSS color, which is written into the style
	 * unchanged.
	 */
	protected String drawLegendColor( String color ) {

		StringBuilder sb = new StringBuilder();

		sb.append( "<table style='width:8px;height:8px'");
		sb.append( " title=''" );
		sb.append( " cellspacing='0' cellpadding='0'><tr>");

		sb.append("<td style='BORDER-RIGHT: none; border-right:0; padding-left:0; padding-right:0; background-color:");
		sb.append(color);
		sb.append("'></td>");

		sb.append("</tr></table>");
		
		return sb.toString();
	}

	@Override
	public String getURLPrefix( RenderRequest req ) throws JDOMException, IOException {
		return createURLPrefix( req, SDKNAME );
	}

	/**
	 * create the chart html for the column.
	 * 
	 * @param req
	 *            render request
	 * @param row
	 *            row understudy.
	 * @return the HTML piaTableHtml
	 */
	protected String createPieChartHtml( RenderRequest req, Element row, Resource _res ) throws Exception {

		DefaultPieDataset pieDataset = getPieDataset( req, row);
		// Legend and URLs are off and tooltips are on. The tooltips are what the image map
		// carries.
		JFreeChart chart = ChartFactory.createPieChart3D("", pieDataset, false, true, false);
		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		// Section labels are removed, so the HTML legend from createPieLegend is the only key to
		// the slices.
		plot.setLabelGenerator(null);

		Color[] colors = getPieColors();
		PieRenderer renderer = new PieRenderer( colors);
		renderer.setColor(plot, pieDataset);

		plot.setBackgroundPaint(new Color(228, 237, 247));
		plot.setOutlinePaint(new Color(228, 237, 247));
		plot.setForegroundAlpha(0.6f);

		// generate chart name
		String strChartName = Util.getUniqueName();

		String strSID = req.getRequestedSessionId();
		String strFileName = strChartName + ".png";
		// writing path (filesystem)
		String _CHART_IMAGES_PATH_WRITE = Util.STR_ABS_SESSION_DIR_PATH + "/" + strSID + "/";
		// reading path (browser)
		String _CHART_IMAGES_PATH_READ = "/framework/sessions/" + strSID + "/";
		// The entity collection is filled while the PNG is written, and getImageMap reads it
		// afterwards. So this object must be created before the save, and the map must be built
		// after it.
		ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
		// 130 by 100 pixels. The img height of 100 below must match the rendered height.
		ChartUtilities.saveChartAsPNG(sessionChartFile(_CHART_IMAGES_PATH_WRITE + strFileName), chart, 130, 100, info);
		StringBuffer sbChartHTML = new StringBuffer("\r\n");

		sbChartHTML.append( "<table><tr><td style=\"BORDER-RIGHT: none;\">");
		sbChartHTML.append("<img style='border:none' height='" );
		sbChartHTML.append( Integer.toString(100) );
		sbChartHTML.append( "px'  src='" );
		sbChartHTML.append( _CHART_IMAGES_PATH_READ );
		sbChartHTML.append( strFileName );
		String strMapID = "map_" + strChartName;
		String strChartMap = ChartUtilities.getImageMap(strMapID, info);
		// The image map is put in front of the table. The result starts with "\r\n", then the map,
		// then "\r\n<table>".
		sbChartHTML.insert( 0, "\r\n"+ strChartMap );
		sbChartHTML.append("' USEMAP='#" + strMapID );
		sbChartHTML.append("'>");
		sbChartHTML.append("</tr>");
		
		sbChartHTML.append( "<td style=\"BORDER-RIGHT: none;\">" );
		
		sbChartHTML.append(createPieLegend( req, row, _res ));
		sbChartHTML.append( "</td>" );
	
		sbChartHTML.append( "</tr></table>" );
		return sbChartHTML.toString();

	}

	/*
	 * inherent should implement additional plot manipation if needed
	 */

	protected abstract void additionalPlotManipulation( RenderRequest req, List<Element> overTimeData, JFreeChart chart)	throws Exception ;

	/**
	 * return the colors for the piaChart.
	 * 
	 * @return the colors.
	 */
	protected abstract Color[] getPieColors();

	/**
	 * return the dataset for the piaChart.
	 * 
	 * @param req
	 *            render request.
	 * @param row
	 *            row understudy.
	 * @return the Dataset for the piaChart.
	 */
	protected abstract DefaultPieDataset getPieDataset( RenderRequest req, Element row );

	/**
	 * helper class for manage the colors of the piaChart.
	 */
	protected static class PieRenderer {
		private Color[] color;

		public PieRenderer( Color[] color) {
			this.color = color;
		}

		public void setColor( PiePlot plot, DefaultPieDataset dataset) {

			List<Comparable> keys = dataset.getKeys();
			for ( int i = 0; i < keys.size(); i++ ) {
				// Colors cycle by key position. With 3 colors and 5 keys, slices 3 and 4 reuse
				// colors 0 and 1. An empty color array fails with ArithmeticException once there
				// is a key.
				int colorIndex = i % color.length;
				plot.setSectionPaint( i, color[colorIndex]);
			}
		}
	}

	/**
	 * convert string to Double.
	 * 
	 * @param value
	 *            string to convert.
	 * @return the converted Double.
	 */
	protected Double toDouble( String value) {
		// An empty string becomes "0", giving 0.0, and ".25" becomes "0.25".
		if ( value.startsWith(".") || value.equals("")) {
			value = "0" + value;
		}
		return Double.valueOf(value);
	}

	/*
	 * creates the predicate for according over time servlet request out of the
	 * portlet preferences and isolated row for expansion
	 */

	protected String buildRequestPredicate( RenderRequest req, Element row) {

		PortletPreferences pf = req.getPreferences();
		StringBuilder sb = new StringBuilder();

		sb.append("<predicate key=\"APPTIER_ID\"><value>");
		sb.append(pf.getValue("apptierId", null));
		sb.append("</value></predicate>");

		String instanceID = pf.getValue("filter_instance_id", null);
		// The instance predicate is added only when a non-empty instance id is set in the
		// preferences.
		if ( instanceID != null && !"".equals(instanceID)) { // check if instance
															// selected
			sb.append("<predicate key=\"INSTANCE_ID\"><value>");
			sb.append(instanceID);
			sb.append("</value></predicate>");
		}

		sb.append("<predicate key=\"URL_GRP_NAME\"><value><![CDATA[");
		// CDATA keeps markup characters in the grouping name from breaking the predicate XML.
		sb.append(row.getChildText("url_grouping"));
		sb.append("]]></value></predicate>");
		
		return sb.toString();
	}

	/**
	 * create the chart html for the column.
	 * 
	 * @param req
	 *            render request
	 * @param row
	 *            row understudy.
	 * @return the HTML table representation
	 */

	protected String overTimeChartHtml( RenderRequest req, Element row ) throws Exception {

		List<Element> overTimeData = fetchOverTimeData( req, row );

		// Field 0 supplies the stack label, and every later field becomes one stacked series.
		List<Element> fields = BasicTpmPortlet.extractFields( getOverTimeFields(), m_topWebTransactionsPortlet );
		// The cast holds only while _xmlToDataset returns a DefaultCategoryDataset.
		DefaultCategoryDataset dataset = (DefaultCategoryDataset) _xmlToDataset( 
				overTimeData, fields );

		// The subclass hook runs after the defaults are set, so whatever it changes on the chart
		// takes precedence.
		JFreeChart chart = createChart( dataset , overTimeData);
		additionalPlotManipulation(req, overTimeData, chart);
		String strChartName = Util.getUniqueName();
		String strSID = req.getRequestedSessionId();
		String strFileName = strChartName + ".png";
		// writing path (filesystem)
		String _CHART_IMAGES_PATH_WRITE = Util.STR_ABS_SESSION_DIR_PATH + "/" + strSID + "/";
		// reading path (browser)
		String _CHART_IMAGES_PATH_READ = "/framework/sessions/" + strSID + "/";
		// chart rendering info
		ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
		// 500 by 100 pixels. The img height below is kept at 100 to match.
		ChartUtilities.saveChartAsPNG( sessionChartFile( _CHART_IMAGES_PATH_WRITE + strFileName ), chart, 500, 100,
				info );
		// generate HTML for linked image
		StringBuffer sbChartHTML = new StringBuffer( "\r\n");

		sbChartHTML.append( "<table><tr><td style=\"BORDER-RIGHT: none;\">");
		sbChartHTML.append( "<img style='border:none' height='" );
		sbChartHTML.append( Integer.toString( 100 ));
		sbChartHTML.append( "px'  src='" );
		sbChartHTML.append( _CHART_IMAGES_PATH_READ );
		sbChartHTML.append( strFileName );
		String strMapID = "map_" + strChartName;
		String strChartMap = ChartUtilities.getImageMap( strMapID, info );
		sbChartHTML.insert( 0, "\r\n" + strChartMap );
		sbChartHTML.append( "' USEMAP='#" + strMapID );
		sbChartHTML.append( "'>" );

		sbChartHTML.append("</tr>");
		sbChartHTML.append( "</tr></table>");
		return sbChartHTML.toString();
	}
	/*
	 * returns the chart file, which must lie in a session folder directly
	 * below the sessions directory
	 */
	private static File sessionChartFile( String path ) throws IOException {
		// The chart file is accepted only if its canonical parent folder sits directly below the
		// canonical sessions directory. A session id that holds a separator or ".." and so
		// resolves elsewhere throws IOException. The uncanonicalised file is returned.
		File base = new File( Util.STR_ABS_SESSION_DIR_PATH + "/" ).getCanonicalFile();
		File file = new File( path );
		File sessionDir = file.getCanonicalFile().getParentFile();
		if ( sessionDir == null || !base.equals( sessionDir.getParentFile() ) ) {
			throw new IOException( "Invalid session directory: " + path );
		}
		return file;
	}

	/*
	 * fetches the over time data from database
	 */

	protected List<Element> fetchOverTimeData( RenderRequest req, Element row) throws Exception {

		// The request comes from the subclass and has its placeholder filled with this row's
		// predicate.
		Element request = getOverTimeRequest( m_manager, req, row);
		String requestStr = Util.getStringFromElement(request);
		String predicate = buildRequestPredicate( req, row );
		// Every occurrence of the placeholder in the subclass request is replaced by the full
		// predicate list.
		requestStr = requestStr.replace( "!~predicate!~" ,
				predicate);

		List<Element> overTimeData = BasicTpmPortlet.extractRows( m_manager
				.getRowsetByRequest( requestStr ));
		return overTimeData;
	}
	
	/* 
     * must be implemented by inherents 
    */
    protected abstract Element getOverTimeRequest(EngineManagerAPI manager, RenderRequest req, Element row) throws Exception;

	/**
	 * convert the over time rows to Dataset.
	 * 
	 * @param rows
	 *            over time data rows.
	 * @param fields
	 *            fields of the over time request.
	 * @return dataset.
	 */

	protected org.jfree.data.general.Dataset _xmlToDataset( List<Element> rows, List<Element> fields ) throws Exception {

		DefaultCategoryDataset catSet = new DefaultCategoryDataset();
		// The last row of rows is never added to the dataset.
		for ( int iR = 0; iR < rows.size() - 1; iR++ ) {
			Element elxRow = rows.get( iR );
			String strStackLabel = elxRow.getChildText( "TIME_STAMP" );

			// override it by the format
			strStackLabel = m_topWebTransactionsPortlet.getFormatter().format(strStackLabel,"date").m_strValue;
			for ( int iF = 1; iF < fields.size(); iF++ ) { // 0 is the rowStack
															// label
				Element elxField = fields.get( iF );
				String strFieldName = elxField.getAttributeValue("id");
				String strFieldCaption = elxField.getAttributeValue("caption");

				String strValue = elxRow.getChildText( strFieldName );

				// Text that does not parse as a number is drawn as 0, so one bad value does not
				// drop the whole chart.
				double dblFieldValue;
				// try block just for worst case scenario if node will be
				// removed by mistake
				// value zeroed for display purposes only
				try {
					dblFieldValue = Double.parseDouble( strValue );
				}
				catch( NumberFormatException nfe ) {
					dblFieldValue = 0;
				}
				// add
				catSet.addValue(dblFieldValue, strFieldCaption, strStackLabel);
			}

		}
		return catSet;
	}

	/**
	 * Must be implemented delivering the fields for the according over time
	 * request
	 */

	abstract protected String getOverTimeFields();

	/**
	 * create chart.
	 * 
	 * @param dataset
	 *            category Dataset of the chart.
	 * @param overTimeData
	 *            over time data rows.
	 * @return the JFreeChart.
	 */
	protected JFreeChart createChart( 
			CategoryDataset dataset, List<Element> overTimeData) {

		JFreeChart chart = ChartFactory.createStackedBarChart( "", "", "",
				dataset, PlotOrientation.VERTICAL,isShowLegend(), true, false );
		// The same background color is used as on the pie plot, so both charts blend into the
		// expanded row.
		chart.setBackgroundPaint(new Color(228, 237, 247));
		CategoryPlot plot = chart.getCategoryPlot();
		setPlotColors(plot);
		plot.setBackgroundPaint(new Color(228, 237, 247));
		plot.setDomainGridlinesVisible(false);
		plot.setOutlinePaint(new Color(228, 237, 247));

		// The division is integer division before Math.round, so the value is rounded down. For
		// example, 7 rows give 3.
		SkipCategoryAxis scAxis = new SkipCategoryAxis( Math.round( overTimeData.size() / 2), CategoryLabelPositions.STANDARD);
	    plot.setDomainAxis(scAxis);
	    scAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
	    scAxis.setMaximumCategoryLabelWidthRatio(20.0f);
		return chart;
	}

	protected abstract void setPlotColors(CategoryPlot plot);
	
	protected abstract boolean isShowLegend();

}
