/*
 * Checks the page-driven govinfo steps. Each step is skipped unless GOVINFONEEDINIT is true. It
 * fails with its own message when the page's answer lacks a needed value, and otherwise saves the
 * answer into WCMCONFIG, into folders or into PAGEURL. govParams sets the flag to true while
 * newParams leaves it unset, and run answers any wait with the given KEY=VALUE pairs.
 */
package com.calbedor.deployer.govinfo;

import static org.junit.Assert.*;

import com.calbedor.deployer.domain.IDeployerHandler;
import com.calbedor.deployer.domain.impl.govinfo.*;

import java.util.Map;

import org.junit.Test;

/**
 * The licence and the choice, and the steps that wait on a page and save what it answers.
 */
public class GovInfoPageStepsTest extends GovInfoSupport {

	@Test
	public void testStepsDoNothingUnlessGovInfoNeedInit() throws Exception {
		IDeployerHandler[] arrSteps = { new BuildGovinfoSystem(), new DeptCodeHandler(), new FirstPageSettingHandler(),
				new GovInfoDefaultValueModifyHandler(), new GovInfoWebsiteImportor(), new GovinfoViewImportorHandler(),
				new NoticeFilePathHandler(), new ResourceDistributeToSitesHandler(), new SubSiteCreatorController(),
				new SubSiteCreatorHandler(), new UserPassWordFileDownloaderHandler(), new ViewCreatorHandler() };
		for (String sFlag : new String[] { null, "false", "FALSE" }) {
			for (IDeployerHandler oStep : arrSteps) {
				// on this empty host each step, if it ran, would fail, wait or create the view
				Map oParams = newParams();
				// NEEDCREATESUBSITE is set to true, so SubSiteCreatorHandler can be skipped only
				// because of the govinfo flag, not because no subsite was chosen.
				oParams.put("NEEDCREATESUBSITE", "true");
				if (sFlag != null) {
					oParams.put("GOVINFONEEDINIT", sFlag);
				}
				assertNull(oStep.getClass().getName(), run(oStep, oParams, "HASERROR=true"));
				assertNull(oParams.get("PAGEURL"));
			}
		}
		// A null result means GOVINFOVIEW was never created, so ViewCreatorHandler did not run
		// under any of the three flag values.
		assertNull(query("select TABLE_NAME from INFORMATION_SCHEMA.VIEWS where TABLE_NAME='GOVINFOVIEW'"));
	}

	@Test
	public void testGovSysInitSkipsWhenGovInfoViewExists() throws Exception {
		// An existing view named GovInfo makes the init controller return at once, without asking
		// for a page.
		sql("insert into XWCMVIEWINFO (VIEWINFOID, VIEWNAME) values (5, 'GovInfo')");
		Map oParams = newParams();
		assertNull(run(new GovSysInitControllerHandler(), oParams, "HASERROR=true"));
		assertNull(oParams.get("PAGEURL"));
	}

	@Test
	public void testLicenceRefusesGovSysInit() throws Exception {
		sql("insert into XWCMVIEWINFO (VIEWINFOID, VIEWNAME) values (5, 'Other')");
		Map oParams = newParams();
		// With no GovInfo view, the controller reaches the licence check and fails with the
		// registration-code message.
		assertEquals("获取注册码信息出现异常！", run(new GovSysInitControllerHandler(), oParams, "HASERROR=true",
				"GOVINFONEEDINIT=true"));
		assertNull(oParams.get("PAGEURL"));
		// The answer carried GOVINFONEEDINIT=true, yet the param stays unset after the failure, so
		// the steps checked above would be skipped.
		assertNull(oParams.get("GOVINFONEEDINIT"));
	}

	@Test
	public void testPageStepsFailOnEmptyAnswer() throws Exception {
		// Each case holds a step, the page answer to give it, and the message expected.
		// DEPTCODE=A1 alone, without the CONFIGID that the passing run below gives, is enough to
		// fail.
		Object[][] arrCases = {
				{ new BuildGovinfoSystem(), "MAINSITEUSERINFO=", "创建政府信息公开的过程中没有形成用户密码文件！" },
				{ new DeptCodeHandler(), "DEPTCODE=A1", "设置信息公开机构代码失败！" },
				{ new GovinfoViewImportorHandler(), "IMPORTVIEWFILE=/v.xml", "导入政府信息公开的视图失败，原因是需要的参数【导入的文件路径】没有设置上！" },
				{ new NoticeFilePathHandler(), "NOTICEFILEPATH=", "设置政府信息公开的通知文件路径失败,没有设置必须的参数NoticePath！" },
				{ new SubSiteCreatorController(), "NEEDCREATESUBSITE=", "选择控制政府信息公开系统是否创建子站系统中需要的参数【NeedCreateSubSite】没有设置！" },
				{ new SubSiteCreatorHandler(), "SUBSITEUSERINFO=", "创建政府信息公开的过程中没有形成用户密码文件！" } };
		for (Object[] arrCase : arrCases) {
			Map oParams = govParams();
			// SubSiteCreatorHandler only waits when a subsite was chosen, so this case sets
			// NEEDCREATESUBSITE to reach its empty-answer check.
			if (arrCase[0] instanceof SubSiteCreatorHandler) {
				oParams.put("NEEDCREATESUBSITE", "true");
			}
			assertEquals(arrCase[2], run((IDeployerHandler) arrCase[0], oParams, "HASERROR=true", (String) arrCase[1]));
		}
	}

