/*
 * Imports the demo widgets and the page style for special topics from two fixed zip files under
 * WCM_PATH/app/special/data, once the user has agreed on widget_style_import_controller.jsp. Each
 * import checks that its file exists and then runs a controller action through JSPRequestProcessor
 * with the file path in its parameter map. The widget import runs before the style import, and the
 * step is recorded as finished under its class name only after both succeed.
 */
package com.calbedor.wcm.deployer.domain.impl.forwcmallversion;

import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialResourcesSyncHandler extends BaseDeployerHandler {

	public SpecialResourcesSyncHandler() {
		super();
	}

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
		// A finished record skips both the prompt and the imports.
		if (deployerStatus.isFinished()) {
			return;
		}

		// 等待页面参数
		List<String> parametersList = new ArrayList<String>();
		parametersList.add("ImportWidgetAndStyle");
		waitPageParams(o_mapParams, parametersList);
		// The answer is read under the upper-case key, while the request list above names the
		// parameter in mixed case.
		Object isHandlerByClick = o_mapParams.get("IMPORTWIDGETANDSTYLE");
		// 判断是否需要进行同步
		if (isHandlerByClick == null || "false".equals(isHandlerByClick)) {
			return;
		}
		
		System.out.println("---------------导入专题资源和风格-------------------");
		String sWCMPath = ConfigServer.getServer().getInitProperty(
				"WCM_PATH");
		String fileSeparator = java.io.File.separator;
		sWCMPath = CMyString.setStrEndWith(
				sWCMPath, java.io.File.separatorChar);
		String specialDataPath = "app/special/data/";
		// The relative data path uses "/" and is converted to the platform separator before it is
		// joined to WCM_PATH.
		if ( !fileSeparator.equals("/") ) {
			specialDataPath = CMyString.replaceStr(specialDataPath, "/", fileSeparator);
		}
		specialDataPath = sWCMPath + specialDataPath;
		//组件文件名
		String widgetFileName = "specialDemoData-widget.zip";
		//风格文件名
		String pageStyleFileName = "specialDemoDataPageStyle.zip";
		
		// If the widget import throws, the page style is not imported, and the step is recorded as
		// unfinished.
		try {
			// 通过流程导入专题组件
			importWidget(specialDataPath+widgetFileName);
			// 通过流程导入专题页面风格
			importPageStyle(specialDataPath+pageStyleFileName);

		} catch (Exception e) {
			deployerStatus.setFinished(false);
			deployerStatusRecorder.setDeployerStatus(deployerStatus);
			throw new CMyException("同步专题相关资源时出现异常", e);
		}

		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);
		return;

	}

	// 调用导入widget的流程
	// 输入参数：导入文件的全路径
	// 返回 无
	private void importWidget(String strImportFile) throws CMyException {
		//首先判断要导入的文件是否存在
		if (!CMyFile.fileExists(strImportFile)) {
			// A missing data file is reported with its full path. execute catches this and marks
			// the step as unfinished.
			throw new CMyException(
					"未找到符合目录规则的专题资源数据文件，路径为【"
							+ strImportFile + "】");
		}
		
		// The controller name and action name select the widget import that JSPRequestProcessor
		// runs.
		String strController = "wcm61_widget";
		String strAction = "importWidgets";
		// 封装处理器对象
		JSPRequestProcessor processor = new JSPRequestProcessor(null, null);
		// 页面参数
		HashMap hmPageParams = new HashMap();
		// 导入文件名
		hmPageParams.put("IMPORTFILE",strImportFile);
		try {
			// Only WCMException is wrapped with the widget message. Other exceptions reach execute
			// unchanged.
			processor.excute(strController, strAction, hmPageParams);
		} catch (WCMException e) {
			throw new CMyException("导入专题资源失败！" ,e);
		}
	}

	// 调用导入pageStyle的流程
	// 输入参数：导入文件的全路径
	// 返回 无
	@SuppressWarnings("unchecked")
	private void importPageStyle(String strImportFile) throws CMyException {
		//首先判断要导入的文件是否存在
		if (!CMyFile.fileExists(strImportFile)) {
			throw new CMyException(
					"未找到符合目录规则的专题页面风格数据文件，路径为【"
							+ strImportFile + "】");
		}
		// This controller and action import a page-style zip. The two mode parameters set below
		// are passed to that action as the string "1".
		String strController = "wcm61_pagestyle";
		String strAction = "importPageStyleZip";
		// 封装处理器对象
		JSPRequestProcessor processor = new JSPRequestProcessor(null, null);
		// 页面参数
		HashMap hmPageParams = new HashMap();
		// 导入文件名
		hmPageParams.put("PageStyleZipFile",
				strImportFile);
		// 导入模式
		hmPageParams.put("ImportMode", "1");
		// 子风格导入模式
		hmPageParams.put("SubStyleImportMode", "1");
		
		try {
			// As with the widget import, only WCMException gets the page-style message.
			processor.excute(strController, strAction, hmPageParams);
		} catch (WCMException e) {
			throw new CMyException("导入专题页面风格失败！" ,e);
		}
	}

	@Override
	public String getDesc() {
		return "导入专题资源和风格";
	}
	
	@Override
	public String getPageUrl() {
		// The page that asks whether to import the widgets and styles.
		return "widget_style_import_controller.jsp";
	}
}
