/*
 * Runs a region-permission update once through RegionRightUpdater, built with the current login
 * user. A status record keyed by the class name skips the work after a success, and a failure
 * saves the step as unfinished and rethrows it wrapped, so the next deployment retries it.
 */
package com.calbedor.wcm.deployer.domain.impl.for1096;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.deployer.common.VersionConstants;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.util.CMyException;
import com.trsupdate.RegionRightUpdater;

import java.util.Map;

public class RegionRightUpdateHandler extends BaseDeployerHandler{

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
		// A finished record means the update already succeeded, so it is not applied twice.
		if (deployerStatus.isFinished()) {
			return;
		}
		// 若没有完成指定任务，则进行对应任务
		try {
			// 获取当前登录用户，并实例化更新器
			User loginUser = ContextHelper.getLoginUser();
			// The updater is built per run with the login user, then asked to update the region
			// rights.
			RegionRightUpdater updater = new RegionRightUpdater(loginUser);
			updater.updateRegionRight();
		}
		catch (Exception e) {
			deployerStatus.setFinished(false);
			deployerStatusRecorder.setDeployerStatus(deployerStatus);
			throw new CMyException("设置管理导读的权限时出现异常", e);
		}
		// Finished is recorded only when updateRegionRight returns without throwing.
		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);

	}

	@Override
	public String getDesc() {
		return "设置管理导读的权限";
	}
	
	@Override
	public int getVersionNumber() {
		// This step belongs to the 1096 version.
		return VersionConstants.WCM_1096_VERSION;
	}

}
