/*
 * Turns numeric columns of a report row into small HTML tables that act as horizontal stacked
 * bars. Each cell's width is a percentage, and a title attribute gives the hover text. The
 * breakdown and SLA bars read their column names out of the format string itself, while the
 * relative bar reads fixed column names and scales them against a supplied maximum. Shared private
 * helpers normalize the text values: empty or dot-leading numbers get a leading zero, long numbers
 * are cut to four characters, and widths below one percent are raised to one so a slice stays
 * visible.
 */
package com.sydalia.tpm.portal.shared;

import com.sydalia.portal.shared.colorPool.ColorPool;
import com.sydalia.portal.shared.format.FormatTypes;
import com.sydalia.portal.shared.format.Formatter;

import org.jdom.Element;

public class TPMFormatter {

    /**
     * strFormat is the BREAKDOWN_BAR type name, one separator character, a comma-separated list
     * and one closing character. Each list item is column:color:name, and a missing color or name
     * defaults to 0. The table opening and its title attribute are written first. The tooltip text
     * and the cells are then gathered in two separate builders and joined after the loop.
     */
    public static TPMFormatResults formatBreakdownBar(String strValue, String strFormat, Element elxRow) {
    	String idsStr = strFormat.substring(TPMFormatTypes.BREAKDOWN_BAR.length() + 1 ,strFormat.length() - 1);
    	String[] ids = idsStr.split(",");
    	StringBuilder stackGraphHtml = new StringBuilder();
    	stackGraphHtml.append("<table style='width:100%'");
    	stackGraphHtml.append(" height=12px title='");
    	StringBuilder title = new StringBuilder();
    	StringBuilder bar = new StringBuilder();
    	
    	
    	for(int i=0;i<ids.length;i++) {
    		String[] id = ids[i].split(":");
    		String column = id[0];
    		String value = elxRow.getChildText(column);
    		if(value == null) {
    			value = "";
    		}
    		
    		// Normalizes before parsing: a missing column becomes 0, and .5 becomes 0.5. Text that
    		// is not a number throws NumberFormatException out of the method.
    		value = addLeadingZero(value.trim());
    		Double number = Double.valueOf(value);
    		value = String.valueOf(number); // Remove extra 0's (e.g. 005.10 turns in to 5.1)
    		// Example: 33.3333 becomes 33.3, and 12 round-trips through Double as 12.0, which is
    		// already four characters long.
    		value =  value.substring(0,value.length() < 4 ? value.length() : 4); // maximum 4 characters
    		String color = id.length>1 ? id[1] : "0";
    		String name = id.length>2 ? id[2] : "0";
    		
    		
            // A zero share produces neither a cell nor a tooltip line, so the title lists only the
            // segments that are drawn.
            if ((!value.equals("")) && (!value.equals("0.0") && (!value.equals("0")))) {
                bar.append("<td style='width:");
                bar.append(value);
                bar.append("%;border-right:0; padding-left:0; padding-right:0; background-color:#");
                String rgb = Integer.toHexString(ColorPool.getColorByKey(color).getRGB());
                // Keeps the hex digits after the first two. For an eight-digit value such as
                // ff3366cc, that leaves the six-digit colour 3366cc for the CSS.
                rgb = rgb.substring(2, rgb.length());
                bar.append(rgb);
                bar.append("'></td>");
                
                title.append(name);
                title.append(": ");
                title.append(value);
                title.append("%\n");
            }
    	}
    	
    	stackGraphHtml.append(title);
        stackGraphHtml.append("' cellspacing='0' cellpadding='0'><tr>");
    	stackGraphHtml.append(bar);
    	stackGraphHtml.append("</tr></table>");
    	
        return new TPMFormatResults(false, stackGraphHtml.toString());
    	
    }

