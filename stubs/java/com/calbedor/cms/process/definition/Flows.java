// Stand-in for the host's Flows: the workflows that a filter selects from WCMFLOW.
package com.calbedor.cms.process.definition;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class Flows extends BaseObjs {

	public static Flows openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new Flows(), Flow.class, oFilter);
	}
}
