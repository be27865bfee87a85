package com.sydalia.tpm.portal.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class RowSetUtil {

	/**
	 * The two {@link RowSet} are joined considering that primary keys are a
	 * scalar value. The {@link RowSet} is merge and add the columns of the
	 * second {@link RowSet} to the first.
	 * 
	 * @param firstRowSet The first {@link RowSet}.
	 * @param secondRowSet The second {@link RowSet}.
	 * @param firstRowSetKey The primary column key of the first {@link RowSet}
	 * @param secondRowSetKey The primary column key of the second{@link RowSet}
	 * @param fillerRow It will be used to fill the columns when there is no
	 *            equivalent value for a particular row on the second
	 *            {@link RowSet}.
	 * @return The first {@link RowSet} merged with the second {@link RowSet}
	 */
	public static List<org.jdom.Element> mergeRowSets(List<org.jdom.Element> firstRowSet, List<org.jdom.Element> secondRowSet, String firstRowSetKey, String secondRowSetKey, Element fillerRow) {
		
		if(secondRowSet.size() >0) {
			fillerRow = new Element("filler");
			copyColumns(fillerRow, secondRowSet.get(0));
			cleanColumns(fillerRow);			
		}		
		Map<String, org.jdom.Element> secondRowSetMap = indexByKey(secondRowSet, secondRowSetKey);

		for (org.jdom.Element row : firstRowSet) {

			String firstRowSetKeyValue = row.getChildText(firstRowSetKey);
			org.jdom.Element secondRowSetRow = secondRowSetMap.get(firstRowSetKeyValue);

			if (secondRowSetRow != null) {
				copyColumns(row, secondRowSetRow);
			} else {
				copyColumns(row, fillerRow);
			}
		}
		return firstRowSet;
	}

	public static Map<String, org.jdom.Element> indexByKey(List<org.jdom.Element> rowSet, String rowSetKey) {

		Map<String, org.jdom.Element> rowSetMap = new HashMap<String, org.jdom.Element>();

		for (org.jdom.Element row : rowSet) {
			String keyValue = row.getChildText(rowSetKey);
			rowSetMap.put(keyValue, row);
		}
		return rowSetMap;
	}

	private static void copyColumns(org.jdom.Element destinationRow, org.jdom.Element sourceRow) {

		List<org.jdom.Element> columns = sourceRow.getChildren();
		for (org.jdom.Element column : columns) {
			destinationRow.addContent((org.jdom.Element) column.clone());
		}
	}

	private static void cleanColumns(org.jdom.Element row) {

		List<org.jdom.Element> columns = row.getChildren();
		for (org.jdom.Element column : columns) {
			column.setText("0");
		}
	}

}
