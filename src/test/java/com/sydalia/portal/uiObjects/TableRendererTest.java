/*
 * Renders one row through TableRenderer and checks the exact HTML it gives: the HTML columns pass
 * through as markup, and the other values are formatted and escaped.
 */
package com.sydalia.portal.uiObjects;

import static org.junit.Assert.assertEquals;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.uiObjects.tableRender.table.TableRenderer;

import java.util.Arrays;
import java.util.ResourceBundle;

import org.jdom.Element;
import org.junit.Test;

public class TableRendererTest {

	@Test
	public void htmlColumnsStayHtmlAndValuesAreFormattedAndEscaped() {
		Resource res = new Resource(ResourceBundle.getBundle("content.Language"));
		// The expand attribute and the LINK text hold escaped markup that parses into real tags,
		// while NAME holds a script tag that must come out escaped.
		Element row = Util.getElementFromString("<row expand='&lt;b&gt;detail&lt;/b&gt;'><LINK tooltip='a &amp; b'>&lt;a href=\"x\"&gt;x&lt;/a&gt;</LINK>"
				+ "<NAME>&lt;script&gt;</NAME><T>3725.5</T><P>.5</P></row>");
		String html = new TableRenderer(Arrays.asList(row), Arrays.asList(field("LINK", "string"), field("NAME", "string"), field("T", "duration-HH:MI:SS.TTT"),
				field("P", "percent"), field("MISSING", "number")), res, new Formatter(res, "webapp"), "t1").toString();
		// fields.page reads Page in content.Language, and the other captions show as they are.
		// 3725.5 is 3600 + 120 + 5.5, shown as 01:02:05.500. The .5 of P shows as 0.5%, MISSING is
		// absent from the row and shows N/A, and colspan counts the 5 fields.
		assertEquals("<table id=\"t1\" class=\"tpmTable\" cellspacing=\"0\" cellpadding=\"2\"><tr class=\"headerRow\"><th>Page</th>"
				+ "<th>NAME</th><th>T</th><th>P</th><th>MISSING</th></tr><tr class=\"dataRow\"><td title=\"a &amp; b\"><a href=\"x\">x</a></td>"
				+ "<td>&lt;script&gt;</td><td>01:02:05.500</td><td>0.5%</td><td>N/A</td></tr>"
				+ "<tr class=\"expandRow\"><td colspan=\"5\"><b>detail</b></td></tr></table>", html);
	}

	private static Element field(String id, String format) {
		// Only LINK gets a resource key as its caption; each other field is captioned with its own
		// id.
		return new Element("field").setAttribute("id", id).setAttribute("caption", id.equals("LINK") ? "fields.page" : id).setAttribute("format", format);
	}
}
