package com.calbedor.wcm.deployer.domain.impl.for1091sp1;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.deployer.common.VersionConstants;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.util.CMyException;
import com.trsupdate.AccessRightUpdater;

import java.util.Map;

/**
 * 供1.0.9.1sp1版本升级同步站点成员
 * 至权限控制的升级器
 */
public class SynSiteMemToObjMemHandler extends BaseDeployerHandler {
	@Override
	public String getDesc() {
		return "同步站点成员到访问控制";
	}

	public void execute(Map context) throws CMyException {
		IDeployerStatusRecorder dr = null;
		DeployerStatus deployerStatus = null;
		dr = new DeployerStatusRecorder();
		String className = getClass().getName();
		// The status is looked up by the fully qualified class name, so renaming the class makes
		// the step run again.
		deployerStatus = dr.getDeployerStatus(className);
		// 如果为空，新建一个deployerStatus
		if (deployerStatus == null) {
			deployerStatus = new DeployerStatus(className, false);
		}
		if (deployerStatus.isFinished()) {
			return;
		}
		// 如果没有执行
		try {
			User loginUser = ContextHelper.getLoginUser();
			// 同步站点和站点成员到权限
			AccessRightUpdater arup = new AccessRightUpdater(loginUser);
			arup.updateAccessRight();
		} catch (Exception e) {
			// Saving the unfinished status before rethrowing lets a later run retry the sync.
			deployerStatus.setFinished(false);
			dr.setDeployerStatus(deployerStatus);
			throw new CMyException("同步站点成员到访问控制的过程中出现异常！", e);
		}
		deployerStatus.setFinished(true);
		dr.setDeployerStatus(deployerStatus);
	}

	/**
	 * DeployerHandlerFactory includes this handler only when the version passed to it is below
	 * WCM_SP1_VERSION.
	 */
	@Override
	public int getVersionNumber() {
		return VersionConstants.WCM_SP1_VERSION;
	}

}
