/*
 * Applies default-data changes for the government information disclosure setup when
 * GovInfoControllerHelper reports that a build is needed. execute runs five steps in a fixed
 * order. It finds the named disclosure site and its guide channel, then rewrites view and channel
 * ids inside the templates of resource sites whose first channel uses the GovInfo view. Next it
 * turns the disclosure views into applications, points one workflow node's receivers at a named
 * user, and regenerates a JSP file of department rows from a classification tree. Each step's
 * failure is wrapped in a CMyException, which stops the later steps.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.DreamFactory;
import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.cms.process.definition.Flow;
import com.calbedor.cms.process.definition.FlowNode;
import com.calbedor.cms.process.definition.Flows;
import com.calbedor.components.common.publish.domain.tagparser.TagDocument;
import com.calbedor.components.common.publish.domain.tagparser.TagDocumentReader;
import com.calbedor.components.common.publish.domain.tagparser.TagItem;
import com.calbedor.components.common.publish.domain.template.TemplateMgr;
import com.calbedor.components.common.publish.persistent.element.IPublishFolder;
import com.calbedor.components.common.publish.persistent.element.PublishElementFactory;
import com.calbedor.components.common.publish.persistent.template.Template;
import com.calbedor.components.common.publish.persistent.template.Templates;
import com.calbedor.components.govinfo.GovInfoViewFinder;
import com.calbedor.components.metadata.center.IMetaViewEmployerMgr;
import com.calbedor.components.metadata.definition.ClassInfo;
import com.calbedor.components.metadata.definition.ClassInfos;
import com.calbedor.components.metadata.definition.IClassInfoMgr;
import com.calbedor.components.metadata.definition.MetaView;
import com.calbedor.components.metadata.definition.MetaViews;
import com.calbedor.components.wcm.content.domain.ChannelMgr;
import com.calbedor.components.wcm.content.persistent.Channel;
import com.calbedor.components.wcm.content.persistent.Channels;
import com.calbedor.components.wcm.content.persistent.WebSite;
import com.calbedor.components.wcm.content.persistent.WebSites;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.WCMFilter;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;
import com.calbedor.infra.util.CharsetDetector;
import com.calbedor.webframework.controler.JSPRequestProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 政府信息公开默认数据值的修改：\
 *      修改信息公开的模板、视图生成应用、工作流节点接收用户、组织配置文件
 */
public class GovInfoDefaultValueModifyHandler extends BaseDeployerHandler {

    /**
     * 模板管理类
     */
    private TemplateMgr m_oTemplateMgr = null;

