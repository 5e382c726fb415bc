/*
 * Continues the sub-site choice when the build is needed and needCreateSubSite holds anything
 * other than "false". In that case execute waits for the SubSiteUserInfo page parameter and
 * requires it to be non-empty. The page URL always carries CreateSubSite=true.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据参数选择是否要进行政府信息公开系统下子站的创建
 * 
 */
public class SubSiteCreatorHandler extends BaseDeployerHandler {

    @Override
    public void execute(Map wizardMap) throws CMyException {
        boolean bNeedBuild = GovInfoControllerHelper.checkNeedBuildGovInfo(wizardMap);
        if (!bNeedBuild) {
            return;
        }
        String needCreateSubSite = (String) wizardMap.get("needCreateSubSite".toUpperCase());
        // 代表不需要创建子站点
        if (CMyString.isEmpty(needCreateSubSite)
				|| "false".equalsIgnoreCase(needCreateSubSite)) {
            return;
        }

        List<String> params = new ArrayList<String>();

        // 等待页面设置子站点的用户信息参数
        params.add("SubSiteUserInfo");
        waitPageParams(wizardMap, params);

        String subSiteAuthInfo = (String) wizardMap.get("SubSiteUserInfo".toUpperCase());
        if (CMyString.isEmpty(subSiteAuthInfo)) {
            // This check raises WCMException rather than the CMyException used elsewhere in this
            // file.
            throw new WCMException("创建政府信息公开的过程中没有形成用户密码文件！");
        }
    }

    @Override
    public String getDesc() {
        return "创建政府信息公开子站系统";
    }

    @Override
    public String getPageUrl() {
        return "build_system.jsp?CreateSubSite=true";
    }

    @Override
    public int getType() {
        return DeployerConstants.TYPE_GOVINFO;
    }
}
