/*
 * Builds a Word design document for a project by filling sections of a WordDocument that already
 * contains the section headings searched for. getInstance loads the project's editor profiles and
 * settings trees into fields. buildDoc then runs the section methods in turn; each returns to the
 * document start, finds its heading text, moves below it and types paragraphs, tables and flow
 * images. Table rows are written cell by cell with typeText and moveRight, and insertRowsBelow
 * opens the next row, so each call writes where the previous one left the cursor. Most failures
 * are passed to reportProblem and the build goes on.
 */
package com.obmerex.ide.builder.document;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.AbstractBuilder;
import com.obmerex.ide.builder.Messages;
import com.obmerex.ide.document.word.WordDocument;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.visualeditor.VisualContentToImage;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;

public class DocPrjBuilder extends AbstractBuilder {

	/**
	 * Set only by getInstance; buildDoc writes its name below the document title and
	 * buildOpStatistic scans its designFiles/bizs folder.
	 */
	private IProject project;
	/**
	 * Data dictionary tree: the refId lookups in the table builders resolve against it with
	 * findChildNode, and buildData lists its top-level children.
	 */
	private XMLNode dataDictionary = null;
	private XMLNode hostSettings = null;
	/**
	 * Package type definitions, looked up by a datas node's packageType attribute; a match
	 * supplies the attributes and dataAttributes children that decide which properties and table
	 * columns are written.
	 */
	private XMLNode packageType = null;
	private XMLNode services = null;
	/**
	 * Flow definitions from the default business group; buildCommonFlow writes one section and one
	 * rendered image for each flow child that has children of its own.
	 */
	private XMLNode flows = null;
	private XMLNode dataTypeDefNode = null;
	private EditorProfile dataEditorProfile = null;
	/**
	 * Action-flow editor profile: its catalogs drive buildOpStepProfile, and the children of its
	 * flow element seed the step statistics.
	 */
	private EditorProfile flowEditorProfile = null;
	private EditorProfile serviceEditorProfile = null;
	private XMLNode channelSettings = null;

	/**
	 * Base directory for buildHtmlTrxStatistic, which appends /designFiles/htmlTrxs to it.
	 */
	private String projectRootPath;

	/**
	 * Rebuilt by buildOpStatistic: one XMLNode per step type allowed in a flow, whose refInOp
	 * attribute collects semicolon-terminated "file[flow]" entries naming where that step is used.
	 */
	private Vector opStepList = null;
	private Vector opList = null;
	/**
	 * Rebuilt by buildHtmlTrxStatistic and filled by scanHtmlOpList with one Op node per .htx file
	 * found.
	 */
	private Vector htmlOpList = null;
	/**
	 * Target of every section method; set by buildDoc, and most section methods return at once
	 * while it is null.
	 */
	private WordDocument document = null;

	/**
	 * Common format definitions; buildSepFormats documents each format child.
	 */
	private XMLNode formatDefsNode = null;

	/**
	 * Fills the sections in a fixed order: data types, dictionary, common flows, formats, step
	 * descriptions, then step statistics. Each section method searches from the start of the
	 * document for its own heading, so the order decides which one runs first rather than where
	 * its text lands. If any section throws, the document is still saved under the same name with
	 * the sections written so far. The exception is then reported, and the finish message goes to
	 * the console in both cases.
	 */
	public void buildDoc(WordDocument wDoc) {
		document = wDoc;
		try {
			String filePath = dstPath;
			document.moveToHome();
			document.find("详细设计文档");
			document.moveDown(5, 1);
			document.setStyle("正文");
			document.typeText(project.getName() + "项目\r\n");

			// /
			// / 生成数据类型定义说明
			// /
			buildDataType();

			// /
			// / 生成公共数据字典
			// /
			buildData();

			// /
			// / 生成公共流程定义
			// /
			buildCommonFlow();

			// /
			// / 生成公共报文定义格式
			// /
			buildSepFormats();
            
            buildOpStepProfile();
            
			// /
			// / 生成交易和交易步骤统计
			// /
			buildOpStatistic();

			// The file name is appended to dstPath with no separator, so dstPath has to end with
			// one; the flow image path adds its own slash instead.
			String fileName = filePath + "EMP项目_设计文档.doc";
			saveFile(fileName);
		} catch (Exception e) {
			// Saving here keeps whatever the sections wrote before the failure.
			String fileName = dstPath + "EMP项目_设计文档.doc";
			saveFile(fileName);
			e.printStackTrace();
			super.reportProblem(
					2,
					Messages
							.getString("MCIProjectDocumentBuilder.Failed_to_build_the_MCI_Project_!_Exception___3")
							+ e, "");
		}
		toConsole(Messages
				.getString("MCIProjectDocumentBuilder.Bulid_finished_!_1"));
	}

	// 暂时不使用了
	private void buildServices() {
		if (document == null)
			return;
		if (services == null || services.getChilds() == null)
			return;
		toConsole(Messages
				.getString("MCIProjectDocumentBuilder.Buidl_MCI_Common_Service_Description_2"));
		String[] titles;

		document.moveToHome();

		document.gotoFirst(1);
		document.find(Messages
				.getString("MCIProjectDocumentBuilder._u516C_u5171_u670D_u52A1_u5B9A_u4E49_5"));
		document.moveDown(5, 1);

		for (int i = 0; i < services.getChilds().size(); i++) {
			XMLNode serviceNode = (XMLNode) services.getChilds().elementAt(i);
			if ("#text".equals(serviceNode.getNodeName()))
				continue;
			String svcId = serviceNode.getAttrValue("id");

			document.setStyle(Messages
					.getString("MCIProjectDocumentBuilder._u6807_u9898_2_7"));
			document.typeText(svcId + "\r\n");

			document.setStyle(Messages
					.getString("MCIProjectDocumentBuilder._u6B63_u6587_10"));
			titles = new String[]{
					Messages
							.getString("MCIProjectDocumentBuilder._u670D_u52A1ID_11"),
					Messages
							.getString("MCIProjectDocumentBuilder._u670D_u52A1_u7C7B_u578B_12"),
					Messages
							.getString("MCIProjectDocumentBuilder._u8BF4_u660E_13"),
					""};
			document.addTable(2, titles.length - 1, titles);

			document.typeText(svcId);
			document.moveRight(1, 1);
			document.typeText(serviceNode.getNodeName());
			document.moveRight(1, 1);
			document.typeText(serviceNode.getDocument() + "\r\n");
			document.moveDown(5, 1);
			document
					.typeText(Messages
							.getString("MCIProjectDocumentBuilder._u5B9A_u4E49_u63CF_u8FF0_uFF1A_r_n_20"));
			StringBuffer sBuff = new StringBuffer();
			serviceNode.toXMLContent(0, sBuff);
			document.typeText(sBuff.toString() + "\r\n");
		}
	}

