// Stand-in for the host's FilesMan: places the host's data files under one files root (system
// property WCM_FILES_ROOT, default <WCM_PATH>/WEB-INF/data/files).
package com.calbedor.infra.support.file;

import com.calbedor.infra.support.config.ConfigServer;
import com.calbedor.infra.util.CMyException;
import com.calbedor.infra.util.CMyFile;
import com.calbedor.infra.util.CMyString;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

public class FilesMan {

	public static final String PATH_LOCAL_VIEW = "LV";

	public static final String PATH_LOCAL_PUBLISH = "LP";

	/** A name made by getNextFileName: two letters, then the date yyyyMMdd. */
	private static final Pattern m_oDatedName = Pattern.compile("^[A-Za-z]{2}\\d{8}.*");

	private static final FilesMan m_oFilesMan = new FilesMan();

	public static FilesMan getFilesMan() {
		return m_oFilesMan;
	}

	/**
	 * @return the full path (bWithPath) or the name of a new file
	 *         <PREFIX><yyyyMMdd><12 digits>.<ext> that does not exist yet; its folder is created
	 */
	public String getNextFileName(String sPrefix, String sExt, String sUnused, boolean bWithPath)
			throws CMyException {
		String sHead = CMyString.showNull(sPrefix, "") + new SimpleDateFormat("yyyyMMdd").format(new Date());
		String sTail = CMyString.isEmpty(sExt) ? "" : (sExt.startsWith(".") ? sExt : "." + sExt);
		while (true) {
			long nUnique = ThreadLocalRandom.current().nextLong(100000000000L, 1000000000000L);
			String sFileName = sHead + nUnique + sTail;
			String sFolder = mapFilePath(sFileName, 0);
			if (!CMyFile.fileExists(sFolder + sFileName)) {
				CMyFile.makeDir(sFolder, true);
				return bWithPath ? sFolder + sFileName : sFileName;
			}
		}
	}

	/**
	 * @return the folder, ending in a separator, of a file of that name: <root>/<PREFIX>/<PREFIX><yyyyMM>/
	 *         for a name like UT20110314...; the root itself for any other name
	 */
	public String mapFilePath(String sFileName, int nType) throws CMyException {
		String sRoot = getFilesRoot();
		if (sFileName == null || !m_oDatedName.matcher(sFileName).matches()) {
			return sRoot;
		}
		String sPrefix = sFileName.substring(0, 2);
		return sRoot + sPrefix + File.separatorChar + sPrefix + sFileName.substring(2, 8) + File.separatorChar;
	}

	/**
	 * @return the root of the path kind "LV" or "LP": <root>/LV/ or <root>/LP/
	 */
	public String getPathConfigValue(String sPathType, int nUnused) throws CMyException {
		if (!PATH_LOCAL_VIEW.equalsIgnoreCase(sPathType) && !PATH_LOCAL_PUBLISH.equalsIgnoreCase(sPathType)) {
			throw new CMyException("不支持的路径类型【" + sPathType + "】！");
		}
		return getFilesRoot() + sPathType.toUpperCase() + File.separatorChar;
	}

	private String getFilesRoot() throws CMyException {
		ConfigServer oServer = ConfigServer.getServer();
		String sRoot = oServer.getInitProperty("WCM_FILES_ROOT");
		if (CMyString.isEmpty(sRoot)) {
			String sWcmPath = oServer.getInitProperty("WCM_PATH");
			if (CMyString.isEmpty(sWcmPath)) {
				throw new CMyException("没有配置文件根目录，WCM_FILES_ROOT和WCM_PATH都为空！");
			}
			sRoot = CMyString.setStrEndWith(sWcmPath, File.separatorChar) + "WEB-INF" + File.separatorChar
					+ "data" + File.separatorChar + "files";
		}
		return CMyString.setStrEndWith(sRoot, File.separatorChar);
	}
}
