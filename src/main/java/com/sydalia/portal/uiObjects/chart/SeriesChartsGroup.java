/*
 * Splits a chart's fields into groups and builds one chart renderer per group, then renders the
 * charts one after another as HTML. The constructor first takes the x-axis field out of the
 * inherited field list, so that field never forms a group. It then fills an ordered key stack and
 * a key-to-chart map. Last, it replaces each map placeholder with a renderer activated from a copy
 * of the parameters.
 */
package com.sydalia.portal.uiObjects.chart;

import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

public class SeriesChartsGroup extends BaseRenderer {

	/**
	 * Group keys in the order they were first met; iterating this stack fixes the order in which
	 * toString emits the charts.
	 */
	protected java.util.Stack _stkCharts;
	/**
	 * Maps each group key to an empty-string placeholder until _xmlToChartsByFormat stores the
	 * renderer for that key.
	 */
	protected HashMap _hmCharts;


	/*
	 * 
	 * Constructor.
	 * 
	 */

	public SeriesChartsGroup(HashMap hmParams) throws Exception {
		super(hmParams);
		Element xeDomainAxis = _getXAxisField();
		hmParams.put("xeDomainAxis", xeDomainAxis);
		// Raw XML groups fields by element name; otherwise fields are grouped by format plus
		// chart-group.
		if (_blnDataIsRawXml){
			_createRawXmlChartsHashMap();
		}
		else{
			_createChartsHashMap();
		}
		_xmlToChartsByFormat();
	}

	/*
	 * Removes and returns the field marked as x axis, or the first field.
	 */

	private Element _getXAxisField() {
		Element elmField = null;
		if(!_blnDataIsRawXml){
			for (int i = 0; i < _lxeFields.size(); i++){
				elmField = (Element) _lxeFields.get(i);
				String isXAxis = elmField.getAttributeValue("is-x-axis");
				if (isXAxis != null && isXAxis.equals("true"))
					return (Element) _lxeFields.remove(i);
			}
		}
		// Reached in raw mode, or when no field is marked; the first field then serves as the x
		// axis.
		return (Element) _lxeFields.remove(0);
	}

	public static String getFieldFullFormat(Element xeField){
		String strFormat = xeField.getAttributeValue("format");
		String strSubFormat = xeField.getAttributeValue("chart-group");
		if(strSubFormat != null){
			// For example, format "percent" with chart-group "b" gives the key "percent_b".
			strFormat += "_"+strSubFormat;
		}
		return strFormat;
	}

	private void _createChartsHashMap() {
		_hmCharts = new HashMap();
		_stkCharts = new java.util.Stack();
		for (int iF = 0; iF < _lxeFields.size(); iF++) {
			Element elxField = (Element) _lxeFields.get(iF);
			String strFormat = getFieldFullFormat(elxField);
			// A repeated format reuses the existing group, so fields sharing a format end up in
			// one chart.
			if (_hmCharts.get(strFormat) == null) {
				_hmCharts.put(strFormat, "");
				_stkCharts.push(strFormat);
			}
		}
	}

	private void _createRawXmlChartsHashMap() {
		_hmCharts = new HashMap();
		_stkCharts = new java.util.Stack();
		for (int iF = 0; iF < _lxeFields.size(); iF++) {
			Element xeField = (Element) _lxeFields.get(iF);			
			String strFieldTag = xeField.getName();
			_hmCharts.put(strFieldTag, "");
			_stkCharts.push(strFieldTag);
		}
	}

	@Override
	public String toString() {
		StringBuffer sbCharts = new StringBuffer();
		Iterator itValues = _stkCharts.iterator();
		while (itValues.hasNext()) {
			String strChartFKey = (String)itValues.next();
			Chart chart = (Chart)_hmCharts.get(strChartFKey);
			// The cast holds only once the placeholders have been replaced, which the constructor
			// does as its last step.
			sbCharts.append(chart.toString());
			sbCharts.append("<br>");
			// Charts are separated by three breaks in total; the last chart is followed by just
			// one.
			if (itValues.hasNext()) {
				sbCharts.append("<br><br>");
			}
		}
		return sbCharts.toString();
	}

	/*
	 * Creates one chart renderer per field format.
	 */

	private void _xmlToChartsByFormat() throws Exception {
		Iterator itKeys = _stkCharts.iterator();
		String strChartClassName = (String) _hmParams.get("strRendererSubClass");
		// Set before the loop so that every cloned parameter map carries the flag.
		if(_stkCharts.size() > 1){
			_hmParams.put("blnoSeveralObjects", new Boolean(true));
		}
		while (itKeys.hasNext()) {
			Object fieldsFormatFilter = itKeys.next();
			// Each chart gets its own shallow copy, so its filter value does not leak into the
			// other charts or into the shared map.
			HashMap hmChartParams = (HashMap)_hmParams.clone();
			hmChartParams.put("fieldsRangeAxisFormatFilter", fieldsFormatFilter);
			Object renderer = RendererActivator.activate(strChartClassName, hmChartParams);
			_hmCharts.put(fieldsFormatFilter, renderer);
		}
	}
}
