package com.calbedor.deployer.cluster;

/**
 * 部署用集群消息处理接口
 * <p>Title: 部署用集群消息处理接口</p>
 * <p>Description: 负责处理除渲染阶段以外收到的所有集群部署消息</p>
 */
public interface IClusterDeployMsgHandler
{
	/**
	 * 处理接收到的集群部署消息
	 * @param sParams 消息参数
	 * @throws Exception 出现异常时抛出该异常
	 */
	public void doRecieve(String[] sParams) throws Exception;
}
