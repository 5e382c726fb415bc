// Stand-in for the host's ConfigServer: init properties are Java system properties (WCM_PATH and
// the stand-in's settings); the system config is the rows of WCMCONFIG.
package com.calbedor.infra.support.config;

import com.calbedor.infra.common.WCMException;

public class ConfigServer {

	private static final ConfigServer m_oServer = new ConfigServer();

	public static ConfigServer getServer() {
		return m_oServer;
	}

	public String getInitProperty(String sName) {
		return System.getProperty(sName);
	}

	/**
	 * @return the config row of that key, or null
	 */
	public Config getSysConfig(String sKey) throws WCMException {
		return Config.findByKey(sKey);
	}

	/**
	 * @return the value of that key, or sDefault when there is no such row
	 */
	public String getSysConfigValue(String sKey, String sDefault) throws WCMException {
		Config oConfig = getSysConfig(sKey);
		return oConfig == null ? sDefault : oConfig.getValue();
	}
}
