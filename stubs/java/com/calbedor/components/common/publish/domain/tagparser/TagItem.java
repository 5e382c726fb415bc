// Stand-in for the host's TagItem: one opening tag of a template, with its attributes.
package com.calbedor.components.common.publish.domain.tagparser;

import java.util.ArrayList;
import java.util.List;

public class TagItem {

	/** One attribute; the offsets point into the document text, -1 for an added one. */
	private static class TagAttribute {
		String m_sName;
		int m_nNameEnd;
		String m_sValue;
		int m_nValueStart;
		int m_nValueEnd;
		char m_cQuote;
		boolean m_bChanged = false;
	}

	private String m_sText;

	private int m_nStart;

	private int m_nEnd;

	/** where added attributes go: after the last attribute, or after the name */
	private int m_nInsertAt;

	private String m_sName;

	private List<TagAttribute> m_listAttributes = new ArrayList<TagAttribute>();

	TagItem(String sText, int nStart, String sName) {
		m_sText = sText;
		m_nStart = nStart;
		m_sName = sName;
	}

	void setBounds(int nInsertAt, int nEnd) {
		m_nInsertAt = nInsertAt;
		m_nEnd = nEnd;
	}

	void addParsedAttribute(String sName, int nNameEnd, String sValue, int nValueStart, int nValueEnd, char cQuote) {
		TagAttribute oAttr = new TagAttribute();
		oAttr.m_sName = sName;
		oAttr.m_nNameEnd = nNameEnd;
		oAttr.m_sValue = sValue;
		oAttr.m_nValueStart = nValueStart;
		oAttr.m_nValueEnd = nValueEnd;
		oAttr.m_cQuote = cQuote;
		m_listAttributes.add(oAttr);
	}

	public String getName() {
		return m_sName;
	}

	/**
	 * @return the value without quotes ("" for an attribute without value), or null when absent
	 */
	public String getAttribute(String sName) {
		TagAttribute oAttr = findAttribute(sName);
		if (oAttr == null) {
			return null;
		}
		return oAttr.m_sValue == null ? "" : oAttr.m_sValue;
	}

	/**
	 * Replaces the value of the attribute, or adds the attribute when absent.
	 */
	public void setAttribute(String sName, String sValue) {
		String sNewValue = sValue == null ? "" : sValue;
		TagAttribute oAttr = findAttribute(sName);
		if (oAttr == null) {
			oAttr = new TagAttribute();
			oAttr.m_sName = sName;
			oAttr.m_nNameEnd = -1;
			oAttr.m_nValueStart = -1;
			oAttr.m_nValueEnd = -1;
			m_listAttributes.add(oAttr);
		}
		oAttr.m_sValue = sNewValue;
		oAttr.m_bChanged = true;
	}

	int getStart() {
		return m_nStart;
	}

	int getEnd() {
		return m_nEnd;
	}

	boolean isChanged() {
		for (TagAttribute oAttr : m_listAttributes) {
			if (oAttr.m_bChanged) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends the tag text: the original one, with the changed values put in and the added
	 * attributes after the last one.
	 */
	void appendTo(StringBuilder sb) {
		int nPos = m_nStart;
		StringBuilder sbAdded = new StringBuilder();
		for (TagAttribute oAttr : m_listAttributes) {
			if (!oAttr.m_bChanged) {
				continue;
			}
			if (oAttr.m_nNameEnd < 0) {
				sbAdded.append(' ').append(oAttr.m_sName).append('=').append(quote(oAttr.m_sValue, '"'));
			} else if (oAttr.m_nValueStart < 0) {
				sb.append(m_sText, nPos, oAttr.m_nNameEnd);
				sb.append('=').append(quote(oAttr.m_sValue, '"'));
				nPos = oAttr.m_nNameEnd;
			} else {
				sb.append(m_sText, nPos, oAttr.m_nValueStart);
				sb.append(quote(oAttr.m_sValue, oAttr.m_cQuote));
				nPos = oAttr.m_nValueEnd;
			}
		}
		sb.append(m_sText, nPos, m_nInsertAt);
		sb.append(sbAdded);
		sb.append(m_sText, m_nInsertAt, m_nEnd);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb);
		return sb.toString();
	}

	private TagAttribute findAttribute(String sName) {
		for (TagAttribute oAttr : m_listAttributes) {
			if (oAttr.m_sName.equalsIgnoreCase(sName)) {
				return oAttr;
			}
		}
		return null;
	}

	/**
	 * Quotes a value in cQuote (0 = none), switching quotes when the value holds that quote.
	 */
	private static String quote(String sValue, char cQuote) {
		char cUse = cQuote;
		if (cUse == 0) {
			boolean bPlain = sValue.length() > 0;
			for (int i = 0; i < sValue.length() && bPlain; i++) {
				char c = sValue.charAt(i);
				bPlain = !Character.isWhitespace(c) && c != '"' && c != '\'' && c != '>' && c != '/';
			}
			if (bPlain) {
				return sValue;
			}
			cUse = '"';
		}
		if (sValue.indexOf(cUse) >= 0) {
			cUse = cUse == '"' ? '\'' : '"';
		}
		return cUse + sValue + cUse;
	}
}
