// Stand-in for the host's BaseWCMKeyUtil (the licence): no key exists and none is made, so it
// always refuses; there is no way to get an instance.
package com.calbedor.key.wcm;

import com.calbedor.infra.util.CMyException;

import org.apache.log4j.Logger;

public class BaseWCMKeyUtil {

	private static Logger logger = Logger.getLogger(BaseWCMKeyUtil.class);

	private BaseWCMKeyUtil() {
		throw new IllegalStateException("没有找到有效的注册码！");
	}

	/**
	 * Always refuses: there is no key.
	 */
	public static BaseWCMKeyUtil getInstance() throws CMyException {
		logger.info("获取注册码信息：没有找到有效的注册码！");
		throw new CMyException("没有找到有效的注册码！");
	}

	/**
	 * Exists only so the caller compiles: no instance can be had, so it cannot be reached.
	 */
	public int func2() {
		throw new IllegalStateException("没有找到有效的注册码！");
	}
}
