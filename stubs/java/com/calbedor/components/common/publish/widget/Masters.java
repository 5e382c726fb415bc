// Stand-in for the host's Masters: the masters that a filter selects from WCMMASTER.
package com.calbedor.components.common.publish.widget;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class Masters extends BaseObjs {

	public static Masters openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new Masters(), Master.class, oFilter);
	}
}
