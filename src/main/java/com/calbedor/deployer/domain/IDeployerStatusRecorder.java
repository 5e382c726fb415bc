package com.calbedor.deployer.domain;

/**
 * 记录DeployerHandler执行状态的处理类
 * 
 * <p>Title: IDeployerStatusRecorder<／p>
 * <p>Description: 记录DeployerHandler的执行状态<／p>
 */
public interface IDeployerStatusRecorder {
	/**
	 * 记录执行过程的执行状态
	 * @param deployerStatus 执行状态
	 */
	public void setDeployerStatus(DeployerStatus deployerStatus);

	/**
	 * 获取DeployerHandler执行的状态
	 * 
	 * @param sClassName DeployerHandler的类名称
	 * @return
	 */
	public DeployerStatus getDeployerStatus(String sClassName);
}
