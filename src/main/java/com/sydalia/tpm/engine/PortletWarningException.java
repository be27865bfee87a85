package com.sydalia.tpm.engine;

public class PortletWarningException extends PortletErrorException
{
	/**
	 * Initiates the new exception with a given message.
	 * The message will also be used to construct user message.
	 * @param messageCode
	 */
	public PortletWarningException(String messageCode)
	{
		super(messageCode);
	}
}
