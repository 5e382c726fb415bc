// Stand-in for the host's WCMException: the exception of the host's persistence and services.
package com.calbedor.infra.common;

import com.calbedor.infra.util.CMyException;

public class WCMException extends CMyException {

	public WCMException(String sMessage) {
		super(sMessage);
	}

	public WCMException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
