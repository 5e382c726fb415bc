// Stand-in for the host's WCMFolderPublishConfig: the publish settings of a site, here only its
// root domain.
package com.calbedor.components.wcm.publish;

public class WCMFolderPublishConfig {

	private String m_sRootDomain = null;

	public WCMFolderPublishConfig(String sRootDomain) {
		m_sRootDomain = sRootDomain;
	}

	public String getRootDomain() {
		return m_sRootDomain;
	}
}
