<%@ page contentType="text/html; charset=UTF-8" %>
<link rel="stylesheet" href="<%= request.getContextPath() %>/css/portlets.css">
<%-- the rows of class expandRow, each under its data row, hold the fish-eye details --%>
<% Object topWebTransactions = request.getAttribute("topWebTransactions"); %>
<div class="tpmView tpmFisheye"><%= topWebTransactions == null ? "" : topWebTransactions %></div>
