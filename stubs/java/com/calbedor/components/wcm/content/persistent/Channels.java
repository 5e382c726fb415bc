// Stand-in for the host's Channels: the channels that a filter selects from WCMCHANNEL.
package com.calbedor.components.wcm.content.persistent;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class Channels extends BaseObjs {

	public static Channels openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new Channels(), Channel.class, oFilter);
	}
}
