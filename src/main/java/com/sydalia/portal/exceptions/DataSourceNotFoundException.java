/*
 * A checked exception carrying only a message; AdaptersUtil throws it when no data source of that
 * name is found.
 */
package com.sydalia.portal.exceptions;

public class DataSourceNotFoundException extends Exception {

	public DataSourceNotFoundException(String message) {
		super(message);
	}
}
