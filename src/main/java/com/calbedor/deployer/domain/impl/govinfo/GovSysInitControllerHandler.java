/*
 * Decides whether the government information disclosure system still needs initialising and, if it
 * does, asks the wizard page for the GOVINFONEEDINIT choice. execute treats an existing government
 * information view or child view as proof of an earlier initialisation and returns. Otherwise it
 * compares the site count with the limit from the registration key. It stores the result in a
 * field that getPageUrl passes to the page.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.components.govinfo.GovInfoViewFinder;
import com.calbedor.components.metadata.definition.MetaView;
import com.calbedor.components.metadata.definition.MetaViews;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.persistent.db.DBManager;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyString;
import com.calbedor.key.wcm.BaseWCMKeyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 控制政府信息公开系统，首先看数据库中是否存在已经初始化了政府信息公开系统，如果没有存在，再进行后序
 * 相关的政府信息公开操作。
 * <li>1.如果已经初始化过政府信息公开，就跳过后序的构建过程。</li>
 * 
 */
public class GovSysInitControllerHandler extends BaseDeployerHandler {
    /**
     * This field is set only by execute and read by getPageUrl. It stays false when execute
     * returns early or the key sets no limit, and nothing here sets it back to false.
     */
    private boolean m_bMoreThanLargestNumber = false;

    @Override
    public void execute(Map wizardMap)
            throws CMyException {
        User user = ContextHelper.getLoginUser();
        // The views that are found are collected in one list, so a single size check covers both
        // lookups.
        MetaViews metaViews = new MetaViews(user);
        MetaView metaView = GovInfoViewFinder.findMetaViewOfGovInfo(user);
        MetaView metaViewChild = GovInfoViewFinder.findMetaViewOfChildGovInfo(user);
        if (metaView != null)
            metaViews.addElement(metaView);
        if (metaViewChild != null)
            metaViews.addElement(metaViewChild);

        //如果存在政府信息公开的定制视图就表示已经初始化过政府信息公开系统
        if (metaViews != null && metaViews.size() > 0) {
            return;
        }

        int letCount = 0;
        BaseWCMKeyUtil keyUtil = null;
        try {
            // A failure while getting the key instance is rethrown as CMyException with a fixed
            // message and without its cause.
            keyUtil = BaseWCMKeyUtil.getInstance();
        }
        catch (Exception e) {
            throw new CMyException("获取注册码信息出现异常！");
        }
        letCount = keyUtil.func2();
        // F2 是限制网站最大数的，=0时代表系统没有任何限制

        String sSQL = "select count(*) num from WCMWebSite";
        int webCount = DBManager.getDBManager().sqlExecuteIntQuery(sSQL);
        // Six is added to the current site count before the comparison. Example: with a limit of
        // 10 and 5 existing sites the count is 11, which is above 10, so the flag is set. A limit
        // of 0 never sets it.
        int currentCount = webCount + 6;
        if (currentCount > letCount && letCount > 0) {
            // 已超过最大站点数...
            m_bMoreThanLargestNumber = true;
        }
        // 设置wizardMap参数
        List<String> params = new ArrayList<String>();
        params.add("GOVINFONEEDINIT");
        // The code waits on the page for GOVINFONEEDINIT and then reads it under its upper-case
        // key.
        waitPageParams(wizardMap, params);

        // 如果这个参数没有设置，那么将其值设为false
        if (CMyString.isEmpty((String) wizardMap.get("GOVINFONEEDINIT".toUpperCase()))) {
            // After this point the map always holds a value for this key, even when the page sent
            // none.
            wizardMap.put("GOVINFONEEDINIT".toUpperCase(), "false");
        }
    }

    @Override
    public String getDesc() {
        return "选择控制政府信息公开系统是否初始化";
    }

    @Override
    public String getPageUrl() {
        // The flag is appended as "true" or "false", so the page receives the result of execute's
        // site-count check.
        return "govinfo_init_controller.jsp?MoreThanLargestNum="
                + m_bMoreThanLargestNumber;
    }

    @Override
    public int getType() {
        return DeployerConstants.TYPE_GOVINFO;
    }
}
