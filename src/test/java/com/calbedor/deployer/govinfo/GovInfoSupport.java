package com.calbedor.deployer.govinfo;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.components.common.publish.domain.distribute.FileDistributeShip;
import com.calbedor.deployer.DeployerTestSupport;
import com.calbedor.deployer.domain.IDeployerHandler;
import com.calbedor.infra.util.CMyException;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * A govinfo step run as the controller runs it: admin logged in, the page answered from another
 * thread, what the host's services were asked captured from their log.
 */
public abstract class GovInfoSupport extends DeployerTestSupport {

	@Rule
	public Timeout m_oTimeout = Timeout.seconds(30);

	protected List<String> m_listLog;

	@Before
	public void setUpGovInfo() throws Exception {
		sql("insert into WCMUSER (USERID, USERNAME) values (1, 'admin')");
		ContextHelper.initContext(User.findByName("admin"));
		m_listLog = calls(JSPRequestProcessor.class, FileDistributeShip.class);
	}

	/**
	 * @return the params with GOVINFONEEDINIT set, as the page sets it, and the KEY=VALUE pairs
	 */
	protected static Map govParams(String... arrKeyValues) {
		Map oParams = newParams();
		oParams.put("GOVINFONEEDINIT", "true");
		for (String sPair : arrKeyValues) {
			oParams.put(sPair.substring(0, sPair.indexOf('=')), sPair.substring(sPair.indexOf('=') + 1));
		}
		return oParams;
	}

	/**
	 * Runs the step; if it waits, the page answers with the KEY=VALUE pairs.
	 * @return the message of its failure, or null
	 */
	protected static String run(IDeployerHandler oStep, Map oParams, String... arrAnswer) {
		Thread oPage = answerPage(oParams, arrAnswer);
		try {
			oStep.execute(oParams);
			return null;
		} catch (CMyException e) {
			return e.getMessage();
		} finally {
			oPage.interrupt();
		}
	}

	/**
	 * @return the index of the first log line holding all parts, -1 for none
	 */
	protected int logged(String... arrParts) {
		for (int i = 0; i < m_listLog.size(); i++) {
			boolean bAll = true;
			for (String sPart : arrParts) {
				bAll &= m_listLog.get(i).contains(sPart);
			}
			if (bAll) {
				return i;
			}
		}
		return -1;
	}
}
