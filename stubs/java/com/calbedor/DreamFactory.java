// Stand-in for the host's DreamFactory: one object per id that the deployer asks for, null for
// any other id.
package com.calbedor;

import com.calbedor.cluster.TRSWCMClusterServer;
import com.calbedor.components.common.publish.domain.template.TemplateMgr;
import com.calbedor.components.metadata.center.MetaViewEmployerMgr;
import com.calbedor.components.metadata.definition.ClassInfoMgr;
import com.calbedor.components.wcm.content.domain.ChannelMgr;
import com.calbedor.service.impl.StatService;

import java.util.HashMap;
import java.util.Map;

public class DreamFactory {

	private static final Map<String, Object> m_mapObjects = new HashMap<String, Object>();

	static {
		m_mapObjects.put("TRSWCMClusterServer", new TRSWCMClusterServer());
		m_mapObjects.put("ChannelMgr", new ChannelMgr());
		m_mapObjects.put("TemplateMgr", new TemplateMgr());
		m_mapObjects.put("IMetaViewEmployerMgr", new MetaViewEmployerMgr());
		m_mapObjects.put("IClassInfoMgr", new ClassInfoMgr());
		m_mapObjects.put("IStatService", new StatService());
	}

	public static Object createObjectById(String sId) {
		return m_mapObjects.get(sId);
	}
}
