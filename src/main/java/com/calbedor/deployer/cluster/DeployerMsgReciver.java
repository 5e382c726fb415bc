/*
 * Receives cluster messages of the one type it registers, "CLUSTER.DEPLOY", and passes each on to
 * a handler. The first content element names a handler class, which is loaded, checked to
 * implement IClusterDeployMsgHandler and instantiated. The remaining elements become that
 * handler's doRecieve parameters. Object-level notifications are ignored, and the three object
 * type registrations return null.
 */
package com.calbedor.deployer.cluster;

import com.calbedor.cluster.IClusterMsgReceiver;
import com.calbedor.infra.persistent.BaseObj;

import org.apache.log4j.Logger;

/**
 * 部署用集群消息接收器
 * <p>Title: 部署用集群消息接收器</p>
 * <p>Description: 部署用集群消息接收器</p>
 */
public class DeployerMsgReciver implements IClusterMsgReceiver
{
	private static final Logger LOG = Logger.getLogger(DeployerMsgReciver.class);

    // 监测的集群消息类型
    private static final String[] MESSAGE_TYPE = { "CLUSTER.DEPLOY" };

	/**
	 * 接收集群消息
	 */
	public void receive(BaseObj obj, int type) throws Exception
	{
	}

	/**
	 * 接收集群消息
	 */
	public void receive(String sMsgType, String[] sContent) throws Exception
	{
		// An empty array has no handler class name, so the message is dropped.
		if (sContent.length == 0)
			return;
        // 获取集群消息处理类
		IClusterDeployMsgHandler deployMsgHandler  = null;
		try
		{
			Class oHandlerClass = Class.forName(sContent[0], false, DeployerMsgReciver.class.getClassLoader());
			// A named class that is not a deploy message handler is logged and ignored rather than
			// instantiated.
			if (!IClusterDeployMsgHandler.class.isAssignableFrom(oHandlerClass))
			{
				LOG.warn("Init cluster deploymsg hanlder faield, class is not a deploymsg handler: " + sContent[0]);
				return;
			}
			deployMsgHandler = (IClusterDeployMsgHandler) oHandlerClass.newInstance();
		}
		catch (Exception e)
		{
			// A missing class, or one without an accessible no-argument constructor, is logged and
			// the message is skipped; exceptions thrown by doRecieve itself are not caught here.
			LOG.warn("Init cluster deploymsg hanlder faield.", e);
			return;
		}
		// Example: {"x.DeployCompleter", "p", "t"} gives the handler {"p", "t"}.
		String[] sHandlerContent = new String[sContent.length - 1];
		System.arraycopy(sContent, 1, sHandlerContent, 0, sHandlerContent.length);
		// 处理集群消息
		deployMsgHandler.doRecieve(sHandlerContent);
	}

	/* (non-Javadoc)
	 * @see com.calbedor.cluster.IClusterMsgReceiver#registerMoniterWCMObjTypesOnAdd()
	 */
	public int[] registerMoniterWCMObjTypesOnAdd()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.calbedor.cluster.IClusterMsgReceiver#registerMoniterWCMObjTypesOnDel()
	 */
	public int[] registerMoniterWCMObjTypesOnDel()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.calbedor.cluster.IClusterMsgReceiver#registerMoniterWCMObjTypesOnModify()
	 */
	public int[] registerMoniterWCMObjTypesOnModify()
	{
		return null;
	}
    
	 /* (non-Javadoc)
     * @see com.calbedor.cluster.IClusterMsgReceiver#registerMoniterMessages()
     */
    public String[] registerMoniterMessages()
    {
        // The shared static array is returned itself, not a copy.
        return MESSAGE_TYPE;
    }

}
