/*
 * Tests GovInfoDefaultValueModifyHandler against rows put into the fresh schema. prepare() adds
 * the sites, channels, views, flow node and user the handler reads, and writeDeptJsp() lays down
 * DepartmentConfigs.jsp in GBK. run(), govParams() and logged() are inherited from GovInfoSupport.
 * The tests check the rewritten template text, the flow node's receivers, the logged view relation
 * and the department rows written back into the JSP.
 */
package com.calbedor.deployer.govinfo;

import static org.junit.Assert.*;

import com.calbedor.deployer.domain.impl.govinfo.GovInfoDefaultValueModifyHandler;
import com.calbedor.infra.util.CMyFile;

import java.nio.file.Files;

import org.junit.Test;

/**
 * GovInfoDefaultValueModifyHandler: the templates, the view application, the flow node and
 * DepartmentConfigs.jsp.
 */
public class GovInfoDefaultValueTest extends GovInfoSupport {

	private static final String DEPT_JSP = "WCMV6/gkml/sqgk/DepartmentConfigs.jsp";

	/**
	 * The related-files site 1 with its guide channel 21; library site 2 whose channel 31 employs
	 * view 40; the views 40 and 41; the flow node and its receiver 15.
	 */
	private void prepare() throws Exception {
		sql("insert into WCMWEBSITE (SITEID, SITENAME, SITETYPE) values (1, '政府信息公开相关文件', 0), (2, 'lib', 4)");
		sql("insert into WCMCHANNEL (CHANNELID, SITEID, CHNLNAME) values (21, 1, '政府信息公开导引'), (31, 2, 'c')");
		sql("insert into XWCMVIEWINFO (VIEWINFOID, VIEWNAME) values (40, 'GovInfo'), (41, 'GovInfo')");
		sql("insert into XWCMVIEWEMPLOYER values (1, 40, 31)");
		sql("insert into WCMFLOW values (1, 4, 1, '依申请公开流程')");
		sql("insert into WCMFLOWNODE (FLOWNODEID, FLOWID, NODENAME) values (1, 1, '符合要求：编号登记')");
		sql("insert into WCMUSER (USERID, USERNAME) values (15, '省政府办公厅_负责人')");
	}

	/** the file as shipped: in GBK */
	private void writeDeptJsp() throws Exception {
		// Written in GBK with \n line ends; readDeptJsp() decodes with the same charset, so a
		// rewrite in another charset would show up as garbled text.
		CMyFile.writeFile(file(DEPT_JSP).getPath(), "<%!\n\t/**\n\t * “编号登记”工作流节点的名称，在这个节点时，索引号才可以编辑，否则不能编辑\n\t */\n"
				+ "\tString sDGNodeName = \"符合要求：编号登记\";\n\tString[][] arrDepts = new String[][]{\n\t\t{\"省政府办公厅\", \"省政府办公厅\"}\n\t};\n%>", "GBK");
	}

	private String readDeptJsp() throws Exception {
		return new String(Files.readAllBytes(file(DEPT_JSP).toPath()), "GBK");
	}

	@Test
	public void testDefaultValuesModified() throws Exception {
		prepare();
		sql("insert into WCMTEMPLATE (TEMPID, TEMPNAME, TEMPTEXT, FOLDERID) values (1, 'publicInformationSiteHome', "
				+ "'<TRS_ViewDatas ViewId=\"8\">', 2)");
		sql("insert into XWCMCLASSINFO values (1, '机构分类', 0), (2, '办公厅', 1)");
		// without the file the last part fails; the parts before it stay done
		assertEquals("根据用户组织修改组织配置文件出现异常！", run(new GovInfoDefaultValueModifyHandler(), govParams()));
		// 15 is the USERID inserted in prepare().
		assertEquals("UserIds=15", query("select TOUSERSCREATORPARAMS from WCMFLOWNODE"));
		writeDeptJsp();
		assertNull(run(new GovInfoDefaultValueModifyHandler(), govParams()));
		// ViewId 8 becomes 40, the view that library channel 31 employs.
		assertEquals("<TRS_ViewDatas ViewId=\"40\">", query("select TEMPTEXT from WCMTEMPLATE"));
		// Both GovInfo views, 40 and 41, are listed.
		assertTrue(logged("【createViewRelation】", "ViewIds=40,41") >= 0);
		// The department list is rebuilt from XWCMCLASSINFO: 办公厅, the only leaf under 机构分类, gives
		// one row.
		assertTrue(readDeptJsp().endsWith("{\n\t\t{\"办公厅\", \"办公厅\"}\n\t};\n%>"));
	}

