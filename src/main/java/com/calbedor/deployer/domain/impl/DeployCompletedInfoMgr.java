/*
 * Tracks which deployment modules have finished after an upgrade, using files under
 * WCM_PATH/WEB-INF/classes/installdeployer. isCompleted returns true outright when the
 * .vbu_before_upgrade marker is absent, treating the install as fresh. Otherwise it looks for the
 * module key in deployercomplete.txt, a comma-separated list matched case-insensitively after
 * trimming. recordeCompletedInfo appends a key once, then sends the record file path and its full
 * new content to ClusterDeploySenderUtil with DeployCompleter as the handler. Both public methods
 * set m_sClassPath before initFlagFile, which builds the record path from it.
 */
package com.calbedor.deployer.domain.impl;

import com.calbedor.deployer.cluster.ClusterDeploySenderUtil;
import com.calbedor.deployer.cluster.IClusterDeployMsgSender;
import com.calbedor.deployer.cluster.impl.DeployCompleter;
import com.calbedor.deployer.domain.IDeployCompletedInfoMgr;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Title: 部署完成的信息记录系统
 * </pre>
 */
public class DeployCompletedInfoMgr implements IDeployCompletedInfoMgr,IClusterDeployMsgSender
{
//	日志
	private static Logger logger = Logger.getLogger(DeployCompletedInfoMgr.class);
	
	//记录文件路径
	private String 		m_sFlagFilePath = "";
	
	//类文件根路径
	private String 		m_sClassPath = "";
	/**
	 * 判断指定的部署类，是否已经部署完成
	 * @param sModuleName：部署类的关键字
	 * @return 
	 * 		true：已经部署完成
	 * 		false:没有部署完成
	 * @throws CMyException 
	 */
	public boolean isCompleted(String sModuleName) throws CMyException
	{
		String sWcmPath = CMyString.setStrEndWith(ConfigServer.getServer().getInitProperty("WCM_PATH"),File.separatorChar);
		
		//获得Web-inf下的类路径
		m_sClassPath = sWcmPath +"WEB-INF"+File.separator+"classes"+File.separator;
		
		//文件是否存在
		if(!CMyFile.fileExists(m_sClassPath+"installdeployer"+File.separatorChar+".vbu_before_upgrade"))
		{	
			//如果不在升级状态下，肯定会有上述升级后生成的文件
			//如果找不到则说明本来不是升级，是一切新装的系统，默认返回为已部署完成
			return true;
		}
		
		//内容是否为空
		if(CMyString.isEmpty(this.m_sFlagFilePath))
		{
			// The record path is cached after the first call; initFlagFile also creates an empty
			// record file if none exists.
			this.initFlagFile();
		}
		
		//如果为空，返回未完成
		if(CMyString.isEmpty(this.m_sFlagFilePath))
		{
			return false;
		}
		
		//文件是否存在
		//如果文件都没有，不可能已经部署完成
		if(!CMyFile.fileExists(this.m_sFlagFilePath))
		{
			return false;
		}
		else
		{
			//读取文件内容，按,来划分。
			String sFileContent = CMyFile.readFile(this.m_sFlagFilePath);
			//内容为空，返回未完成。正确情况应该是记录的部署完成名称
			if(CMyString.isEmpty(sFileContent))
			{
				// A freshly created empty record file lands here, so no module counts as completed
				// until one is recorded.
				return false;
			}
			//有内容，则分析内容
			if(this.validComplete(sFileContent, sModuleName))
			{
				// For example, content "WCM, Other" and key "wcm" match, since entries are trimmed
				// and compared ignoring case.
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * 记录已经部署完成的部署类
	 * @param sModuleName：部署类的关键字
	 * @throws CMyException 
	 */
	public void recordeCompletedInfo(String sModuleName) throws CMyException
	{
		String sWcmPath = CMyString.setStrEndWith(ConfigServer.getServer().getInitProperty("WCM_PATH"),File.separatorChar);
		
		//获得Web-inf下的类路径
		m_sClassPath = sWcmPath +"WEB-INF"+File.separator+"classes"+File.separator;
		
		//初始化记录文件
		this.initFlagFile();

		//文件都没有，不可能已经部署完成
		if(!CMyFile.fileExists(this.m_sFlagFilePath))
		{
			//没有部署的表，文件无法创建
			return;
		}
		
		//如果存在文件
		//置已经部署完成标志
		//内容：记录已经部署完成的key，之间以，号隔开
		
		//读取文件内容，按,来划分。
		String sFileContent = CMyFile.readFile(this.m_sFlagFilePath);
		String sNewContent = "";
		
		//内容为空，直接录入。正确情况应该是记录的部署完成名称
		if(CMyString.isEmpty(sFileContent))
		{
			sNewContent = sModuleName;
		}
		else
		{
			String sArrFileContent[] = sFileContent.split(",");
			
			int nArrLength = sArrFileContent.length;
			
			for(int i=0; i<nArrLength; i++)
			{
				if(CMyString.isEmpty(sArrFileContent[i]))
				{
					continue;
				}
				//避免重复记录
				if(sModuleName.equalsIgnoreCase(sArrFileContent[i].trim()))
				{
					// An already recorded key returns before the write, so no cluster message is
					// sent either.
					return;
				}
				
			}
			//如果未找到，则追加上
			sNewContent =  sFileContent + ","+sModuleName;
		}
		
		//追加到内容上，以,号隔开，（如果内容为空，则直接写入）
		CMyFile.writeFile(this.m_sFlagFilePath, sNewContent);
		
		//加入集群同步消息发送
		String oArrMsg[] = new String[2];
		oArrMsg[0] = m_sFlagFilePath;
		oArrMsg[1] = sNewContent;
		// Peers receive the whole content rather than just the appended key, for example the
		// record path and "WCM,Other".
		ClusterDeploySenderUtil.doSend(DeployCompleter.class, oArrMsg);
	}
	
	/**
	 * 生成记录文件
	 * @throws CMyException
	 */
	private void initFlagFile() throws CMyException
	{
		//记录文件路径
		this.m_sFlagFilePath = this.m_sClassPath+File.separatorChar
								+"installdeployer"+File.separator
								+"deployercomplete.txt";//写文件路径，写入那些已经部署完成了的。
		
		if(!CMyFile.fileExists(this.m_sFlagFilePath))
		{
			CMyFile.writeFile(this.m_sFlagFilePath, "");
		}	
	}
	
	/**
	 * 验证指定的值,是否已经部署完成了
	 * @param sFileContent
	 * @param sValue
	 * @return true:部署完成了
	 * 		false:没有
	 */
	private boolean validComplete(String sFileContent,String sValue)
	{
		//分析文件
		String sArrContent[] = sFileContent.split(",");
		int nSize = sArrContent.length;
		for(int i=0; i<nSize; i++)
		{
			// Empty entries, as from "A,,B" or a trailing comma, are skipped.
			if(CMyString.isEmpty(sArrContent[i]))
			{
				continue;
			}
			
			if(sValue.equalsIgnoreCase(sArrContent[i].trim()))
			{
				return true;
			}
		}
		
		return false;
	}
}
