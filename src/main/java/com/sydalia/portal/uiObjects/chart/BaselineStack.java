/*
 * Adds a baseline line to a stacked chart built by the superclass. The RES_REQUESTS child of every
 * row becomes one line series, added as dataset 1 with its own second range axis and a thick,
 * dark, shapeless line. If any row lacks that child, the chart is left exactly as the superclass
 * built it.
 */
package com.sydalia.portal.uiObjects.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class BaselineStack extends Stack {
	public static final String CHART_TYPE_BASELINE_STACK = "BaselineStack";

	public BaselineStack(HashMap hmParams) throws Exception {
		super(hmParams);
		CategoryDataset dsBaseline = _createLineDataset();
		// A null dataset means at least one row had no RES_REQUESTS element, so no line, axis or
		// renderer is added.
		if (dsBaseline == null)
			return;
		CategoryPlot plot = _chart.getCategoryPlot();
		LineAndShapeRenderer rdrBaseline = _createLineRenderer();
		plot.setDataset(1, dsBaseline);
		// Maps dataset 1 to range axis 1 so the baseline gets its own scale instead of the scale
		// of dataset 0.
		plot.mapDatasetToRangeAxis(1, 1);
		NumberAxis numberaxis = new NumberAxis();
		plot.setRangeAxis(1, numberaxis);
		plot.setRenderer(1, rdrBaseline);
		// FORWARD draws datasets in index order, so the line at index 1 is painted over dataset 0.
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
	}

	private LineAndShapeRenderer _createLineRenderer() {
		LineAndShapeRenderer lineAndShapeRenderer = new LineAndShapeRenderer();

		lineAndShapeRenderer.setShapesVisible(false);

		lineAndShapeRenderer.setStroke(new BasicStroke(3.0F));
		lineAndShapeRenderer.setSeriesPaint(0, new Color(0, 0, 64));

		return lineAndShapeRenderer;
	}

	/**
	 * Builds one series keyed by the translated RES_REQUESTS caption, with one value per row keyed
	 * by the formatted domain label. Text that does not parse as a double counts as 0, e.g. "n/a"
	 * becomes 0.0.
	 */
	private CategoryDataset _createLineDataset() throws Exception {
		Element elxRow;
		DefaultCategoryDataset catSet = new DefaultCategoryDataset();
		String strFieldCaption = _resWebApp.get("RES_REQUESTS");
		// extract the baseline label and data
		for (int iR = 0; iR < _lxeRows.size(); iR++) {
			elxRow = _lxeRows.get(iR);
			String strStackLabel = elxRow.getChildText(_strDomainAxisKey);
			strStackLabel = _formatter.format(strStackLabel, _strDomainAxisFormat).m_strValue;
			Element xeRowBaseline = elxRow.getChild("RES_REQUESTS");
			if (xeRowBaseline == null) {
				return null;
			}
			String strValue = xeRowBaseline.getText();
			double dblFieldValue;
			try {
				dblFieldValue = Double.parseDouble(strValue);
			} catch (NumberFormatException nfe) {
				dblFieldValue = 0;
			}
			catSet.addValue(dblFieldValue, strFieldCaption, strStackLabel);
		}
		return catSet;
	}

}