	@Test
	public void testTagRewriteOfEachTemplateKind() throws Exception {
		prepare();
		// library site 3 has no channel, site 4 employs a view that is not GovInfo: their templates stay
		sql("insert into WCMWEBSITE (SITEID, SITETYPE) values (3, 4), (4, 4)");
		sql("insert into WCMCHANNEL (CHANNELID, SITEID) values (32, 4)");
		sql("insert into XWCMVIEWINFO (VIEWINFOID, VIEWNAME) values (42, 'Other')");
		sql("insert into XWCMVIEWEMPLOYER values (2, 42, 32)");
		String sRoll = "<TRS_RollDocuments FromChannelIds=";
		// Each case holds a template name, its text before, and the text expected afterwards in
		// library site 2; the same text in sites 3 and 4 must stay unchanged. Per the cases, only
		// the tag of the matching kind is rewritten, and only the first ViewId="8" changes where
		// it repeats. Only the single-quoted channel ID becomes 21, and the index template is left
		// alone.
		String[][] arrCases = {
				{ "detail", "<a href=\"../2/govinfo_edit.jsp\">", "<a href=\"../40/govinfo_edit.jsp\">" },
				{ "navigationHomePage", sRoll + "\"4172,5\"/>" + sRoll + "'4172'>" + sRoll + "\"4172\">",
						sRoll + "\"4172,5\"/>" + sRoll + "'21'>" + sRoll + "\"4172\">" },
				{ "publicInformationSiteHome", "<TRS_ViewDatas ViewId=\"2\"><TRS_ViewDatas ViewId=\"8\" n=1><TRS_ViewDatas ViewId=\"8\">",
						"<TRS_ViewDatas ViewId=\"2\"><TRS_ViewDatas ViewId=\"40\" n=1><TRS_ViewDatas ViewId=\"8\">" },
				{ "briefDocumentList", "<TRS_ViewDatas ViewId=\"2\"><TRS_ClassDocuments ViewId=\"2\">",
						"<TRS_ViewDatas ViewId=\"2\"><TRS_ClassDocuments ViewId=\"40\">" },
				{ "tabularDocumentList", "<TRS_ClassDocuments ViewId=\"8\"><TRS_ClassDocuments ViewId=\"2\">",
						"<TRS_ClassDocuments ViewId=\"8\"><TRS_ClassDocuments ViewId=\"40\">" },
				{ "index", "<TRS_ViewDatas ViewId=\"8\">", "<TRS_ViewDatas ViewId=\"8\">" } };
		for (int i = 0; i < arrCases.length; i++) {
			// TEMPIDs i+1, i+11 and i+21 put each case into folders 2, 3 and 4; the loop below
			// reads them back by these IDs.
			sql("insert into WCMTEMPLATE (TEMPID, TEMPNAME, TEMPTEXT, FOLDERID) values (?, ?, ?, 2), (?, ?, ?, 3), (?, ?, ?, 4)",
					i + 1, arrCases[i][0], arrCases[i][1], i + 11, arrCases[i][0], arrCases[i][1], i + 21, arrCases[i][0],
					arrCases[i][1]);
		}
		// no DepartmentConfigs.jsp: the step fails after the templates
		assertEquals("根据用户组织修改组织配置文件出现异常！", run(new GovInfoDefaultValueModifyHandler(), govParams()));
		for (int i = 0; i < arrCases.length; i++) {
			assertEquals(arrCases[i][2], query("select TEMPTEXT from WCMTEMPLATE where TEMPID=?", i + 1));
			assertEquals(arrCases[i][1], query("select TEMPTEXT from WCMTEMPLATE where TEMPID=?", i + 11));
			assertEquals(arrCases[i][1], query("select TEMPTEXT from WCMTEMPLATE where TEMPID=?", i + 21));
		}
	}

	@Test
	public void testDeptConfigRowsFromClassTreeInFileCharset() throws Exception {
		// The third column is the parent. 机构分类 holds 办公厅 and 财政厅, 办公厅 holds 秘书处 and 二处, and 秘书处
		// holds 一科. 下级单位机构分类 holds 市政府, and 其他 holds 县.
		sql("insert into XWCMCLASSINFO values (1, '机构分类', 0), (2, '办公厅', 1), (3, '财政厅', 1), (4, '秘书处', 2), "
				+ "(5, '二处', 2), (6, '一科', 4), (7, '下级单位机构分类', 0), (8, '市政府', 7), (9, '其他', 0), (10, '县', 9)");
		writeDeptJsp();
		// rows: the leaves below 机构分类 and 下级单位机构分类 with their paths; 其他 is no source
		new GovInfoDefaultValueModifyHandler().modifyDeptConfigFile();
		// read as GBK: the file keeps the charset it had
		String sText = readDeptJsp();
		assertTrue(sText.contains("String sDGNodeName = \"符合要求：编号登记\";"));
		// Each leaf gives a row with its path below the root joined by ':' and its own name, in
		// tree order. Rows after the first start with \r\n\t, while the text around them keeps its
		// \n.
		assertTrue(sText.endsWith("String[][] arrDepts = new String[][]{\n\t\t{\"办公厅:秘书处:一科\", \"一科\"},\r\n\t"
				+ "{\"办公厅:二处\", \"二处\"},\r\n\t{\"财政厅\", \"财政厅\"},\r\n\t{\"市政府\", \"市政府\"}\n\t};\n%>"));
	}
}
