/*
 * Fills a Word design-document template from one business-logic component XML file: buildDoc
 * parses the file into bizNode, writes the component's name, ID and description, then appends
 * sections for data, host formats, standalone formats, flow and services before saving. Most
 * section writers first return to the document start and search for their section heading, then
 * write by moving the document cursor and typing text, so the order of find, move and typeText
 * calls is what places values into table cells; buildSepFormats does no search of its own. The
 * section writers look things up in the data dictionary, package types and flow profile that only
 * getInstance loads. Lookup failures are reported through reportProblem and end or skip only the
 * affected part rather than the whole document.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.document.word.WordDocument;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.visualeditor.VisualContentToImage;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;

public class DocBIZBuilder extends AbstractBuilder{
	/**
	 * Target document, set by buildDoc and written by every section method; only buildFlow and
	 * buildFormats check it for null.
	 */
	WordDocument document=null;
	/**
	 * Path of the component file being documented; most reportProblem calls here pass it as the
	 * resource the problem belongs to.
	 */
	private String srcFileName=null;	
	
	/**
	 * Project data dictionary; buildData, addDataDefine and addFmtDataFieldDef resolve refId
	 * values against it with findChildNode.
	 */
	private XMLNode dataDictionary;
	private XMLNode hostSettings;
	/**
	 * Package-type definitions; buildHostAccessDef looks up a packageType here to get its
	 * attributes and dataAttributes lists.
	 */
	private XMLNode packageType;
	private XMLNode service;
	private XMLNode flow;
	
	private EditorProfile dataEditorProfile;
	/**
	 * Flow element profile; buildFlow reads each action's implementation class and states value
	 * list from it and hands it to the diagram renderer.
	 */
	private EditorProfile flowEditorProfile;
	private EditorProfile serviceEditorProfile;	

	
	private XMLLoader xmlLoader=null;
	
			
	
	/**
	 * Root of the parsed component file, set at the start of buildDoc; every section method reads
	 * its child nodes from it.
	 */
	private XMLNode bizNode;
	
	

	private IProject project;
	private XMLNode channelSettingsNode;
	

	

	
	
	/**
	 * Any exception in the main sequence saves whatever was written to errorMCITrxDocument.doc
	 * under dstPath and reports a problem; the final progress report runs in both cases.
	 */
	public void buildDoc(String srcFile,WordDocument doc){
		this.srcFileName=srcFile;
		this.document=doc;
		try{
			reportProgress("正在生成业务逻辑构件设计文档...",1);
				String filePath=dstPath;									
				
				// A null result makes the next line throw, which sends control to the catch block
				// that saves the partial document.
				bizNode=loadXMLContent(this.srcFileName);
				String trxCode = bizNode.getAttrValue("trxCode");
				String trxName = bizNode.getAttrValue("trxName");
				String trxDes = bizNode.getDocument();
				
				// find locates the EMPBIZID marker in the template so the component name is typed
				// at that spot.
				document.find("EMPBIZID");
				document.typeText(trxName);
							
				
				reportProgress("生成业务逻辑构件属性描述...",1);
				document.gotoFirst(1);
				document.find("构件基本属性");

				document.moveDown(5, 1);
				document.setStyle("正文");
				document.typeText(new StringBuffer().append(trxDes).toString());

				
				// Each titles array in this class holds one empty string more than the column
				// count passed to addTable; here five entries for four columns.
				String[] titles={"","","","",""};
				document.addTable(2,4,titles);
				
				
				// After the table is added the cursor goes back up into it and each moveRight(1,
				// 1) steps one cell, so the cells fill as: name label, name, description label, a
				// skipped cell, ID label, ID, then two empty cells, eight in all for two rows of
				// four.
				document.moveUp(5, 1);
				
				document.moveRight(1, 1);	
				document.typeText("构件名称");
				document.moveRight(1, 1);
				document.typeText(new StringBuffer().append(trxName).toString());
				
				
				document.moveRight(1, 1);	
				document.typeText("描述");
				
				document.moveRight(1, 1);
				
				document.moveRight(1, 1);	
				document.typeText("构件ID");


				document.moveRight(1, 1);
				document.typeText(new StringBuffer().append(trxCode).toString());
				
				
				document.moveRight(1, 1);
				document.typeText("");
				document.moveRight(1, 1);
				document.typeText("");
				
				
				// A third row is appended and its four cells are typed empty.
				document.insertRowsBelow(1);
				
				document.typeText("");
				document.moveRight(1, 1);
				document.typeText("");
				document.moveRight(1, 1);
				document.typeText("");
				document.moveRight(1, 1);
				document.typeText("");
				
				
				
				buildData();
				buildFormats();
				// Must run directly after buildFormats: it writes without searching for a heading,
				// so its output continues from the cursor position buildFormats leaves.
				buildSepFormats();
				
				buildFlow();
				
				buildServices();
				
				reportProgress("保存到文件",1);
				// With dstPath /out and trxCode T001 this gives /out/EMP业务逻辑构件_T001_详细设计文档.doc.
				String fileName=new StringBuffer(String.valueOf(filePath)).append("/EMP业务逻辑构件_").append(trxCode).append("_详细设计文档.doc").toString();
				saveFile(fileName);
		}			
		catch(Exception e){
			String fileName=new StringBuffer(String.valueOf(dstPath)).append("/errorMCITrxDocument.doc").toString();
			saveFile(fileName);
			e.printStackTrace();
			super
			.reportProblem(
					
							2,
							new StringBuffer(
									String.valueOf(Messages
											.getString("MCITrxDesignDocumentBuilder.Failed_to_build_the_mci_transaction_!_Exception___32"))) //$NON-NLS-1$
									.append(e).toString(), srcFileName);
		}
		
		
		reportProgress(
				Messages.getString("MCITrxDesignDocumentBuilder.Build_finished._5"),
				10); //$NON-NLS-1$
	}
	
	
	
	
	/**
	 * For each element child of the services node, writes a heading with its id, a three-column
	 * table of id, the element's tag name as the service type and its documentation, then the
	 * element serialized as XML text. Returns without touching the document when there is no
	 * services node or it has no children.
	 */
	private void buildServices() {
		reportProgress(
				Messages.getString("MCITrxDesignDocumentBuilder.Build_MCI_Transaction_Service_Description_6"),
				1); //$NON-NLS-1$
		
		XMLNode servicesNode=bizNode.getChild("services");		
		if(servicesNode==null||servicesNode.getChilds()==null){
			return;
		}
		
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages
				.getString("MCITrxDesignDocumentBuilder._u670D_u52A1_u5B9A_u4E49_35")); //$NON-NLS-1$
		
		for(int i=0;i<servicesNode.getChilds().size();i++){
			XMLNode serviceNode=(XMLNode)servicesNode.getChilds().elementAt(i);
			// Nodes named #text carry text rather than elements and are skipped.
			if("#text".equals(serviceNode.getNodeName())){
				continue;
			}
			String svcId=serviceNode.getAttrValue("id");
			
			document.moveDown(5, 1);
			document.setStyle(Messages.getString("MCITrxDesignDocumentBuilder._u6807_u9898_3_37")); //$NON-NLS-1$
			document.typeText(new StringBuffer().append(svcId).append("\r\n")
					.toString());
			
			document.setStyle(Messages.getString("MCITrxDesignDocumentBuilder._u6B63_u6587_40")); //$NON-NLS-1$
			String[] titles={
					Messages.getString("MCITrxDesignDocumentBuilder._u670D_u52A1ID_41"), //$NON-NLS-1$
					Messages.getString("MCITrxDesignDocumentBuilder._u670D_u52A1_u7C7B_u578B_42"), //$NON-NLS-1$
					Messages.getString("MCITrxDesignDocumentBuilder._u8BF4_u660E_43"),"" //$NON-NLS-1$
			};
			document.addTable(2, 3, titles);
			
			document.typeText(new StringBuffer().append(svcId)
					.toString());
			document.moveRight(1, 1);
			document.typeText(new StringBuffer().append(serviceNode.getNodeName()).toString());
			document.moveRight(1, 1);

			
			document.typeText(new StringBuffer().append(serviceNode.getDocument()).append("\r\n").toString());
			
			
			
			document.moveDown(5, 1);
			document.typeText(
					Messages.getString("MCITrxDesignDocumentBuilder._u5B9A_u4E49_u63CF_u8FF0_uFF1A_r_n_50")); //$NON-NLS-1$
			StringBuffer sBuff=new StringBuffer();
			// toXMLContent fills sBuff with the service element rendered as XML text, which is
			// typed verbatim after the definition label.
			serviceNode.toXMLContent(0,sBuff);
		
			document.typeText(new StringBuffer(String.valueOf(sBuff.toString())).append("\r\n").toString());
		}
		
	}
	
	
	
	
	
	/**
	 * Writes the flow section in one of two forms chosen by refToMainFlow: a local flow becomes
	 * one commented opStep XML element per action followed by a rendered diagram, while a
	 * referenced flow becomes a single line naming the refFlow node's refId.
	 */
	private void buildFlow() {
		if (document == null)
			return; // 没有文档		
		reportProgress(
				Messages.getString("MCITrxDesignDocumentBuilder.Build_MCI_Transaction_Flow_Description_7"),
				2); //$NON-NLS-1$
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages
				.getString("MCITrxDesignDocumentBuilder._u6D41_u7A0B_u5B9A_u4E49_54")); //$NON-NLS-1$
		document.moveDown(5, 1);
		document.setStyle(Messages
					.getString("MCITrxDesignDocumentBuilder._u6B63_u6587_55")); //$NON-NLS-1$	

		
		
		
		// Any value other than the exact string true, including a missing attribute, selects the
		// local flow.
		if(!"true".equals(bizNode.getAttrValue("refToMainFlow"))){
			XMLNode flowNode=bizNode.getChild("flow");
			if(flowNode==null){
				return;
			}
				
			if(flowNode.getChilds()==null){
				return;
			}		
			
			for(int k=0;k<flowNode.getChilds().size();k++){
				XMLNode actionNode=(XMLNode)flowNode.getChilds().elementAt(k);
				// attributes children and #text nodes are not actions, so they get no opStep.
				if(actionNode.getNodeName().equals("attributes")||"#text".equals(actionNode.getNodeName())){
					continue;
				}
				
				XMLNode stepNode=new XMLNode();
				stepNode.setNodeName("opStep");
				stepNode.setAttrValue("id", actionNode.getAttrValue("id"));
				// When the profile has no element for this tag a problem is reported, but the step
				// is still written, just without an implClass attribute.
				if(flowEditorProfile.getElement(actionNode.getNodeName())!=null){
					stepNode.setAttrValue("implClass", flowEditorProfile.getElement(actionNode.getNodeName()).getImplClass());
				}else{
					super.reportProblem(
							2,
							new StringBuffer(
									String.valueOf(Messages
											.getString("MCITrxDesignDocumentBuilder.No_set_implement_class_for_OpStep[_8"))).append(
									actionNode.getNodeName()).append("]!").toString(), "");
				}
				
				Enumeration keys=actionNode.getAttrs().keys();
				while(keys.hasMoreElements()){
					String key=(String)keys.nextElement();
					// Layout attributes are dropped; every other attribute of the action is copied
					// onto the opStep unchanged.
					if(key.equals("name")||key.equals("x")||key.equals("y")||key.equals("width")||key.equals("height")){
						
					}else{
						
						stepNode.setAttrValue(key, actionNode.getAttrValue(key));
						
					}
				}
				
				
				if(actionNode.getChilds()==null){
					continue;
				}			
				// Each child with both dest and id becomes an attribute named on<id>Do holding the
				// destination, so id OK with dest step2 gives onOKDo=step2; children lacking
				// either attribute add nothing.
				for(int j=0;j<actionNode.getChilds().size();j++){
					XMLNode transitionNode=(XMLNode)actionNode.getChilds().elementAt(j);
					String dst=transitionNode.getAttrValue("dest");
					String idStr=transitionNode.getAttrValue("id");
					if(dst==null||idStr==null){
						continue;
						}				
					String key=new StringBuffer("on").append(idStr).append("Do").toString();
					stepNode.setAttrValue(key, dst);
					
				}
				String comment="";				
				comment=actionNode.getDocument();
				// The comment is the action's documentation plus, when its profile element
				// declares a states attribute, that attribute's value list; only the first states
				// entry is used.
				Vector attrs=flowEditorProfile.getElement(actionNode.getNodeName())==null?null:flowEditorProfile.getElement(actionNode.getNodeName()).getAttributes();
				SINGLE:for(int i=0;attrs!=null&&i<attrs.size();i++){
					ElementAttribute elementAttr=(ElementAttribute)attrs.elementAt(i);
					
					if("states".equals(elementAttr.getAttrID())){
						comment=new StringBuffer(String.valueOf(comment)).append(" ").append(elementAttr.getValueListStr()).toString();
						break SINGLE;					
					}					
				}
				// The comment is typed before the XML so each step reads as a commented element in
				// the document.
				document.typeText(new StringBuffer("<!--").append(comment).append("-->").toString());
																
				StringBuffer sBuff=new StringBuffer();
				stepNode.toXMLContent(0,sBuff);
			
				document.typeText(new StringBuffer(String.valueOf(sBuff.toString())).append("\r\n").toString());
				
				
				
			}
			// The diagram is rendered from the same flowNode; if the renderer cannot be set up the
			// section ends without a picture.
			VisualContentToImage visual=new VisualContentToImage();
			
			try {				
				visual.setFlowEditorProfile(flowEditorProfile);
				visual.setXMLContent(flowNode);				
			} catch (Exception e) {
				return;
			}
			visual.saveToImageFile(new StringBuffer(String.valueOf(dstPath)).append("/flowImage.jpg").toString(),SWT.IMAGE_BMP);
			visual.isImageOK();
			// The image file is only an intermediate: it is inserted when it exists and deleted
			// afterwards in either case.
			File imageFile=new File(new StringBuffer(String.valueOf(dstPath)).append("/flowImage.jpg").toString());
			if(imageFile.exists()){
				document.addPicture(imageFile.getPath());
			}
			
			imageFile.delete();
			return;
		}else{
			// A referenced flow needs both a refFlow child and its refId; each missing piece is
			// reported against the component's trxCode and ends the section.
			XMLNode refFlowNode=bizNode.getChild("refFlow");
			if(refFlowNode==null){
				String msg = new StringBuffer(String.valueOf(Messages
						.getString(
								"MCITrxDesignDocumentBuilder.MCI_Transaction_Define_fine_[_59"))).append( //$NON-NLS-1$
						bizNode.getAttrValue(Messages
								.getString("MCITrxDesignDocumentBuilder.trxCode_60"))) //$NON-NLS-1$
						.append(Messages
								.getString("MCITrxDesignDocumentBuilder.]_refFlow_not_defined_!_61")).toString(); //$NON-NLS-1$
				
				super.reportProblem(2, msg, this.srcFileName);
				return;
			}
			String flowId=refFlowNode.getAttrValue("refId");
			if(flowId==null){
				String msg=new StringBuffer(String.valueOf(Messages
						.getString(
								"MCITrxDesignDocumentBuilder.Error_MCI_Transaction_Define_fine_[_64"))).append( //$NON-NLS-1$
						bizNode.getAttrValue("trxCode")) //$NON-NLS-1$
						.append(Messages
								.getString("MCITrxDesignDocumentBuilder.]_refFlow_node__s_refId_not_defined_!_66")).toString(); //$NON-NLS-1$
				super.reportProblem(2, msg, this.srcFileName);
				return;				
			}						
			document.typeText(new StringBuffer(String.valueOf(Messages.getString("MCITrxDesignDocumentBuilder._u5F15_u7528_u516C_u5171_u6D41_u7A0B_u5B9A_u4E49_uFF1A_68"))).append(flowId).append("\r\n").toString());//$NON-NLS-1$ //$NON-NLS-2$
		}
		
	}	

	


	/**
	 * Writes the data table with columns ID, name, type, default value and description. dataGroup
	 * and refCommData entries are written from the component file itself; any other entry is
	 * resolved by refId in the dictionary, unknown IDs are reported and skipped, and only
	 * dictionary entries whose access is private are listed. A row is inserted after each written
	 * entry so the next starts on a fresh row.
	 */
	private void buildData() {
		XMLNode datas=bizNode.getChild("datas");
		if(datas==null||datas.getChilds()==null){
			return;
		}
		reportProgress(
				Messages.getString("MCITrxDesignDocumentBuilder.Build_MCI_Transaction_Data_Description_11"),
				2); //$NON-NLS-1$
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("MCITrxDesignDocumentBuilder._u4EA4_u6613_u6570_u636E_u5B9A_u4E49_96")); //$NON-NLS-1$
		
		document.moveDown(5, 1);
		document.setStyle(Messages.getString("MCITrxDesignDocumentBuilder._u6B63_u6587_97")); //$NON-NLS-1$
		String[] titles={
			"数据ID","数据名称","类型设定", "缺省值","说明", //$NON-NLS-1$
			""
		};
		document.addTable(2, 5, titles);
		for(int i=0;i<datas.getChilds().size();i++){
			XMLNode refNode=(XMLNode)datas.getChilds().elementAt(i);	
			if("#text".equals(refNode.getNodeName())){
				continue;
			}
			String refId = refNode.getAttrValue("refId");
			// The default value comes from the component's reference node, not the dictionary
			// entry, and fills the fourth column.
			String defaultValue = refNode.getAttrValue("defaultValue");
			if("dataGroup".equals(refNode.getNodeName())){
				addDataDefine(refNode,defaultValue);
				document.insertRowsBelow(1);
				continue;
			}
			if("refCommData".equals(refNode.getNodeName())){
				addDataDefine(refNode,defaultValue);
				document.insertRowsBelow(1);
				continue;
			}
			XMLNode childNode = this.dataDictionary.findChildNode(refId);
			if(childNode==null){		
				String msg = 
							new StringBuffer(
									String.valueOf(Messages.getString("MCITrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_104"))).append(refId).append("]!").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					super.reportProblem(
							2, msg,  this.srcFileName);	
					continue;
			}
			// Entries with any other access value, including none, are skipped without a report.
			if(!"private".equals(childNode.getAttrValue("access"))){
				continue;
			}
			addDataDefine(childNode,defaultValue);
			document.insertRowsBelow(1);
		}
		
	}

	/**
	 * Writes one node into the current table row, choosing the layout by the node's tag and
	 * recursing for collection and group members. Members are passed a null default because only
	 * top-level references carry one.
	 */
	private void addDataDefine(XMLNode dictionaryNode,String defaultValue) {
		String nodeName=dictionaryNode.getNodeName();
		if(nodeName.equals("dataElement")||nodeName.equals("selectData")){
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("label"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("dataType"));
			document.moveRight(1, 1);
			document.typeText(defaultValue);
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getDocument());		
		}else if(nodeName.equals("dataCollection")){
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("label"));
			// moveRight(1, 3) skips the type and default columns so the documentation lands in the
			// description column.
			document.moveRight(1, 3);
			document.typeText(dictionaryNode.getDocument());
			
			for(int i=0;i<dictionaryNode.getChilds().size();i++){
				XMLNode aNode = (XMLNode)dictionaryNode.getChilds().elementAt(i);
				if("#text".equals(aNode.getNodeName())){
					continue;
				}
				document.insertRowsBelow(1);
				// Each member row starts with the collection ID and a dot, and the member's own ID
				// follows in the same cell; collection acct with member no reads acct.no.
				document.typeText(new StringBuffer(String.valueOf(dictionaryNode.getAttrValue("id"))).append(".").toString());
				addDataDefine(aNode,null);
			}		
		}else if("dataGroup".equals(nodeName)){
			// A group is framed by a start row and an end row carrying its name, with each member
			// on its own row between them.
			document.typeText(new StringBuffer("数据组 [").append(dictionaryNode.getAttrValue("name")).append("]").toString());
			for(int i=0;i<dictionaryNode.getChilds().size();i++){
				XMLNode aNode = (XMLNode)dictionaryNode.getChilds().elementAt(i);
				if("#text".equals(aNode.getNodeName())){
					continue;
				}
				document.insertRowsBelow(1);
				addDataDefine(aNode,null);
			}
			document.insertRowsBelow(1);
			document.typeText(new StringBuffer("数据组 [").append(dictionaryNode.getAttrValue("name")).append("] 结束").toString());
		}else if("refCommData".equals(nodeName)){
			// The reference ID goes in the first column and the fixed label in the last, four
			// cells to the right.
			document.typeText(dictionaryNode.getAttrValue("refId"));
			document.moveRight(1, 4);
			document.typeText("公共数据定义引用");
			document.insertRowsBelow(1);
		}else if(nodeName.equals("refData")){
			// An unknown refId is reported and nothing more is typed for this member.
			XMLNode dataNode = this.dataDictionary.findChildNode(dictionaryNode.getAttrValue("refId"));
			if(dataNode==null){
				super.reportProblem(2, new StringBuffer(String.valueOf(Messages.getString("MCITrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_104"))).append(dictionaryNode.getAttrValue("refId")).append("]!").toString(), this.srcFileName); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			document.typeText(dataNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dataNode.getAttrValue("label"));
			document.moveRight(1, 1);
			document.typeText(dataNode.getAttrValue("dataType"));
			document.moveRight(1, 1);
			document.typeText("");
			document.moveRight(1, 1);
			document.typeText(dataNode.getDocument());				
		}else if(nodeName.equals("selectData")){
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(new StringBuffer(" ").append(dictionaryNode.getAttrValue("label")).toString());
			document.moveRight(1, 1);
			document.typeText(new StringBuffer(" ").append(dictionaryNode.getAttrValue("dataType")).toString());
			document.moveRight(1, 1);
			document.typeText(new StringBuffer(" ").append(dictionaryNode.getDocument()).toString());
			if(dictionaryNode.getAttrValue("refDataColl")!=null){
				document.typeText(new StringBuffer(" ").append(dictionaryNode.getAttrValue("refDataColl")).toString());
			}
			if(dictionaryNode.getAttrValue("values")!=null){
				document.typeText(new StringBuffer(" ").append(dictionaryNode.getAttrValue("values")).toString());
			}
		}		
	}
	
	
	
	/**
	 * Writes each format child of the formats node as a heading, its documentation and, when it
	 * has a datas child, the same packet definition used for host requests. The host ID is passed
	 * empty, so problem messages from buildHostAccessDef carry an empty host name.
	 */
	private void buildSepFormats() {
		XMLNode fmtsNode=bizNode.getChild("formats");
		if(fmtsNode==null||fmtsNode.getChilds()==null){
			return;
		}
		for(int i=0;i<fmtsNode.getChilds().size();i++){
			XMLNode aNode=(XMLNode)fmtsNode.getChilds().elementAt(i);
			if("format".equals(aNode.getNodeName())){
				document.moveDown(5, 1);
				document.setStyle(Messages.getString("MCITrxDesignDocumentBuilder._u6807_u9898_3_114")); //$NON-NLS-1$
				document.typeText(new StringBuffer("报文定义：").append(aNode.getAttrValue("id")).append("\r\n")
						.toString());
				
				document.setStyle("正文");
				document.typeText(aNode.getDocument());
				XMLNode fmtNode=aNode.getChild("datas");
				if(fmtNode!=null){
					buildHostAccessDef(fmtNode,"");
				}
				
			}
		}
	}


	/**
	 * For each host child of hostAccess, writes a heading with the hostId followed by request and
	 * reply subsections; a subsection is written only when its node exists and has at least one
	 * child, and non-host children are skipped.
	 */
	private void buildFormats() {
		if (document == null)
			return; // 没有文档		
		reportProgress(
				Messages.getString("MCITrxDesignDocumentBuilder.Build_MCI_Transaction_Format_Description_12"),
				1); //$NON-NLS-1$
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("MCITrxDesignDocumentBuilder._u4EA4_u6613_u8BBF_u95EE_u4E3B_u673A_u53CA_u62A5_u6587_109")); //$NON-NLS-1$
		
		String trxID=bizNode.getAttrValue("trxCode");
		
		
		
		XMLNode hostAccessNode=bizNode.getChild("hostAccess");
		if(hostAccessNode==null||hostAccessNode.getChilds()==null){
			return;
		}		
		for(int i=0;i<hostAccessNode.getChilds().size();i++){
			XMLNode hostNode=(XMLNode)hostAccessNode.getChilds().elementAt(i);
			if(!"host".equals(hostNode.getNodeName())){
				continue;
			}
			String id=hostNode.getAttrValue("id");
			String hostId=hostNode.getAttrValue("hostId");
			
			
			document.moveDown(5, 1);
			document.setStyle(Messages.getString("MCITrxDesignDocumentBuilder._u6807_u9898_3_114")); //$NON-NLS-1$
			document.typeText(new StringBuffer(String.valueOf(Messages.getString("MCITrxDesignDocumentBuilder._u8BBF_u95EE_u4E3B_u673A_uFF1A_115"))).append(hostId).append("\r\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			
			if ( id.equals("default")) {
				id = "";
			}
			
			
			XMLNode reqNode=hostNode.getChild("request");
			if(reqNode!=null&&reqNode.getChilds()!=null&&reqNode.getChilds().size()>0){
				document.setStyle(Messages.getString("MCITrxDesignDocumentBuilder._u6807_u9898_4_120")); //$NON-NLS-1$
				document.typeText(Messages.getString("MCITrxDesignDocumentBuilder._u8BF7_u6C42_u62A5_u6587_uFF1A_r_n_121")); //$NON-NLS-1$

				document.setStyle(Messages.getString("MCITrxDesignDocumentBuilder._u6B63_u6587_122")); //$NON-NLS-1$
				document.typeText(Messages.getString("MCITrxDesignDocumentBuilder._u5F15_u7528_u62A5_u6587_u5934_uFF1A_123")); //$NON-NLS-1$
				String refHeadFlag=reqNode.getAttrValue("refToHead");
				// Only the exact value true writes a header reference, formed as hostId plus
				// ReqHeadFmt, so hostId CBS gives CBSReqHeadFmt; anything else writes the
				// alternative message text.
				if("true".equals(refHeadFlag)){
					document.typeText(new StringBuffer(String.valueOf(hostId)).append("ReqHeadFmt\r\n").toString()); //$NON-NLS-1$
				}else{
					document.typeText(Messages.getString("MCITrxDesignDocumentBuilder._u65E0_r_n_127")); //$NON-NLS-1$
				}
				buildHostAccessDef(reqNode,hostId);
			}
			
			XMLNode repNode=hostNode.getChild("reply");
			if(repNode!=null&&repNode.getChilds()!=null&&repNode.getChilds().size()>0){
				document.moveDown(5, 1);
				document.setStyle(Messages.getString("MCITrxDesignDocumentBuilder._u6807_u9898_4_162")); //$NON-NLS-1$
				document.typeText(Messages.getString("MCITrxDesignDocumentBuilder._u54CD_u5E94_u62A5_u6587_uFF1A_r_n_163")); //$NON-NLS-1$

				document.setStyle(Messages.getString("MCITrxDesignDocumentBuilder._u6B63_u6587_164")); //$NON-NLS-1$
				document.typeText(Messages.getString("MCITrxDesignDocumentBuilder._u5F15_u7528_u62A5_u6587_u5934_uFF1A_165")); //$NON-NLS-1$
				String refHeadFlag=repNode.getAttrValue("refToHead");
				if("true".equals(refHeadFlag)){
					document.typeText(new StringBuffer(String.valueOf(hostId)).append("RepHeadFmt\r\n").toString()); //$NON-NLS-1$
				}else{
					document.typeText(Messages.getString("MCITrxDesignDocumentBuilder._u65E0_r_n_169")); //$NON-NLS-1$
				}
				buildHostAccessDef(repNode,hostId);
			}			
		}

	}
	
	
	/**
	 * Writes the packet definition for a request, reply or format node: the packet type, each
	 * package-level attribute value, then a three-column table of fields. Three checks come first,
	 * each reported and ending the method: the node has a packageType, that type exists in the
	 * package-type definitions, and it sets fmtGenClass. Exceptions while writing are reported
	 * with the host ID instead of propagating, so the caller carries on with its next section.
	 */
	private void buildHostAccessDef(XMLNode reqNode,String hostId) {
		String pkgType=reqNode.getAttrValue("packageType");
		if(pkgType==null){
			String msg=new StringBuffer(String.valueOf(Messages
					.getString("MCITrxDesignDocumentBuilder.Error_Warnning_packageType_not_defined_for_host_[_129"))).append( //$NON-NLS-1$
					hostId).append(Messages
					.getString("MCITrxDesignDocumentBuilder.]__s_request_!_130")).toString(); //$NON-NLS-1$
			super.reportProblem(2, msg, this.srcFileName);
			return;
		}
		
		document.typeText("报文定义\r\n");
		document.typeText(new StringBuffer("报文类型：").append(pkgType).append("\r\n")
				.toString());
		XMLNode pkgNode=this.packageType.findChildNode(pkgType);
		if(pkgNode==null){
			String msg=new StringBuffer(String.valueOf(Messages
					.getString("MCITrxDesignDocumentBuilder.Error_Unknown_package_type_[_135"))).append( //$NON-NLS-1$
					pkgType).append(Messages
					.getString("MCITrxDesignDocumentBuilder.]_for_host_[_136")).append(hostId).append(Messages.getString("MCITrxDesignDocumentBuilder.]__s_request_!_137")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			super.reportProblem(2, msg, this.srcFileName);
			return;
		}
		String fmtBuilderClass=pkgNode.getAttrValue("fmtGenClass");
		if(fmtBuilderClass==null){
			String msg=new StringBuffer(String.valueOf(Messages
					.getString("MCITrxDesignDocumentBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_140"))).append( //$NON-NLS-1$
					pkgType).append("]!").toString(); //$NON-NLS-1$
			super.reportProblem(2, msg, this.srcFileName);
			return;			
		}	
		
		try{
			
			// 属性内容 
			document.typeText("报文属性定义：\r\n");
			
			XMLNode attrs=pkgNode.getChild("attributes");
			// Each package attribute definition names a key through its id; the printed value is
			// the node's attribute under that key, and String.valueOf prints null when the node
			// does not set it.
			for(int j=0;j<attrs.getChilds().size();j++){
				XMLNode attr=(XMLNode)attrs.getChilds().elementAt(j);
				if("#text".equals(attr.getNodeName())){
					continue;
				}
				document.typeText(new StringBuffer(String.valueOf(
						attr.getAttrValue("name"))).append(": ").toString());
				document.typeText(new StringBuffer(String.valueOf(
						reqNode.getAttrValue(attr.getAttrValue("id")))).append("\r\n").toString());
			}
			
			
			XMLNode fieldAttrs = pkgNode.getChild("dataAttributes");
			
			
			String[] fieldNames={
					"数据ID","数据名称", "属性设定" , ""};
			// addFmtDataFieldDef fills the ID, name and settings columns of this table row by row.
			document.addTable(2,3,fieldNames);
			
			addFmtDataFieldDef(reqNode, fieldAttrs);
			
			return;			
		}catch(Exception e){
			String msg=new StringBuffer(String.valueOf(Messages
					.getString("MCITrxDesignDocumentBuilder.Error_failed_to_build_request_fmt_for_host_[_158"))).append( //$NON-NLS-1$
					hostId).append("] Exception: ").append(e).toString(); //$NON-NLS-1$
			super.reportProblem(2, msg, this.srcFileName);
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the field table from the node's children, recursing into dataGroup children so nested
	 * groups appear between start and end marker rows; children other than dataGroup and refData
	 * add no row.
	 */
	private void addFmtDataFieldDef(XMLNode reqNode, XMLNode fieldAttrs) {
		for(int k=0;k<reqNode.getChilds().size();k++){
			XMLNode reqField=(XMLNode)reqNode.getChilds().elementAt(k);
			if("#text".equals(reqField.getNodeName())){
				continue;
			}
			String dataName=reqField.getNodeName();
			if("dataGroup".equals(dataName)){
				document.typeText("数据分组开始");
				// The group's own attribute settings go two cells over, in the settings column,
				// before its members start on a new row.
				document.moveRight(1,2);
				addAttrDefine(reqField,fieldAttrs );
				document.insertRowsBelow(1);
				addFmtDataFieldDef(reqField,fieldAttrs );
				document.typeText("数据分组结束");	
				document.insertRowsBelow(1);							
			}else if("refData".equals(dataName)){	
				String refId=reqField.getAttrValue("refId");
				document.typeText(refId);
				document.moveRight(1, 1);
				try{
					// Only the part after the first dot is looked up, so common.acctNo is found as
					// acctNo while the first cell keeps the full ID.
					int idx=refId.indexOf('.');
					if(idx!=-1){
						refId=refId.substring(idx+1);
					}		
					
					XMLNode childNode = this.dataDictionary.findChildNode(refId);				
					document.typeText(childNode.getAttrValue("label"));
				}catch(Exception e){
					// the label cell stays empty when the data is not in the dictionary
				}
				document.moveRight(1, 1);				
				addAttrDefine(reqField, fieldAttrs);	
				document.insertRowsBelow(1);
			}			
		}		
	}
	
	/**
	 * Writes name=value lines into the current cell for each field attribute the package defines
	 * and the node actually sets; unset attributes are left out rather than printed empty.
	 */
	private void addAttrDefine(XMLNode refNode,XMLNode fieldAttrs) {
		for(int j=0;j<fieldAttrs.getChilds().size();j++){
			XMLNode attr=(XMLNode)fieldAttrs.getChilds().elementAt(j);
			if("#text".equals(attr.getNodeName())){
				continue;
			}
			String attrValue = refNode.getAttrValue(attr.getAttrValue("id"));
			if(attrValue==null){
				continue;
			}			
			document.typeText(new StringBuffer(String.valueOf(
					attr.getAttrValue("name"))).append("=").toString());
			document.typeText(new StringBuffer(String.valueOf(attrValue)).append("\r\n").toString());
		}		
	}	
	
	
	/**
	 * Save failures are printed and reported as a problem.
	 */
	private void saveFile(String fileName) {
		try{
			
			document.saveAs(fileName);
			
		}catch(Exception e){
			e.printStackTrace();
			super.reportProblem(2, "Failed to save document ["+fileName+"] Exception: "+e, this.srcFileName);
		}			
	}

	/**
	 * Creates a builder with the project's profiles and setting nodes loaded, several of them for
	 * the given groupId. Any exception while loading makes it return null, so callers must check
	 * the result before use.
	 */
	public static DocBIZBuilder getInstance(IProject project,String groupId){
		DocBIZBuilder builder=new DocBIZBuilder();
		try{
			builder.project=project;
			builder.dataEditorProfile=IDEProfile.getEditorProfile(project,IDEConstance.DATA_DICTIONARY_PRF);			
			builder.flowEditorProfile=ModuleUtility.getActionFlowProfile(project);
			builder.serviceEditorProfile=ModuleUtility.getServiceProfile(project);
			
			builder.dataDictionary=IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			builder.flow=IDEContent.getSettingNode(project,groupId, IDEConstance.SRV_FLOW_FILE);			
			
			builder.hostSettings=IDEContent.getSettingNode(project, groupId, IDEConstance.HOST_FILE);
			builder.packageType=ModuleUtility.getPackageTypeNode(project);
			
			builder.channelSettingsNode = IDEContent.getSettingNode(project,groupId,IDEConstance.CHANNEL_DEFINE);
			
		}catch(Exception e){
			
			return null;
		}		
		
		return builder;
		
	}		
}
