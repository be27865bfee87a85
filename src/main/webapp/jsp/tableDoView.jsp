<%@ page contentType="text/html; charset=UTF-8" %>
<link rel="stylesheet" href="<%= request.getContextPath() %>/css/portlets.css">
<% Object tableData = request.getAttribute("tableData"); %>
<div class="tpmView"><%= tableData == null ? "" : tableData %></div>
