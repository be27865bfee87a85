/*
 * Builds a category chart from XML rows by turning each selected field into a series and each
 * row's domain value into a category. The constructor narrows the fields to the requested
 * range-axis format, fills a DefaultCategoryDataset, passes it to _datasetToChart and then lets
 * the subclass set up plot and renderer. The point-width ratio set by _setBarWidthRatio is shared
 * state that drives both tick-label skipping and the brighter or darker shading.
 */
package com.sydalia.portal.uiObjects.chart;

import com.sydalia.portal.shared.colorPool.ColorPool;
import com.sydalia.portal.uiObjects.chartUtil.SkipCategoryAxis;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;

public abstract class SeriesChart extends Chart {

	protected String _strDomainAxisFormat;
	protected String _strDomainAxisKey;
	protected String _strRangeAxisFormat;
	protected String _strRangeAxisCaption; 

	private float _fltPointWidthRatio;

	private final int MIN_TICK_LABEL_WIDTH = 15;

	protected abstract CategoryItemRenderer _setPlotAndRenderer();

	/**
	 * Fields are filtered before the range format is read from the first field, so at least one
	 * field must match the filter or get(0) throws.
	 */
	protected SeriesChart(HashMap hmParams) throws Exception {
		super(hmParams);
		_filterFieldsByFormat();
		Element xeDomainAxis = (Element) hmParams.get("xeDomainAxis");
		_strDomainAxisFormat = xeDomainAxis.getAttributeValue("format");
		_strRangeAxisFormat = ((Element) _lxeFields.get(0)).getAttributeValue("format");
		_strRangeAxisCaption = "";
		Dataset dataset;
		// Raw XML identifies the domain value by element name; otherwise the domain element's id
		// attribute names the child to read.
		if(_blnDataIsRawXml){
			_strDomainAxisKey = xeDomainAxis.getName();
			dataset = _rawXmlToDataset();
		}
		else{
		  _strDomainAxisKey = xeDomainAxis.getAttributeValue("id");
		  dataset = _xmlToDataset();		  
		}
		_datasetToChart(dataset);
		// Runs after _datasetToChart so the subclass works on an already built chart.
		_setPlotAndRenderer();
	}

	protected Paint _colorToPaint(Color color) {
		return  color;
	}

	/*
	 * Keeps only the fields whose format matches this chart's range axis filter.
	 */

	protected void _filterFieldsByFormat(){
		ArrayList<Element> lstFields = new ArrayList<Element>();
		String strRAFieldsFormat =  (String)_hmParams.get("fieldsRangeAxisFormatFilter");
		for(int iF = 0; iF < _lxeFields.size(); iF++){
			Element xeField = (Element)_lxeFields.get(iF);
			String strFFormat = _blnDataIsRawXml ? xeField.getName() : SeriesChartsGroup.getFieldFullFormat(xeField);
			// A missing filter parameter is null, which never equals a format, so every field is
			// dropped.
			if(strFFormat.equals(strRAFieldsFormat)){
				lstFields.add(xeField);
			}
		}
		_lxeFields = lstFields;
	}

	protected Color _getBrighterColor(Color color) {
		// A wider point gives a smaller ratio and a stronger lift: ratio 0.5 gives 50, ratio 1
		// gives 25, and ratio 0.25 gives 100, capped at 50. While the ratio is still 0, the
		// quotient is infinite and the cap yields 50.
		int intOffset = Math.min((int)(25.0f/_fltPointWidthRatio),50);
		int intRed = Math.min(color.getRed() + intOffset, 255);
		int intGreen = Math.min(color.getGreen() + intOffset, 255);
		int intBlue = Math.min(color.getBlue() + intOffset, 255);
		return new Color(intRed, intGreen, intBlue);
	}

	protected Color _getDarkerColor(Color color) {
		// Same scaling as brightening but stronger: ratio 0.5 gives 70, ratio 1 gives 35, and the
		// cap is 70.
		int intOffset = Math.min((int)(35.0f/_fltPointWidthRatio),70);
		int intRed = Math.max(color.getRed() - intOffset, 0);
		int intGreen = Math.max(color.getGreen() - intOffset, 0);
		int intBlue = Math.max(color.getBlue() - intOffset, 0);
		return new Color(intRed, intGreen, intBlue);
	}

	/*
	 * Legend positions 1 and 3 take vertical space from the chart.
	 */

