// Stand-in for the host's MasterReformTool: a plain stand-in that logs what it was asked.
package com.calbedor.components.common.publish.widget;

import com.calbedor.cms.auth.persistent.User;

import org.apache.log4j.Logger;

public class MasterReformTool {

	private static Logger logger = Logger.getLogger(MasterReformTool.class);

	public static void reformMaster(User oUser) {
		logger.info("拆分母板，操作用户：" + (oUser == null ? null : Integer.valueOf(oUser.getId())));
	}
}
