// Stand-in for the host's MetaView: a row of the view table XWCMVIEWINFO.
package com.calbedor.components.metadata.definition;

import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObj;

public class MetaView extends BaseObj {

	public String getTableName() {
		return "XWCMVIEWINFO";
	}

	public String getIdFieldName() {
		return "VIEWINFOID";
	}

	public static MetaView findById(int nId) throws WCMException {
		return findBy(MetaView.class, "VIEWINFOID", Integer.valueOf(nId));
	}

	public String getName() {
		return getPropertyAsString("VIEWNAME");
	}

	public String getDesc() {
		return getPropertyAsString("VIEWDESC");
	}
}
