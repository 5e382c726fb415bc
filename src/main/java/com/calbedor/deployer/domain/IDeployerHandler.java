package com.calbedor.deployer.domain;

import com.calbedor.infra.util.CMyException;

import java.util.Map;

/**
 * 定义每个DeployerHandler的方法
 * 
 * <p>Title: IDeployerHandler<／p>
 * <p>Description: 部署时对不同DeployerHandler的封装<／p>
 */
public interface IDeployerHandler {
	
	/**
	 * 执行过程中常用的变量由paramMap来传递
	 * 
	 * @param paramMap
	 * @throws CMyException
	 */
	public void execute(Map paramMap) throws CMyException;

	/**
	 * 描述处理过程的交代信息。
	 * 
	 * @return 描述该handler作用的文本信息
	 */
	public String getDesc();

	/**
	 * DeployHandler的版本编号，表示该handler是针对版本编号而生成的。
	 * 
	 * @return 处理过程对应的版本号
	 */
	public int getVersionNumber();
	
	/**
	 * handler对应的页面地址
	 * @return 处理过程对应的页面地址
	 */
	public String getPageUrl();
	
	/**
	 * 返回当DeployerHandler的类型
	 * 0为WCM产品部署 ，1为信息共享产品部署，默认为WCM部署。
	 * @return int
	 */
	public int getType();
}
