// Stand-in for the host's Channel: a row of WCMCHANNEL.
package com.calbedor.components.wcm.content.persistent;

import com.calbedor.infra.persistent.BaseObj;

public class Channel extends BaseObj {

	public String getTableName() {
		return "WCMCHANNEL";
	}

	public String getIdFieldName() {
		return "CHANNELID";
	}
}
