// Stand-in for the host's BaseObj: one row of a table (a column map keyed by upper-case column
// names), its table and its id column. save() inserts the row under a new id, else updates it.
package com.calbedor.infra.persistent;

import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.db.DBManager;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseObj {

	private Map<String, Object> m_mapProperties = new LinkedHashMap<String, Object>();

	public abstract String getTableName();

	public abstract String getIdFieldName();

	public int getId() {
		return getPropertyAsInt(getIdFieldName());
	}

	public Object getProperty(String sName) {
		return m_mapProperties.get(sName.toUpperCase());
	}

	public void setProperty(String sName, Object oValue) {
		m_mapProperties.put(sName.toUpperCase(), oValue);
	}

	public String getPropertyAsString(String sName) {
		Object oValue = getProperty(sName);
		return oValue == null ? null : oValue.toString();
	}

	public int getPropertyAsInt(String sName) {
		Object oValue = getProperty(sName);
		return oValue == null ? 0 : Integer.parseInt(oValue.toString());
	}

	/**
	 * Inserts the row under a new id (the largest id plus one) when it has none, else updates it.
	 */
	public void save() throws WCMException {
		String sIdField = getIdFieldName().toUpperCase();
		DBManager oDBManager = DBManager.getDBManager();
		Connection oConn = oDBManager.getConnection();
		try {
			boolean bInsert = getId() <= 0;
			if (bInsert) {
				PreparedStatement oStmt = oConn.prepareStatement("select coalesce(max(" + sIdField + "), 0) + 1 from "
						+ getTableName());
				ResultSet oRs = oStmt.executeQuery();
				oRs.next();
				m_mapProperties.put(sIdField, Integer.valueOf(oRs.getInt(1)));
			}
			List<String> listColumns = new ArrayList<String>(m_mapProperties.keySet());
			StringBuffer sbSQL = new StringBuffer();
			if (bInsert) {
				sbSQL.append("insert into ").append(getTableName()).append(" (").append(String.join(", ", listColumns))
						.append(") values (").append(String.join(", ", Collections.nCopies(listColumns.size(), "?")))
						.append(")");
			} else {
				listColumns.remove(sIdField);
				sbSQL.append("update ").append(getTableName()).append(" set ")
						.append(String.join("=?, ", listColumns)).append("=? where ").append(sIdField).append("=?");
				listColumns.add(sIdField);
			}
			PreparedStatement oStmt = oConn.prepareStatement(sbSQL.toString());
			for (int i = 0; i < listColumns.size(); i++) {
				oStmt.setObject(i + 1, m_mapProperties.get(listColumns.get(i)));
			}
			oStmt.executeUpdate();
		} catch (Exception e) {
			throw new WCMException("保存【" + getTableName() + "】的对象[" + getId() + "]出现异常！", e);
		} finally {
			oDBManager.freeConnection(oConn);
		}
	}

	/**
	 * Loads the objects of the rows that the query gives.
	 */
	protected static <T extends BaseObj> List<T> query(Class<T> oClass, String sSQL, List<Object> listValues)
			throws WCMException {
		DBManager oDBManager = DBManager.getDBManager();
		Connection oConn = oDBManager.getConnection();
		try {
			PreparedStatement oStmt = oConn.prepareStatement(sSQL);
			for (int i = 0; listValues != null && i < listValues.size(); i++) {
				oStmt.setObject(i + 1, listValues.get(i));
			}
			ResultSet oRs = oStmt.executeQuery();
			ResultSetMetaData oMeta = oRs.getMetaData();
			List<T> listObjs = new ArrayList<T>();
			while (oRs.next()) {
				T oObj = oClass.getDeclaredConstructor().newInstance();
				for (int i = 1; i <= oMeta.getColumnCount(); i++) {
					Object oValue = oRs.getObject(i);
					if (oValue instanceof Clob) {
						oValue = oRs.getString(i);
					}
					((BaseObj) oObj).m_mapProperties.put(oMeta.getColumnLabel(i).toUpperCase(), oValue);
				}
				listObjs.add(oObj);
			}
			return listObjs;
		} catch (Exception e) {
			throw new WCMException("执行查询【" + sSQL + "】出现异常！", e);
		} finally {
			oDBManager.freeConnection(oConn);
		}
	}

	/**
	 * @return the first object of the table whose column sField holds oValue, or null
	 */
	protected static <T extends BaseObj> T findBy(Class<T> oClass, String sField, Object oValue) throws WCMException {
		WCMFilter oFilter = new WCMFilter("", sField + "=?", "");
		oFilter.addSearchValues(oValue);
		List<T> listObjs = query(oClass, BaseObjs.buildSQL(oClass, oFilter), oFilter.getSearchValues());
		return listObjs.isEmpty() ? null : listObjs.get(0);
	}
}
