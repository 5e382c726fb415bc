// Stand-in for the host's CMyException: the checked exception of the host's utilities.
package com.calbedor.infra.util;

public class CMyException extends Exception {

	public CMyException(String sMessage) {
		super(sMessage);
	}

	public CMyException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
