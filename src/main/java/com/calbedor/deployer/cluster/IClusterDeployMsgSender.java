package com.calbedor.deployer.cluster;

/**
 * 集群部署消息生产接口
 * 
 * <p>
 * Title: 集群部署消息生产接口
 * </p>
 * <p>
 * Description: 负责发送除渲染阶段以外的所有集群部署消息
 * </p>
 */
public interface IClusterDeployMsgSender {
}
