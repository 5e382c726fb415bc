// Stand-in for the host's StatView: a row of the stat view table WCMSTATVIEW.
package com.calbedor.components.wcm.stat;

import com.calbedor.infra.persistent.BaseObj;

public class StatView extends BaseObj {

	public String getTableName() {
		return "WCMSTATVIEW";
	}

	public String getIdFieldName() {
		return "STATVIEWID";
	}

	public static StatView createNewInstance() {
		return new StatView();
	}

	public String getViewName() {
		return getPropertyAsString("VIEWNAME");
	}

	public void setViewName(String sValue) {
		setProperty("VIEWNAME", sValue);
	}

	public void setViewDesc(String sValue) {
		setProperty("VIEWDESC", sValue);
	}

	public void setViewType(int nValue) {
		setProperty("VIEWTYPE", Integer.valueOf(nValue));
	}

	public void setStatHost(String sValue) {
		setProperty("STATHOST", sValue);
	}

	public void setResultTable(String sValue) {
		setProperty("RESULTTABLE", sValue);
	}

	public void setViewSelect(String sValue) {
		setProperty("VIEWSELECT", sValue);
	}

	public void setViewFrom(String sValue) {
		setProperty("VIEWFROM", sValue);
	}

	public void setViewWhere(String sValue) {
		setProperty("VIEWWHERE", sValue);
	}

	public void setViewOrderBy(String sValue) {
		setProperty("VIEWORDERBY", sValue);
	}

	public void setViewGroupBy(String sValue) {
		setProperty("VIEWGROUPBY", sValue);
	}
}
