/*
 * Replaces the password of the user named admin, only while that user is active and still has the
 * default password checked in the code. The new password and password level come from a page,
 * password_reset.jsp, through the parameter map. Success is recorded in a status record keyed by
 * the class name so the prompt is not shown again, and a failure while saving records the step as
 * unfinished.
 */
package com.calbedor.wcm.deployer.domain.impl.forwcmallversion;

import com.calbedor.cms.auth.persistent.User;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.util.CMyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdminPasswordModifyHandler extends BaseDeployerHandler {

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
		// A finished record means the password was already changed here, so the step ends before
		// looking up the user.
		if (deployerStatus.isFinished()) {
			return;
		}
		// 仅当admin用户存在、未删除、未禁用，
		// 且密码为trsadmin时，才进行这样的设置
		User admin = User.findByName("admin");
		// These early returns record no status, so the same check runs again on every deployment.
		if ( admin==null || admin.isDeleted() || admin.isForbidden() ) {
			return;
		}
		else if ( !admin.passwordIs("trsadmin") ) {
			return;
		}
		List<String> parametersList = new ArrayList<String>();
		parametersList.add("NEWPASSWORD");
		parametersList.add("PASSWORDLEV");
		// The base class is asked for NEWPASSWORD and PASSWORDLEV. Both are then read from the
		// same map.
		waitPageParams(o_mapParams, parametersList);

		System.out.println("---------------修改admin用户的密码-------------------");
		//密码
		String sNewPassword = (String) o_mapParams.get("NEWPASSWORD");
		// A missing or non-numeric level makes parseInt throw. This happens outside the try, so no
		// status is recorded.
		int nPwdlev = Integer.parseInt((String)o_mapParams.get("PASSWORDLEV"));
		try
		{
			admin.setPassword(sNewPassword);
			admin.setPasswordLev(nPwdlev);
			// Password, level and save share one try, so a failure in any of them marks the step
			// as unfinished.
			admin.save();
		}
		catch (Exception e) {
			deployerStatus.setFinished(false);
			deployerStatusRecorder.setDeployerStatus(deployerStatus);
			throw new CMyException("同步专题相关资源时出现异常", e);
		}
		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);

	}

	@Override
	public String getDesc() {
		return "修改admin用户的默认密码";
	}
	
	@Override
	public String getPageUrl()
	{
		// The page that supplies the new password and its level.
		return "password_reset.jsp";
	}

}
