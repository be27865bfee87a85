/*
 * Renders a fixed two-row, three-column HTML table as a string, with the cells filled in row order
 * from six text fields that callers set beforehand. Each buildTemplate call reads the current
 * field values.
 */
package com.sydalia.tpm.portal.table;

public class TableTemplate {
	

	/**
	 * Empty defaults make an unset cell render as an empty td; passing null to a setter makes
	 * StringBuffer append the text "null".
	 */
	private String cell1 = "";
	private String cell2 = "";
	private String cell3 = "";
	private String cell4 = "";
	private String cell5 = "";
	private String cell6 = "";
	
	public TableTemplate(){}
	
	/**
	 * Column widths 30%, 35% and 35% add up to the full table width, and each row takes 50% of the
	 * height. Cell text is inserted as given, without escaping.
	 */
	public String buildTemplate(){
		StringBuffer template = new StringBuffer();
		
		template.append("<table class=\"fishEyeTable\" width=\"100%\" height=\"100%\" nowrap >");
		
		template.append("<tr>");
		
		template.append("<td style=\"BORDER-RIGHT: none;\" height=\"50%\" width=\"30%\" nowrap >");
		template.append(cell1);
		template.append("</td>");
		
		template.append("<td style=\"BORDER-RIGHT: none;\" height=\"50%\" width=\"35%\" nowrap >");
		template.append(cell2);
		template.append("</td>");
		
		// This first-row third cell has no nowrap, so its content may wrap, unlike the other five.
		template.append("<td style=\"BORDER-RIGHT: none;\" height=\"50%\" width=\"35%\"  >");
		template.append(cell3);
		template.append("</td>");
		template.append("</tr>");
		
		template.append("<tr>");
		
		template.append("<td style=\"BORDER-RIGHT: none;\" height=\"50%\" width=\"30%\" nowrap >");
		template.append(cell4);
		template.append("</td>");
		
		template.append("<td style=\"BORDER-RIGHT: none;\" height=\"50%\" width=\"35%\" nowrap >");
		template.append(cell5);
		template.append("</td>");
		
		template.append("<td style=\"BORDER-RIGHT: none;\" height=\"50%\" width=\"35%\" nowrap >");
		template.append(cell6);
		template.append("</td>");
		template.append("</tr>");


		template.append("</table>");
		
		return template.toString();		
	}
	
	
	/**
	 * Setters may be called in any order.
	 */
	public void setCell1(String cell1) {
		this.cell1 = cell1;
	}

	public void setCell2(String cell2) {
		this.cell2 = cell2;
	}

	public void setCell3(String cell3) {
		this.cell3 = cell3;
	}

	public void setCell4(String cell4) {
		this.cell4 = cell4;
	}

	public void setCell5(String cell5) {
		this.cell5 = cell5;
	}

	public void setCell6(String cell6) {
		this.cell6 = cell6;
	}
}
