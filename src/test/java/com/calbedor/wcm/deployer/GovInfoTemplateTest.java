/*
 * Checks that the govinfo updater and the template-copy step copy application/govinfo/template
 * into application/<viewid>/template for views named GovInfo. Both steps must record a status and
 * skip once they are done. templates writes an index page and a nested css file, and copied checks
 * that both arrived. calls captures the JSPRequestProcessor requests, and status reads the
 * recorded result: TRUE, FALSE or null when nothing was recorded.
 */
package com.calbedor.wcm.deployer;

import static org.junit.Assert.*;

import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.wcm.deployer.domain.impl.for1091sp2.GovInfoUpdatorHandler;
import com.calbedor.wcm.deployer.domain.impl.forwcmallversion.GovInfoTemplateCopyHandler;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.util.List;

import org.junit.Test;

/** The govinfo templates copied into app/application/<viewid>/template/. */
public class GovInfoTemplateTest extends WcmTestSupport {

	/**
	 * The source tree sits in the app folder sApp. The nested css folder shows that subfolders are
	 * copied too.
	 */
	private void templates(String sApp) throws Exception {
		write(sApp + "/application/govinfo/template/index.html", "I");
		write(sApp + "/application/govinfo/template/css/a.css", "C");
	}

	/**
	 * True only when both files reached that view's template folder and the css kept its text "C".
	 */
	private boolean copied(String sApp, int nViewId) throws Exception {
		String sPath = sApp + "/application/" + nViewId + "/template/";
		return file(sPath + "index.html").exists() && "C".equals(read(sPath + "css/a.css"));
	}

	@Test
	public void updatorCopiesToViews39And43AndAsksTheirApplicationOnce() throws Exception {
		// Views 39 and 43 must get copies, while view 2 does not, although it is also named
		// GovInfo.
		sql("INSERT INTO XWCMVIEWINFO (VIEWINFOID, VIEWNAME) VALUES (2, 'GovInfo'), (39, 'GovInfo'), (43, 'GovInfo')");
		templates("app");
		List<String> listCalls = calls(JSPRequestProcessor.class);
		new GovInfoUpdatorHandler().execute(newParams());
		// The second run must add no request, so createViewRelation is sent once, with ViewIds
		// 39,43.
		new GovInfoUpdatorHandler().execute(newParams());
		assertTrue(copied("app", 39) && copied("app", 43) && !file("app/application/2").exists());
		assertEquals(1, listCalls.size());
		assertTrue(listCalls.get(0).contains("【createViewRelation】") && listCalls.get(0).contains("ViewIds=39,43}"));
		assertEquals(Boolean.TRUE, status(GovInfoUpdatorHandler.class));
	}

	/** Only a view named GovInfo counts; the app folder is APP_PATH_NAME's. */
	@Test
	public void updatorTakesViewsNamedGovInfoInTheConfiguredApp() throws Exception {
		// View 39 is named Article and is skipped. The app folder is "web", taken from
		// APP_PATH_NAME instead of the default app.
		sql("INSERT INTO XWCMVIEWINFO (VIEWINFOID, VIEWNAME) VALUES (39, 'Article'), (43, 'GovInfo')");
		sql("INSERT INTO WCMCONFIG (CONFIGID, CKEY, CVALUE) VALUES (1, 'APP_PATH_NAME', 'web')");
		templates("web");
		List<String> listCalls = calls(JSPRequestProcessor.class);
		new GovInfoUpdatorHandler().execute(newParams());
		assertTrue(copied("web", 43) && !file("web/application/39").exists());
		assertTrue(listCalls.get(0).contains("ViewIds=43}"));
	}

	@Test
	public void updatorWithoutViewsOrTemplates() throws Exception {
		sql("INSERT INTO XWCMVIEWINFO (VIEWINFOID, VIEWNAME) VALUES (39, 'A'), (43, 'A')");
		List<String> listCalls = calls(JSPRequestProcessor.class);
		// With no view named GovInfo, the step records nothing, so the next run tries again.
		new GovInfoUpdatorHandler().execute(newParams());
		assertNull(status(GovInfoUpdatorHandler.class));
		// View 43 now qualifies, but no templates were written, so the run throws and records
		// FALSE. Neither run sends a request.
		sql("UPDATE XWCMVIEWINFO SET VIEWNAME = 'GovInfo' WHERE VIEWINFOID = 43");
		try {
			new GovInfoUpdatorHandler().execute(newParams());
			fail();
		} catch (CMyException e) {
			assertEquals(Boolean.FALSE, status(GovInfoUpdatorHandler.class));
		}
		assertTrue(listCalls.isEmpty());
	}

	/** The first two views named GovInfo by id, and no others. */
	@Test
	public void templateCopyGoesToTheViewsFinderFindsOnce() throws Exception {
		// Views 7 and 9 are the two lowest ids among the GovInfo views, so they get copies. View
		// 12 gets none, and neither does view 2, which is named Article.
		sql("INSERT INTO XWCMVIEWINFO (VIEWINFOID, VIEWNAME) VALUES (2, 'Article'), (12, 'GovInfo'), (9, 'GovInfo'), (7, 'GovInfo')");
		templates("app");
		new GovInfoTemplateCopyHandler().execute(newParams());
		assertTrue(copied("app", 7) && copied("app", 9));
		assertFalse(file("app/application/12").exists() || file("app/application/2").exists());
		assertEquals(Boolean.TRUE, status(GovInfoTemplateCopyHandler.class));
		// With view 7's copy deleted, a rerun must not recreate it, because the recorded TRUE
		// makes the step skip.
		CMyFile.deleteDir(file("app/application/7").getPath());
		new GovInfoTemplateCopyHandler().execute(newParams());
		assertFalse(file("app/application/7").exists());
	}

	@Test
	public void templateCopyWithoutViewsOrTemplates() throws Exception {
		// Without any view, the status stays null. With a view but no templates, the step throws,
		// and any status other than TRUE is accepted.
		new GovInfoTemplateCopyHandler().execute(newParams());
		assertNull(status(GovInfoTemplateCopyHandler.class));
		sql("INSERT INTO XWCMVIEWINFO (VIEWINFOID, VIEWNAME) VALUES (7, 'GovInfo')");
		try {
			new GovInfoTemplateCopyHandler().execute(newParams());
			fail();
		} catch (CMyException e) {
			assertNotEquals(Boolean.TRUE, status(GovInfoTemplateCopyHandler.class));
		}
	}
}
