// Stand-in for the host's DiscoveryFactory: makes the discovery over the given lib and class folders.
package com.calbedor.infra.discover;

import java.io.File;

public class DiscoveryFactory {

	/**
	 * @param arrLibPath folders whose *.jar files are scanned
	 * @param arrSearchPath class folders that are scanned
	 */
	public static IDiscovery create(File[] arrLibPath, File[] arrSearchPath) {
		return new ClassGraphDiscovery(arrLibPath, arrSearchPath);
	}
}
