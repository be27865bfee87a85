/*
 * At class load, reflects over its own declared fields and maps the format of each
 * FormatType-valued one to its unit.
 */
package com.sydalia.tpm.portal.shared;

import com.sydalia.portal.shared.format.FormatType;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TPMFormatTypes {
	public final static String STUCK_BAR = "stuckbar";
	public final static String BREAKDOWN_BAR = "breakdownbar";
	public final static String STUCK_BAR_FULL = "stuckbar[GREEN_PERCENT,YELLOW_PERCENT,RED_PERCENT]";
	
	private static HashMap _hashUnit = new HashMap();
	
	static
	{
		Field[] fields = TPMFormatTypes.class.getDeclaredFields();
		FormatType ft = null;
		for(int i=0; i<fields.length; i++)
		{
			try {
				// Get ignores its argument for static fields; non-FormatType values throw on the
				// cast and are skipped.
				ft = (FormatType)fields[i].get(ft);
				_hashUnit.put(ft.getFormat(),ft.getUnit());
			} catch (Exception e) {
				// probably means that the object is of different type
			}
		}
	}
}
