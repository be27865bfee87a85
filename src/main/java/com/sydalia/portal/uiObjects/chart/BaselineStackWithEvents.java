/*
 * Overlays event markers on a stacked chart built by the superclass. Each row's VMEV_EVENT_DATA
 * value becomes a point in an "Event" series added as dataset 1 and drawn as outlined yellow
 * shapes without connecting lines, with a tooltip per point. Unlike the baseline variant, it
 * creates no second range axis and sets no axis mapping for dataset 1.
 */
package com.sydalia.portal.uiObjects.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class BaselineStackWithEvents extends Stack {
	public static final String CHART_TYPE_BASELINE_STACK_WITH_EVENTS = "BaselineStackWithEvents";

	public BaselineStackWithEvents(HashMap hmParams) throws Exception {
		super(hmParams);
		CategoryDataset dsBaseline = _createLineDataset();

		if (dsBaseline == null)
			return;
		CategoryPlot plot = _chart.getCategoryPlot();

		LineAndShapeRenderer rdrBaseline = _createLineRenderer();

		// In the tooltip pattern, {1} is the category, {0} the series key and {2} the value
		// formatted with _cnfRangeAxis, e.g. "Mon, Event = 5".
		StandardCategoryToolTipGenerator standardCategoryToolTipGenerator = new StandardCategoryToolTipGenerator("{1}, {0} = {2}",
				_cnfRangeAxis);
		rdrBaseline.setToolTipGenerator(standardCategoryToolTipGenerator);
		plot.setDataset(1, dsBaseline);
		plot.setRenderer(1, rdrBaseline);


	}

	private LineAndShapeRenderer _createLineRenderer() {
		LineAndShapeRenderer lineAndShapeRenderer = new LineAndShapeRenderer();

		lineAndShapeRenderer.setShapesVisible(true);
		lineAndShapeRenderer.setDrawOutlines(true);
		lineAndShapeRenderer.setUseFillPaint(true);
		lineAndShapeRenderer.setFillPaint(Color.yellow);
		// Lines are hidden, so each event shows only as an outlined yellow marker at its category.
		lineAndShapeRenderer.setLinesVisible(false);
		lineAndShapeRenderer.setStroke(new BasicStroke(3.0F));
		lineAndShapeRenderer.setSeriesPaint(0, new Color(0, 0, 64));
		return lineAndShapeRenderer;
	}

	/**
	 * Rows without a VMEV_EVENT_DATA child are skipped rather than ending the scan, so the result
	 * is never null; it is empty when no row has event data. Unparsable text counts as 0.
	 */
	private CategoryDataset _createLineDataset() throws Exception {

		DefaultCategoryDataset catSet = new DefaultCategoryDataset();
		// extract the baseline label and data
		for (Element elxRow : _lxeRows) {
			String strStackLabel = elxRow.getChildText(_strDomainAxisKey);
			strStackLabel = _formatter.format(strStackLabel, _strDomainAxisFormat).m_strValue;
			Element xeRowBaseline = elxRow.getChild("VMEV_EVENT_DATA");
			if (xeRowBaseline != null) {
				String strValue = xeRowBaseline.getText();
				double dblFieldValue;
				try {
					dblFieldValue = Double.parseDouble(strValue);
				} catch (NumberFormatException nfe) {
					dblFieldValue = 0;
				}
				catSet.addValue(dblFieldValue, "Event", strStackLabel);
			}
		}
		return catSet;
	}

}
