package com.calbedor.deployer.common;

/**
 * 部署过程中使到的常量类
 * <p>Title: 部署过程中使到的常量类</p>
 * <p>Description: 部署过程中使到的常量类</p>
 */
public class DeployerConstants
{

	/**
	 * 执行顺序
	 */
	public static final String EXECUTE_ORDER = "EXCUTEORDER";

	/**
	 * 部署处理是否已经完成
	 */
	public static final String PROCESSOR_FINISHED_FLAG = "PROCESSORFINISHEDFLAG";

	/**
	 * 部署具体的信息内容
	 */
	public static final String PROCESSOR_INFO = "PROCESSORINFO";

	/**
	 * 所有要执行的代码
	 */
	public static final String ALLMESSAGE_INFO = "ALLMESSAGEINFO";
	
	/**
	 * 当前DeployerHandler的类名
	 */
	public static final String CURR_CLASS_NAME = "CURRCLASSNAME";
	
	/**
	 * 当前执行过程的描述
	 */
	public static final String CURR_PROCESS_DESC = "CURRPROCESS";
	
	/**
	 * DeployerHandler的页面地址
	 */
	public static final String PROCESSOR_PAGE_URL = "PAGEURL";
	
	/**
	 * 指当前跳转的页面是否为等待页面，此页面的作用是控制登录提交后时间太长导致超时
	 */
	public static final String B_WAIT_PAGE_INPUT_PARAMS = "BWAITPAGEINPUTPARAMS";
	
	/**
	 * 指执行过程中是否发生错误
	 */
	public static final String B_HAS_ERROR = "HASERROR";
	
	/**
	 * 针对版本处理的版本编号
	 */
	public static final int DEFAULT_VERSION_NUM_FOR_HANDLER = 1000000;
	
	/**
	 * 针对版本处理的版本编号
	 */
	public static final int DEFAULT_VERSION_NUM_FOR_BEFORE_UPGRADE = 999999;
	
	/**
	 * 当前请求
	 */
	public static final String CURR_REQUEST = "CURRREQUEST";
	
	/**
	 * 当前的输出
	 */
	public static final String CURR_RESPONSE = "CURRRESPONSE";
	
	/**
	 * 信息共享需要重新初始化
	 */
	public static final String GOVINFO_NEED_INIT = "GOVINFONEEDINIT";
	
	/**
	 * WCM系统部署信息
	 */
	public static final String PRODUCT_NAME_WCM = "WCM";
	
	/**
	 * 信息共享交换系统部署信息
	 */
	public static final String PRODUCT_NAME_GOVINFO = "GOVINFO";
	
	/**
	 * 特殊DeployerHandler信息
	 */
	public static final String PRODUCT_NAME_SPECIAL = "SPECIAL";
	
	/**
	 * 指DeployerHandler所执行完说明书页面跳转页面
	 */
	public static final String NEED_OPEN_PAGE = "NEEDOPENPAGE";
	
	/**
	 * WCM产品部署模块常量定义
	 */
	public static final int TYPE_WCM = 0;
	/**
	 * 信息共享交换平台部署模块常量定义
	 */
	public static final int TYPE_GOVINFO = 1;
}
