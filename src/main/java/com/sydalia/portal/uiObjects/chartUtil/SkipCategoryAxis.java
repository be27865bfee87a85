/*
 * Lets the superclass build the ticks as usual, then keeps the label only where the tick index is
 * a multiple of the ratio. Every other tick is rebuilt with an empty text block, so crowded labels
 * vanish while each category keeps its tick, anchors and angle.
 */
package com.sydalia.portal.uiObjects.chartUtil;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.CategoryTick;
import org.jfree.text.TextBlock;
import org.jfree.ui.RectangleEdge;

/**
 * A category axis that draws the label of every n-th category only.
 */
public class SkipCategoryAxis extends CategoryAxis {

	private int m_skipRatio;

	public SkipCategoryAxis(int skipRatio, CategoryLabelPositions labelPositions) {
		// A ratio below 1 becomes 1, which keeps every label and prevents a modulo by zero.
		m_skipRatio = Math.max(skipRatio, 1);
		setCategoryLabelPositions(labelPositions);
	}

	@Override
	public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
		List ticks = super.refreshTicks(g2, state, dataArea, edge);
		List<CategoryTick> skipped = new ArrayList<CategoryTick>();
		for (int i = 0; i < ticks.size(); i++) {
			CategoryTick tick = (CategoryTick)ticks.get(i);
			// With a ratio of 3, the labels of categories 0, 3, 6 and so on remain.
			if (i % m_skipRatio == 0) {
				skipped.add(tick);
			} else {
				// The empty TextBlock keeps the tick's category and anchors but draws no text.
				skipped.add(new CategoryTick(tick.getCategory(), new TextBlock(), tick.getLabelAnchor(), tick.getRotationAnchor(), tick.getAngle()));
			}
		}
		return skipped;
	}
}
