// Stand-in for the host's JSPRequestProcessor: the host's service layer, reduced to the calls the
// deployer makes. getSitePublishConfig answers the site's root domain; the import and view-relation
// calls are only logged.
package com.calbedor.webframework.controler;

import com.calbedor.components.wcm.content.persistent.WebSite;
import com.calbedor.components.wcm.publish.WCMFolderPublishConfig;
import com.calbedor.infra.common.WCMException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class JSPRequestProcessor {

	private static Logger logger = Logger.getLogger(JSPRequestProcessor.class);

	/**
	 * The imports and view relations, which are only logged.
	 */
	private static final Set<String> LOGGED_CALLS = new HashSet<String>(Arrays.asList(new String[] {
			"wcm6_website.importsites", "wcm6_document.importDocuments", "wcm61_metaview.importViewsFromXML",
			"wcm61_metaview.createViewRelation", "wcm61_widget.importWidgets", "wcm61_pagestyle.importPageStyleZip" }));

	private HttpServletRequest m_oRequest = null;

	private HttpServletResponse m_oResponse = null;

	public JSPRequestProcessor(HttpServletRequest oRequest, HttpServletResponse oResponse) {
		m_oRequest = oRequest;
		m_oResponse = oResponse;
	}

	/**
	 * Runs the method sMethodName of the service sServiceId with the parameters oParams.
	 * 
	 * @return the WCMFolderPublishConfig of the site for wcm6_publish.getSitePublishConfig, else null
	 * @throws WCMException for an unknown service or method, or a site that cannot be found
	 */
	public Object excute(String sServiceId, String sMethodName, Map oParams) throws WCMException {
		logger.info("调用服务【" + sServiceId + "】的方法【" + sMethodName + "】，参数：" + oParams);
		String sCall = sServiceId + "." + sMethodName;
		if ("wcm6_publish.getSitePublishConfig".equals(sCall)) {
			return getSitePublishConfig(oParams);
		}
		if (!LOGGED_CALLS.contains(sCall)) {
			throw new WCMException("未知的服务【" + sServiceId + "】或方法【" + sMethodName + "】！");
		}
		return null;
	}

	/**
	 * The parameter "objectId" is the site id as a string.
	 */
	private WCMFolderPublishConfig getSitePublishConfig(Map oParams) throws WCMException {
		Object oSiteId = oParams == null ? null : oParams.get("objectId");
		int nSiteId = 0;
		try {
			nSiteId = Integer.parseInt(String.valueOf(oSiteId).trim());
		} catch (NumberFormatException e) {
			throw new WCMException("获取站点的发布配置失败，参数【objectId】不是有效的站点ID：" + oSiteId, e);
		}
		WebSite oSite = WebSite.findById(nSiteId);
		if (oSite == null) {
			throw new WCMException("获取站点的发布配置失败，没有找到ID为【" + nSiteId + "】的站点！");
		}
		return new WCMFolderPublishConfig(oSite.getPropertyAsString("ROOTDOMAIN"));
	}
}
