/*
 * Deployer step that stores the department code as a configuration value. After the gate check it
 * waits for ConfigId and DeptCode from the page. It then updates the existing config entry when
 * the id is positive, or builds a new DEPARTMENT_CODE entry otherwise, and saves it.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.support.config.Config;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeptCodeHandler extends BaseDeployerHandler {

	@Override
	public void execute(Map paramsMap) throws CMyException {
		if(!GovInfoControllerHelper.checkNeedBuildGovInfo(paramsMap)) {
			return;
		}
		// 单独设置机构代码 参数：机构代码
		List params = new ArrayList();
		params.add("ConfigId");
		params.add("DeptCode");
		waitPageParams(paramsMap,params);
		
		String sConfigId = (String)paramsMap.get("ConfigId".toUpperCase());
		String sDeptCode = (String)paramsMap.get("DeptCode".toUpperCase());
		// Both values are required; if either is empty the step fails before any config is
		// touched.
		if(CMyString.isEmpty(sDeptCode) || CMyString.isEmpty(sConfigId)) {
			throw new CMyException("设置信息公开机构代码失败！");
		}
		
		try {
			Config config = null;
			// A non-numeric ConfigId makes parseInt throw, which is caught below and rethrown as
			// the generic CMyException.
			int iConfigId = Integer.parseInt(sConfigId);
			// For example, "12" loads entry 12 and overwrites its value, while "0" or "-1" creates
			// a fresh DEPARTMENT_CODE entry.
			if (iConfigId > 0) {
				config = Config.findById(iConfigId);
			} else {
				config = Config.createNewInstance();
				config.setConfigKey("DEPARTMENT_CODE");
				config.setDesc("默认的机构代码");
				config.setType(20);
			}

			// The value is set on both paths, so a loaded entry keeps its key, description and
			// type and only its value changes.
			config.setValue(sDeptCode);
			config.save();
		} catch (Exception e) {
			throw new CMyException("设置机构代码出现异常！",e);
		}
	}

	@Override
	public String getDesc() {
		return "单独设置机构代码";
	}

	@Override
	public String getPageUrl() {
		return "deptcode_generator.jsp";
	}

	@Override
	public int getType() {
		return DeployerConstants.TYPE_GOVINFO;
	}

}
