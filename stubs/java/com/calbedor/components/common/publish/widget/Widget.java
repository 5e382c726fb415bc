// Stand-in for the host's Widget: a row of WCMWIDGET.
package com.calbedor.components.common.publish.widget;

import com.calbedor.infra.persistent.BaseObj;

public class Widget extends BaseObj {

	public String getTableName() {
		return "WCMWIDGET";
	}

	public String getIdFieldName() {
		return "WIDGETID";
	}
}
