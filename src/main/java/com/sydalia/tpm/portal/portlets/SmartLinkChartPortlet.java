/*
 * A SmartLink chart portlet with a default width of 970. It points the flash renderer preference
 * at the SmartLink SWF. Saving the servlet resource response is handed to a worker thread run
 * through the portal thread pool instead of being done on the render call.
 */
package com.sydalia.tpm.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.threadPpool.PortalThreadPool;

import java.io.IOException;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.ValidatorException;

public class SmartLinkChartPortlet extends BasicTpmPortlet {

    @Override
    protected Object getDefaultPortletWidth() {
        return "970";
    }
	protected void setFlashRendererSWFName(PortletPreferences pf)
			throws ReadOnlyException, ValidatorException, IOException {
		// PortletPreferences.setValue throws ReadOnlyException if this preference is read-only for
		// the portlet.
		pf.setValue("flashRendererSWFName","smartLinkView.swf");
	}
	@Override
	protected void doSaveServletResourceResponse(PortletPreferences pf,
			String strRendererClass, RenderRequest renderRequest,
			String resourceId, Resource res, Resource resWebApp,
			Formatter formatter, SDKObject sdkObject) throws Exception {
		// The session, a base URL built from scheme, server name and port, the context path and
		// the current context class loader are all read here on the calling thread. The worker
		// receives them as constructor arguments instead of reaching back into the request.
		PortalThreadPool.runThreads(new SmartLinkPortletSaveServletResourceResponseThread(
			        pf, strRendererClass, renderRequest, resourceId, res, resWebApp, formatter, this, _user,renderRequest.getPortletSession(), 
			        renderRequest.getScheme() + "://" + renderRequest.getServerName() + ":" + renderRequest.getServerPort(),
			        renderRequest.getContextPath(), Thread.currentThread().getContextClassLoader()));
	}

	
}
