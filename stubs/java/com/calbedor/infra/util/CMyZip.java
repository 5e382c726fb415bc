// Stand-in for the host's CMyZip: builds a zip archive from files, keeping the other entries of an
// archive that exists already; done with java.util.zip.
package com.calbedor.infra.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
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
	 * Writes the archive: the entries of an existing archive of that name are kept, an added file
	 * of the same entry name takes the place of that entry, and the other added files follow.
	 */
	public void done() throws CMyException {
		if (CMyString.isEmpty(m_sZipFileName)) {
			throw new CMyException("没有指定压缩文件的名称！");
		}
		File oZipFile = new File(m_sZipFileName).getAbsoluteFile();
		File oTempFile = null;
		try {
			oZipFile.getParentFile().mkdirs();
			oTempFile = File.createTempFile("zip", ".tmp", oZipFile.getParentFile());
			try (ZipOutputStream oOut = new ZipOutputStream(new FileOutputStream(oTempFile))) {
				Set<String> setWritten = new HashSet<String>();
				if (oZipFile.isFile() && oZipFile.length() > 0) {
					copyOldEntries(oZipFile, oOut, setWritten);
				}
				for (String sEntryName : m_mapFiles.keySet()) {
					if (!setWritten.contains(sEntryName)) {
						writeFileEntry(sEntryName, oOut);
					}
				}
			}
			Files.move(oTempFile.toPath(), oZipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			if (oTempFile != null) {
				oTempFile.delete();
			}
			throw new CMyException("生成压缩文件【" + m_sZipFileName + "】出现异常！", e);
		}
	}

	/**
	 * Copies the entries of the existing archive; an entry replaced by an added file gets that
	 * file's content in its place, and its name goes into setWritten.
	 */
	private void copyOldEntries(File oZipFile, ZipOutputStream oOut, Set<String> setWritten) throws Exception {
		try (ZipFile oOldZip = new ZipFile(oZipFile)) {
			Enumeration<? extends ZipEntry> oEnum = oOldZip.entries();
			while (oEnum.hasMoreElements()) {
				ZipEntry oEntry = oEnum.nextElement();
				if (m_mapFiles.containsKey(oEntry.getName())) {
					if (setWritten.add(oEntry.getName())) {
						writeFileEntry(oEntry.getName(), oOut);
					}
					continue;
				}
				ZipEntry oNewEntry = new ZipEntry(oEntry.getName());
				oNewEntry.setTime(oEntry.getTime());
				oOut.putNextEntry(oNewEntry);
				try (InputStream oIn = oOldZip.getInputStream(oEntry)) {
					oIn.transferTo(oOut);
				}
				oOut.closeEntry();
			}
		}
	}

	private void writeFileEntry(String sEntryName, ZipOutputStream oOut) throws Exception {
		oOut.putNextEntry(new ZipEntry(sEntryName));
		Files.copy(new File(m_mapFiles.get(sEntryName)).toPath(), oOut);
		oOut.closeEntry();
	}
}
