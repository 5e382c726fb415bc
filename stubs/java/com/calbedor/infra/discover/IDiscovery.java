// Stand-in for the host's IDiscovery: finds the classes that implement an interface.
package com.calbedor.infra.discover;

import java.util.Iterator;

public interface IDiscovery {

	/**
	 * @return the names (String) of the concrete classes implementing that interface
	 */
	Iterator getImplementors(String sInterfaceName);
}
