/*
 * Loads a properties file of messages once, when built, and answers each key's message, formatted
 * with MessageFormat when arguments are given.
 */
package com.sydalia.portal.shared;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The messages of a properties file, formatted with their arguments.
 */
public class ResourceBundleWrapper {

	protected static final Logger m_logger = Logger.getLogger(ResourceBundleWrapper.class.getName());

	private Properties m_messages = new Properties();

	public ResourceBundleWrapper(String filePath) {
		// A file that can't be read is logged and leaves no messages, so every key then answers
		// itself.
		try (InputStream in = new FileInputStream(Util.getFilePath(filePath))) {
			m_messages.load(in);
		} catch (IOException e) {
			m_logger.error("Could not read the messages " + filePath, e);
		}
	}

	public String getMessage(String key) {
		return m_messages.getProperty(key, key);
	}

	public String getMessage(String key, Object[] args) {
		return MessageFormat.format(getMessage(key), args);
	}
}
