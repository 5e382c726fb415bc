/*
 * Deployer step that, when the gate allows it, points the government-information front page at the
 * site whose SiteName is "省政府". It fetches that site's publish configuration through the
 * wcm6_publish getSitePublishConfig call. It writes the root domain to GOV_SITE_URL and the site
 * id to both GOV_PUBLISH_SITEIDS and GOV_MAIN_SITEID. Any failure during these writes is wrapped
 * in a CMyException.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.components.wcm.content.persistent.WebSite;
import com.calbedor.components.wcm.content.persistent.WebSites;
import com.calbedor.components.wcm.publish.WCMFolderPublishConfig;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;
import com.calbedor.infra.support.config.Config;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置首页跳转页面
 */
public class FirstPageSettingHandler extends BaseDeployerHandler {

	@Override
	public void execute(Map paramsMap) throws CMyException {
		if(!GovInfoControllerHelper.checkNeedBuildGovInfo(paramsMap)) {
			return;
		}
		//首页跳转配置页面相关
		WebSite websiteRes = getWebSiteBySiteName("省政府");
        // A missing site aborts the step before any system config is changed.
        if(websiteRes == null)
        {
            throw new WCMException("初始化首页跳转 页面默认值信息失败，没有获取到省政府站点！");
        }
        
        try
        {
        	// The processor is built with null arguments and driven directly by path and method
        	// name rather than by a web request.
        	JSPRequestProcessor currProc = new JSPRequestProcessor(null,null);
        	String path = "wcm6_publish";
        	String methodName = "getSitePublishConfig";
        	HashMap paraValue = new HashMap();
        	// The site id is passed as a string under "objectId".
        	paraValue.put("objectId", String.valueOf(websiteRes.getId()));
        	// A result of another type fails the cast, and the catch below wraps that failure.
        	WCMFolderPublishConfig publishConfig = (WCMFolderPublishConfig)currProc.excute(path, methodName, paraValue);
        	String sSiteUrl = publishConfig.getRootDomain();
        	Config govSiteUrlConfig = ConfigServer.getServer().getSysConfig("GOV_SITE_URL");
        	// Each config is saved on its own, so a failure on a later one leaves the earlier
        	// saves in place.
        	govSiteUrlConfig.setValue(sSiteUrl);
        	govSiteUrlConfig.save();
        	
        	Config govPublishSiteIds = ConfigServer.getServer().getSysConfig("GOV_PUBLISH_SITEIDS");
        	govPublishSiteIds.setValue(String.valueOf(websiteRes.getId()));
        	govPublishSiteIds.save();
        	
        	Config govMainSiteId = ConfigServer.getServer().getSysConfig("GOV_MAIN_SITEID");
        	// The main site id and the publish site ids receive the same single id.
        	govMainSiteId.setValue(String.valueOf(websiteRes.getId()));
        	govMainSiteId.save();
        }
        catch(Exception er1)
        {
        	throw new CMyException("设置政府信息公开的首页跳转页面出现异常！",er1);
        }
	}

	@Override
	public String getDesc() {
		return "设置政府信息公开的首页跳转页面";
	}

	@Override
	public int getType() {
		return DeployerConstants.TYPE_GOVINFO;
	}

	private static WebSite getWebSiteBySiteName(String sName) throws WCMException {
		// The filter matches SiteName against the value bound at index 0.
		WCMFilter filter = new WCMFilter("WCMWEBSITE","SiteName=?","SiteId");
		filter.addSearchValues(0, sName);
		WebSites websitesRes = WebSites.openWCMObjs(null,filter);
		// When several sites share the name, the first one returned is used.
		if(websitesRes.size() > 0)
		{
			return (WebSite)websitesRes.getAt(0);
		}
		else
		{
			return null;
		}
	}
}
