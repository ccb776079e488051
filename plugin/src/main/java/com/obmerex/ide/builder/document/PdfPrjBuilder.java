/*
 * Builds a project design PDF from the project's settings trees (data dictionary, data types,
 * common data, flows and hosts). The settings are loaded by getInstance. buildPdf then runs the
 * section builders in a fixed order, and each one appends content entries to the shared list. Text
 * entries use contentType "0"; table entries use contentType "1" with a tableHeader and a dataList
 * of row maps keyed "1" to "4". The finished list is handed to PdfReport to write Project.pdf. The
 * flow section also writes one image file per flow, and buildPdf deletes these once the PDF is
 * written.
 */
package com.obmerex.ide.builder.document;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.AbstractBuilder;
import com.obmerex.ide.builder.Messages;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.visualeditor.VisualContentToImage;
import com.obmerex.util.xmlloader.XMLLoader;
import com.lowagie.text.Document;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;

public class PdfPrjBuilder extends AbstractBuilder {
	/**
	 * Root of the data dictionary settings. buildData walks it, and both addDataDefine versions
	 * and buildDataRefTable look up refId targets in it with findChildNode.
	 */
	private XMLNode dataDictionary;

	/**
	 * Host settings tree walked by buildFormats; each non-text child is one host.
	 */
	private XMLNode hostSettings;

	private XMLNode packageType;

	private XMLNode services;

	/**
	 * Flow settings tree; each non-text child with a child list becomes one numbered subsection in
	 * section 4.
	 */
	private XMLNode flows;

	/**
	 * Root whose dataType children become section 2.
	 */
	private XMLNode dataTypeDefNode;


	private EditorProfile dataEditorProfile;

	/**
	 * Supplies the implClass, the states value list and the renderer profile for flow steps.
	 */
	private EditorProfile flowEditorProfile;

	private EditorProfile serviceEditorProfile;

	private XMLNode channelSettings;

	
	private String projectRootPath;
	
	private Vector opStepList = null;

	private Vector opList = null;

	private Vector htmlOpList = null;
	
	private XMLNode formatDefsNode;
	
	private Document document;
	/**
	 * Receives every text and image entry and finally renders the accumulated list into the PDF.
	 */
	private PdfReport per = new PdfReport();
	/**
	 * Ordered content entries shared by every section builder; the order of appends is the order
	 * handed to buildPdfReport.
	 */
	private ArrayList list = new ArrayList();
	private File imageFile = null;
	/**
	 * Temporary flow image paths, set in buildCommonFlow and read back by buildPdf for deletion.
	 */
	private String image[] = null;
	
	/**
	 * Relies on the fields loaded by getInstance and on dstPath from the base class, which
	 * getInstance does not set.
	 */
	public void buildPdf(){

		String content = "                                                                         \t版权说明\r\n" +
		"           本文件系EMP Web应用基础平台的说明性文档。文档中出现的任何文字叙述、文档格式、插图、" +
		"照片、方法、过程等内容，除另有特别注明，版权均属示例集团所有，受到有关产权及版权法" +
		"保护。任何个人、机构未经示例集团的书面授权许可，不得复制或引用本文件的任何片断，" +
		"无论是通过电子形式或非电子形式。\n\n";
		per.buildContent0(list,content);
		// If one section throws, the later sections are skipped and the exception is reported, but
		// the PDF is still written with every entry already in list.
		try{
			buildData();
			buildDataType();
			buildCommData();
			buildCommonFlow();
			buildFormats();
		}catch(Exception e){
			reportProblem(IMarker.SEVERITY_ERROR, e.toString(), "");
		}
		// Runs even after a section failure, passing the formatted build time from getTime and the
		// target path dstPath/Project.pdf.
		per.buildPdfReport("","","示例集团",getTime(),"工程设计文档",list,dstPath+"/Project.pdf");
		// remove the temporary flow images
		for(int i = 0;image != null && i<image.length;i++){
			// Slots are indexed by flowNumber-1, and a flow that produced no image leaves its
			// slot null, so null slots are skipped.
			if(image[i] == null){
				continue;
			}
			imageFile = new File(image[i]);
		  	imageFile.delete();
		}
	}
	
