/*
 * Checks the rules the framework rests on, through its public calls. It covers which handlers
 * DeployerHandlerFactory returns for a version and a type, where it discovers classes, and how
 * given names reorder them. It also checks how DeployCompletedInfoMgr records completion and how
 * DeployerStatusRecorder keeps step status across instances. The factory tests read handler class
 * names through names() and compare counts or lists.
 */
package com.calbedor.deployer.framework;

import static org.junit.Assert.*;

import com.calbedor.deployer.DeployerTestSupport;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.impl.DeployCompletedInfoMgr;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.VersionNumberMgr;
import com.calbedor.deployer.domain.impl.govinfo.DeptCodeHandler;
import com.calbedor.deployer.factory.DeployerHandlerFactory;
import com.calbedor.infra.discover.util.DiscoveryServletHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.github.classgraph.ClassGraph;

import org.apache.log4j.Logger;
import org.junit.Test;

/** The rules the framework rests on: the factory's order and filters, completion, step status. */
public class DeployerRulesTest extends DeployerTestSupport {

	private static final String WCM = "com.calbedor.wcm.deployer.domain.impl.";

	private static List<String> names(String[] arrNames, int nVersion, int nType) {
		List<String> list = new ArrayList<String>();
		for (Object oHandler : DeployerHandlerFactory.getDeployerHandler(arrNames, nVersion, nType)) {
			list.add(oHandler.getClass().getName());
		}
		return list;
	}

	/**
	 * Asserts that the list holds nCount names and that every one contains sPart, so a handler
	 * from another package fails; the list is shown in the failure message.
	 */
	private static void assertNames(int nCount, String sPart, List<String> list) {
		assertEquals(list.toString(), nCount, list.size());
		assertEquals(list.toString(), nCount, list.stream().filter(s -> s.contains(sPart)).count());
	}

	@Test
	public void factoryKeepsTheNewerHandlersOfTheType() throws Exception {
		// Version 1 keeps every handler of the type: 13 WCM handlers for type 0, and 13 govinfo
		// handlers for type 1.
		assertNames(13, WCM, names(null, 1, 0));
		assertNames(13, ".govinfo.", names(null, 1, 1));
		// version 4 keeps the two of version 5 and the six of every version, not the one of 4
		assertNames(8, WCM, names(null, 4, 0));
		// no version file keeps only the six of every version
		assertNames(6, ".forwcmallversion.", names(null, new VersionNumberMgr().getVersionNumBeforeUpgrade(), 0));
	}

	@Test
	public void factoryDiscoversTheJarsOfWebInfLib() throws Exception {
		file("WEB-INF/lib").mkdirs();
		String sMaster = WCM + "for1096.MasterReformHandler";
		// The jar holds only MasterReformHandler and its base class, copied from target/classes;
		// the test expects that handler to be the only WCM handler the factory finds.
		try (ZipOutputStream oJar = new ZipOutputStream(new FileOutputStream(file("WEB-INF/lib/h.jar")))) {
			for (String sClass : new String[] { sMaster, "com.calbedor.deployer.domain.impl.BaseDeployerHandler" }) {
				String sEntry = sClass.replace('.', '/') + ".class";
				oJar.putNextEntry(new ZipEntry(sEntry));
				oJar.write(Files.readAllBytes(Paths.get("target/classes", sEntry)));
			}
		}
		// the factory makes its own: the class root (target/test-classes) and WCM_PATH/WEB-INF/lib
		DiscoveryServletHelper.setDiscovery(null);
		List<String> list = names(null, 4, 0);
		list.removeIf(s -> !s.startsWith(WCM));
		assertEquals(Arrays.asList(sMaster), list);
	}