    /**
     * @param context 上下文数据
     * @throws CMyException
     */
    @Override
    public void execute(Map context) throws CMyException {
        // Returns at once, changing nothing, when the helper finds that no build is needed for
        // this context.
        boolean bChange = GovInfoControllerHelper.checkNeedBuildGovInfo(context);
        if ( !bChange){
            return;
        }
        // The site lookup, the guide channel lookup and the template rewriting share one try
        // block. Any failure there, including the missing-site exception, surfaces as the
        // template-modification CMyException with the cause attached.
        try {
            /**
             * 查询政府信息公开的站点，根据站点名称：政府信息公开相关文件
             */
            WebSite oWebSite = getWebSiteBySiteName("政府信息公开相关文件");
            if (oWebSite == null) {
                throw new CMyException("创建政府信息公开系统所需要的参数没有设置！");
            }

            /**
             * 找到政府信息公开的栏目：政府信息公开导引，模板中要关联的栏目ID
             */
            ChannelMgr oChannelMgr = (ChannelMgr) DreamFactory
                    .createObjectById("ChannelMgr");
            Channel channel = oChannelMgr.getChannelByName(oWebSite.getId(),
                    "政府信息公开导引");

            // If the guide channel is absent the id stays 0, and navigationHomePage then gets
            // FromChannelIds set to "0" instead of the step failing.
            int nChannelId = 0;
            if (channel != null) {
                nChannelId = channel.getId();
            }

            /**
             * 修改模板内容：detail、navigationHomePage、publicInformationSiteHome、briefDocumentList、tabularDocumentList
             */
            m_oTemplateMgr = (TemplateMgr) DreamFactory.createObjectById("TemplateMgr");
            // The field must be assigned before this call, because modifyOneTemplate saves every
            // changed template through m_oTemplateMgr.
            modifyGovInfoTemplatesContent(nChannelId);

        } catch (Exception e) {
        	throw new CMyException("修改政府信息公开的模板文件出现异常！", e);
        }

        /**
         * 获取信息公开的视图
         */
        MetaViews oViews = new MetaViews(ContextHelper.getLoginUser());
        // Each view is optional on its own, but at least one must be found. Otherwise the
        // WCMException below is rewrapped as a CMyException and the remaining steps are skipped.
        try {
            MetaView container = GovInfoViewFinder.findMetaViewOfGovInfo(ContextHelper.getLoginUser());
            MetaView subContainer = GovInfoViewFinder.findMetaViewOfChildGovInfo(ContextHelper.getLoginUser());

            if (container != null) {
                oViews.addElement(container);
            }
            if (subContainer != null) {
                oViews.addElement(subContainer);
            }

            if (oViews == null || oViews.size() == 0) {
                throw new WCMException("没有获取到政府信息公开的相关视图！");
            }
        } catch (Exception e) {
            throw new CMyException("获取政府信息公开的视图出现异常！", e);
        }

        /**
         * 视图生成应用
         */
        try {
            // This step is reached only with a non-empty view list, which createViewRelation
            // relies on when it trims the trailing comma.
            createViewRelation(oViews);
        } catch (Exception e) {
            throw new CMyException("视图生成应用出现异常！", e);
        }

        /**
         * 修改工作流节点接收用户默认值：符合要求：编号登记
         */
        try {
            modifyFlowNodeReceiveUser();
        } catch (Exception e) {
            throw new CMyException("修改工作流节点默认的接收用户出现异常！", e);
        }

        /**
         * 修改组织配置文件
         */
        try {
            modifyDeptConfigFile();
        } catch (Exception e) {
            throw new CMyException("根据用户组织修改组织配置文件出现异常！", e);
        }
    }

    /**
     * 获取描述
     * @return
     */
    @Override
    public String getDesc() {
        return "默认数据值的修改：修改模板默认值、视图生成应用、工作流节点接收用户的修改、修改组织配置文件";
    }

    /**
     * 获得处理模块的类型
     *
     * @return 1
     */
    @Override
    public int getType() {
        return DeployerConstants.TYPE_GOVINFO;
    }

    /**
     * 根据站点名称查询站点
     *
     * @param p_siteName 站点名称
     * @return 站点信息
     * @throws WCMException
     */
    private static WebSite getWebSiteBySiteName(String p_siteName)
            throws WCMException {
        WCMFilter oFilter = new WCMFilter("WCMWEBSITE",
                "SiteName=?",
                "SiteId");
        // The single placeholder is bound to the given name. The first object of the result is
        // returned, or null when no site has that name.
        oFilter.addSearchValues(0, p_siteName);
        WebSites oWebSites = WebSites.openWCMObjs(null, oFilter);
        WebSite site = null;
        if (oWebSites.size() > 0) {
            site = (WebSite) oWebSites.getAt(0);
        }
        return site;
    }

    /**
     * 获取所有的 资源库 的主根站点。
     *
     * @return WebSites
     */
    private WebSites getAllResourceRootWebSites()
            throws WCMException {
        WebSites sites = null;

        // Selects the sites whose SiteType is 4. A null or empty result throws, so callers never
        // receive an empty list.
        WCMFilter filter = new WCMFilter("", "SiteType = 4", "");

        sites = WebSites.openWCMObjs(null, filter);
        if (sites == null || sites.isEmpty()) {
            throw new WCMException("在资源库下没有找到任何站点！");
        }
        return sites;
    }

