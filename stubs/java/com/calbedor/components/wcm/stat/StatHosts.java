// Stand-in for the host's StatHosts: the stat hosts that a filter selects from WCMSTATHOST.
package com.calbedor.components.wcm.stat;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class StatHosts extends BaseObjs {

	public static StatHosts openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new StatHosts(), StatHost.class, oFilter);
	}
}
