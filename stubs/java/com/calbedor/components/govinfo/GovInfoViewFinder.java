// Stand-in for the host's GovInfoViewFinder: the main and the child view of the govinfo system
// are the views named GovInfo, first and second by id.
package com.calbedor.components.govinfo;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.components.metadata.definition.MetaView;
import com.calbedor.components.metadata.definition.MetaViews;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;

public class GovInfoViewFinder {

	public static MetaView findMetaViewOfGovInfo(User oUser) throws WCMException {
		return (MetaView) findGovInfoViews(oUser).getAt(0);
	}

	public static MetaView findMetaViewOfChildGovInfo(User oUser) throws WCMException {
		return (MetaView) findGovInfoViews(oUser).getAt(1);
	}

	private static MetaViews findGovInfoViews(User oUser) throws WCMException {
		WCMFilter oFilter = new WCMFilter("", "VIEWNAME=?", "VIEWINFOID");
		oFilter.addSearchValues("GovInfo");
		return MetaViews.openWCMObjs(oUser, oFilter);
	}
}
