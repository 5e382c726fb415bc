/*
 * Runs DeployerController the way the host does. start() writes the version marker, makes a type 0
 * run as admin with an optional excuteOrder, and starts its thread. waitPage() and answer() play
 * the wizard page through BWAITPAGEINPUTPARAMS, and finish() joins the run and returns one result
 * parameter. endRun() stops any run a failed test leaves alive, so the next test begins with none.
 */
package com.calbedor.deployer.framework;

import static org.junit.Assert.*;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.deployer.DeployerTestSupport;
import com.calbedor.deployer.domain.DeployerController;
import com.calbedor.deployer.domain.impl.DeployCompletedInfoMgr;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.wcm.deployer.domain.impl.for1096.RegionRightUpdateHandler;
import com.calbedor.wcm.deployer.domain.impl.forwcmallversion.ViewApplicationGenHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 1, 2, 3 and 6 through the controller, run as the host runs it. With version 4 the run has
 * 8 steps and only SpecialResourcesSyncHandler waits on a page.
 */
public class DeployerRunTest extends DeployerTestSupport {

	private DeployerController m_oRun;

	@Before
	public void addAdmin() throws Exception {
		// The fresh schema has no users; start() looks up this row by name.
		sql("INSERT INTO WCMUSER (USERID, USERNAME) VALUES (1, 'admin')");
	}

	@After
	public void endRun() throws Exception {
		if (m_oRun != null && m_oRun.isAlive()) {
			m_oRun.stopRunning();
			m_oRun.join(5000);
		}
	}

	private void start(String sVersion, String... arrOrder) throws Exception {
		write("WEB-INF/classes/installdeployer/.vbu_before_upgrade", sVersion);
		m_oRun = DeployerController.newInstance(User.findByName("admin"), 0);
		m_oRun.setParameter("excuteOrder", arrOrder);
		m_oRun.start();
	}

	private String waitPage() throws Exception {
		// Polls every 20 ms and fails after 500 polls, about ten seconds, if no page asks for
		// input.
		for (int i = 0; !"true".equals(m_oRun.getParameter("BWAITPAGEINPUTPARAMS")); i++) {
			assertTrue("no page asked", i < 500);
			Thread.sleep(20);
		}
		return (String) m_oRun.getParameter("PAGEURL");
	}

	private void answer(String... arrKeyValues) throws Exception {
		waitPage();
		for (String sKeyValue : arrKeyValues) {
			// Keys are set exactly as typed, unlike answerPage in the support class, which
			// upper-cases them.
			String[] arrPair = sKeyValue.split("=");
			m_oRun.setParameter(arrPair[0], arrPair[1]);
		}
		m_oRun.setParameter("BWAITPAGEINPUTPARAMS", "false");
	}

	/**
	 * Waits up to 20 seconds and fails if the thread is still alive, so a hung run fails here
	 * rather than in a later assertion.
	 */
	private Object finish(String sKey) throws Exception {
		m_oRun.join(20000);
		assertFalse("run still going", m_oRun.isAlive());
		return m_oRun.getParameter(sKey);
	}

	@Test
	public void runOrdersNewerStepsRunsThemAndRecordsWCM() throws Exception {
		String sFirst = RegionRightUpdateHandler.class.getName();
		sql("INSERT INTO XWCMVIEWINFO (VIEWINFOID, VIEWNAME) VALUES (1, 'GovInfo')"); // no templates to copy: fails
		start("4", sFirst, "no.such.Handler");
		assertEquals("widget_style_import_controller.jsp", waitPage());
		answer(); // without the value the page is asked again
		assertTrue(m_oRun.isRunning());
		answer("ImportWidgetAndStyle=true"); // no special data files: the step fails
		assertEquals("true", finish("PROCESSORFINISHEDFLAG"));
		String sAll = (String) m_oRun.getParameter("ALLMESSAGEINFO");
		// excuteOrder puts RegionRightUpdateHandler first, and the unknown name is dropped.
		assertTrue(sAll, sAll.startsWith("<div class=\"notExecute\" currclassname=\"" + sFirst + "\">"));
		// Counting "<div" openings gives the number of steps: 8 at version 4.
		assertEquals(sAll, 8, sAll.split("<div").length - 1);
		assertTrue(sAll, sAll.contains("MasterReformHandler") && !sAll.contains("VisualTemplateTitleTag"));
		String sInfo = (String) m_oRun.getParameter("PROCESSORINFO");
		assertTrue(sInfo, sInfo.matches("更新政府信息公开的模板失败[^<]*<br/>导入专题资源和风格失败[^<]*"));
		assertTrue(new DeployCompletedInfoMgr().isCompleted("WCM"));
	}

	@Test
	public void stopEndsTheRunBeforeItsNextStep() throws Exception {
		start("4");
		waitPage();
		DeployerController oSecond = DeployerController.newInstance(null, 0);
		oSecond.start(); // one run at a time: returns at once
		oSecond.join(5000);
		assertFalse(oSecond.isAlive());
		m_oRun.stopRunning();
		assertNull(finish("PAGEURL"));
		assertNull(m_oRun.getParameter("NEEDOPENPAGE")); // ViewApplicationGenHandler did not run
		assertNull(m_oRun.getParameter("PROCESSORFINISHEDFLAG"));
		assertFalse(m_oRun.isRunning());
		// A stopped run does not record WCM as complete.
		assertFalse(new DeployCompletedInfoMgr().isCompleted("WCM"));
	}

	@Test
	public void pageErrorEndsTheWaitWithoutValues() throws Exception {
		start("4");
		// HasError ends the page's wait with no values; the run still finishes, and no step
		// reports a failure.
		answer("HasError=true");
		assertEquals("true", finish("PROCESSORFINISHEDFLAG"));
		assertNull(m_oRun.getParameter("PROCESSORINFO"));
	}

	@Test
	public void finishedStepIsSkippedOnTheNextRun() throws Exception {
		start("4");
		answer("ImportWidgetAndStyle=false");
		assertEquals("true", finish("NEEDOPENPAGE"));
		assertTrue(new DeployerStatusRecorder().getDeployerStatus(ViewApplicationGenHandler.class.getName()).isFinished());
		// Clears the parameters so the second run does not inherit the first run's NEEDOPENPAGE.
		m_oRun.resetParams();
		start("4");
		answer("ImportWidgetAndStyle=false"); // not recorded, so asked again
		// ViewApplicationGenHandler is recorded as finished, so it is skipped and NEEDOPENPAGE
		// stays unset.
		assertNull(finish("NEEDOPENPAGE"));
		assertEquals("true", m_oRun.getParameter("PROCESSORFINISHEDFLAG"));
	}

	@Test
	public void govInfoRunRecordsGovInfo() throws Exception {
		write("WEB-INF/classes/installdeployer/.vbu_before_upgrade", "1");
		// At version 1, type 1 runs without any page to answer and records GOVINFO as the only
		// completed type.
		m_oRun = DeployerController.newInstance(User.findByName("admin"), 1);
		m_oRun.start();
		assertEquals("true", finish("PROCESSORFINISHEDFLAG"));
		assertEquals("GOVINFO", read("WEB-INF/classes/installdeployer/deployercomplete.txt"));
	}

	@Test
	public void badVersionFileStopsTheRun() throws Exception {
		start("x");
		assertEquals("部署失败，未找到升级前系统的版本编号！", finish("PROCESSORINFO"));
		// The run ends before it lists any steps, so ALLMESSAGEINFO is never set.
		assertNull(m_oRun.getParameter("ALLMESSAGEINFO"));
		assertFalse(new DeployCompletedInfoMgr().isCompleted("WCM"));
	}
}
