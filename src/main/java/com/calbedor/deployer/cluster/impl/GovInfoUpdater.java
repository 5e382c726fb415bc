/*
 * Cluster handler that copies a directory on the receiving node by passing its two parameters and
 * false to CMyFile.copyFileDir; a null message, or one without exactly two parameters, is dropped.
 */
package com.calbedor.deployer.cluster.impl;

import com.calbedor.deployer.cluster.IClusterDeployMsgHandler;
import com.calbedor.infra.util.CMyFile;

/**
 * 
 * 
 * <p>Title: GovInfoUpdater.java<／p>
 * <p>Description: 对政务知识目录下架构操作同步<／p>
 */
public class GovInfoUpdater implements IClusterDeployMsgHandler
{
	
	/**
	 * 将主节点的政务知识的缺省架构复制到其他节点
	 * @param sParams 政务知识缺省架构的WEB相对路径
	 */
	public void doRecieve(String[] sParams) throws Exception
	{
		if (sParams == null || sParams.length != 2)
			return;
		
		
		CMyFile.copyFileDir(sParams[0],sParams[1],false);

	}

}
