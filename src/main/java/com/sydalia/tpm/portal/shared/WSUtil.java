/*
 * Collects static helpers for the web-service layer. It covers config-folder paths under
 * ../config/, XML conversion between strings and JDOM elements, logger messages from a properties
 * bundle, a lookup file that maps logical systems to SIDs, duration formatting of second counts,
 * decimal rounding and two fixed colours. getStringFromElement writes compact output, and
 * getElementFromString parses with external entities disabled. Both conversions log a failure and
 * return a fallback, an empty string or null, instead of throwing.
 */
package com.sydalia.tpm.portal.shared;

import com.sydalia.portal.shared.ResourceBundleWrapper;
import com.sydalia.portal.shared.Util;

import java.awt.Color;
import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.EscapeStrategy;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class WSUtil {

	public static String STR_CONFIG_PATH = "../config/";
	public static String STR_LOGGER_PATH = STR_CONFIG_PATH + "logger/";
	public static String STR_RESOURCES_PATH = STR_CONFIG_PATH + "resources/";
	public static String ADAPTER_PROPERTIES_FILE = "adapterLoggerMessages.properties";

	protected static final Logger m_logger = Logger.getLogger(WSUtil.class
			.getName());

	/**
	 * Created once when the class loads and shared by both getMessageFromResource overloads.
	 */
	private static ResourceBundleWrapper m_messageBundle = new ResourceBundleWrapper(STR_LOGGER_PATH + ADAPTER_PROPERTIES_FILE);

	public static String getConfigFolder() {
		StringBuffer path = new StringBuffer();
		path.append(Util.getFilePath(STR_CONFIG_PATH));
		verifyFolderExists(path.toString());
		return path.toString();
	}

	/**
	 * File.mkdir creates only the last folder level and its result is not checked, so
	 * getConfigFolder returns the path even when creation fails.
	 */
	public static void verifyFolderExists(String folder) {
		File configFolder = new File(folder);
		if (!configFolder.exists()) {
			configFolder.mkdir();
		}
	}

	/**
	 * Passed to the compact format so that only the character tested below is written as a
	 * character reference; all other characters are output unescaped.
	 */
	private static class EnhancedEscapeStrategy implements EscapeStrategy {

		/**
		 * This will escape ONLY the &#174 character.
		 */
		public EnhancedEscapeStrategy() {

		}

		public boolean shouldEscape(char ch) {
			if (ch == 174) {
				return true; // Force the escaping of ® character
			}
			return false;
		}
	}

	public static String getStringFromElement(Element elxRoot) {
		try {

			Format format = Format.getCompactFormat();
			format.setEscapeStrategy(new EnhancedEscapeStrategy());
			XMLOutputter outputter = new XMLOutputter(format);
			// Every double quote in the output, whether around an attribute value or inside text,
			// becomes a single quote.
			return outputter.outputString(elxRoot).replaceAll("\"", "'");
		} catch (Exception e) {
			m_logger.error(e.getMessage());
			return "";
		}
	}

	/**
	 * Returns null when parsing fails and logs the input only at debug level, so callers must
	 * check for null.
	 */
	public static Element getElementFromString(String strXml) {
		try {
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new StringReader(strXml));
			return doc.getRootElement();
		} catch (Exception e) {
			 m_logger.debug(strXml, e);
			return null;
		}
	}
	
	public static String getMessageFromResource(String resourceName){
		return m_messageBundle.getMessage(resourceName);
	}
	
	public static String getMessageFromResource(String resourceName, Object[] msgParams){
		return m_messageBundle.getMessage(resourceName, msgParams);
	}
	
	
	/**
	 * Reads the mapping file on every call and returns the text of the child element named after
	 * the logical system, or null when there is none.
	 */
	public static String getSIDByLogicalSystem(String logicalSystem){
	
		Element convertElm = Util.getXmlElementFromFile(Util.getFilePath(STR_RESOURCES_PATH+"logicalSystemToSID.xml"));
		Element row = convertElm.getChild(logicalSystem);
		if(row == null){
			return null;
		}
		return row.getText();
	}
	
	 /**
	  * time is a number of seconds given as text. It is rounded to one decimal, and the digit
	  * after the dot is printed as the last field. For 93784.26, rounding gives 93784.3, so sec is
	  * 4 and min is 3. DURATION_FORMAT then yields 1d 02:03:04.3, with hours taken modulo 24,
	  * while AVG_DURATION_FORMAT yields 26:03:04.3 with no day part. Any other format returns the
	  * input unchanged.
	  */
	 public static String getTimeFormat(String time, String format) {
		    String value = ""; 
		    // toPlainString keeps very large or very small values out of exponent notation, so the
		    // split on the dot finds the integer and fraction parts.
		    value = BigDecimal.valueOf(roundNumber(Double.parseDouble(time),1)).toPlainString();
		        String[] temp=value.split("\\.");
		        
		        long millis = 0; 
		        if(temp.length==2){
		            //there is miliseconds
		            if(temp[1].length() > 2){
		                //Consider 1 digit of ms - value seems to small, but it will be rounded to 1 digit
		                millis = Long.parseLong(temp[1].substring(0,1));
		            }
		            else{
		                millis = Long.parseLong(temp[1]);
		            }
		        }
		        DecimalFormat myFormatter = new DecimalFormat("00");
		        long sec = (long)Double.parseDouble(temp[0])%60;
		        long min = (long)(Double.parseDouble(temp[0])/60)%60;
		        if(format.equalsIgnoreCase(PortletsConstants.DisplayFormats.DURATION_FORMAT)){
		            long hours = (long)(Double.parseDouble(temp[0])/3600)%24;
		            long days = (long)(Double.parseDouble(temp[0])/(60*60*24));
		            return days + "d " + myFormatter.format(hours) + ":" + myFormatter.format(min) + ":"
		            + myFormatter.format(sec) + "." + millis;
		        }else if(format.equalsIgnoreCase(PortletsConstants.DisplayFormats.AVG_DURATION_FORMAT)){
		            long hours = (long)(Double.parseDouble(temp[0])/3600);
		            return myFormatter.format(hours) + ":" + myFormatter.format(min) + ":"
		            + myFormatter.format(sec) + "." + millis;
		        }
		    return time;
		}
	
	
	/**
	 * Scales by 10 to the power Rpl, rounds half up with Math.round and scales back:
	 * roundNumber(1.25, 1) gives 12.5, then 13, then 1.3.
	 */
	public static double roundNumber(double Rval, int Rpl) {
		  double p = Math.pow(10,Rpl);
		  Rval = Rval * p;
		  double tmp = Math.round(Rval);
		  return tmp/p;
		 }
	
	/**
	 * Each call returns a new Color instance.
	 */
	public static Color getGreenColor() {
		return new Color(52, 201, 58);
	}
	
	public static Color getRedColor() {
		return new Color(255, 0, 0);
	}
}
