// Stand-in for the host's ClassInfo: a row of the class tree table XWCMCLASSINFO (PARENTID 0 for a top class).
package com.calbedor.components.metadata.definition;

import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObj;

public class ClassInfo extends BaseObj {

	public String getTableName() {
		return "XWCMCLASSINFO";
	}

	public String getIdFieldName() {
		return "CLASSINFOID";
	}

	public static ClassInfo findByName(String sName) throws WCMException {
		return findBy(ClassInfo.class, "CNAME", sName);
	}

	public String getName() {
		return getPropertyAsString("CNAME");
	}
}
