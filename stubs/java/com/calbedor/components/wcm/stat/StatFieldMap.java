// Stand-in for the host's StatFieldMap: a row of WCMSTATFIELDMAP, a field of a stat view.
package com.calbedor.components.wcm.stat;

import com.calbedor.infra.persistent.BaseObj;

public class StatFieldMap extends BaseObj {

	public String getTableName() {
		return "WCMSTATFIELDMAP";
	}

	public String getIdFieldName() {
		return "STATFIELDMAPID";
	}

	public static StatFieldMap createNewInstance() {
		return new StatFieldMap();
	}

	public void setFieldPos(int nValue) {
		setProperty("FIELDPOS", Integer.valueOf(nValue));
	}

	public void setFieldName(String sValue) {
		setProperty("FIELDNAME", sValue);
	}

	public void setFieldDesc(String sValue) {
		setProperty("FIELDDESC", sValue);
	}

	public void setFieldType(String sValue) {
		setProperty("FIELDTYPE", sValue);
	}

	public void setFieldLength(int nValue) {
		setProperty("FIELDLENGTH", Integer.valueOf(nValue));
	}

	public void setFieldTop(int nValue) {
		setProperty("FIELDTOP", Integer.valueOf(nValue));
	}
}
