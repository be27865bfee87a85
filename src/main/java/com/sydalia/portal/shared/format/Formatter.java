/*
 * format picks one branch by the exact format name and returns a TPMFormatResults. The first
 * argument is true only for the N/A case. Parsing failures and unknown or null formats return the
 * trimmed value unchanged. Every number pattern uses English symbols, so the output does not
 * depend on the server locale.
 */
package com.sydalia.portal.shared.format;

import com.sydalia.portal.shared.Resource;
import com.sydalia.tpm.portal.shared.TPMFormatResults;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the values of the i3 rowsets for display, by the format names of FormatTypes.
 * An empty value is N/A; a value that does not fit its format is shown as it is.
 */
public class Formatter {

	public static final String NA = "N/A";
	public static final String DATE_PATTERN_IN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN_OUT = "dd/MM HH:mm";

	protected Resource m_resWebApp;
	protected String m_portletContextName;

	public Formatter(Resource resWebApp, String portletContextName) {
		m_resWebApp = resWebApp;
		m_portletContextName = portletContextName;
	}

	public TPMFormatResults format(String value, String format) {
		// Null, blank or literal N/A values all become N/A before any parsing.
		if (value == null || value.trim().equals("") || value.equals(NA)) {
			return new TPMFormatResults(true, NA);
		}
		// Trimmed first, so surrounding spaces never cause a parse failure.
		value = value.trim();
		try {
			if (FormatTypes.DATE.getFormat().equals(format)) {
				// New SimpleDateFormat instances on each call, since that class is not
				// thread-safe; parse reads a leading match and ignores any trailing text.
				Date date = new SimpleDateFormat(DATE_PATTERN_IN, Locale.ENGLISH).parse(value);
				return new TPMFormatResults(false, new SimpleDateFormat(DATE_PATTERN_OUT, Locale.ENGLISH).format(date));
			}
			if (FormatTypes.NUMBER.getFormat().equals(format)) {
				// Rounds to whole numbers with grouping: 1234.56 gives 1,235.
				return new TPMFormatResults(false, decimal("#,##0").format(Double.parseDouble(value)));
			}
			if (FormatTypes.DECIMAL.getFormat().equals(format)) {
				// Up to two decimals, trailing zeros dropped: 1234.567 gives 1,234.57 and 5.0
				// gives 5.
				return new TPMFormatResults(false, decimal("#,##0.##").format(Double.parseDouble(value)));
			}
			if (FormatTypes.PERCENT.getFormat().equals(format)) {
				// The value is already a percentage and is not multiplied: 12.34 gives 12.3%.
				return new TPMFormatResults(false, decimal("0.0").format(Double.parseDouble(value)) + "%");
			}
			if (FormatTypes.AVERAGE_DURATION_1.getFormat().equals(format)) {
				return new TPMFormatResults(false, decimal("#,##0.0").format(Double.parseDouble(value)) + " sec");
			}
			if (FormatTypes.AVERAGE_DURATION_3.getFormat().equals(format)) {
				return new TPMFormatResults(false, decimal("#,##0.000").format(Double.parseDouble(value)) + " sec");
			}
			if (FormatTypes.DURATION.getFormat().equals(format)) {
				// Seconds to milliseconds, e.g. 3725.5 gives 3725500 and so 01:02:05.500; hours
				// are not wrapped, so 90000 seconds gives 25:00:00.000.
				long millis = Math.round(Double.parseDouble(value) * 1000);
				DecimalFormat two = decimal("00");
				return new TPMFormatResults(false, two.format(millis / 3600000) + ":" + two.format(millis / 60000 % 60) + ":"
						+ two.format(millis / 1000 % 60) + "." + decimal("000").format(millis % 1000));
			}
		} catch (NumberFormatException e) {
			return new TPMFormatResults(false, value);
		} catch (ParseException e) {
			return new TPMFormatResults(false, value);
		}
		// Reached for string, unknown or null formats.
		return new TPMFormatResults(false, value);
	}

	private static DecimalFormat decimal(String pattern) {
		// English symbols fix the grouping separator to a comma and the decimal point to a period.
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}
}
