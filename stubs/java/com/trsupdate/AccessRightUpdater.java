// Stand-in for the host's AccessRightUpdater: a plain stand-in that logs what it was asked.
package com.trsupdate;

import com.calbedor.cms.auth.persistent.User;

import org.apache.log4j.Logger;

public class AccessRightUpdater {

	private static Logger logger = Logger.getLogger(AccessRightUpdater.class);

	private User m_oUser = null;

	public AccessRightUpdater(User oUser) {
		m_oUser = oUser;
	}

	public void updateAccessRight() {
		logger.info("同步站点成员到访问控制，操作用户：" + (m_oUser == null ? null : Integer.valueOf(m_oUser.getId())));
	}
}
