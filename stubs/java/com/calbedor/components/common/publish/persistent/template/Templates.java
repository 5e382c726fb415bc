// Stand-in for the host's Templates: the templates that a filter selects from WCMTEMPLATE.
package com.calbedor.components.common.publish.persistent.template;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class Templates extends BaseObjs {

	public static Templates openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new Templates(), Template.class, oFilter);
	}
}
