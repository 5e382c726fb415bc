/*
 * Rewrites the title element of every visual template and of one HTML page inside each master
 * archive so that it holds an object-title placeholder tag, as a one-time deployer step. execute
 * reads a status record keyed by the class name, skips the work if it is already finished, runs
 * the template pass and then the master pass, and records finished true only when both succeed.
 * Each master file is a zip archive: it is unpacked into a sibling directory, one chosen HTML
 * entry is rewritten in its detected charset, every file entry is packed back under the original
 * archive name, and the directory is deleted.
 */
package com.calbedor.wcm.deployer.domain.impl.for1095;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.components.common.publish.persistent.template.Template;
import com.calbedor.components.common.publish.persistent.template.Templates;
import com.calbedor.components.common.publish.widget.Master;
import com.calbedor.components.common.publish.widget.Masters;
import com.calbedor.deployer.common.VersionConstants;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.persistent.WCMFilter;
import com.calbedor.infra.support.file.FilesMan;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;
import com.calbedor.infra.util.CMyUnzip;
import com.calbedor.infra.util.CMyZip;
import com.calbedor.infra.util.CharsetDetector;
import com.calbedor.infra.util.jazzlib.ZipEntry;

import java.io.File;
import java.util.Enumeration;
import java.util.Map;

/**
 * 调整Master中和可视化模板中的title标记信息.<br/>
 */
public class VisualTemplateTitleTagVerifyHandler extends BaseDeployerHandler {

