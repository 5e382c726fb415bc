package com.calbedor.deployer.example;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.DeployerController;
import com.calbedor.infra.persistent.db.DBManager;
import com.calbedor.infra.util.CMyString;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The example start: does the host's part of a deploy run and no more. It runs the installation
 * folder (WCM_PATH) as the /wcm web application in Jetty, so that its WEB-INF/web.xml registers
 * DeployerControllerFilter, logs in admin, starts a DeployerController of the type given (0 WCM,
 * 1 govinfo) and plays the wizard pages on the console.
 */
public class DeployerStart {
	private static Logger logger = Logger.getLogger(DeployerStart.class);

	private static List<String> m_listDescs = new ArrayList<String>();

	public static void main(String[] args) throws Exception {
		int nType = args.length > 0 ? Integer.parseInt(args[0]) : DeployerConstants.TYPE_WCM;
		String sWcmPath = new File(System.getProperty("WCM_PATH")).getAbsolutePath();
		System.setProperty("WCM_PATH", sWcmPath);
		loadSampleRows(sWcmPath);

		Server oServer = new Server(Integer.parseInt(System.getProperty("WCM_HTTP_PORT", "8080")));
		WebAppContext oWebApp = new WebAppContext(sWcmPath, "/wcm");
		oWebApp.setParentLoaderPriority(true);
		oServer.setHandler(oWebApp);
		oServer.start();
		System.out.println("WCM is at http://localhost:" + oServer.getURI().getPort() + "/wcm/");

		User oAdmin = User.findByName("admin");
		DeployerController oController = DeployerController.newInstance(oAdmin, nType);
		oController.start();
		BufferedReader oIn = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		playPages(oController, oIn);

		System.out.println(DeployerConstants.PROCESSOR_FINISHED_FLAG + "="
				+ oController.getParameter(DeployerConstants.PROCESSOR_FINISHED_FLAG));
		System.out.println(DeployerConstants.PROCESSOR_INFO + "="
				+ CMyString.showNull((String) oController.getParameter(DeployerConstants.PROCESSOR_INFO), ""));
		System.out.println("Press Enter to stop Jetty.");
		oIn.readLine();
		oServer.stop();
	}

	/**
	 * Runs WEB-INF/sample-data.sql of the installation once, into an empty database.
	 */
	private static void loadSampleRows(String sWcmPath) throws Exception {
		File oData = new File(sWcmPath, "WEB-INF" + File.separator + "sample-data.sql");
		DBManager oDBManager = DBManager.getDBManager();
		if (!oData.exists() || oDBManager.sqlExecuteIntQuery("select count(*) from WCMUSER") > 0) {
			return;
		}
		Connection oConn = oDBManager.getConnection();
		try {
			oConn.createStatement().execute("RUNSCRIPT FROM '" + oData.getAbsolutePath().replace("'", "''")
					+ "' CHARSET 'UTF-8'");
		} finally {
			oDBManager.freeConnection(oConn);
		}
		logger.info("已导入示例数据【" + oData.getAbsolutePath() + "】");
	}

	/**
	 * Prints each step as it starts and answers each page the way the page would: the values
	 * typed as KEY=VALUE lines up to an empty line, then BWAITPAGEINPUTPARAMS set to "false".
	 */
	private static void playPages(DeployerController oController, BufferedReader oIn) throws Exception {
		List<String> listSteps = null;
		int nPrinted = 0;
		while (oController.isAlive()) {
			String sAll = (String) oController.getParameter(DeployerConstants.ALLMESSAGE_INFO);
			if (listSteps == null && sAll != null) {
				listSteps = parseSteps(sAll);
			}
			if (listSteps != null) {
				nPrinted = printSteps(listSteps, nPrinted,
						listSteps.indexOf(oController.getParameter(DeployerConstants.CURR_CLASS_NAME)));
			}
			if ("true".equals(oController.getParameter(DeployerConstants.B_WAIT_PAGE_INPUT_PARAMS))) {
				System.out.println("Page: " + oController.getParameter(DeployerConstants.PROCESSOR_PAGE_URL)
						+ "  (type KEY=VALUE lines, then an empty line)");
				String sLine = oIn.readLine();
				while (sLine != null && sLine.trim().length() > 0) {
					int nEqual = sLine.indexOf('=');
					if (nEqual > 0) {
						oController.setParameter(sLine.substring(0, nEqual).trim(), sLine.substring(nEqual + 1).trim());
					}
					sLine = oIn.readLine();
				}
				if (sLine == null) {
					System.out.println("No more input: the run is stopped.");
					oController.stopRunning();
					oController.join();
					return;
				}
				oController.setParameter(DeployerConstants.B_WAIT_PAGE_INPUT_PARAMS, "false");
			}
			Thread.sleep(20);
		}
		if (listSteps != null && "true".equals(oController.getParameter(DeployerConstants.PROCESSOR_FINISHED_FLAG))) {
			printSteps(listSteps, nPrinted, listSteps.size() - 1);
		}
	}

	/**
	 * The steps run in the order of ALLMESSAGE_INFO, so every step up to the current one has
	 * started.
	 */
	private static int printSteps(List<String> listSteps, int nPrinted, int nCurrent) {
		for (; nPrinted <= nCurrent; nPrinted++) {
			System.out.println("Step " + (nPrinted + 1) + "/" + listSteps.size() + ": " + listSteps.get(nPrinted)
					+ " (" + m_listDescs.get(nPrinted) + ")");
		}
		return nPrinted;
	}

	private static List<String> parseSteps(String sAllMessage) {
		List<String> listSteps = new ArrayList<String>();
		Matcher oMatcher = Pattern.compile("currclassname=\"([^\"]+)\">([^<]*)</div>").matcher(sAllMessage);
		while (oMatcher.find()) {
			listSteps.add(oMatcher.group(1));
			m_listDescs.add(oMatcher.group(2));
		}
		return listSteps;
	}
}
