// Stand-in for the host's CMyString: the string helpers that the deployer calls.
package com.calbedor.infra.util;

public class CMyString {

	public static boolean isEmpty(String sValue) {
		return sValue == null || sValue.trim().length() == 0;
	}

	public static String showNull(String sValue, String sDefault) {
		return sValue == null ? sDefault : sValue;
	}

	public static String setStrEndWith(String sValue, char cEnd) {
		if (sValue == null) {
			return String.valueOf(cEnd);
		}
		return sValue.endsWith(String.valueOf(cEnd)) ? sValue : sValue + cEnd;
	}

	public static String replaceStr(String sSource, String sOld, String sNew) {
		if (sSource == null || isEmpty(sOld)) {
			return sSource;
		}
		return sSource.replace(sOld, sNew);
	}
}
