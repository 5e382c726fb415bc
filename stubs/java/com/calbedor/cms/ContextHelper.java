// Stand-in for the host's ContextHelper: the login user of the current thread.
package com.calbedor.cms;

import com.calbedor.cms.auth.persistent.User;

public class ContextHelper {

	private static final ThreadLocal<User> m_oLoginUser = new ThreadLocal<User>();

	public static void initContext(User oUser) {
		m_oLoginUser.set(oUser);
	}

	public static User getLoginUser() {
		return m_oLoginUser.get();
	}

	public static void clear() {
		m_oLoginUser.remove();
	}
}
