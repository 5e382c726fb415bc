// Stand-in for the host's ChannelMgr: finds a channel of a site by its name.
package com.calbedor.components.wcm.content.domain;

import com.calbedor.components.wcm.content.persistent.Channel;
import com.calbedor.components.wcm.content.persistent.Channels;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;

public class ChannelMgr {

	/**
	 * @return the first channel of that name in the site, or null
	 */
	public Channel getChannelByName(int nSiteId, String sName) throws WCMException {
		WCMFilter oFilter = new WCMFilter("", "SITEID=? and CHNLNAME=?", "");
		oFilter.addSearchValues(Integer.valueOf(nSiteId));
		oFilter.addSearchValues(sName);
		return (Channel) Channels.openWCMObjs(null, oFilter).getAt(0);
	}
}
