/*
 * Cluster handler that passes its two parameters to CMyFile.writeFile on the receiving node; a
 * null message, or one without exactly two parameters, is ignored.
 */
package com.calbedor.deployer.cluster.impl;

import com.calbedor.deployer.cluster.IClusterDeployMsgHandler;
import com.calbedor.infra.util.CMyFile;

/**
 * 更新注记文件
 * <p>Title: 更新注记文件<／p>
 * <p>Description: 集群部署时用于更新注记文件</p>
 */
public class DeployCompleter implements IClusterDeployMsgHandler
{

	/**
	 * 更新注记文件
	 * 
	 * @param sParams 包含更新注记文件的类型和版本号
	 */
	public void doRecieve(String[] sParams) throws Exception
	{
		if (sParams == null || sParams.length != 2)
			return;
		CMyFile.writeFile(sParams[0],sParams[1]);
	}

}
