// Stand-in for the host's class discovery: scans class folders and lib jars with ClassGraph.
package com.calbedor.infra.discover;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ClassGraphDiscovery implements IDiscovery {

	private static Logger m_oLogger = Logger.getLogger(ClassGraphDiscovery.class);

	/** the class folders and jar files to scan */
	private List<File> m_listPaths = new ArrayList<File>();

	public ClassGraphDiscovery(File[] arrLibPath, File[] arrSearchPath) {
		if (arrSearchPath != null) {
			for (int i = 0; i < arrSearchPath.length; i++) {
				if (arrSearchPath[i] != null && arrSearchPath[i].isDirectory()) {
					m_listPaths.add(arrSearchPath[i]);
				}
			}
		}
		if (arrLibPath != null) {
			for (int i = 0; i < arrLibPath.length; i++) {
				File[] arrJars = arrLibPath[i] == null ? null : arrLibPath[i].listFiles();
				if (arrJars == null) {
					continue;
				}
				List<File> listJars = new ArrayList<File>();
				for (int j = 0; j < arrJars.length; j++) {
					if (arrJars[j].isFile() && arrJars[j].getName().toLowerCase().endsWith(".jar")) {
						listJars.add(arrJars[j]);
					}
				}
				Collections.sort(listJars);
				m_listPaths.addAll(listJars);
			}
		}
	}

	/**
	 * @return the names of the non-abstract, non-interface classes implementing the interface,
	 *         sorted; empty when the scan fails
	 */
	public Iterator getImplementors(String sInterfaceName) {
		List<String> listNames = new ArrayList<String>();
		if (m_listPaths.isEmpty()) {
			return listNames.iterator();
		}
		// The interface may lie outside the scanned paths: it is then known only as an external
		// class reference, which enableExternalClasses keeps in the result.
		ClassGraph oClassGraph = new ClassGraph().overrideClasspath(m_listPaths).enableClassInfo()
				.enableExternalClasses();
		try (ScanResult oScanResult = oClassGraph.scan()) {
			for (ClassInfo oClassInfo : oScanResult.getClassesImplementing(sInterfaceName)) {
				if (!oClassInfo.isAbstract() && !oClassInfo.isInterface() && !oClassInfo.isExternalClass()) {
					listNames.add(oClassInfo.getName());
				}
			}
		} catch (RuntimeException e) {
			m_oLogger.error("查找接口【" + sInterfaceName + "】的实现类出现异常！", e);
		}
		Collections.sort(listNames);
		return listNames.iterator();
	}
}
