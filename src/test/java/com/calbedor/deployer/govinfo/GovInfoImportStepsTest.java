/*
 * Runs the govinfo import, copy, zip and view-creation steps against a test database and file
 * tree, with the page answered from another thread. Each step is first run on an empty host, where
 * it must fail with its own message. It is run again once its rows and files exist, and must then
 * succeed. The host services' requests are checked through logged, which gives the index of the
 * first captured log line holding every given part, or -1; comparing two such indexes checks the
 * order of the calls.
 */
package com.calbedor.deployer.govinfo;

import static org.junit.Assert.*;

import com.calbedor.deployer.domain.impl.govinfo.*;

import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Test;

/**
 * The steps that import, copy and zip files, and the database view.
 */
public class GovInfoImportStepsTest extends GovInfoSupport {

	/**
	 * With no site of the expected name, the importer fails before any zip is read. Once site 5
	 * and its two channels exist, the site zip and then the docs zip are imported.
	 */
	@Test
	public void testWebsiteImportAsksForSiteAndDocsCopy() throws Exception {
		assertEquals("导入政府信息公开相关文件站点没有找到！", run(new GovInfoWebsiteImportor(), govParams()));
		String sSite = write("WCMV6/gkml/data/govinfo_relation_site.zip", "site");
		write("WCMV6/gkml/data/govinfo_relation_docs.zip", "docs");
		sql("insert into WCMWEBSITE (SITEID, SITENAME, SITETYPE) values (5, '政府信息公开相关文件', 4)");
		// Channel 12 is inserted before channel 11, and the docs import is expected to name
		// CHANNELID=11.
		sql("insert into WCMCHANNEL (CHANNELID, SITEID) values (12, 5), (11, 5)");
		assertNull(run(new GovInfoWebsiteImportor(), govParams()));
		assertTrue(logged("【wcm6_website】的方法【importsites】", "IMPORTFILE=" + sSite) >= 0);
		// The docs zip is imported from a docsbak copy. That copy must hold the original text, and
		// the log must name the copy's path, not the original's.
		String sBak = file("WCMV6/gkml/data/govinfo_relation_docsbak.zip").getPath();
		assertEquals("docs", read("WCMV6/gkml/data/govinfo_relation_docsbak.zip"));
		assertTrue(logged("【importDocuments】", "CHANNELID=11", "IMPORTFILE=" + sBak, "IMPORTBYCHNLNAME=true") >= 0);
	}

	@Test
	public void testViewImportNeedsBothFiles() throws Exception {
		String sMain = write("views/main.xml", "<v/>");
		String sChild = write("views/child.xml", "<v/>");
		// This path is never written, so the step finds it missing.
		String sNone = file("views/none.xml").getPath();
		String sMissing = "导入政府信息公开的视图失败，原因是设置的参数【导入的文件路径】不存在！";
		assertEquals(sMissing, run(new GovinfoViewImportorHandler(), govParams(), "IMPORTVIEWFILE=" + sNone,
				"IMPORTCHILDVIEWFILE=" + sChild, "IMPORTTYPE=2"));
		assertEquals(sMissing, run(new GovinfoViewImportorHandler(), govParams(), "IMPORTVIEWFILE=" + sMain,
				"IMPORTCHILDVIEWFILE=" + sNone, "IMPORTTYPE=2"));
		assertEquals(-1, logged("importViewsFromXML"));
		assertNull(run(new GovinfoViewImportorHandler(), govParams(), "IMPORTVIEWFILE=" + sMain,
				"IMPORTCHILDVIEWFILE=" + sChild, "IMPORTTYPE=2"));
		int nMain = logged("【importViewsFromXML】", "ImportFile=" + sMain, "importType=2");
		assertTrue(nMain >= 0 && nMain < logged("【importViewsFromXML】", "ImportFile=" + sChild, "importType=2"));
	}

