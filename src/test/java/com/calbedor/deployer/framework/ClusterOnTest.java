/*
 * Sends cluster messages with the cluster on and two receivers. DeployerMsgReciver is expected to
 * hand each message to the class it names, and Keeper stores every content array in s_listMsgs.
 * The first test checks the files the handlers leave behind. The second test drives
 * DeployCompletedInfoMgr and checks the single message it sends when a type completes.
 */
package com.calbedor.deployer.framework;

import static org.junit.Assert.*;

import com.calbedor.deployer.DeployerTestSupport;
import com.calbedor.deployer.cluster.ClusterDeploySenderUtil;
import com.calbedor.deployer.cluster.DeployerMsgReciver;
import com.calbedor.deployer.cluster.impl.DeployCompleter;
import com.calbedor.deployer.cluster.impl.GovInfoUpdater;
import com.calbedor.deployer.domain.impl.DeployCompletedInfoMgr;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7 with the cluster on (cached at the first send, so a class of its own), and job 5's message. */
public class ClusterOnTest extends DeployerTestSupport {

	/**
	 * Shared across tests; the completion test clears it first so that only its own messages
	 * count.
	 */
	private static final List<String[]> s_listMsgs = new Vector<String[]>();

	private static boolean s_bMade = false;

	/** Another node's receiver that keeps what it gets. */
	public static class Keeper extends DeployerMsgReciver {
		public void receive(String sMsgType, String[] arrContent) {
			s_listMsgs.add(arrContent);
		}
	}

	/** No deploy message handler. */
	public static class NoHandler {
		public NoHandler() {
			// Set only if something builds an instance; the first test asserts it stays false.
			s_bMade = true;
		}
	}

	@BeforeClass
	public static void clusterOn() {
		System.setProperty("WCM_CLUSTER_ENABLED", "true");
		System.setProperty("WCM_CLUSTER_RECEIVERS", DeployerMsgReciver.class.getName() + "," + Keeper.class.getName());
	}

	@AfterClass
	public static void clusterOff() {
		System.clearProperty("WCM_CLUSTER_ENABLED");
		System.clearProperty("WCM_CLUSTER_RECEIVERS");
	}

	@Test
	public void receiverHandsEachMessageToItsHandler() throws Exception {
		write("src/a/b.txt", "b");
		ClusterDeploySenderUtil.doSend(DeployCompleter.class, new String[] { file("flag.txt").getPath(), "WCM" });
		ClusterDeploySenderUtil.doSend(GovInfoUpdater.class, new String[] { file("src").getPath(), file("dst").getPath() });
		// NoHandler is not a deploy message handler, so the receiver is expected to skip it
		// without constructing one.
		ClusterDeploySenderUtil.doSend(NoHandler.class, new String[0]);
		assertEquals("WCM", read("flag.txt"));
		assertEquals("b", read("dst/a/b.txt"));
		assertFalse("no handler made", s_bMade);
	}

	@Test
	public void completionSendsTheWholeNewContent() throws Exception {
		write("WEB-INF/classes/installdeployer/.vbu_before_upgrade", "4");
		String sFlag = write("WEB-INF/classes/installdeployer/deployercomplete.txt", "GOVINFO");
		s_listMsgs.clear();
		new DeployCompletedInfoMgr().recordeCompletedInfo("WCM");
		new DeployCompletedInfoMgr().recordeCompletedInfo("govinfo"); // known: nothing sent
		// Only the WCM record sends a message. It carries the handler class, the flag file path
		// and the whole new content: GOVINFO, already in the file, with WCM appended.
		assertEquals(1, s_listMsgs.size());
		String[] arrMsg = s_listMsgs.get(0);
		assertEquals(3, arrMsg.length);
		assertEquals(DeployCompleter.class.getName(), arrMsg[0]);
		assertEquals(new File(sFlag), new File(arrMsg[1]));
		assertEquals("GOVINFO,WCM", arrMsg[2]);
	}
}
