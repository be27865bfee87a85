/*
 * Checked exception that carries only a message, never a wrapped cause.
 */
package com.sydalia.shared.util.exception;

public class PssInternalException extends Exception {

	public PssInternalException(String message) {
		super(message);
	}
}