    /**
     * 修改政府信息公开模板中的View关联关系
     *
     * @param p_nChannelId 政府信息公开导引栏目ID
     * @throws WCMException
     */
    private void modifyGovInfoTemplatesContent(int p_nChannelId) throws WCMException {
        WebSites sites = getAllResourceRootWebSites();
        IMetaViewEmployerMgr oViewEmployerMgr = (IMetaViewEmployerMgr) DreamFactory
                .createObjectById("IMetaViewEmployerMgr");

        // Each site is checked on its own. Its first channel matching Status 0 and ChnlType 0
        // decides, through the view that channel employs, whether the site's templates are
        // rewritten.
        int nCount = sites.size();
        for (int i = 0; i < nCount; i++) {
            WebSite site = (WebSite) sites.getAt(i);
            if (site == null) {
                continue;
            }

            Channel channel = null;
            MetaView metaView = null;
            WCMFilter filter = new WCMFilter("WCMCHANNEL",
                    "Status=0 AND ChnlType=0 AND SITEID=?",
                    "", "CHANNELID");
            filter.addSearchValues(site.getId()); // SiteId=
            Channels channels = Channels.openWCMObjs(null, filter);
            if (channels != null && channels.size() > 0) {
                channel = (Channel) channels.getAt(0);
            }
            if (channel != null) {
                metaView = oViewEmployerMgr.getViewOfEmployer(channel);
            }

            // Only sites whose channel view is named exactly GovInfo are touched; the others are
            // skipped silently.
            if(metaView != null && "GovInfo".equals(metaView.getName())){
                int nViewId = metaView.getId();

                // Templates are collected from the site's publish folder. A local TemplateMgr runs
                // this query, while saving goes through the field.
                IPublishFolder folder = PublishElementFactory.makeElementFrom(site).getFolder();

                TemplateMgr oTemplateMgr = (TemplateMgr) DreamFactory.createObjectById("TemplateMgr");
                Templates templates = oTemplateMgr.getManagedTemplates(folder,
                        -1, null, false);

                Template template;
                int templateCount = templates.size();
                for (int j = 0; j < templateCount; j++) {
                    template = (Template) templates.getAt(j);
                    if (template == null) {
                        continue;
                    }
                    try {
                        // The first failing template aborts the whole pass, and the thrown message
                        // names that template. Templates already saved stay changed.
                        modifyOneTemplate(template, nViewId, p_nChannelId);
                    } catch (Exception e) {
                        throw new WCMException("修改模板【" + template.getName() + "】内容出现异常！", e);
                    }
                }
            }
        }
    }

