// Stand-in for the host's PublishPathCompass: a plain stand-in that logs what it was asked.
package com.calbedor.components.common.publish.domain.publisher;

import org.apache.log4j.Logger;

public class PublishPathCompass {

	private static Logger logger = Logger.getLogger(PublishPathCompass.class);

	public PublishPathCompass() {
		logger.info("创建发布路径指南针");
	}
}
