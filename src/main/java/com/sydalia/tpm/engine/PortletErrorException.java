package com.sydalia.tpm.engine;

public class PortletErrorException extends Exception
{
	/**
	 * Initiates the new exception with a given message.
	 * the message will also be used to construct user message.
	 * @param messageCode
	 */
	public PortletErrorException(String messageCode)
	{
		super(messageCode);
	}
}
