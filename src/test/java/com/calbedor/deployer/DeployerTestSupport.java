package com.calbedor.deployer;

import com.calbedor.deployer.domain.DeployerController;
import com.calbedor.infra.discover.DiscoveryFactory;
import com.calbedor.infra.discover.util.DiscoveryServletHelper;
import com.calbedor.infra.persistent.db.DBManager;
import com.calbedor.infra.util.CMyFile;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * The host as the tests set it up: a fresh installation folder (WCM_PATH), an empty database and
 * the discovery over the deployer's classes; and the wizard pages answered from another thread.
 */
public abstract class DeployerTestSupport {

	@Rule
	public TemporaryFolder m_oTemp = new TemporaryFolder();

	protected File m_oWcmPath;

	/** While true, every stand-in service watched by calls() throws. */
	protected volatile boolean m_bServiceDown;

	private List<Logger> m_listWatched = new ArrayList<Logger>();

	@Before
	public void setUpHost() throws Exception {
		m_oWcmPath = m_oTemp.newFolder("wcm");
		new File(m_oWcmPath, "WEB-INF/classes/installdeployer").mkdirs();
		System.setProperty("WCM_PATH", m_oWcmPath.getPath());
		sql("DROP ALL OBJECTS");
		sql("RUNSCRIPT FROM 'classpath:/wcm-schema.sql' CHARSET 'UTF-8'");
		DeployerController.newInstance(null).resetParams();
		DiscoveryServletHelper.setDiscovery(DiscoveryFactory.create(new File[0], new File[] { new File("target/classes") }));
	}

	@After
	public void unwatch() {
		for (Logger oLogger : m_listWatched) {
			oLogger.removeAllAppenders();
		}
	}

	/** @return what the stand-in services log from now on, one message a call */
	protected List<String> calls(Class... arrServices) {
		final List<String> listCalls = Collections.synchronizedList(new ArrayList<String>());
		AppenderSkeleton oAppender = new AppenderSkeleton() {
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
		};
		for (int i = 0; i < arrServices.length; i++) {
			Logger.getLogger(arrServices[i]).addAppender(oAppender);
			m_listWatched.add(Logger.getLogger(arrServices[i]));
		}
		return listCalls;
	}

	protected File file(String sRelPath) {
		return new File(m_oWcmPath, sRelPath);
	}

	protected String write(String sRelPath, String sContent) throws Exception {
		CMyFile.writeFile(file(sRelPath).getPath(), sContent);
		return file(sRelPath).getPath();
	}

	protected String read(String sRelPath) throws Exception {
		return CMyFile.readFile(file(sRelPath).getPath());
	}

	protected static void sql(String sSQL, Object... arrValues) throws Exception {
		Connection oConn = DBManager.getDBManager().getConnection();
		try {
			prepare(oConn, sSQL, arrValues).execute();
		} finally {
			oConn.close();
		}
	}

	/**
	 * @return the first column of the first row as text, or null
	 */
	protected static String query(String sSQL, Object... arrValues) throws Exception {
		Connection oConn = DBManager.getDBManager().getConnection();
		try {
			ResultSet oRs = prepare(oConn, sSQL, arrValues).executeQuery();
			return oRs.next() ? oRs.getString(1) : null;
		} finally {
			oConn.close();
		}
	}

	private static PreparedStatement prepare(Connection oConn, String sSQL, Object[] arrValues) throws Exception {
		PreparedStatement oStmt = oConn.prepareStatement(sSQL);
		for (int i = 0; i < arrValues.length; i++) {
			oStmt.setObject(i + 1, arrValues[i]);
		}
		return oStmt;
	}

	protected static Map newParams() {
		return Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Answers the next page the way the page does: waits until BWAITPAGEINPUTPARAMS is "true",
	 * puts the KEY=VALUE pairs under upper-cased keys, then sets BWAITPAGEINPUTPARAMS to "false".
	 */
	protected static Thread answerPage(final Map oParams, final String... arrKeyValues) {
		Thread oPage = new Thread() {
			public void run() {
				while (!"true".equals(oParams.get("BWAITPAGEINPUTPARAMS"))) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
				for (int i = 0; i < arrKeyValues.length; i++) {
					int nEqual = arrKeyValues[i].indexOf('=');
					oParams.put(arrKeyValues[i].substring(0, nEqual).toUpperCase(), arrKeyValues[i].substring(nEqual + 1));
				}
				oParams.put("BWAITPAGEINPUTPARAMS", "false");
			}
		};
		oPage.setDaemon(true);
		oPage.start();
		return oPage;
	}
}
