/*
 * Saves the notice file directory chosen on the wizard page into the system config item
 * APPLYFORM_NOTIFY_PATH. After the build check, execute waits for NoticeFilePath and requires it
 * to be non-empty. It creates the directory if it is missing and then sets and saves the config
 * value. The directory is created before the config item is looked up, so it stays in place even
 * when that item is missing.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.support.config.Config;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设置政府信息公开系统的通知文件路径
 * 
 */
public class NoticeFilePathHandler extends BaseDeployerHandler {

    @Override
    public void execute(Map wizardMap) throws CMyException {
        boolean bNeedBuild = GovInfoControllerHelper.checkNeedBuildGovInfo(wizardMap);
        if (!bNeedBuild) {
            return;
        }
        List<String> params = new ArrayList<String>();

        // NoticeFilePath是通知文件路径，必须参数
        params.add("NoticeFilePath");
        waitPageParams(wizardMap, params);

        String noticePath = (String) wizardMap.get("NoticeFilePath".toUpperCase());

        // An empty path fails before any change to the file system or the config.
        if (CMyString.isEmpty(noticePath)) {
            throw new CMyException("设置政府信息公开的通知文件路径失败,没有设置必须的参数NoticePath！");
        }

        try {
            //如果通知文件路径不存在就创建
            if (!CMyFile.fileExists(noticePath)) {
                CMyFile.makeDir(noticePath, true);
            }

            Config cSysConfig = ConfigServer.getServer().getSysConfig("APPLYFORM_NOTIFY_PATH");
            if (cSysConfig == null) {
                // This exception is thrown inside the try, so it is caught below and rethrown
                // wrapped with the general failure message.
                throw new CMyException("设置政府信息公开的通知文件路径失败,没有找到系统配置项APPLYFORM_NOTIFY_PATH");
            }
            cSysConfig.setValue(noticePath);
            cSysConfig.save();
        }
        catch (Exception e) {
            throw new CMyException("设置政府信息公开的通知文件路径失败！", e);
        }

    }

    @Override
    public String getDesc() {
        return "设置政府信息公开通知文件路径";
    }

    @Override
    public String getPageUrl() {
        return "set_noticefile_dir.html";
    }

    @Override
    public int getType() {
        return DeployerConstants.TYPE_GOVINFO;
    }

}
