/*
 * Decides whether the govinfo deployer steps run, based on the GOVINFONEEDINIT parameter.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.infra.util.CMyString;

import java.util.Map;

public class GovInfoControllerHelper {

	/**
	 * For example, absent, "" or "FALSE" return false, while "true" or "yes" return true.
	 */
	public static boolean checkNeedBuildGovInfo(Map paramsMap) {
		String sGovInfoNeedInit = (String)paramsMap.get("GOVINFONEEDINIT".toUpperCase());
		if(CMyString.isEmpty(sGovInfoNeedInit)) {
			return false;
		}
		
		if("false".equalsIgnoreCase(sGovInfoNeedInit)) {
			return false;
		}
		
		return true;
	}

}
