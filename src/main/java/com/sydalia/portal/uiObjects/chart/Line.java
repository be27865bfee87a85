/*
 * Draws a vertical category line chart from the subclass hooks of XYAxisChart. _datasetToChart
 * creates the chart, and _setPlotAndRenderer then reads that _chart, so it must run afterwards.
 */
package com.sydalia.portal.uiObjects.chart;

import java.awt.Color;
import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;

public class Line extends XYAxisChart {

	public Line(HashMap hmParams) throws Exception {
		super(hmParams);
	}

	@Override
	protected void _datasetToChart(Dataset dataset) {
		// The chart has no title or category axis caption, and has a legend and tooltips but no
		// URLs. The dataset must be a CategoryDataset, or the cast fails.
		_chart = ChartFactory.createLineChart("", "", _strRangeAxisCaption, (CategoryDataset) dataset, PlotOrientation.VERTICAL, true, true,
				false);
		_chart.setBackgroundPaint(Color.white);
	}

	@Override
	protected CategoryItemRenderer _setPlotAndRenderer() {
		// The full usable chart width is the label width limit, with vertical labels as the
		// rotation.
		int intMaxLabelWidth = _getChartActualWidth();
		_setTickLabelsSkipRatioAndAngle(intMaxLabelWidth, CategoryLabelPositions.UP_90);

		CategoryPlot categoryplot = (CategoryPlot) _chart.getPlot();
		NumberAxis numberaxis = (NumberAxis) categoryplot.getRangeAxis();
		// Integer tick units keep the value axis on whole numbers.
		numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		// The default renderer of a line chart is a LineAndShapeRenderer, so this cast holds.
		// Turning shapes on marks each data point.
		LineAndShapeRenderer lineAndShapeRenderer = (LineAndShapeRenderer) categoryplot.getRenderer();
		lineAndShapeRenderer.setShapesVisible(true);
		_setChartColors(lineAndShapeRenderer);

		return lineAndShapeRenderer;
	}

}