	@Test
	public void factoryDiscoversTheClassFolderUnderAPathWithASpace() throws Exception {
		// the deployer's classes loaded afresh from a folder named "a b"; the factory makes its own discovery
		File oClasses = new File(m_oTemp.getRoot(), "a b");
		// The link named "a b" makes the class root URL carry an encoded space, which the
		// factory's own discovery must turn back into a folder path.
		Files.createSymbolicLink(oClasses.toPath(), Paths.get("target/classes").toAbsolutePath());
		URL[] arrURLs = { oClasses.toURI().toURL(), Logger.class.getProtectionDomain().getCodeSource().getLocation(),
				ClassGraph.class.getProtectionDomain().getCodeSource().getLocation() };
		// With the platform loader as parent, the factory and its handlers load only from the
		// given URLs: the classes, log4j and ClassGraph.
		try (URLClassLoader oLoader = new URLClassLoader(arrURLs, ClassLoader.getPlatformClassLoader())) {
			Object oList = oLoader.loadClass(DeployerHandlerFactory.class.getName()).getMethod("getDeployerHandlers", int.class)
					.invoke(null, 1);
			// 26 equals the 13 WCM handlers plus the 13 govinfo handlers the first test counts at
			// version 1.
			assertEquals(26, ((List) oList).size());
		}
	}

	@Test
	public void factoryPutsTheGivenNamesFirst() {
		String sWidget = WCM + "forwcmallversion.WidgetFixedParamAddHandler", sMaster = WCM + "for1096.MasterReformHandler";
		// An empty name array gives the default order; the expected list moves the two given
		// handlers to its front, in the order they were given.
		List<String> listExpected = names(new String[0], 4, 0);
		listExpected.removeAll(Arrays.asList(sWidget, sMaster));
		listExpected.addAll(0, Arrays.asList(sWidget, sMaster));
		// unknown, too old or of the other type: dropped
		assertEquals(listExpected, names(new String[] { sWidget, "no.Such", WCM + "for1095.VisualTemplateTitleTagVerifyHandler",
				DeptCodeHandler.class.getName(), sMaster }, 4, 0));
	}

	@Test
	public void completionIsRecordedOnceAndCountsOnlyInAnUpgrade() throws Exception {
		DeployCompletedInfoMgr oMgr = new DeployCompletedInfoMgr();
		assertTrue(oMgr.isCompleted("WCM")); // a fresh install
		write("WEB-INF/classes/installdeployer/.vbu_before_upgrade", "4");
		// Once the upgrade marker exists, WCM counts as incomplete until it is recorded.
		assertFalse(oMgr.isCompleted("WCM"));
		oMgr.recordeCompletedInfo("WCM");
		oMgr.recordeCompletedInfo("GOVINFO");
		new DeployCompletedInfoMgr().recordeCompletedInfo("wcm");
		// Recording "wcm" adds nothing, so names match regardless of case; the file keeps the
		// order of recording, joined by commas.
		assertEquals("WCM,GOVINFO", read("WEB-INF/classes/installdeployer/deployercomplete.txt"));
		assertTrue(new DeployCompletedInfoMgr().isCompleted("govinfo"));
		assertFalse(oMgr.isCompleted("SPECIAL"));
	}

	@Test
	public void stepStatusSurvivesANewRecorderAndABadFile() throws Exception {
		// This content is not a serialized status; the recorder is expected to start empty and
		// keep the old content as deployerLogger.txt.bak.
		write("WEB-INF/classes/installdeployer/deployerLogger.txt", "not serialized");
		DeployerStatusRecorder oRecorder = new DeployerStatusRecorder();
		assertNull(oRecorder.getDeployerStatus("a.B"));
		oRecorder.setDeployerStatus(new DeployerStatus("a.B", false));
		oRecorder.setDeployerStatus(new DeployerStatus("a.B", true));
		oRecorder.setDeployerStatus(new DeployerStatus("a.C", false));
		DeployerStatusRecorder oNext = new DeployerStatusRecorder();
		// A new recorder reads the file back, and the later status of a.B has replaced the first.
		assertTrue(oNext.getDeployerStatus("a.B").isFinished());
		assertFalse(oNext.getDeployerStatus("a.C").isFinished());
		assertEquals("not serialized", read("WEB-INF/classes/installdeployer/deployerLogger.txt.bak"));
	}
}
