// Stand-in for the host's IClassInfoMgr: the children of a class of the class tree.
package com.calbedor.components.metadata.definition;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;

public interface IClassInfoMgr {

	public ClassInfos queryChildren(User oUser, ClassInfo oParent, WCMFilter oFilter) throws WCMException;
}
