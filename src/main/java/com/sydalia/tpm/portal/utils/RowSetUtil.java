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
	public static List<Element> mergeRowSets(List<Element> firstRowSet, List<Element> secondRowSet, String firstRowSetKey, String secondRowSetKey, Element fillerRow) {
		
		// A non-empty second set replaces the given filler with its first row's columns, all set
		// to "0".
		if(secondRowSet.size() >0) {
			fillerRow = new Element("filler");
			copyColumns(fillerRow, secondRowSet.get(0));
			cleanColumns(fillerRow);			
		}		
		Map<String, Element> secondRowSetMap = indexByKey(secondRowSet, secondRowSetKey);

		for (Element row : firstRowSet) {

			String firstRowSetKeyValue = row.getChildText(firstRowSetKey);
			Element secondRowSetRow = secondRowSetMap.get(firstRowSetKeyValue);

			if (secondRowSetRow != null) {
				copyColumns(row, secondRowSetRow);
			} else {
				copyColumns(row, fillerRow);
			}
		}
		// The first list is changed in place and returned.
		return firstRowSet;
	}

	public static Map<String, Element> indexByKey(List<Element> rowSet, String rowSetKey) {

		Map<String, Element> rowSetMap = new HashMap<String, Element>();

		for (Element row : rowSet) {
			String keyValue = row.getChildText(rowSetKey);
			// With duplicate keys the last row wins, and rows lacking the key column share the
			// null key.
			rowSetMap.put(keyValue, row);
		}
		return rowSetMap;
	}

	private static void copyColumns(Element destinationRow, Element sourceRow) {

		List<Element> columns = sourceRow.getChildren();
		for (Element column : columns) {
			// Each column is cloned because a JDOM element can belong to only one parent, so the
			// source rows stay intact.
			destinationRow.addContent((Element) column.clone());
		}
	}

	private static void cleanColumns(Element row) {

		List<Element> columns = row.getChildren();
		for (Element column : columns) {
			column.setText("0");
		}
	}

}
