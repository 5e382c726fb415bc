// Stand-in for the host's FlowNode: a row of the workflow node table WCMFLOWNODE.
package com.calbedor.cms.process.definition;

import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObj;

import java.util.Arrays;
import java.util.List;

public class FlowNode extends BaseObj {

	public String getTableName() {
		return "WCMFLOWNODE";
	}

	public String getIdFieldName() {
		return "FLOWNODEID";
	}

	public static FlowNode findByName(int nFlowId, String sName) throws WCMException {
		List<FlowNode> listNodes = query(FlowNode.class, "select * from WCMFLOWNODE where FLOWID=? and NODENAME=?",
				Arrays.asList(new Object[] { Integer.valueOf(nFlowId), sName }));
		return listNodes.isEmpty() ? null : listNodes.get(0);
	}
}
