/*
 * Integer codes for product versions, numbered consecutively from 1 to 5 in declaration order.
 */
package com.calbedor.deployer.common;

/**
 * 
 * <p>Title: VersionConstants<／p>
 * <p>Description: 定义版本<／p>
 */
public class VersionConstants {
	
	public static final int WCM_1091_VERSION = 1;
	
	public static final int WCM_SP1_VERSION = 2;
	
	public static final int WCM_SP2_VERSION = 3;
	
	public static final int WCM_1095_VERSION = 4;
	
	public static final int WCM_1096_VERSION = 5;

}