    /**
     * 修改单个模板的内容，将ViewId设置为新生成的View的Id
     *
     * @param p_oTemplate 模板
     */
    private void modifyOneTemplate(Template p_oTemplate, int p_viewId, int p_GovInfoChannelId) throws Exception {
    	if ( p_oTemplate == null ){
    		return ;
    	}
		// Dispatches on the template name. detail gets a text replacement, navigationHomePage and
		// three other templates get one tag attribute changed, and any other name returns before
		// anything is saved.
		String tempName = p_oTemplate.getName();
		String tempText = p_oTemplate.getText();
		String newTempldateContent;
		// detail模板中编辑页面链接里的视图ID由2改为新视图的ID
		if ( "detail".equals(tempName) ){
			// For a new view id of 15, the text "2/govinfo_edit.jsp" is replaced with
			// "15/govinfo_edit.jsp".
			newTempldateContent = CMyString.replaceStr(tempText, "2/govinfo_edit.jsp", (p_viewId + "/govinfo_edit.jsp"));
		} else if ( "navigationHomePage".equals(tempName) ) {
			TagDocument oTagDoc = TagDocumentReader.read(tempText);
			Iterator<?> itemsIter = oTagDoc.findItems("TRS_RollDocuments");
			while (itemsIter.hasNext()) {
				TagItem rollItem = (TagItem) itemsIter.next();
				String strChannelIds = rollItem.getAttribute("FromChannelIds");
				// Only the first TRS_RollDocuments tag whose FromChannelIds is exactly "4172" is
				// changed. A tag listing several ids, or a second matching tag, is left as it was.
				if ( "4172".equals(strChannelIds) ){
					rollItem.setAttribute("FromChannelIds", String.valueOf(p_GovInfoChannelId));
					break;
				}
			}
			// When no tag matches, the parsed document is still serialized and the template is
			// saved.
			newTempldateContent = oTagDoc.toString();
		} else {
			String strTagName = "";
			String strViewId = "";
			// Each case pairs a tag name with the old ViewId literal to look for. The home
			// template looks for "8" on TRS_ViewDatas, and the two list templates look for "2" on
			// TRS_ClassDocuments.
			if ("publicInformationSiteHome".equals(tempName)) { // 首页的模板，修改TRS_ViewDatas的ViewId
				strTagName = "TRS_ViewDatas";
				strViewId = "8";
			} else if ("briefDocumentList".equals(tempName) || "tabularDocumentList".equals(tempName) ){
				strTagName = "TRS_ClassDocuments";
				strViewId = "2";
			} else {
				return ;
			}
			TagDocument oTagDoc = TagDocumentReader.read(tempText);
			Iterator<?> itemsIter = oTagDoc.findItems(strTagName);
			while (itemsIter.hasNext()) {
				TagItem viewItem = (TagItem) itemsIter.next();
				String viewId = viewItem.getAttribute("ViewId");
				// The loop stops after the first tag whose ViewId matches; for a new view id of
				// 15, ViewId="2" becomes ViewId="15".
				if (strViewId.equals(viewId)) { // 将原ViewId修改为新视图的ViewId
					viewItem.setAttribute("ViewId", String.valueOf(p_viewId));
					break;
				}
			}
			newTempldateContent = oTagDoc.toString();
		}

        // The template object is updated first and then persisted through the shared manager, with
        // the further arguments null, true and 2.
        p_oTemplate.setText(newTempldateContent);
        m_oTemplateMgr.save(p_oTemplate, null, true,
                2);
    }
    /**
     * 视图生成应用
     *
     * @param p_views
     * @throws WCMException
     */
    private void createViewRelation(MetaViews p_views) throws WCMException {
        JSPRequestProcessor jProcessor = new JSPRequestProcessor(null, null);

        HashMap<String, String> paramMap = new HashMap<String, String>();

        // Builds a comma-separated id list from the non-null views. For example, ids 12 and 15
        // give "12,15,", which the substring trims to "12,15".
        String viewIds = "";
        MetaView view;
        int nCount = p_views.size();
        for (int i = 0; i < nCount; i++) {
            view = (MetaView) p_views.getAt(i);
            if (view == null) {
                continue;
            }
            viewIds += (view.getId() + ",");
        }
        paramMap.put("ViewIds", viewIds.substring(0, viewIds
                .lastIndexOf(",")));
        // The list is passed as the ViewIds parameter to the createViewRelation action of
        // wcm61_metaview, through a processor built with two null arguments.
        jProcessor.excute("wcm61_metaview", "createViewRelation", paramMap);
    }

    /**
     * 修改“符合要求：编号登记”工作流节点的接收用户
     *
     * @throws WCMException
     */
    private void modifyFlowNodeReceiveUser() throws WCMException {
        // The three placeholders are bound in order: owner id 4, owner type 1 and the flow name.
        // Only the first matching flow is used.
        WCMFilter oFilter = new WCMFilter("", "OwnerId=? and OwnerType=? And FLOWNAME=?", "");
        oFilter.addSearchValues(4); // 所有者id
        oFilter.addSearchValues(1); // 所有者类型
        oFilter.addSearchValues("依申请公开流程");
        Flows oFlows = Flows.openWCMObjs(null, oFilter);
        if (oFlows == null || oFlows.size() == 0) {
        	throw new WCMException("修改工作节点接收用户默认值失败，在资源库下没有找到名称为【依申请公开流程】的工作流！");
        }

        Flow oFlow = (Flow) oFlows.getAt(0);
        // 【符合要求：编号登记】节点接收用户值修改
        FlowNode node = FlowNode.findByName(oFlow.getId(), "符合要求：编号登记");
        // The flow, node and user lookups each throw their own WCMException, so the caller's
        // message points to the item that is missing.
        if ( node == null ){
        	throw new WCMException("修改工作节点接收用户默认值失败，在资源库下的工作流依申请公开流程中未找到节点【符合要求：编号登记】！");
        }
        User oUser = User.findByName("省政府办公厅_负责人");
        if (oUser == null) {
        	throw new WCMException("修改工作节点接收用户默认值失败,没有找到用户名为【省政府办公厅_负责人】的用户！");
        }
        // The receiver parameter is a key=value string holding the user's id; id 37, for example,
        // gives "UserIds=37". The node is saved only after all three lookups succeed.
        node.setProperty("ToUsersCreatorParams", "UserIds=" + oUser.getId());
        node.save();
    }

