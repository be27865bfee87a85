package com.sydalia.portal.shared.general;

import com.liferay.portal.util.PortalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.portlet.RenderRequest;

import org.apache.log4j.Logger;

/**
 * The portal user of a request, through Liferay's API: their user groups and time zone.
 * A guest has no group and the server's time zone.
 */
public class User {

	protected static final Logger m_loggerUser = Logger.getLogger(User.class.getName());

	private List m_groupList = new ArrayList();
	private TimeZone m_timeZone = TimeZone.getDefault();

	public User(RenderRequest renderRequest) {
		try {
			com.liferay.portal.model.User user = PortalUtil.getUser(renderRequest);
			if (user != null) {
				m_groupList = user.getUserGroups();
				m_timeZone = user.getTimeZone();
			}
		} catch (Exception e) {
			m_loggerUser.error("Could not get the portal user", e);
		}
	}

	public List getGroupList() {
		return m_groupList;
	}

	public TimeZone getTimeZone() {
		return m_timeZone;
	}
}
