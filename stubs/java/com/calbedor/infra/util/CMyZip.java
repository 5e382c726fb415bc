// Stand-in for the host's CMyZip: builds a zip archive from files, done with java.util.zip.
package com.calbedor.infra.util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CMyZip {

	private String m_sZipFileName = null;

	/** entry name -> file to store under it, in the order added */
	private Map<String, String> m_mapFiles = new LinkedHashMap<String, String>();

	public void setZipFileName(String sZipFileName) {
		m_sZipFileName = sZipFileName;
	}

	/**
	 * Adds a file; with bKeepPath false it is stored under its own file name, else under its path
	 * (without the drive and leading separators, with '/' between folders).
	 */
	public void addToZip(String sFilePath, boolean bKeepPath) throws CMyException {
		File oFile = new File(sFilePath);
		if (!oFile.isFile()) {
			throw new CMyException("要压缩的文件【" + sFilePath + "】不存在！");
		}
		String sEntryName;
		if (bKeepPath) {
			sEntryName = oFile.getPath().replace(File.separatorChar, '/');
			int nColon = sEntryName.indexOf(':');
			if (nColon >= 0) {
				sEntryName = sEntryName.substring(nColon + 1);
			}
			while (sEntryName.startsWith("/")) {
				sEntryName = sEntryName.substring(1);
			}
		} else {
			sEntryName = oFile.getName();
		}
		m_mapFiles.put(sEntryName, oFile.getPath());
	}

	/**
	 * Writes the archive of the added files, in the order added, over any file of that name.
	 */
	public void done() throws CMyException {
		if (CMyString.isEmpty(m_sZipFileName)) {
			throw new CMyException("没有指定压缩文件的名称！");
		}
		File oZipFile = new File(m_sZipFileName).getAbsoluteFile();
		oZipFile.getParentFile().mkdirs();
		try (ZipOutputStream oOut = new ZipOutputStream(new FileOutputStream(oZipFile))) {
			for (String sEntryName : m_mapFiles.keySet()) {
				writeFileEntry(sEntryName, oOut);
			}
		} catch (Exception e) {
			throw new CMyException("生成压缩文件【" + m_sZipFileName + "】出现异常！", e);
		}
	}

	private void writeFileEntry(String sEntryName, ZipOutputStream oOut) throws Exception {
		oOut.putNextEntry(new ZipEntry(sEntryName));
		Files.copy(new File(m_mapFiles.get(sEntryName)).toPath(), oOut);
		oOut.closeEntry();
	}
}
