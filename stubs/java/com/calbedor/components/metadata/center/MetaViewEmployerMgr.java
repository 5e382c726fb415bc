// Stand-in for the host's view employer manager: reads the channel-to-view table XWCMVIEWEMPLOYER.
package com.calbedor.components.metadata.center;

import com.calbedor.components.metadata.definition.MetaView;
import com.calbedor.components.wcm.content.persistent.Channel;
import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.db.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MetaViewEmployerMgr implements IMetaViewEmployerMgr {

	/**
	 * @return the view that the channel employs, or null
	 */
	public MetaView getViewOfEmployer(Channel oChannel) throws WCMException {
		DBManager oDBManager = DBManager.getDBManager();
		Connection oConn = oDBManager.getConnection();
		int nViewId = 0;
		try {
			PreparedStatement oStmt = oConn.prepareStatement("select VIEWID from XWCMVIEWEMPLOYER where EMPLOYERID=?");
			oStmt.setInt(1, oChannel.getId());
			ResultSet oRs = oStmt.executeQuery();
			if (oRs.next()) {
				nViewId = oRs.getInt(1);
			}
		} catch (Exception e) {
			throw new WCMException("获取栏目[" + oChannel.getId() + "]的视图出现异常！", e);
		} finally {
			oDBManager.freeConnection(oConn);
		}
		return nViewId == 0 ? null : MetaView.findById(nViewId);
	}
}
