/*
 * Holds string constants only, split into nested classes for XML tag names and display-format
 * identifiers; nothing here has state or logic.
 */
package com.sydalia.tpm.portal.shared;

public class PortletsConstants {
	
	public static class XmlTags {
		
		public static final String TITLE = "title";
		public static final String DISPLAY_TITLE = "display-title";
		public static final String MAIN_TITLE = "main-title";
		public static final String SEARCH_TITLE = "search-title";
		public static final String SEARCH = "search";
		
	}
	
	public static class DisplayFormats {
		
		public static final String DURATION_FORMAT = "duration-HH:MI:SS.T";
		public static final String AVG_DURATION_FORMAT ="Avg-duration";
		
	}

}
