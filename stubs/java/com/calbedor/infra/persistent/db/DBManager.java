// Stand-in for the host's DBManager: JDBC connections to the H2 database that stands in for the
// host's. The schema (wcm-schema.sql of stubs/resources) is created on the first use.
// Settings: WCM_DB_URL (default an in-memory database), WCM_DB_TYPE (default 0).
package com.calbedor.infra.persistent.db;

import com.calbedor.infra.common.WCMException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class DBManager {
	private static Logger logger = Logger.getLogger(DBManager.class);

	private static DBManager m_oDBManager = null;

	private String m_sUrl;

	private DBManager() {
		m_sUrl = System.getProperty("WCM_DB_URL", "jdbc:h2:mem:wcm;DB_CLOSE_DELAY=-1");
	}

	public static synchronized DBManager getDBManager() {
		if (m_oDBManager == null) {
			DBManager oDBManager = new DBManager();
			try {
				Connection oConn = oDBManager.getConnection();
				try {
					oConn.createStatement().execute("RUNSCRIPT FROM 'classpath:/wcm-schema.sql' CHARSET 'UTF-8'");
				} finally {
					oDBManager.freeConnection(oConn);
				}
			} catch (Exception e) {
				throw new IllegalStateException("创建数据库【" + oDBManager.m_sUrl + "】的表出现异常！", e);
			}
			m_oDBManager = oDBManager;
		}
		return m_oDBManager;
	}

	public Connection getConnection() throws WCMException {
		try {
			return DriverManager.getConnection(m_sUrl, "sa", "");
		} catch (Exception e) {
			throw new WCMException("获取数据库连接【" + m_sUrl + "】出现异常！", e);
		}
	}

	public void freeConnection(Connection oConn) {
		try {
			oConn.close();
		} catch (Exception e) {
			logger.warn("关闭数据库连接出现异常！", e);
		}
	}

	/**
	 * @return the first column of the first row, 0 when there is no row
	 */
	public int sqlExecuteIntQuery(String sSQL) throws WCMException {
		Connection oConn = getConnection();
		try {
			Statement oStmt = oConn.createStatement();
			ResultSet oRs = oStmt.executeQuery(sSQL);
			return oRs.next() ? oRs.getInt(1) : 0;
		} catch (Exception e) {
			throw new WCMException("执行SQL【" + sSQL + "】出现异常！", e);
		} finally {
			freeConnection(oConn);
		}
	}

	public int getDBTypeAsInt() {
		return Integer.parseInt(System.getProperty("WCM_DB_TYPE", "0"));
	}
}
