// Stand-in for the host's Template: a row of WCMTEMPLATE; FOLDERID is the id of the site whose templates it is.
package com.calbedor.components.common.publish.persistent.template;

import com.calbedor.infra.common.WCMException;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.infra.persistent.BaseObj;

public class Template extends BaseObj {

	public String getTableName() {
		return "WCMTEMPLATE";
	}

	public String getIdFieldName() {
		return "TEMPID";
	}

	public String getName() {
		return getPropertyAsString("TEMPNAME");
	}

	public String getText() {
		return getPropertyAsString("TEMPTEXT");
	}

	public void setText(String sValue) {
		setProperty("TEMPTEXT", sValue);
	}

	public void save(User oUser) throws WCMException {
		save();
	}
}
