package com.sydalia.portal.shared.format;

/**
 * A display format: its name, as fields name it, and the unit of its values.
 */
public class FormatType {

	private String m_format;
	private String m_unit;

	public FormatType(String format, String unit) {
		m_format = format;
		m_unit = unit;
	}

	public String getFormat() {
		return m_format;
	}

	public String getUnit() {
		return m_unit;
	}
}
