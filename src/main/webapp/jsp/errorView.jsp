<%@ page contentType="text/html; charset=UTF-8" %>
<link rel="stylesheet" href="<%= request.getContextPath() %>/css/portlets.css">
<% String errorMessage = String.valueOf(request.getAttribute("errorMessage"))
	.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); %>
<div class="tpmError"><%= errorMessage %></div>
