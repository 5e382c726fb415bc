/*
 * Upgrade step that starts special-topic initialisation once. It skips itself when any widget
 * already exists, and otherwise when its class-keyed DeployerStatus is already finished. It then
 * sets NEEDOPENPAGE to "false" in the shared params, calls the inherited waitPageParams with an
 * empty list and records the step as finished; getPageUrl names the page this handler is tied to.
 */
package com.calbedor.wcm.deployer.domain.impl.for1091sp2;

import com.calbedor.components.common.publish.widget.Widgets;
import com.calbedor.deployer.common.VersionConstants;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.util.CMyException;

import java.util.ArrayList;
import java.util.Map;

public class SpecialInitHandler extends BaseDeployerHandler {

	public void execute(Map params) throws CMyException {
		// 已存在部件时不再初始化
		if (Widgets.openWCMObjs(null, null).size() > 0) { // 已经初始化过了。
			return;
		}
		String className = this.getClass().getName();
		IDeployerStatusRecorder deployerStatusRecorder = new DeployerStatusRecorder();
		DeployerStatus deployerStatus = deployerStatusRecorder.getDeployerStatus(className);
		if (deployerStatus == null) {
			deployerStatus = new DeployerStatus(className,false);//设置为未开始状态
		}
		if (deployerStatus.isFinished()) {
			return;
		}
		// Writes into the caller's map, so params must be mutable.
		params.put("NEEDOPENPAGE", "false");
		waitPageParams(params, new ArrayList<>());
		// Finished is recorded only after waitPageParams returns; if it throws, no status is
		// saved.
		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);
	}

	public String getDesc() {
		return "初始化专题系统,可能需要较长的时间，请耐心等待";
	}
	
	public String getPageUrl(){
		return "special_data_init.jsp";
	}

	public int getVersionNumber() {
		return VersionConstants.WCM_SP2_VERSION;
	}

}
