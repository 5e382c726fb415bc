/*
 * Runs a deployment as a thread. run reads the pre-upgrade version number and asks
 * DeployerHandlerFactory for handlers matching the configured execution order, that version and
 * the product type. It then publishes an HTML list of the handlers, executes each with the shared
 * parameter map and records completion for the product. Parameters live in one static synchronized
 * map with upper-cased keys, shared by every instance. A static running flag allows one run at a
 * time; stopRunning clears both the flag and the map, and the handler loop checks the flag before
 * each handler.
 */
package com.calbedor.deployer.domain;

import com.calbedor.cms.ContextHelper;
import com.calbedor.cms.auth.persistent.User;
import com.calbedor.deployer.common.DeployerConstants;
import com.calbedor.deployer.domain.impl.DeployCompletedInfoMgr;
import com.calbedor.deployer.domain.impl.VersionNumberMgr;
import com.calbedor.deployer.factory.DeployerHandlerFactory;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyString;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * 
 * <p>Title: DeployerController.java<／p>
 * <p>Description: 部署过程的总控制器<／p>
 */
public class DeployerController extends Thread {
	private static Logger logger = Logger.getLogger(DeployerController.class);

	/**
	 * Shared by all controllers. setParameter and getParameter upper-case keys, but handlers
	 * receive this map directly and must use upper-case keys themselves.
	 */
	private static Map paramMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Declared volatile so that stopRunning, called from another thread, is seen by the handler
	 * loop.
	 */
	private static volatile boolean m_bRunning = false;

	private User m_oLoginUser = null;
	
	/**
	 * 类型 0 为WCM产品部署 ，1为信息共享产品部署，默认为WCM
	 */
	private int m_nType = DeployerConstants.TYPE_WCM;

	/**
	 * 
	 * @return DeployerController 对象
	 */
	public static DeployerController newInstance(User oLoginUser) {
		DeployerController controller = new DeployerController();
		controller.m_oLoginUser = oLoginUser;
		controller.m_nType = DeployerConstants.TYPE_WCM;
		return controller;
	}
	
	public static DeployerController newInstance(User oLoginUser,int nType) {
		DeployerController controller = new DeployerController();
		controller.m_oLoginUser = oLoginUser;
		controller.m_nType = nType;
		return controller;
	}

	/**
	 * 部署过程中参数需要进行重置
	 */
	public void resetParams() {
		paramMap.clear();
	}

	/**
	 * 部署过程的处理
	 */
	public void run() {
		// The check and the set happen under the class lock, so two concurrent runs cannot both
		// start; the later one returns at once.
		synchronized (DeployerController.class) {
			if (m_bRunning)
				return;
			m_bRunning = true;
		}
		try {
			ContextHelper.initContext(m_oLoginUser);
			setParameter(DeployerConstants.PROCESSOR_FINISHED_FLAG, "false");
			int versionNumBeforeUpgrade = 0;
			IVersionNumberMgr oVersionNumberMgr = new VersionNumberMgr();
			try {
				// If the version cannot be read, the run ends with a failure message and the
				// finished flag left as "false"; the finally block still clears the running flag.
				versionNumBeforeUpgrade = oVersionNumberMgr
						.getVersionNumBeforeUpgrade();
			} catch (CMyException e) {
				logger.error("获取版本编号出现异常！", e);
				this.setParameter(DeployerConstants.PROCESSOR_INFO,
						"部署失败，未找到升级前系统的版本编号！");
				return;
			}
			String[] classStringArray = (String[]) this
					.getParameter(DeployerConstants.EXECUTE_ORDER);
			// When no execution order has been set, an empty array is passed to the factory.
			if (classStringArray == null) {
				classStringArray = new String[0];
			}
			List list = DeployerHandlerFactory.getDeployerHandler(
					classStringArray, versionNumBeforeUpgrade,this.m_nType);
			// 设置allMessage
			this.setAllMessage(versionNumBeforeUpgrade, list);
			// 通过循环来进行处理
			boolean bExcuteFlag = this.excuteHandlers(versionNumBeforeUpgrade,
					list);
			// False means stopRunning was called during the run, so the finished flag is not set
			// to "true" and completion is not recorded.
			if (!bExcuteFlag)
				return;

			// 表示所有的的执行已经结束
			setParameter(DeployerConstants.PROCESSOR_FINISHED_FLAG, "true");
			// 当前DeployerHandler的类名
			setParameter(DeployerConstants.CURR_CLASS_NAME, "");
			IDeployCompletedInfoMgr oDeployCompletedInfoMgr = new DeployCompletedInfoMgr();
			// Completion is recorded under GOVINFO for type 1 and under WCM for any other type.
			oDeployCompletedInfoMgr
					.recordeCompletedInfo(m_nType == DeployerConstants.TYPE_GOVINFO ? DeployerConstants.PRODUCT_NAME_GOVINFO
							: DeployerConstants.PRODUCT_NAME_WCM);
		} catch (Exception e) {
			logger.error("部署介质的过程中出现异常！", e);
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns, so the context is cleared and a
			// later run can start.
			ContextHelper.clear();
			m_bRunning = false;
		}
	}