    public static TPMFormatResults formatStuckBar(String strValue, String slaType, Element row) {
        
        // The three comma-separated names are the OK, near-breach and breached columns, in that
        // order. Fewer than three names throws ArrayIndexOutOfBoundsException.
        String idsStr = slaType.substring(TPMFormatTypes.STUCK_BAR.length() + 1, slaType.length() - 1);
        String[] ids = idsStr.split(",");
        
        // Each value gets a leading zero when it is empty or starts with a dot, and is then cut to
        // four characters when longer than five, so 66.6667 becomes 66.6.
        String slaOK = addLeadingZero(row.getChildText(ids[0]));
        String slaNBreach = addLeadingZero(row.getChildText(ids[1]));
        String slaBreached = addLeadingZero(row.getChildText(ids[2]));
        // Max of 4 digits (including dot)
        slaOK = formatNumberLength(slaOK);
        slaNBreach = formatNumberLength(slaNBreach);
        slaBreached = formatNumberLength(slaBreached);
        

		StringBuilder stackGraphHtml = new StringBuilder();
        stackGraphHtml.append("<table style='width:100%'");
        stackGraphHtml.append(" height=12px ");
        appendStackGraphTooltip(stackGraphHtml, slaOK, slaNBreach, slaBreached) ;
        stackGraphHtml.append(" cellspacing='0' cellpadding='0'><tr>");

        //Display color code only when there is a value for this slaType other than 0        
        if ((!slaBreached.equals("0.0") && (!slaBreached.equals("0")) && (!slaBreached.equals("0.00")))) {
            // Breached, near-breach and OK cells are written left to right as red, yellow and
            // green. A value of 0, 0.0 or 0.00 is skipped, and any nonzero share below one percent
            // is still drawn with width 1.0.
            stackGraphHtml.append("<td style='width:");
            stackGraphHtml.append(formatDoubleForWidth(Double.valueOf(Double.parseDouble(slaBreached))));
            stackGraphHtml.append("%;border-right:0; padding-left:0; padding-right:0; background-color:RED'");
            stackGraphHtml.append("></td>");
        }

        if ((!slaNBreach.equals("0.0")) && (!slaNBreach.equals("0")) && (!slaNBreach.equals("0.00"))) {
            stackGraphHtml.append("<td style='width:");
            stackGraphHtml.append(formatDoubleForWidth(Double.valueOf(Double.parseDouble(slaNBreach))));
            stackGraphHtml.append("%;border-right:0; padding-left:0; padding-right:0; background-color:YELLOW'");
            stackGraphHtml.append("></td>");
        }

        if ((!slaOK.equals("0.0")) && (!slaOK.equals("0")) && (!slaOK.equals("0.00"))) {
            stackGraphHtml.append("<td style='width:");
            stackGraphHtml.append(formatDoubleForWidth(Double.valueOf(Double.parseDouble(slaOK))));
            stackGraphHtml.append("%;border-right:0; padding-left:0; padding-right:0; background-color:GREEN'");
            stackGraphHtml.append("></td>");
        }

        stackGraphHtml.append("</tr></table>");
        
        return new TPMFormatResults(false, stackGraphHtml.toString());
    }

	/**
	 * Writes the whole title attribute, quotes included. It uses the same zero tests as the cells,
	 * so each tooltip line matches a drawn segment. The OK line comes last and has no trailing
	 * newline.
	 */
	private static void appendStackGraphTooltip(StringBuilder stackGraphHtml, String slaOK, String slaNBreach,
			String slaBreached) {
		stackGraphHtml.append("title='");
        if ((!slaBreached.equals("0.0") && (!slaBreached.equals("0")) && (!slaBreached.equals("0.00")))) {
            stackGraphHtml.append(" Breached: ");
            stackGraphHtml.append(slaBreached);
            stackGraphHtml.append("%\n");
        }

        if ((!slaNBreach.equals("0.0")) && (!slaNBreach.equals("0")) && (!slaNBreach.equals("0.00"))) {
            stackGraphHtml.append(" Near Breach: ");
            stackGraphHtml.append(slaNBreach);
            stackGraphHtml.append("%\n");
        }

        if ((!slaOK.equals("0.0")) && (!slaOK.equals("0")) && (!slaOK.equals("0.00"))) {
            stackGraphHtml.append(" OK: ");
            stackGraphHtml.append(slaOK);
            stackGraphHtml.append("%");
        }
        stackGraphHtml.append("'");
	}

