/*
 * A fixed set of FormatType constants. getUnitForFormat finds a format name's unit by exact match
 * over ALL, and any name it does not know, null included, gets STRING's unit, "none".
 */
package com.sydalia.portal.shared.format;

public class FormatTypes {

	public static final FormatType STRING = new FormatType("string", "none");
	public static final FormatType NUMBER = new FormatType("number", "count");
	public static final FormatType DECIMAL = new FormatType("decimal", "none");
	public static final FormatType PERCENT = new FormatType("percent", "percent");
	public static final FormatType DATE = new FormatType("date", "date");
	public static final FormatType DURATION = new FormatType("duration-HH:MI:SS.TTT", "time");
	public static final FormatType AVERAGE_DURATION_1 = new FormatType("avg-duration-1", "seconds");
	public static final FormatType AVERAGE_DURATION_3 = new FormatType("avg-duration-3", "seconds");

	/**
	 * Lookups only see this array; a new constant left out of it falls back to the unit "none".
	 */
	private static final FormatType[] ALL = { STRING, NUMBER, DECIMAL, PERCENT, DATE, DURATION, AVERAGE_DURATION_1, AVERAGE_DURATION_3 };

	public static String getUnitForFormat(String format) {
		for (FormatType type : ALL) {
			if (type.getFormat().equals(format)) {
				return type.getUnit();
			}
		}
		return STRING.getUnit();
	}
}
