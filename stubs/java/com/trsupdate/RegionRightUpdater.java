// Stand-in for the host's RegionRightUpdater: a plain stand-in that logs what it was asked.
package com.trsupdate;

import com.calbedor.cms.auth.persistent.User;

import org.apache.log4j.Logger;

public class RegionRightUpdater {

	private static Logger logger = Logger.getLogger(RegionRightUpdater.class);

	private User m_oUser = null;

	public RegionRightUpdater(User oUser) {
		m_oUser = oUser;
	}

	public void updateRegionRight() {
		logger.info("设置管理导读的权限，操作用户：" + (m_oUser == null ? null : Integer.valueOf(m_oUser.getId())));
	}
}
