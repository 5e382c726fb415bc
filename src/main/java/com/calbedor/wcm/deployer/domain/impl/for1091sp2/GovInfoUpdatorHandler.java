/*
 * Upgrade step for the default information-disclosure views. Only ids 39 and 43 are checked, and
 * each counts only if it exists and is named GovInfo. For each view found it copies the shared
 * govinfo template folder into that view's own template folder, then sends the same copy through
 * the cluster sender. Finally it asks the request processor to build view relations for the
 * comma-joined ids. Completion is tracked per class in a DeployerStatus, so a finished run is not
 * repeated.
 */
package com.calbedor.wcm.deployer.domain.impl.for1091sp2;

import com.calbedor.components.metadata.definition.MetaView;
import com.calbedor.deployer.cluster.ClusterDeploySenderUtil;
import com.calbedor.deployer.cluster.IClusterDeployMsgSender;
import com.calbedor.deployer.cluster.impl.GovInfoUpdater;
import com.calbedor.deployer.common.VersionConstants;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <h5>为信息公开视图拷贝默认模板文件并生成应用</h5>
 */
public class GovInfoUpdatorHandler extends BaseDeployerHandler implements IClusterDeployMsgSender {
	
	public void execute(Map params) throws CMyException {
		String className = this.getClass().getName();
		IDeployerStatusRecorder deployerStatusRecorder = new DeployerStatusRecorder();
		DeployerStatus deployerStatus = deployerStatusRecorder.getDeployerStatus(className);
		if (deployerStatus == null) {
			deployerStatus = new DeployerStatus(className,false);//设置为未开始状态
		}
		if ((deployerStatus != null) && deployerStatus.isFinished()) {
			return;
		}
		try {
			// 查出默认的信息公开视图
			String viewIds = "";
			// The fixed ids are checked by name as well, so a different view stored under id 39 or
			// 43 is ignored.
			MetaView mV = MetaView.findById(39);
			if(mV != null && "GovInfo".equals(mV.getName())){//使用默认视图ID检查视图是否存在
				viewIds = 39+"";
			}
			MetaView mV2 = MetaView.findById(43);
			if(mV2 != null && "GovInfo".equals(mV2.getName())){//使用默认视图ID检查视图是否存在
				// Builds the id list, for example "39,43" when both match, or "43" when only the
				// second does.
				if(CMyString.isEmpty(viewIds)){
					viewIds = 43+"";
				}else{
					viewIds += ","+43;
				}
			}
			// With no matching view the method returns without saving any status, so later runs
			// check again.
			if(CMyString.isEmpty(viewIds)){
				return;
			}
			
			// 拷贝源路径为WCM_PATH/app/application/govinfo/template
			String basePath = CMyString.setStrEndWith(ConfigServer.getServer()
					.getInitProperty("WCM_PATH"), File.separatorChar);
			// WCM_PATH is forced to end with a separator; the app folder name comes from
			// APP_PATH_NAME and falls back to "app", giving a source of
			// WCM_PATH/app/application/govinfo/template/.
			String appRelPath = ConfigServer.getServer().getSysConfigValue("APP_PATH_NAME", "app"); // 默认为app
			String srcTemplatePath = basePath + appRelPath + File.separatorChar 
											+ "application" + File.separatorChar 
											+ "govinfo" + File.separatorChar
											+ "template" + File.separatorChar;
			String appPath = basePath + appRelPath + File.separatorChar
											+ "application" + File.separatorChar;
			String[] ids = viewIds.split(",");
			for (int i = 0; i < ids.length; i++) {
				String viewId = ids[i];
				// 拷贝目标路径为WCM_PATH/app/application/[viewid]/template/
				if (CMyString.isEmpty(viewId)) {
					continue;
				}
				String detPath = appPath + viewId + File.separatorChar + "template" + File.separatorChar;
				// The target folder is created first if it does not exist, so the copy has
				// somewhere to write.
				if(!CMyFile.fileExists(detPath)){
					CMyFile.makeDir(detPath, true);
				}
				try { // 拷贝视图模板
					CMyFile.copyFileDir(srcTemplatePath, detPath, false);
					// The cluster message carries the same source and target paths as the local
					// copy.
					ClusterDeploySenderUtil.doSend(GovInfoUpdater.class, new String[]{srcTemplatePath, detPath});
				}
				catch (CMyException e) {
					throw new CMyException("拷贝政府信息公开的模板文件失败。", e);
				}
			}
			// 视图生成应用
			try {
				JSPRequestProcessor processor = new JSPRequestProcessor(null, null);
				HashMap hm = new HashMap();
				hm.put("ViewIds", viewIds);
				// Runs the createViewRelation action of wcm61_metaview with the id list under the
				// key ViewIds.
				processor.excute("wcm61_metaview", "createViewRelation", hm);
			}
			catch (Exception e) {
				throw new CMyException("生成视图出现异常！", e);
			}
		} catch (Exception e) {
			deployerStatus.setFinished(false);
			deployerStatusRecorder.setDeployerStatus(deployerStatus);
			throw new CMyException("政府信息公开的视图生成应用！", e);
		}
		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);
	}
	
	public String getDesc() {
		return "政府信息公开视图拷贝模板，生成应用";
	}

	public int getVersionNumber() {
		return VersionConstants.WCM_SP2_VERSION;
	}
	
}
