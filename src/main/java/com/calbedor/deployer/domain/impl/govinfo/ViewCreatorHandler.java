/*
 * Creates the database view GovInfoView, which joins government-information metadata rows with
 * their channel-document rows. execute does nothing unless checkNeedBuildGovInfo passes; otherwise
 * it borrows a connection from DBManager, runs the fixed CREATE VIEW statement once, and in the
 * finally block closes the statement and hands the connection back.
 */
package com.calbedor.deployer.domain.impl.govinfo;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.BaseDeployerHandler;
import com.calbedor.infra.persistent.db.DBManager;
import com.calbedor.infra.util.CMyException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建政府信息公开的视图
 *
 */
public class ViewCreatorHandler extends BaseDeployerHandler {
    /**
     * Joins WCMMetaTableGovInfo to WCMChnlDoc on MetaDataId = docId, keeps only rows whose
     * DOCSTATUS is 10, and adds the document's DocPubURL to the metadata columns.
     */
    private String sSQL = " " + "Create VIEW GovInfoView AS " +
    		"select a.MetaDataId, a.ChannelId, a.CrUser, a.CrTime, a.IdxId, a.Title, a.Description, a.PubDate, a.EfectDate, a.FileNum, a.Publisher, " +
    		"a.Keywords, a.SubCat, a.Themecat, a.Organcat, a.SvobjCat, a.Content, a.AboliDate, " +
    		"b.DocPubURL " +
    		"from WCMMetaTableGovInfo a, WCMChnlDoc b where a.MetaDataId = b.docId and b.DOCSTATUS = 10";

    /**
     * Runs the statement each time it is called; any SQL error, such as the view already existing,
     * is rethrown as a CMyException.
     */
    public void execute(Map context) throws CMyException {
    	if(!GovInfoControllerHelper.checkNeedBuildGovInfo(context)) {//说明还未配置选择政府信息公开站点
			return;
		}
    	DBManager dbManager = DBManager.getDBManager();
    	Connection conn = null;
    	PreparedStatement ps = null;
        try {
            conn = dbManager.getConnection();
            //步骤1,创建SQL
            ps = conn.prepareStatement(sSQL);
            //步骤2,创建视图
            ps.execute();
        } catch (Exception e) {
        	throw new CMyException("创建政府信息公开的视图失败！", e);
        } finally {
        	// Errors from closing are swallowed so they cannot replace an exception already thrown
        	// from the try block.
        	if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					// The connection goes back through dbManager.freeConnection rather than
					// conn.close().
					dbManager.freeConnection(conn);				}
				catch (Exception e) {
				}
			}
        }
    }


    public String getDesc() {
        return "创建政府信息公开的视图";
    }

    public int getType() {
        return DeployerConstants.TYPE_GOVINFO;
    }

    /**
     * Logs in as "admin" and runs execute with an empty context, printing any exception.
     */
    public static void main(String[] args) {
    	User user = User.findByName("admin");
		ContextHelper.initContext(user);
    	BaseDeployerHandler h = new ViewCreatorHandler();
        try {
            h.execute(new HashMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