    /**
     * 修改用户组织配置文件
     *
     * @throws CMyException
     */
    public void modifyDeptConfigFile() throws CMyException {
        // Collects up to two top-level classifications by name and leaves out any that are
        // missing. With neither found, the array body is empty.
        ClassInfo classInfo = ClassInfo.findByName("机构分类");
        ClassInfo deptClassInfo = ClassInfo.findByName("下级单位机构分类");
        ClassInfos classInfos = new ClassInfos(ContextHelper.getLoginUser());
        if ( classInfo != null ){
            classInfos.addElement(classInfo);
        }
        if ( deptClassInfo != null ){
            classInfos.addElement(deptClassInfo);
        }
        IClassInfoMgr mgr = (IClassInfoMgr) DreamFactory.createObjectById("IClassInfoMgr");
        String strContent = "";
        // The top-level classifications never appear in rows themselves. The walk starts from
        // their direct children with an empty prefix, so each child begins its own path.
        for ( int i = 0 ; i < classInfos.size() ; i ++ ){
            String parent = "";
            ClassInfo curClassInfo = (ClassInfo) classInfos.getAt(i);
            ClassInfos subClassInfos = mgr.queryChildren(null, curClassInfo, null);
            if ( subClassInfos == null || subClassInfos.size() <= 0 ){
                continue;
            }

            int nCount = subClassInfos.size();
            for (int j = 0; j < nCount; j++) {
                ClassInfo subClassInfo = (ClassInfo) subClassInfos.getAt(j);
                if (subClassInfo == null) {
                    continue;
                }
                // strContent is passed into each call and returned grown, because Java strings are
                // immutable and the helper cannot append in place.
                strContent = getChildClassInfo(strContent, parent, mgr, subClassInfo);
            }
        }
        // It cuts at the last comma, dropping the final ",\r\n\t"; without a leaf row the
        // table is empty.
        String sContent = strContent.substring(0, Math.max(0, strContent.lastIndexOf(",")));
        StringBuffer buf = new StringBuffer();
        // Generated lines are joined with the system line separator, or "\n\r" when that property
        // is unset, while the row separators come from getChildClassInfo.
        String lineSep = System.getProperty("line.separator", "\n\r");
        // The generated text is a JSP declaration block holding the two workflow node names and
        // arrDepts, whose body is the trimmed row text.
        buf.append("<%!");
        buf.append(lineSep).append('\t');
        buf.append("/**");
        buf.append(lineSep);
        buf.append('\t').append(" * "); //$NON-NLS-1$
        buf
                .append("“编号登记”工作流节点的名称，在这个节点时，索引号才可以编辑，否则不能编辑"); //$NON-NLS-1$
        buf.append(lineSep).append('\t');
        buf.append(" */"); //$NON-NLS-1$
        buf.append(lineSep).append('\t');
        buf.append("String sDGNodeName = \"符合要求：编号登记\";");
        buf.append(lineSep);
        buf.append(lineSep);
        buf.append('\t').append("/**");
        buf.append(lineSep).append('\t');
        buf.append(" * "); //$NON-NLS-1$
        buf
                .append("“审查”工作流节点的名称，在这个节点时，受理单位才可以选择，否则不能编辑"); //$NON-NLS-1$
        buf.append(lineSep).append('\t');
        buf.append(" */"); //$NON-NLS-1$
        buf.append(lineSep).append('\t');
        buf.append("String sSCNodeName = \"审查\";");
        buf.append(lineSep);
        buf.append(lineSep);
        buf.append('\t').append("/**");
        buf.append(lineSep).append('\t');
        buf.append(" * "); //$NON-NLS-1$
        buf.append("受理单位的列表"); //$NON-NLS-1$
        buf.append(lineSep).append('\t');
        buf.append(" */"); //$NON-NLS-1$
        buf.append(lineSep).append('\t');
        buf.append("String[][] arrDepts = new String[][]{");
        buf.append(lineSep).append('\t');
        buf.append('\t').append(sContent);
        buf.append(lineSep).append('\t');
        buf.append("};");
        buf.append(lineSep).append("%>");
        // build the config file path.
        String sConfigFileName = ConfigServer.getServer().getInitProperty(
                "WCM_PATH");
        // The install path is made to end with a separator before the application directory is
        // appended. That directory comes from a system config value with a fixed default.
        sConfigFileName = CMyString.setStrEndWith(sConfigFileName,
                File.separatorChar);
        // 得到应用程序根目录
        sConfigFileName += ConfigServer.getServer().getSysConfigValue(
                "APP_PATH_NAME_4GOVINFO", "WCMV6");
        sConfigFileName = sConfigFileName
                + File.separatorChar
                + "gkml"
                + File.separatorChar
                + "sqgk" + File.separator + "DepartmentConfigs.jsp";
        // The file is only overwritten, never created: a missing file throws before anything is
        // written.
        if (!CMyFile.fileExists(sConfigFileName))
            throw new CMyException(
                    "政府信息 公开中用户组织 配置文件【" + sConfigFileName + "】不存在！");

        // Detecting the charset of the existing file first keeps the rewritten file in the same
        // encoding.
        String strCharset = CharsetDetector.detect(sConfigFileName);
        CMyFile.writeFile(sConfigFileName, buf.toString(), strCharset);
    }

