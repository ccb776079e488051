/*
 * Turns a biz XML file into a PDF design document. getInstance loads project and group settings
 * (data dictionary, package types, flow editor profile and others) into a new builder. buildPdf
 * then loads the file into bizNode and calls the section methods in a fixed order: basic
 * information, data definitions, formats, services and operation flows. Each section appends
 * headings, tables or images to the shared list through the PdfReport in per, and per finally
 * writes the whole list out as one PDF. Most problems are reported against the source file and
 * skipped, and the flow images written under dstPath are deleted once the PDF exists.
 */
package com.obmerex.ide.builder.document;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.AbstractBuilder;
import com.obmerex.ide.builder.Messages;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.visualeditor.VisualContentToImage;
import com.obmerex.util.xmlloader.XMLLoader;
import com.lowagie.text.Document;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;

/**
 * Generates a PDF design document according to the biz file.
 */

public class PdfBIZBuilder extends AbstractBuilder {
	Document document = null;

	/**
	 * Source file path, passed with every reported problem so that the problem is attached to that
	 * file.
	 */
	private String srcFileName = null;

	/**
	 * Data dictionary settings node from getInstance. buildData, addDataDefine and
	 * addFmtDataFieldDef look up referenced definitions in it by id, so buildPdf needs a builder
	 * made by getInstance.
	 */
	private XMLNode dataDictionary;

	private XMLNode hostSettings;

	/**
	 * Package type definitions from getInstance. buildHostAccessDef finds a format's packageType
	 * here to get its attribute and data-attribute lists.
	 */
	private XMLNode packageType;

	private XMLNode service;

	private XMLNode flow;

	private EditorProfile dataEditorProfile;

	/**
	 * Given to the flow image renderer in buildFlow.
	 */
	private EditorProfile flowEditorProfile;

	private EditorProfile serviceEditorProfile;

	private XMLLoader xmlLoader = null;

	/**
	 * Root of the loaded biz file, set by buildPdf and read by every section method.
	 */
	private XMLNode bizNode;

	private org.eclipse.core.resources.IProject project;

	/**
	 * Turns text and tables into report elements appended to list, and at the end writes the PDF
	 * from them.
	 */
	PdfReport per = new PdfReport();

	/**
	 * Report elements in document order. Every section method appends to it and buildPdfReport
	 * takes it, so the order of the calls is the order of the PDF.
	 */
	ArrayList list = new ArrayList();

	private XMLNode channelSettingsNode;

	private File imageFile = null;

	/**
	 * Paths of the flow images written by buildFlow, slot m-1 for the m-th operation; a null
	 * entry has no image.
	 */
	String image[] = null;

	/**
	 * generate PDF file , name "transactionID".pdf
	 * 
	 * @param srcFile
	 */
	public void buildPdf(String srcFile) {
		
		srcFileName = srcFile;
		// Everything below reads bizNode, so it must be loaded before any section is built.
		bizNode = loadXMLContent(srcFile);
		String trxCode = bizNode.getAttrValue("trxCode");
		String trxName = bizNode.getAttrValue("trxName");
		String trxDes = bizNode.getDocument();
		String str = "                                                                         \t版权说明\r\n" 
			+ "           本文件系EMP Web应用基础平台的说明性文档。文档中出现的任何文字叙述、文档格式、插图、照片、方法、过程等内容，除另有特别注明，版权均属示例单位所有，受到有关产权及版权法保护。任何个人、机构未经示例单位的书面授权许可，不得复制或引用本文件的任何片断，无论是通过电子形式或非电子形式。\n" 
			+ "\n1.  基本信息";
		per.buildContent0(list, str);
		String[] tableHeader = { "构件名称", "构件ID", "描述" };
		ArrayList dataList = new ArrayList();
		HashMap map = new HashMap();
		// Row maps use keys "1", "2", "3" in the same order as tableHeader; the other tables in
		// this class follow the same pattern.
		map.put("1", trxName);
		map.put("2", trxCode);
		map.put("3",  trxDes );
		dataList.add(map);
		per.buildContent1(list, tableHeader, dataList);
		// Any exception from a section ends the remaining sections and is reported as a problem.
		// The PDF is still written with whatever list holds so far.
		try{
		// Sections run in their numbered order 2 to 5, since each one appends behind the previous
		// one in list.
		buildData();
		buildSepFormats();
		buildServices();
		buildFlow();
		}catch(Exception e){
			super.reportProblem(2, "Failed to build design document, Exception: " + e, srcFileName);
		}
		// The output name is dstPath followed directly by the transaction code, e.g. code T001
		// gives dstPath + "T001.pdf".
		per.buildPdfReport("", "", "示例单位", getTime(), trxCode + "biz设计文档",
				list, dstPath+ trxCode + ".pdf");
		// the flow images are only needed while building the report
		if (image == null) {
			return;
		}
		// An operation whose flow could not be rendered leaves its slot null, so null slots are
		// skipped.
		for(int i=0; i<image.length; i++){
			if(image[i] == null){
				continue;
			}
			imageFile = new File(image[i]);
			imageFile.delete();
		}		
		
	}

