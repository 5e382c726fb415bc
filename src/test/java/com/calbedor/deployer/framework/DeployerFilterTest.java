/*
 * Runs DeployerControllerFilter in an embedded Jetty that serves the installation folder as /wcm,
 * and checks with plain HTTP GETs which requests it redirects to the deploy page. Each test writes
 * files under m_oWcmPath and then the upgrade marker .vbu_before_upgrade. It reads back the status
 * code, plus the Location of a redirect, through get().
 */
package com.calbedor.deployer.framework;

import static org.junit.Assert.*;

import com.calbedor.deployer.DeployerTestSupport;
import com.calbedor.deployer.domain.filter.DeployerControllerFilter;
import com.calbedor.deployer.domain.impl.DeployCompletedInfoMgr;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 4: the filter in Jetty, serving the installation folder as /wcm. */
public class DeployerFilterTest extends DeployerTestSupport {

	private Server m_oServer;

	@Before
	public void startJetty() throws Exception {
		write("app/login.html", "login");
		// Port 0 lets Jetty pick a free port; get() reads it back from the first connector.
		m_oServer = new Server(0);
		ServletContextHandler oContext = new ServletContextHandler(m_oServer, "/wcm");
		oContext.setResourceBase(m_oWcmPath.getPath());
		FilterHolder oFilter = oContext.addFilter(DeployerControllerFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		// These init parameters name the folders and file names that pass the filter, and the page
		// it redirects everything else to; the second test shows how each one is matched.
		oFilter.setInitParameter("notAccessFilterPath", "pages/deployer/,images/");
		oFilter.setInitParameter("notAccessFilterJsp", "favicon.ico,login.jsp");
		oFilter.setInitParameter("accessRedictPage", "pages/deployer/deploy.html");
		oContext.addServlet(DefaultServlet.class, "/");
		m_oServer.start();
	}

	@After
	public void stopJetty() throws Exception {
		m_oServer.stop();
	}

	/** @return the status, and the Location of a redirect */
	private String get(String sPath) throws Exception {
		int nPort = ((ServerConnector) m_oServer.getConnectors()[0]).getLocalPort();
		HttpURLConnection oConn = (HttpURLConnection) new URL("http://localhost:" + nPort + sPath).openConnection();
		// Without this the client would follow the 302 and report the deploy page's status instead
		// of the redirect.
		oConn.setInstanceFollowRedirects(false);
		// A redirect gives "302 " followed by its Location, which assertRedirected expects to end
		// in /wcm/pages/deployer/deploy.html; a served file gives just "200".
		String sAnswer = oConn.getResponseCode() + (oConn.getResponseCode() == 302 ? " " + oConn.getHeaderField("Location") : "");
		oConn.disconnect();
		return sAnswer;
	}

	private void assertRedirected(String sPath) throws Exception {
		String sAnswer = get(sPath);
		assertTrue(sPath + ": " + sAnswer, sAnswer.startsWith("302 ") && sAnswer.endsWith("/wcm/pages/deployer/deploy.html"));
	}

	@Test
	public void upgradeKeepsRequestsOnTheDeployPageUntilWCMIsComplete() throws Exception {
		assertEquals("200", get("/wcm/app/login.html")); // a fresh install
		write("WEB-INF/classes/installdeployer/.vbu_before_upgrade", "4");
		assertRedirected("/wcm/app/login.html");
		// Recording GOVINFO alone still redirects; login.html comes back with 200 only once WCM is
		// recorded.
		new DeployCompletedInfoMgr().recordeCompletedInfo("GOVINFO");
		assertRedirected("/wcm/app/login.html");
		new DeployCompletedInfoMgr().recordeCompletedInfo("WCM");
		assertEquals("200", get("/wcm/app/login.html"));
	}

	@Test
	public void excludedFoldersAndFileNamesPass() throws Exception {
		write("WEB-INF/classes/installdeployer/.vbu_before_upgrade", "4");
		write("pages/deployer/deploy.html", "deploy");
		assertEquals("200", get("/wcm/pages/deployer/deploy.html"));
		// A 404 here means the request passed the filter and reached DefaultServlet, which found
		// no file; this holds for the excluded images/ folder and for the excluded file name
		// login.jsp.
		assertEquals("404", get("/wcm/images/a.png"));
		assertEquals("404", get("/wcm/app/x/login.jsp"));
		// a folder counts from the context root; a file name must match whole
		assertRedirected("/wcm/app/images/a.png");
		assertRedirected("/wcm/pages/a.html");
		assertRedirected("/wcm/app/xlogin.jsp");
	}
}
