/*
 * Checks the stat updater for the WORKFLOW_APPLYFORM host. A fresh run must add the host, six
 * views with their field maps and two include relations, and record TRUE. The VIEWS, RELATIONS and
 * HOSTS queries render the tables as strings ordered by STATVIEWID, so a whole table is compared
 * in one assertion. WCM_DB_TYPE is set by some tests and cleared after each one, since type 1
 * changes how existing views are treated and "oracle" makes the run fail.
 */
package com.calbedor.wcm.deployer;

import static org.junit.Assert.*;

import com.calbedor.infra.util.CMyException;
import com.calbedor.wcm.deployer.domain.impl.for1091sp2.GovInfoStatUpdatorHandler;

import org.junit.After;
import org.junit.Test;

/** GovInfoStatUpdatorHandler: the WORKFLOW_APPLYFORM stat host, its views, fields and relations. */
public class StatUpdateTest extends WcmTestSupport {

	/** name=type/fields of each view, by id */
	private static final String VIEWS = "select listagg(VIEWNAME || '=' || VIEWTYPE || '/' || (select count(*) from "
			+ "WCMSTATFIELDMAP f where f.STATVIEWID = v.STATVIEWID), ',') within group (order by STATVIEWID) from WCMSTATVIEW v";

	/**
	 * Each view that includes others appears as id:INCLUDEVIEWS, and the entries are joined by
	 * ';'.
	 */
	private static final String RELATIONS = "select listagg(STATVIEWID || ':' || INCLUDEVIEWS, ';') within group "
			+ "(order by STATVIEWID) from WCMSTATVIEW where INCLUDEVIEWS is not null";

	private static final String HOSTS = "select count(*) from WCMSTATHOST where HOSTNAME = 'WORKFLOW_APPLYFORM'";

	@After
	public void resetDbType() {
		System.clearProperty("WCM_DB_TYPE");
	}

	@Test
	public void freshRunAddsHostSixViewsFieldsAndRelations() throws Exception {
		new GovInfoStatUpdatorHandler().execute(newParams());
		assertEquals("1", query(HOSTS));
		// Read "WCMSTAT_WORKFLOW_APPUSR_GEN=1/4" as type 1 with four field maps. The two general
		// views are type 1 with four fields, and the four process and startup views are type 2
		// with two fields each.
		assertEquals("WCMSTAT_WORKFLOW_APPUSR_GEN=1/4,WCMSTAT_APPLYFORM_USER_PROCESS=2/2,WCMSTAT_APPLYFORM_USER_STARTUP=2/2,"
				+ "WCMSTAT_WORKFLOW_APPGRP_GEN=1/4,WCMSTAT_APPLYFORM_GROUP_PROCESS=2/2,WCMSTAT_APPLYFORM_GROUP_STARTUP=2/2",
				query(VIEWS));
		// View 1 includes views 2 and 3, and view 4 includes views 5 and 6.
		assertEquals("1:2,3;4:5,6", query(RELATIONS));
		assertEquals(Boolean.TRUE, status(GovInfoStatUpdatorHandler.class));
	}

	@Test
	public void finishedRunIsSkippedAndARerunAddsNothing() throws Exception {
		new GovInfoStatUpdatorHandler().execute(newParams());
		String sViews = query(VIEWS);
		// With the host deleted, a rerun must not restore it, because the recorded status makes
		// the step skip.
		sql("DELETE FROM WCMSTATHOST");
		new GovInfoStatUpdatorHandler().execute(newParams());
		assertEquals("0", query(HOSTS));
		// Deleting this file erases the recorded status. The next run then adds the host again,
		// but adds no second copy of the views or relations.
		assertTrue(file("WEB-INF/classes/installdeployer/deployerLogger.txt").delete());
		new GovInfoStatUpdatorHandler().execute(newParams());
		assertEquals("1", query(HOSTS));
		assertEquals(sViews, query(VIEWS));
		assertEquals("1:2,3;4:5,6", query(RELATIONS));
	}

	/** Database type 1 names the older user view WCMSTAT_WFAPPLY_USER_GENERAL. */
	@Test
	public void olderViewsAreRenamed() throws Exception {
		System.setProperty("WCM_DB_TYPE", "1");
		// Rows 1 to 3 belong to the host. Row 1 keeps its old name under type 1, while
		// USER_PROCESS and the lower-case user_startup are renamed. Row 4 belongs to OTHER and row
		// 5 is type 1, and both are left as they were.
		sql("INSERT INTO WCMSTATVIEW (STATVIEWID, VIEWNAME, VIEWTYPE, STATHOST) VALUES (1, 'WCMSTAT_WFAPPLY_USER_GENERAL', 1, "
				+ "'WORKFLOW_APPLYFORM'), (2, 'WCMSTAT_USER_PROCESS', 2, 'WORKFLOW_APPLYFORM'), (3, 'wcmstat_user_startup', 2, "
				+ "'WORKFLOW_APPLYFORM'), (4, 'WCMSTAT_GROUP_PROCESS', 2, 'OTHER'), (5, 'WCMSTAT_GROUP_STARTUP', 1, 'WORKFLOW_APPLYFORM')");
		new GovInfoStatUpdatorHandler().execute(newParams());
		// The existing rows gain no field maps and show /0. The three group views are added as ids
		// 6 to 8, so the only relation is 6:7,8.
		assertEquals("WCMSTAT_WFAPPLY_USER_GENERAL=1/0,WCMSTAT_APPLYFORM_USER_PROCESS=2/0,WCMSTAT_APPLYFORM_USER_STARTUP=2/0,"
				+ "WCMSTAT_GROUP_PROCESS=2/0,WCMSTAT_GROUP_STARTUP=1/0,WCMSTAT_WORKFLOW_APPGRP_GEN=1/4,"
				+ "WCMSTAT_APPLYFORM_GROUP_PROCESS=2/2,WCMSTAT_APPLYFORM_GROUP_STARTUP=2/2", query(VIEWS));
		assertEquals("6:7,8", query(RELATIONS));
	}

	@Test
	public void failedRunIsRecordedUnfinished() throws Exception {
		// An unknown database type makes the run throw and record FALSE.
		System.setProperty("WCM_DB_TYPE", "oracle");
		try {
			new GovInfoStatUpdatorHandler().execute(newParams());
			fail();
		} catch (CMyException e) {
			assertEquals(Boolean.FALSE, status(GovInfoStatUpdatorHandler.class));
		}
	}
}
