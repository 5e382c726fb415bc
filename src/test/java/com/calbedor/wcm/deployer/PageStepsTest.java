/*
 * Checks the steps that may block on a page answer: the admin password change, the special widget
 * and style import, and the special data init. answerPage is started before execute, so a step
 * that waits gets its answer, while a step that waits when it should not blocks until the
 * ten-second timeout fails the test. A null BWAITPAGEINPUTPARAMS after a run shows that no wait
 * was asked.
 */
package com.calbedor.wcm.deployer;

import static org.junit.Assert.*;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.util.CMyException;
import com.calbedor.wcm.deployer.domain.impl.for1091sp2.SpecialInitHandler;
import com.calbedor.wcm.deployer.domain.impl.forwcmallversion.AdminPasswordModifyHandler;
import com.calbedor.wcm.deployer.domain.impl.forwcmallversion.SpecialResourcesSyncHandler;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The steps that wait on a page; a wait that should not happen fails by the timeout. */
public class PageStepsTest extends WcmTestSupport {

	/**
	 * The prefix of the special data zips: the widget archive appends "-widget.zip" and the style
	 * archive appends "PageStyle.zip".
	 */
	private static final String DATA = "app/special/data/specialDemoData";

	@Test(timeout = 10000)
	public void adminPasswordTakesThePageValuesWhileTheDefaultStands() throws Exception {
		login();
		Map oParams = newParams();
		// The page answers with the new password and a PASSWORDLEV of 2, and both must be saved on
		// the admin user.
		answerPage(oParams, "NewPassword=n3w!Pwd", "PasswordLev=2");
		new AdminPasswordModifyHandler().execute(oParams);
		User oAdmin = User.findByName("admin");
		assertTrue(oAdmin.passwordIs("n3w!Pwd"));
		assertEquals(2, oAdmin.getPropertyAsInt("PASSWORDLEV"));
		assertEquals("password_reset.jsp", oParams.get("PAGEURL"));
		assertEquals(Boolean.TRUE, status(AdminPasswordModifyHandler.class));
	}

	/** No admin, a deleted or forbidden one, or another password: no page, nothing recorded. */
	@Test(timeout = 10000)
	public void adminPasswordIsLeftOtherwise() throws Exception {
		// The setups build on one another: no user at all, then a deleted admin with the default
		// password, then an admin who is not deleted but is forbidden, and finally an allowed
		// admin with another password.
		String[] arrSetUps = { "DELETE FROM WCMUSER", "INSERT INTO WCMUSER (USERID, USERNAME, PASSWORD, ISDELETED) VALUES (1, 'admin', '"
				+ DEFAULT_PWD + "', 1)", "UPDATE WCMUSER SET ISDELETED = 0, ISFORBIDDEN = 1",
				"UPDATE WCMUSER SET ISFORBIDDEN = 0, PASSWORD = 'other'" };
		for (int i = 0; i < arrSetUps.length; i++) {
			sql(arrSetUps[i]);
			Map oParams = newParams();
			new AdminPasswordModifyHandler().execute(oParams);
			assertNull(arrSetUps[i], oParams.get("BWAITPAGEINPUTPARAMS"));
		}
		assertNull(status(AdminPasswordModifyHandler.class));
	}

	@Test(timeout = 10000)
	public void specialResourcesAreImportedOnceWhenThePageSaysSo() throws Exception {
		// write returns each zip's path, and each logged import must name that path.
		String sWidgets = write(DATA + "-widget.zip", "w"), sStyles = write(DATA + "PageStyle.zip", "s");
		List<String> listCalls = calls(JSPRequestProcessor.class);
		Map oParams = newParams();
		answerPage(oParams, "ImportWidgetAndStyle=true");
		new SpecialResourcesSyncHandler().execute(oParams);
		// The second run gets fresh params and no answer. It must neither wait nor import again,
		// so only two requests are captured, the widgets first.
		new SpecialResourcesSyncHandler().execute(newParams());
		assertEquals(2, listCalls.size());
		assertTrue(listCalls.get(0).contains("【importWidgets】") && listCalls.get(0).contains(sWidgets));
		assertTrue(listCalls.get(1).contains("【importPageStyleZip】") && listCalls.get(1).contains(sStyles));
		assertEquals(Boolean.TRUE, status(SpecialResourcesSyncHandler.class));
	}

	/** "false" imports nothing and asks again next time; a missing data file is reported. */
	@Test(timeout = 10000)
	public void specialResourcesRefusedOrMissing() throws Exception {
		List<String> listCalls = calls(JSPRequestProcessor.class);
		Map oParams = newParams();
		// A "false" answer imports nothing and leaves the status null, so the step asks again on
		// the next run.
		answerPage(oParams, "ImportWidgetAndStyle=false");
		new SpecialResourcesSyncHandler().execute(oParams);
		assertNull(status(SpecialResourcesSyncHandler.class));
		oParams = newParams();
		// A "true" answer with no data files throws. The cause names the widget zip path, FALSE is
		// recorded, and no request is sent.
		answerPage(oParams, "ImportWidgetAndStyle=true");
		try {
			new SpecialResourcesSyncHandler().execute(oParams);
			fail();
		} catch (CMyException e) {
			assertTrue(e.getCause().getMessage().contains(file(DATA + "-widget.zip").getPath()));
		}
		assertEquals(Boolean.FALSE, status(SpecialResourcesSyncHandler.class));
		assertTrue(listCalls.isEmpty());
	}

	/** With a widget: no page, nothing recorded; without: the page, then skipped next time. */
	@Test(timeout = 10000)
	public void specialInitWaitsOnThePageOnlyWithoutWidgets() throws Exception {
		// While a widget row exists, the step neither waits nor records anything.
		sql("INSERT INTO WCMWIDGET (WIDGETID, WNAME) VALUES (1, 'a')");
		Map oParams = newParams();
		new SpecialInitHandler().execute(oParams);
		assertNull(oParams.get("BWAITPAGEINPUTPARAMS"));
		assertNull(status(SpecialInitHandler.class));
		sql("DELETE FROM WCMWIDGET");
		// With no widgets the step waits. answerPage is given no pairs, and the step sets PAGEURL
		// and NEEDOPENPAGE "false".
		answerPage(oParams);
		new SpecialInitHandler().execute(oParams);
		assertEquals("special_data_init.jsp", oParams.get("PAGEURL"));
		assertEquals("false", oParams.get("NEEDOPENPAGE"));
		// A third run with no answer must not block, and TRUE shows that the step was recorded
		// done.
		new SpecialInitHandler().execute(newParams());
		assertEquals(Boolean.TRUE, status(SpecialInitHandler.class));
	}
}