	/**
	 * Writes one heading-2 section per flow, followed by the flow's description and a rendered
	 * picture. #text nodes and flows without children are skipped. A failure while typing the
	 * description is swallowed so that the picture still follows.
	 */
	private void buildCommonFlow() {
		if (document == null)
			return;
		toConsole("生成EMP公共流程定义说明");
		document.moveToHome();
		document.gotoFirst(1);
		document.find("公共流程定义");
		document.moveDown(5, 1);
		document.setStyle("正文");

		for (int n = 0; n < flows.getChilds().size(); n++) {
			XMLNode flowNode = (XMLNode) flows.getChilds().elementAt(n);
			if ("#text".equals(flowNode.getNodeName()))
				continue;
			if (flowNode.getChilds() == null) {
				continue;
			}
			document.setStyle("标题 2");
			document.typeText("流程[" + flowNode.getAttrValue("id") + "]\r\n");
			document.setStyle("正文");

			try {
				document.typeText(flowNode.getDocument() + "\r\n");
			} catch (Exception ee) {
			}
			for (int k = 0; k < flowNode.getChilds().size(); k++) {
				XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(
						k);
				if ("#text".equals(actionNode.getNodeName())
						|| actionNode.getNodeName().equals("attributes"))
					continue;
				XMLNode stepNode = new XMLNode();
				stepNode.setNodeName("opStep");
				stepNode.setAttrValue("id", actionNode.getAttrValue("name"));

				if (flowEditorProfile.getElement(actionNode.getNodeName()) != null)
					stepNode.setAttrValue("implClass", flowEditorProfile
							.getElement(actionNode.getNodeName()).getImplClass());
				else {
					toConsole("属性implClass未定义，元素定义["
							+ actionNode.getNodeName() + "]!");
				}
				Enumeration keys = actionNode.getAttrs().keys();
				String key;
				while (keys.hasMoreElements()) {
					key = (String) keys.nextElement();
					if (key.equals("name") || key.equals("x")
							|| key.equals("y") || key.equals("width")
							|| key.equals("height"))
						continue;
					stepNode.setAttrValue(key, actionNode.getAttrValue(key));
				}

				if (actionNode.getChilds() != null) {
					String dst, idStr;
					for (int j = 0; j < actionNode.getChilds().size(); j++) {
						XMLNode transitionNode = (XMLNode) actionNode.getChilds()
								.elementAt(j);

						if ("#text".equals(transitionNode.getNodeName()))
							continue;
						dst = transitionNode.getAttrValue("dest");
						idStr = transitionNode.getAttrValue("id");
						if (dst != null && idStr != null) {
							key = "on" + idStr + "Do";
							stepNode.setAttrValue(key, dst);
						}
					}

					String comment = "";

					comment = actionNode.getDocument();
					Element element = flowEditorProfile.getElement(actionNode
							.getNodeName());
					Vector attrs = null;
					if (element != null)
						attrs = element.getAttributes();
					if (attrs != null) {
						for (int i = 0; i < attrs.size(); i++) {
							ElementAttribute elementAttr = (ElementAttribute) attrs
									.elementAt(i);
							if ("states".equals(elementAttr.getAttrID())) {
								comment += " "
										+ elementAttr.getValueListStr();
								break;
							}
						}
					}
				}
			}

			// A fresh renderer is built for each flow from the flow profile and the flow node.
			VisualContentToImage visual = new VisualContentToImage();
			try {
				visual.setFlowEditorProfile(flowEditorProfile);
				// If the flow content cannot be rendered, the problem is reported and this flow is
				// left without an image; later flows are still documented.
				visual.setXMLContent(flowNode);
			} catch (Exception e) {
				super.reportProblem(2, "流程[" + flowNode.getAttrValue("id")
						+ "]图形生成失败: " + e, "");
				e.printStackTrace();
				continue;
			}
			// Every flow reuses the same file under dstPath. The image is written, inserted into
			// the document and then deleted, so the next flow starts without the previous file.
			visual.saveToImageFile(dstPath + "/flowImage.jpg", SWT.IMAGE_BMP);
			visual.isImageOK();
			document.addPicture(dstPath + "/flowImage.jpg");
			document.typeText("\r\n");
			// 删除临时文件
			File imageFile = new File(dstPath + "/flowImage.jpg");
			imageFile.delete();
		}
	}

	/**
	 * For each dataType child this writes a heading with its name, followed by lines for its id,
	 * converter class, validator class and description, and then a three-column attribute table
	 * filled from attr children. Other child names are ignored.
	 */
	private void buildDataType(){
		if (document == null)
			return;
		toConsole("生成公共数据类型定义说明");
		document.moveToHome();
		document.gotoFirst(1);
		document.find("数据类型定义");
		document.moveDown(5, 1);
		document.setStyle("正文");

		
		// 遍历节点
		for (int i = 0; i< dataTypeDefNode.getChilds().size(); i++) {
			XMLNode node = (XMLNode)(dataTypeDefNode.getChilds().elementAt(i));

			if ("dataType".equals(node.getNodeName())) {
				document.setStyle("标题 3");
				document.typeText(node.getAttrValue("name")+"\r\n");
				document.setStyle("正文");
				document.typeText("数据类型ID:\t");
				document.typeText(node.getAttrValue("id"));
				document.typeText("\r\n");
				document.typeText("类型转换类:\t");
				document.typeText(node.getAttrValue("convertorClass"));
				document.typeText("\r\n");
				document.typeText("类型校验类:\t");
				document.typeText(node.getAttrValue("validatorClass"));
				document.typeText("\r\n");
				document.typeText("说明:\r\n");
				document.typeText(node.getDocument());
				document.typeText("\r\n属性定义：\r\n");
				
				XMLNode attrsNode = node.getChild("attributes");
				// An empty attributes node skips the table and also the moveDown and blank line
				// after it, so the next type's heading follows directly after the attribute label.
				if (attrsNode.getChilds().size()==0){
					continue;
				}
				// 定义表格
				String[] title = new String[3];
				title[0] = "属性ID";
				title[1] = "属性名称";
				title[2] = "说明";
				// This table uses all three titles as columns; the other tables pass a trailing
				// empty title and a column count one smaller.
				document.addTable(2, 3, title);
				
				for (int k =0; k<attrsNode.getChilds().size(); k++){
					XMLNode attrNode = (XMLNode)(attrsNode.getChilds().elementAt(k));
					if ("attr".equals(attrNode.getNodeName())) {
						document.typeText(attrNode.getAttrValue("id"));
						document.moveRight(1, 1);
						document.typeText(attrNode.getAttrValue("name"));
						document.moveRight(1, 1);
						document.typeText(attrNode.getDocument());
						// A row is opened after each attr, so the cursor always sits in a fresh
						// row when the next attr starts.
						document.insertRowsBelow(1);
					}
				}
				document.moveDown(5, 1);
				document.typeText("\r\n");
			}
		}
	}

	
	/**
	 * Adds a heading and a data-reference table for the dictionary's CommonData child, with the
	 * same four-column layout as channel session data.
	 */
	private void buildCommData() {
		document.moveDown(5, 1);
		document.setStyle("标题 2");
		document.typeText("公共数据定义\r\n");
		document.setStyle("正文");

		XMLNode commDataNode = dataDictionary.getChild("CommonData");

		buildDataRefTable(commDataNode);
		document.moveDown(5, 1);
	}

