// Stand-in for the host's CharsetDetector: tells the charset of a file's content with juniversalchardet.
package com.calbedor.infra.util;

import java.io.File;

import org.mozilla.universalchardet.UniversalDetector;

public class CharsetDetector {

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * @return the charset name of the file's content, "UTF-8" when none is detected (pure ASCII)
	 */
	public static String detect(String sFilePath) throws CMyException {
		String sCharset;
		try {
			sCharset = UniversalDetector.detectCharset(new File(sFilePath));
		} catch (Exception e) {
			throw new CMyException("检测文件【" + sFilePath + "】的字符集出现异常！", e);
		}
		// pure ASCII is read and written as UTF-8, so that text added later is not lost
		if (CMyString.isEmpty(sCharset) || "US-ASCII".equalsIgnoreCase(sCharset)) {
			return DEFAULT_CHARSET;
		}
		return sCharset;
	}
}