	protected int _getChartActualHeight(){
		int intZeroOrOne = ( _intLegendPos == 3 || _intLegendPos == 1)? 1 : 0;
		// For example, height 400 with legend position 1 leaves 370.
		return _intHeight - intZeroOrOne*30;
	}

	/*
	 * Legend positions 0 and 2 take horizontal space from the chart.
	 */

	protected int _getChartActualWidth(){		
		int intZeroOrOne = ( _intLegendPos == 0 || _intLegendPos == 2)? 1 : 0;
		return _intWidth - intZeroOrOne*130;
	}

	protected void _setTickLabelsSkipRatioAndAngle(
			float fltActualWidthOrHeight, CategoryLabelPositions categoryLabelPositions) {
		_setBarWidthRatio(fltActualWidthOrHeight);
		// Adding 0.5 before rounding pushes fractions upward: ratio 1.2 gives 2 and ratio 0.3
		// gives 1.
		int intSkipRatio = (int) Math.round(_fltPointWidthRatio + 0.5);
		SkipCategoryAxis scAxis = new SkipCategoryAxis(intSkipRatio, categoryLabelPositions);		
		_chart.getCategoryPlot().setDomainAxis(scAxis);
		scAxis.setCategoryLabelPositions(categoryLabelPositions);
		scAxis.setMaximumCategoryLabelWidthRatio(20.0f);		
	}

	protected void _setBarWidthRatio(float fltActualWidthOrHeight) {
		// With no rows the ratio keeps its earlier value, which starts at 0.
		if(_lxeRows.size() == 0){
			return;
		}
		float fltPointWidth = fltActualWidthOrHeight/_lxeRows.size();
		// For example, 600 pixels over 20 rows gives 30 per point, so the ratio is 15/30 = 0.5.
		_fltPointWidthRatio = MIN_TICK_LABEL_WIDTH/fltPointWidth;		
	}

	@Override
	protected Dataset _xmlToDataset() throws Exception {
		DefaultCategoryDataset catSet = new DefaultCategoryDataset();
		for (int iR = 0; iR < _lxeRows.size(); iR++) {
			Element elxRow = _lxeRows.get(iR);
			String strStackLabel = elxRow.getChildText(_strDomainAxisKey);
			strStackLabel = 
				_formatter.format(
						strStackLabel, 
						_strDomainAxisFormat).m_strValue;
			for (int iF = 0; iF < _lxeFields.size(); iF++) {
				Element elxField = (Element) _lxeFields.get(iF);
				String strFieldName = elxField.getAttributeValue("id");
				String strFieldCaption = elxField.getAttributeValue("caption");
				String strValue = elxRow.getChildText(strFieldName);
				double dblFieldValue;
				try {
					// Non-numeric text is plotted as 0.
					dblFieldValue = Double.parseDouble(strValue);
				} catch (NumberFormatException nfe) {
					dblFieldValue = 0;
				}
				// The caption names the series and the formatted label the category, so two rows
				// with the same label end up as one value per series.
				catSet.addValue(dblFieldValue, strFieldCaption, strStackLabel);
			}
		}
		return catSet;
	}

	protected Dataset _rawXmlToDataset() throws Exception {
		DefaultCategoryDataset catSet = new DefaultCategoryDataset();
		for (int iR = 0; iR < _lxeRows.size(); iR++) {
			Element elxRow = _lxeRows.get(iR);
			// The label is used unformatted, and each field's element name serves as both key and
			// series caption.
			String strStackLabel = elxRow.getChildText(_strDomainAxisKey);
			for (int iF = 0; iF < _lxeFields.size(); iF++) {
				Element elxField = (Element) _lxeFields.get(iF);
				String strFieldName = elxField.getName();
				String strFieldCaption = strFieldName;
				String strValue = elxRow.getChildText(strFieldName);
				double dblFieldValue;
				try {
					dblFieldValue = Double.parseDouble(strValue);
				} catch (NumberFormatException nfe) {
					dblFieldValue = 0;
				}
				catSet.addValue(dblFieldValue, strFieldCaption, strStackLabel);
			}
		}
		return catSet;
	}

	protected void _setChartColors(AbstractRenderer chartRenderer) {
		for (int iF = 0; iF < _lxeFields.size(); iF++) {
			Element elxField = (Element) _lxeFields.get(iF);
			Color color = ColorPool.getFieldColorByXmlElement(elxField);
			// Series index iF matches the field order in which series were first added to the
			// dataset.
			chartRenderer.setSeriesPaint(iF, _colorToPaint(color));
		}
		chartRenderer.setBasePaint(_clrPortletBg);
	}	
}
