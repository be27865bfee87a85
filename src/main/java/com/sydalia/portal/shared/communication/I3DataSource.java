package com.sydalia.portal.shared.communication;

/**
 * A data source of an adapter: the i3 server account that the adapter uses for it, and the user group allowed to use it.
 */
public class I3DataSource {

	private String m_name;
	private String m_group;
	private String m_wsName;
	private String m_path;
	private String m_i3user;
	private String m_i3password;

	public I3DataSource(String name, String group, String wsName, String path, String i3user, String i3password) {
		m_name = name;
		m_group = group;
		m_wsName = wsName;
		m_path = path;
		m_i3user = i3user;
		m_i3password = i3password;
	}

	public String getName() {
		return m_name;
	}

	public String getGroup() {
		return m_group;
	}

	public String getWsName() {
		return m_wsName;
	}

	public String getPath() {
		return m_path;
	}

	public String getI3user() {
		return m_i3user;
	}

	public String getI3password() {
		return m_i3password;
	}
}
