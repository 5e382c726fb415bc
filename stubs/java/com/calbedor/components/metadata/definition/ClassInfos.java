// Stand-in for the host's ClassInfos: the classes that a filter selects from XWCMCLASSINFO.
package com.calbedor.components.metadata.definition;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObjs;
import com.calbedor.infra.persistent.WCMFilter;

public class ClassInfos extends BaseObjs {

	public ClassInfos() {
	}

	public ClassInfos(User oUser) {
	}

	public static ClassInfos openWCMObjs(User oUser, WCMFilter oFilter) throws WCMException {
		return open(new ClassInfos(), ClassInfo.class, oFilter);
	}
}
