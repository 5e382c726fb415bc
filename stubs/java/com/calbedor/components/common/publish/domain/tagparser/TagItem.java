// Stand-in for the host's TagItem: one opening tag of a template, with its attributes.
package com.calbedor.components.common.publish.domain.tagparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagItem {

	private String m_sName;

	private String m_sTag;

	private int m_nStart;

	private int m_nEnd;

	private boolean m_bChanged = false;

	TagItem(String sName, String sTag, int nStart, int nEnd) {
		m_sName = sName;
		m_sTag = sTag;
		m_nStart = nStart;
		m_nEnd = nEnd;
	}

	String getName() {
		return m_sName;
	}

	/**
	 * @return the value without its quotes, or null when the tag has no such attribute
	 */
	public String getAttribute(String sName) {
		Matcher oMatcher = find(sName);
		return oMatcher == null ? null : unquote(oMatcher.group(1));
	}

	/**
	 * Replaces the value, keeping its quotes, or adds the attribute at the end of the tag.
	 */
	public void setAttribute(String sName, String sValue) {
		Matcher oMatcher = find(sName);
		if (oMatcher == null) {
			int nClose = m_sTag.endsWith("/>") ? m_sTag.length() - 2 : m_sTag.length() - 1;
			m_sTag = m_sTag.substring(0, nClose).replaceAll("\\s+$", "") + " " + sName + "=\"" + sValue + "\""
					+ m_sTag.substring(nClose);
		} else {
			String sOld = oMatcher.group(1);
			char cQuote = sOld.charAt(0);
			String sNew = cQuote == '"' || cQuote == '\'' ? cQuote + sValue + cQuote : "\"" + sValue + "\"";
			m_sTag = m_sTag.substring(0, oMatcher.start(1)) + sNew + m_sTag.substring(oMatcher.end(1));
		}
		m_bChanged = true;
	}

	String getTag() {
		return m_sTag;
	}

	int getStart() {
		return m_nStart;
	}

	int getEnd() {
		return m_nEnd;
	}

	boolean isChanged() {
		return m_bChanged;
	}

	private Matcher find(String sName) {
		Matcher oMatcher = Pattern.compile("\\s" + Pattern.quote(sName) + "\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>\"']+)",
				Pattern.CASE_INSENSITIVE).matcher(m_sTag);
		return oMatcher.find() ? oMatcher : null;
	}

	private static String unquote(String sValue) {
		char cQuote = sValue.charAt(0);
		return cQuote == '"' || cQuote == '\'' ? sValue.substring(1, sValue.length() - 1) : sValue;
	}
}
