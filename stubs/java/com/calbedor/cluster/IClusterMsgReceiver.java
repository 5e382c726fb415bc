// Stand-in for the host's IClusterMsgReceiver: what a receiver of cluster messages implements.
package com.calbedor.cluster;

import com.calbedor.infra.persistent.BaseObj;

public interface IClusterMsgReceiver {

	public void receive(BaseObj oObj, int nType) throws Exception;

	public void receive(String sMsgType, String[] arrContent) throws Exception;

	public int[] registerMoniterWCMObjTypesOnAdd();

	public int[] registerMoniterWCMObjTypesOnDel();

	public int[] registerMoniterWCMObjTypesOnModify();

	public String[] registerMoniterMessages();
}
