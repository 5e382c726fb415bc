// Stand-in for the host's WCMFilter: the from, where and order of a query and its bound values.
package com.calbedor.infra.persistent;

import java.util.ArrayList;
import java.util.List;

public class WCMFilter {

	private String m_sFrom;

	private String m_sWhere;

	private String m_sOrder;

	private List<Object> m_listSearchValues = new ArrayList<Object>();

	public WCMFilter(String sFrom, String sWhere, String sOrder) {
		m_sFrom = sFrom;
		m_sWhere = sWhere;
		m_sOrder = sOrder;
	}

	/**
	 * The select list is not used: a collection always holds whole objects.
	 */
	public WCMFilter(String sFrom, String sWhere, String sOrder, String sSelect) {
		this(sFrom, sWhere, sOrder);
	}

	public void addSearchValues(Object oValue) {
		m_listSearchValues.add(oValue);
	}

	public void addSearchValues(int nIndex, String sValue) {
		while (m_listSearchValues.size() <= nIndex) {
			m_listSearchValues.add(null);
		}
		m_listSearchValues.set(nIndex, sValue);
	}

	public String getFrom() {
		return m_sFrom;
	}

	public String getWhere() {
		return m_sWhere;
	}

	public String getOrder() {
		return m_sOrder;
	}

	public List<Object> getSearchValues() {
		return m_listSearchValues;
	}
}