	/**
	 * Builds section 2 from the datas child of the biz root. dataGroup and refData entries are
	 * expanded by addDataDefine. Any other entry is looked up by its refId in the data dictionary
	 * and listed only if its access is private. With no datas, not even the section heading is
	 * written, while the later sections keep their numbers.
	 */
	private void buildData() {
		XMLNode datas = bizNode.getChild("datas");
		if (datas == null || datas.getChilds() == null) {
			return;
		}
		String str = "\n\n2.  数据定义\n";
		per.buildContent0(list, str);
		String[] tableHeader = { "数据ID", "数据名称", "类型设定", "缺省值", "说明" };
		ArrayList dataList = new ArrayList();
		for (int i = 0; i < datas.getChilds().size(); i++) {
			XMLNode refNode = (XMLNode) datas.getChilds().elementAt(i);
			if ("#text".equals(refNode.getNodeName())) {
				continue;
			}
			String refId = refNode.getAttrValue("refId");
			// The entry's own default value is passed on, but only dataElement and selectData rows
			// in addDataDefine use it.
			String defaultValue = refNode.getAttrValue("defaultValue");
			if ("dataGroup".equals(refNode.getNodeName())) {
				addDataDefine(refNode, defaultValue, dataList);
				continue;
			}
			if ("refData".equals(refNode.getNodeName())) {
				addDataDefine(refNode, defaultValue, dataList);
				continue;
			}
			XMLNode childNode = dataDictionary.findChildNode(refId);
			if (childNode == null) {
				String msg = Messages
						.getString("MCITrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_104")
						+ refId + "]!";
				super.reportProblem(2, msg, srcFileName);
				// 如果不存在的，也不加入数据定义
				continue;
			}

			// 自定义的数据定义也要加入
			if ("private".equals(childNode.getAttrValue("access"))) {
				addDataDefine(childNode, defaultValue, dataList);
			}

		}
		per.buildContent1(list, tableHeader, dataList);
	}

