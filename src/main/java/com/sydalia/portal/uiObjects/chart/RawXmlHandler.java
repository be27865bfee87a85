/*
 * Parses the response XML held as a string under strData in the parameter map and gives access to
 * its rowsets and rows. getRowsList picks a rowset by id, getFields takes the field list from a
 * copy of the first row, and removeNonNumericFields drops fields whose text is not a number. Parse
 * failures are reported as ValidationException.
 */
package com.sydalia.portal.uiObjects.chart;

import com.sydalia.portal.exceptions.ValidationException;
import com.sydalia.portal.shared.Util;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class RawXmlHandler {

	public static void saveRowsDataToFile(String strFileName, HashMap hmParams) throws ValidationException {

		Element xeRowset = DataToRowsets(hmParams);		
		Util.writeXMLToFile(xeRowset, strFileName);

	}

	/**
	 * Returns the rows of the first rowset whose id matches, or null when none matches; a matching
	 * rowset with no row children throws ValidationException.
	 */
	public static List getRowsList(HashMap hmParams, String strRowsetID) throws ValidationException {
		List lxeRows = null;
		Element xeRowset = null;
		Element xeRowsets = DataToRowsets(hmParams);
		List lxeRowsets = xeRowsets.getChildren("rowset");
		for (int iR = 0; iR < lxeRowsets.size(); iR++) {
			xeRowset = (Element) lxeRowsets.get(iR);
			if (xeRowset.getAttributeValue("id").equals(strRowsetID))
				break;
			// Reset so that leaving the loop without a match gives null rather than the last
			// rowset checked.
			xeRowset = null;
		}
		if (xeRowset != null) {
			lxeRows = xeRowset.getChildren("row");
			if ((lxeRows != null) && (lxeRows.size() == 0)) {
				throw new ValidationException("Response Malformed Error : no rows were defined in the response(rowswets/rowset/row).");
			}

		}

		return lxeRows;
	}

	public static Element DataToRowsets(HashMap hmParams) throws ValidationException {
		String strData = (String) hmParams.get("strData");
		Element xeRowsets = Util.getElementFromString(strData);
		if (xeRowsets == null) {
			throw new ValidationException("Response Malformed Error : the response string is not a valid xml.");
		}
		return xeRowsets;
	}

	/**
	 * Returns the children of a clone of the first row, so removing fields from the result does
	 * not change the row itself; a null list gives null.
	 */
	public static List getFields(List lxeRows) {

		if (lxeRows == null)
			return null;

		Element row0 = (Element) lxeRows.get(0);
		row0 = (Element) row0.clone();
		return row0.getChildren();
	}

	public static void removeNonNumericFields(List lxeFields) {

		Element xeField;
		// Walks backwards so that removing an entry does not shift the indices still to be
		// checked; e.g. text "12.5" stays and "abc" is removed.
		for (int i = lxeFields.size() - 1; i >= 0; i--) {
			xeField = (Element) lxeFields.get(i);
			try {
				Double.parseDouble(xeField.getText());
			} catch (NumberFormatException exp) {
				lxeFields.remove(i);
			}
		}

	}

}
