// Stand-in for the host's TagDocument: a template text with its opening tags, whose attributes can be changed.
package com.calbedor.components.common.publish.domain.tagparser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagDocument {

	private String m_sText;

	private List<TagItem> m_listItems;

	TagDocument(String sText, List<TagItem> listItems) {
		m_sText = sText;
		m_listItems = listItems;
	}

	/**
	 * @return the opening tags of that name (case-insensitive), in text order
	 */
	public Iterator findItems(String sTagName) {
		List<TagItem> listFound = new ArrayList<TagItem>();
		for (TagItem oItem : m_listItems) {
			if (oItem.getName().equalsIgnoreCase(sTagName)) {
				listFound.add(oItem);
			}
		}
		return listFound.iterator();
	}

	/**
	 * @return the text, the changed tags rebuilt and everything else unchanged
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(m_sText.length() + 64);
		int nPos = 0;
		for (TagItem oItem : m_listItems) {
			if (!oItem.isChanged()) {
				continue;
			}
			sb.append(m_sText, nPos, oItem.getStart()).append(oItem.getTag());
			nPos = oItem.getEnd();
		}
		sb.append(m_sText, nPos, m_sText.length());
		return sb.toString();
	}
}
