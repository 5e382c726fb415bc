/*
 * Checks that ClusterDeploySenderUtil.doSend delivers nothing while WCM_CLUSTER_ENABLED is false.
 * The properties are set before the class runs and cleared after it, because the sender reads them
 * at its first send.
 */
package com.calbedor.deployer.framework;

import static org.junit.Assert.*;

import com.calbedor.deployer.DeployerTestSupport;
import com.calbedor.deployer.cluster.ClusterDeploySenderUtil;
import com.calbedor.deployer.cluster.DeployerMsgReciver;
import com.calbedor.deployer.cluster.impl.DeployCompleter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7 with the cluster off (cached at the first send, so a class of its own). */
public class ClusterOffTest extends DeployerTestSupport {

	@BeforeClass
	public static void clusterOff() {
		System.setProperty("WCM_CLUSTER_ENABLED", "false");
		System.setProperty("WCM_CLUSTER_RECEIVERS", DeployerMsgReciver.class.getName());
	}

	@AfterClass
	public static void clearCluster() {
		System.clearProperty("WCM_CLUSTER_ENABLED");
		System.clearProperty("WCM_CLUSTER_RECEIVERS");
	}

	@Test
	public void nothingIsSentWhenTheClusterIsOff() throws Exception {
		ClusterDeploySenderUtil.doSend(DeployCompleter.class, new String[] { file("flag.txt").getPath(), "WCM" });
		// With the cluster off, no receiver hands the message to DeployCompleter, so the flag file
		// it writes never appears.
		assertFalse(file("flag.txt").exists());
	}
}
