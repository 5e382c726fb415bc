// Stand-in for the host's IMetaViewEmployerMgr: the view that a channel employs.
package com.calbedor.components.metadata.center;

import com.calbedor.components.metadata.definition.MetaView;
import com.calbedor.components.wcm.content.persistent.Channel;
import com.calbedor.infra.common.WCMException;

public interface IMetaViewEmployerMgr {

	public MetaView getViewOfEmployer(Channel oChannel) throws WCMException;
}
