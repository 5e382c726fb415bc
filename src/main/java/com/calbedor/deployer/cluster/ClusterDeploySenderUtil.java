/*
 * Sends deployment messages to the cluster. doSend first calls initIfNeed, which looks up the
 * cluster server once and remembers whether clustering is enabled. It then builds a string array
 * from the "CLUSTER.DEPLOY" marker, the sender class name and the caller's parameters, and hands
 * it to the server. The static fields are shared by all callers; when clustering is disabled,
 * doSend returns without sending anything.
 */
package com.calbedor.deployer.cluster;

import com.calbedor.DreamFactory;
import com.calbedor.cluster.TRSWCMClusterServer;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * 集群部署帮助类
 * <p>Title: 集群部署帮助类</p>
 * <p>Description: 集群部署帮助类</p>
 */
public class ClusterDeploySenderUtil
{
	private static final Logger LOG = Logger.getLogger(ClusterDeploySenderUtil.class);

	/**
	 * Set only by initIfNeed, and used by doSend only after initIfNeed returns true, which
	 * requires this to be non-null with a context.
	 */
	private static TRSWCMClusterServer m_oClusterServer = null;

	private static boolean m_bClustered = false;

	private static boolean m_bInited = false;

	/**
	 * 发送TRS集群消息
	 * 
	 * @param oSender 消息处理类
	 * @param sParams 消息参数
	 */
	public static final void doSend(Class oSender, String[] sParams)
	{
		// initIfNeed is synchronized, so the server lookup runs once even when several threads
		// send at the same time.
		if (!initIfNeed())
			return;
		if (LOG.isDebugEnabled())
		{
			StringBuffer sCodesDebug = new StringBuffer(128);
			sCodesDebug.append("Cluster Msg Send: MsgType=");
			sCodesDebug.append("CLUSTER.DEPLOY");
			sCodesDebug.append(", Params=");
			sCodesDebug.append(sParams == null ? null : Arrays.asList(sParams));
			LOG.debug(sCodesDebug.toString(), new Exception("For call stack inspect."));
		}
		String[] sMsgContent = null;
		if (sParams != null)
		{
			// Example: params {"a","b"} from sender x.Y give {"CLUSTER.DEPLOY", "x.Y", "a", "b"},
			// and a null params gives just the first two elements.
			sMsgContent = new String[sParams.length + 2];
			sMsgContent[0] = "CLUSTER.DEPLOY";
			sMsgContent[1] = oSender.getName();
			System.arraycopy(sParams, 0, sMsgContent, 2, sParams.length);
		}
		else
		{
			sMsgContent = new String[2];
			sMsgContent[0] = "CLUSTER.DEPLOY";
			sMsgContent[1] = oSender.getName();
		}
		m_oClusterServer.sendMsg(sMsgContent);
	}

	/**
	 * 初始化
	 * 
	 * @return 是否启用了集群
	 */
	private static synchronized boolean initIfNeed()
	{
		if (m_bInited)
		{
			return m_bClustered;
		}
		m_oClusterServer = (TRSWCMClusterServer) DreamFactory.createObjectById("TRSWCMClusterServer");
		// The flag is set before the server and context are checked, so a missing server disables
		// clustering for the rest of the process instead of being retried on each call.
		m_bInited = true;
		if (m_oClusterServer == null || m_oClusterServer.getContext() == null)
		{
			m_bClustered = false;
		}
		else
		{
			m_bClustered = m_oClusterServer.getContext().getConfig().isEnabled();
		}
		return m_bClustered;
	}

}
