/*
 * Copies the government-information template directory under WCM_PATH into the template directory
 * of each government-information view, the main one and the child one, found for the login user.
 * Views that are not found are left out, and when neither exists the step returns without
 * recording anything. After every copy succeeds, the step is recorded as finished under its class
 * name.
 */
package com.calbedor.wcm.deployer.domain.impl.forwcmallversion;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.components.govinfo.GovInfoViewFinder;
import com.calbedor.components.metadata.definition.MetaView;
import com.calbedor.components.metadata.definition.MetaViews;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;

import java.io.File;
import java.util.Map;

/**
 * 用于向已有的政府信息公开组件的内容模型更新模板
 */
public class GovInfoTemplateCopyHandler extends BaseDeployerHandler {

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
		User loginUser = ContextHelper.getLoginUser();
		// Both views are gathered in one collection so that a single loop can copy to each of
		// them.
		MetaViews metaviews = new MetaViews(loginUser);
		// 获取政府信息公开的视图和政府信息公开子视图，
		// 存储于一个MetaViews集合中，然后遍历，向每个视图对应的目录下面复制模板
		MetaView metaview1 = GovInfoViewFinder.findMetaViewOfGovInfo(loginUser);
		MetaView metaview2 = GovInfoViewFinder.findMetaViewOfChildGovInfo(loginUser);
		//将设置好的metaview先放到MetaViews对象中
		if( null != metaview1 )
		{
			metaviews.addElement(metaview1);
		}
		if( null != metaview2 )
		{
			metaviews.addElement(metaview2);
		}
		
		//如果站点中不存在政府信息公开的视图 直接返回
		if(metaviews.size() == 0)
		{
			// Nothing is recorded here, so the search for the views repeats on later runs.
			return;
		}
		
		// WCM_PATH comes from the server config and gets a trailing separator so the relative
		// paths below can be appended.
		String sWCMPath = ConfigServer.getServer().getInitProperty(
				"WCM_PATH");
		String fileSeparator = java.io.File.separator;
		sWCMPath = CMyString.setStrEndWith(
				sWCMPath, java.io.File.separatorChar);
		String resourcesPath = "app/application/govinfo/template";
		// On systems whose separator is not "/", the relative path is converted, giving for
		// example "app\application\govinfo\template" on Windows.
		if (!"/".equals(fileSeparator)) {
			resourcesPath = CMyString.replaceStr(resourcesPath, "/", fileSeparator);
		}
		resourcesPath = sWCMPath + resourcesPath;//政府信息公开模板的源路径
		try{
			for(int i=0 ; i<metaviews.size() ; i++)
			{
				MetaView metaview = (MetaView) metaviews.getAt(i);
				//如果视图为null 跳出不执行
				if(metaview == null)
				{
					continue;
				}
				//获取该对象的ID 拼装成需要copy的路径
				String metaviewId = String.valueOf(metaview.getId());
				// The target is keyed by the view id. For example, id 12 gives WCM_PATH +
				// "app/application/12/template" with the platform separator.
				String appPath = sWCMPath + "app" + fileSeparator + "application" + fileSeparator + metaviewId + fileSeparator + "template";
				CMyFile.copyFileDir(resourcesPath, appPath, false);
			}
		}
		catch(Exception e)
		{
			// A copy failure leaves the status record untouched, so the next run tries every view
			// again.
			throw new CMyException("拷贝政府信息公开的模板文件失败！",e);
		}
		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);

	}

	@Override
	public String getDesc() {
		return "更新政府信息公开的模板";
	}
	
}
