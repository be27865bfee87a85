/*
 * A checked exception carrying only a message; Validation.validateByType throws it when it rejects
 * a renderer answer.
 */
package com.sydalia.portal.exceptions;

public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