	/**
	 * Adds table rows for one definition node, recursing into collections and groups. dataElement
	 * and selectData give one row with their id, label, type and the given default value.
	 * dataCollection adds its own row first and then the rows of its children. dataGroup adds its
	 * children's rows first and its own group row last, since that row is only added at the end of
	 * the method. refData is resolved through the dictionary, refCommData becomes a reference row,
	 * and any other node name adds an empty row.
	 */
	private void addDataDefine(XMLNode dictionaryNode, String defaultValue,
			ArrayList dataList) {
		String nodeName = dictionaryNode.getNodeName();
		HashMap map2 = new HashMap();
		if (nodeName.equals("dataElement") || nodeName.equals("selectData")) {
			map2.put("1", dictionaryNode.getAttrValue("id"));
			map2.put("2", dictionaryNode.getAttrValue("label"));
			map2.put("3", dictionaryNode.getAttrValue("dataType"));
			map2.put("4", defaultValue);
			map2.put("5", dictionaryNode.getDocument());

		} else if (nodeName.equals("dataCollection")) {
			map2.put("1", dictionaryNode.getAttrValue("id"));
			map2.put("2", dictionaryNode.getAttrValue("label"));
			map2.put("3", "");
			map2.put("4", "");
			map2.put("5", dictionaryNode.getDocument());
			dataList.add(map2);
			map2 = new HashMap();
			// 对于collection， 要把此团内的数据定义平铺列出
			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dictionaryNode.getChilds().elementAt(
						i);
				if ("#text".equals(aNode.getNodeName())) {
					continue;
				}
				map2.put("1", dictionaryNode.getAttrValue("id") + ".");
				map2.put("2", "");
				map2.put("3", "");
				map2.put("4", "");
				map2.put("5", "");
				// Children of a collection are added without a default value.
				addDataDefine(aNode, null, dataList);
			}
			// Return here because the collection row was already added before its children.
			return;
		} else if (nodeName.equals("dataGroup")) {
			// dataGroup的ID 没有
			map2.put("1", "数据组 [" + dictionaryNode.getAttrValue("name") + "]");
			map2.put("2", "");
			map2.put("3", "");
			map2.put("4", "");
			map2.put("5", "");
			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dictionaryNode.getChilds().elementAt(
						i);
				if ("#text".equals(aNode.getNodeName())) {
					continue;
				}
				addDataDefine(aNode, null, dataList);
			}
		} else if ("refCommData".equals(nodeName)) {
			map2.put("1", dictionaryNode.getAttrValue("refId"));
			map2.put("2", "");
			map2.put("3", "");
			map2.put("4", "");
			map2.put("5", "公共数据定义引用");
		} else if (nodeName.equals("refData")) {
			XMLNode dataNode = dataDictionary
					.findChildNode(dictionaryNode.getAttrValue("refId"));
			// An unresolved reference is reported and adds no row.
			if (dataNode == null) {
				String msg = Messages
						.getString("MCITrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_104")
						+ dictionaryNode.getAttrValue("refId") + "]!";
				super.reportProblem(2, msg, srcFileName);
				return;
			}
			map2.put("1", dataNode.getAttrValue("id"));
			map2.put("2", dataNode.getAttrValue("label"));
			map2.put("3", dataNode.getAttrValue("dataType"));
			map2.put("4", "");
			map2.put("5", dataNode.getDocument());
		} else if (nodeName.equals("selectData")) {
			map2.put("1", dictionaryNode.getAttrValue("dataType"));
			map2.put("2", dictionaryNode.getAttrValue("id"));
			map2.put("3", dictionaryNode.getAttrValue("label"));
			map2.put("4", dictionaryNode.getDocument());
			if (dictionaryNode.getAttrValue("refDataColl") != null) {
				map2.put("5", dictionaryNode.getAttrValue("refDataColl"));
			}
			if (dictionaryNode.getAttrValue("values") != null) {
				map2.put("5", dictionaryNode.getAttrValue("values"));
			}
		}
		dataList.add(map2);
	}

	/**
	 * Appends a heading and a host-access line for each host child of the hostAccess node; nothing
	 * else from the host is written.
	 */
	private void buildFormats() {
		bizNode.getAttrValue("trxCode");
		XMLNode hostAccessNode = bizNode.getChild("hostAccess");
		if (hostAccessNode == null || hostAccessNode.getChilds() == null) {
			return;
		}
		for (int i = 0; i < hostAccessNode.getChilds().size(); i++) {
			XMLNode hostNode = (XMLNode) hostAccessNode.getChilds().elementAt(
					i);
			if ("host".equals(hostNode.getNodeName())) {
				hostNode.getAttrValue("id");
				hostNode.getAttrValue("hostId");
				String str = "\n\n6.  报文定义（2）\n";
				per.buildContent0(list, str);
				str = "访问主机\n";
				per.buildContent0(list, str);
			}
		}
	}

	/**
	 * Builds section 3. The heading is always written, and then each format child gets a numbered
	 * subsection 3.1, 3.2 and so on, with its id and document followed by its datas definition. j
	 * counts only format elements, so other children leave no gaps in the numbering.
	 */
	private void buildSepFormats() {
		XMLNode fmtsNode = bizNode.getChild("formats");
		String str = "\n3.   报文定义\n";
		per.buildContent0(list, str);
		if (fmtsNode == null || fmtsNode.getChilds() == null) {
			return;
		}
		int j = 1;
		for (int i = 0; i < fmtsNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) fmtsNode.getChilds().elementAt(i);
			if ("format".equals(aNode.getNodeName())) {
				str = "3."+ j + "   报文定义："
							+ aNode.getAttrValue("id") + "\r\n\n"
							+ aNode.getDocument();
				j++;
				per.buildContent0(list, str);
				XMLNode fmtNode = aNode.getChild("datas");
				if (fmtNode != null) {
					// No host applies to formats, so an empty host id appears in any problem this
					// reports.
					buildHostAccessDef(fmtNode, "");
				}
			}
		}
	}

	/**
	 * Build HostAccess definition section
	 * 
	 * @param reqNode
	 * @param hostId
	 */
	private void buildHostAccessDef(XMLNode reqNode, String hostId) {
		// The package type drives the layout. If it is missing, not defined, or has no
		// fmtGenClass, the problem is reported and nothing more is written, although in the last
		// two cases the package type line is already in list.
		String pkgType = reqNode.getAttrValue("packageType");
		if (pkgType == null) {
			String msg = Messages
					.getString("MCITrxDesignDocumentBuilder.Error_Warnning_packageType_not_defined_for_host_[_129")
					+ hostId
					+ Messages
							.getString("MCITrxDesignDocumentBuilder.]__s_request_!_130");

			super.reportProblem(2, msg, srcFileName);
			return;
		}
		String str = "\n报文定义\n报文类型:" + pkgType
		+  "\r\n";
		per.buildContent0(list, str);
		XMLNode pkgNode = packageType.findChildNode(pkgType);
		if (pkgNode == null) {
			String msg = Messages
					.getString("MCITrxDesignDocumentBuilder.Error_Unknown_package_type_[_135")
					+ pkgType
					+ Messages
							.getString("MCITrxDesignDocumentBuilder.]_for_host_[_136")
					+ hostId
					+ Messages
							.getString("MCITrxDesignDocumentBuilder.]__s_request_!_137");
			super.reportProblem(2, msg, srcFileName);
			return;
		}

		String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");
		if (fmtBuilderClass == null) {
			String msg = Messages
					.getString("MCITrxDesignDocumentBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_140")
					+ pkgType + "]!";
			super.reportProblem(2, msg, srcFileName);
			return;
		}
		try {
			str = "报文属性定义：" + "\r\n";
			XMLNode attrs = pkgNode.getChild("attributes");
			// Each attribute definition names an attribute of the format node by its id. Example:
			// a definition with id="encoding" and name="Encoding", together with a format that has
			// encoding="GBK", adds the line "Encoding: GBK". A missing attribute appears as "null"
			// through string concatenation.
			for (int j = 0; j < attrs.getChilds().size(); j++) {
				XMLNode attr = (XMLNode) attrs.getChilds().elementAt(j);
				if ("#text".equals(attr.getNodeName())) {
					continue;
				}
				str += attr.getAttrValue("name") + ": ";
				str += reqNode.getAttrValue(attr.getAttrValue("id")) + "\r\n";

			}
			per.buildContent0(list, str);
			ArrayList dataList = new ArrayList();
			String[] tableHeader = { "数据ID", "数据名称", "属性设定" };
			XMLNode fieldAttrs = pkgNode.getChild("dataAttributes");
			addFmtDataFieldDef(reqNode, fieldAttrs, dataList);
			per.buildContent1(list, tableHeader, dataList);
		} catch (Exception e) {
			// Any failure here, such as a package type without an attributes or dataAttributes
			// child, is reported; lines already added to list stay.
			String msg = Messages
					.getString("MCITrxDesignDocumentBuilder.Error_failed_to_build_request_fmt_for_host_[_158")
					+ hostId + "] Exception: " + e;
			super.reportProblem(2, msg, srcFileName);
			e.printStackTrace();
		}
	}

	/**
	 * Adds a row for each dataGroup or refData field of a format, each followed by rows for its
	 * field attributes; other element names are skipped. A dataGroup gets only a marker row and
	 * its own attributes, not rows for its children.
	 */
	private void addFmtDataFieldDef(XMLNode reqNode, XMLNode fieldAttrs,
			ArrayList dataList) {
		for (int k = 0; k < reqNode.getChilds().size(); k++) {
			XMLNode reqField = (XMLNode) reqNode.getChilds().elementAt(k);
			if ("#text".equals(reqField.getNodeName())) {
				continue;
			}
			// 是否是数据分组
			HashMap map = new HashMap();
			String dataName = reqField.getNodeName();
			if ("dataGroup".equals(dataName)) {
				map.put("1", "");
				map.put("2", "数据分组开始");
				map.put("3", "");
				dataList.add(map);
				addAttrDefine(reqField, fieldAttrs, dataList);
			} else if ("refData".equals(dataName)) {
				String refId = reqField.getAttrValue("refId");
				String label = "";
				try {
					// A dotted reference keeps only the part after the first dot before the
					// dictionary lookup, e.g. "comm.acctNo" becomes "acctNo".
					int idx = refId.indexOf('.');
					if (idx != -1) {
						refId = refId.substring(idx + 1);
					}

					XMLNode childNode = dataDictionary
							.findChildNode(refId);
					label = childNode.getAttrValue("label");

				} catch (Exception e) {

				}
				// If the lookup failed, for a null refId or no dictionary entry, the row is still
				// added with an empty label.
				map.put("1", refId);
				map.put("2", label);
				map.put("3", refId);
				dataList.add(map);
				addAttrDefine(reqField, fieldAttrs, dataList);
			}
		}
	}

	/**
	 * Adds one row per data-attribute definition that the field actually sets, holding the
	 * definition's name and the field's value. Attributes the field does not set add no row.
	 */
	private void addAttrDefine(XMLNode refNode, XMLNode fieldAttrs,
			ArrayList dataList) {
		for (int j = 0; j < fieldAttrs.getChilds().size(); j++) {
			XMLNode attr = (XMLNode) fieldAttrs.getChilds().elementAt(j);
			if ("#text".equals(attr.getNodeName())) {
				continue;
			}

			String attrValue = refNode.getAttrValue(attr.getAttrValue("id"));
			if (attrValue != null) {
				HashMap map = new HashMap();
				map.put("1", "");
				map.put("2", attr.getAttrValue("name"));
				map.put("3", attrValue);
				dataList.add(map);
			}

		}
	}

	/**
	 * Builds section 4. Each service element gets a numbered subsection with a one-row table, in
	 * which the element name serves as the service type. Its own XML is then serialized into a
	 * buffer and added as its definition text. The heading is written even when there are no
	 * services.
	 */
	private void buildServices() {
		String str = "\n4.   服务定义";
		per.buildContent0(list, str);
		XMLNode servicesNode = bizNode.getChild("services");
		if (servicesNode == null || servicesNode.getChilds() == null) {
			return;
		}
		int m = 0;
		for (int i = 0; i < servicesNode.getChilds().size(); i++) {
			XMLNode serviceNode = (XMLNode) servicesNode.getChilds()
					.elementAt(i);
			if ("#text".equals(serviceNode.getNodeName())) {
				continue;
			}
			m++;
			String svcId = serviceNode.getAttrValue("id");
			str = "\n4."+ m + "   "+ svcId  + "\r\n";
			per.buildContent0(list, str);
			String[] tableHeader = { "服务ID", "服务类型", "说明" };
			ArrayList dataList = new ArrayList();
			HashMap map = new HashMap();
			map.put("1", svcId);
			map.put("2", serviceNode.getNodeName());
			map.put("3", serviceNode.getDocument());
			dataList.add(map);
			per.buildContent1(list, tableHeader, dataList);
			str = "\n定义描述\n";
			per.buildContent0(list, str);
			StringBuffer sBuff = new StringBuffer();
			serviceNode.toXMLContent(0, sBuff);
			per.buildContent0(list, sBuff.toString() + "\r\n");
		}
	}

	/**
	 * Builds section 5 from the operation children of the biz root. Each operation with a
	 * non-empty flow gets a numbered subsection, a one-row info table, an input/output table and
	 * its flow rendered to an image file. m counts only these operations, so image slot m-1
	 * belongs to subsection 5.m.
	 */
	private void buildFlow() {
		String str = "\n\n5.   功能列表(如果没有输入输出表格，则代表此交易没有定义输入输出)\n";
		per.buildContent0(list, str);
		// Sized by all children of the root, which is at least the number of operations, so m-1
		// stays in range.
		image = new String[bizNode.getChilds().size()];
		int m = 0;
		for (int NodeChildSize = 0; NodeChildSize < bizNode.getChilds().size(); NodeChildSize++) {
			XMLNode Node = (XMLNode) bizNode.getChilds().elementAt(
					NodeChildSize);
			// A null child ends the scan; an operation without a flow or flow children is skipped.
			if (Node == null) {
				break;
			}

			if (Node.getNodeName().equals("operation")) {
				XMLNode flowNode = Node.getChild("flow");
				if (flowNode == null) {
					continue;
				}
				if (flowNode.getChilds() == null) {
					continue;
				}
				String operationID = Node.getAttrValue("id");
				String operationName = Node.getAttrValue("name");

				// Every operation with a flow must have a document child; input and output may be absent.
				String operationDes = Node.getChild("document").getNodeValue();
				m++;
				str = "\n\r5."+ m + "   "+ operationName + "交易信息为:";
				per.buildContent0(list, str);
				String[] tableHeader = { "交易ID", "交易名称", "交易描述" };
				ArrayList dataList = new ArrayList();
				HashMap map = new HashMap();
				map.put("1", operationID);
				map.put("2", operationName);
				map.put("3", operationDes);
				dataList.add(map);
				per.buildContent1(list, tableHeader, dataList);
				per.buildContent0(list, "\n");

				// bulid data
				String[] tableHeader2 = { "输入", "输出" };
				ArrayList dataList2 = new ArrayList();

				XMLNode inputNode = Node.getChild("input");
				XMLNode outputNode = Node.getChild("output");

				// Sized by all children, including whitespace text nodes, and then filled from the
				// front with refIds, so trailing slots stay null. Example: input children [#text,
				// refData a, #text, refData b, #text] give {a, b, null, null, null}.
				String input[] = new String[inputNode == null ? 0 : inputNode.getChilds().size()];
				String output[] = new String[outputNode == null ? 0 : outputNode.getChilds().size()];
				String ref;

				for (int sign = 0, i = 0; i < input.length; i++) {
					XMLNode refData = (XMLNode) inputNode.getChilds()
							.elementAt(i);
					if ("#text".equals(refData.getNodeName())) {
						continue;
					}
					ref = refData.getAttrValue("refId");
					input[sign] = ref;
					sign++;

				}
				for (int sign = 0, i = 0; (i < output.length); i++) {
					XMLNode refData = (XMLNode) outputNode.getChilds()
							.elementAt(i);
					if ("#text".equals(refData.getNodeName())) {
						continue;
					}
					ref = refData.getAttrValue("refId");

					output[sign] = ref;
					sign++;

				}
				// Outputs come first in the argument order, then inputs.
				bulidFlowData(output, input, dataList2);
				per.buildContent1(list, tableHeader2, dataList2);
				// 获取交易图片
				VisualContentToImage visual = new VisualContentToImage();

				// If the flow cannot be loaded into the image renderer, this is reported and the
				// operation gets no image; its slot stays null.
				try {
					visual.setFlowEditorProfile(flowEditorProfile);
					visual.setXMLContent(flowNode);
				} catch (Exception e) {
					super.reportProblem(2, e.toString(), srcFileName);
					continue;
				}
				// Reached only when the renderer accepted the flow; the image is saved under
				// dstPath and added to list after the input/output table.
				visual.saveToImageFile(dstPath + "/flowImage" + m + ".jpg", SWT.IMAGE_BMP);
				visual.isImageOK();

				per.buildContent2(list, dstPath + "/flowImage" + m + ".jpg");
				// Recorded so that buildPdf can delete the file after the PDF is written.
				image[m - 1] = dstPath + "flowImage" + m + ".jpg";
			}
		}

	}

	/**
	 * Chooses the pairing routine so that the first loop runs over the shorter array and never
	 * indexes past the end of either one. Example: 3 inputs and 5 outputs go to getIOdata2, and
	 * equal lengths do too.
	 */
	private void bulidFlowData(String[] outputs, String[] inputs, ArrayList data) {
		if (outputs.length < inputs.length) {
			getIOdata(outputs, inputs, data);
		} else {
			getIOdata2(outputs, inputs, data);
		}
	}

	/**
	 * Arrays are filled from the front, so once both sides are null at an index, all later indices
	 * are null too. Example: outputs {a, b, null, null} and inputs {x, null, null, null, null}
	 * give rows (x, a) and ("", b), then stop at index 2.
	 */
	private void getIOdata(String[] outputs, String[] inputs, ArrayList data) {
		// Pairs slot by slot up to the length of outputs, leaving an empty cell on whichever side
		// is null.
		for (int i = 0; i < outputs.length; i++) {

			if ((outputs[i] != null) && (inputs[i] != null)) {
				HashMap map = new HashMap();
				map.put("1", inputs[i]);
				map.put("2", outputs[i]);
				data.add(map);
			} else if ((outputs[i] == null) && (inputs[i] != null)) {
				HashMap map = new HashMap();
				map.put("1", inputs[i]);
				map.put("2", "");
				data.add(map);
			} else if ((outputs[i] != null) && (inputs[i] == null)) {
				HashMap map = new HashMap();
				map.put("1", "");
				map.put("2", outputs[i]);
				data.add(map);
			} else {
				// Both sides null means both lists are used up, so nothing follows.
				return;
			}
		}

		// Rows for the part of inputs beyond the length of outputs, up to its first null.
		for (int i = outputs.length; i < inputs.length; i++) {
			if (inputs[i] == null) {
				break;
			} else {
				HashMap map = new HashMap();
				map.put("1", inputs[i]);
				map.put("2", "");
				data.add(map);
			}
		}
	}

	/**
	 * Same pairing for the case where outputs is at least as long as inputs.
	 */
	private void getIOdata2(String[] outputs, String[] inputs, ArrayList data) {

		// Pairs slot by slot up to the length of inputs; the empty cells and the stop on two nulls
		// work as in getIOdata.
		for (int i = 0; i < inputs.length; i++) {
			if ((outputs[i] != null) && (inputs[i] != null)) {
				HashMap map = new HashMap();
				map.put("1", inputs[i]);
				map.put("2", outputs[i]);
				data.add(map);
			} else if ((outputs[i] == null) && (inputs[i] != null)) {
				HashMap map = new HashMap();
				map.put("1", inputs[i]);
				map.put("2", "");
				data.add(map);
			} else if ((outputs[i] != null) && (inputs[i] == null)) {
				HashMap map = new HashMap();
				map.put("1", "");
				map.put("2", outputs[i]);
				data.add(map);
			} else {
				return;
			}
		}

		// Rows for the part of outputs beyond the length of inputs, up to its first null, each
		// with an empty input cell.
		for (int i = inputs.length; i < outputs.length; i++) {
			if (outputs[i] == null) {
				break;
			} else {
				HashMap map = new HashMap();
				map.put("1", "");
				map.put("2", outputs[i]);
				data.add(map);
			}
		}

	}

	/**
	 * Current time in a Chinese year, month, day, hour, minute, second pattern, used as the
	 * report's date.
	 */
	private String getTime() {

		Date date = new Date();
		SimpleDateFormat formatter;
		formatter = new java.text.SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		formatter.applyPattern("yyyy年MM月dd日HH时mm分ss秒");
		String time = formatter.format(date);

		return time;
	}

	/**
	 * Creates a builder and loads the project-wide settings together with those of the given
	 * group. If any lookup throws, null is returned instead of a partly set builder, so callers
	 * must check for null before calling buildPdf.
	 */
	public static PdfBIZBuilder getInstance(
			org.eclipse.core.resources.IProject project, String groupId) {
		PdfBIZBuilder builder = new PdfBIZBuilder();
		try {
			builder.project = project;
			builder.dataEditorProfile = IDEProfile.getEditorProfile(project,
					IDEConstance.DATA_DICTIONARY_PRF);
			builder.flowEditorProfile = ModuleUtility
					.getActionFlowProfile(project);
			builder.serviceEditorProfile = ModuleUtility
					.getServiceProfile(project);
			builder.dataDictionary = IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE);
			builder.flow = IDEContent.getSettingNode(project, groupId,
					IDEConstance.SRV_FLOW_FILE);
			builder.hostSettings = IDEContent.getSettingNode(project, groupId,
					IDEConstance.HOST_FILE);
			builder.packageType = ModuleUtility.getPackageTypeNode(project);
			builder.channelSettingsNode = IDEContent.getSettingNode(project,
					groupId, IDEConstance.CHANNEL_DEFINE);

		} catch (Exception e) {
			return null;
		}

		return builder;
	}
}
