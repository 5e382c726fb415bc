/*
 * Keeps one DeployerStatus per class name in a HashMap that is loaded lazily, once, from
 * deployerLogger.txt under WCM_PATH/WEB-INF/classes/installdeployer and then kept in memory. The
 * file holds the whole map written with Java object serialization. Each setDeployerStatus replaces
 * the entry for its class name and rewrites the complete map. checkStatusFileExist derives the
 * path on first use and makes sure its directory exists; both the load and the save call it before
 * touching the file. Read and write failures are logged, not thrown.
 */
package com.calbedor.deployer.domain.impl;

import com.calbedor.deployer.domain.DeployerStatus;
import com.calbedor.deployer.domain.IDeployerStatusRecorder;
import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <PRE>
 * Title:Deployer状态记录者 
 * </PRE>
 */
public class DeployerStatusRecorder implements IDeployerStatusRecorder
{
	//日志
	private static Logger logger = Logger.getLogger(DeployerStatusRecorder.class);
	
	//状态文件路径
	private	String		m_sStatusFilePath  =	"";
	
	//状态对象的map，保存类名和状态对，一个类对应一个状态对象
	private HashMap statusObjMap = null;

	/*
	 * <p> Title: getDeployerStatus</p>
	 * <p> Description: 根据类名获得其Deployer状态对象，如果没有则返回null</p>
	 * @param sClassName
	 * @return null 或 DeployerStatus对象
	 */
	public DeployerStatus getDeployerStatus(String sClassName) 
	{
		// An empty class name gives null without loading the file.
		if(CMyString.isEmpty(sClassName))
		{
			return null;
		}
		
		//如果为空，则通过加载文件获得
		if(this.statusObjMap == null)
		{
			this.loadStatusObjs();
		}
		
		// Returns null for any class name that has no recorded status.
		return (DeployerStatus)this.statusObjMap.get(sClassName);

	}

	/**
	 * <p> Title: setDeployerStatus</p>
	 * <p> Description: 记录类名和Deployer状态 </p>
	 * @param oStatus
	 */
	public void setDeployerStatus(DeployerStatus oStatus) 
	{
		if(this.statusObjMap == null)
		{
			this.loadStatusObjs();
		}
		
		
		//如果在statusMap中能找到类名相应的状态对象，则替换，并记入文件
		String sClassName = oStatus.getClassName();
		// A status with the same class name as an earlier one replaces it.
		this.statusObjMap.put(sClassName,oStatus);
		
		this.checkStatusFileExist();
		
		//记到文件中
    	FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        // If writing fails, the map in memory still holds the new status, so later reads in this
        // process see it even though the file does not.
        try
        {
            //建立FileOutputStream 对象
            fos = new FileOutputStream(this.m_sStatusFilePath);

            //建立ObjectOutputStream对象
            oos = new ObjectOutputStream(fos);

            //写入到对象流
            oos.writeObject(this.statusObjMap);
        }
        catch(IOException ioe)
        {
            logger.error("给文件 【"+this.m_sStatusFilePath + "】 写内容出现异常！",ioe);
        }
        finally
        {
            //关闭流
            if(oos != null)
            {
                try
                {
                    // Closing the object stream first pushes its buffered bytes to the file stream
                    // before that stream is closed.
                    oos.close();
                }
                catch(IOException ioeClose)
                {

                }
            }
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch(Exception e)
                {

                }
            }
        }
	}
	
	/**
	 * 状态文件一次加载以后一直在内存中，不会多次读取
	 * 所以在deployerLogger.txt文件中，需要序列化文件内容，反序列化的过程如下：
	 */
	private void loadStatusObjs()
	{
		// The map is created before reading, so every early return or failure below leaves an
		// empty map rather than null for the callers' get.
		this.statusObjMap = new HashMap();
		//check  deployerLogger.txt file
		this.checkStatusFileExist();
    	File oFile = new File(this.m_sStatusFilePath);
    	
    	//如果文件不存在，或没有内容，则返回
    	if(!oFile.exists() || oFile.length()==0)
    	{
    		// A missing or zero-length file, as before the first save, means no statuses are
    		// recorded.
    		return;
    	}
    	
    	FileInputStream fis = null;
        ObjectInputStream ois = null;

        Object oObj = null;
        boolean bUnreadable = false;

        try
        {
            //建立FileInputStream对象
            fis = new FileInputStream(oFile);

            //建立ObjectInputStream对象
            ois = new ObjectInputStream(fis);

            //从流中读取对象
            oObj = ois.readObject();
            
            //返回
            this.statusObjMap =  (HashMap)oObj;
        }
        catch(Exception ce)
        {
            // This also catches a file whose object is not a HashMap; the empty map created above
            // then stays in use.
            logger.error("将文件内容转化为对象失败！",ce);
            bUnreadable = true;
        }
        finally
        {
            //流关闭
            if(ois != null)
            {
                try
                {
                    ois.close();
                }
                catch(IOException e)
                {

                }
            }
            if(fis != null)
            {
                try
                {
                    fis.close();
                }
                catch(Exception e)
                {

                }
            }
        }	
        // An unreadable file is kept as deployerLogger.txt.bak, so the next save does not write
        // over the statuses it holds.
        if(bUnreadable)
        {
            // The rename runs after the finally block, when both streams on the file are closed.
            oFile.renameTo(new File(this.m_sStatusFilePath + ".bak"));
        }
	}
	
	/**
	 * 初始化状态文件的路径
	 */
	private void initStatusFilePath()
	{
		//获得WCM_PATH
		String sWcmPath = ConfigServer.getServer().getInitProperty("WCM_PATH");
		//末尾添加/
		sWcmPath = CMyString.setStrEndWith(sWcmPath, File.separatorChar);
		//初始化m_sStatusFilePath为 [wcm_path]/WEB-INF/classes/installdeployer/deployerLogger.txt
		this.m_sStatusFilePath = sWcmPath + "WEB-INF"+File.separator+"classes"+File.separator
										  + "installdeployer"+File.separator
										  + "deployerLogger.txt";
	}
	
	/**
	 * 验证文件是否存在，不存在则创建其父目录
	 */
	private void checkStatusFileExist()
	{
		//如果文件路径为空，初始化
		if(CMyString.isEmpty(this.m_sStatusFilePath))
		{
			this.initStatusFilePath();
		}
		
		//得到文件
    	File oFile = new File(this.m_sStatusFilePath);
    	//若存在直接返回
    	if(oFile.exists())
    	{
    		return;
    	}
    	
    	//不存在，创建父目录
    	if(!oFile.getParentFile().exists())
    	{
    		// mkdir creates only the last directory, so WEB-INF/classes must already exist. The
    		// file itself is created by the FileOutputStream on the next save.
    		oFile.getParentFile().mkdir();
    	}
	}
	
}
