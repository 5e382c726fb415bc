// Stand-in for the host's Widgets: the widgets that a filter selects from WCMWIDGET.
package com.calbedor.components.common.publish.widget;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class Widgets extends BaseObjs {

	public static Widgets openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new Widgets(), Widget.class, oFilter);
	}
}