	/**
	 * 构造数据字典
	 */
	private void buildData() {
		// Adds a section heading, then a single table that holds every dictionary entry.
		HashMap map = new HashMap();
		map.put("contentType","0");
		map.put("content","1.  数据字典\n\r");
		list.add(map);
		HashMap map1 = new HashMap();
		// Header positions match row keys "1" to "4": label, data type, document text, id.
		String _tableHeader[] = { "中文名称", "类型", "描述", "ID" };
		ArrayList _dataList = new ArrayList();
		for (int i = 0; i < dataDictionary.getChilds().size(); i++) {
			XMLNode dataNode = (XMLNode) dataDictionary.getChilds().elementAt(i);
			if ("#text".equals(dataNode.getNodeName())) {
				continue;
			}
			if (dataNode == null) {
				String msg = Messages
						.getString("MCIProjectDocumentBuilder.MCI_dictionary__file_error__!_81"); //$NON-NLS-1$
				reportProblem(IMarker.SEVERITY_ERROR, msg, "");
				
			} else {
				// A dataGroup is flattened one level, so its members appear as ordinary rows.
				if ("dataGroup".equals(dataNode.getNodeName())) {
					for (int k = 0; k < dataNode.getChilds().size(); k++) {
						XMLNode childDataNode = (XMLNode) dataNode.getChilds()
								.elementAt(k);
						if ("#text".equals(childDataNode.getNodeName())) {
							continue;
						}
						this.addDataDefine(childDataNode,_dataList);
					}
				} else{
				this.addDataDefine(dataNode,_dataList);
				}
			}
		}
		// The table entry is appended only after all rows are collected, so it follows the
		// heading.
		map1.put("contentType", "1");
		map1.put("dataList", _dataList);
		map1.put("tableHeader", _tableHeader);
		list.add(map1);
				
	}

	/**
	 * 读取数据
	 * @param dctionaryNode
	 * @param list
	 */
	private void addDataDefine(XMLNode dctionaryNode,ArrayList list) {
		// Fills one row map in the column order of buildData's header and appends it to the given
		// list.
		HashMap map = new HashMap();

		String nodeName = dctionaryNode.getNodeName();
		if (nodeName.equals("dataElement")|| nodeName.equals("selectData")) {
			map.put("1",dctionaryNode.getAttrValue("label"));
			map.put("2",dctionaryNode.getAttrValue("dataType"));
			map.put("3",dctionaryNode.getDocument()	);
			map.put("4",dctionaryNode.getAttrValue("id"));
		} else if (nodeName.equals("dataCollection")) {
			map.put("1",dctionaryNode.getAttrValue("label"));
			map.put("2","");
			map.put("3",dctionaryNode.getDocument());
		 	map.put("4",dctionaryNode.getAttrValue("id"));
			// Child rows are appended during this loop, before this collection's own row is added
			// at the end, so members precede their collection in the table.
			for (int i = 0; i < dctionaryNode.getChilds().size(); i++) {
				XMLNode childNode = (XMLNode) dctionaryNode.getChilds().elementAt(i);
				if ("#text".equals(childNode.getNodeName())) {
					continue;
				}
				this.addDataDefine(childNode,list);
			}
		} else if (nodeName.equals("refData")) {
			// A reference shows the target's label, resolved through the whole dictionary.
			String refId = dctionaryNode.getAttrValue("refId");
			XMLNode dataNode = dataDictionary.findChildNode(refId);
			if (dataNode != null) {
				map.put("1",dataNode.getAttrValue("label"));
				map.put("2","");
				map.put("3","");
				map.put("4",refId);
			} else {
				// If the target is not found, the row still carries the refId so the reference
				// stays visible.
				map.put("1","");
				map.put("2","");
				map.put("3","");
				map.put("4",refId);
			}
		} else if (nodeName.equals("selectData")) {
			map.put("1",dctionaryNode.getDocument());
			map.put("2",dctionaryNode.getAttrValue("dataType"));
			map.put("3",dctionaryNode.getAttrValue("label"));
			map.put("4",dctionaryNode.getAttrValue("id"));
		}
		// A node whose name matches no branch still adds a row, as an empty map.
		list.add(map);
	}
	
