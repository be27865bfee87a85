<%@ page contentType="text/html; charset=UTF-8" import="javax.portlet.PortletRequest" %>
<%-- the chart's place: the Flash renderer movie would load its XML from the resource URL --%>
<% PortletRequest portletRequest = (PortletRequest)request.getAttribute("javax.portlet.request");
	String swf = portletRequest.getPreferences().getValue("flashRendererSWFName", "");
	String resourceURL = String.valueOf(request.getAttribute("resourceURL")).replace("&", "&amp;").replace("\"", "&quot;"); %>
<div class="tpmRenderer" data-swf="<%= swf %>" data-url="<%= resourceURL %>">
	Chart renderer <%= swf %>: <a href="<%= resourceURL %>">chart data (XML)</a>
</div>
