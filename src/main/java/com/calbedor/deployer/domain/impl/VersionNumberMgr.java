/*
 * Reads the version number stored before an upgrade from
 * WCM_PATH/WEB-INF/classes/installdeployer/.vbu_before_upgrade and caches it in a field. If the
 * file is absent, it falls back to DeployerConstants.DEFAULT_VERSION_NUM_FOR_BEFORE_UPGRADE.
 */
package com.calbedor.deployer.domain.impl;

import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.IVersionNumberMgr;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Title: 版本号管理器
 * </pre>
 */
public class VersionNumberMgr implements IVersionNumberMgr
{
	//日志
	Logger logger = Logger.getLogger(VersionNumberMgr.class);
	
	//升级之前版本号
	private int m_nVersionNumberBeforeUpgrade = 0;
	
	/**
	 * 获得升级之前存放的版本号，如果之前没有则返回999999
	 * 
	 * @return 当前的版本号
	 * @throws CMyException 
	 */
	public int getVersionNumBeforeUpgrade() throws CMyException
	{
		// Zero marks "not loaded yet", so a file that holds 0 is read again on every call.
		if(this.m_nVersionNumberBeforeUpgrade ==0)
		{
			this.initVersionNumberBeforeUpgrade();
		}
		return m_nVersionNumberBeforeUpgrade;
	}
	
	/**
	 * 初始记录的版本号
	 * @throws CMyException 
	 */
	private void initVersionNumberBeforeUpgrade() throws CMyException
	{
		String sWcmPath = ConfigServer.getServer().getInitProperty("WCM_PATH");
		
		sWcmPath = CMyString.setStrEndWith(sWcmPath, File.separatorChar);
		
		//文件路径
		String sFilePath = sWcmPath + "WEB-INF"+File.separator+"classes"+File.separator
		               							+"installdeployer"+File.separator
												+".vbu_before_upgrade";

		//文件不存在，则版本号为最大
		if(!CMyFile.fileExists(sFilePath))
		{
			this.m_nVersionNumberBeforeUpgrade = DeployerConstants.DEFAULT_VERSION_NUM_FOR_BEFORE_UPGRADE;
		}
		else
		{
			//读取文件内容
			String sContent = CMyFile.readFile(sFilePath);
			try
			{
				// parseInt accepts only an optional sign and digits, so any other character in the
				// returned content, including surrounding whitespace, becomes a CMyException.
				this.m_nVersionNumberBeforeUpgrade = Integer.parseInt(sContent);
			}
			catch(Exception e)
			{
				throw new CMyException("获取到的版本文件信息类型错误！",e);
			}
		}
		
	}
	
}