	//load data-type definition
	private void buildDataType() {
		HashMap map = new HashMap();
		map.put("contentType","0");
		map.put("content","\n\r2.  类型定义\n\r");
		list.add(map);
		// Only dataType children are used; text and other nodes are ignored.
		for (int i = 0; i < dataTypeDefNode.getChilds().size(); i++) {
			XMLNode typeDefNode = (XMLNode) dataTypeDefNode.getChilds().elementAt(i);
			if ("dataType".equals(typeDefNode.getNodeName())) {
				HashMap map1 = new HashMap();
				map1.put("contentType","0");
				map1.put("content",typeDefNode.getAttrValue("name") + "\n" 
						+ "数据类型ID: \t" + typeDefNode 
								.getAttrValue("id")
						       + "\r\n"
							+ "类型转换类:  \t" + typeDefNode
								.getAttrValue("convertorClass")
								+ "\r\n" 
						+ "类型校验类:  \t" + typeDefNode
								.getAttrValue("validatorClass") 
								+ "\r\n"
						+ "说明:  "
								+ typeDefNode.getDocument() 
						+"\r\n属性定义\r\n");
				list.add(map1);
				HashMap map2 = new HashMap();
				String _tableHeader[] = { "属性ID", "属性名称", "说明" };
				ArrayList _dataList = new ArrayList();
				// Each dataType is expected to have an attributes child.
				XMLNode attrsNode = typeDefNode.getChild("attributes");
				// The table is added only when attributes has children; if none of them is an attr
				// node, a header-only table is still added.
				if (attrsNode.getChilds().size() != 0) {
					for (int k = 0; k < attrsNode.getChilds().size(); k++) {
						XMLNode attrNode = (XMLNode) attrsNode.getChilds()
								.elementAt(k);
						
						if (!"attr".equals(attrNode.getNodeName()))
							continue;
						HashMap map21 = new HashMap();
						map21.put("1",attrNode.getAttrValue("id"));
						map21.put("2",attrNode.getAttrValue("name"));
						map21.put("3",attrNode.getDocument());
						_dataList.add(map21);
					}
					map2.put("contentType", "1");
					map2.put("dataList", _dataList);
					map2.put("tableHeader", _tableHeader);
					list.add(map2);
				}
			}
		}
	}

	/**
	 * Common data sits under the CommonData child of the dictionary and is shown in the
	 * reference-table layout.
	 */
	private void buildCommData() {
		HashMap map = new HashMap();
		map.put("contentType","0");
		map.put("content","\r\n3.  公共数据定义\r\n");
		list.add(map);
		XMLNode commDataNode = dataDictionary.getChild("CommonData");
		buildDataRefTable(commDataNode);
		
	}

	/**
	 * Builds one table of references. A defaultValue attribute is passed down so that element rows
	 * can show it as the initial value.
	 */
	private void buildDataRefTable(XMLNode datasRefNode) {
		HashMap map = new HashMap();
		String _tableHeader[] = { "ID", "数据名称",  "访问方式", "初始值" };
		ArrayList _dataList = new ArrayList();
		for (int i = 0; i < datasRefNode.getChilds().size(); i++) {
			XMLNode refNode = (XMLNode) datasRefNode.getChilds().elementAt(i);
			if ("#text".equals(refNode.getNodeName())) {
				continue;
			}
			String refId = refNode.getAttrValue("refId");
			String defaultValue = refNode.getAttrValue("defaultValue");
			// Groups and common-data references are written from the node itself, without a
			// dictionary lookup.
			if ("dataGroup".equals(refNode.getNodeName())){
				this.addDataDefine(refNode,defaultValue,_dataList);
				continue;
			} else  if ("refCommData".equals(refNode.getNodeName())) {
				this.addDataDefine(refNode,defaultValue,_dataList);
				continue;
			}
			// Any other node is resolved by refId; an unknown id is reported and adds no row.
			XMLNode dataDefNode = dataDictionary.findChildNode(refId);
			if (dataDefNode == null) {
				String msg = Messages
						.getString("MCITrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_104")
						+ refId + "]!"; //$NON-NLS-1$ //$NON-NLS-2$
				reportProblem(IMarker.SEVERITY_ERROR, msg, "");
			} else {
				this.addDataDefine(dataDefNode,defaultValue,_dataList);
			}
		}
		map.put("contentType", "1");
		map.put("dataList", _dataList);
		map.put("tableHeader", _tableHeader);
		list.add(map);
	}

