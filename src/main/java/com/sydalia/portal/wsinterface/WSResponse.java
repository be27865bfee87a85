package com.sydalia.portal.wsinterface;

/**
 * The answer of an adapter web service: its error code ("0" on success) and its XML.
 */
public class WSResponse {

	private String m_errorCode;
	private String m_response;

	public WSResponse(String errorCode, String response) {
		m_errorCode = errorCode;
		m_response = response;
	}

	public String getErrorCode() {
		return m_errorCode;
	}

	public String getResponse() {
		return m_response;
	}
}
