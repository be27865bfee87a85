<%@ page contentType="text/html; charset=UTF-8" import="com.sydalia.portal.shared.Util" %>
<link rel="stylesheet" href="<%= request.getContextPath() %>/css/portlets.css">
<div class="tpmError"><%= Util.escapeHtml(String.valueOf(request.getAttribute("errorMessage"))) %></div>
