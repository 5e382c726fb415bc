/*
 * Packs the user password text files left in the deploy context into one zip file and keeps its
 * name so the wait page can offer it for download. execute requires the main-site file name and
 * optionally takes a sub-site file name, resolves each to a full path through FilesMan, zips them,
 * deletes the text files, and stores the zip's name in sDownLoadFileName. getPageUrl reads that
 * field, so it only reflects the last successful execute on the same instance.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.support.file.FilesMan;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;
import com.calbedor.infra.util.CMyZip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户密码下载
 *
 */
public class UserPassWordFileDownloaderHandler extends BaseDeployerHandler{

	/**
	 * Stays null until execute succeeds; getPageUrl would then build "FileName=null", since Java
	 * string concatenation turns null into "null".
	 */
	private String sDownLoadFileName = null;

	public UserPassWordFileDownloaderHandler() {

	}

	public void execute(Map context) throws CMyException {
		// When the check fails nothing is zipped, the field keeps its old value and waitPageParams
		// is not reached.
		if(!GovInfoControllerHelper.checkNeedBuildGovInfo(context)) {//说明还未配置选择政府信息公开站点
			return;
		}
		try {
			// Keys are upper-cased before lookup, so the context must hold "MAINSITEUSERINFO" and
			// "SUBSITEUSERINFO", as main does.
			String sMainSiteUserInfo = (String)context.get("MainSiteUserInfo".toUpperCase());
			if (CMyString.isEmpty(sMainSiteUserInfo)) {
				throw new WCMException("创建政府信息公开的过程中没有形成用户密码文件！");
			}
			String sSubSiteUserInfo = (String)context.get("SubSiteUserInfo".toUpperCase());

			FilesMan filesMan = FilesMan.getFilesMan();
			//步骤1,创建要下载的文件名称
	        String sNewFileName = filesMan.getNextFileName("UT", "zip", null, true);
	        //步骤2,创建压缩
	        CMyZip zip = new CMyZip();
	        zip.setZipFileName(sNewFileName);
	        // The context value is a bare file name; it is appended to the path mapFilePath
	        // returns for it to get the full path.
	        String sMainSiteUserInfoFileName = filesMan.mapFilePath(sMainSiteUserInfo, 0) + sMainSiteUserInfo;
	        //把MainSiteUserInfo.txt文件打入压缩包--主站密码
	        zip.addToZip(sMainSiteUserInfoFileName, false);
	        if (!CMyString.isEmpty(sSubSiteUserInfo)) {//说明不是同一个点
	        	//把SubSiteUserInfo.txt文件打入压缩包--从站密码
	        	String sFileName = filesMan.mapFilePath(sSubSiteUserInfo, 0) + sSubSiteUserInfo;
	        	zip.addToZip(sFileName, false);
	        }
	        // The archive is finished before the source text files are deleted below.
	        zip.done();
	        //删除txt文件
	        CMyFile.deleteFile(sMainSiteUserInfoFileName);
	        if (!CMyString.isEmpty(sSubSiteUserInfo))
	        	CMyFile.deleteFile(filesMan.mapFilePath(sSubSiteUserInfo, 0) + sSubSiteUserInfo);
	        // Only the value returned by extractFileName is kept, and getPageUrl passes it as the
	        // FileName parameter.
	        sDownLoadFileName = CMyFile.extractFileName(sNewFileName);
		} catch (Exception e) {
			// Any failure, including the WCMException for a missing main-site file, reaches the
			// caller as a CMyException.
			throw new CMyException("下载用户密码文件出现异常", e);
		}
		List listParams = new ArrayList();
		waitPageParams(context, listParams);
	}

	public String getDesc() {
		return "下载用户密码文件";
	}

	public String getPageUrl() {
		return "download_userpassword_file.jsp?FileName=" + sDownLoadFileName;
	}

	public int getType() {
		return DeployerConstants.TYPE_GOVINFO;
	}

	/**
	 * Logs in as the "admin" user and runs execute with two fixed text-file names under the
	 * upper-cased keys.
	 */
	public static void main(String[] args) throws CMyException {
		User user = User.findByName("admin");
		ContextHelper.initContext(user);

		Map context = new HashMap();
		context.put("SUBSITEUSERINFO", "UT20110314684578435528.txt");
		context.put("MAINSITEUSERINFO", "UT20110314684101095345.txt");

		UserPassWordFileDownloaderHandler h = new UserPassWordFileDownloaderHandler();
		h.execute(context);
	}

}
