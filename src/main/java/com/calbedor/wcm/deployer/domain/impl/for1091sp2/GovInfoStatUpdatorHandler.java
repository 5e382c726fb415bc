/*
 * Upgrade step that sets up statistics for workflow apply forms. It makes sure a stat host named
 * WORKFLOW_APPLYFORM exists. For users and for groups, it either builds a summary view plus two
 * dependent count views and links them, or, if a view of that level already exists under either
 * accepted name, renames older dependent views. A per-class DeployerStatus makes the step run
 * once; a failure records it unfinished and rethrows as CMyException. Every view-building and
 * renaming method reads m_oStatService, which execute assigns before calling any of them.
 */
package com.calbedor.wcm.deployer.domain.impl.for1091sp2;

import com.calbedor.DreamFactory;
import com.calbedor.components.wcm.stat.StatFieldMap;
import com.calbedor.components.wcm.stat.StatHost;
import com.calbedor.components.wcm.stat.StatHosts;
import com.calbedor.components.wcm.stat.StatView;
import com.calbedor.components.wcm.stat.StatViews;
import com.calbedor.deployer.common.VersionConstants;
import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.deployer.domain.impl.DeployerStatusRecorder;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;
import com.calbedor.infra.persistent.db.DBManager;
import com.calbedor.infra.util.CMyException;
import com.calbedor.service.impl.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GovInfoStatUpdatorHandler extends BaseDeployerHandler {

	/**
	 * Set only inside execute, so the creat* methods and modifyStatViewName, public ones included,
	 * must not run before execute has assigned it.
	 */
	private StatService m_oStatService = null;
	
	public void execute(Map params) throws CMyException {
		String className = this.getClass().getName();
		IDeployerStatusRecorder deployerStatusRecorder = new DeployerStatusRecorder();
		// The status is keyed by this class's full name; a missing record is treated as a new,
		// not-finished status.
		DeployerStatus deployerStatus = deployerStatusRecorder.getDeployerStatus(className);
		if (deployerStatus == null) {
			deployerStatus = new DeployerStatus(className,false);//设置为未开始状态
		}
		// A status already marked finished ends the call, so a completed upgrade is not repeated
		// on later deployments.
		if ((deployerStatus != null) && deployerStatus.isFinished()) {
			return;
		}
		// The service is looked up by the id "IStatService" and cast, so the factory has to supply
		// a StatService for that id.
		this.m_oStatService = (StatService) DreamFactory.createObjectById("IStatService");
		try {
			// Only whether the result is empty is used, so this works as an existence check on the
			// host name.
			WCMFilter filter = new WCMFilter("","HostName=?","","count(*)");
			filter.addSearchValues("WORKFLOW_APPLYFORM");
			if(StatHosts.openWCMObjs(null,filter).size() == 0){//新建统计节点
				StatHost wfHost = StatHost.createNewInstance();
				wfHost.setHostName("WORKFLOW_APPLYFORM");
				wfHost.setHostDesc("依申请公开统计");
				wfHost.save();
			}

			// Stays true only when both the user-level and the group-level views were newly
			// created; if either level already existed it turns false and the rename step runs.
			boolean isUserUpdate = true;
			//查看是否存在依申请公开统计的图表
			String viewNameGen = "WCMSTAT_WORKFLOW_APPUSR_GEN";
			String viewGroupNameGen = "WCMSTAT_WORKFLOW_APPGRP_GEN";
			String viewNameSp2 ="";
			String viewGroupNameSp2 ="";
			switch(DBManager.getDBManager().getDBTypeAsInt()) {
				case 1:
					viewNameSp2 = "WCMSTAT_WFAPPLY_USER_GENERAL";
					viewGroupNameSp2 = "WCMSTAT_WFAPPLY_GROUP_GENERAL";
					break;
				case 4:
					viewNameSp2 = "WCMSTAT_WORKFLOW_APPUSR_GEN";
					viewGroupNameSp2 = "WCMSTAT_WORKFLOW_APPGRP_GEN";
					break;
				default:
					viewNameSp2 = "WCMSTAT_WORKFLOW_APPLYFORM_USER_GENERAL";
					viewGroupNameSp2 = "WCMSTAT_WORKFLOW_APPLYFORM_GROUP_GENERAL";
					break;
			}

			//新建按用户统计图
			filter = new WCMFilter("","ViewName= ? or ViewName= ?" ,"","count(*)");
			filter.addSearchValues(viewNameSp2);
			filter.addSearchValues(viewNameGen);
			if(StatViews.openWCMObjs(null,filter).size() == 0){
				// The summary view is created first, then its process and startup views; the two
				// later ids are joined with a comma, for example 12 and 13 give "12,13", and
				// linked to the summary id.
				int statViewIdGen = creatAppUserStatView();
				int statViewIdP = creatAppUserProcessStatView();
				int statViewIdS = creatAppUserStartStatView();
				//为新建的统计视图设置依赖视图
				String includeViews = statViewIdP + "," + statViewIdS;
				m_oStatService.setStatViewRelation(statViewIdGen, includeViews);
			}else{
				//用户级别统计图已存在
				isUserUpdate = false;
			}
			//新建按组织统计图
			filter = new WCMFilter("","ViewName=? or ViewName= ?" ,"","count(*)");
			filter.addSearchValues(viewGroupNameSp2);
			filter.addSearchValues(viewGroupNameGen);
			if(StatViews.openWCMObjs(null,filter).size() == 0){
				int statViewIdGen = creatAppGroupStatView();
				int statViewIdP = creatAppGroupProcessStatView();
				int statViewIdS = creatAppGroupStartStatView();
				String includeViews = statViewIdP + "," + statViewIdS;
				m_oStatService.setStatViewRelation(statViewIdGen, includeViews);
			}else{
				//组织级别统计图已存在
				isUserUpdate = false;
			}
			// Runs when either level already existed, including a mixed case where one level was
			// just created and the other was found.
			if(!isUserUpdate){
				//修改已有统计图的名称
				modifyStatViewName();
			}

		} catch (Exception e) {
			deployerStatus.setFinished(false);
			deployerStatusRecorder.setDeployerStatus(deployerStatus);
			throw new CMyException("信息公开统计的升级出现异常！", e);
		}
		// Finished is recorded only after host, views, relations and renaming have all succeeded.
		deployerStatus.setFinished(true);
		deployerStatusRecorder.setDeployerStatus(deployerStatus);
	}

	public String getDesc() {
		return "政府信息公开统计部分相关表的升级处理";
	}

	/**
	 * Ties this step to the SP2 version constant.
	 */
	public int getVersionNumber() {
		return VersionConstants.WCM_SP2_VERSION;
	}

	/**
	 * 新建按用户统计图
	 *
	 * @return
	 * @throws WCMException
	 */
	private int creatAppUserStatView() throws WCMException {
		// Type 1 summary view whose result table has the same name as the view; it sums
		// ProcessDocCount and StartupDocCount per user by joining WCMUSER on userid, limited to
		// STATTIME between the $STAT_STARTTIME$ and $STAT_ENDTIME$ placeholders.
		StatView statView = StatView.createNewInstance();
		statView.setViewName("WCMSTAT_WORKFLOW_APPUSR_GEN");
		statView.setViewDesc("按用户统计");
		statView.setViewType(1);
		statView.setStatHost("WORKFLOW_APPLYFORM");
		statView.setResultTable("WCMSTAT_WORKFLOW_APPUSR_GEN");
		statView.setViewSelect("WCMUSER.userid, WCMUSER.username, " +
				"SUM(" + "WCMSTAT_WORKFLOW_APPUSR_GEN" + ".ProcessDocCount) AS ProcessDocCount, " +
				"SUM(" + "WCMSTAT_WORKFLOW_APPUSR_GEN" + ".StartupDocCount) AS StartupDocCount");
		statView.setViewFrom("WCMUSER, " + "WCMSTAT_WORKFLOW_APPUSR_GEN");
		statView.setViewWhere("WCMUSER.userid = " + "WCMSTAT_WORKFLOW_APPUSR_GEN" + ".userid And " + "WCMSTAT_WORKFLOW_APPUSR_GEN" + ".STATTIME >= $STAT_STARTTIME$ And " + "WCMSTAT_WORKFLOW_APPUSR_GEN" + ".STATTIME <= $STAT_ENDTIME$");

		statView.setViewOrderBy("WCMUSER.username");
		statView.setViewGroupBy("WCMUSER.userid, WCMUSER.username");
		List<StatFieldMap> newFields = new ArrayList<StatFieldMap>();
		// Arguments are position, column name, description, type, length 0 and top flag; userid is
		// the only field flagged 1.
		createStatFieldAndAddToList(1, "userid", "用户标识", "NUMBER", 0, 1, newFields);
		createStatFieldAndAddToList(2, "username", "用户名", "STRING", 0, 0, newFields);
		createStatFieldAndAddToList(3, "ProcessDocCount", "处理文档数","NUMBER", 0, 0, newFields);
		createStatFieldAndAddToList(4, "StartupDocCount", "发起文档数","NUMBER", 0, 0, newFields);

		// The view and its field list are saved together through the service, and the id of the
		// returned saved view becomes the method's result.
		StatView sView = m_oStatService.saveStatView(statView,newFields);
		return sView.getId();
	}

	/**
	 * 新建用户级别处理文档统计图，包含于用户级别综合统计图
	 */
	public int creatAppUserProcessStatView() throws WCMException {
		// Type 2 view with an empty result table; it counts xwcmflowdoclog rows per user for one
		// fixed objtype with actionflag = 0, matching a row to a user by postuser =
		// wcmuser.username, inside the stat time window.
		StatView statView = StatView.createNewInstance();
		statView.setViewName("WCMSTAT_APPLYFORM_USER_PROCESS");
		statView.setViewDesc("用户处理的文档统计");
		statView.setViewType(2);
		statView.setStatHost("WORKFLOW_APPLYFORM");
		statView.setResultTable("");
		String tbXwcmFlowdoclog = "xwcmflowdoclog";
		String tbWcmUser = "wcmuser";
		StringBuffer stbSelect = new StringBuffer("");
		// userid is selected unqualified while grouping uses wcmuser.userid; the alias
		// ProcessDocCount matches the column the user summary view sums.
		stbSelect.append("userid, ");
		stbSelect.append("count(flog.flowdoclogid) as ProcessDocCount");
		statView.setViewSelect(stbSelect.toString());
		statView.setViewFrom(tbWcmUser + ", "+ tbXwcmFlowdoclog + " flog");
		StringBuffer stbWhere = new StringBuffer("");
		stbWhere.append("flog.objtype=");
		stbWhere.append("961799218  and flog.");
		stbWhere.append("actionflag = 0 ");
		stbWhere.append(" and ");
		stbWhere.append("flog.postuser = ");
		stbWhere.append(tbWcmUser + ".username");
		stbWhere.append(" and ");
		stbWhere.append("flog.crtime >= ");
		stbWhere.append("$STAT_STARTTIME$ and ");
		stbWhere.append("flog.crtime <= ");
		stbWhere.append("$STAT_ENDTIME$");
		statView.setViewWhere(stbWhere.toString());
		statView.setViewOrderBy("");
		StringBuffer stbGroupBy = new StringBuffer("");
		stbGroupBy.append(tbWcmUser);
		stbGroupBy.append(".userid");
		statView.setViewGroupBy(stbGroupBy.toString());

		List<StatFieldMap> newFields = new ArrayList<StatFieldMap>();
		// In the dependent views the column names double as field descriptions.
		createStatFieldAndAddToList(1, "userid", "userid", "NUMBER", 0, 1, newFields);
		createStatFieldAndAddToList(2, "ProcessDocCount", "ProcessDocCount","NUMBER", 0, 0, newFields);
		// 保存统计视图
		StatView view = m_oStatService.saveStatView(statView, newFields);
		return view.getId();
	}

	/**
	 * 新建用户级别发起文档统计图，包含于用户级别综合统计图
	 */
	public int creatAppUserStartStatView() throws WCMException {
		// Same query shape as the user process view, except that rows are picked by starting = 1
		// instead of actionflag = 0, and the count column is named StartupDocCount.
		StatView statView = StatView.createNewInstance();
		statView.setViewName("WCMSTAT_APPLYFORM_USER_STARTUP");
		statView.setViewDesc("用户发起的文档统计");
		statView.setViewType(2);
		statView.setStatHost("WORKFLOW_APPLYFORM");
		statView.setResultTable("");
		String tbXwcmFlowdoclog = "xwcmflowdoclog";
		String tbWcmUser = "wcmuser";

		StringBuffer stbSelect = new StringBuffer("");
		stbSelect.append("userid, ");
		stbSelect.append("count(flog.flowdoclogid) as StartupDocCount");
		statView.setViewSelect(stbSelect.toString());
		statView.setViewFrom(tbWcmUser + ", "+ tbXwcmFlowdoclog + " flog");
		StringBuffer stbWhere = new StringBuffer("");
		stbWhere.append("flog.objtype");
		stbWhere.append("=");
		stbWhere.append("961799218  and flog.");
		stbWhere.append("starting = 1 ");
		stbWhere.append(" and ");
		stbWhere.append("flog.postuser");
		stbWhere.append(" = ");
		stbWhere.append(tbWcmUser + ".username");
		stbWhere.append(" and ");
		stbWhere.append("flog.crtime");
		stbWhere.append(" >= ");
		stbWhere.append("$STAT_STARTTIME$ and ");
		stbWhere.append("flog.crtime");
		stbWhere.append(" <= ");
		stbWhere.append("$STAT_ENDTIME$");
		statView.setViewWhere(stbWhere.toString());
		statView.setViewOrderBy("");
		StringBuffer stbGroupBy = new StringBuffer("");
		stbGroupBy.append(tbWcmUser);
		stbGroupBy.append(".userid");
		statView.setViewGroupBy(stbGroupBy.toString());

		List<StatFieldMap> newFields = new ArrayList<StatFieldMap>();
		createStatFieldAndAddToList(1, "userid", "userid", "NUMBER", 0, 1, newFields);
		createStatFieldAndAddToList(2, "StartupDocCount", "StartupDocCount","NUMBER", 0, 0, newFields);
		// 保存统计视图
		StatView view = m_oStatService.saveStatView(statView, newFields);
		return view.getId();
	}

	/**
	 * 新建按组织统计图
	 *
	 * @return
	 * @throws WCMException
	 */
	private int creatAppGroupStatView() throws WCMException {
		// Group counterpart of the user summary view: it joins WCMGROUP on GROUPID against a
		// result table named like the view and orders by GNAME.
		StatView statView = StatView.createNewInstance();
		statView.setViewName("WCMSTAT_WORKFLOW_APPGRP_GEN");
		statView.setViewDesc("按组织统计");
		statView.setViewType(1);
		statView.setStatHost("WORKFLOW_APPLYFORM");
		statView.setResultTable("WCMSTAT_WORKFLOW_APPGRP_GEN");
		statView.setViewSelect("WCMGROUP.GROUPID, WCMGROUP.GNAME, " +
				"SUM(" + "WCMSTAT_WORKFLOW_APPGRP_GEN" + ".ProcessDocCount) AS ProcessDocCount, " +
				"SUM(" + "WCMSTAT_WORKFLOW_APPGRP_GEN" + ".StartupDocCount) AS StartupDocCount");
		statView.setViewFrom("WCMGROUP, " + "WCMSTAT_WORKFLOW_APPGRP_GEN");
		statView.setViewWhere("WCMGROUP.GROUPID= " + "WCMSTAT_WORKFLOW_APPGRP_GEN" + ".GROUPID And " + "WCMSTAT_WORKFLOW_APPGRP_GEN" + ".STATTIME >= $STAT_STARTTIME$ And " + "WCMSTAT_WORKFLOW_APPGRP_GEN" + ".STATTIME <= $STAT_ENDTIME$");

		statView.setViewOrderBy("WCMGROUP.GNAME");
		statView.setViewGroupBy("WCMGROUP.GROUPID, WCMGROUP.GNAME");
		List<StatFieldMap> newFields = new ArrayList<StatFieldMap>();
		// GROUPID is the top field here, as userid is in the user summary view.
		createStatFieldAndAddToList(1, "GROUPID", "组织标识", "NUMBER", 0, 1, newFields);
		createStatFieldAndAddToList(2, "GNAME", "组织名称", "STRING", 0, 0, newFields);
		createStatFieldAndAddToList(3, "ProcessDocCount", "处理文档数","NUMBER", 0, 0, newFields);
		createStatFieldAndAddToList(4, "StartupDocCount", "发起文档数","NUMBER", 0, 0, newFields);

		StatView sView = m_oStatService.saveStatView(statView,newFields);
		return sView.getId();
	}

	/**
	 * 新建组织级别处理文档统计图，包含于组织级别综合统计图
	 *
	 * @return 组织级别处理文档统计图ID
	 * @throws WCMException
	 */
	public int creatAppGroupProcessStatView() throws WCMException {
		// Group process counts match a log row to a group by flog.userGroupId = wcmgroup.groupId
		// rather than through a user name.
		StatView statView = StatView.createNewInstance();
		statView.setViewName("WCMSTAT_APPLYFORM_GROUP_PROCESS");
		statView.setViewDesc("组织处理的文档统计");
		statView.setViewType(2);
		statView.setStatHost("WORKFLOW_APPLYFORM");
		statView.setResultTable("");
		String tbXwcmFlowdoclog = "xwcmflowdoclog";
		String tbWcmGroup = "wcmgroup";
		StringBuffer stbSelect = new StringBuffer();
		stbSelect.append("groupId, ");
		stbSelect.append("count(flog.flowdoclogid) as ProcessDocCount");
		statView.setViewSelect(stbSelect.toString());
		statView.setViewFrom(tbWcmGroup + ", " + tbXwcmFlowdoclog + " flog");

		StringBuffer stbWhere = new StringBuffer();
		stbWhere.append("flog.objtype=");
		// append(int) writes the decimal digits, so the resulting WHERE text carries the same
		// objtype number as the user views' string literal.
		stbWhere.append(961799218);
		stbWhere.append("  and flog.");
		stbWhere.append("actionflag = 0 ");
		stbWhere.append("  and flog.");
		stbWhere.append("userGroupId = "+tbWcmGroup+".groupId");
		stbWhere.append(" and flog.crtime");
		stbWhere.append(" >= ");
		stbWhere.append("$STAT_STARTTIME$");
		stbWhere.append(" and flog.crtime");
		stbWhere.append(" <= ");
		stbWhere.append("$STAT_ENDTIME$");

		statView.setViewWhere(stbWhere.toString());
		statView.setViewOrderBy("");
		StringBuffer stbGroupBy = new StringBuffer();
		stbGroupBy.append(tbWcmGroup);
		stbGroupBy.append(".").append("groupId");
		statView.setViewGroupBy(stbGroupBy.toString());

		List<StatFieldMap> newFields = new ArrayList<StatFieldMap>();
		createStatFieldAndAddToList(1, "groupId", "groupId", "NUMBER", 0, 1, newFields);
		createStatFieldAndAddToList(2, "ProcessDocCount", "ProcessDocCount","NUMBER", 0, 0, newFields);
		// 保存统计视图
		StatView view = m_oStatService.saveStatView(statView, newFields);
		return view.getId();
	}
	
	/**
	 * 新建组织级别发起文档统计图，包含于组织级别综合统计图
	 */
	public int creatAppGroupStartStatView() throws WCMException {
		// Group startup counts use starting = 1 with the same group join and time window as the
		// group process view.
		StatView statView = StatView.createNewInstance();
		statView.setViewName("WCMSTAT_APPLYFORM_GROUP_STARTUP");
		statView.setViewDesc("组织发起的文档统计");
		statView.setViewType(2);
		statView.setStatHost("WORKFLOW_APPLYFORM");
		statView.setResultTable("");
		String tbXwcmFlowdoclog = "xwcmflowdoclog";
		String tbWcmGroup = "wcmgroup";
		StringBuffer stbSelect = new StringBuffer();
		stbSelect.append("groupId, ");
		stbSelect.append("count(flog.flowdoclogid) as StartupDocCount");
		statView.setViewSelect(stbSelect.toString());
		statView.setViewFrom(tbWcmGroup + ", " + tbXwcmFlowdoclog + " flog");
		StringBuffer stbWhere = new StringBuffer();
		stbWhere.append("flog.objtype" + "=");
		stbWhere.append(961799218);
		stbWhere.append("  and flog.");
		stbWhere.append("starting" + " = 1 ");
		stbWhere.append(" and ");
		stbWhere.append("flog.userGroupId");
		stbWhere.append(" = "); 
		stbWhere.append(
				tbWcmGroup + "."
				+ "groupId"
		);
		stbWhere.append(" and flog.crtime");
		stbWhere.append(" >= ");
		stbWhere.append("$STAT_STARTTIME$");
		stbWhere.append(" and flog.crtime");
		stbWhere.append(" <= ");
		stbWhere.append("$STAT_ENDTIME$");
		statView.setViewWhere(stbWhere.toString());
		statView.setViewOrderBy("");
		StringBuffer stbGroupBy = new StringBuffer();
		stbGroupBy.append(tbWcmGroup);
		stbGroupBy.append(".").append("groupId");
		statView.setViewGroupBy(stbGroupBy.toString());

		List<StatFieldMap> newFields = new ArrayList<StatFieldMap>();
		createStatFieldAndAddToList(1, "groupId", "groupId", "NUMBER", 0, 1, newFields);
		createStatFieldAndAddToList(2, "StartupDocCount", "StartupDocCount", "NUMBER", 0, 0, newFields);
		// 保存统计视图
		StatView view = m_oStatService.saveStatView(statView, newFields);
		return view.getId();
	}

	/**
	 * 将已有的动态统计图改为新的统计图名
	 * @throws WCMException 
	 */
	private void modifyStatViewName() throws WCMException {
		// Loads the WORKFLOW_APPLYFORM host's views from the service; the 2 passed is the same
		// number the dependent views get as their view type.
		StatViews statViews = m_oStatService.getStatViews("WORKFLOW_APPLYFORM", 2, null);
		// Maps each old name to the name the dependent-view builders now write, for example
		// WCMSTAT_USER_PROCESS becomes WCMSTAT_APPLYFORM_USER_PROCESS.
		Map<String, String> map = new HashMap<String, String>();
		map.put("WCMSTAT_USER_PROCESS", "WCMSTAT_APPLYFORM_USER_PROCESS");
		map.put("WCMSTAT_USER_STARTUP", "WCMSTAT_APPLYFORM_USER_STARTUP");
		map.put("WCMSTAT_GROUP_PROCESS", "WCMSTAT_APPLYFORM_GROUP_PROCESS");
		map.put("WCMSTAT_GROUP_STARTUP", "WCMSTAT_APPLYFORM_GROUP_STARTUP");
		for(int i = 0; i < statViews.size(); i++) {
			StatView statView = (StatView)statViews.getAt(i);
			if(statView == null) continue;
			// Names are upper-cased before lookup, so a stored wcmstat_user_process still matches
			// its key; views whose name is not a key are left unsaved and unchanged.
			String name = statView.getViewName().toUpperCase();
			Object o = map.get(name);
			if(o != null) {
				statView.setViewName(String.valueOf(o));
				statView.save();
			}
		}
	}
	
	/**
	 * The list keeps call order, but each field's position is set from iFieldPos and does not come
	 * from its place in the list.
	 */
	private void createStatFieldAndAddToList(int iFieldPos, String oFieldName, String oFieldDesc, String oFieldType,
			 int iFieldLength, int bIsTop, List<StatFieldMap> elemList) throws WCMException {
		StatFieldMap statFieldMap = StatFieldMap.createNewInstance();
		statFieldMap.setFieldPos(iFieldPos);
		statFieldMap.setFieldName(oFieldName);
		statFieldMap.setFieldDesc(oFieldDesc);
		statFieldMap.setFieldType(oFieldType);
		statFieldMap.setFieldLength(iFieldLength);
		statFieldMap.setFieldTop(bIsTop);
		elemList.add(statFieldMap);
	}
}
