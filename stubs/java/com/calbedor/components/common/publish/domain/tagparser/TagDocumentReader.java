// Stand-in for the host's TagDocumentReader: reads a template text into a TagDocument of its opening tags.
package com.calbedor.components.common.publish.domain.tagparser;

import java.util.ArrayList;
import java.util.List;

public class TagDocumentReader {

	/**
	 * Finds every opening (or self-closing) tag <name attr="v" ...> of the text; closing tags,
	 * comments, declarations and JSP marks are not items.
	 */
	public static TagDocument read(String sText) {
		String sSource = sText == null ? "" : sText;
		List<TagItem> listItems = new ArrayList<TagItem>();
		int nPos = sSource.indexOf('<');
		while (nPos >= 0) {
			TagItem oItem = readTag(sSource, nPos);
			if (oItem != null) {
				listItems.add(oItem);
				nPos = sSource.indexOf('<', oItem.getEnd());
			} else {
				nPos = sSource.indexOf('<', nPos + 1);
			}
		}
		return new TagDocument(sSource, listItems);
	}

	/**
	 * @return the tag starting at nStart (the '<'), or null when there is no well-formed opening tag
	 */
	private static TagItem readTag(String sText, int nStart) {
		int nLength = sText.length();
		int nPos = nStart + 1;
		if (nPos >= nLength || !Character.isLetter(sText.charAt(nPos))) {
			return null;
		}
		while (nPos < nLength && isNameChar(sText.charAt(nPos))) {
			nPos++;
		}
		TagItem oItem = new TagItem(sText, nStart, sText.substring(nStart + 1, nPos));
		int nLastTokenEnd = nPos;
		while (true) {
			int nSpaceStart = nPos;
			nPos = skipSpaces(sText, nPos);
			if (nPos >= nLength) {
				return null;
			}
			char c = sText.charAt(nPos);
			if (c == '>') {
				oItem.setBounds(nLastTokenEnd, nPos + 1);
				return oItem;
			}
			if (c == '/' && nPos + 1 < nLength && sText.charAt(nPos + 1) == '>') {
				oItem.setBounds(nLastTokenEnd, nPos + 2);
				return oItem;
			}
			if (nPos == nSpaceStart || !isAttrNameChar(c)) {
				// an attribute must follow a space, and start with a name
				return null;
			}
			int nNameStart = nPos;
			while (nPos < nLength && isAttrNameChar(sText.charAt(nPos))) {
				nPos++;
			}
			String sName = sText.substring(nNameStart, nPos);
			int nNameEnd = nPos;
			int nAfter = skipSpaces(sText, nPos);
			if (nAfter >= nLength || sText.charAt(nAfter) != '=') {
				oItem.addParsedAttribute(sName, nNameEnd, null, -1, -1, (char) 0);
				nLastTokenEnd = nNameEnd;
				continue;
			}
			nPos = skipSpaces(sText, nAfter + 1);
			if (nPos >= nLength) {
				return null;
			}
			char cQuote = sText.charAt(nPos);
			int nValueStart = nPos;
			String sValue;
			if (cQuote == '"' || cQuote == '\'') {
				int nClose = sText.indexOf(cQuote, nPos + 1);
				if (nClose < 0) {
					return null;
				}
				sValue = sText.substring(nPos + 1, nClose);
				nPos = nClose + 1;
			} else {
				cQuote = 0;
				while (nPos < nLength && !Character.isWhitespace(sText.charAt(nPos)) && sText.charAt(nPos) != '>'
						&& !sText.startsWith("/>", nPos)) {
					nPos++;
				}
				sValue = sText.substring(nValueStart, nPos);
			}
			oItem.addParsedAttribute(sName, nNameEnd, sValue, nValueStart, nPos, cQuote);
			nLastTokenEnd = nPos;
		}
	}

	private static int skipSpaces(String sText, int nPos) {
		while (nPos < sText.length() && Character.isWhitespace(sText.charAt(nPos))) {
			nPos++;
		}
		return nPos;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == ':' || c == '.';
	}

	private static boolean isAttrNameChar(char c) {
		return !Character.isWhitespace(c) && c != '=' && c != '>' && c != '/' && c != '<' && c != '"' && c != '\'';
	}
}
