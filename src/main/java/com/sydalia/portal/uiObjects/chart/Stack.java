/*
 * Draws a category dataset as a vertical stacked bar chart with a legend and tooltips, then
 * installs a styled stacked bar renderer on its plot.
 */
package com.sydalia.portal.uiObjects.chart;

import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

public class Stack extends XYAxisChart {

	public Stack(HashMap hmParams) throws Exception {
		super(hmParams);		
	}

	@Override
	protected void _datasetToChart(Dataset dataset) {
		// Title and domain label are left empty; the three flags turn on the legend and tooltips
		// and leave URLs off.
		_chart = ChartFactory.createStackedBarChart
		("", "", _strRangeAxisCaption,
				(CategoryDataset) dataset, PlotOrientation.VERTICAL, true,
				true, false);
	}	

	@Override
	protected CategoryItemRenderer _setPlotAndRenderer() {
		_setTickLabelsSkipRatioAndAngle(_getChartActualWidth(), CategoryLabelPositions.UP_90);
		StackedBarRenderer sbr = new StackedBarRenderer();		
		sbr.setGradientPaintTransformer(
				new StandardGradientPaintTransformer(GradientPaintTransformType.CENTER_HORIZONTAL));
		// Caps each bar at a quarter of the available axis space, so a few categories do not
		// produce very wide bars.
		sbr.setMaximumBarWidth(0.25);
		_setChartColors(sbr);
		_chart.getCategoryPlot().setRenderer(sbr);
		return sbr;
	}
}
