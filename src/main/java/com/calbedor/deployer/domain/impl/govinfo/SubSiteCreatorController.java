/*
 * Asks the wizard page whether government information sub-sites should be created and requires an
 * answer. After the build check, execute waits for needCreateSubSite and throws when the value
 * read under NEEDCREATESUBSITE is empty. It does not interpret the value, which stays in the map,
 * where SubSiteCreatorHandler reads the same key.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 控制政府信息公开系统是否需要创建子站点,如果需要就进行后续的处理逻辑，否则就不需要处理
 * 
 */
public class SubSiteCreatorController extends BaseDeployerHandler {

    @Override
    public void execute(Map wizardMap) throws CMyException {
        boolean bNeedBuild = GovInfoControllerHelper.checkNeedBuildGovInfo(wizardMap);
        if (!bNeedBuild) {
            return;
        }
        List<String> params = new ArrayList<String>();
        params.add("needCreateSubSite");
        waitPageParams(wizardMap, params);
        String needCreateSubSite = (String) wizardMap.get("needCreateSubSite".toUpperCase());

        // Any non-empty value passes this check, including "false".
        if (CMyString.isEmpty(needCreateSubSite)) {
            throw new CMyException("选择控制政府信息公开系统是否创建子站系统中需要的参数【NeedCreateSubSite】没有设置！");
        }
    }

    @Override
    public String getDesc() {
        return "选择控制政府信息公开是否创建子站";
    }

    @Override
    public String getPageUrl() {
        return "govinfo_subsite_controller.jsp";
    }

    @Override
    public int getType() {
        return DeployerConstants.TYPE_GOVINFO;
    }
}