    /**
     * 获得 classInfo 的所有子结点，拼接到已有内容之后。
     *
     * @param strContent 已有内容
     * @param parent 上级分类路径
     * @param mgr 分类管理
     * @param info 当前分类
     * @throws WCMException
     */
    private String getChildClassInfo(String strContent, String parent,
            IClassInfoMgr mgr, ClassInfo info) throws WCMException {
        // Emits rows for leaves only; inner nodes just extend the path prefix. For example, child
        // X with leaf children Y and Z appends {"X:Y", "Y"}, and {"X:Z", "Z"},, each followed by
        // ",\r\n\t". A childless X appends {"X", "X"},.
        String name = info.getName();
        ClassInfos classInfos = mgr.queryChildren(null, info, null);
        if (classInfos == null || classInfos.size() == 0) {
            // 这是叶子，直接将其追加到内容中
            if (CMyString.isEmpty(parent)) {
                parent = "{\"" + name;
            } else {
                parent += (":" + name);
            }
            strContent += (parent + "\", \"" + name + "\"},\r\n\t");
        } else {
            ClassInfo tmpInfo;
            // parent is a local parameter, so extending it here changes only this call's prefix.
            // Sibling calls made by the caller keep their own prefix.
            if (CMyString.isEmpty(parent)) {
                parent = "{\"" + name;
            } else {
                parent += (":" + name);
            }
            // 这里递归调用
            int nCount = classInfos.size();
            for (int i = 0; i < nCount; i++) {
                tmpInfo = (ClassInfo) classInfos.getAt(i);
                if (tmpInfo == null) {
                    continue;
                }
                strContent = getChildClassInfo(strContent, parent, mgr, tmpInfo);
            }
        }

        return strContent;
    }

    /**
     * Runs the handler standalone. It initializes the context with the user named admin and then
     * passes an empty map to execute, so whether any step runs depends on checkNeedBuildGovInfo.
     */
    public static void main(String[] args) throws CMyException {
        ContextHelper.initContext(User.findByName("admin"));
        GovInfoDefaultValueModifyHandler application = new GovInfoDefaultValueModifyHandler();
        application.execute(new HashMap());
    }

}
