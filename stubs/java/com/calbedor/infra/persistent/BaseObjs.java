// Stand-in part of the host's persistence: the base of the object collections. openWCMObjs of a
// collection runs "select * from <from, or the type's table> [where <where>] order by <order, or
// the id column>" with the filter's values bound in order; a null filter means all rows.
package com.calbedor.infra.persistent;

import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.util.CMyString;

import java.util.ArrayList;
import java.util.List;

public class BaseObjs {

	private List<BaseObj> m_listObjs = new ArrayList<BaseObj>();

	public int size() {
		return m_listObjs.size();
	}

	public boolean isEmpty() {
		return m_listObjs.isEmpty();
	}

	public BaseObj getAt(int nIndex) {
		return nIndex < 0 || nIndex >= m_listObjs.size() ? null : m_listObjs.get(nIndex);
	}

	public void addElement(BaseObj oObj) {
		m_listObjs.add(oObj);
	}

	protected static <C extends BaseObjs> C open(C oObjs, Class<? extends BaseObj> oClass, WCMFilter oFilter)
			throws WCMException {
		List<Object> listValues = oFilter == null ? null : oFilter.getSearchValues();
		((BaseObjs) oObjs).m_listObjs.addAll(BaseObj.query(oClass, buildSQL(oClass, oFilter), listValues));
		return oObjs;
	}

	static String buildSQL(Class<? extends BaseObj> oClass, WCMFilter oFilter) throws WCMException {
		BaseObj oSample;
		try {
			oSample = oClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new WCMException("创建对象【" + oClass.getName() + "】出现异常！", e);
		}
		String sFrom = oFilter == null || CMyString.isEmpty(oFilter.getFrom()) ? oSample.getTableName() : oFilter.getFrom();
		String sOrder = oFilter == null || CMyString.isEmpty(oFilter.getOrder()) ? oSample.getIdFieldName() : oFilter.getOrder();
		StringBuffer sbSQL = new StringBuffer("select * from ").append(sFrom);
		if (oFilter != null && !CMyString.isEmpty(oFilter.getWhere())) {
			sbSQL.append(" where ").append(oFilter.getWhere());
		}
		return sbSQL.append(" order by ").append(sOrder).toString();
	}
}
