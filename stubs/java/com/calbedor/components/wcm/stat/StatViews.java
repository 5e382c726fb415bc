// Stand-in for the host's StatViews: the stat views that a filter selects from WCMSTATVIEW.
package com.calbedor.components.wcm.stat;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class StatViews extends BaseObjs {

	public static StatViews openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new StatViews(), StatView.class, oFilter);
	}
}
