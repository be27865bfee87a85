/*
 * A checked exception carrying only a message; AdaptersUtil throws it when no adapter has the
 * requested name.
 */
package com.sydalia.portal.exceptions;

public class AdapterNotFoundException extends Exception {

	public AdapterNotFoundException(String message) {
		super(message);
	}
}
