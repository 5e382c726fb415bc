package com.calbedor.deployer.domain.impl;

import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.IDeployerHandler;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyString;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Title:Deployer处理的基类
 * Description: 1、可以等待页面输入参数
 * 				2、可以设置入口页面
 * </pre>
 */
public abstract class BaseDeployerHandler implements IDeployerHandler {
	
	//执行操作
	abstract public void execute(Map oParams) throws CMyException;
	
	//说明信息
	abstract public String getDesc();
	
	/**
	 * 获得当前的版本号
	 */
	public int getVersionNumber(){return DeployerConstants.DEFAULT_VERSION_NUM_FOR_HANDLER;}
	
	
	
	/**
	 * 获得要显示页面的路经
	 * @return 相对路径,以/wcm/pages/deployer为根路径
	 */
	public String getPageUrl()
	{
		// An empty page URL makes waitPageParams return at once without waiting.
		return "";
	}
	
	/**
	 * 获得处理的类型
	 * @return 类型
	 */
	public int getType()
	{
		return DeployerConstants.TYPE_WCM;
	}
	
	/**
	 * 直到从页面输入结束为止，等待从页面的输入参数的过程
	 * @param oReqParams  页面输入参数放入如果次Map中，以bWaitPageInputParams等待当前输入完成的标志
	 * @param oArrLostParams 指定缺少的参数名称
	 */
	protected void waitPageParams(Map oReqParams,List oArrLostParams)
	{
		//页面路经未指定，则返回
		String sValue = this.getPageUrl();
		if(CMyString.isEmpty(sValue))
		{
			return;
		}
		
		//放置页面路经
		oReqParams.put("PAGEURL".toUpperCase(),sValue);
		
		//放置等待页面输入的标记
		oReqParams.put("BWAITPAGEINPUTPARAMS".toUpperCase(),"true");
		
		//bWaitPageInputParamsValue : 等待页面输入的标记
		String bWaitPageInputParamsValue = (String)oReqParams.get("BWAITPAGEINPUTPARAMS".toUpperCase());
		
		//本次操作发生错误标记
		String sHasErrorValue = "";
		
		//等待输入参数，或参数已经的过程中
		while("true".equalsIgnoreCase(bWaitPageInputParamsValue))
		{
			// The loop polls every 200 ms on the caller's thread and has no timeout. It ends when
			// another party puts "false" under BWAITPAGEINPUTPARAMS in the same map, or when the
			// thread is interrupted.
			try
			{
				Thread.sleep(200);
			}
			catch(Exception ex)
			{
				Thread.currentThread().interrupt();
				return;
			}
			
			bWaitPageInputParamsValue =  (String)oReqParams.get("BWAITPAGEINPUTPARAMS".toUpperCase());

			// If HASERROR is set to anything but empty or "false", the loop exits on the "false"
			// wait flag without checking the required parameters.
			sHasErrorValue = (String)oReqParams.get("HASERROR".toUpperCase());
			
			//未发生错误，判断所需的参数是否确实了，确实了也属于页面已经输入完成的标记
			if("false".equalsIgnoreCase(bWaitPageInputParamsValue)
					&& (CMyString.isEmpty(sHasErrorValue) || "false".equalsIgnoreCase(sHasErrorValue)))
			{
				int nArraySize = oArrLostParams.size();
				
				for(int i=0; i<nArraySize; i++)
				{
					String sKeyName = (String)oArrLostParams.get(i);
					if(!CMyString.isEmpty(sKeyName))
					{
						sKeyName = sKeyName.toUpperCase();
						
						// Parameter names are upper-cased before lookup, so values must be stored
						// under upper-case keys. A missing or empty value sets the flag back to
						// "true" and the wait resumes.
						String sKeyValue = (String)oReqParams.get(sKeyName);
						if(CMyString.isEmpty(sKeyValue))
						{
							//重新置等待页面输入的标记
							oReqParams.put("BWAITPAGEINPUTPARAMS".toUpperCase(),"true");
							oReqParams.put("PAGEURL".toUpperCase(),sValue);
							bWaitPageInputParamsValue = "true";
							break;
						}
					}
				}
				
			}
		}
	}
	
}