    /**
     * format stack bar based on 3 deifnitions: RTT, First byte and Rendering time.
     * @param maxPageTime - avarage maximum counter used in order to find %
     * @param row - elemnt contains data for URL when this row change according to the results 
     * @return the stack bar
     */
    public static TPMFormatResults formatStuckBarRelative(Double maxPageTime, Element row) {        
        // This Formatter, built with null arguments, is used only for its format call on the three
        // average times.
        Formatter formatter = new Formatter(null, null);
        //find ratio for each part of the bar
        Double first = new Double(formatNumber(row.getChildText("AVG_PER_VIEW_FIRST_BYTE"))) / maxPageTime * 100;
        Double second = new Double(formatNumber(row.getChildText("AVG_PER_VIEW_RENDERING"))) / maxPageTime * 100;

        //when both first byte and rendering ratios are zero the stack bar should be empty.
        if (first == 0 & second == 0) {
            return new TPMFormatResults(false, "");
        }

        //set up message for mouse hovering
        String title = "First Byte Time (Avg.): ";
        // The hover text shows first byte, rendering and total response time, each formatted as an
        // average duration, with a blank line before the response time.
        title = title + formatter.format(formatNumber(row.getChildText("AVG_PER_VIEW_FIRST_BYTE")), FormatTypes.AVERAGE_DURATION_3.getFormat()).m_strValue + "\n";
        title = title + "Rendering Time (Avg.): ";
        title = title + formatter.format(formatNumber(row.getChildText("AVG_PER_VIEW_RENDERING")), FormatTypes.AVERAGE_DURATION_3.getFormat()).m_strValue + "\n\n";
        title = title + "Response Time (Avg.): ";
        title = title + formatter.format(formatNumber(row.getChildText("AVG_PER_VIEW_RESPONSE_TIME")), FormatTypes.AVERAGE_DURATION_3.getFormat()).m_strValue + "\n";

        //create stack bar html table with width of all its cells 
        StringBuffer stack = new StringBuffer();
        stack.append("<table style='width:100%' height=12px title='");
        stack.append(title);
        stack.append("' cellspacing='0' cellpadding='0'>");
        stack.append("<tr><td style='width:" + formatDoubleForWidth(first) + "%;border-right:0; padding-left:0; padding-right:0; background-color:#737FD9'></td>");
        stack.append("<td style='width:" + formatDoubleForWidth(second) + "%;border-right:0; padding-left:0; padding-right:0; background-color:#8FE1DA'></td>");
        // The filler width subtracts the already formatted widths, so clamping carries through. A
        // first share of 0.5 is drawn as 1.0, and with rendering at 30 the filler is 100 - 1.0 -
        // 30.0 = 69.0, which keeps the three cells summed to 100.
        stack.append("<td style='width:" + formatDoubleForWidth(100 - new Double(formatDoubleForWidth(first)) - new Double(formatDoubleForWidth(second))) + "%;border-right:0; padding-left:0; padding-right:0;'></td></tr></table>");
        stack.toString();
        
        return new TPMFormatResults(false, stack.toString());
    }

    /**
     * Only the empty string and text starting with a dot are changed: empty becomes 0 and .25
     * becomes 0.25. A null argument throws on the equals call.
     */
    private static String addLeadingZero(String val) {
    	if ((val.equals("")) || (val.startsWith("."))) {
    		val = "0" + val;
    	}
    	return val;
    }

    /**
     * Only the empty string is mapped to 0; null passes through unchanged.
     */
    private static String formatNumber(String num) {
        if ("".equals(num)) {
            num = "0";
        }
        return num;
    }
	
    /**
     * make sure num is never less than one
     */
    private static String formatDoubleForWidth(Double num) {
        // Values below one, including zero and negatives, become 1.0. Strings longer than five
        // characters are cut to four, so 33.333333 gives 33.3, while 12.25 stays as it is.
        if (num < 1) {
            num =  1D;
        }
        String ans = num.toString();
        if(ans.length() > 5) {
        	ans = ans.substring(0, 4);
        }
        return ans;
    }
    
    /**
     * Null is returned as it is. A string longer than five characters keeps only its first four,
     * so 66.6667 becomes 66.6.
     */
    private static String formatNumberLength(String num) {
    	if ((num != null) && (num.length() > 5)) {
    		num = num.substring(0, 4);
    	}
    	return num;
    }



}
