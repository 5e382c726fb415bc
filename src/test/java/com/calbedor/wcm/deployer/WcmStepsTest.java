/*
 * These tests check that each deployer step whose work is one call of a host service makes that
 * call only once and then records itself finished, so a second run does nothing. runsOnce holds
 * the common pattern: run a handler twice with fresh params, expect one call whose text ends with
 * the expected argument, and expect a finished status. The view and widget tests first insert rows
 * with sql and expect one call per row. The failure test sets m_bServiceDown, expects every step
 * to throw and be recorded unfinished, then clears the flag and expects one rerun to finish each
 * step.
 */
package com.calbedor.wcm.deployer;

import static org.junit.Assert.*;

import com.calbedor.components.common.publish.widget.MasterReformTool;
import com.calbedor.components.common.publish.widget.WidgetFixedParamProcessor;
import com.calbedor.deployer.domain.IDeployerHandler;
import com.calbedor.infra.util.CMyException;
import com.calbedor.tools.CommonResourceBuilder;
import com.calbedor.wcm.deployer.domain.impl.for1091sp1.SynSiteMemToObjMemHandler;
import com.calbedor.wcm.deployer.domain.impl.for1096.MasterReformHandler;
import com.calbedor.wcm.deployer.domain.impl.for1096.RegionRightUpdateHandler;
import com.calbedor.wcm.deployer.domain.impl.forwcmallversion.RuntimeGenHandler;
import com.calbedor.wcm.deployer.domain.impl.forwcmallversion.ViewApplicationGenHandler;
import com.calbedor.wcm.deployer.domain.impl.forwcmallversion.WidgetFixedParamAddHandler;
import com.calbedor.webframework.controler.JSPRequestProcessor;
import com.trsupdate.AccessRightUpdater;
import com.trsupdate.RegionRightUpdater;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The steps whose work is a call of a host service. */
public class WcmStepsTest extends WcmTestSupport {

	@Before
	public void setUpAdmin() throws Exception {
		// Each test needs the admin logged in on this thread, and WcmTestSupport's @After clears
		// it again.
		login();
	}

	/** Runs the step twice: the service is asked once, with sAsked, and the step recorded finished. */
	private void runsOnce(IDeployerHandler oHandler, Class oService, String sAsked) throws Exception {
		// The list is taken before either run, so it counts the calls of both runs.
		List<String> listCalls = calls(oService);
		oHandler.execute(newParams());
		// The second run must find the recorded status finished and skip the service, which the
		// size of 1 checks.
		oHandler.execute(newParams());
		assertEquals(1, listCalls.size());
		// The call text is the assert message, so a failure shows what was asked; for
		// MasterReformTool the text ends with the user id after the colon, here admin id 1 from
		// login.
		assertTrue(listCalls.get(0), listCalls.get(0).endsWith(sAsked));
		assertEquals(Boolean.TRUE, status(oHandler.getClass()));
	}

	@Test
	public void synSiteMembersUpdatesAccessRightsOnce() throws Exception {
		runsOnce(new SynSiteMemToObjMemHandler(), AccessRightUpdater.class, "：1");
	}

	@Test
	public void masterReformRunsOnce() throws Exception {
		runsOnce(new MasterReformHandler(), MasterReformTool.class, "：1");
	}

	@Test
	public void regionRightUpdateRunsOnce() throws Exception {
		runsOnce(new RegionRightUpdateHandler(), RegionRightUpdater.class, "：1");
	}

	@Test
	public void runtimeGenBuildsTheAppFolderOnce() throws Exception {
		// The suffix is the app folder under m_oWcmPath with a trailing separator inside 【】, for
		// example 【/wcm/app/】 when m_oWcmPath is /wcm on Unix.
		runsOnce(new RuntimeGenHandler(), CommonResourceBuilder.class, "【" + new File(m_oWcmPath, "app") + File.separator + "】");
	}

	@Test
	public void viewApplicationGenAsksEveryViewOnce() throws Exception {
		// Two views with ids 2 and 39 give the two calls expected below, in that order.
		sql("INSERT INTO XWCMVIEWINFO (VIEWINFOID, VIEWNAME) VALUES (2, 'A'), (39, 'G')");
		List<String> listCalls = calls(JSPRequestProcessor.class);
		// One params map serves both runs, so the NEEDOPENPAGE flag the step sets can be read
		// afterwards.
		Map oParams = newParams();
		new ViewApplicationGenHandler().execute(oParams);
		// A new handler instance still makes no call, so "already done" comes from the recorded
		// status and not from handler state.
		new ViewApplicationGenHandler().execute(oParams);
		assertEquals(2, listCalls.size());
		assertTrue(listCalls.get(0).contains("【createViewRelation】") && listCalls.get(0).contains("viewIds=2"));
		assertTrue(listCalls.get(1).contains("viewIds=39"));
		assertEquals("true", oParams.get("NEEDOPENPAGE"));
		assertEquals(Boolean.TRUE, status(ViewApplicationGenHandler.class));
	}

	@Test
	public void widgetFixedParamsGoToEveryWidget() throws Exception {
		sql("INSERT INTO WCMWIDGET (WIDGETID, WNAME) VALUES (1, 'a'), (2, 'b')");
		List<String> listCalls = calls(WidgetFixedParamProcessor.class);
		// Run once only, with no status check: one call per widget row, ids 1 then 2.
		new WidgetFixedParamAddHandler().execute(newParams());
		assertEquals(2, listCalls.size());
		assertTrue(listCalls.get(0).contains("【1】") && listCalls.get(1).contains("【2】"));
	}

	/** A failing service leaves each step recorded unfinished; the next run does it. */
	@Test
	public void failedStepIsRecordedUnfinishedAndRunAgain() throws Exception {
		sql("INSERT INTO XWCMVIEWINFO (VIEWINFOID, VIEWNAME) VALUES (2, 'A')");
		// The two arrays are paired by index, with service i being the one that handler i calls.
		Class[] arrServices = { AccessRightUpdater.class, MasterReformTool.class, RegionRightUpdater.class,
				CommonResourceBuilder.class, JSPRequestProcessor.class };
		IDeployerHandler[] arrHandlers = { new SynSiteMemToObjMemHandler(), new MasterReformHandler(),
				new RegionRightUpdateHandler(), new RuntimeGenHandler(), new ViewApplicationGenHandler() };
		List[] arrCalls = new List[arrServices.length];
		m_bServiceDown = true;
		for (int i = 0; i < arrHandlers.length; i++) {
			arrCalls[i] = calls(arrServices[i]);
			try {
				// fail() catches a step that swallows the service failure instead of throwing
				// CMyException.
				arrHandlers[i].execute(newParams());
				fail(arrHandlers[i].getClass().getName());
			} catch (CMyException e) {
				// FALSE rather than null: a status is recorded, but as unfinished.
				assertEquals(arrHandlers[i].getClass().getName(), Boolean.FALSE, status(arrHandlers[i].getClass()));
			}
		}
		m_bServiceDown = false;
		for (int i = 0; i < arrHandlers.length; i++) {
			arrHandlers[i].execute(newParams());
			// The list dates from before the failing run, so a size of 1 expects the down service
			// to have recorded nothing and the rerun to have asked once.
			assertEquals(1, arrCalls[i].size());
			assertEquals(Boolean.TRUE, status(arrHandlers[i].getClass()));
		}
	}
}
