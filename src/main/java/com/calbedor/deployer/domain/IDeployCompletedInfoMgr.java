/*
 * Records and queries, by product name such as WCM or GOVINFO, whether a deployment has completed;
 * both operations may throw CMyException.
 */
package com.calbedor.deployer.domain;

import com.calbedor.infra.util.CMyException;

/**
 * 
 * <p>Title: IDeployCompletedInfoMgr<／p>
 * <p>Description: 部署完成信息管理器<／p>
 */
public interface IDeployCompletedInfoMgr {

	public boolean isCompleted(String sProductName) throws CMyException;
	
	public void recordeCompletedInfo(String sProductName) throws CMyException;
}
