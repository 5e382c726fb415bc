// Stand-in for the host's Flow: a row of the workflow table WCMFLOW.
package com.calbedor.cms.process.definition;

import com.calbedor.infra.persistent.BaseObj;

public class Flow extends BaseObj {

	public String getTableName() {
		return "WCMFLOW";
	}

	public String getIdFieldName() {
		return "FLOWID";
	}
}
