/*
 * Imports the government information view and the child-site view from XML files chosen on the
 * wizard page. After the build check, execute waits for the two file paths and an import type. It
 * checks that both paths are set and exist, and then calls the wcm61_metaview import service once
 * for each file. Both files must pass the checks before either import starts, and an exception in
 * either import stops the handler.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导入政府信息公开相关的定制视图以及子站点所需要的视图
 * 
 */
public class GovinfoViewImportorHandler extends BaseDeployerHandler {

    @Override
    public void execute(Map wizardMap) throws CMyException {
        boolean bNeedBuild = GovInfoControllerHelper.checkNeedBuildGovInfo(wizardMap);
        if (!bNeedBuild) {
            return;
        }
        List<String> params = new ArrayList<String>();
        params.add("ImportViewFile");
        params.add("ImportChildViewFile");

        // 政府信息公开视图文件
        params.add("ImportViewFile");
        // 政府信息公开子站视图文件
        params.add("ImportChildViewFile");
        params.add("importType");
        // The values come back under upper-case keys; for example, ImportViewFile is read as
        // IMPORTVIEWFILE.
        waitPageParams(wizardMap, params);

        // 政府信息公开视图路径
        String viewfile = (String) wizardMap.get("ImportViewFile".toUpperCase());
        // 政府信息公开子站点视图文件路径
        String childviewfile = (String) wizardMap.get("ImportChildViewFile".toUpperCase());
        String importType = (String) wizardMap.get("importType".toUpperCase());

        // Both paths are required, and an empty one fails before any file check. importType is not
        // checked and is passed on as read, which may be null.
        if (CMyString.isEmpty(viewfile) || CMyString.isEmpty(childviewfile)) {
            throw new CMyException("导入政府信息公开的视图失败，原因是需要的参数【导入的文件路径】没有设置上！");
        }

        if (!CMyFile.fileExists(viewfile) || !CMyFile.fileExists(childviewfile)) {
            throw new CMyException("导入政府信息公开的视图失败，原因是设置的参数【导入的文件路径】不存在！");
        }

        try {
            JSPRequestProcessor p = new JSPRequestProcessor(null, null);
            Map<String, String> paramsMap = new HashMap<String, String>();

            paramsMap.put("ImportFile", viewfile);
            paramsMap.put("importType", importType);
            p.excute("wcm61_metaview", "importViewsFromXML", paramsMap);

            // The same map is reused, so the importType set for the first call also applies to the
            // child-view import; only ImportFile is replaced.
            paramsMap.put("ImportFile", childviewfile);
            p.excute("wcm61_metaview", "importViewsFromXML", paramsMap);

        }
        catch (Exception e) {
            throw new CMyException("导入政府信息公开视图出现异常！", e);
        }

    }

    @Override
    public String getDesc() {
        return "导入政府信息公开视图以及下级政府信息公开视图";
    }

    @Override
    public String getPageUrl() {
        return "govinfo_view_import.jsp";
    }

    @Override
    public int getType() {
        return DeployerConstants.TYPE_GOVINFO;
    }
}
