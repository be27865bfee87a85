/*
 * A checked exception that carries nothing but its message.
 */
package com.sydalia.portal.exceptions;

public class I3ServerResponseException extends Exception {

	public I3ServerResponseException(String message) {
		super(message);
	}
}
