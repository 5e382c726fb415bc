/*
 * Finds deployer handler classes and instantiates them, filtered by version number and type.
 * getAllHandlers returns the class names of IDeployerHandler implementors from a discovery over
 * the classpath root and the WCM_PATH WEB-INF/lib folder, cached in DiscoveryServletHelper after
 * first use. getDeployerHandlers(int) instantiates each by reflection and keeps newer ones, the
 * two-argument overload also filters by type, and getDeployerHandler reorders that list so the
 * named handlers come first. A class that fails to instantiate is logged or skipped, so one bad
 * handler does not stop the others.
 */
package com.calbedor.deployer.factory;

import com.calbedor.deployer.domain.IDeployerHandler;
import com.calbedor.infra.discover.DiscoveryFactory;
import com.calbedor.infra.discover.IDiscovery;
import com.calbedor.infra.discover.util.DiscoveryServletHelper;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyString;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DeployerHandlerFactory {

	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(DeployerHandlerFactory.class);

	/**
	 * The test is strict: with versionNumber 5 a handler reporting 5 is dropped and one reporting
	 * 6 is kept. Each call creates new instances.
	 */
	public static List getDeployerHandlers(final int versionNumber) {
		Iterator iter = getAllHandlers();
		List<IDeployerHandler> result = new ArrayList<IDeployerHandler>();
		if (iter == null) {
			return result;
		}
		while (iter.hasNext()) {
			String handlerName = (String) iter.next();
			try {
				IDeployerHandler handler = (IDeployerHandler) Class.forName(
						handlerName).newInstance();
				if (versionNumber < handler.getVersionNumber()) {
					result.add(handler);
				}
			} catch (Exception e) {
				logger.error("根据类名创建实例对象出现异常！", e);
			}
		}
		return result;
	}

	public static List getDeployerHandlers(int versionNumber, int type) {
		final List<IDeployerHandler> result = getDeployerHandlers(versionNumber);
		IDeployerHandler handler;
		// Walks backwards so a removal does not shift elements that are still to be visited.
		for (int i = result.size() - 1; i >= 0; i--) {
			handler = result.get(i);
			if (handler.getType() != type) {
				result.remove(handler);
			}
		}
		return result;
	}

	/**
	 * Named handlers come first, in array order, if they pass the same version and type test,
	 * followed by the other matching handlers in discovery order. For names {B} and a filtered
	 * list [A, B, C] the result is [B, A, C]. A null or empty array returns the filtered list
	 * unchanged.
	 */
	public static List getDeployerHandler(String[] handlerNames,
			int versionNumber, int type) {
		// 获取所有类型为type的实现类
		final List<IDeployerHandler> result = getDeployerHandlers(versionNumber, type);
		// 指定的类排在前面，其余的类随后
		final List<IDeployerHandler> unImplementList = new ArrayList<IDeployerHandler>();
		if (handlerNames == null || handlerNames.length == 0) {
			return result;
		}
		IDeployerHandler handler;
		for (int i = 0; i < handlerNames.length; i++) {
			String name = handlerNames[i];
			try {
				// Named classes are loaded directly, so one that discovery did not return can
				// still be placed in the result.
				handler = (IDeployerHandler) Class.forName(name).newInstance();
			} catch (Exception e) {
				continue; // 忽略该类
			}
			if (versionNumber < handler.getVersionNumber()
					&& type == handler.getType()) {
				unImplementList.add(handler);
			}
		}
		for (int i = 0; i < result.size(); i++) {
			handler = result.get(i);
			boolean isInclude = false;
			String className = handler.getClass().getName();
			for (int j = 0; j < handlerNames.length; j++) {
				if (handlerNames[j].equals(className)) {
					isInclude = true;
					break;
				}
			}
			if (!isInclude) {
				unImplementList.add(handler);
			}
		}
		return unImplementList;
	}

	private static Iterator getAllHandlers() {
		String wcmRealPath = null;

		URL url = DeployerHandlerFactory.class.getResource("/");
		// The URL is percent-encoded (spaces, non-ASCII characters); the URI decodes it to the folder.
		String pathClass = new File(URI.create(url.toString())).getPath();
		File file;
		file = new File(pathClass);
		File[] searchPath = { file };
		// The separator is forced onto the end of WCM_PATH so that appending "WEB-INF" gives a
		// proper path.
		wcmRealPath = CMyString.setStrEndWith(ConfigServer.getServer().getInitProperty("WCM_PATH"),
				File.separatorChar);
		file = new File(wcmRealPath + "WEB-INF" + File.separator + "lib");
		File[] libPath = { file };
		IDiscovery discovery = DiscoveryServletHelper.getDiscovery();
		// The discovery is built only when none is cached; after that the paths computed above are
		// not used.
		if (discovery == null) {
			discovery = DiscoveryFactory.create(libPath, searchPath);
			DiscoveryServletHelper.setDiscovery(discovery);
		}
		Iterator iter = discovery.getImplementors(IDeployerHandler.class
				.getName());
		return iter;
	}

}
