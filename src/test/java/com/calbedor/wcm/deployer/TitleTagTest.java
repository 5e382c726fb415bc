/*
 * Checks that the title-tag step rewrites the <title> of visual templates in WCMTEMPLATE, and of
 * one page inside each master's zip archive, then records itself done. zip builds an archive in
 * the masters' folder from name and text pairs encoded in GBK. entries reads an archive back as a
 * name-sorted map string, so a whole archive is compared in one assertion. A missing archive makes
 * the step throw and record FALSE.
 */
package com.calbedor.wcm.deployer;

import static org.junit.Assert.*;

import com.calbedor.infra.util.CMyException;
import com.calbedor.wcm.deployer.domain.impl.for1095.VisualTemplateTitleTagVerifyHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** VisualTemplateTitleTagVerifyHandler: the <title> of visual templates and of master pages. */
public class TitleTagTest extends WcmTestSupport {

	/**
	 * The title that a rewritten master page must hold. Visual templates instead get the
	 * <TRS_ObjTitle></TRS_ObjTitle> form.
	 */
	private static final String MASTER_TITLE = "<title><TRS_TagCreator tag=\"TRS_ObjTitle\" /></title>";

	/** Writes the archive sName of the masters' folder from name, text pairs (GBK). */
	private File zip(String sName, String... arrEntries) throws Exception {
		File oZip = file("WEB-INF/data/files/MA/MA202001/" + sName);
		oZip.getParentFile().mkdirs();
		try (ZipOutputStream oOut = new ZipOutputStream(new FileOutputStream(oZip))) {
			// Entries are taken two at a time, name then text, so arrEntries must hold an even
			// count.
			for (int i = 0; i < arrEntries.length; i += 2) {
				oOut.putNextEntry(new ZipEntry(arrEntries[i]));
				oOut.write(arrEntries[i + 1].getBytes("GBK"));
			}
		}
		return oZip;
	}

	/** @return {name=text, ...} of the archive, sorted by name */
	private static String entries(File oZip) throws Exception {
		// TreeMap sorts the entries by name, so the string does not depend on the order in which
		// the zip stores them.
		Map<String, String> mapEntries = new TreeMap<String, String>();
		try (ZipFile oZipFile = new ZipFile(oZip)) {
			for (Enumeration<? extends ZipEntry> oEnum = oZipFile.entries(); oEnum.hasMoreElements();) {
				ZipEntry oEntry = oEnum.nextElement();
				mapEntries.put(oEntry.getName(), new String(oZipFile.getInputStream(oEntry).readAllBytes(), "GBK"));
			}
		}
		return mapEntries.toString();
	}

	/** The first title only, in any case and across lines; plain templates keep theirs; done once. */
	@Test
	public void visualTemplateTitleIsRewrittenOnce() throws Exception {
		// Only visual template 1 changes. Its first title, written as upper-case TITLE with a
		// mixed-case close tag around newlines, is replaced, while the later <title>b</title> in
		// the body stays. Plain template 2 keeps its title.
		sql("INSERT INTO WCMTEMPLATE (TEMPID, TEMPNAME, TEMPTEXT, VISUAL) VALUES (1, 'v', ?, 1), (2, 'p', '<title>p</title>', 0)",
				"<head><TITLE>\nOld\n</Title></head><body><title>b</title></body>");
		new VisualTemplateTitleTagVerifyHandler().execute(newParams());
		assertEquals("<head><title><TRS_ObjTitle></TRS_ObjTitle></title></head><body><title>b</title></body>",
				query("select TEMPTEXT from WCMTEMPLATE where TEMPID = 1"));
		assertEquals("<title>p</title>", query("select TEMPTEXT from WCMTEMPLATE where TEMPID = 2"));
		assertEquals(Boolean.TRUE, status(VisualTemplateTitleTagVerifyHandler.class));
		// After both texts are set to <title>x</title>, a rerun must leave them alone, because the
		// recorded TRUE makes the step skip.
		sql("UPDATE WCMTEMPLATE SET TEMPTEXT = '<title>x</title>'");
		new VisualTemplateTitleTagVerifyHandler().execute(newParams());
		assertEquals("<title>x</title>", query("select TEMPTEXT from WCMTEMPLATE where TEMPID = 1"));
	}

	/**
	 * Type 1 rewrites index.html, type 2 detail.html, else the last .html page; in its charset, in
	 * place, the other entries kept and no unzip folder left.
	 */
	@Test
	public void masterPageIsRewrittenInItsArchive() throws Exception {
		// Archive 1 is type 1, so index.html is rewritten. Archive 2 is type 2, so detail.html is
		// rewritten. Archive 3 is type 1 but has no index.html, so its last .html entry, b.html,
		// is rewritten. The Chinese body must survive being read and written back in GBK.
		String sBody = "<body>政府信息公开目录，欢迎访问本网站的信息公开专栏。</body>";
		File oIndex = zip("MA2020010100001.zip", "index.html", "<title>首页标题</title>" + sBody, "list.html", "<title>L</title>",
				"a.css", "c");
		File oDetail = zip("MA2020010100002.zip", "detail.html", "<title>D</title>", "index.html", "<title>I</title>");
		File oLast = zip("MA2020010100003.zip", "a.html", "<title>A</title>", "b.html", "<TITLE>B</TITLE>", "c.txt", "<title>C</title>");
		sql("INSERT INTO WCMMASTER (MASTERID, FILENAME, MASTERTYPE) VALUES (1, 'MA2020010100001.zip', 1), "
				+ "(2, 'MA2020010100002.zip', 2), (3, 'MA2020010100003.zip', 1)");
		new VisualTemplateTitleTagVerifyHandler().execute(newParams());
		assertEquals("{a.css=c, index.html=" + MASTER_TITLE + sBody + ", list.html=<title>L</title>}", entries(oIndex));
		assertEquals("{detail.html=" + MASTER_TITLE + ", index.html=<title>I</title>}", entries(oDetail));
		assertEquals("{a.html=<title>A</title>, b.html=" + MASTER_TITLE + ", c.txt=<title>C</title>}", entries(oLast));
		// Exactly the three archives remain in the folder, so no unzip folder was left behind.
		assertEquals(3, oIndex.getParentFile().list().length);
	}

	@Test
	public void missingMasterArchiveIsRecordedUnfinished() throws Exception {
		// This archive is never written, so the step throws and records FALSE.
		sql("INSERT INTO WCMMASTER (MASTERID, FILENAME, MASTERTYPE) VALUES (1, 'MA2020010100009.zip', 1)");
		try {
			new VisualTemplateTitleTagVerifyHandler().execute(newParams());
			fail();
		} catch (CMyException e) {
			assertEquals(Boolean.FALSE, status(VisualTemplateTitleTagVerifyHandler.class));
		}
	}
}
