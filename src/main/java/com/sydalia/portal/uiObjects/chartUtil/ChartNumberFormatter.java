/*
 * Adapts Formatter to NumberFormat so chart code can use it: each number is turned into its string
 * form and then formatted by the range-axis format name, as a table cell would be.
 */
package com.sydalia.portal.uiObjects.chartUtil;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Writes chart axis and tooltip numbers in the range field's format, through the Formatter.
 */
public class ChartNumberFormatter extends NumberFormat {

	protected Resource m_res;
	protected String m_format;
	protected Formatter m_formatter;

	public ChartNumberFormatter(Resource res, String rangeAxisFormat, Formatter formatter) {
		m_res = res;
		m_format = rangeAxisFormat;
		m_formatter = formatter;
	}

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		// String.valueOf may give scientific notation, e.g. 1.0E7, which Double.parseDouble still
		// reads; with an unknown format, the raw text such as 3.0 is shown.
		return toAppendTo.append(m_formatter.format(String.valueOf(number), m_format).m_strValue);
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
		return toAppendTo.append(m_formatter.format(String.valueOf(number), m_format).m_strValue);
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		// Parsing ignores m_format and uses the default locale's NumberFormat, stopping at the
		// first character that does not belong to a number.
		return NumberFormat.getInstance().parse(source, parsePosition);
	}
}
