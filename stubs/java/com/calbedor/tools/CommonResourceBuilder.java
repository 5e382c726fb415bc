// Stand-in for the host's CommonResourceBuilder (builds the runtime scripts): a plain stand-in that
// logs what it was asked.
package com.calbedor.tools;

import org.apache.log4j.Logger;

public class CommonResourceBuilder {

	private static Logger logger = Logger.getLogger(CommonResourceBuilder.class);

	public static void build(String sAppPath) {
		logger.info("生成运行时js文件，应用路径：【" + sAppPath + "】");
	}
}