	/**
	 * Uses a different column order from the two-argument version: id, label, data type, default
	 * value.
	 */
	private void addDataDefine(XMLNode dctionaryNode,String defaultValue,ArrayList list) {
		
		HashMap map = new HashMap();
		String nodeName = dctionaryNode.getNodeName();
		if (nodeName.equals("dataElement") || nodeName.equals("selectData")) {
			map.put("1",dctionaryNode.getAttrValue("id"));
			map.put("2",dctionaryNode.getAttrValue("label"));
			map.put("3",dctionaryNode.getAttrValue("dataType"));
			map.put("4",defaultValue);
			
		} else if (nodeName.equals("dataCollection")) {
			// Collection rows carry document, blank, label and id in the four columns, which is
			// not the order used for element rows.
			map.put("1",dctionaryNode.getDocument());
			map.put("2","");
			map.put("3",dctionaryNode.getAttrValue("label"));
			map.put("4",dctionaryNode.getAttrValue("id"));
			for (int i = 0; i < dctionaryNode.getChilds().size(); i++) {
				XMLNode childNode = (XMLNode) dctionaryNode.getChilds().elementAt(i);
				if ("#text".equals(childNode.getNodeName())) {
					continue;
				}
				// Nested members get a null default, so only the top-level reference's
				// defaultValue is shown.
				this.addDataDefine(childNode, null, list);
			}
		} else if("dataGroup".equals(nodeName)){
							
			// A dataGroup contributes only its members; its own map stays empty but is still
			// appended afterwards as an empty row.
			for (int i = 0; i < dctionaryNode.getChilds().size(); i++) {
				XMLNode childNode = (XMLNode) dctionaryNode.getChilds().elementAt(i);
				if ("#text".equals(childNode.getNodeName())) {
					continue;
					}
						this.addDataDefine(childNode, null, list);
							}
		} else if ("refCommData".equals(nodeName)) {
			//公共数据
			map.put("1","");
			map.put("2","");
			// Marks the row as a common-data reference and puts the referenced id in the last
			// column.
			map.put("3","公共数据定义引用");
			map.put("4",dctionaryNode.getAttrValue("refId"));
		} else if (nodeName.equals("refData")) {
			XMLNode dataNode = dataDictionary.findChildNode(dctionaryNode.getAttrValue("refId"));
			if (dataNode == null) {
				// An unresolved reference adds no row here, whereas the two-argument version adds
				// a blank row.
				return;
			}
			map.put("1","");
			map.put("2",dataNode.getAttrValue("dataType"));
			map.put("3",dataNode.getAttrValue("label"));
			map.put("4",dataNode.getAttrValue("id"));
		}
		list.add(map);
	}

