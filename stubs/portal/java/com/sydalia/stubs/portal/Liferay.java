// A plain stand-in for the Liferay portal: answers the Liferay API calls the portlets make (PortalUtil.getUser).
package com.sydalia.stubs.portal;

import com.liferay.portal.model.User;
import com.liferay.portal.model.UserGroup;
import com.liferay.portal.util.Portal;
import com.liferay.portal.util.PortalUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Installs, through PortalUtil's own hook, a Portal whose getUser answers one user: the user groups are the comma-separated
 * names of system property portal.user.groups (default none), the time zone is portal.user.timezone (default the server's).
 */
public class Liferay {

	public static void install() {
		new PortalUtil().setPortal((Portal)proxy(Portal.class, "getUser", null));
	}

	static Object user() {
		List<UserGroup> groups = new ArrayList<UserGroup>();
		for (String name : System.getProperty("portal.user.groups", "").split(",")) {
			if (!name.trim().equals("")) {
				groups.add((UserGroup)proxy(UserGroup.class, "getName", name.trim()));
			}
		}
		String zone = System.getProperty("portal.user.timezone");
		TimeZone timeZone = zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
		return Proxy.newProxyInstance(Liferay.class.getClassLoader(), new Class[] {User.class}, (p, m, a) ->
			m.getName().equals("getUserGroups") ? groups : m.getName().equals("getTimeZone") ? timeZone : other(p, m, a));
	}

	/* A proxy of a Liferay interface whose method named answers value (the user when value is null); others answer defaults. */
	static Object proxy(Class<?> type, String method, Object value) {
		return Proxy.newProxyInstance(Liferay.class.getClassLoader(), new Class[] {type}, (p, m, a) ->
			m.getName().equals(method) ? (value == null ? user() : value) : other(p, m, a));
	}

	private static Object other(Object proxy, Method m, Object[] args) {
		String method = m.getName();
		if (method.equals("equals")) {
			return proxy == args[0];
		}
		if (method.equals("hashCode")) {
			return System.identityHashCode(proxy);
		}
		if (method.equals("toString")) {
			return "Liferay stand-in " + proxy.getClass().getInterfaces()[0].getSimpleName();
		}
		return m.getReturnType().isPrimitive() && m.getReturnType() != void.class ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : null;
	}
}
