// Stand-in for the host's CMyUnzip: extracts a zip archive and lists its entries, done with java.util.zip.
package com.calbedor.infra.util;

import com.calbedor.infra.util.jazzlib.ZipEntry;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipFile;

public class CMyUnzip {

	private String m_sZipFile = null;

	public void setZipFile(String sZipFile) {
		m_sZipFile = sZipFile;
	}

	/**
	 * Extracts every entry of the archive under sDestDir, creating the folders.
	 * With bOverwrite false an existing file is left as it is.
	 */
	public void unzip(String sDestDir, boolean bOverwrite) throws CMyException {
		File oDestDir = new File(sDestDir);
		try (ZipFile oZipFile = openZip()) {
			Enumeration<? extends java.util.zip.ZipEntry> oEnum = oZipFile.entries();
			while (oEnum.hasMoreElements()) {
				java.util.zip.ZipEntry oEntry = oEnum.nextElement();
				File oFile = new File(oDestDir, oEntry.getName());
				if (oEntry.isDirectory()) {
					oFile.mkdirs();
					continue;
				}
				if (oFile.exists() && !bOverwrite) {
					continue;
				}
				oFile.getParentFile().mkdirs();
				try (InputStream oIn = oZipFile.getInputStream(oEntry)) {
					Files.copy(oIn, oFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (CMyException e) {
			throw e;
		} catch (Exception e) {
			throw new CMyException("解压文件【" + m_sZipFile + "】到【" + sDestDir + "】出现异常！", e);
		}
	}

	/**
	 * @return the entries of the archive, as jazzlib ZipEntry
	 */
	public Enumeration getItems() throws CMyException {
		Vector<ZipEntry> vItems = new Vector<ZipEntry>();
		try (ZipFile oZipFile = openZip()) {
			Enumeration<? extends java.util.zip.ZipEntry> oEnum = oZipFile.entries();
			while (oEnum.hasMoreElements()) {
				vItems.add(new ZipEntry(oEnum.nextElement()));
			}
		} catch (CMyException e) {
			throw e;
		} catch (Exception e) {
			throw new CMyException("读取压缩文件【" + m_sZipFile + "】的条目出现异常！", e);
		}
		return vItems.elements();
	}

	private ZipFile openZip() throws Exception {
		if (CMyString.isEmpty(m_sZipFile)) {
			throw new CMyException("没有指定要解压的文件！");
		}
		return new ZipFile(m_sZipFile);
	}
}