	private void buildCommonFlow()  {
		
		String content = "\n4.  公共流程定义\n";
		per.buildContent0(list, content);
		// one image path slot per flow
		image = new String[flows.getChilds().size()];
		// flowNumber counts only flows that reach their heading. image is sized by all children,
		// text nodes included, so flowNumber-1 always indexes within it.
		int flowNumber = 0;
		for (int flowIdx = 0; flowIdx < flows.getChilds().size(); flowIdx++) {

			XMLNode flowNode = (XMLNode) flows.getChilds().elementAt(flowIdx);
			if ("#text".equals(flowNode.getNodeName())) {
				continue;
			}
			if (flowNode.getChilds() == null) {
				// A flow without children is skipped. Later flows are still listed.
				continue;
			}
			
			flowNumber++;
			// For example, the second listed flow with id "F1" gives the heading "4.2    流程F1".
			content = "\n4." + flowNumber
					+ "    流程" + flowNode.getAttrValue("id") + "\r\n"; 
			per.buildContent0(list, content);
		
			for (int stepIdx = 0; stepIdx < flowNode.getChilds().size(); stepIdx++) {
				XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(stepIdx);
				if ("#text".equals(actionNode.getNodeName())) {
					continue;
				}
				if (actionNode.getNodeName().equals("attributes")) {
					continue;
				}
				// A synthetic opStep node is built so the step can be shown as XML in the
				// document.
				XMLNode stepNode = new XMLNode();
				stepNode.setNodeName("opStep");
				stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
				// If the profile has no element for this action, an error is reported and the step
				// is still written without implClass.
				if (flowEditorProfile.getElement(actionNode.getNodeName()) != null) {
					stepNode.setAttrValue("implClass", flowEditorProfile.getElement(actionNode.getNodeName()).getImplClass());
				} else {
					super.reportProblem(IMarker.SEVERITY_ERROR,Messages.getString("MCIProjectDocumentBuilder.No_set_implement_class_for_OpStep[_4") + actionNode.getNodeName() + "]!", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// name is skipped because it already became id; x, y, width and height are layout
				// values.
				Enumeration keys = actionNode.getAttrs().keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					//跳过的key
					if (key.equals("name")) {
						continue;
					} else if (key.equals("x")) {
						continue;
					} else if (key.equals("y")) {
						continue;
					} else if (key.equals("width")) {
						continue;
					} else if (key.equals("height")) {
						continue;
					}
					stepNode.setAttrValue(key, actionNode.getAttrValue(key));
				}
				// When an action has no child list, its comment, XML and image are all skipped,
				// not only the transitions.
				if (actionNode.getChilds() == null) {
					continue;
				}
				for (int i = 0; i < actionNode.getChilds().size(); i++) {
					XMLNode transitionNode = (XMLNode) actionNode
							.getChilds().elementAt(i);
					if ("#text".equals(transitionNode.getNodeName())) {
						continue;
					}
					String dst = transitionNode.getAttrValue("dest");
					String idStr = transitionNode.getAttrValue("id");
					if (dst == null || idStr == null) {
						continue;
					}
					// Each transition with both attributes becomes one attribute on the step; for
					// example, id "0" with dest "end" gives on0Do="end".
					String key = new StringBuffer("on").append(idStr).append(
							"Do").toString();
					
					stepNode.setAttrValue(key, dst);
				}
				String comment = "";
				
				comment = actionNode.getDocument();
				// Only the first attribute whose ID is "states" contributes its value list to the
				// comment.
				Element element = flowEditorProfile.getElement(actionNode.getNodeName());
				Vector attrs = null;
				if (element != null) {
					attrs = element.getAttributes();
				}
				if (attrs != null) {
					for (int i = 0; i < attrs.size(); i++) {
						ElementAttribute elementAttr = (ElementAttribute) attrs.elementAt(i);
						if ("states".equals(elementAttr.getAttrID())) {
							comment += " "
									+ elementAttr.getValueListStr();
							break;
						}
					}
				}
				// The comment is emitted as its own text entry, just before the serialized step.
				content = "<!--" + comment + "-->";
				per.buildContent0(list,content);
				StringBuffer sBuff = new StringBuffer();
				stepNode.toXMLContent(0, sBuff); // to XMLContent
				per.buildContent0(list, sBuff.toString());
				
				// The whole flow is rendered, not only this step, so every step of a flow rewrites
				// the same image file and adds another image entry.
				VisualContentToImage visual = new VisualContentToImage();
				try {
					visual.setFlowEditorProfile(flowEditorProfile);
					visual.setXMLContent(flowNode);
				} catch (Exception e) {
					// A flow that cannot be loaded into the renderer is reported and its
					// remaining steps are skipped.
					reportProblem(IMarker.SEVERITY_ERROR, e.toString(), "");
					break;
				}
				visual.saveToImageFile(dstPath+"/flowImage"+flowNumber+".jpg",SWT.IMAGE_BMP);
				visual.isImageOK();
				per.buildContent2(list,dstPath+"/flowImage"+flowNumber+".jpg");
				// The slot is overwritten on each step with the same path; it records the file so
				// buildPdf can delete it.
				image[flowNumber-1] = dstPath+"/flowImage"+flowNumber+".jpg";
			}
		}
	}

	private void buildFormats()  {
		
		// Section 5 lists hosts only; the request check below adds nothing to the document.
		String content = "\n5.  报文定义\n";
		per.buildContent0(list, content);
		int hostNumber = 0;
		for (int hostIdx = 0; hostIdx < hostSettings.getChilds().size(); hostIdx++) {
			
			XMLNode hostNode = (XMLNode) hostSettings.getChilds().elementAt(hostIdx);
			if ("#text".equals(hostNode.getNodeName())) {
				continue;
			}
			String id = hostNode.getAttrValue("id");
			// Hosts are numbered in document order, skipping text nodes.
			hostNumber++;
			
			content = "5." + hostNumber + "   访问主机"+ id + "\r\n";
			per.buildContent0(list,content);
			XMLNode reqNode = hostNode.getChild("request");
			reqNode = reqNode.getChild("datas");
			// A request/datas node with children but no packageType is reported as an error; no
			// content is added either way.
			if ( reqNode != null && reqNode.getChilds() != null && reqNode.getChilds().size() > 0) {
				String pkgType = reqNode.getAttrValue("packageType");
				if (pkgType == null) {
					String msg = Messages
							.getString("MCIProjectDocumentBuilder.Error_Warnning_packageType_not_defined_for_host_[_100") + id + Messages.getString("MCIProjectDocumentBuilder.]__s_request_!_101");
					reportProblem(IMarker.SEVERITY_ERROR, msg, "");
				} 
			} 	
		}
	}

	/**
	 * Returns the current local time as a string for the report.
	 */
	private String getTime(){
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);

	 	// Year, month, day, hour, minute and second, each followed by its Chinese unit character,
	 	// with two-digit fields zero-padded.
	 	formatter.applyPattern("yyyy年MM月dd日HH时mm分ss秒");

		String time = formatter.format(date);
		return time;
	}
	/**
	 * Returns null when loading fails, after printing the stack trace.
	 */
	private XMLNode loadXMLContent(InputStream in) {
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		try {
			return (XMLNode)xmlLoader.loadXMLContent(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null if any profile or settings node fails to load, so callers must check the result
	 * before calling buildPdf.
	 */
	public static PdfPrjBuilder getInstance(IProject project) {
		
		PdfPrjBuilder builder = new PdfPrjBuilder();
		try {
			// Of the three editor profiles loaded here, the section builders use only
			// flowEditorProfile.
			builder.dataEditorProfile = IDEProfile.getEditorProfile(project,IDEConstance.DATA_DICTIONARY_PRF);
			builder.flowEditorProfile = IDEProfile.getEditorProfile(project,IDEConstance.SRV_FLOW_PRF);
			builder.serviceEditorProfile = IDEProfile.getEditorProfile(project,IDEConstance.SRV_SVC_PRF);
			builder.dataDictionary = IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE);			
			builder.flows = IDEContent.getSettingNode(project,IDEConstance.SRV_FLOW_FILE);
			builder.hostSettings = IDEContent.getSettingNode(project,IDEConstance.HOST_FILE);
			builder.packageType = IDEContent.getSettingNode(project,IDEConstance.PKG_TYPE_FILE);
			builder.services = IDEContent.getSettingNode(project,IDEConstance.SRV_SVC_FILE);			
			builder.channelSettings = IDEContent.getSettingNode(project,IDEConstance.CHANNEL_DEFINE);
			builder.formatDefsNode = IDEContent.getSettingNode(project,IDEConstance.MCI_FMTS_FILE);
			builder.dataTypeDefNode = IDEContent.getSettingNode(project,IDEConstance.DATA_TYPE_FILE);
			
			return builder;
		} catch (Exception e) {
			return null;
		}
	}
	
	
}
