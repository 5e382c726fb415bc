// Stand-in for the host's User: a row of WCMUSER. The password is stored as its SHA-256 digest.
package com.calbedor.cms.auth.persistent;

import com.calbedor.infra.common.WCMException;
import com.calbedor.infra.persistent.BaseObj;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.log4j.Logger;

public class User extends BaseObj {
	private static Logger logger = Logger.getLogger(User.class);

	public String getTableName() {
		return "WCMUSER";
	}

	public String getIdFieldName() {
		return "USERID";
	}

	/**
	 * @return the user of that name, or null when there is none or the lookup fails
	 */
	public static User findByName(String sName) {
		try {
			return findBy(User.class, "USERNAME", sName);
		} catch (WCMException e) {
			logger.error("查找用户【" + sName + "】出现异常！", e);
			return null;
		}
	}

	public boolean isDeleted() {
		return getPropertyAsInt("ISDELETED") != 0;
	}

	public boolean isForbidden() {
		return getPropertyAsInt("ISFORBIDDEN") != 0;
	}

	public boolean passwordIs(String sPassword) {
		return digest(sPassword).equals(getPropertyAsString("PASSWORD"));
	}

	public void setPassword(String sPassword) {
		setProperty("PASSWORD", digest(sPassword));
	}

	public void setPasswordLev(int nLevel) {
		setProperty("PASSWORDLEV", Integer.valueOf(nLevel));
	}

	private static String digest(String sText) {
		try {
			byte[] arrBytes = MessageDigest.getInstance("SHA-256").digest(sText.getBytes(StandardCharsets.UTF_8));
			StringBuffer sbHex = new StringBuffer();
			for (int i = 0; i < arrBytes.length; i++) {
				sbHex.append(String.format("%02x", Integer.valueOf(arrBytes[i] & 0xff)));
			}
			return sbHex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
