/*
 * Imports the related-document site and its documents for the government information disclosure
 * system from zip packages in the application's gkml/data folder. execute first checks that the
 * build is needed and then runs the site import. It then copies the documents package to a backup
 * name, finds the first channel of the site named 政府信息公开相关文件, and imports the documents from the
 * backup with that channel's id. The site import runs before the channel lookup that searches for
 * that site by name. Any failed step throws CMyException, and the later steps do not run.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.components.wcm.content.persistent.Channel;
import com.calbedor.components.wcm.content.persistent.Channels;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 政务信息公开系统相关文件站点和文档的导入
 * 
 */
public class GovInfoWebsiteImportor extends BaseDeployerHandler {

    @Override
    public void execute(Map wizardMap) throws CMyException {
        // Every step is skipped when the helper reports that the government information build is
        // not needed.
        boolean bNeedBuild = GovInfoControllerHelper.checkNeedBuildGovInfo(wizardMap);
        if (!bNeedBuild) {
            return;
        }
        // 获取到适配包所在的路径
        String strTemp = ConfigServer.getServer().getInitProperty("WCM_PATH");

        // A trailing separator lets the folder name be appended directly. For example, base "/w"
        // becomes "/w/", and with the default folder name the data folder is
        // "/w/WCMV6/gkml/data/".
        strTemp = CMyString.setStrEndWith(strTemp, File.separatorChar);

        // The folder name comes from the system config item APP_PATH_NAME_4GOVINFO, and "WCMV6" is
        // used when that item is not set.
        String appFolderName = ConfigServer.getServer().getSysConfigValue(
                "APP_PATH_NAME_4GOVINFO", "WCMV6");

        String strGovFolder = strTemp + appFolderName + File.separatorChar + "gkml"
				+ File.separatorChar + "data" + File.separator;

        String relationSiteZip = strGovFolder + "govinfo_relation_site.zip";

        // The site package must exist before any import starts; a missing file aborts the whole
        // handler.
        if (!CMyFile.fileExists(relationSiteZip)) {
            throw new CMyException("导入政府信息公开相关文件站点没有找到！");
        }

        try {
            // The processor is built with null arguments and called directly by service and method
            // name, here wcm6_website/importsites, with the package path as IMPORTFILE.
            JSPRequestProcessor p = new JSPRequestProcessor(null, null);
            Map<String, String> params = new HashMap<String, String>();

            params.put("IMPORTFILE", relationSiteZip);
            p.excute("wcm6_website", "importsites", params);
        }
        catch (Exception e) {
            throw new CMyException("导入政府信息公开相关文件站点失败！", e);
        }

        // 开始导入文档
        String relationDocsZip = strGovFolder + "govinfo_relation_docs.zip";

        // 导入使用的是该文件的备份
        String relationDocsBakZip = strGovFolder + "govinfo_relation_docsbak.zip";

        try {
            // The documents are imported from this copy, not from the original package, and a copy
            // failure is rethrown with its cause.
            CMyFile.copyFile(relationDocsZip, relationDocsBakZip);
        }
        catch (CMyException e) {
            throw new CMyException("复制需要的导入相关文档zip包失败！", e);
        }

        // This is checked again after copying, so a copy step that left no file still stops the
        // document import.
        if (!CMyFile.fileExists(relationDocsBakZip)) {
            throw new CMyException("导入政府信息公开相关文件的文档失败！");
        }

        // 获取到该站点下的相关文档所对应的栏目
        Channel channel = getFirstChannelBySiteName("政府信息公开相关文件");
        if (channel == null) {
            throw new CMyException("导入政府信息公开相关文件的文档失败,没有获取到任何一个有效的栏目！");
        }

        try {
            JSPRequestProcessor p = new JSPRequestProcessor(null, null);
            Map<String, String> params = new HashMap<String, String>();
            // The channel id is sent as a string, and the option flags that follow are sent as the
            // strings "true" or "false".
            params.put("CHANNELID", String.valueOf(channel.getId()));

            params.put("IMPORTFILE", relationDocsBakZip);
            params.put("IMPORTTOCURRCHANNEL", "false");
            params.put("IMPORTBYCHNLNAME", "true");
            params.put("IGNORETITLESIM", "true");
            params.put("ISTRSSERVERFILE", "false");
            p.excute("wcm6_document", "importDocuments", params);

        }
        catch (Exception e) {
            throw new CMyException("导入政府信息公开相关文件的文档出现异常！", e);
        }

    }

    @Override
    public String getDesc() {
        return "导入政府信息公开相关文件站点和文档";
    }

    @Override
    public int getType() {
        return DeployerConstants.TYPE_GOVINFO;
    }

    /**
     * 获取指定名称的政府信息公开站点下的第一个栏目
     * 
     * @return Channel，没有找到时返回null
     */
    private static Channel getFirstChannelBySiteName(String siteName)
            throws WCMException {
        // The two ? placeholders are filled in order by the next two addSearchValues calls: the
        // site type first, then the site name.
        WCMFilter filter = new WCMFilter("WCMCHANNEL",
            "SiteId in(Select SiteId from wcmwebsite where SITETYPE=? and SITENAME=?)", "",
            "channelId");
        filter.addSearchValues(4);// 设置为政府信息公开系统的类型
        filter.addSearchValues(siteName);// 设置为政府信息公开相关文件
        Channels channels = Channels.openWCMObjs(null, filter);
        // Both a null result and an empty result give null, and execute treats null as a failure.
        if (channels != null && channels.size() > 0)
            return (Channel) channels.getAt(0);
        return null;
    }

}
