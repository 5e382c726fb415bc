// Stand-in for the host's MetaViews: the views that a filter selects from XWCMVIEWINFO.
package com.calbedor.components.metadata.definition;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class MetaViews extends BaseObjs {

	public MetaViews() {
	}

	public MetaViews(User oUser) {
	}

	public static MetaViews openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new MetaViews(), MetaView.class, oFilter);
	}
}