	/**
	 * Writes one row, or a run of rows, of the four-column reference table built by
	 * buildDataRefTable. The cursor must sit in the first cell of an empty row. Members of
	 * collections and groups are written with a null default. Node names with no matching branch
	 * write nothing.
	 */
	private void addDataDefine(XMLNode dictionaryNode, String defaultValue) {

		String nodeName = dictionaryNode.getNodeName();
		if (nodeName.equals("dataElement") || nodeName.equals("selectData")) {
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("label"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("dataType"));
			document.moveRight(1, 1);
			document.typeText(defaultValue);
		} else if (nodeName.equals("dataCollection")) {
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("label"));

			// Each member gets its own row whose first cell begins with the collection id and a
			// dot, and the recursive call then types the member id after it: collection acct with
			// member no gives acct.no.
			XMLNode dataCNode = null;
			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				dataCNode = (XMLNode) dictionaryNode.getChilds().elementAt(i);
				if ("#text".equals(dataCNode.getNodeName()))
					continue;
				document.insertRowsBelow(1);
				document.typeText(dictionaryNode.getAttrValue("id") + ".");
				addDataDefine(dataCNode, null);
			}
		} else if ("dataGroup".equals(nodeName)) {
			document.typeText("数据组 [" + dictionaryNode.getAttrValue("name")
					+ "]");
			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dictionaryNode.getChilds().elementAt(
						i);
				if ("#text".equals(aNode.getNodeName()))
					continue;
				document.insertRowsBelow(1);
				addDataDefine(aNode, null);
			}
			document.insertRowsBelow(1);
			document.typeText("数据组 [" + dictionaryNode.getAttrValue("name")
					+ "] 结束");
		} else if ("refCommData".equals(nodeName)) {
			document.typeText(dictionaryNode.getAttrValue("refId"));
			document.moveRight(1, 3);
			document.typeText("公共数据定义引用");
			document.insertRowsBelow(1);
		} else if (nodeName.equals("refData")) {
			XMLNode dataNode = dataDictionary.findChildNode(dictionaryNode
					.getAttrValue("refId"));
			if (dataNode == null) {
				return;
			}
			document.typeText(dataNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dataNode.getAttrValue("label"));
			document.moveRight(1, 1);
			document.typeText(dataNode.getAttrValue("dataType"));
			document.moveRight(1, 1);
			document.typeText("");
		}
	}

	// 缺省的生成数据字典说明的方式
	private void buildData() {
		// Fills the dictionary section with a five-column table (ID, name, collection, type,
		// description) through the one-argument addDataDefine. The DataTypes and CommonData
		// children are left out of this table.
		toConsole("生成数据字典...");
		document.moveToHome();
		document.gotoFirst(1);
		document.find("数据字典定义");
		document.moveDown(5, 1);
		document.setStyle("正文");

		String[] titles;

		// 定义表格
		titles = new String[]{"ID", "中文名称", "集合", "类型", "描述", ""};
		// Six titles, the last one empty, give five columns.
		document.addTable(2, (titles.length - 1), titles);

		XMLNode childNode;
		for (int i = 0; i <dataDictionary.getChilds().size(); i++) {
			childNode = (XMLNode)dataDictionary.getChilds().elementAt(
					i);
			if ("#text".equals(childNode.getNodeName()))
				continue;
			if (childNode == null)
				continue;
			if ("DataTypes".equals(childNode.getNodeName()))
				continue;
			if ("CommonData".equals(childNode.getNodeName()))
				continue;
			// A group contributes one row holding its name, then one row per member.
			if ("dataGroup".equals(childNode.getNodeName())) {
				document.typeText(childNode.getAttrValue("name"));
				document.insertRowsBelow(1);
				for (int k = 0; k < childNode.getChilds().size(); k++) {
					XMLNode aChildNode = (XMLNode) childNode.getChilds()
							.elementAt(k);
					if ("#text".equals(aChildNode.getNodeName()))
						continue;
					addDataDefine(aChildNode);
					// A new row follows a group member only if another member or another top-level
					// child comes next. With 3 top-level children, the last member of the group at
					// i=1 still opens a row for i=2, while the last member of a group at i=2 does
					// not.
					if (k < childNode.getChilds().size() - 1
							|| i < dataDictionary.getChilds().size() - 1)
						document.insertRowsBelow(1);
				}
			} else {
				addDataDefine(childNode);
				// The same rule for plain entries: only the final top-level child leaves no empty
				// row behind it.
				if (i < dataDictionary.getChilds().size() - 1)
					document.insertRowsBelow(1);
			}
		}
	}

	/**
	 * 公共报文定义说明
	 */
	private void buildFormats() {
		// For each host in the host settings, documents the request message and then the reply
		// message. Each gets its package type, its package-level properties, and a table with the
		// field id, the dictionary label, and one column per dataAttributes child of the package
		// type. Both halves run the same steps on different datas nodes.
		if (document == null)
			return;
		toConsole("生成公共报文定义");
		document.moveToHome();
		document.gotoFirst(1);
		document.find("主机访问及报文头定义");
		document.moveDown(5, 1);
		document.setStyle("正文");

		for (int i = 0; i < hostSettings.getChilds().size(); i++) {
			XMLNode hostNode = (XMLNode) hostSettings.getChilds().elementAt(i);
			if ("#text".equals(hostNode.getNodeName()))
				continue;
			String id = hostNode.getAttrValue("id");

			document.setStyle("标题 2");
			document.typeText("访问主机" + id + "\r\n");
			document.setStyle("正文");

			// / 生成请求报文定义
			XMLNode reqNode = hostNode.getChild("request").getChild("datas");
			// Nothing is written for a side whose datas node is missing or has no children.
			if (reqNode != null && reqNode.getChilds() != null
					&& reqNode.getChilds().size() > 0) {
				document.setStyle(Messages
						.getString("MCIProjectDocumentBuilder._u6807_u9898_3_96"));
				document
						.typeText(Messages
								.getString("MCIProjectDocumentBuilder._u8BF7_u6C42_u62A5_u6587_u5934_uFF1A_r_n_97"));

				document.setStyle(Messages
						.getString("MCIProjectDocumentBuilder._u6B63_u6587_98"));
				// 生成请求格式
				String pkgType = reqNode.getAttrValue("packageType");
				if (pkgType == null) {
					String msg = Messages
							.getString("MCIProjectDocumentBuilder.Error_Warnning_packageType_not_defined_for_host_[_100")
							+ id
							+ Messages
									.getString("MCIProjectDocumentBuilder.]__s_request_!_101");
					super.reportProblem(2, msg,
							"");
					// This continue skips the rest of the host, including its reply section.
					continue;
				}
				document
						.typeText(Messages
								.getString("MCIProjectDocumentBuilder._u62A5_u6587_u7C7B_u578B_u2014_u2014_103")
								+ pkgType + "\r\n");

				// An unknown package type is reported and its table is left out; the reply half is
				// still attempted.
				XMLNode pkgNode = packageType.findChildNode(pkgType);
				if (pkgNode == null) {
					String msg = Messages
							.getString("MCIProjectDocumentBuilder.Error_Unknown_package_type_[_105")
							+ pkgType
							+ Messages
									.getString("MCIProjectDocumentBuilder.]_for_host_[_106")
							+ id
							+ Messages
									.getString("MCIProjectDocumentBuilder.]__s_request_!_107");
					super.reportProblem(2, msg,
							"");
				} else {
					String fmtBuilderClass = pkgNode
							.getAttrValue("fmtGenClass");
					// fmtGenClass is only checked for presence; its value is not used further
					// here.
					if (fmtBuilderClass == null) {
						String msg = Messages
								.getString("MCIProjectDocumentBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_110")
								+ pkgType + "]!";
						super.reportProblem(2,
								msg, "");
					} else {
						try {

							XMLNode attrs = pkgNode.getChild("attributes");
							// Each package attribute definition prints its name followed by the
							// value the datas node holds under that definition's id.
							for (int j = 0; j < attrs.getChilds().size(); j++) {
								XMLNode attr = (XMLNode) attrs.getChilds()
										.elementAt(j);
								if ("#text".equals(attr.getNodeName()))
									continue;

								document
										.typeText(attr.getAttrValue("name")
												+ Messages
														.getString("MCIProjectDocumentBuilder._u2014_u2014_115"));
								document.typeText(reqNode.getAttrValue(attr
										.getAttrValue("id")) + "\r\n");
							}

							// / 数据格式信息
							XMLNode fieldAttrs = pkgNode
									.getChild("dataAttributes");
							// The array is sized from all children, but idx counts only element
							// nodes. With 5 children of which 2 are #text, the table gets idx + 2
							// = 5 columns and the last two array slots stay null.
							int fieldAttrsNum = fieldAttrs.getChilds().size();
							// 定义表格
							String[] fieldNames = new String[fieldAttrsNum + 2];
							fieldNames[0] = Messages
									.getString("MCIProjectDocumentBuilder._u540D_u79F0_119");
							fieldNames[1] = Messages
									.getString("MCIProjectDocumentBuilder._u4E2D_u6587_u540D_u79F0_120");

							XMLNode aNode;
							int idx = 0;
							for (int k = 0; k < fieldAttrsNum; k++) {
								aNode = (XMLNode) fieldAttrs.getChilds()
										.elementAt(k);
								if ("#text".equals(aNode.getNodeName()))
									continue;
								fieldNames[idx + 2] = aNode
										.getAttrValue("name");
								idx++;
							}
							document.addTable(2, idx + 2, fieldNames);

							// Each field row holds the refId, the dictionary label when one is
							// found (lookup failures are ignored), and then each data attribute
							// read from the field under the definition's id, in header order.
							for (int k = 0; k < reqNode.getChilds().size(); k++) {
								XMLNode reqField = (XMLNode) reqNode.getChilds()
										.elementAt(k);
								if ("#text".equals(reqField.getNodeName()))
									continue;
								String refId = reqField.getAttrValue("refId");
								document.typeText(refId);
								document.moveRight(1, 1);
								try {
									XMLNode childNode = dataDictionary
											.findChildNode(refId);
									if (childNode != null)
										document.typeText(childNode
												.getAttrValue("label"));
								} catch (Exception ee) {
								}
								for (int l = 0; l < fieldAttrsNum; l++) {
									XMLNode attrNode = (XMLNode) fieldAttrs
											.getChilds().elementAt(l);
									if ("#text".equals(attrNode.getNodeName()))
										continue;
									document.moveRight(1, 1);

									String attrID = attrNode.getAttrValue("id");
									document.typeText(reqField.getAttrValue(attrID));
								}
								document.insertRowsBelow(1);
							}
							document.moveDown(5, 1);
						} catch (Exception e) {
							String msg = Messages
									.getString("MCIProjectDocumentBuilder.Error_failed_to_build_request_fmt_for_host_[_128")
									+ id + "] Exception: " + e;
							super.reportProblem(
									2, msg, "");
							e.printStackTrace();
						}
					}
				}
			}

			// / 生成响应报文定义
			XMLNode repNode = hostNode.getChild("reply").getChild("datas");
			if (repNode != null && repNode.getChilds() != null
					&& repNode.getChilds().size() > 0) {
				document.setStyle(Messages
						.getString("MCIProjectDocumentBuilder._u6807_u9898_3_133"));
				document.typeText(Messages
						.getString("MCIProjectDocumentBuilder._u54CD_u5E94_u62A5_u6587_u5934_uFF1A_r_n_134"));

				document.setStyle(Messages
						.getString("MCIProjectDocumentBuilder._u6B63_u6587_135"));
				// 生成响应格式
				String pkgType = repNode.getAttrValue("packageType");
				if (pkgType == null) {
					String msg = Messages
							.getString("MCIProjectDocumentBuilder.Error_Warnning_packageType_not_defined_for_host_[_137")
							+ id
							+ Messages
									.getString("MCIProjectDocumentBuilder.]__s_request_!_138");
					super.reportProblem(2, msg,
							"");
					continue;
				}
				document
						.typeText(Messages
								.getString("MCIProjectDocumentBuilder._u62A5_u6587_u7C7B_u578B_u2014_u2014_140")
								+ pkgType + "\r\n");

				XMLNode pkgNode = packageType.findChildNode(pkgType);
				if (pkgNode == null) {
					String msg = Messages
							.getString("MCIProjectDocumentBuilder.Error_Unknown_package_type_[_142")
							+ pkgType
							+ Messages
									.getString("MCIProjectDocumentBuilder.]_for_host_[_143")
							+ id
							+ Messages
									.getString("MCIProjectDocumentBuilder.]__s_request_!_144");
					super.reportProblem(2, msg,
							"");
				} else {
					String fmtBuilderClass = pkgNode
							.getAttrValue("fmtGenClass");
					if (fmtBuilderClass == null) {
						String msg = Messages
								.getString("MCIProjectDocumentBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_147")
								+ pkgType + "]!";
						super.reportProblem(2,
								msg, "");
					} else {
						try {
							// / 包属性
							XMLNode attrs = pkgNode.getChild("attributes");
							for (int j = 0; j < attrs.getChilds().size(); j++) {
								XMLNode attr = (XMLNode) attrs.getChilds()
										.elementAt(j);
								if ("#text".equals(attr.getNodeName()))
									continue;

								document
										.typeText(attr.getAttrValue("name")
												+ Messages
														.getString("MCIProjectDocumentBuilder._u2014_u2014_152"));
								document.typeText(repNode.getAttrValue(attr
										.getAttrValue("id")) + "\r\n");
							}

							// / 数据格式信息
							XMLNode fieldAttrs = pkgNode
									.getChild("dataAttributes");
							int fieldAttrsNum = fieldAttrs.getChilds().size();
							// 定义表格
							String[] fieldNames = new String[fieldAttrsNum + 2];
							fieldNames[0] = Messages
									.getString("MCIProjectDocumentBuilder._u540D_u79F0_156");
							fieldNames[1] = Messages
									.getString("MCIProjectDocumentBuilder._u4E2D_u6587_u540D_u79F0_157");

							XMLNode aNode;
							int idx = 0;
							for (int k = 0; k < fieldAttrsNum; k++) {
								aNode = (XMLNode) fieldAttrs.getChilds()
										.elementAt(k);
								if ("#text".equals(aNode.getNodeName()))
									continue;
								fieldNames[idx + 2] = aNode
										.getAttrValue("name");
								idx++;
							}
							document.addTable(2, idx + 2, fieldNames);

							for (int k = 0; k < repNode.getChilds().size(); k++) {
								XMLNode repField = (XMLNode) repNode.getChilds()
										.elementAt(k);
								if ("#text".equals(repField.getNodeName()))
									continue;
								String refId = repField.getAttrValue("refId");
								document.typeText(refId);
								document.moveRight(1, 1);
								try {
									XMLNode childNode = dataDictionary
											.findChildNode(refId);
									if (childNode != null)
										document.typeText(childNode
												.getAttrValue("label"));
								} catch (Exception ee) {
								}
								for (int l = 0; l < fieldAttrsNum; l++) {
									XMLNode attrNode = (XMLNode) fieldAttrs
											.getChilds().elementAt(l);
									if ("#text".equals(attrNode.getNodeName()))
										continue;
									document.moveRight(1, 1);

									String attrID = attrNode.getAttrValue("id");
									document.typeText(repField.getAttrValue(attrID));
								}
								document.insertRowsBelow(1);
							}
							document.moveDown(5, 1);
						} catch (Exception e) {
							String msg = Messages
									.getString("MCIProjectDocumentBuilder.Error_failed_to_build_request_fmt_for_host_[_165")
									+ id + "] Exception: " + e;
							super.reportProblem(
									2, msg, "");
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Writes one section per channel: a heading with the id, a description, a data reference table
	 * for its sessionDatas built by buildDataRefTable, and a two-column table listing refServices
	 * with their id and access.
	 */
	private void buildChannelSetting() {
		if (document == null)
			return;
		toConsole("生成渠道定义说明");
		document.moveToHome();
		document.gotoFirst(1);
		document.find("渠道定义");
		document.moveDown(5, 1);

		for (int i = 0; i < channelSettings.getChilds().size(); i++) {
			XMLNode channelNode = (XMLNode) channelSettings.getChilds()
					.elementAt(i);
			if ("#text".equals(channelNode.getNodeName()))
				continue;
			String id = channelNode.getAttrValue("id");
			String description = channelNode.getDocument();
			// A null or empty node document falls back to the desc attribute.
			if (description == null || description.length() == 0)
				description = channelNode.getAttrValue("desc");

			document.setStyle("标题 2");
			document.typeText("渠道:" + id + "\r\n");
			document.setStyle("正文");
			document.typeText(description + "\r\n");

			// / 数据引用定义
			document.setStyle("标题 3");
			document.typeText("数据引用定义\r\n");
			document.setStyle("正文");
			XMLNode datasRefNode = channelNode.getChild("sessionDatas");
			buildDataRefTable(datasRefNode);
			document.moveDown(5, 1);

			// / 服务引用定义
			document.setStyle("标题 3");
			document.typeText("服务引用定义\r\n");
			document.setStyle("正文");
			String[] titles1 = new String[]{"Id", "访问方式", ""};
			document.addTable(2, (titles1.length - 1), titles1);
			XMLNode servicesRefNode = channelNode.getChild("refServices");
			for (int j = 0; servicesRefNode.getChilds().size() > 0
					&& j < servicesRefNode.getChilds().size(); j++) {
				XMLNode serviceRef = (XMLNode) servicesRefNode.getChilds()
						.elementAt(j);
				if ("#text".equals(serviceRef.getNodeName()))
					continue;
				document.typeText(serviceRef.getAttrValue("id"));
				document.moveRight(1, 1);
				document.typeText(serviceRef.getAttrValue("access"));
				document.insertRowsBelow(1);
			}
			document.moveDown(5, 1);
			// When refServices has no children at all, the cursor is moved down a second time.
			if (servicesRefNode.getChilds().size() == 0)
				document.moveDown(5, 1);
		}
	}

	/**
	 * Builds four columns from five titles. Groups and common-data references are expanded by
	 * addDataDefine directly. Any other child is resolved through its refId in the dictionary and
	 * written with the child's own defaultValue. An unknown refId is reported and gets no row.
	 */
	private void buildDataRefTable(XMLNode datasRefNode) {
		// 定义表格
		String[] titles = new String[]{"Id", "数据名称", "访问方式", "初始值", ""};
		document.addTable(2, (titles.length - 1), titles);

		for (int i = 0; i < datasRefNode.getChilds().size(); i++) {
			XMLNode refNode = (XMLNode) datasRefNode.getChilds().elementAt(i);
			if ("#text".equals(refNode.getNodeName()))
				continue;
			String refId = refNode.getAttrValue("refId");
			String defaultValue = refNode.getAttrValue("defaultValue");
			if ("dataGroup".equals(refNode.getNodeName())) {
				addDataDefine(refNode, defaultValue);
				// A row is opened after every written entry, so the next one starts in a fresh
				// row.
				document.insertRowsBelow(1);
			} else if ("refCommData".equals(refNode.getNodeName())) {
				addDataDefine(refNode, defaultValue);
				document.insertRowsBelow(1);
			} else {
				XMLNode childNode = dataDictionary.findChildNode(refId);
				if (childNode == null) {
					String msg = Messages
							.getString("MCITrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_104")
							+ refId + "]!";
					super.reportProblem(2, msg, "");
				} else {
					addDataDefine(childNode, defaultValue);
					document.insertRowsBelow(1);
				}
			}
		}
	}

	/**
	 * Writes reference rows recursively into a four-column table, and groups get start and end
	 * marker rows around their members. The return value is true once any element child has been
	 * seen, even one of a kind with no branch here.
	 */
	private boolean buildDataRef(XMLNode datasRefNode) {
		boolean haveContent = false;
		for (int j = 0; datasRefNode.getChilds().size() > 0
				&& j < datasRefNode.getChilds().size(); j++) {
			XMLNode dataRef = (XMLNode) datasRefNode.getChilds().elementAt(j);
			if ("#text".equals(dataRef.getNodeName()))
				continue;
			haveContent = true;
			String dataName = dataRef.getNodeName();
			if ("refData".equals(dataName)) {
				XMLNode dataNode = dataDictionary.findChildNode(dataRef
						.getAttrValue("refId"));
				document.typeText(dataRef.getAttrValue("refId"));
				document.moveRight(1, 1);
				document.typeText(dataNode.getAttrValue("label"));
				document.moveRight(1, 1);
				document.typeText(dataRef.getAttrValue("access"));
				document.moveRight(1, 1);
				if (dataRef.getAttrValue("defaultValue") != null)
					document.typeText(dataRef.getAttrValue("defaultValue"));
				document.insertRowsBelow(1);
			} else if ("dataGroup".equals(dataName)) {
				document.typeText("数据组 [" + dataRef.getAttrValue("name")
						+ "]");
				document.insertRowsBelow(1);
				buildDataRef(dataRef);
				document.typeText("数据组 [" + dataRef.getAttrValue("name")
						+ "] 结束");
				document.insertRowsBelow(1);
			} else if ("refCommData".equals(dataName)) {
				document.typeText(dataRef.getAttrValue("refId"));
				document.moveRight(1, 1);
				document.typeText("公共数据定义引用");
				document.insertRowsBelow(1);
			}
		}
		return haveContent;
	}

    /**
     * Documents each format child of formatDefsNode under the common format heading, ignoring
     * other children. Each format's datas child goes to buildHostAccessDef with an empty host id,
     * so the host part of its error messages is empty.
     */
    private void buildSepFormats(){
        // 获得节点
        XMLNode fmtsNode = formatDefsNode;
        
        // 生成格式定义说明
        document.moveToHome();
        document.gotoFirst(1);
        document.find("公共报文定义");
        document.moveDown(5, 1);
        document.setStyle("正文");
        
        for (int i=0; i<fmtsNode.getChilds().size(); i++){
            XMLNode aNode =(XMLNode)(fmtsNode.getChilds().elementAt(i));
            if ("format".equals(aNode.getNodeName()) ==false)
                continue;
            document.setStyle("标题 2");
            document.typeText("报文定义["+aNode.getAttrValue("id")+"]\r\n");
            
            document.setStyle("正文");
            document.typeText(aNode.getDocument());
            
            XMLNode fmtNode = aNode.getChild("datas");
            this.buildHostAccessDef(fmtNode, "");
        }
    }

    /**
     * Makes three checks before any table: packageType on the node, a matching package type
     * definition, and fmtGenClass on that definition. A failed check is reported and returns with
     * only the text typed so far. Otherwise the package properties are listed as name: value
     * lines: a definition with id len and name Length, read from a node carrying len="4", gives
     * "Length: 4". A three-column table is then filled by addFmtDataFieldDef.
     */
    private void buildHostAccessDef(XMLNode reqNode, String hostId) {
        // -- 生成包格式字段定义
        String pkgType = reqNode.getAttrValue("packageType");
        if (pkgType == null) {
            String msg = Messages.getString(
                    "MCITrxDesignDocumentBuilder.Error_Warnning_packageType_not_defined_for_host_[_129")
                    + hostId + Messages.getString("MCITrxDesignDocumentBuilder.]__s_request_!_130");
            super.reportProblem(2, msg, "");
            return;
        }

        document.typeText("报文定义\r\n");
        document.typeText("报文类型：" + pkgType + "\r\n");

        XMLNode pkgNode = packageType.findChildNode(pkgType);
        if (pkgNode == null) {
            String msg = Messages.getString("MCITrxDesignDocumentBuilder.Error_Unknown_package_type_[_135")
                    + pkgType + Messages.getString("MCITrxDesignDocumentBuilder.]_for_host_[_136") + hostId
                    + Messages.getString("MCITrxDesignDocumentBuilder.]__s_request_!_137");
            super.reportProblem(2, msg, "");
            return;
        }
        String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");
        if (fmtBuilderClass == null) {
            String msg = Messages.getString("MCITrxDesignDocumentBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_140")
                    + pkgType + "]!";
            super.reportProblem(2, msg, "");
            return;
        }
        try {
            
            document.typeText("报文属性定义：\r\n");
            // / 包属性
            XMLNode attrs = pkgNode.getChild("attributes");
            XMLNode attr;
            for (int j = 0; j < attrs.getChilds().size(); j++) {
                attr = (XMLNode) attrs.getChilds().elementAt(j);
                if ("#text".equals(attr.getNodeName()))
                	continue;

                document.typeText(attr.getAttrValue("name") + ": ");
                document.typeText(reqNode.getAttrValue(attr
                        .getAttrValue("id"))
                        + "\r\n");
            }

            // / 数据格式信息
            XMLNode fieldAttrs = pkgNode.getChild("dataAttributes");
            
            // 定义表格
            String[] fieldNames = new String[4];
            fieldNames[0] = "数据ID";
            fieldNames[1] = "数据名称";
            fieldNames[2] = "属性设定";
            fieldNames[3] = "";
            document.addTable(2, 3, fieldNames);

            // 设置属性
            this.addFmtDataFieldDef(reqNode, fieldAttrs);
        } catch (Exception e) {
            String msg = Messages.getString("MCITrxDesignDocumentBuilder.Error_failed_to_build_request_fmt_for_host_[_158")
                    + hostId + "] Exception: " + e;
            super.reportProblem(2, msg, "");
            e.printStackTrace();
        }
    }
    /**
     * Recurses over the datas tree. A group writes a start-marker row carrying the group's own
     * attribute settings, then its members' rows, then an end marker. A refData child writes its
     * id, label and settings. Other element names produce no row.
     */
    private void addFmtDataFieldDef(XMLNode reqNode, XMLNode fieldAttrs){
        for (int k = 0; k < reqNode.getChilds().size(); k++) {
            XMLNode reqField = (XMLNode) reqNode.getChilds().elementAt(k);
            if ("#text".equals(reqField.getNodeName()))
                continue;
            
            String dataName = reqField.getNodeName();
            // 数据组
            if ("dataGroup".equals(dataName)){
                document.typeText("数据分组开始");
                document.moveRight(1, 2);
                addAttrDefine(reqField, fieldAttrs);
                document.insertRowsBelow(1);
                this.addFmtDataFieldDef(reqField, fieldAttrs);
                document.typeText("数据分组结束");
                document.insertRowsBelow(1);
            }else if ("refData".equals(dataName)){
	            String refId = reqField.getAttrValue("refId");
	            document.typeText(refId);
	            document.moveRight(1, 1);
	            try {
	                // A dotted refId is looked up by what follows the first dot, so grp.amount is
	                // looked up as amount while the cell still shows grp.amount. When the lookup
	                // finds nothing, the resulting exception is caught and the label cell stays
	                // empty.
	                int idx = refId.indexOf('.');
	                if (idx !=-1) {
	                    refId = refId.substring(idx + 1);
	                }
	                XMLNode childNode = dataDictionary.findChildNode(refId);
	                document.typeText(childNode.getAttrValue("label"));
	            } catch (Exception ee) {
	            }
	            document.moveRight(1, 1);
                addAttrDefine(reqField, fieldAttrs);
                document.insertRowsBelow(1);
            }
        }
    }
    
    /**
     * Types one name=value line into the current cell for each data attribute definition the node
     * sets; unset ones are skipped, so a node with only len=4 set yields just "Length=4".
     */
    private void addAttrDefine(XMLNode refNode, XMLNode fieldAttrs){
        XMLNode attrNode;
        String attrValue;
        for (int j=0; j<fieldAttrs.getChilds().size(); j++){
            attrNode = (XMLNode)fieldAttrs.getChilds().elementAt(j);
            if ("#text".equals(attrNode.getNodeName()))
                continue;
            
            attrValue = refNode.getAttrValue(attrNode.getAttrValue("id"));
            if (attrValue != null) {
	            document.typeText(attrNode.getAttrValue("name")+"=");
            
	            document.typeText(attrValue +"\r\n");
            }
        }
    }
	/**
	 * Rescans .htx files under projectRootPath/designFiles/htmlTrxs into htmlOpList. It then
	 * writes a six-column table of op code, group, name, own jsps, referenced jsps and referenced
	 * service ops.
	 */
	private void buildHtmlTrxStatistic() {
		if (document == null)
			return;
		toConsole("生成HTML 交易统计");
		htmlOpList = new Vector();

		// 重新扫描HTML交易配置信息
		String HTMLTrxPath = projectRootPath + "/designFiles/htmlTrxs";
		// Backslashes become forward slashes so that the path matches the slash-joined names
		// scanHtmlOpList builds from it.
		HTMLTrxPath = HTMLTrxPath.replace('\\', '/');
		scanHtmlOpList(HTMLTrxPath);

		document.moveToHome();
		document.gotoFirst(1);
		document.find("HTML交易统计");
		document.moveDown(5, 1);

		String[] titles;

		// / Html 交易定义
		document.setStyle("标题 2");
		document.typeText("Html 交易列表\r\n");
		document.setStyle("正文");

		// 定义表格
		titles = new String[]{"OpCode", "交易分组", "交易名称", "自定义Jsp", "引用Jsp",
				"引用SrvOp", ""};
		document.addTable(2, (titles.length - 1), titles);
		XMLNode opNode;
		String jsp, refJsp, refOp;
		for (int i = 0; i < htmlOpList.size(); i++) {
			opNode = (XMLNode) htmlOpList.elementAt(i);
			if ("#text".equals(opNode.getNodeName()))
				continue;
			document.typeText(opNode.getAttrValue("code"));
			document.moveRight(1, 1);
			document.typeText(opNode.getAttrValue("classify"));
			document.moveRight(1, 1);
			document.typeText(opNode.getAttrValue("name"));
			document.moveRight(1, 1);

			jsp = opNode.getAttrValue("jsp");
			if (jsp == null)
				jsp = " "; // 为了表格输出
			// The lists are stored semicolon-terminated, so turning each semicolon into a newline
			// puts one entry per line in the cell: a.jsp;b.jsp; becomes two lines plus a trailing
			// newline.
			document.typeText(jsp.replace(';', '\n'));
			document.moveRight(1, 1);

			refJsp = opNode.getAttrValue("refJsp");
			if (refJsp == null)
				refJsp = " "; // 为了表格输出
			document.typeText(refJsp.replace(';', '\n'));
			document.moveRight(1, 1);

			refOp = opNode.getAttrValue("refSrvOp");
			if (refOp == null)
				refOp = " "; // 为了表格输出
			document.typeText(refOp.replace(';', '\n'));
			document.insertRowsBelow(1);
		}
		document.moveDown(5, 1);
	}

	/**
	 * Works in two phases. First it creates a placeholder node, with an empty refInOp, for each
	 * step type the profile allows as a child of the flow element. Then scanMCIOpList walks
	 * designFiles/bizs, and registOpStep appends each use to the matching placeholder. Step types
	 * never used still get a row with an empty usage cell. Steps found in .biz files but not in
	 * the profile get no row.
	 */
	private void buildOpStatistic() {
		if (document == null)
			return;
		toConsole("生成EMP交易和交易步骤统计");
		opStepList = new Vector();

		// 获得 EMPAction 定义骨架
		XMLNode opStepNode;
		// The placeholders keep the order of the flow element's children, which is also the row
		// order of the table.
		Vector childs = flowEditorProfile.getElement("flow").getChilds();
		ElementChild child;
		for (int i = 0; i < childs.size(); i++) {
			child = (ElementChild) childs.elementAt(i);
			opStepNode = new XMLNode();
			opStepNode.setNodeName(child.getChildElementId());
			opStepNode.setAttrValue("refInOp", "");

			opStepList.add(opStepNode);
		}

		// 重新生成MCIOp配置信息
		opList = new Vector();
		scanMCIOpList(project.getFolder("/designFiles/bizs"));

		document.moveToHome();
		document.gotoFirst(1);
		document.find("交易步骤统计");
		document.moveDown(5, 1);

		document.setStyle("正文");

		String name;
		String[] titles;
		// 定义表格
		titles = new String[]{"EMPAction", "名称", "引用Op", ""};
		document.addTable(2, (titles.length - 1), titles);
		for (int i = 0; i < opStepList.size(); i++) {
			opStepNode = (XMLNode) opStepList.elementAt(i);
			if ("#text".equals(opStepNode.getNodeName()))
				continue;

			document.typeText(opStepNode.getNodeName());
			document.moveRight(1, 1);

			name = null;
			// A step type with no profile element, or one whose lookup throws, gets an empty name
			// cell.
			try {
				name = flowEditorProfile.getElement(opStepNode.getNodeName())
						.getDocument();
			} catch (Exception ee) {
			}
			if (name == null)
				name = "";
			document.typeText(name);
			document.moveRight(1, 1);

			name = opStepNode.getAttrValue("refInOp");
			if (name == null)
				name = " ";
			// Usage entries are semicolon-terminated, so each file[flow] lands on its own line in
			// the cell.
			document.typeText(name.replace(';', '\n'));
			document.insertRowsBelow(1);
		}
		document.moveDown(5, 1);
	}

	/**
	 * Describes each user-defined step type from the flow profile. Each element gets a heading
	 * with its element name, followed by its label, implementation class and description, and a
	 * four-column attribute table when it has attributes.
	 */
	private void buildOpStepProfile() {
		if (document == null)
			return;
		toConsole("生成EMPAction统计数据...");
		document.moveToHome();
		document.gotoFirst(1);
		document.find("交易步骤描述");
		document.moveDown(5, 1);

		// Traverse flow catalogs
		Vector stepCatalog = flowEditorProfile.getCagalogs();
		ElementCatalog catalog;
		Element stepEle;
		for (int i = 0; i < stepCatalog.size(); i++) {
			catalog = (ElementCatalog) stepCatalog.elementAt(i);
			// The catalog named Flow or flow is skipped, as are built-in catalogs here and
			// built-in elements below.
			if (catalog.getCatalogName().equals("Flow")
					|| catalog.getCatalogName().equals("flow"))
				continue;
			if (catalog.getIsBuildIn())
				continue;

            document.setStyle("标题 2");
            document.typeText(catalog.getLabel()+"\r\n");

			long start = System.currentTimeMillis();
			for (int j = 0; j < catalog.getElements().size(); j++) {
				stepEle = (Element) catalog.getElements().elementAt(j);

				if (stepEle.getIsBuildIn())
					continue;

				System.currentTimeMillis();
				toConsole("生成" + stepEle.getElementName() + "信息...");

				start = System.currentTimeMillis();

				document.setStyle("标题 3");
				document.typeText(stepEle.getElementName() + "\r\n");
				document.setStyle("正文");

				document.typeText("名称:  " + stepEle.getLabel() + "\r\n");
				document.typeText("实现类:  ");
				document.typeText(stepEle.getImplClass());
				document.typeText("\r\n");
				document.typeText("描述:\r\n");
				document.typeText(stepEle.getDocument());
				document.typeText("\r\n");

				String[] title;
				// / Attributes
				if (stepEle.getAttributes() != null
						&& stepEle.getAttributes().size() > 0) {
					document.typeText("属性定义:\r\n");
					title = new String[]{"属性ID", "类型", "可选值", "说明", ""};
					document.addTable(2, (title.length - 1), title);

					for (int k = 0; k < stepEle.getAttributes().size(); k++) {
						ElementAttribute attr = (ElementAttribute) stepEle.getAttributes().elementAt(
										k);

						document.typeText(attr.getAttrID());
						document.moveRight(1, 1);
						document.typeText(attr.getAttrType());
						document.moveRight(1, 1);
						document.typeText(attr.getValueListStr());
						document.moveRight(1, 1);
						document.typeText(attr.getDocument());
						// Rows are inserted only between attributes; one more row and a blank line
						// follow after the loop before leaving the table.
						if (k < stepEle.getAttributes().size() - 1)
							document.insertRowsBelow(1);
					}
					document.insertRowsBelow(1);
					document.typeText("\r\n");
					document.moveDown(5, 1);
				}

				document.typeText("\r\n");
			}
		}
	}

	/**
	 * Uses the same layout as buildOpStepProfile but over the service editor profile. Catalog
	 * headings get a suffix, and a second table lists each allowed child element with its allowed
	 * count.
	 */
	private void buildServiceProfile() {
		if (document == null)
			return;
		toConsole("生成MCI 服务定义描述");
		document.moveToHome();
		document.gotoFirst(1);
		document.find("服务定义描述");
		document.moveDown(5, 1);

		// Traverse service catalogs
		Vector stepCatalog = serviceEditorProfile.getCagalogs();
		ElementCatalog catalog;
		Element serviceEle;
		for (int i = 0; i < stepCatalog.size(); i++) {
			catalog = (ElementCatalog) stepCatalog.elementAt(i);

			if (catalog.getIsBuildIn())
				continue;

            document.setStyle("标题 2");
            document.typeText(catalog.getLabel()+"类\r\n");

			for (int j = 0; j < catalog.getElements().size(); j++) {
				serviceEle = (Element) catalog.getElements().elementAt(j);

				if (serviceEle.getIsBuildIn())
					continue;
				// Elements without an implementation class are left out along with built-in ones.
				if (serviceEle.getImplClass() == null
						|| serviceEle.getImplClass().length() == 0)
					continue;

                document.setStyle("标题 3");
                document.typeText(serviceEle.getElementName() + "\r\n");
                document.setStyle("正文");
                
                document.typeText("名称:  " + serviceEle.getLabel() + "\r\n");
				document.typeText("实现类:  ");
				document.typeText(serviceEle.getImplClass());
				document.typeText("\r\n");
				document.typeText("描述:\r\n");
				document.typeText(serviceEle.getDocument());
				document.typeText("\r\n");

				String[] title;
				// / Attributes
				if (serviceEle.getAttributes() != null
						&& serviceEle.getAttributes().size() > 0) {
					document.typeText("属性定义:\r\n");
					title = new String[]{"属性ID", "类型", "可选值", "说明", ""};
					document.addTable(2, (title.length - 1), title);

					for (int k = 0; k < serviceEle.getAttributes().size(); k++) {
						ElementAttribute attr = (ElementAttribute) serviceEle.getAttributes().elementAt(k);

						document.typeText(attr.getAttrID());
						document.moveRight(1, 1);
						document.typeText(attr.getAttrType());
						document.moveRight(1, 1);
						document.typeText(attr.getValueListStr());
						document.moveRight(1, 1);
						document.typeText(attr.getDocument());
						document.insertRowsBelow(1);
					}
					document.typeText("\r\n");
					document.moveDown(5, 1);
				}

				// / Childs
				if (serviceEle.getChilds() != null
						&& serviceEle.getChilds().size() > 0) {
					document.typeText("子元素定义:\r\n");
					title = new String[]{"子元素ID", "允许个数", ""};
					document.addTable(2, (title.length - 1), title);

					for (int k = 0; k < serviceEle.getChilds().size(); k++) {
						ElementChild child = (ElementChild) serviceEle.getChilds().elementAt(
										k);

						document.typeText(child.getChildElementId());
						document.moveRight(1, 1);
						document.typeText(child.getAlowCount());
						document.insertRowsBelow(1);
					}
					document.typeText("\r\n");
					document.moveDown(5, 1);
				}
			}
		}
	}

	/**
	 * Walks the folder tree depth first and parses each .biz file. For every flow under the file's
	 * operation child, each element child registers its node name as used by "project-relative
	 * path[flow name]", for example designFiles/bizs/a.biz[main]. Files that fail to parse are
	 * skipped. Any other exception is printed and ends the scan of the remaining members of the
	 * folder being walked.
	 */
	private void scanMCIOpList(IFolder folder) {
		try {
			IResource[] resources = folder.members();
			for (int i = 0; i < resources.length; i++) {
				if (resources[i] instanceof IFolder) {
					scanMCIOpList((IFolder) (resources[i]));
					continue;
				}

				IFile file = (IFile) (resources[i]);
				if (file.getName().endsWith(".biz") == false)
					continue;

				try {
					InputStream in = file.getContents();
					if (in != null) {
						XMLNode bizNode = loadXMLContent(in);
						in.close();
						if (bizNode == null)
							continue;

						String classify = null;
						if (classify == null || classify.length() == 0)
							classify = "";

						String opCode = bizNode.getAttrValue("trxCode");
						String name = bizNode.getAttrValue("trxName");

						String flowId = "";
						XMLNode operations = bizNode.getChild("operation");
						if (operations != null) {
							for (int w = 0; w < operations.getChilds().size(); w++) {
								XMLNode flowNode = (XMLNode) operations.getChilds()
												.elementAt(w);
								if ("flow".equals(flowNode.getNodeName())) {

									XMLNode opStepNode;
									for (int j = 0; j < flowNode.getChilds().size(); j++) {
										opStepNode = (XMLNode) flowNode.getChilds().elementAt(
														j);
										if ("#text".equals(opStepNode.getNodeName()))
											continue;
										registOpStep(opStepNode.getNodeName(),
														file.getProjectRelativePath()
																		.toString()
																		+ "["
																		+ flowNode.getAttrValue("name")
																		+ "]");
									}
								}
							}
						}
					}
				} catch (FileNotFoundException e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the directory and tries to open each entry as a file. Opening a directory throws
	 * FileNotFoundException, and that catch recurses into it, so subfolders are scanned whatever
	 * their names. Non-.htx files are opened and closed again. Each .htx file adds one Op node
	 * holding its trxCode, trxName and classify (empty when missing). Names of its jsp, refJsp and
	 * refSrvOp children are then appended to the matching attributes.
	 */
	private void scanHtmlOpList(String path) {
		try {
			File TrxPathFolder = new File(path);
			String[] folders = TrxPathFolder.list();
			for (int i = 0; i < folders.length; i++) {
				try {
					InputStream in = new FileInputStream(path + "/" + folders[i]);
					if (in != null) {
						if (folders[i].endsWith(".htx") == false) {
							in.close();
							continue;
						}

						XMLNode HtmlTrxNode = loadXMLContent(in);
						in.close();
						if (HtmlTrxNode == null)
							continue;

						String classify = HtmlTrxNode.getAttrValue("classify");
						if (classify == null || classify.length() == 0)
							classify = "";

						String opCode = HtmlTrxNode.getAttrValue("trxCode");
						String name = HtmlTrxNode.getAttrValue("trxName");

						XMLNode opNode = new XMLNode();
						opNode.setNodeName("Op");
						opNode.setAttrValue("code", opCode);
						opNode.setAttrValue("classify", classify);
						opNode.setAttrValue("name", name);
						opNode.setAttrValue("jsp", "");
						opNode.setAttrValue("refJsp", "");
						opNode.setAttrValue("refSrvOp", "");

						htmlOpList.add(opNode);

						XMLNode jsps = HtmlTrxNode.getChild("jsps");
						// With no "jsps" child, or an empty one, the scan moves on to the next
						// file. The Op row added above is kept.
						if (jsps == null || jsps.getChilds().size() == 0)
							continue;
						String jsp, refJsp, refSrvOp;
						for (int j = 0; j < jsps.getChilds().size(); j++) {
							XMLNode jspNode = (XMLNode) jsps.getChilds().elementAt(j);
							if (jspNode.getNodeName().equals("jsp")) {
								// Names accumulate: two jsp children x and y leave jsp as x;y;.
								jsp = opNode.getAttrValue("jsp");
								if (jsp == null)
									jsp = "";
								opNode.setAttrValue("jsp", jsp
										+ jspNode.getAttrValue("name") + ";");
								continue;
							}
							if (jspNode.getNodeName().equals("refJsp")) {
								refJsp = opNode.getAttrValue("refJsp");
								if (refJsp == null)
									refJsp = "";
								opNode.setAttrValue("refJsp", refJsp
										+ jspNode.getAttrValue("name") + ";");
								continue;
							}
							if (jspNode.getNodeName().equals("refSrvOp")) {
								refSrvOp = opNode.getAttrValue("refSrvOp");
								if (refSrvOp == null)
									refSrvOp = "";
								opNode.setAttrValue("refSrvOp", refSrvOp
										+ jspNode.getAttrValue("name") + ";");
							}
						}
					}
				} catch (FileNotFoundException ee) {
					scanHtmlOpList(path + "/" + folders[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds opCode to the first placeholder whose node name equals opStepName, unless refInOp
	 * already contains that text. Starting from "", a.biz[f] gives a.biz[f];, and a second use of
	 * the same step in that flow leaves it unchanged. Names with no placeholder are ignored.
	 */
	private void registOpStep(String opStepName, String opCode) {
		XMLNode opStepNode;
		for (int i = 0; i < opStepList.size(); i++) {
			opStepNode = (XMLNode) opStepList.elementAt(i);
			if (opStepNode.getNodeName().equals(opStepName) == false)
				continue;

			String refInOp = opStepNode.getAttrValue("refInOp");
			if (refInOp == null)
				refInOp = "";
			if (refInOp.indexOf(opCode) == -1)
				opStepNode.setAttrValue("refInOp", refInOp + opCode + ";");
			break;
		}
	}

	/**
	 * Creates a new loader on each call and registers XMLElementObjectMaker so that the returned
	 * root can be cast to XMLNode. A parse failure is printed and returns null, which both
	 * scanners treat as a file to skip.
	 */
	private XMLNode loadXMLContent(InputStream in) {
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		try {
			XMLNode node = (XMLNode) xmlLoader.loadXMLContent(in);
			return node;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A failed save is printed and reported as a problem.
	 */
	private void saveFile(String fileName) {
		try {
			document.saveAs(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			super.reportProblem(2, "文档[" + fileName + "]保存失败: " + e, "");
		}
	}

	/**
	 * Writes rows of the five-column dictionary table filled by buildData: id, label, a kind word
	 * for field or collection, data type and description. Collections leave the type cell empty
	 * and put each member on its own row with an "id." prefix. refData writes its refId and, when
	 * found, the label. Node names without a branch write nothing.
	 */
	private void addDataDefine(XMLNode dictionaryNode) {

		String nodeName = dictionaryNode.getNodeName();
		if (nodeName.equals("dataElement") || nodeName.equals("selectData")) {
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("label"));
			document.moveRight(1, 1);
			document.typeText("字段");
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("dataType"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getDocument());
		} else if (nodeName.equals("dataCollection")) {
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("label"));
			document.moveRight(1, 1);
			document.typeText("集合");
			document.moveRight(1, 2);
			document.typeText(dictionaryNode.getDocument());

			XMLNode dataCNode = null;
			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				dataCNode = (XMLNode) dictionaryNode.getChilds().elementAt(i);
				if ("#text".equals(dataCNode.getNodeName()))
					continue;
				document.insertRowsBelow(1);
				document.typeText(dictionaryNode.getAttrValue("id") + ".");
				addDataDefine(dataCNode);
			}
		} else if (nodeName.equals("refData")) {
			String refId = dictionaryNode.getAttrValue("refId");
			XMLNode dataNode = dataDictionary.findChildNode(refId);
			document.typeText(refId);
			document.moveRight(1, 1);
			if (dataNode != null)
				document.typeText(dataNode.getAttrValue("label"));
		} else if (nodeName.equals("selectData")) {
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("label"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("dataType"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getDocument());

			if (dictionaryNode.getAttrValue("refDataColl") != null) {
				document.typeText(" "
						+ dictionaryNode.getAttrValue("refDataColl"));
			}
			if (dictionaryNode.getAttrValue("values") != null) {
				document.typeText(dictionaryNode.getAttrValue("values"));
			}
		}
	}

	public XMLNode getFlow() {
		return flows;
	}

	/**
	 * Replaces the flow tree that buildCommonFlow documents.
	 */
	public void setFlow(XMLNode flow) {
		this.flows = flow;
	}

	/**
	 * Loads every profile and settings tree the section methods read. Flows, hosts, services and
	 * formats come from the project's default business group; the others come from project-wide
	 * settings. Any exception makes this return null rather than a partly filled builder, so
	 * callers need a null check before buildDoc.
	 */
	public static DocPrjBuilder getInstance(IProject project) {
		DocPrjBuilder builder = new DocPrjBuilder();
		try {
			builder.dataEditorProfile = IDEProfile
					.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			builder.flowEditorProfile = ModuleUtility
					.getActionFlowProfile(project);
			builder.serviceEditorProfile = IDEProfile
					.getEditorProfile(project, IDEConstance.SRV_SVC_PRF);
			builder.dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			
            builder.flows = IDEContent
					.getSettingNode(project,
                            IDEContent.getDefaultBizGrpId(project),
							IDEConstance.SRV_FLOW_FILE);
			builder.hostSettings = IDEContent
					.getSettingNode(project,
                            IDEContent.getDefaultBizGrpId(project),
							IDEConstance.HOST_FILE);
			builder.packageType = IDEContent.getSettingNode(project,
					IDEConstance.PKG_TYPE_FILE);
			builder.services = IDEContent
					.getSettingNode(project,
                            IDEContent.getDefaultBizGrpId(project),
							IDEConstance.SRV_SVC_FILE);
			builder.channelSettings = IDEContent.getSettingNode(project,
					IDEConstance.CHANNEL_DEFINE);
            
            builder.formatDefsNode = IDEContent
                    .getSettingNode(
                            project,
                            IDEContent.getDefaultBizGrpId(project),
                            IDEConstance.MCI_FMTS_FILE);
			builder.dataTypeDefNode = IDEContent.getSettingNode(project,
					IDEConstance.DATA_TYPE_FILE);
			builder.project = project;
		} catch (Exception e) {
			return null;
		}
		return builder;
	}
}