	/**
	 * 设置参数
	 * 
	 * @param key
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void setParameter(String key, Object value) {
		// Keys are upper-cased, so "processorInfo" and "PROCESSORINFO" are the same entry; a null
		// key throws NullPointerException.
		paramMap.put(key.toUpperCase(), value);
	}

	/**
	 * 获取对象
	 * 
	 * @param key
	 *            参数名
	 * @return 参数值
	 */
	public Object getParameter(String key) {
		return paramMap.get(key.toUpperCase());
	}

	/**
	 * 执行每个handler
	 * 
	 * @param handler
	 */
	private void excuteHandler(IDeployerHandler handler) {
		// 设置当前处理类名到paramMap
		this.setParameter(DeployerConstants.CURR_CLASS_NAME, handler.getClass()
				.getName());
		try {
			// Only CMyException is caught, so the loop moves on to the next handler; any other
			// exception leaves excuteHandlers and is caught in run, which skips the remaining
			// handlers.
			handler.execute(paramMap);
		} catch (CMyException e) {
			logger.error(handler.getDesc() + "失败！", e);
			String sPageTmp = (String) getParameter(DeployerConstants.PROCESSOR_INFO);
			String sInfo = "";
			if (CMyString.isEmpty(sPageTmp)) {
				sInfo = handler.getDesc() + "失败,请根据日志文件查看具体信息！";
			} else {
				// Failure messages accumulate: each new failure is appended after a <br/> to any
				// existing text.
				sInfo = sPageTmp + "<br/>" + handler.getDesc()
						+ "失败,请根据日志文件查看具体信息！";
			}
			this.setParameter(DeployerConstants.PROCESSOR_INFO, sInfo);
		}

	}

	/**
	 * 设置要处理所有的信息
	 * 
	 * @param versionNumber
	 * @param list
	 */
	private void setAllMessage(int versionNumber, List list) {
		String classNameTmp = "";
		String classInfoTmp = "";
		for (int i = 0; i < list.size(); i++) {
			IDeployerHandler handler = (IDeployerHandler) list.get(i);
			classNameTmp = handler.getClass().getName();
			// Each handler becomes one div with class notExecute and its class name in the
			// currclassname attribute; two handlers give two concatenated divs.
			classInfoTmp += "<div class=\"notExecute\" currclassname=\""
					+ classNameTmp + "\">" + handler.getDesc() + "</div>";
		}
		this.setParameter(DeployerConstants.ALLMESSAGE_INFO, classInfoTmp);
	}

	/**
	 * 依次执行所有handler
	 * 
	 * @param versionNumber
	 * @param list
	 * @return 部署被停止时返回false
	 */
	private boolean excuteHandlers(int versionNumber, List list) {
		for (int i = 0; i < list.size(); i++) {
			IDeployerHandler handler = (IDeployerHandler) list.get(i);
			// The flag is checked only before each handler, so a stop takes effect between
			// handlers, not during one.
			if (!m_bRunning) {
				return false;
			}
			this.excuteHandler(handler);
		}
		return true;
	}

	/**
	 * 部署是否正在进行
	 * 
	 * @return 标识是否在部署的变量
	 */
	public boolean isRunning() {
		return m_bRunning;
	}

	/**
	 * 停止部署的标识
	 */
	public void stopRunning() {
		// 设置参数
		this.resetParams();
		// Clearing the flag also lets a new run pass the check in run while the old thread
		// finishes its current handler.
		m_bRunning = false;
	}
}
