// Stand-in for the host's StatHost: a row of the stat host table WCMSTATHOST.
package com.calbedor.components.wcm.stat;

import com.calbedor.infra.persistent.BaseObj;

public class StatHost extends BaseObj {

	public String getTableName() {
		return "WCMSTATHOST";
	}

	public String getIdFieldName() {
		return "STATHOSTID";
	}

	public static StatHost createNewInstance() {
		return new StatHost();
	}

	public void setHostName(String sValue) {
		setProperty("HOSTNAME", sValue);
	}

	public void setHostDesc(String sValue) {
		setProperty("HOSTDESC", sValue);
	}
}
