/*
 * Regenerates the view applications once per deployment status record, keyed by this handler's
 * class name. If the saved status is finished, execute returns at once. Otherwise it sets
 * NEEDOPENPAGE and loops over the views returned by MetaViews.openWCMObjs. For each non-null view
 * it calls the createViewRelation action of wcm61_metaview with the view's id. It then saves the
 * status as finished, or as unfinished before rethrowing on any exception.
 */
package com.calbedor.wcm.deployer.domain.impl.forwcmallversion;

import com.calbedor.components.metadata.definition.MetaView;
import com.calbedor.components.metadata.definition.MetaViews;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.util.CMyException;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 重新生成视图应用
 *
 */
public class ViewApplicationGenHandler extends BaseDeployerHandler {
	
	@Override
	public void execute(Map deployerMap) throws CMyException {
		String strHandlerFullName = this.getClass().getName();
		
		// 获取处理器的状态
		IDeployerStatusRecorder recorder = new DeployerStatusRecorder();
		DeployerStatus status = recorder.getDeployerStatus(strHandlerFullName);
		// No saved record means the handler has never run, so it starts as not finished.
		if(status == null){
			status = new DeployerStatus(strHandlerFullName, false);
		}
		
		if(status.isFinished()){
			// 已经执行过了，直接返回
			return;
		}
		// Set only when work remains, because the early return above skips it.
		deployerMap.put("NEEDOPENPAGE", "true");
		
		MetaViews views = MetaViews.openWCMObjs(null, null);
		try {
			
			JSPRequestProcessor producer = new JSPRequestProcessor(null, null);
			HashMap map = new HashMap();
			for (int i = 0, len = views.size(); i < len; i++) {
				MetaView view = (MetaView) views.getAt(i);
				if(view == null){
					continue;
				}
				// The one map is reused, so each view overwrites the id of the previous one; the
				// progress text goes to the deployer's map.
				map.put("viewIds", view.getId()+"");
				deployerMap.put(DeployerConstants.CURR_PROCESS_DESC,
				"视图【" + view.getDesc() + "】正在生成应用");
				producer.excute("wcm61_metaview", "createViewRelation", map);
			}
			// Clears the progress text only on success; after an exception the last view's text
			// stays in the map.
			deployerMap.put(DeployerConstants.CURR_PROCESS_DESC,
			"");
		} catch (Exception e) {
			//设置处理器状态为：未执行
			status.setFinished(false);
			// Saving the unfinished status lets a later run retry every view.
			recorder.setDeployerStatus(status);
			throw new CMyException("生成视图应用时出现异常", e);
		}
		status.setFinished(true);
		recorder.setDeployerStatus(status);
	}

	@Override
	public String getDesc() {
		return "重新生成视图应用，可能需要较长时间，请耐心等待";
	}

	@Override
	public String getPageUrl() {
		return "view_application_confirm.jsp";
	}
}