	@Test
	public void testBuildRemovesWorkflowOfAppFolder() throws Exception {
		// APP_PATH_NAME_4GOVINFO chooses the app folder "gov". Only the workflow file there is
		// removed; the copy under WCMV6 stays.
		sql("insert into WCMCONFIG (CONFIGID, CKEY, CVALUE) values (1, 'APP_PATH_NAME_4GOVINFO', 'gov')");
		write("gov/gkml/data/workflow2.xml", "<flow/>");
		write("WCMV6/gkml/data/workflow2.xml", "<flow/>");
		Map oParams = govParams();
		assertNull(run(new BuildGovinfoSystem(), oParams, "MAINSITEUSERINFO=UT2011.txt"));
		assertFalse(file("gov/gkml/data/workflow2.xml").exists());
		assertTrue(file("WCMV6/gkml/data/workflow2.xml").exists());
		assertEquals("build_system.jsp", oParams.get("PAGEURL"));
	}

	@Test
	public void testDeptCodeSavesGivenOrNewConfig() throws Exception {
		sql("insert into WCMCONFIG (CONFIGID, CKEY, CVALUE) values (7, 'DEPARTMENT_CODE', 'old')");
		// CONFIGID=7 updates that existing row in place.
		assertNull(run(new DeptCodeHandler(), govParams(), "CONFIGID=7", "DEPTCODE=B2"));
		assertEquals("B2", query("select CVALUE from WCMCONFIG where CONFIGID=7"));
		// CONFIGID=0 makes the step insert a new DEPARTMENT_CODE row, which must carry CTYPE 20.
		assertNull(run(new DeptCodeHandler(), govParams(), "CONFIGID=0", "DEPTCODE=A1"));
		assertEquals("A1 20", query("select CVALUE || ' ' || CTYPE from WCMCONFIG where CKEY='DEPARTMENT_CODE' and CONFIGID<>7"));
	}

	@Test
	public void testFirstPageSettingFromProvincialSite() throws Exception {
		// With no site named 省政府, the step fails. Once that site exists as id 3, site 2 is
		// ignored.
		assertEquals("初始化首页跳转 页面默认值信息失败，没有获取到省政府站点！", run(new FirstPageSettingHandler(), govParams()));
		sql("insert into WCMWEBSITE (SITEID, SITENAME, ROOTDOMAIN) values (2, 'x', 'http://x'), (3, '省政府', 'http://gov.example')");
		sql("insert into WCMCONFIG (CONFIGID, CKEY) values (1, 'GOV_SITE_URL'), (2, 'GOV_PUBLISH_SITEIDS'), (3, 'GOV_MAIN_SITEID')");
		assertNull(run(new FirstPageSettingHandler(), govParams()));
		// In CONFIGID order, GOV_SITE_URL gets the site's ROOTDOMAIN, while GOV_PUBLISH_SITEIDS
		// and GOV_MAIN_SITEID both get its id, 3.
		assertEquals("http://gov.example;3;3", query("select LISTAGG(CVALUE, ';') WITHIN GROUP (ORDER BY CONFIGID) from WCMCONFIG"));
	}

	@Test
	public void testNoticeFolderMadeAndSaved() throws Exception {
		sql("insert into WCMCONFIG (CONFIGID, CKEY) values (1, 'APPLYFORM_NOTIFY_PATH')");
		String sPath = file("notice/apply").getPath();
		// The answered path must be created as a folder and stored in the APPLYFORM_NOTIFY_PATH
		// row.
		assertNull(run(new NoticeFilePathHandler(), govParams(), "NOTICEFILEPATH=" + sPath));
		assertTrue(file("notice/apply").isDirectory());
		assertEquals(sPath, query("select CVALUE from WCMCONFIG"));
	}

	@Test
	public void testSubSiteChoiceDecidesTheWait() throws Exception {
		// The controller and the handler share oParams, so the choice of true stored by the first
		// makes the second wait. The second then sets a PAGEURL carrying CreateSubSite=true.
		Map oParams = govParams();
		assertNull(run(new SubSiteCreatorController(), oParams, "NEEDCREATESUBSITE=true"));
		assertNull(run(new SubSiteCreatorHandler(), oParams, "SUBSITEUSERINFO=UT1.txt"));
		assertEquals("build_system.jsp?CreateSubSite=true", oParams.get("PAGEURL"));
		// A choice of "False" makes the handler skip, so no page is set even though an answer is
		// offered.
		oParams = govParams("NEEDCREATESUBSITE=False");
		assertNull(run(new SubSiteCreatorHandler(), oParams, "HASERROR=true"));
		assertNull(oParams.get("PAGEURL"));
	}
}
