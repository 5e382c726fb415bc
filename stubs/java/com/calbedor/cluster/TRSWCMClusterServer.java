// Stand-in for the host's TRSWCMClusterServer: whether the cluster is on comes from the system
// property WCM_CLUSTER_ENABLED ("true" = on, default off); a message is handed on this machine, which
// stands in for the other nodes, to the receivers named in the system property WCM_CLUSTER_RECEIVERS.
package com.calbedor.cluster;

import com.calbedor.infra.util.CMyString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class TRSWCMClusterServer {

	private static Logger logger = Logger.getLogger(TRSWCMClusterServer.class);

	/**
	 * The system property telling whether the cluster is on.
	 */
	public static final String PROP_ENABLED = "WCM_CLUSTER_ENABLED";

	/**
	 * The system property naming the receiver classes, separated by commas.
	 */
	public static final String PROP_RECEIVERS = "WCM_CLUSTER_RECEIVERS";

	/**
	 * The server is its own context and config here.
	 */
	public TRSWCMClusterServer getContext() {
		return this;
	}

	public TRSWCMClusterServer getConfig() {
		return this;
	}

	/**
	 * @return whether the system property WCM_CLUSTER_ENABLED is "true"
	 */
	public boolean isEnabled() {
		return "true".equalsIgnoreCase(CMyString.showNull(System.getProperty(PROP_ENABLED), "").trim());
	}

	/**
	 * Hands the message to every receiver named in WCM_CLUSTER_RECEIVERS that watches the message
	 * type arrContent[0], as receive(arrContent[0], the rest of arrContent). A receiver that fails is
	 * logged and the others still get the message.
	 */
	public void sendMsg(String[] arrContent) {
		logger.info("发送集群消息：" + (arrContent == null ? null : Arrays.asList(arrContent)));
		if (arrContent == null || arrContent.length == 0) {
			logger.warn("集群消息为空，不发送！");
			return;
		}
		String sMsgType = arrContent[0];
		String[] arrMsgContent = new String[arrContent.length - 1];
		System.arraycopy(arrContent, 1, arrMsgContent, 0, arrMsgContent.length);

		List<String> listReceivers = getReceiverClassNames();
		for (int i = 0; i < listReceivers.size(); i++) {
			String sClassName = listReceivers.get(i);
			try {
				Class<?> oClass = Class.forName(sClassName, true, TRSWCMClusterServer.class.getClassLoader());
				if (!IClusterMsgReceiver.class.isAssignableFrom(oClass)) {
					logger.error("类【" + sClassName + "】不是集群消息接收器！");
					continue;
				}
				IClusterMsgReceiver oReceiver = (IClusterMsgReceiver) oClass.getDeclaredConstructor().newInstance();
				String[] arrMessages = oReceiver.registerMoniterMessages();
				if (arrMessages == null || !Arrays.asList(arrMessages).contains(sMsgType)) {
					continue;
				}
				oReceiver.receive(sMsgType, arrMsgContent);
			} catch (Throwable e) {
				logger.error("集群消息接收器【" + sClassName + "】处理消息【" + sMsgType + "】出现异常！", e);
			}
		}
	}

	/**
	 * @return the class names in WCM_CLUSTER_RECEIVERS, none when it is unset
	 */
	private List<String> getReceiverClassNames() {
		List<String> listNames = new ArrayList<String>();
		String sReceivers = System.getProperty(PROP_RECEIVERS);
		if (sReceivers == null) {
			return listNames;
		}
		String[] arrNames = sReceivers.split(",");
		for (int i = 0; i < arrNames.length; i++) {
			String sName = arrNames[i].trim();
			if (sName.length() > 0) {
				listNames.add(sName);
			}
		}
		return listNames;
	}
}
