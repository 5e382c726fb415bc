/*
 * Runs the master-splitting step once, delegating all of the work to MasterReformTool for the
 * current login user. The status record keyed by the class name makes later runs return at once
 * after a success, and a failure records the step as unfinished and rethrows it wrapped.
 */
package com.calbedor.wcm.deployer.domain.impl.for1096;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.components.common.publish.widget.MasterReformTool;
import com.calbedor.deployer.common.VersionConstants;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.util.CMyException;

import java.util.Map;

/**
 * 拆分母板的部署处理器。 <br>
 */
public class MasterReformHandler extends BaseDeployerHandler {

	/**
	 * A missing record is treated as unfinished. A finished record skips the reform entirely.
	 */
	@SuppressWarnings("unchecked")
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
		
		try {
			// 获取当前登录用户
			User loginUser = ContextHelper.getLoginUser();
			// The whole reform happens inside this single call. Any exception it throws is caught
			// below.
			MasterReformTool.reformMaster(loginUser);
		}
		catch (Exception e) {
			deployerStatus.setFinished(false);
			deployerStatusRecorder.setDeployerStatus(deployerStatus);
			throw new CMyException("拆分母板时出现异常", e);
		}
		// Finished is recorded only after reformMaster returns normally.
		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);
	}

	@Override
	public String getDesc() {
		return "拆分母板";
	}
	
	@Override
	public int getVersionNumber() {
		// This step belongs to the 1096 version.
		return VersionConstants.WCM_1096_VERSION;
	}
	
}
