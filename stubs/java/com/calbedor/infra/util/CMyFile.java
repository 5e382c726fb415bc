// Stand-in for the host's CMyFile: the file helpers that the deployer calls, done with java.io.
package com.calbedor.infra.util;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CMyFile {

	public static boolean fileExists(String sPath) {
		return sPath != null && new File(sPath).exists();
	}

	public static String readFile(String sPath) throws CMyException {
		return readFile(sPath, null);
	}

	public static String readFile(String sPath, String sEncoding) throws CMyException {
		try {
			return new String(Files.readAllBytes(new File(sPath).toPath()), charsetOf(sEncoding));
		} catch (Exception e) {
			throw new CMyException("读取文件【" + sPath + "】出现异常！", e);
		}
	}

	public static void writeFile(String sPath, String sContent) throws CMyException {
		writeFile(sPath, sContent, null);
	}

	public static void writeFile(String sPath, String sContent, String sEncoding) throws CMyException {
		try {
			File oFile = new File(sPath);
			if (oFile.getParentFile() != null) {
				oFile.getParentFile().mkdirs();
			}
			Files.write(oFile.toPath(), sContent.getBytes(charsetOf(sEncoding)));
		} catch (Exception e) {
			throw new CMyException("写文件【" + sPath + "】出现异常！", e);
		}
	}

	public static void copyFile(String sSrc, String sDest) throws CMyException {
		try {
			File oDest = new File(sDest);
			oDest.getParentFile().mkdirs();
			Files.copy(new File(sSrc).toPath(), oDest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new CMyException("复制文件【" + sSrc + "】到【" + sDest + "】出现异常！", e);
		}
	}

	/**
	 * Copies the files and folders under sSrcDir into sDestDir; with bDeleteSrc the source goes.
	 */
	public static void copyFileDir(String sSrcDir, String sDestDir, boolean bDeleteSrc) throws CMyException {
		File oSrc = new File(sSrcDir);
		if (!oSrc.isDirectory()) {
			throw new CMyException("目录【" + sSrcDir + "】不存在！");
		}
		File[] arrFiles = oSrc.listFiles();
		new File(sDestDir).mkdirs();
		for (int i = 0; i < arrFiles.length; i++) {
			String sDest = new File(sDestDir, arrFiles[i].getName()).getPath();
			if (arrFiles[i].isDirectory()) {
				copyFileDir(arrFiles[i].getPath(), sDest, false);
			} else {
				copyFile(arrFiles[i].getPath(), sDest);
			}
		}
		if (bDeleteSrc) {
			deleteDir(sSrcDir);
		}
	}

	public static boolean makeDir(String sPath, boolean bCreateParents) throws CMyException {
		File oDir = new File(sPath);
		boolean bMade = bCreateParents ? oDir.mkdirs() : oDir.mkdir();
		if (!bMade && !oDir.isDirectory()) {
			throw new CMyException("创建目录【" + sPath + "】失败！");
		}
		return bMade;
	}

	public static boolean deleteFile(String sPath) {
		return new File(sPath).delete();
	}

	public static boolean deleteDir(String sPath) {
		File oDir = new File(sPath);
		File[] arrFiles = oDir.listFiles();
		if (arrFiles != null) {
			for (int i = 0; i < arrFiles.length; i++) {
				if (arrFiles[i].isDirectory()) {
					deleteDir(arrFiles[i].getPath());
				} else {
					arrFiles[i].delete();
				}
			}
		}
		return oDir.delete();
	}

	public static String extractFileName(String sPath) {
		return new File(sPath).getName();
	}

	public static String extractMainFileName(String sPath) {
		String sName = extractFileName(sPath);
		int nDot = sName.lastIndexOf('.');
		return nDot < 0 ? sName : sName.substring(0, nDot);
	}

	private static Charset charsetOf(String sEncoding) {
		return CMyString.isEmpty(sEncoding) ? StandardCharsets.UTF_8 : Charset.forName(sEncoding);
	}
}
