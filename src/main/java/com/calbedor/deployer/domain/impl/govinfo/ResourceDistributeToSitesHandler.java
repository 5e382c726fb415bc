/*
 * Copies the shared display files under gkml/data/resource to every undeleted site whose SiteType
 * is 4 and whose data path is set. execute first collects the relative path of each file below
 * that folder. Then, for each site, it copies each file under two roots taken from the LV and LP
 * path settings plus the site's data path, and passes it to a FileDistributeShip. One ship in
 * batch mode serves all sites. A failure while collecting or copying stops the run, and sites
 * already handled keep their copies.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.components.common.publish.domain.distribute.FileDistributeShip;
import com.calbedor.components.common.publish.domain.publisher.PublishPathCompass;
import com.calbedor.components.common.publish.persistent.element.IPublishFolder;
import com.calbedor.components.common.publish.persistent.element.PublishElementFactory;
import com.calbedor.components.wcm.content.persistent.WebSite;
import com.calbedor.components.wcm.content.persistent.WebSites;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.persistent.WCMFilter;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.support.file.FilesMan;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 政务公开系统的处理，将展现用的公共文件同步到资源库中的所有站点
 * 
 */
public class ResourceDistributeToSitesHandler extends BaseDeployerHandler {

    @Override
    public void execute(Map wizardMap) throws CMyException {
        boolean bNeedBuild = GovInfoControllerHelper.checkNeedBuildGovInfo(wizardMap);
        if (!bNeedBuild) {
            return;
        }
        //获取资源库中的所有站点,是根据站点类型来判断的
        WCMFilter filter = null;
        WebSites wSites = null;
        // Sites are matched by SiteType alone, and an empty result is an error because there is
        // nothing to distribute to.
        filter = new WCMFilter("", "SiteType=?", "");
        filter.addSearchValues(4);
        wSites = WebSites.openWCMObjs(null, filter);
        if (wSites == null || wSites.isEmpty()) {
            throw new CMyException("创建政府信息公开系统出现异常, 在资源库下没有找到任何站点！");
        }
        // 通用样式属性
        String strTitle = "";
        // 同步的文件
        String strSrc = "";
        String strDes = "";

        // 本地配置文件
        String strTemp = ConfigServer.getServer().getInitProperty(
                "WCM_PATH");

        strTemp = CMyString.setStrEndWith(strTemp, File.separatorChar);
        String appFolderName = ConfigServer.getServer().getSysConfigValue(
                "APP_PATH_NAME_4GOVINFO", "WCMV6");
        // This path has no trailing separator, and listFiles takes its length as the prefix to
        // strip. Example: "/w/WCMV6/gkml/data/resource" has length 27, so the file
        // "/w/WCMV6/gkml/data/resource/css/a.css" yields "/css/a.css".
        String strGovFolder = strTemp + appFolderName + File.separatorChar
                + "gkml" + File.separatorChar + "data" + File.separator
                + "resource";

        // wcmlib配置文件
        FilesMan fm = FilesMan.getFilesMan();

        // The first value of each of the LV and LP path settings, forced to end with a separator,
        // serves as one of the two roots the files are copied under.
        String lv = CMyString.setStrEndWith(fm.getPathConfigValue("LV", 0),
            File.separatorChar);
        String lp = CMyString.setStrEndWith(fm.getPathConfigValue("LP", 0),
            File.separatorChar);

        List<String> fileList = null;

        fileList = new ArrayList<String>();
        try {
            // Stripping the prefix leaves a relative path, which is used for both the source and
            // the targets.
            listFiles(strGovFolder, fileList, strGovFolder.length());
        }
        catch (Exception e) {
            throw new CMyException("同步展现用的公共文件到资源库的所有站点，收集需要处理的文件出现异常！", e);
        }

        // 同步到所有的站点
        IPublishFolder publishFolder = null;
        PublishPathCompass compass = null;
        FileDistributeShip ship = null;
        Iterator<String> itFile = null;
        compass = new PublishPathCompass();
        // One compass and one ship are shared by all sites, and batch mode is set once before the
        // loop.
        ship = new FileDistributeShip(compass);
        // 批处理模式
        ship.setBatchMode(true);
        String strSrcFolder = CMyString.setStrEndWith(strGovFolder, File.separatorChar);
        for (int i = 0; i < wSites.size(); i++) {
            WebSite wSite = (WebSite) wSites.getAt(i);
            // Null and deleted entries are skipped, and so are sites whose data path is empty.
            if (wSite != null && !wSite.isDeleted()) {
                publishFolder = (IPublishFolder) PublishElementFactory.makeElementFrom(wSite);

                String strFolder = publishFolder.getDataPath();

                if (CMyString.isEmpty(strFolder)) {
                    continue;
                }
                itFile = fileList.iterator();
                while (itFile.hasNext()) {
                    String strFile = itFile.next();
                    strSrc = strSrcFolder + strFile;
                    // The target is the LV root plus the site's data path, ending in a separator;
                    // the relative file path is added at copy time.
                    strDes = CMyString.setStrEndWith(lv
							+ strFolder + strTitle, File.separatorChar);

                    try {
                        CMyFile.copyFile(strSrc, strDes + strFile);
                    }
                    catch (Exception e) {
                        throw new CMyException("同步展现用的公共文件到资源库的所有站点, 拷贝文件出现异常！",
                                e);
                    }

                    // The same file is copied a second time, under the LP root, with the same
                    // relative path.
                    strDes = CMyString.setStrEndWith(lp
							+ strFolder + strTitle, File.separatorChar);

                    try {
                        CMyFile.copyFile(strSrc, strDes + strFile);
                    }
                    catch (Exception e) {
                        throw new CMyException("同步展现用的公共文件到资源库的所有站点, 拷贝文件出现异常！",
                                e);
                    }
                    String strIncludedPolicy = getPath(strFile);
                    // The distribution folder is the file's directory part, for example "/css" for
                    // "/css/a.css", or "" for a file directly in the resource folder.
                    ship.distributeFile(strSrc, publishFolder, strTitle + strIncludedPolicy,
                        false);
                }
            }
        }
    }

    @Override
    public String getDesc() {
        return "同步展现所需的公共文件到资源库的所有站点";
    }

    @Override
    public int getType() {
        return DeployerConstants.TYPE_GOVINFO;
    }

    /**
     * 递归查找目录使用，收集其中所有文件相对于起始目录的路径
     * 
     */
    private void listFiles(String path, List fileList, int size) throws Exception {
        File fInfo = new File(path);
        if (!fInfo.exists()) {
            return;
        }
        if (fInfo.isFile()) {
            // Backslashes and slashes both become the platform separator, so getPath can split on
            // File.separator.
            String strFile = CMyString.replaceStr(
                CMyString.replaceStr(fInfo.getAbsolutePath(), "\\", File.separator), "/",
                File.separator);
            // Every collected path is assumed to start with the same prefix of length size.
            fileList.add(strFile.substring(size, strFile.length()));
        }
        else if (fInfo.isDirectory()) {
            File[] files = fInfo.listFiles();
            // A directory that is empty or cannot be listed contributes no files.
            if (files == null || files.length <= 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                listFiles(files[i].getAbsolutePath(), fileList, size);
            }
        }
    }

    /**
     * 获取文件路径中最后一个分隔符之前的目录部分，没有时返回空串
     */
    private String getPath(String path) {
        int index = path.lastIndexOf(File.separator);
        // A separator only at position 0, as in "/a.css", gives "" rather than the separator.
        if (index > 0) {
            return path.substring(0, index);
        }
        return "";
    }
}
