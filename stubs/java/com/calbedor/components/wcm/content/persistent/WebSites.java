// Stand-in for the host's WebSites: the sites that a filter selects from WCMWEBSITE.
package com.calbedor.components.wcm.content.persistent;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class WebSites extends BaseObjs {

	public static WebSites openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new WebSites(), WebSite.class, oFilter);
	}
}
