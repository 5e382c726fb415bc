/*
 * Deployer step that prepares the government-information system when the GOVINFONEEDINIT gate
 * allows it. It first deletes any existing workflow2.xml under the app's gkml/data directory. It
 * then waits for the page to supply MainSiteUserInfo and fails if that value is still empty.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 创建政府信息公开的过程
 */
public class BuildGovinfoSystem extends BaseDeployerHandler {

	@Override
	public void execute(Map paramsMap) throws CMyException {
		if(!GovInfoControllerHelper.checkNeedBuildGovInfo(paramsMap)) {
			return;
		}
		//创建系统
		String sWcmPath = ConfigServer.getServer().getInitProperty("WCM_PATH");
        // A trailing separator is forced so that appending the app name cannot merge two path
        // segments. For example, "/opt/wcm" becomes "/opt/wcm/".
        sWcmPath = CMyString.setStrEndWith(sWcmPath, File.separatorChar);
        
        //先删除
        String sAppName = ConfigServer.getServer().getSysConfigValue("APP_PATH_NAME_4GOVINFO", "WCMV6");
    	// With the default app name this builds, for example,
    	// "/opt/wcm/WCMV6/gkml/data/workflow2.xml".
    	StringBuffer sbWorkFlow2 = new StringBuffer(sWcmPath)
    	.append(sAppName).append(File.separatorChar)
    	.append("gkml").append(File.separatorChar)
    	.append("data").append(File.separator)
    	.append("workflow2.xml");
    	
    	// The file is deleted only when it exists, so a first-time run with no workflow file goes
    	// straight on.
    	if(CMyFile.fileExists(sbWorkFlow2.toString()))
    	{
    		CMyFile.deleteFile(sbWorkFlow2.toString());
    	}
        
    	// Only MainSiteUserInfo is awaited; it is read back below under its upper-cased key.
    	List params = new ArrayList();
    	params.add("MainSiteUserInfo");
    	waitPageParams(paramsMap,params);

    	// An empty or absent MAINSITEUSERINFO means the user password file was not formed, so the
    	// step stops with a WCMException.
    	if(CMyString.isEmpty((String)paramsMap.get("MainSiteUserInfo".toUpperCase()))) {
    		throw new WCMException("创建政府信息公开的过程中没有形成用户密码文件！");
    	}
	}

	@Override
	public String getDesc() {
		return "创建政府信息公开系统";
	}

	@Override
	public String getPageUrl() {
		return "build_system.jsp";
	}

	@Override
	public int getType() {
		return DeployerConstants.TYPE_GOVINFO;
	}

}
