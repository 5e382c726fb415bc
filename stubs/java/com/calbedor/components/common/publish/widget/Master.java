// Stand-in for the host's Master: a row of WCMMASTER; FILENAME names its archive in the files root.
package com.calbedor.components.common.publish.widget;

import com.calbedor.infra.persistent.BaseObj;

public class Master extends BaseObj {

	public String getTableName() {
		return "WCMMASTER";
	}

	public String getIdFieldName() {
		return "MASTERID";
	}

	public String getFileName() {
		return getPropertyAsString("FILENAME");
	}

	public int getMasterType() {
		return getPropertyAsInt("MASTERTYPE");
	}
}
