/*
 * Shared setup for category charts with a numeric range axis. After the parent constructor has
 * built the chart, it installs a number formatter, tooltips, label fonts, foreground colours and
 * an optional fixed range. The formatter must come first, because the tooltip generator reuses it
 * to format values.
 */
package com.sydalia.portal.uiObjects.chart;

import com.sydalia.portal.uiObjects.chartUtil.ChartNumberFormatter;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;

public abstract class XYAxisChart extends SeriesChart {

	/**
	 * Formats range-axis tick labels and tooltip values using the configured range format.
	 */
	protected ChartNumberFormatter _cnfRangeAxis;

	/*
	 * 
	 * Constructor
	 * 
	 */

	protected XYAxisChart(HashMap hmParams) throws Exception {
		super(hmParams);
		_setRangeFormatter();
		_setToolTipGenerator();
		_setAxisLabelFont();
		_setSchemeForegroundColors();
		_setYAxisRange();
	}

	/*
	 * Applies the "min,max" range given in the first field's chart-range attribute.
	 */

	private void _setYAxisRange(){
		Element xeField0 = (Element)_lxeFields.get(0);
		String strRange = xeField0.getAttributeValue("chart-range");
		if(strRange != null){
			String[] arrRange = strRange.split(",");
			// The attribute must hold two comma-separated numbers; for "0,100" the axis spans 0 to
			// 100 and stops auto-ranging.
			double dblRMin = Double.parseDouble(arrRange[0]);
			double dblRMax = Double.parseDouble(arrRange[1]);
			NumberAxis numberAxis = (NumberAxis)_chart.getCategoryPlot().getRangeAxis();
			numberAxis.setRange(dblRMin, dblRMax);
		}
	}

	private void _setAxisLabelFont() {
		CategoryPlot cp = _chart.getCategoryPlot();
		cp.getDomainAxis().setLabelFont(_fntUnicode);
		cp.getRangeAxis().setLabelFont(_fntUnicode);
	}

	private void _setToolTipGenerator() {
		CategoryItemRenderer renderer = _chart.getCategoryPlot().getRenderer();
		StandardCategoryToolTipGenerator standardCategoryToolTipGenerator = 
			new StandardCategoryToolTipGenerator("{1}, {0} = {2}", _cnfRangeAxis);
		renderer.setToolTipGenerator(standardCategoryToolTipGenerator);
	}

	private void _setSchemeForegroundColors() {
		// Grid lines, crosshair, axis lines, axis labels and tick labels all take the portlet
		// foreground colour.
		CategoryPlot ca = _chart.getCategoryPlot();
		ca.setDomainGridlinePaint(_clrPortletFg);
		ca.setRangeCrosshairPaint(_clrPortletFg);
		ca.setRangeGridlinePaint(_clrPortletFg);
		CategoryAxis da = _chart.getCategoryPlot().getDomainAxis();
		ValueAxis va = _chart.getCategoryPlot().getRangeAxis();
		da.setLabelPaint(_clrPortletFg);
		da.setAxisLinePaint(_clrPortletFg);
		va.setLabelPaint(	_clrPortletFg);
		va.setAxisLinePaint(_clrPortletFg);
		da.setTickLabelPaint(_clrPortletFg);
		va.setTickLabelPaint(_clrPortletFg);
	}

	private void _setRangeFormatter() {
		_cnfRangeAxis = new ChartNumberFormatter(_res, _strRangeAxisFormat, _formatter);
		NumberAxis numberAxis = (NumberAxis)_chart.getCategoryPlot().getRangeAxis();
		// The check guards the cast in _addCustomTickUnits; any other tick unit source is left as
		// it is.
		if (numberAxis.getStandardTickUnits() instanceof TickUnits) _addCustomTickUnits(numberAxis.getStandardTickUnits());
		numberAxis.setNumberFormatOverride(_cnfRangeAxis);
		// Auto selection picks from the standard units, which now include the added large ones.
		numberAxis.setAutoTickUnitSelection(true);
	}

	/*
	 * Adds tick units for very large values.
	 */
	
	private void _addCustomTickUnits(TickUnitSource tusRange) {
		TickUnits units = (TickUnits)tusRange;
		// Units from 5e12 up to 5e18 let auto selection find a tick size for very large values;
		// the patterns use more grouping digits as the unit grows.
		units.add(new NumberTickUnit(5000000000000.0, new DecimalFormat("#,###,###,###,##0")));
		units.add(new NumberTickUnit(50000000000000.0, new DecimalFormat("#,###,###,###,##0")));
		units.add(new NumberTickUnit(500000000000000.0, new DecimalFormat("#,###,###,###,##0")));
		units.add(new NumberTickUnit(5000000000000000.0, new DecimalFormat("#,###,###,###,###,##0")));
		units.add(new NumberTickUnit(50000000000000000.0, new DecimalFormat("#,###,###,###,###,##0")));
		units.add(new NumberTickUnit(500000000000000000.0, new DecimalFormat("#,###,###,###,###,##0")));
		units.add(new NumberTickUnit(5000000000000000000.0, new DecimalFormat("#,###,###,###,###,###,##0")));
	}	
}
