// Stand-in for the host's class tree manager: the children of a class are the rows of
// XWCMCLASSINFO whose PARENTID is its id, in id order.
package com.calbedor.components.metadata.definition;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;

public class ClassInfoMgr implements IClassInfoMgr {

	public ClassInfos queryChildren(User oUser, ClassInfo oParent, WCMFilter oUnused) throws WCMException {
		WCMFilter oFilter = new WCMFilter("", "PARENTID=?", "");
		oFilter.addSearchValues(Integer.valueOf(oParent.getId()));
		return ClassInfos.openWCMObjs(oUser, oFilter);
	}
}
