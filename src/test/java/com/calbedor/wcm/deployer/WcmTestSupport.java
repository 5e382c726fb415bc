package com.calbedor.wcm.deployer;

import com.calbedor.cms.ContextHelper;
import com.calbedor.deployer.DeployerTestSupport;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;

import org.junit.After;

/** The WCM steps' tests: the login and the recorded status. */
public abstract class WcmTestSupport extends DeployerTestSupport {

	protected static final String DEFAULT_PWD = "12b3f5dbb6f2cdbf86baeb2aa66879ef5bd3d29046bc29299e25b5fbf07f06b2";

	@After
	public void logout() {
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
}
