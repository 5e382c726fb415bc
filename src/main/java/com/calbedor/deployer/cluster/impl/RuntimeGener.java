package com.calbedor.deployer.cluster.impl;

import com.calbedor.deployer.cluster.IClusterDeployMsgHandler;
import com.calbedor.tools.CommonResourceBuilder;

/**
 * <p>Title: RuntimeGener.java<／p>
 * <p>Description: 重新编译关联架构精灵<／p>
 */
public class RuntimeGener implements IClusterDeployMsgHandler
{

	/**
	 * 调用CommonResourceBuilder生成关联架构精灵
	 * @param sParams 只含一个参数，传给CommonResourceBuilder
	 * @throws Exception 出现异常时抛出该异常
	 */
	public void doRecieve(String[] sParams) throws Exception
	{
		if (sParams == null || sParams.length != 1)
			return;
		CommonResourceBuilder.build(sParams[0]);
	}

}
