/*
 * Carries a formatted string together with a flag marking the value as not applicable.
 */
package com.sydalia.tpm.portal.shared;

public class TPMFormatResults {

	public String m_strValue;
	public boolean m_bIsNA;
	
	public TPMFormatResults(boolean bIsNA, String strValue)
	{
		m_strValue = strValue;
		m_bIsNA = bIsNA;
	}
}
