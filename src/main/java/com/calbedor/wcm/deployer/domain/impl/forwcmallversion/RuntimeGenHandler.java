/*
 * Generates the runtime JavaScript resources under WCM_PATH/app once, first on this node through
 * CommonResourceBuilder and then on the cluster nodes by sending RuntimeGener with the same app
 * path. The outcome is kept in a status record keyed by the class name: finished after both calls
 * succeed, unfinished with a wrapped exception otherwise.
 */
package com.calbedor.wcm.deployer.domain.impl.forwcmallversion;

import com.calbedor.deployer.cluster.ClusterDeploySenderUtil;
import com.calbedor.deployer.cluster.IClusterDeployMsgSender;
import com.calbedor.deployer.cluster.impl.RuntimeGener;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyString;
import com.calbedor.tools.CommonResourceBuilder;

import java.io.File;
import java.util.Map;

public class RuntimeGenHandler extends BaseDeployerHandler implements
		IClusterDeployMsgSender {

	@Override
	public void execute(Map o_mapParams) throws CMyException {
		
		// 获取处理器信息
		String sHandlerClassName = this.getClass().getName();
		IDeployerStatusRecorder deployerStatusRecorder = new DeployerStatusRecorder();
		DeployerStatus deployerStatus = deployerStatusRecorder
				.getDeployerStatus(sHandlerClassName);
		if (deployerStatus == null) {
			deployerStatus = new DeployerStatus(sHandlerClassName, false);
		}
		if (deployerStatus.isFinished()) {
			return;
		}
		
		try
		{
			String sWCMPath = ConfigServer.getServer().getInitProperty(
					"WCM_PATH");
			sWCMPath = CMyString.setStrEndWith(
					sWCMPath, java.io.File.separatorChar);
			// WCM_PATH gets a trailing separator first, so the app path always ends in a
			// separator, for example "/wcm/app/".
			String sAppPath = sWCMPath + "app" + java.io.File.separator;
			//先将自身本机运行时js给生成
			CommonResourceBuilder.build(sAppPath);
			//再通知集群节点生成运行时js
			ClusterDeploySenderUtil.doSend(RuntimeGener.class , new String[]{sAppPath});
		}
		catch(Exception e)
		{
			deployerStatus.setFinished(false);
			deployerStatusRecorder.setDeployerStatus(deployerStatus);
			throw new CMyException("生成运行时js文件出现异常！" , e);
		}
		// Finished means the local build succeeded and the send to the cluster returned without
		// throwing.
		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);
		
	}

	@Override
	public String getDesc() {
		return "产生运行时js数据";
	}

}
