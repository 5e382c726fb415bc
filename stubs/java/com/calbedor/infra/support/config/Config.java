// Stand-in for the host's Config: one row of the system config table WCMCONFIG.
package com.calbedor.infra.support.config;

import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObj;

public class Config extends BaseObj {

	public String getTableName() {
		return "WCMCONFIG";
	}

	public String getIdFieldName() {
		return "CONFIGID";
	}

	public static Config findById(int nId) throws WCMException {
		return findBy(Config.class, "CONFIGID", Integer.valueOf(nId));
	}

	static Config findByKey(String sKey) throws WCMException {
		return findBy(Config.class, "CKEY", sKey);
	}

	public static Config createNewInstance() {
		return new Config();
	}

	public void setConfigKey(String sKey) {
		setProperty("CKEY", sKey);
	}

	public void setDesc(String sDesc) {
		setProperty("CDESC", sDesc);
	}

	public void setType(int nType) {
		setProperty("CTYPE", Integer.valueOf(nType));
	}

	public String getValue() {
		return getPropertyAsString("CVALUE");
	}

	public void setValue(String sValue) {
		setProperty("CVALUE", sValue);
	}
}
