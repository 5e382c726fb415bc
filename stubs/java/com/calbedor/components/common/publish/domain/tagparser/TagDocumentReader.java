// Stand-in for the host's TagDocumentReader: reads a template text into a TagDocument of its opening tags.
package com.calbedor.components.common.publish.domain.tagparser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagDocumentReader {

	/** An opening (or self-closing) tag: its name, then its attributes up to the '>'. */
	private static final Pattern TAG = Pattern.compile("<([A-Za-z][\\w:.-]*)(\\s(?:\"[^\"]*\"|'[^']*'|[^<>\"'])*)?>");

	public static TagDocument read(String sText) {
		List<TagItem> listItems = new ArrayList<TagItem>();
		Matcher oMatcher = TAG.matcher(sText);
		while (oMatcher.find()) {
			listItems.add(new TagItem(oMatcher.group(1), oMatcher.group(), oMatcher.start(), oMatcher.end()));
		}
		return new TagDocument(sText, listItems);
	}
}
