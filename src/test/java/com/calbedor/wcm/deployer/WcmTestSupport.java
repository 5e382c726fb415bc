package com.calbedor.wcm.deployer;

import com.calbedor.cms.ContextHelper;
import com.calbedor.deployer.DeployerTestSupport;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;

/** The WCM steps' tests: the login, the recorded status, the calls of a stand-in service. */
public abstract class WcmTestSupport extends DeployerTestSupport {

	protected static final String DEFAULT_PWD = "12b3f5dbb6f2cdbf86baeb2aa66879ef5bd3d29046bc29299e25b5fbf07f06b2";

	/** While true, every stand-in service watched by calls() throws. */
	protected volatile boolean m_bServiceDown;

	private List<Logger> m_listWatched = new ArrayList<Logger>();

	@After
	public void unwatch() {
		for (Logger oLogger : m_listWatched) {
			oLogger.removeAllAppenders();
		}
		ContextHelper.clear();
	}

	/** Inserts admin (id 1, default password) and logs it in on this thread. */
	protected static void login() throws Exception {
		sql("INSERT INTO WCMUSER (USERID, USERNAME, PASSWORD) VALUES (1, 'admin', ?)", DEFAULT_PWD);
		ContextHelper.initContext(com.calbedor.cms.auth.persistent.User.findByName("admin"));
	}

	/** @return the recorded finished flag of the step, null when none is recorded */
	protected static Boolean status(Class oHandler) {
		DeployerStatus oStatus = new DeployerStatusRecorder().getDeployerStatus(oHandler.getName());
		return oStatus == null ? null : Boolean.valueOf(oStatus.isFinished());
	}

	/** @return what the stand-in service logs from now on, one message a call */
	protected List<String> calls(Class oService) {
		final List<String> listCalls = Collections.synchronizedList(new ArrayList<String>());
		Logger oLogger = Logger.getLogger(oService);
		oLogger.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent oEvent) {
				if (m_bServiceDown) {
					throw new IllegalStateException("service down");
				}
				listCalls.add(String.valueOf(oEvent.getMessage()));
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		m_listWatched.add(oLogger);
		return listCalls;
	}
}
