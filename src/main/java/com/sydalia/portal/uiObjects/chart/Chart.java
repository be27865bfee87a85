/*
 * Base for JFreeChart portlet renderers: a subclass builds _chart, and toString() styles it,
 * writes it as a PNG into the session's image folder and returns the HTML img tag that points at
 * it. Title, colours and legend are applied just before saving, so they override what the subclass
 * set on those parts. Series charts also get an HTML image map built from the rendering info
 * collected while saving.
 */
package com.sydalia.portal.uiObjects.chart;

import com.sydalia.portal.shared.Util;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.Dataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public abstract class Chart extends BaseRenderer {
	protected JFreeChart _chart;
	/**
	 * Indexed by the legendPosition parameter: 0 left, 1 top, 2 right, 3 bottom; -1 is handled
	 * separately as no legend.
	 */
	private static RectangleEdge[] _arrRectangleEdge = { RectangleEdge.LEFT, RectangleEdge.TOP, RectangleEdge.RIGHT, RectangleEdge.BOTTOM };
	protected int _intLegendPos;

	protected LegendTitle _legend;

	protected static Font _fntUnicode;
	static{
		String strFont;
		// The font for legend items is chosen once, when the class loads, from the JVM default
		// locale: MS Gothic for Japanese, Arial Unicode MS otherwise.
		if(Locale.getDefault().getLanguage().equals("ja")){
			strFont = "MS Gothic";
		}
		else{
			strFont = "Arial Unicode MS";
		}
		_fntUnicode = new Font(strFont, Font.PLAIN, 12);
	}

	protected abstract Dataset _xmlToDataset() throws Exception;

	protected abstract void _datasetToChart(Dataset dataset);

	private String _CHART_IMAGES_PATH_WRITE;
	private String _CHART_IMAGES_PATH_READ;

	public Chart(HashMap hmParams) {
		super(hmParams);
		
		// legendPosition must be a numeric string from -1 to 3; a non-numeric value throws
		// NumberFormatException here, and a value outside that range cannot index
		// _arrRectangleEdge in _setLegend.
		Integer inoLegendPos = new Integer((String) _hmParams.get("legendPosition"));
		_intLegendPos = inoLegendPos.intValue();
		String strSID = (String) hmParams.get("session_id");

		// Both paths use the session id: the PNG is written under the absolute session directory
		// and the browser reads it back through the matching web path.
		_CHART_IMAGES_PATH_WRITE = Util.STR_ABS_SESSION_DIR_PATH + "/" + strSID + "/";
		_CHART_IMAGES_PATH_READ = "/framework/sessions/" + strSID + "/";

	}

	private void _setColors() {

		_chart.setBackgroundPaint(_clrPortletBg);
		_chart.getPlot().setBackgroundPaint(_clrPortletBg);
		_chart.getPlot().setOutlinePaint(_clrPortletBg);
	}

	protected void _setLegend() {
		_legend = _chart.getLegend();

		if (_intLegendPos == -1) {
			_chart.removeLegend();
			return;
		}

		_legend.setPosition(_arrRectangleEdge[_intLegendPos]);
		_legend.setBackgroundPaint(_clrPortletBg);
		_legend.setBorder(BlockBorder.NONE);
		_legend.setItemLabelPadding(new RectangleInsets(1, 2, 0, 7));

		_legend.setItemPaint(_clrPortletFg);
		_legend.setItemFont(_fntUnicode);
	}

	private void _setTitle() {
		TextTitle ttChart = _chart.getTitle();
		if (ttChart == null)
			return;

		ttChart.setFont(new Font("arial", Font.BOLD, 12));

		String strTitle = ttChart.getText();
		// Titles over 25 characters are cut to their first 22 plus "...", so a 30-character title
		// becomes exactly 25 characters.
		if (strTitle.length() > 25) {
			strTitle = strTitle.substring(0, 22) + "...";
			ttChart.setText(strTitle);
		}
	}

	@Override
	public String toString() {

		// Styling must run before saveChartAsPNG, which renders the chart and fills info with the
		// entities used for the image map.
		try {
			_setTitle();
			_setColors();
			_setLegend();
			// generate a unique name from the time count
			String strChartName = Util.getUniqueName();
			// append png suffix
			String strFileName = strChartName + ".png";

			ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());

			ChartUtilities.saveChartAsPNG(new File(_CHART_IMAGES_PATH_WRITE + strFileName), _chart, _intWidth, _intHeight, info);

			StringBuffer sbChartHTML = new StringBuffer("\r\n");

			sbChartHTML.append("<img style='border:none' height='");
			sbChartHTML.append(Integer.toString(_intHeight));
			sbChartHTML.append("px'  src='");

			sbChartHTML.append(_CHART_IMAGES_PATH_READ);
			sbChartHTML.append(strFileName);

			// Only series charts get an image map: it is put before the img tag and linked through
			// USEMAP, and it must be built after saving because info is filled only during
			// rendering.
			if (this instanceof SeriesChart) {
				String strMapID = "map_" + strChartName;
				String strChartMap = ChartUtilities.getImageMap(strMapID, info);

				sbChartHTML.insert(0, "\r\n" + strChartMap);
				sbChartHTML.append("' USEMAP='#" + strMapID);

			}
			sbChartHTML.append("'>");
			sbChartHTML.append("\r\n");

			return sbChartHTML.toString();
		} catch (IOException ex) {
			return (ex.toString());
		}

	}

}
