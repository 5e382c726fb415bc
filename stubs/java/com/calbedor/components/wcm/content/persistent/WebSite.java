// Stand-in for the host's WebSite: a row of WCMWEBSITE; a site whose STATUS is below 0 is deleted.
package com.calbedor.components.wcm.content.persistent;

import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObj;

public class WebSite extends BaseObj {

	public String getTableName() {
		return "WCMWEBSITE";
	}

	public String getIdFieldName() {
		return "SITEID";
	}

	public static WebSite findById(int nId) throws WCMException {
		return findBy(WebSite.class, "SITEID", Integer.valueOf(nId));
	}

	public boolean isDeleted() {
		return getPropertyAsInt("STATUS") < 0;
	}
}
