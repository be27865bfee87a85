<%@ page contentType="text/html; charset=UTF-8" import="com.sydalia.portal.edit.Edit,com.sydalia.portal.shared.Resource,javax.portlet.*" %><%
	RenderRequest renderRequest = (RenderRequest)request.getAttribute("javax.portlet.request");
	RenderResponse renderResponse = (RenderResponse)request.getAttribute("javax.portlet.response");
	PortletConfig portletConfig = (PortletConfig)request.getAttribute("javax.portlet.config");
	String formId = renderResponse.getNamespace() + portletConfig.getPortletName() + "_editForm";
	Edit edit = new Edit(renderRequest, portletConfig);
	Resource res = edit.getGeneralResource();
	String title = edit.getTitle();
	String dataSources = edit.getAllDataSources();
	String dynamicObjects = edit.getDynamicObjects();
	String renderers = edit.getRenderers();
	String fields = edit.getFields();
	String comment = edit.getComment();
	String generalError = edit.getGeneralError();
	String responseError = edit.getResponseError();
	String dataSource = edit.getObjectValue("dataSource");
	String wsName = edit.getObjectValue("_wsName");
	String env = edit.getObjectValue("env");
%>
<div class="sydaliaEdit">
<form id="<%= formId %>" method="post" action="<%= renderResponse.createActionURL() %>" onsubmit="return editSubmit(this, 'false');">
	<input type="hidden" name="blnInternalSubmit" value="false"/>
	<input type="hidden" name="dataSource" value="<%= dataSource == null ? "" : dataSource %>"/>
	<input type="hidden" name="_wsName" value="<%= wsName == null ? "" : wsName %>"/>
	<input type="hidden" name="_init" value=""/>
	<input type="hidden" name="env" value="<%= env == null ? "" : env %>"/>
	<div class="editTitle"><%= title %></div>
	<table border="0" cellspacing="0" cellpadding="0">
		<tr><td class="labelPadding"><%= res.get("edit.dataSource") %></td><td><%= dataSources %></td></tr>
	</table>
	<%= dynamicObjects %>
	<table border="0" cellspacing="0" cellpadding="0">
		<tr><td class="labelPadding"><%= res.get("edit.renderer") %></td><td><%= renderers %></td></tr>
	</table>
	<div class="editFields"><%= res.get("edit.fields") %><%= fields %></div>
	<div class="editComment"><%= res.get("edit.comment") %><%= comment %></div>
<% if (!generalError.equals("")) { %>	<div class="portlet-msg-error"><%= generalError %></div>
<% } %><% if (!responseError.equals("")) { %>	<div class="portlet-msg-error"><%= responseError %></div>
<% } %>	<input type="submit" value="<%= res.get("edit.save") %>"/>
</form>
</div>
<script type="text/javascript">
function editSubmit(form, internal) {
	form.elements["blnInternalSubmit"].value = internal;
	var select = form.querySelector("#dataSource");
	if (select != null && select.selectedIndex >= 0) {
		var option = select.options[select.selectedIndex];
		form.elements["dataSource"].value = option.value;
		form.elements["_wsName"].value = option.getAttribute("_wsName");
	}
	var envSelect = form.querySelector("#envId");
	if (envSelect != null && envSelect.selectedIndex >= 0) {
		form.elements["env"].value = envSelect.options[envSelect.selectedIndex].text;
	}
	var init = "";
	var boxes = form.querySelectorAll("#tblFields input[type=checkbox]");
	for (var i = 0; i < boxes.length; i++) {
		if (boxes[i].checked) {
			init += "<field id=\"" + boxes[i].id + "\"/>";
		}
	}
	form.elements["_init"].value = init == "" ? "" : "<fields>" + init + "</fields>";
	return true;
}
function internalSubmit(id) {
	var form = (window.event && window.event.target && window.event.target.form) || document.getElementById(id).form;
	editSubmit(form, "true");
	form.submit();
}
(function() {
	var form = document.getElementById("<%= formId %>");
	var env = form.querySelector("#envId");
	if (env != null && form.querySelector("#apptierId") != null) {
		env.onchange = function() { internalSubmit("envId"); };
	}
})();
</script>
