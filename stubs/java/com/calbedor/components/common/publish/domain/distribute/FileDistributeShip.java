// Stand-in for the host's FileDistributeShip: a plain stand-in that logs what it was asked.
package com.calbedor.components.common.publish.domain.distribute;

import com.calbedor.components.common.publish.domain.publisher.PublishPathCompass;
import com.calbedor.components.common.publish.persistent.element.IPublishFolder;

import org.apache.log4j.Logger;

public class FileDistributeShip {

	private static Logger logger = Logger.getLogger(FileDistributeShip.class);

	private PublishPathCompass m_oCompass = null;

	private boolean m_bBatchMode = false;

	public FileDistributeShip(PublishPathCompass oCompass) {
		m_oCompass = oCompass;
	}

	public void setBatchMode(boolean bBatchMode) {
		m_bBatchMode = bBatchMode;
		logger.info("设置文件分发的批处理模式：" + bBatchMode);
	}

	public void distributeFile(String sSrcFile, IPublishFolder oFolder, String sPath, boolean bFlag) {
		logger.info("分发文件【" + sSrcFile + "】到目录【" + (oFolder == null ? null : oFolder.getDataPath()) + "】的路径【"
				+ sPath + "】，参数：" + bFlag + "，批处理模式：" + m_bBatchMode);
	}
}
