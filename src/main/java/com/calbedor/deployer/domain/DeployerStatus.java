/*
 * Serializable record of one handler's execution state, kept in a HashMap. The constructor stores
 * the class name and the finished flag, the flag as the string "true" or "false". Extra entries
 * can be added under upper-cased names, and isFinished compares the stored flag case-insensitively
 * with "true".
 */
package com.calbedor.deployer.domain;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 
 * 
 * <p>Title: DeployerStatus.java<／p>
 * <p>Description: 简单的哈希表，用于记录部署处理状态<／p>
 */
public class DeployerStatus implements Serializable{

	/**
	 * 用于记录类文件的类名
	 */
	public static final String m_sClassName = "CLASSNAME";
	/**
	 * 用于标识类文件是否已被执行
	 */
	public static final String m_sFinishied = "BFINISHED";

	/**
	 * Values are stored as Objects; the finished flag is a String, not a Boolean.
	 */
	private HashMap stateMap = new HashMap();
	
	public DeployerStatus(String sClassName, boolean bFinished) {
		this.stateMap.put(DeployerStatus.m_sClassName, sClassName);
		this.stateMap.put(DeployerStatus.m_sFinishied, String
				.valueOf(bFinished));
	}

	/**
	 * 设置DeployerStatus中定义之外的参数对
	 * 
	 * @param name
	 * @param stateObj
	 */
	public void setStateParam(String name, Object stateObj) {
		// The name is upper-cased; the built-in keys are already upper case, so they can be
		// overwritten through this method, as setFinished does.
		this.stateMap.put(name.toUpperCase(), stateObj);
	}

	/**
	 * 获取参数
	 * 
	 * @param sName
	 * @return
	 */
	public Object getStateParamValue(String sName) {
		return this.stateMap.get(sName.toUpperCase());
	}

	/**
	 * 设置是否完成标志
	 * 
	 * @param bFinishedFlag
	 */
	public void setFinished(boolean bFinishedFlag) {
		this.setStateParam(DeployerStatus.m_sFinishied, String
				.valueOf(bFinishedFlag));
	}

	/**
	 * 判断是否完成状态
	 * 
	 * @return
	 */
	public boolean isFinished() {
		String strFinished = (String) this.stateMap
				.get(DeployerStatus.m_sFinishied);
		// A missing value, or any value other than "true", counts as unfinished.
		if ("true".equalsIgnoreCase(strFinished)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取当前类文件的类名
	 * @return
	 */
	public String getClassName(){
	    return (String) this.getStateParamValue(m_sClassName);
	}
}
