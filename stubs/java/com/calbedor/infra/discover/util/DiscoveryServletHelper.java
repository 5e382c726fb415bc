// Stand-in for the host's DiscoveryServletHelper: holds the one discovery of the application.
package com.calbedor.infra.discover.util;

import com.calbedor.infra.discover.IDiscovery;

public class DiscoveryServletHelper {

	private static IDiscovery m_oDiscovery = null;

	public static synchronized IDiscovery getDiscovery() {
		return m_oDiscovery;
	}

	public static synchronized void setDiscovery(IDiscovery oDiscovery) {
		m_oDiscovery = oDiscovery;
	}
}