	/**
	 * If either pass throws, the record is saved as unfinished and the next run repeats both
	 * passes. Re-running is harmless because the rewrite turns an already rewritten title into the
	 * same text.
	 */
	@Override
	public void execute(Map o_mapParams) throws CMyException {
		String sHandlerClassName = this.getClass().getName();
		IDeployerStatusRecorder deployerStatusRecorder = new DeployerStatusRecorder();
		DeployerStatus deployerStatus = deployerStatusRecorder
				.getDeployerStatus(sHandlerClassName);
		if (deployerStatus == null) {
			// A missing record means the step has never run, so it starts as unfinished.
			deployerStatus = new DeployerStatus(sHandlerClassName, false);
		}
		if (deployerStatus.isFinished()) {
			return;
		}

		// The same login user is used to query the templates and masters and to save the
		// templates.
		User loginUser = ContextHelper.getLoginUser();
		try {
			// 处理可视化模板
			verifyVisualTemplatesTitleTag(loginUser);
			// 处理所有的Master
			verifyMastersTitleTag(loginUser);
		}
		catch (Exception e) {
			deployerStatus.setFinished(false);
			deployerStatusRecorder.setDeployerStatus(deployerStatus);
			throw new CMyException("调整专题母版和可视化模板的title标记信息", e);
		}
		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);
	}

	@Override
	public String getDesc() {
		return "调整专题母版和可视化模板的title标记信息";
	}

	/**
	 * 调整版本号为4时，应该修改的内容部分.<br/>
	 */
	@Override
	public int getVersionNumber() {
		// Ties this step to the 1095 version constant used by the deployer.
		return VersionConstants.WCM_1095_VERSION;
	}

	/**
	 * 调整可视化模板（Template）中title标记的部分.<br/>
	 * 
	 * @param o_user	当前用户
	 * @return	暂时什么也没返回
	 * @throws CMyException CMyException
	 */
	private int verifyVisualTemplatesTitleTag(User o_user) throws CMyException {
		// 先查询出所有的可视化模板
		Templates oTemplates = Templates.openWCMObjs(o_user, new WCMFilter("",
				"Visual=1", ""));
		int nResult = 0;
		// Do with those templates.
		int nTemplateSize = oTemplates.size();
		for (int i = 0; i < nTemplateSize; i++) {
			Template oChildTemplate = (Template) oTemplates.getAt(i);
			if (oChildTemplate == null) {
				continue;
			}
			String sTemplateText = oChildTemplate.getText();
			if (CMyString.isEmpty(sTemplateText)) {
				continue;
			}
			// The (?is) flags make the match case-insensitive and let the dot cross line breaks,
			// and the lazy .*? stops at the first closing tag. For example
			// "<TITLE>Home\nPage</TITLE>" becomes "<title><TRS_ObjTitle></TRS_ObjTitle></title>".
			// Only the first title is replaced, and text with no title is saved unchanged.
			sTemplateText = sTemplateText.replaceFirst(
					"(?is)<title>.*?</title>",
					"<title><TRS_ObjTitle></TRS_ObjTitle></title>");
			oChildTemplate.setText(sTemplateText);
			// Each template is saved on its own, so a failure later in the loop leaves the earlier
			// templates already saved.
			oChildTemplate.save(o_user);
		}
		return nResult;
	}

	/**
	 * 调整所有母版中的title标记信息.<br/>
	 * 
	 * @param o_user	当前登录用户
	 * @return	暂时什么也没返回
	 * @throws CMyException CMyException
	 */
	private int verifyMastersTitleTag(User o_user) throws CMyException {
		// 首先获取所有的Master对象
		Masters oMasters = Masters.openWCMObjs(o_user, new WCMFilter("", "", ""));
		int nResult = 0;
		// Fix up all the masters.
		int nMasterSize = oMasters.size();
		for (int i = 0; i < nMasterSize; i++) {
			Master oMaster = (Master) oMasters.getAt(i);
			if (oMaster == null) {
				continue;
			}
			// Do with the master.
			if (verifyMasterTitleTag(oMaster)) {
				// Saved successfully.
			}
		}
		return nResult;
	}

	/**
	 * 调整一个母版中的title标记信息.<br/>
	 * 
	 * @param o_master	母版对象
	 * @return	是否修正了母版中的title标记信息
	 * @throws CMyException CMyException
	 */
	private boolean verifyMasterTitleTag(Master o_master) throws CMyException {
		if (o_master == null) {
			return false;
		}
		// A master with no file name has no archive to open and is skipped.
		String sFileName = o_master.getFileName();
		if (CMyString.isEmpty(sFileName)) {
			return false;
		}
		// 首先找到源文件的完整路径
		String sMasterPath = CMyString.setStrEndWith(FilesMan.getFilesMan()
				.mapFilePath(sFileName, 0),
				File.separatorChar);
		// mapFilePath gives the directory that holds the file, and setStrEndWith adds a trailing
		// separator so that plain concatenation forms the full path.
		String sFullFileName = sMasterPath + sFileName;
		// The master file is packaged as zip, so unzip it, fix it up, and
		// then zip it again.
		CMyUnzip oUnzip = new CMyUnzip();
		// The unpack directory sits beside the archive and is named "unZip" plus the archive's
		// main file name, so each master gets its own directory.
		String sUnZipPath = sMasterPath
				+ "unZip" + CMyFile.extractMainFileName(sFileName)
				+ File.separatorChar;
		System.out.println("sFullFileName:" + sFullFileName);
		System.out.println("sUnZipPath:" + sUnZipPath);
		oUnzip.setZipFile(sFullFileName);
		oUnzip.unzip(sUnZipPath, true);

		// The writer targets the same path as the source archive, so done() later replaces the
		// original file.
		CMyZip myZip = new CMyZip();
		myZip.setZipFileName(sFullFileName);
		Enumeration oEnum = oUnzip.getItems();
		String sFileToFix = null;
		// Type 1 masters prefer index.html and type 2 masters prefer detail.html. Otherwise the
		// last entry whose name contains ".html" wins. With entries a.html, index.html and b.html,
		// type 1 stops at index.html. With a.html and b.html, it picks b.html. No other type picks
		// a file.
		switch (o_master.getMasterType()) {
			case 1:
				while (oEnum.hasMoreElements()) {
					ZipEntry oChildZipEntry = (ZipEntry) oEnum.nextElement();
					// The entry name is matched in full and ignoring case, so "sub/index.html"
					// counts only as an ordinary HTML entry, not as the preferred one.
					if (oChildZipEntry.getName().toLowerCase().indexOf(".html") != -1) {
						sFileToFix = oChildZipEntry.getName();
						if (oChildZipEntry.getName().equalsIgnoreCase(
								"index.html")) {
							break;
						}
					}
				}
				break;
			case 2:
				while (oEnum.hasMoreElements()) {
					ZipEntry oChildZipEntry = (ZipEntry) oEnum.nextElement();
					if (oChildZipEntry.getName().toLowerCase().indexOf(".html") != -1) {
						sFileToFix = oChildZipEntry.getName();
						if (oChildZipEntry.getName().equalsIgnoreCase(
								"detail.html")) {
							break;
						}
					}
				}
				break;
		}
		// When no page was chosen, the archive is left unrewritten and unrepacked.
		if (sFileToFix == null) {
			System.out.println("没有找到对应的母板文件......");
			return true;
		}
		// Do with the file ready to fix.
		verifyMasterFile(sUnZipPath + sFileToFix);
		System.out.println(sUnZipPath + sFileToFix + ":-->:" + sFullFileName);
		// The new archive gets every file of the old one, the fixed page among them.
		for (Enumeration oItems = oUnzip.getItems(); oItems.hasMoreElements();) {
			ZipEntry oItem = (ZipEntry) oItems.nextElement();
			if (!oItem.isDirectory()) {
				myZip.addToZip(sUnZipPath + oItem.getName(), false);
			}
		}
		// Finally zip it to the original file name.
		myZip.done();
		// Clean the file created just now.
		CMyFile.deleteDir(sUnZipPath);
		return true;
	}

	/**
	 * 调整母版内容.<br/>
	 * 
	 * @param o_sMasterFileFullPath 当前需要处理的母版文件完整路径
	 */
	private void verifyMasterFile(String o_sMasterFileFullPath) throws CMyException {
		// A chosen entry that is absent on disk is left alone.
		if (!CMyFile.fileExists(o_sMasterFileFullPath)) {
			return;
		}
		// The page is written back in the charset it was read with, so a page that is not UTF-8
		// keeps its encoding.
		String sEncode = CharsetDetector.detect(o_sMasterFileFullPath);
		String sMasterContent = CMyFile.readFile(o_sMasterFileFullPath,
				sEncode);
		if (CMyString.isEmpty(sMasterContent)) {
			return;
		}
		// Master pages get a tag-creator element that wraps the object-title tag, where templates
		// get the bare tag. The same first-match, multi-line, case-insensitive rules apply.
		sMasterContent = sMasterContent.replaceFirst("(?is)<title>.*?</title>",
				"<title><TRS_TagCreator tag=\"TRS_ObjTitle\" /></title>");
		CMyFile.writeFile(o_sMasterFileFullPath, sMasterContent, sEncode);
	}

}