	@Test
	public void testResourcesCopiedToLibrarySites() throws Exception {
		assertEquals("创建政府信息公开系统出现异常, 在资源库下没有找到任何站点！", run(new ResourceDistributeToSitesHandler(), govParams()));
		write("WCMV6/gkml/data/resource/css/a.css", "a{}");
		write("WCMV6/gkml/data/resource/b.js", "b");
		// s1 only: s2 is deleted, s3 no library site, site 4 has no data path
		sql("insert into WCMWEBSITE (SITEID, SITETYPE, STATUS, DATAPATH) values (1, 4, 0, 's1'), (2, 4, -1, 's2'), "
				+ "(3, 0, 0, 's3'), (4, 4, 0, null)");
		assertNull(run(new ResourceDistributeToSitesHandler(), govParams()));
		// Resources go under both the LV and the LP roots. A listing of exactly "[s1]" proves that
		// no folder was made for the other sites, and the css subfolder is kept under s1.
		for (String sRoot : new String[] { "LV", "LP" }) {
			assertEquals("[s1]", Arrays.toString(file("WEB-INF/data/files/" + sRoot).list()));
			assertEquals("a{}", read("WEB-INF/data/files/" + sRoot + "/s1/css/a.css"));
			assertEquals("b", read("WEB-INF/data/files/" + sRoot + "/s1/b.js"));
		}
		// Each copy is logged with its subfolder: "/css" for css/a.css and an empty path for b.js,
		// which sits at the resource root.
		assertTrue(logged("resource//css/a.css】到目录【s1】的路径【/css】") >= 0);
		assertTrue(logged("resource//b.js】到目录【s1】的路径【】") >= 0);
	}

	@Test
	public void testPasswordFilesZippedAndRemoved() throws Exception {
		String sMain = "UT20110314684101095345.txt", sSub = "UT20110314684578435528.txt";
		String[] arrInfo = { "MAINSITEUSERINFO=" + sMain, "SUBSITEUSERINFO=" + sSub };
		assertEquals("下载用户密码文件出现异常", run(new UserPassWordFileDownloaderHandler(), govParams(arrInfo)));
		write("WEB-INF/data/files/UT/UT201103/" + sMain, "main=1");
		write("WEB-INF/data/files/UT/UT201103/" + sSub, "sub=2");
		Map oParams = govParams(arrInfo);
		assertNull(run(new UserPassWordFileDownloaderHandler(), oParams));
		// The archive's file name is taken from PAGEURL by stripping the download page prefix.
		String sZip = ((String) oParams.get("PAGEURL")).replace("download_userpassword_file.jsp?FileName=", "");
		// The archive sits under UT in a folder named by its first eight characters. The text
		// files use UT201103, which is the first eight characters of sMain.
		ZipFile oZip = new ZipFile(file("WEB-INF/data/files/UT/" + sZip.substring(0, 8) + "/" + sZip));
		assertEquals("main=1", new String(oZip.getInputStream(oZip.getEntry(sMain)).readAllBytes()));
		assertEquals("sub=2", new String(oZip.getInputStream(oZip.getEntry(sSub)).readAllBytes()));
		oZip.close();
		// An empty listing proves that both text files were deleted after zipping.
		assertEquals("[]", Arrays.toString(file("WEB-INF/data/files/UT/UT201103").list()));
	}

	@Test
	public void testGovInfoViewCreatedOnce() throws Exception {
		sql("insert into WCMMETATABLEGOVINFO (METADATAID, TITLE) values (1, 'a'), (2, 'b')");
		// Only document 1 has DOCSTATUS 10, and the view must hold just that row: "a u1 1" is its
		// title, its URL and a count of one.
		sql("insert into WCMCHNLDOC (CHNLDOCID, DOCID, DOCSTATUS, DOCPUBURL) values (1, 1, 10, 'u1'), (2, 2, 1, 'u2')");
		assertNull(run(new ViewCreatorHandler(), govParams()));
		assertEquals("a u1 1", query("select TITLE || ' ' || DOCPUBURL || ' ' || (select count(*) from GovInfoView) from GovInfoView"));
		// A second run fails because GovInfoView already exists.
		assertEquals("创建政府信息公开的视图失败！", run(new ViewCreatorHandler(), govParams()));
	}
}
