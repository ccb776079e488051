/*
 * Fills a Word design document for a project from its settings trees and editor profiles, writing
 * each part under a heading that already exists in the document. getInstance loads the data
 * dictionary, flow, host, package type, service, channel, format and data type trees plus three
 * editor profiles into fields. buildDoc then stores the WordDocument and calls the section writers
 * in a fixed order before saving under dstPath. Most writers search from the start of the document
 * for their heading text, move down, then type paragraphs or fill tables cell by cell with
 * typeText, moveRight and insertRowsBelow, so the cursor one write leaves is where the next
 * begins. The two statistics sections also scan transaction files on disk: MCI transactions fill
 * an op list and record, for each flow step type, the ops that use it, and HTML transactions fill
 * a list of their JSP and service op references.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.document.word.WordDocument;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.visualeditor.VisualContentToImage;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;

/**
 * Holds the loaded trees and the working lists in instance fields, so the section writers share
 * state through the fields rather than through parameters.
 */
public class DocPrjBuilder extends AbstractBuilder {
	/**
	 * Settings trees loaded by getInstance; each section writer walks the children of one of them,
	 * skipping #text nodes, and dataDictionary is also where data refIds are resolved while other
	 * sections are written.
	 */
	private XMLNode dataDictionary, hostSettings, packageType, services, flows,dataTypeDefNode;

	/**
	 * Editor profiles loaded by getInstance: flowEditorProfile supplies step implementation
	 * classes, states value lists, the step catalogs and the children allowed in a flow, while
	 * serviceEditorProfile supplies the service catalogs.
	 */
	private EditorProfile dataEditorProfile, flowEditorProfile, serviceEditorProfile;

	/**
	 * Channel tree written by buildChannelSetting; each channel contributes a session data table
	 * and a service reference table.
	 */
	private XMLNode channelSettings;

	/**
	 * Project root folder; buildOpStatistic and buildHtmlTrxStatistic append designFiles subfolder
	 * paths to it and turn backslashes into slashes before scanning.
	 */
	private String projectRootPath;

	/**
	 * Working lists rebuilt on each run: opStepList holds one node per step type allowed in a
	 * flow, each with a refInOp list; opList holds one node per MCI transaction and htmlOpList one
	 * per HTML transaction. opStepList must exist before scanMCIOpList runs, because registOpStep
	 * updates it.
	 */
	private Vector opStepList = null, opList = null, htmlOpList = null;

	/**
	 * Target of every write; buildDoc sets it before any section runs. Most section writers return
	 * at once when it is null.
	 */
	private WordDocument document;

	/**
	 * Format definitions tree; buildSepFormats writes one section for each child named format.
	 */
	private XMLNode formatDefsNode;

	/**
	 * Writes every section into doc and saves it under dstPath. An exception from any section
	 * stops the remaining sections; the partly filled document is then saved under an error name
	 * and the failure is reported. The final progress report is sent on both paths.
	 */
	public void buildDoc(WordDocument doc) {

		document = doc;
		try {
			String filePath = dstPath;

			// The order matters: buildCommData continues from where buildData leaves the cursor,
			// and buildSepFormats continues from where buildFormats leaves it. Neither of the two
			// searches for its own heading.
			buildDataType();
			buildData();
			buildCommData();
			buildCommonFlow();
			buildFormats();// 内部完成是否有报文划分
			buildSepFormats();// 独立报文

			// build services
			buildServices();

			// build channel descriptions
			buildChannelSetting();
			buildOpStepProfile();
			buildServiceProfile();
			buildOpStatistic();
			buildHtmlTrxStatistic();

			// The output name is dstPath followed directly by two message texts, with no separator
			// added by the code.
			String fileName = filePath + Messages.getString("MCIProjectDocumentBuilder./MCI_u9879_u76EE_1")
					+Messages.getString("MCIProjectDocumentBuilder.__u8BBE_u8BA1_u6587_u6863.doc_2"); //$NON-NLS-1$

			saveFile(fileName);
		} catch (Exception e) {
			// The error copy goes to a fixed file name under dstPath and holds whatever sections
			// were written before the exception.
			String fileName = dstPath + "/errorMCIPrjDocument.doc";
			saveFile(fileName);
			e.printStackTrace();
			super.reportProblem(
					2,
					Messages.getString("MCIProjectDocumentBuilder.Failed_to_build_the_MCI_Project_!_Exception___3") //$NON-NLS-1$
							+ e, ""); //$NON-NLS-1$
		}
		// Reached after both the normal and the error path, with a value of 10 where the section
		// writers report 1.
		reportProgress(Messages.getString("MCIProjectDocumentBuilder.Bulid_finished_!_1"), 10); //$NON-NLS-1$
	}

	/**
	 * Writes one block per service: the id as a heading, a one-row table, then the service node's
	 * full XML text. Nothing is written when the services tree or its child list is null.
	 */
	private void buildServices() {

		if (document == null)
			return;

		if (services == null || services.getChilds() == null)
			return;

		reportProgress(Messages.getString("MCIProjectDocumentBuilder.Buidl_MCI_Common_Service_Description_2"), 1); //$NON-NLS-1$

		// Searches from the start of the document for the section heading and moves down from it,
		// as the other heading-based sections do.
		document.moveToHome();

		document.gotoFirst(1);

		document.find(Messages.getString("MCIProjectDocumentBuilder._u516C_u5171_u670D_u52A1_u5B9A_u4E49_5")); //$NON-NLS-1$
		document.moveDown(5, 1);

		for(int i=0;i<services.getChilds().size();i++){
			XMLNode serviceNode=(XMLNode) services.getChilds().elementAt(i);
		  // Text nodes between the service elements are skipped.
		  if("#text".equals(serviceNode.getNodeName())) continue;
			
      String svcId =serviceNode.getAttrValue("id");
      document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6807_u9898_2_7")); //$NON-NLS-1$
      document.typeText(svcId+"\r\n");
      
      document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6B63_u6587_10")); //$NON-NLS-1$
      String[] titles=new String[4];
      titles[0]=Messages.getString("MCIProjectDocumentBuilder._u670D_u52A1ID_11"); //$NON-NLS-1$
      titles[1]=Messages.getString("MCIProjectDocumentBuilder._u670D_u52A1_u7C7B_u578B_12"); //$NON-NLS-1$
      titles[2]=Messages.getString("MCIProjectDocumentBuilder._u8BF4_u660E_13"); //$NON-NLS-1$
      titles[3]=""; //$NON-NLS-1$
      
      // The single data row holds the id, then the element's tag name as the service type, then
      // its documentation.
      document.addTable(2,3,titles);
			document.typeText(svcId);
			document.moveRight(1,1);
			document.typeText(serviceNode.getNodeName());
			document.moveRight(1,1);

			String doc=serviceNode.getDocument();
			document.typeText(doc+"\r\n");
			
			// Moves down past the table before the definition text is typed.
			document.moveDown(5,1);

      document.typeText(Messages.getString("MCIProjectDocumentBuilder._u5B9A_u4E49_u63CF_u8FF0_uFF1A_r_n_20")); //$NON-NLS-1$
      StringBuffer sBuff=new StringBuffer();
      // The whole service node is serialised into sBuff by toXMLContent with a first argument of
      // 0, and the result is typed as one block of plain text.
      serviceNode.toXMLContent(0,sBuff);
      document.typeText(sBuff.toString()+"\r\n");
		}

	}

	/**
	 * Writes each shared flow as a list of opStep XML elements, each preceded by an XML comment,
	 * then embeds a picture of the flow. A flow with no children is skipped, and the flows after
	 * it are still written.
	 */
	private void buildCommonFlow() {
		if (document == null)
			return;

		reportProgress(Messages.getString("MCIProjectDocumentBuilder.Buidl_MCI_Common_Flow_Description_3"), 1); //$NON-NLS-1$

		document.moveToHome();

		document.gotoFirst(1);
		document.find(Messages.getString("MCIProjectDocumentBuilder._u516C_u5171_u6D41_u7A0B_u5B9A_u4E49_22")); //$NON-NLS-1$
		document.moveDown(5, 1);

		document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6B63_u6587_23")); //$NON-NLS-1$
		// Each shared flow gets a heading with its id, its steps as opStep XML, then a picture of
		// the flow.
		for (int n = 0; n < flows.getChilds().size(); n++) {// for每个流程
			XMLNode flowNode = (XMLNode) flows.getChilds().elementAt(n);

			if ("#text".equals(flowNode.getNodeName()))
				continue;

			// A flow without child nodes gets no heading, no steps and no picture.
			if (flowNode.getChilds() == null)
				continue;

			document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6807_u9898_2_24")); //$NON-NLS-1$
			document.typeText(Messages.getString("MCIProjectDocumentBuilder._u6D41_u7A0B_uFF1A_25") + flowNode.getAttrValue("id") + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6B63_u6587_28")); //$NON-NLS-1$
			for (int k = 0; k < flowNode.getChilds().size(); k++) {// for每个操作步骤
				XMLNode actionNode = (XMLNode) flowNode.getChilds()
						.elementAt(k);

				if ("#text".equals(actionNode.getNodeName()))
					continue;

				if (actionNode.getNodeName().equals("attributes")) // 不需要生成属性的文档要将这些属性去掉  //$NON-NLS-1$
					continue;

				// A fresh opStep node is assembled for each step: id from the step's name
				// attribute, implClass from the flow profile's element with the same tag, then the
				// step's remaining attributes and one on...Do attribute per transition.
				XMLNode stepNode = new XMLNode();
				stepNode.setNodeName("opStep"); //$NON-NLS-1$
				stepNode.setAttrValue("id", actionNode.getAttrValue("name")); //$NON-NLS-1$ //$NON-NLS-2$

				// A step tag that the flow profile lacks is reported, and its opStep is still
				// written, without implClass.
				if (flowEditorProfile
						.getElement(actionNode.getNodeName()) != null)
					stepNode.setAttrValue("implClass", flowEditorProfile //$NON-NLS-1$
							.getElement(actionNode.getNodeName())
							.getImplClass());
				else
					super
							.reportProblem(
									2,
									Messages.getString("MCIProjectDocumentBuilder.No_set_implement_class_for_OpStep[_4") //$NON-NLS-1$
											+ actionNode.getNodeName()
											+ "]!", ""); //$NON-NLS-1$ //$NON-NLS-2$
				Enumeration keys = actionNode.getAttrs().keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					// These five keys are left out of the opStep; every other attribute of the
					// step is copied unchanged.
					if (key.equals("name") || key.equals("x") || key.equals("y")
							|| key.equals("width") || key.equals("height")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						continue;

					stepNode.setAttrValue(key, actionNode.getAttrValue(key));
				}
				// now we can insert one stepImpl node.

				if (actionNode.getChilds() == null)
					continue;

				for (int j = 0; j < actionNode.getChilds().size(); j++) {
					XMLNode transitionNode = (XMLNode) actionNode.getChilds()
							.elementAt(j);
					if ("#text".equals(transitionNode.getNodeName())) continue; //$NON-NLS-1$

					String dst = transitionNode.getAttrValue("dest"); //$NON-NLS-1$
					String idStr = transitionNode.getAttrValue("id"); //$NON-NLS-1$

					// A transition that lacks either dest or id adds nothing to the opStep.
					if (dst == null || idStr == null) continue;

					// Each transition becomes an attribute named from its id; for example, id 2
					// with dest checkOk gives the opStep on2Do="checkOk".
					String key = "on" + idStr + "Do"; //$NON-NLS-1$ //$NON-NLS-2$
					stepNode.setAttrValue(key, dst);
				}// for transition

				String comment = ""; //$NON-NLS-1$
				// The XML comment text is the step's documentation, followed by a space and the
				// value list of the profile attribute with id states when the element defines one.
				// Only the first such attribute is used.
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
						if ("states".equals(elementAttr.getAttrID())) { //$NON-NLS-1$
							comment = comment + " " //$NON-NLS-1$
									+ elementAttr.getValueListStr();
							break;
						}
					}
				}

				// The comment is typed first, then the opStep XML as plain text, with a line break
				// after the XML.
				document.typeText("<!--" + comment + "-->"); //$NON-NLS-1$ //$NON-NLS-2$

				StringBuffer sBuff = new StringBuffer();
				stepNode.toXMLContent(0, sBuff);
				document.typeText(sBuff.toString() + "\r\n"); //$NON-NLS-1$

			}// for opStep

			// insert an operations flow images

			VisualContentToImage visual = new VisualContentToImage();
			// A failure while preparing the flow image is reported, and this flow gets no picture.
			// The flows after it are still written.
			try {
				// start generate the trx flow

				visual.setFlowEditorProfile(flowEditorProfile);
				// Only these two setup calls are inside the try, so a failure while saving or
				// inserting the picture is not handled here and reaches buildDoc.
				visual.setXMLContent(flowNode);
			} catch (Exception e) {
				e.printStackTrace();
				super.reportProblem(2, "Failed to build image for flow [" //$NON-NLS-1$
						+ flowNode.getAttrValue("id") + "] Exception: " + e, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				continue;
			}

			// The image is written in SWT's BMP format to one fixed path under dstPath, inserted,
			// then deleted, so every flow reuses the same file name.
			visual.saveToImageFile(dstPath + "/flowImage.jpg", //$NON-NLS-1$
					SWT.IMAGE_BMP);
			visual.isImageOK();
			document.addPicture(dstPath + "/flowImage.jpg"); //$NON-NLS-1$

			document.typeText("\r\n"); //$NON-NLS-1$

			File imageFile = new File(dstPath + "/flowImage.jpg"); //$NON-NLS-1$
			imageFile.delete();

		}// for flows
	}

	/**
	 * Writes each dataType child of the data type tree as a heading with its name, lines for its
	 * id, converter class, validator class and documentation, then a table of its attr children.
	 * Children with other names are skipped without a report.
	 */
	private void buildDataType() {
		if (document == null)
			return;

		reportProgress(Messages.getString("MCIProjectDocumentBuilder.Buidl_MCI_Data_Type_Description_7"), 1); //$NON-NLS-1$

		document.moveToHome();

		document.gotoFirst(1);
		document.find(Messages.getString("MCIProjectDocumentBuilder._u6570_u636E_u7C7B_u578B_u5B9A_u4E49_54")); //$NON-NLS-1$
		document.moveDown(5, 1);

		for(int i=0;i<dataTypeDefNode.getChilds().size();i++){
			XMLNode node = (XMLNode) dataTypeDefNode.getChilds().elementAt(i);
			

			if (!"dataType".equals(node.getNodeName()))
				continue;
			
			document.setStyle("标题 3");//$NON-NLS-1$
			document.typeText(node.getAttrValue("name")+"\r\n");			 //$NON-NLS-1$ 
			document.setStyle("正文"); //$NON-NLS-1$
			document.typeText("数据类型ID:\t"); //$NON-NLS-1$
			document.typeText(node.getAttrValue("id"));//$NON-NLS-1$
			document.typeText("\r\n");//$NON-NLS-1$
			document.typeText("类型转换类:\t");	 //$NON-NLS-1$
			document.typeText(node.getAttrValue("convertorClass"));//$NON-NLS-1$
			document.typeText("\r\n");//$NON-NLS-1$
			
			document.typeText("类型校验类:\t");//$NON-NLS-1$
			document.typeText(node.getAttrValue("validatorClass"));//$NON-NLS-1$
			document.typeText("\r\n");//$NON-NLS-1$
			
			document.typeText("说明:\r\n");//$NON-NLS-1$
			document.typeText(node.getDocument());
			document.typeText("\r\n属性定义：\r\n");//$NON-NLS-1$			
			XMLNode attrsNode = node.getChild("attributes"); //$NON-NLS-1$

			// An attributes child with no children leaves only the label line, and the table and
			// the trailing moveDown below are skipped.
			if (attrsNode.getChilds().size() == 0) {
				continue;
			}
			
			
		    String[] title=new String[3];
		    title[0]="属性ID";    //$NON-NLS-1$
		    title[1]="属性名称";    //$NON-NLS-1$
		    title[2]="说明";    //$NON-NLS-1$
			
			document.addTable(2,3,title);

			// Only attr children fill rows: id, name and documentation. The next entry is typed
			// straight after insertRowsBelow, so each call opens the row that the following attr
			// fills.
			for (int k = 0; k < attrsNode.getChilds().size(); k++) {
				XMLNode attrNode = (XMLNode) attrsNode.getChilds().elementAt(k);
				if (!"attr".equals(attrNode.getNodeName())) //$NON-NLS-1$
					continue;

				document.typeText(attrNode.getAttrValue("id"));// id
				document.moveRight(1, 1);
				document.typeText(attrNode.getAttrValue("name"));// name
				document.moveRight(1, 1);
				document.typeText(attrNode.getDocument());
				document.insertRowsBelow(1);
			}
			
			// Leaves the table before the next dataType heading is typed.
			document.moveDown(5, 1);
			document.typeText("\r\n"); //$NON-NLS-1$
		}

	}

	/**
	 * Continues from the cursor that buildData leaves. It moves below the dictionary table, adds a
	 * heading for common data and fills a reference table from the dictionary's CommonData child
	 * through buildDataRefTable.
	 */
	private void buildCommData() {
		document.moveDown(5, 1);
		document.setStyle("标题 2"); //$NON-NLS-1$
		document.typeText("公共数据定义\r\n"); //$NON-NLS-1$
		document.setStyle("正文"); //$NON-NLS-1$

		XMLNode commDataNode = dataDictionary.getChild("CommonData"); //$NON-NLS-1$

		// create data define inner grid
		buildDataRefTable(commDataNode);

		document.moveDown(5, 1);

	}

	/**
	 * Fills one or more rows of the four-column reference table for one node, with defaultValue in
	 * the last column of a plain element. The caller inserts the row after the first one. Nested
	 * rows are opened here with insertRowsBelow before each child, and every child is written with
	 * a null default.
	 */
	private void addDataDefine(XMLNode dictionaryNode,String defaultValue) {

		String nodeName = dictionaryNode.getNodeName();

		// Plain elements fill all four cells: id, label, data type and the default value.
		if (nodeName.equals("dataElement") || nodeName.equals("selectData")) { //$NON-NLS-1$ //$NON-NLS-2$
			document.typeText(dictionaryNode.getAttrValue("id")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getAttrValue("label")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getAttrValue("dataType")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(defaultValue);
		} else if (nodeName.equals("dataCollection")) { //$NON-NLS-1$
			document.typeText(dictionaryNode.getAttrValue("id")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getAttrValue("label")); //$NON-NLS-1$

			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dictionaryNode.getChilds()
						.elementAt(i);

				if ("#text".equals(aNode.getNodeName())) { //$NON-NLS-1$
					continue;
				}

				document.insertRowsBelow(1);
				document.typeText(dictionaryNode.getAttrValue("id")+"."); //$NON-NLS-1$ //$NON-NLS-2$
				addDataDefine(aNode,null);
			}
		} else if ("dataGroup".equals(nodeName)) { //$NON-NLS-1$
			document.typeText("数据组 ["+ dictionaryNode.getAttrValue("name") //$NON-NLS-1$ //$NON-NLS-2$
					+ "]"); //$NON-NLS-1$

			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dictionaryNode.getChilds()
						.elementAt(i);

				if ("#text".equals(aNode.getNodeName())) { //$NON-NLS-1$
					continue;
				}

				document.insertRowsBelow(1);
				addDataDefine(aNode,null);
			}

			document.insertRowsBelow(1);
			document.typeText("数据组 [" //$NON-NLS-1$
					+ dictionaryNode.getAttrValue("name") + "] 结束"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ("refCommData".equals(nodeName)) { //$NON-NLS-1$
			document.typeText(dictionaryNode.getAttrValue("refId")); //$NON-NLS-1$
			document.moveRight(1, 3);
			document.typeText("公共数据定义引用"); //$NON-NLS-1$
			document.insertRowsBelow(1);
		} else if (nodeName.equals("refData")) { //$NON-NLS-1$
			XMLNode dataNode = dataDictionary.findChildNode(dictionaryNode
					.getAttrValue("refId")); //$NON-NLS-1$
			if (dataNode == null) {
				return;
			}

			document.typeText(dataNode.getAttrValue("id")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dataNode.getAttrValue("label")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dataNode.getAttrValue("dataType")); //$NON-NLS-1$
			document.moveRight(1, 1);

			//TODO：默认值
			document.typeText("");
		}

	}

	/**
	 * Fills the dictionary table with one row per top-level entry; a dataGroup gets a row with its
	 * name followed by one row per member. Entries go through the one-argument addDataDefine, so
	 * the last column holds documentation rather than a default value.
	 */
	private void buildData() {

		reportProgress(Messages.getString("MCIProjectDocumentBuilder.Buidl_MCI_Data_Description_8"), 1); //$NON-NLS-1$

		document.moveToHome();

		document.gotoFirst(1);
		document.find(Messages.getString("MCIProjectDocumentBuilder._u6570_u636E_u5B57_u5178_u5B9A_u4E49_74")); //$NON-NLS-1$
		document.moveDown(5, 1);

		document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6B63_u6587_75")); //$NON-NLS-1$

		// define sub title
		String[] titles = new String[5];
    titles[0]=Messages.getString("MCIProjectDocumentBuilder._u540D_u79F0_76"); //$NON-NLS-1$
    titles[1]=Messages.getString("MCIProjectDocumentBuilder._u4E2D_u6587_u540D_u79F0_77"); //$NON-NLS-1$
    titles[2]=Messages.getString("MCIProjectDocumentBuilder._u7C7B_u578B_78"); //$NON-NLS-1$
    titles[3]=Messages.getString("MCIProjectDocumentBuilder._u63CF_u8FF0_79"); //$NON-NLS-1$
    titles[4]=""; //$NON-NLS-1$
    
    document.addTable(2,4,titles);

		XMLNode childNode;
		for (int i = 0; i < dataDictionary.getChilds().size(); i++) {

			childNode = (XMLNode) dataDictionary.getChilds().elementAt(i);
			if ("#text".equals(childNode.getNodeName())) //$NON-NLS-1$
				continue;

			if (childNode == null) {
				// show error messages
				String msg = Messages.getString("MCIProjectDocumentBuilder.MCI_dictionary__file_error__!_81"); //$NON-NLS-1$
				super.reportProblem(2, msg, ""); //$NON-NLS-1$

			} else {
				// A group row holds only the group name in its first cell; its members follow with
				// no closing row.
				if ("dataGroup".equals(childNode.getNodeName())){ //$NON-NLS-1$
					document.typeText(childNode.getAttrValue("name")); //$NON-NLS-1$
					document.insertRowsBelow(1);
					
					for (int k = 0; k < childNode.getChilds().size(); k++) {
						XMLNode aChildNode = (XMLNode) childNode.getChilds().elementAt(k);

						if ("#text".equals(aChildNode.getNodeName())) //$NON-NLS-1$
							continue;
						addDataDefine(aChildNode);
						document.insertRowsBelow(1);
					}
				}
				else{
					addDataDefine(childNode);
					document.insertRowsBelow(1);
				}
				
			}
		}
	}

	/**
	 * Writes each host's request and reply headers: a package type line, one line per package
	 * attribute, then a field table with one column per data attribute of the package type. Each
	 * part is written only when its datas node has children.
	 */
	private void buildFormats() {
		if (document == null)
			return;

		reportProgress(Messages.getString("MCIProjectDocumentBuilder.Buidl_MCI_Host_Format_Description_9"), 1); //$NON-NLS-1$

		document.moveToHome();

		document.gotoFirst(1);
		document.find(Messages.getString("MCIProjectDocumentBuilder._u4E3B_u673A_u8BBF_u95EE_u53CA_u62A5_u6587_u5934_u5B9A_u4E49_87")); //$NON-NLS-1$
		document.moveDown(5, 1);

		document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6B63_u6587_88")); //$NON-NLS-1$

		for (int i = 0; i < hostSettings.getChilds().size(); i++) {
			XMLNode hostNode = (XMLNode) hostSettings.getChilds().elementAt(i);

			if ("#text".equals(hostNode.getNodeName())) //$NON-NLS-1$
				continue;

			String id = hostNode.getAttrValue("id"); //$NON-NLS-1$
			document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6807_u9898_2_90")); //$NON-NLS-1$
			document.typeText(Messages.getString("MCIProjectDocumentBuilder._u8BBF_u95EE_u4E3B_u673A_uFF1A_91") + id + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6B63_u6587_93")); //$NON-NLS-1$

			// build request format

			XMLNode reqNode = hostNode.getChild("request").getChild("datas"); //$NON-NLS-1$ //$NON-NLS-2$

			// The label lets a missing packageType leave the request block and still reach the
			// reply block below; a continue here would also skip the reply.
			reqSection: if (reqNode != null && reqNode.getChilds() != null
					&& reqNode.getChilds().size() > 0) // have request define
			{

				document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6807_u9898_3_96")); //$NON-NLS-1$
				document.typeText(Messages.getString("MCIProjectDocumentBuilder._u8BF7_u6C42_u62A5_u6587_u5934_uFF1A_r_n_97")); //$NON-NLS-1$

				document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6B63_u6587_98")); //$NON-NLS-1$

				String pkgType = reqNode.getAttrValue("packageType"); //$NON-NLS-1$

				if (pkgType == null) {
					String msg = Messages.getString("MCIProjectDocumentBuilder.Error_Warnning_packageType_not_defined_for_host_[_100") //$NON-NLS-1$
							+ id
							+ Messages.getString("MCIProjectDocumentBuilder.]__s_request_!_101"); //$NON-NLS-1$
					super.reportProblem(2, msg, ""); //$NON-NLS-1$
					// The rest of the request section is skipped, and the reply section is still
					// written.
					break reqSection;
				} else {
					document.typeText(Messages.getString("MCIProjectDocumentBuilder._u62A5_u6587_u7C7B_u578B_u2014_u2014_103") + pkgType + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}

				// The package type is looked up by name in the package type tree. An unknown type
				// is reported, and no attribute lines or table are written for the request.
				XMLNode pkgNode = packageType.findChildNode(pkgType);
				if (pkgNode == null) {
					String msg = Messages.getString("MCIProjectDocumentBuilder.Error_Unknown_package_type_[_105") //$NON-NLS-1$
							+ pkgType
							+ Messages.getString("MCIProjectDocumentBuilder.]_for_host_[_106") + id //$NON-NLS-1$
							+ Messages.getString("MCIProjectDocumentBuilder.]__s_request_!_107"); //$NON-NLS-1$
					super.reportProblem(2, msg, ""); //$NON-NLS-1$
				} else {

				// fmtGenClass is only checked for presence; its value is not used in this method.
				String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass"); //$NON-NLS-1$

				if (fmtBuilderClass == null) {
					String msg = Messages.getString("MCIProjectDocumentBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_110") //$NON-NLS-1$
							+ pkgType + "]!"; //$NON-NLS-1$
					super.reportProblem(2, msg, ""); //$NON-NLS-1$
				} else {

				try {
					XMLNode attrs = pkgNode.getChild("attributes"); //$NON-NLS-1$

					// Each package attribute prints its name and a separator text, then the
					// request's value for the attribute named by its id. String concatenation
					// turns a value the request lacks into the text null.
					for (int j = 0; j < attrs.getChilds().size(); j++) {

						XMLNode attr = (XMLNode) attrs.getChilds()
								.elementAt(j);

						if ("#text".equals(attr.getNodeName())) //$NON-NLS-1$
							continue;

						document.typeText(attr.getAttrValue("name") //$NON-NLS-1$
								+ Messages.getString("MCIProjectDocumentBuilder._u2014_u2014_115")); //$NON-NLS-1$
						document.typeText(reqNode.getAttrValue(attr
								.getAttrValue("id")) //$NON-NLS-1$
								+ "\r\n"); //$NON-NLS-1$

					}// for attr

					// create data format

					XMLNode fieldAttrs = pkgNode
							.getChild("dataAttributes"); //$NON-NLS-1$

					// fieldAttrsNum also counts text nodes, so fieldNames may end with unused null
					// entries; idx, the count of real attributes, sets the table width. Five
					// children of which two are text nodes give an array of 7, an idx of 3 and a
					// table of 5 columns.
					int fieldAttrsNum = fieldAttrs.getChilds().size();

					XMLNode aNode;
					String[] fieldNames = new String[fieldAttrsNum + 2];
					fieldNames[0] = Messages.getString("MCIProjectDocumentBuilder._u540D_u79F0_119"); //$NON-NLS-1$
					fieldNames[1] = Messages.getString("MCIProjectDocumentBuilder._u4E2D_u6587_u540D_u79F0_120"); //$NON-NLS-1$

					int idx = 0;
					for (int k = 0; k < fieldAttrsNum; k++) {
						aNode = (XMLNode) fieldAttrs.getChilds().elementAt(k);
						if ("#text".equals(aNode.getNodeName())) //$NON-NLS-1$
							continue;

						fieldNames[idx + 2] = aNode.getAttrValue("name"); //$NON-NLS-1$
						idx++;
					}

					document.addTable(2, idx + 2, fieldNames);

					String attrID;
					// Each field row holds the refId, the dictionary label if it is found, then
					// the field's value for each data attribute in the same order as the headings.
					// An exception in the label lookup is swallowed and leaves that cell empty.
					for (int k = 0; k < reqNode.getChilds().size(); k++) {
						XMLNode reqField = (XMLNode) reqNode.getChilds()
								.elementAt(k);

						if ("#text".equals(reqField.getNodeName())) { //$NON-NLS-1$
							continue;
						}

						String refId = reqField.getAttrValue("refId"); //$NON-NLS-1$
						document.typeText(refId);
						document.moveRight(1, 1);

						try {
							XMLNode childNode = dataDictionary
									.findChildNode(refId);
							if (childNode != null)
								document.typeText(childNode
										.getAttrValue("label")); //$NON-NLS-1$
						} catch (Exception e) {
						}

						// print attribute for full loop ArrayData
						for (int l = 0; l < fieldAttrsNum; l++) {
							XMLNode attrNode = (XMLNode) fieldAttrs.getChilds()
									.elementAt(l);

							if ("#text".equals(attrNode.getNodeName())) //$NON-NLS-1$
								continue;

							document.moveRight(1, 1);
							attrID = attrNode.getAttrValue("id"); //$NON-NLS-1$
							document.typeText(reqField.getAttrValue(attrID));
						}

						document.insertRowsBelow(1);
					}

					// Leaves the field table before the reply part is written.
					document.moveDown(5, 1);
				} catch (Exception e) {
					String msg = Messages.getString("MCIProjectDocumentBuilder.Error_failed_to_build_request_fmt_for_host_[_128") //$NON-NLS-1$
							+ id + "] Exception: " + e; //$NON-NLS-1$
					super.reportProblem(2, msg, ""); //$NON-NLS-1$
					e.printStackTrace();
				}// catch
				}
				}
			}// if have request data define

			// build reply format

			XMLNode repNode = hostNode.getChild("reply").getChild("datas"); //$NON-NLS-1$ //$NON-NLS-2$

			// The reply part repeats the request steps against the reply datas node.
			if (repNode != null && repNode.getChilds() != null
					&& repNode.getChilds().size() > 0) // have reply define
			{

				document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6807_u9898_3_133")); //$NON-NLS-1$
				document.typeText(Messages.getString("MCIProjectDocumentBuilder._u54CD_u5E94_u62A5_u6587_u5934_uFF1A_r_n_134")); //$NON-NLS-1$

				document.setStyle(Messages.getString("MCIProjectDocumentBuilder._u6B63_u6587_135")); //$NON-NLS-1$

				String pkgType = repNode.getAttrValue("packageType"); //$NON-NLS-1$

				if (pkgType == null) {
					String msg = Messages.getString("MCIProjectDocumentBuilder.Error_Warnning_packageType_not_defined_for_host_[_137") //$NON-NLS-1$
							+ id
							+ Messages.getString("MCIProjectDocumentBuilder.]__s_request_!_138"); //$NON-NLS-1$
					super.reportProblem(2, msg, ""); //$NON-NLS-1$
					// continue moves on to the next host; because the reply part is written last,
					// it only ends the current host.
					continue;
				} else {
					document.typeText(Messages.getString("MCIProjectDocumentBuilder._u62A5_u6587_u7C7B_u578B_u2014_u2014_140") + pkgType + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}

				XMLNode pkgNode = packageType.findChildNode(pkgType);
				if (pkgNode == null) {
					String msg = Messages.getString("MCIProjectDocumentBuilder.Error_Unknown_package_type_[_142") //$NON-NLS-1$
							+ pkgType
							+ Messages.getString("MCIProjectDocumentBuilder.]_for_host_[_143") + id //$NON-NLS-1$
							+ Messages.getString("MCIProjectDocumentBuilder.]__s_request_!_144"); //$NON-NLS-1$
					super.reportProblem(2, msg, ""); //$NON-NLS-1$
					continue;
				}

				String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass"); //$NON-NLS-1$

				if (fmtBuilderClass == null) {
					String msg = Messages.getString("MCIProjectDocumentBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_147") //$NON-NLS-1$
							+ pkgType + "]!"; //$NON-NLS-1$
					super.reportProblem(2, msg, ""); //$NON-NLS-1$
					continue;
				}

				try {
					XMLNode attrs = pkgNode.getChild("attributes"); //$NON-NLS-1$

					for (int j = 0; j < attrs.getChilds().size(); j++) {

						XMLNode attr = (XMLNode) attrs.getChilds()
								.elementAt(j);

						if ("#text".equals(attr.getNodeName())) //$NON-NLS-1$
							continue;

						document.typeText(attr.getAttrValue("name") //$NON-NLS-1$
								+ Messages.getString("MCIProjectDocumentBuilder._u2014_u2014_152")); //$NON-NLS-1$
						document.typeText(repNode.getAttrValue(attr
								.getAttrValue("id")) //$NON-NLS-1$
								+ "\r\n"); //$NON-NLS-1$

					}// for attr

					// create data format

					XMLNode fieldAttrs = pkgNode
							.getChild("dataAttributes"); //$NON-NLS-1$

					int fieldAttrsNum = fieldAttrs.getChilds().size();

					XMLNode aNode;
					String[] fieldNames = new String[fieldAttrsNum + 2];
					fieldNames[0] = Messages.getString("MCIProjectDocumentBuilder._u540D_u79F0_156"); //$NON-NLS-1$
					fieldNames[1] = Messages.getString("MCIProjectDocumentBuilder._u4E2D_u6587_u540D_u79F0_157"); //$NON-NLS-1$

					int idx = 0;
					for (int k = 0; k < fieldAttrsNum; k++) {
						aNode = (XMLNode) fieldAttrs.getChilds().elementAt(k);
						if ("#text".equals(aNode.getNodeName())) //$NON-NLS-1$
							continue;

						fieldNames[idx + 2] = aNode.getAttrValue("name"); //$NON-NLS-1$
						idx++;
					}

					document.addTable(2, idx + 2, fieldNames);

					String attrID;
					for (int k = 0; k < repNode.getChilds().size(); k++) {
						XMLNode reqField = (XMLNode) repNode.getChilds()
								.elementAt(k);

						if ("#text".equals(reqField.getNodeName())) //$NON-NLS-1$
							continue;

						String refId = reqField.getAttrValue("refId"); //$NON-NLS-1$
						document.typeText(refId);
						document.moveRight(1, 1);

						try {
							XMLNode childNode = dataDictionary
									.findChildNode(refId);
							if (childNode != null)
								document.typeText(childNode
										.getAttrValue("label")); //$NON-NLS-1$
						} catch (Exception e) {
						}

						// print attribute for full loop ArrayData
						for (int l = 0; l < fieldAttrsNum; l++) {
							XMLNode attrNode = (XMLNode) fieldAttrs.getChilds()
									.elementAt(l);

							if ("#text".equals(attrNode.getNodeName())) { //$NON-NLS-1$
								continue;
							}

							document.moveRight(1, 1);
							attrID = attrNode.getAttrValue("id"); //$NON-NLS-1$
							document.typeText(reqField.getAttrValue(attrID));
						}

						document.insertRowsBelow(1);
					}

					document.moveDown(5, 1);

				} catch (Exception e) {
					String msg = Messages.getString("MCIProjectDocumentBuilder.Error_failed_to_build_request_fmt_for_host_[_165") //$NON-NLS-1$
							+ id + "] Exception: " + e; //$NON-NLS-1$
					super.reportProblem(2, msg, ""); //$NON-NLS-1$
					e.printStackTrace();
					continue;
				}// catch
			}// if have reply data define
		}

	}

	/**
	 * Writes each channel: a heading with its id, its description, a data reference table built by
	 * buildDataRefTable from sessionDatas, and a table of refServices entries. The documentation
	 * text is used as the description, with the desc attribute as a fallback when it is null or
	 * empty.
	 */
	private void buildChannelSetting() {
		if (document == null)
			return;

		reportProgress("生成渠道定义说明", 1); //$NON-NLS-1$

		document.moveToHome();
		document.gotoFirst(1);
		document.find("渠道定义"); //$NON-NLS-1$
		document.moveDown(5, 1);

		for (int i = 0; i < channelSettings.getChilds().size(); i++) {

			XMLNode channelNode = (XMLNode) channelSettings.getChilds()
					.elementAt(i);

			if ("#text".equals(channelNode.getNodeName())) //$NON-NLS-1$
				continue;

			String id = channelNode.getAttrValue("id"); //$NON-NLS-1$
			String description = channelNode.getDocument();

			if (description == null || description.length() == 0)
				description = channelNode.getAttrValue("desc" ); //$NON-NLS-1$

			document.setStyle("标题 2"); //$NON-NLS-1$
			document.typeText("渠道:" + id + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			document.setStyle("正文"); //$NON-NLS-1$

			document.typeText(description + "\r\n");//$NON-NLS-1$

			document.setStyle("标题 3");//$NON-NLS-1$
			document.typeText("数据引用定义\r\n");//$NON-NLS-1$
			document.setStyle("正文"); //$NON-NLS-1$

			XMLNode datasRefNode = channelNode.getChild("sessionDatas"); //$NON-NLS-1$

			// create data define inner grid
			buildDataRefTable(datasRefNode);

			document.moveDown(5, 1);

			document.setStyle("标题 3"); //$NON-NLS-1$
			document.typeText("服务引用定义\r\n"); //$NON-NLS-1$
			document.setStyle("正文"); //$NON-NLS-1$

			String[] titles1 = new String[3];
			titles1[0] = "Id"; //$NON-NLS-1$
			titles1[1] = "访问方式"; //$NON-NLS-1$
			titles1[2] = ""; //$NON-NLS-1$

			document.addTable(2, 3, titles1);

			// create service ref define inner grid

			XMLNode servicesRefNode = channelNode.getChild("refServices"); //$NON-NLS-1$
			// Each service reference fills one row with its id and its access value.
			for (int j = 0; servicesRefNode.getChilds().size() > 0
					&& j < servicesRefNode.getChilds().size(); j++) {
				XMLNode serviceRef = (XMLNode) servicesRefNode.getChilds()
						.elementAt(j);

				if ("#text".equals(serviceRef.getNodeName())) //$NON-NLS-1$
					continue;

				document.typeText(serviceRef.getAttrValue("id"));// id //$NON-NLS-1$
				document.moveRight(1, 1);

				document.typeText(serviceRef.getAttrValue("access"));// access //$NON-NLS-1$

				document.insertRowsBelow(1);
			}
			document.moveDown(5, 1);

			// With no references, one more moveDown is issued after the empty table.
			if (servicesRefNode.getChilds().size() == 0) {
				document.moveDown(5, 1);
			}
		}
	}

	/**
	 * Builds the four-column reference table for one references node and fills one row per entry.
	 * dataGroup and refCommData entries go straight to addDataDefine. Any other entry is looked up
	 * by refId in the dictionary, and the definition found is written with this entry's
	 * defaultValue. An unknown refId is reported and gets no row.
	 */
	private void buildDataRefTable(XMLNode datasRefNode) {

		// define sub title
		String[] titles = new String[5];
		titles[0] = "Id"; //$NON-NLS-1$
		titles[1] = "数据名称"; //$NON-NLS-1$
		titles[2] = "访问方式"; //$NON-NLS-1$
		titles[3] = "初始值"; //$NON-NLS-1$
		titles[4] = ""; //$NON-NLS-1$

		document.addTable(2, 4, titles);

		XMLNode refNode;
		for (int i = 0; i < datasRefNode.getChilds().size(); i++) {

			refNode = (XMLNode) datasRefNode.getChilds().elementAt(i);
			if ("#text".equals(refNode.getNodeName())) //$NON-NLS-1$
				continue;

			String refId = refNode.getAttrValue("refId"); //$NON-NLS-1$

			String defaultValue=refNode.getAttrValue("defaultValue");

			if("dataGroup".equals(refNode.getNodeName())){
				addDataDefine(refNode,defaultValue);
				document.insertRowsBelow(1);
			}
			else if("refCommData".equals(refNode.getNodeName())){ //$NON-NLS-1$
				addDataDefine(refNode,defaultValue);
				document.insertRowsBelow(1);
			}
			else{
				XMLNode childNode = dataDictionary.findChildNode(refId);

				if (childNode == null) {

					String msg = Messages.getString("MCITrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_104") + refId + "]!"; //$NON-NLS-1$ //$NON-NLS-2$
					super.reportProblem(2, msg, ""); //$NON-NLS-1$

				} else {
					addDataDefine(childNode,defaultValue);
					document.insertRowsBelow(1);
				}
			}
		}// for
	}

	private boolean buildDataRef(XMLNode datasRefNode) {

		boolean haveContent = false;
		for (int j = 0; datasRefNode.getChilds().size() > 0
				&& j < datasRefNode.getChilds().size(); j++) {
			XMLNode dataRef = (XMLNode) datasRefNode.getChilds().elementAt(j);

			if ("#text".equals(dataRef.getNodeName())) //$NON-NLS-1$
				continue;

			haveContent = true;
			String dataName = dataRef.getNodeName();

			if ("refData".equals(dataName)) { // reference data //$NON-NLS-1$

				XMLNode dataNode = dataDictionary.findChildNode(dataRef
						.getAttrValue("refId")); // data define //$NON-NLS-1$

				document.typeText(dataRef.getAttrValue("refId"));// id //$NON-NLS-1$
				document.moveRight(1, 1);

				document.typeText(dataNode.getAttrValue("label"));// label //$NON-NLS-1$
				document.moveRight(1, 1);

				document.typeText(dataRef.getAttrValue("access"));// access //$NON-NLS-1$
				document.moveRight(1, 1);
				if (dataRef.getAttrValue("defaultValue") != null) //$NON-NLS-1$
					document.typeText(dataRef.getAttrValue("defaultValue")); //$NON-NLS-1$
				document.insertRowsBelow(1);
			} else if ("dataGroup".equals(dataName)) { //$NON-NLS-1$

				document.typeText("数据组 [" //$NON-NLS-1$
						+ dataRef.getAttrValue("name") + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				document.insertRowsBelow(1);
				buildDataRef(dataRef);
				document.typeText("数据组 [" //$NON-NLS-1$
						+ dataRef.getAttrValue("name") + "] 结束"); //$NON-NLS-1$ //$NON-NLS-2$

				document.insertRowsBelow(1);
			} else if ("refCommData".equals(dataName)) { //$NON-NLS-1$
				document.typeText(dataRef.getAttrValue("refId")); //$NON-NLS-1$
				document.moveRight(1, 1);
				document.typeText("公共数据定义引用"); //$NON-NLS-1$
				document.insertRowsBelow(1);
			}
		}

		return haveContent;
	}

	/**
	 * Builds two statistics tables. opStepList first gets one node per child element allowed in
	 * the profile's flow element, each with an empty refInOp. The MCI transaction folder is then
	 * scanned, which fills opList and adds each transaction's op code to the refInOp of each step
	 * type its flow uses. Both lists are then written as tables.
	 */
	private void buildOpStatistic() {

		if (document == null)
			return;

		reportProgress("生成MCI 交易和交易步骤统计", 1); //$NON-NLS-1$

		// 1. read flow profile and init op step temp list
		opStepList = new Vector();
		// The flow profile's flow element must exist; its allowed children decide which step types
		// are counted, and registOpStep ignores steps of any other type.
		Vector childs = flowEditorProfile.getElement("flow").getChilds(); //$NON-NLS-1$

		for (int i = 0; i < childs.size(); i++) {
			ElementChild child = (ElementChild) childs.elementAt(i);

			XMLNode opStepNode = new XMLNode();

			opStepNode.setNodeName(child.getChildElementId());
			opStepNode.setAttrValue("refInOp", ""); //$NON-NLS-1$ //$NON-NLS-2$

			opStepList.add(opStepNode);
		}

		// 2. scan MCITrx path
		opList = new Vector();
		String MCITrxPath = projectRootPath + "/designFiles/MCITrxs"; //$NON-NLS-1$
		MCITrxPath = MCITrxPath.replace('\\', '/');
		// Must run after opStepList is built, because each transaction's steps are registered into
		// it.
		scanMCIOpList(MCITrxPath);

		// 3. write op list
		document.moveToHome();
		document.gotoFirst(1);
		document.find("交易和交易步骤统计"); //$NON-NLS-1$

		document.moveDown(5, 1);

		document.setStyle("标题 2"); //$NON-NLS-1$
		document.typeText("MCI 交易列表" + "\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
		
		document.setStyle("正文"); //$NON-NLS-1$

		String[] titles = new String[7];
		titles[0] = "OpCode"; //$NON-NLS-1$
		titles[1] = "交易分组"; //$NON-NLS-1$
		titles[2] = "交易名称"; //$NON-NLS-1$
		titles[3] = "引用主流程"; //$NON-NLS-1$
		titles[4] = "流程ID"; //$NON-NLS-1$
		titles[5] = "描述"; //$NON-NLS-1$
		titles[6] = ""; //$NON-NLS-1$
		// The op table has six columns: code, classify, name, refToMainFlow, flowId and
		// description.
		document.addTable(2, 6, titles);

		XMLNode opNode;
		for (int i = 0; i < opList.size(); i++) {
			opNode = (XMLNode) opList.elementAt(i);
			if ("#text".equals(opNode.getNodeName()))	 //$NON-NLS-1$
				continue;

			document.typeText(opNode.getAttrValue("code"));// code //$NON-NLS-1$
			document.moveRight(1, 1);
		
			document.typeText(opNode.getAttrValue("classify"));// classify //$NON-NLS-1$
			document.moveRight(1, 1);
			
			document.typeText(opNode.getAttrValue("name")); //$NON-NLS-1$

			document.moveRight(1, 1);
			document.typeText(opNode.getAttrValue("refToMainFlow"));// refToMainFlow //$NON-NLS-1$

			document.moveRight(1, 1);
			document.typeText(opNode.getAttrValue("flowId"));// flowId //$NON-NLS-1$

			document.moveRight(1, 1);
			String desc = opNode.getAttrValue("description");// description //$NON-NLS-1$
			// A missing description is typed as an empty string.
			if (desc == null)
				desc = ""; //$NON-NLS-1$
			document.typeText(desc);

			document.insertRowsBelow(1);
		}

		// Leaves the op table so that the step heading is typed below it.
		document.moveDown(5, 1);

		// 4. write opStepNode list opStep code, and reference ops and
		// description

		document.setStyle("标题 2");//$NON-NLS-1$
		document.typeText("交易步骤统计" + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		document.setStyle("正文"); //$NON-NLS-1$

		String[] titles1 = new String[4];
		titles1[0] = "OpStep"; //$NON-NLS-1$
		titles1[1] = "描述"; //$NON-NLS-1$
		titles1[2] = "引用Op"; //$NON-NLS-1$
		titles1[3] = ""; //$NON-NLS-1$
		document.addTable(2, 3, titles1);

		XMLNode opStepNode;
		for (int i = 0; i < opStepList.size(); i++) {
			opStepNode = (XMLNode) opStepList.elementAt(i);
			if ("#text".equals(opStepNode.getNodeName())) //$NON-NLS-1$
				continue;

			document.typeText(opStepNode.getNodeName());// Id //$NON-NLS-1$
			document.moveRight(1, 1);

			String desc = null;
			// The description comes from the profile element with the same name; any exception in
			// the lookup leaves it empty.
			try {
				desc = flowEditorProfile.getElement(opStepNode.getNodeName())
						.getDocument();
			} catch (Exception e) {
			}

			if (desc == null)
				desc = ""; //$NON-NLS-1$

			document.typeText(desc);
			document.moveRight(1, 1);

			String refOp = opStepNode.getAttrValue("refInOp");// refInOp //$NON-NLS-1$
			if (refOp == null)
				refOp = " "; //$NON-NLS-1$

			// refInOp is a list of codes, each ending in a semicolon. Replacing each semicolon
			// with a newline puts one op per line in the cell, so A1SrvOp;B2SrvOp; becomes two
			// lines, each followed by a line break.
			refOp = refOp.replace(';', '\n');
			document.typeText(refOp);

			document.insertRowsBelow(1);
		}

		document.moveDown(5, 1);

	}

	/**
	 * Documents the flow profile's step catalogs: a heading per catalog, then for each element
	 * that is not built in its name, label, implementation class and documentation. An element
	 * with attributes also gets a table of id, type, value list and documentation. Catalogs named
	 * Flow or flow and built-in catalogs are left out.
	 */
	private void buildOpStepProfile() {
		if (document == null)
			return;

		reportProgress("生成MCI 交易步骤描述", 1); //$NON-NLS-1$

		document.moveToHome();
		document.gotoFirst(1);
		document.find("交易步骤描述"); //$NON-NLS-1$

		document.moveDown(5, 1);

		Vector stepCatalog = flowEditorProfile.getCagalogs();

		ElementCatalog catalog;
		for (int i = 0; i < stepCatalog.size(); i++) {

			catalog = (ElementCatalog) stepCatalog.elementAt(i);

			// 流程不生成
			if (catalog.getCatalogName().equals("Flow") || catalog.getCatalogName().equals("flow") || catalog.getIsBuildIn()) //$NON-NLS-1$ //$NON-NLS-2$

				continue;

			document.setStyle("标题 2"); //$NON-NLS-1$
			document.typeText(catalog.getLabel() + "类\r\n"); //$NON-NLS-1$

			Element stepEle;
			for (int j = 0; j < catalog.getElements().size(); j++) {
				stepEle = (Element) catalog.getElements().elementAt(j);
				if (stepEle.getIsBuildIn()) // 内建步骤不生成
					continue;

				document.setStyle("标题 3"); //$NON-NLS-1$
				document.typeText(stepEle.getElementName() + "\r\n");			 //$NON-NLS-1$ 

				document.setStyle("正文"); //$NON-NLS-1$
				document.typeText("名称:  " + stepEle.getLabel() + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				document.typeText("实现类:  ");		 //$NON-NLS-1$
				document.typeText(stepEle.getImplClass());
				document.typeText("\r\n"); //$NON-NLS-1$

				document.typeText("描述:\r\n"); //$NON-NLS-1$
				document.typeText(stepEle.getDocument());

				document.typeText("\r\n");		 //$NON-NLS-1$			  

				// An element without attributes gets no table, so no moveDown is needed to leave
				// one.
				if (stepEle.getAttributes() == null
						|| stepEle.getAttributes().size() <= 0)
					continue;
				else {
					document.typeText("属性定义:\r\n"); //$NON-NLS-1$
					String title[] = { "属性ID", "类型", "可选值", "说明", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					
					document.addTable(2, 4, title);

					ElementAttribute attr;
					for (int k = 0; k < stepEle.getAttributes().size(); k++) {
						attr = (ElementAttribute) stepEle.getAttributes()
								.elementAt(k);

						document.typeText(attr.getAttrID());// Id
						document.moveRight(1, 1);

						document.typeText(attr.getAttrType());
						document.moveRight(1, 1);

						document.typeText(attr.getValueListStr());// value list
						document.moveRight(1, 1);

						document.typeText(attr.getDocument());

						document.insertRowsBelow(1);
					}
					document.moveDown(5, 1);

				}
			}
		}

	}

	/**
	 * Documents the service profile's catalogs in the same way as buildOpStepProfile, with three
	 * differences: only built-in catalogs are left out, elements without an implementation class
	 * are skipped, and each element may also get a table of allowed child elements with their
	 * allowed counts.
	 */
	private void buildServiceProfile() {
		if (document == null)
			return;

		reportProgress("生成MCI 服务定义描述", 1); //$NON-NLS-1$

		document.moveToHome();
		document.gotoFirst(1);
		document.find("服务定义描述"); //$NON-NLS-1$

		document.moveDown(5, 1);

		Vector stepCatalog = serviceEditorProfile.getCagalogs();

		ElementCatalog catalog;
		for (int i = 0; i < stepCatalog.size(); i++) {

			catalog = (ElementCatalog) stepCatalog.elementAt(i);

			// 服务内建的不生成
			if (catalog.getIsBuildIn())
				continue;

			document.setStyle("标题 2"); //$NON-NLS-1$
			document.typeText(catalog.getLabel() + "类\r\n"); //$NON-NLS-1$

			Element serviceEle;
			for (int j = 0; j < catalog.getElements().size(); j++) {
				serviceEle = (Element) catalog.getElements().elementAt(j);
				if (serviceEle.getIsBuildIn()) // 内建步骤不生成
					continue;
				// 没有定义实现类的不生成文档
				if ( serviceEle.getImplClass() == null
						|| serviceEle.getImplClass().length() == 0)
					continue;


				document.setStyle("标题 3"); //$NON-NLS-1$
				document.typeText(serviceEle.getElementName() + "\r\n");			 //$NON-NLS-1$ 

				document.setStyle("正文"); //$NON-NLS-1$
				document.typeText("名称:  " + serviceEle.getLabel() + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				document.typeText("实现类:  ");		 //$NON-NLS-1$
				document.typeText(serviceEle.getImplClass());
				document.typeText("\r\n"); //$NON-NLS-1$

				document.typeText("描述:\r\n"); //$NON-NLS-1$
				document.typeText(serviceEle.getDocument());

				document.typeText("\r\n");		 //$NON-NLS-1$			  

				// These empty branches fall through to the child table check, whereas in
				// buildOpStepProfile an element without attributes ends there.
				if (serviceEle.getAttributes() == null
						|| serviceEle.getAttributes().size() <= 0)
					;
				else {
					document.typeText("属性定义:\r\n"); //$NON-NLS-1$
				    String title[]={"属性ID", "类型", "可选值", "说明", ""}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ 
					document.addTable(2, 4, title);

					ElementAttribute attr;
					for (int k = 0; k < serviceEle.getAttributes().size(); k++) {
						attr = (ElementAttribute) serviceEle.getAttributes()
								.elementAt(k);

						document.typeText(attr.getAttrID());// Id
						document.moveRight(1, 1);

						document.typeText(attr.getAttrType());
						document.moveRight(1, 1);

						document.typeText(attr.getValueListStr());// value list
						document.moveRight(1, 1);

						document.typeText(attr.getDocument());

						document.insertRowsBelow(1);
					}
					document.moveDown(5, 1);

				}

				if (serviceEle.getChilds() == null
						|| serviceEle.getChilds().size() <= 0)
					;
				else {
					document.typeText("子元素定义:\r\n"); //$NON-NLS-1$
				    String title[]={"子元素ID", "允许个数", ""}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
					document.addTable(2, 2, title);

					ElementChild child;
					for (int k = 0; k < serviceEle.getChilds().size(); k++) {
						child = (ElementChild) serviceEle.getChilds()
								.elementAt(k);

						document.typeText(child.getChildElementId());// Id
						document.moveRight(1, 1);

						document.typeText(child.getAlowCount());// alow count

						document.insertRowsBelow(1);
					}
					document.moveDown(5, 1);

				}

			}
		}

	}

	/**
	 * Walks a folder tree of MCI transaction files. Each entry is first opened as a file; opening
	 * a directory throws FileNotFoundException, and the inner catch answers by scanning that entry
	 * as a folder, so subfolders are searched recursively. Only .mtx files are parsed. Each one
	 * adds an Op node to opList and registers the transaction's op code against each step type in
	 * its flow.
	 */
	private void scanMCIOpList(String path) {
		try {
			File TrxPathFolder = new File(path);
			// list returns null for a path that is not a readable folder; the loop then throws,
			// and the outer catch only prints the trace, so nothing is added for that folder.
			String[] files = TrxPathFolder.list();

			for (int i = 0; i < files.length; i++) {
				try {
					InputStream in = new FileInputStream(path + "/" + files[i]); //$NON-NLS-1$
					if (in == null)
						continue;

					// Each entry is opened before its extension is checked; entries that are not
					// .mtx files are closed and passed over.
					if (!files[i].endsWith(".mtx")) { //$NON-NLS-1$
						in.close();
						continue;
					}

					// A file that does not parse gives null and is skipped. Other exceptions in
					// this body are not caught by the inner catch and end the scan of the current
					// folder through the outer catch.
					XMLNode MCITrxNode = loadXMLContent(in);
					in.close();
					if (MCITrxNode == null)
						continue;
					
					String classify = MCITrxNode.getAttrValue("classify"); //$NON-NLS-1$
					if(classify==null || classify.length()==0)
						classify="";
					
					String opCode = MCITrxNode.getAttrValue("trxCode"); //$NON-NLS-1$
					// With trxCode T100 the op code becomes T100SrvOp, and this suffixed code is
					// both shown in the op table and recorded against each step type.
					opCode=opCode+"SrvOp";  // opStep中生成时后加SrvOp
					String name = MCITrxNode.getAttrValue("trxName"); //$NON-NLS-1$

					String refMainFlow = MCITrxNode
							.getAttrValue("refToMainFlow"); //$NON-NLS-1$
					// An absent or empty refToMainFlow counts as false.
					if (refMainFlow == null || refMainFlow.length() == 0)
						refMainFlow = "false"; //$NON-NLS-1$

					String flowId = ""; //$NON-NLS-1$
					// Any value other than false reads flowId from refFlow, while the step scan
					// below looks up the shared flow only for the exact value true and otherwise
					// uses the transaction's own flow child.
					if (refMainFlow.equals("false")) { //$NON-NLS-1$

						XMLNode flowNode = MCITrxNode.getChild("flow"); //$NON-NLS-1$
						if (flowNode != null)
							flowId = flowNode.getAttrValue("id");		 //$NON-NLS-1$ 
					} else {
						XMLNode refFlowNode = MCITrxNode.getChild("refFlow"); //$NON-NLS-1$
						if (refFlowNode != null)
							flowId = refFlowNode.getAttrValue("refId"); //$NON-NLS-1$
					}

					String description = MCITrxNode.getDocument();

					XMLNode opNode = new XMLNode();
					opNode.setNodeName("Op"); //$NON-NLS-1$
					opNode.setAttrValue("code", opCode); //$NON-NLS-1$
				opNode.setAttrValue("classify", classify); //$NON-NLS-1$
					opNode.setAttrValue("name", name); //$NON-NLS-1$
					opNode.setAttrValue("refToMainFlow", refMainFlow); //$NON-NLS-1$
					opNode.setAttrValue("flowId", flowId); //$NON-NLS-1$
					opNode.setAttrValue("description", description); //$NON-NLS-1$

					opList.add(opNode);

					XMLNode flowNode;
					if ("true".equals(refMainFlow)) { //$NON-NLS-1$
						XMLNode refFlow = MCITrxNode.getChild("refFlow"); //$NON-NLS-1$
						if (refFlow == null) continue;

						String refFlowId = refFlow.getAttrValue("refId"); //$NON-NLS-1$
						// A referenced shared flow is looked up by id among the flows loaded by
						// getInstance, so its steps count for every transaction that references
						// it.
						flowNode = flows.findChildNode(refFlowId);
					} else
						flowNode = MCITrxNode.getChild("flow"); //$NON-NLS-1$

					// A flow without steps still leaves the op in opList but registers no step
					// types.
					if (flowNode == null || flowNode.getChilds().size() == 0)
						continue;

					for (int j = 0; j < flowNode.getChilds().size(); j++) {
						XMLNode opStepNode = (XMLNode) flowNode.getChilds()
								.elementAt(j);
						if ("#text".equals(opStepNode.getNodeName())) continue; //$NON-NLS-1$
						
						registOpStep(opStepNode.getNodeName(), opCode);
					}

				} catch (FileNotFoundException ee) {
					// The child path is built with a slash, matching the slash form that the
					// callers pass in.
					scanMCIOpList(path + "/" + files[i]); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks a folder tree of HTML transaction files in the same way as scanMCIOpList, parsing only
	 * .htx files. Each file becomes an Op node whose jsp, refJsp and refSrvOp attributes collect,
	 * as semicolon-terminated lists, the names of the jsps children with each tag. The op code is
	 * kept as written, with no suffix.
	 */
	private void scanHtmlOpList(String path) {
		try {
			File TrxPathFolder = new File(path);
			String[] files = TrxPathFolder.list();

			for (int i = 0; i < files.length; i++) {
				try {
					InputStream in = new FileInputStream(path + "/" + files[i]); //$NON-NLS-1$
					if (in == null)
						continue;

					if (!files[i].endsWith(".htx")) { //$NON-NLS-1$
						in.close();
						continue;
					}

					XMLNode HtmlTrxNode = loadXMLContent(in);
					in.close();
					if (HtmlTrxNode == null)
						continue;

					String classify = HtmlTrxNode.getAttrValue("classify"); //$NON-NLS-1$
					if(classify==null || classify.length()==0)
						classify="";

					String opCode = HtmlTrxNode.getAttrValue("trxCode"); //$NON-NLS-1$
					String name = HtmlTrxNode.getAttrValue("trxName"); //$NON-NLS-1$

					XMLNode opNode = new XMLNode();
					opNode.setNodeName("Op"); //$NON-NLS-1$
					opNode.setAttrValue("code", opCode); //$NON-NLS-1$
					opNode.setAttrValue("classify", classify); //$NON-NLS-1$
					opNode.setAttrValue("name", name); //$NON-NLS-1$
					// The three lists start empty, so each branch below appends a name and a
					// semicolon; two jsp children a and b give jsp="a;b;".
					opNode.setAttrValue("jsp", ""); //$NON-NLS-1$ //$NON-NLS-2$
					opNode.setAttrValue("refJsp", ""); //$NON-NLS-1$ //$NON-NLS-2$
					opNode.setAttrValue("refSrvOp", ""); //$NON-NLS-1$ //$NON-NLS-2$

					htmlOpList.add(opNode);

					XMLNode jsps = HtmlTrxNode.getChild("jsps"); //$NON-NLS-1$

					if (jsps == null || jsps.getChilds().size() == 0)
						continue;

					for (int j = 0; j < jsps.getChilds().size(); j++) {
						XMLNode jspNode = (XMLNode) jsps.getChilds().elementAt(
								j);
						// Children with other tags, text nodes included, match no branch and are
						// ignored.
						if (jspNode.getNodeName().equals("jsp")) { //$NON-NLS-1$
							String jsp = opNode.getAttrValue("jsp");  //$NON-NLS-1$

							if (jsp == null)
								jsp = ""; //$NON-NLS-1$
							opNode
									.setAttrValue(
											"jsp", jsp + jspNode.getAttrValue("name") + ";");	 //$NON-NLS-1$ //$NON-NLS-2$ 
						} else if (jspNode.getNodeName().equals("refJsp")) { //$NON-NLS-1$
							String refJsp = opNode.getAttrValue("refJsp"); //$NON-NLS-1$
							if (refJsp == null)
								refJsp = ""; //$NON-NLS-1$
							opNode.setAttrValue("refJsp", refJsp	 //$NON-NLS-1$
									+ jspNode.getAttrValue("name") + ";"); //$NON-NLS-1$ //$NON-NLS-2$
						}

						else if (jspNode.getNodeName().equals("refSrvOp")) { //$NON-NLS-1$
							String refSrvOp = opNode.getAttrValue("refSrvOp");	 //$NON-NLS-1$
							if (refSrvOp == null)
								refSrvOp = ""; //$NON-NLS-1$
							opNode.setAttrValue("refSrvOp", refSrvOp	 //$NON-NLS-1$
									+ jspNode.getAttrValue("name") + ";"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}

				} catch (FileNotFoundException ee) {
					scanHtmlOpList(path + "/" + files[i]); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds opCode to the refInOp list of the first opStepList node named opStepName, unless the
	 * code is already there; names not in the list are ignored. A semicolon is put in front before
	 * searching so that the first code also matches as a whole entry. With refInOp A1SrvOp;, the
	 * search for ;A1SrvOp; in ;A1SrvOp; succeeds and nothing is added, while B2SrvOp gives
	 * A1SrvOp;B2SrvOp;. A1 is still added beside A1X, since ;A1; is not found in ;A1X;.
	 */
	private void registOpStep(String opStepName, String opCode) {
		for (int i = 0; i < opStepList.size(); i++) {
			XMLNode opStepNode = (XMLNode) opStepList.elementAt(i);

			if (!opStepNode.getNodeName().equals(opStepName)) continue;

			String refInOp = opStepNode.getAttrValue("refInOp"); //$NON-NLS-1$
			if (refInOp == null)
				refInOp = ""; //$NON-NLS-1$
			if ((";" + refInOp).indexOf(";" + opCode + ";") == -1) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				opStepNode.setAttrValue("refInOp", refInOp + opCode + ";"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			break;
		}
	}

	/**
	 * Scans the HTML transaction folder into a fresh htmlOpList and writes it as a six-column
	 * table: code, classify, name and the three reference lists. Each list is shown one entry per
	 * line by turning its semicolons into newlines.
	 */
	private void buildHtmlTrxStatistic() {
		if (document == null)
			return;

		reportProgress("生成HTML 交易统计", 1); //$NON-NLS-1$ 
		// 1. scan HTMLTrx path
		htmlOpList = new Vector();
		String HTMLTrxPath = projectRootPath + "/designFiles/htmlTrxs"; //$NON-NLS-1$
		HTMLTrxPath = HTMLTrxPath.replace('\\', '/');
		scanHtmlOpList(HTMLTrxPath);

		// 2. write html op list opcode, Op jsp, remark sop ids
		document.moveToHome();
		document.gotoFirst(1);
		document.find("HTML交易统计"); //$NON-NLS-1$

		document.moveDown(5, 1);

		document.setStyle("标题 2"); //$NON-NLS-1$
		document.typeText("Html 交易列表" + "\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
		
		document.setStyle("正文"); //$NON-NLS-1$

		String[] titles = new String[7];
		titles[0] = "OpCode"; //$NON-NLS-1$
		titles[1] = "交易分组"; //$NON-NLS-1$
		titles[2] = "交易名称"; //$NON-NLS-1$
		titles[3] = "自定义Jsp"; //$NON-NLS-1$
		titles[4] = "引用Jsp"; //$NON-NLS-1$
		titles[5] = "引用SrvOp"; //$NON-NLS-1$
		titles[6] = ""; //$NON-NLS-1$
		document.addTable(2, 6, titles);

		XMLNode opNode;
		for (int i = 0; i < htmlOpList.size(); i++) {
			opNode = (XMLNode) htmlOpList.elementAt(i);
			if ("#text".equals(opNode.getNodeName())) //$NON-NLS-1$
				continue;

			document.typeText(opNode.getAttrValue("code"));// code //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(opNode.getAttrValue("classify"));// classify //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(opNode.getAttrValue("name")); //$NON-NLS-1$

			document.moveRight(1, 1);
			String jsp = opNode.getAttrValue("jsp");// jsp //$NON-NLS-1$
			// A null list falls back to a single space before the same semicolon replacement.
			if (jsp == null)
				jsp = " "; //$NON-NLS-1$
			jsp = jsp.replace(';', '\n');
			document.typeText(jsp);

			document.moveRight(1, 1);
			String refJsp = opNode.getAttrValue("refJsp");// refJsp //$NON-NLS-1$
			if (refJsp == null)
				refJsp = " "; //$NON-NLS-1$
			refJsp = refJsp.replace(';', '\n');
			document.typeText(refJsp);

			document.moveRight(1, 1);
			String refOp = opNode.getAttrValue("refSrvOp");// refSrvOp //$NON-NLS-1$
			if (refOp == null)
				refOp = " "; //$NON-NLS-1$
			refOp = refOp.replace(';', '\n');
			document.typeText(refOp);

			document.insertRowsBelow(1);
		}

		document.moveDown(5, 1);
	}

	// Common func

	private XMLNode loadXMLContent(InputStream in) {
		// The loader is given an XMLElementObjectMaker before loading, and its result is cast to
		// XMLNode. Any failure is printed and turns into null, which both scan methods treat as a
		// file to skip. The caller keeps the stream and closes it.
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		try {
			XMLNode node = (XMLNode) xmlLoader.loadXMLContent(in);
			return node;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} // catch
	}

	/**
	 * A failed save is printed and reported as a problem.
	 */
	private void saveFile(String fileName) {
		try {
			document.saveAs(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			super.reportProblem(2, "Failed to save document [" + fileName //$NON-NLS-1$
					+ "] Exception: " + e, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Fills dictionary rows for buildData. Plain elements write id, label, data type and
	 * documentation. A collection writes id and label, moves right with a count of 2 so its
	 * documentation goes last, then puts each child on its own row with the collection id and a
	 * dot in front. A refData entry writes its refId and, when the dictionary has it, the label.
	 * Other node names write nothing.
	 */
	private void addDataDefine(XMLNode dictionaryNode) {
		String nodeName = dictionaryNode.getNodeName();

		if (nodeName.equals("dataElement") || nodeName.equals("selectData")) { //$NON-NLS-1$ //$NON-NLS-2$
			document.typeText(dictionaryNode.getAttrValue("id")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getAttrValue("label")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getAttrValue("dataType")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getDocument());
		} else if (nodeName.equals("dataCollection")) { //$NON-NLS-1$
			document.typeText(dictionaryNode.getAttrValue("id")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getAttrValue("label")); //$NON-NLS-1$
			document.moveRight(1, 2);

			document.typeText(dictionaryNode.getDocument());

			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dictionaryNode.getChilds()
						.elementAt(i);

				if ("#text".equals(aNode.getNodeName())){//$NON-NLS-1$
					continue;
				}

				document.insertRowsBelow(1);
				document.typeText(dictionaryNode.getAttrValue("id")+"."); //$NON-NLS-1$ //$NON-NLS-2$
				addDataDefine(aNode);
			}
		} else if (nodeName.equals("refData")) { //$NON-NLS-1$
			String refId = dictionaryNode.getAttrValue("refId"); //$NON-NLS-1$
			XMLNode dataNode = dataDictionary.findChildNode(refId);

			document.typeText(refId);
			document.moveRight(1, 1);

			if (dataNode != null) {
				document.typeText(dataNode.getAttrValue("label")); //$NON-NLS-1$
			}
		} else if (nodeName.equals("selectData")) { //$NON-NLS-1$
			document.typeText(dictionaryNode.getAttrValue("id")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getAttrValue("label")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getAttrValue("dataType")); //$NON-NLS-1$
			document.moveRight(1, 1);

			document.typeText(dictionaryNode.getDocument());
			if (dictionaryNode.getAttrValue("refDataColl") != null) //$NON-NLS-1$
				document.typeText(" " + dictionaryNode.getAttrValue("refDataColl")); //$NON-NLS-1$ //$NON-NLS-2$
			if (dictionaryNode.getAttrValue("values") != null) //$NON-NLS-1$
				document.typeText(dictionaryNode.getAttrValue("values")); //$NON-NLS-1$
		}
	}

	public DocPrjBuilder() {
	}

	/**
	 * Creates a builder and loads its three editor profiles and eight settings trees for the
	 * project. If any load throws, null is returned instead of a partly loaded builder. The
	 * document is set only later, by buildDoc.
	 */
	public static DocPrjBuilder getInstance(IProject project) {

		DocPrjBuilder builder = new DocPrjBuilder();

		try {
			builder.dataEditorProfile = IDEProfile.getEditorProfile(project,
					IDEConstance.DATA_DICTIONARY_PRF);
			builder.flowEditorProfile = IDEProfile.getEditorProfile(project,
					IDEConstance.SRV_FLOW_PRF);
			builder.serviceEditorProfile = IDEProfile.getEditorProfile(project,
					IDEConstance.SRV_SVC_PRF);

			builder.dataDictionary = IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE);
			builder.flows = IDEContent.getSettingNode(project,
					IDEConstance.SRV_FLOW_FILE);
			builder.hostSettings = IDEContent.getSettingNode(project,
					IDEConstance.HOST_FILE);
			builder.packageType = IDEContent.getSettingNode(project,
					IDEConstance.PKG_TYPE_FILE);
			builder.services = IDEContent.getSettingNode(project,
					IDEConstance.SRV_SVC_FILE);
			builder.channelSettings = IDEContent.getSettingNode(project,
					IDEConstance.CHANNEL_DEFINE);

			builder.formatDefsNode = IDEContent.getSettingNode(project,
					IDEConstance.MCI_FMTS_FILE);
			builder.dataTypeDefNode = IDEContent.getSettingNode(project,
					IDEConstance.DATA_TYPE_FILE);

			return builder;
		} catch (Exception e) {
			return null;
		}
	}


	public XMLNode getFlow() {
		return flows;
	}


	/**
	 * Replaces the shared flows tree that buildCommonFlow writes and that scanMCIOpList searches
	 * for referenced flows.
	 */
	public void setFlow(XMLNode flow) {
		this.flows = flow;
	}
	
	/**
	 * Continues from the cursor that buildFormats leaves and writes one section per format child
	 * of the formats tree: a heading with its id, its documentation, then its datas child through
	 * buildHostAccessDef. The host id passed is empty, so any problem reported there names an
	 * empty host.
	 */
	private void buildSepFormats(){

		XMLNode fmtsNode = formatDefsNode;
        
        for(int i=0;i<fmtsNode.getChilds().size();i++)
        {
           XMLNode aNode=(XMLNode)fmtsNode.getChilds().elementAt(i);
           if("format".equals(aNode.getNodeName())){
	          
          	document.moveDown(5,1);
        	document.setStyle("标题 2");
     		document.typeText("报文定义："+aNode.getAttrValue("id")+"\r\n"); //$NON-NLS-1$ //$NON-NLS-2$		 
 
     		document.setStyle("正文");//$NON-NLS-1$			  
     		
     		//说明
     		document.typeText(aNode.getDocument());
	          	
	          	XMLNode fmtNode=aNode.getChild("datas");
	          	
	          	buildHostAccessDef(fmtNode,"");
	        }	            
        }
    }
	
	
	/**
	* build host access format document for request or reply
	*
	*/

	
	private void buildHostAccessDef(XMLNode reqNode, String hostId) {
	
		// Checks packageType, the package type entry and its fmtGenClass in turn, reporting and
		// returning at the first one that is missing. Only after all three checks pass are the
		// attribute lines and the three-column field table written. hostId is used only in problem
		// messages.
		String pkgType = reqNode.getAttrValue("packageType"); //$NON-NLS-1$
		
		 if (pkgType == null) {
		 String msg = Messages.getString("MCITrxDesignDocumentBuilder.Error_Warnning_packageType_not_defined_for_host_[_129") //$NON-NLS-1$
		   + hostId
		   + Messages.getString("MCITrxDesignDocumentBuilder.]__s_request_!_130"); //$NON-NLS-1$
		 super.reportProblem(2, msg, ""); //$NON-NLS-1$
		 return;
		 } else {
		 document.typeText("报文定义\r\n"); //$NON-NLS-1$
		 document.typeText("报文类型：" + pkgType //$NON-NLS-1$
		   + "\r\n"); //$NON-NLS-1$
		 }
		
		 XMLNode pkgNode = packageType.findChildNode(pkgType);
		 if (pkgNode == null) {
		 String msg = Messages.getString("MCITrxDesignDocumentBuilder.Error_Unknown_package_type_[_135") //$NON-NLS-1$
		 
		   + pkgType
		   + Messages.getString("MCITrxDesignDocumentBuilder.]_for_host_[_136") + hostId //$NON-NLS-1$
		   + Messages.getString("MCITrxDesignDocumentBuilder.]__s_request_!_137"); //$NON-NLS-1$
		 
		 super.reportProblem(2, msg, ""); //$NON-NLS-1$
		 return;
		 }
		
		 String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass"); //$NON-NLS-1$
		
		 if (fmtBuilderClass == null) {
		 String msg = Messages.getString("MCITrxDesignDocumentBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_140") //$NON-NLS-1$
		   + pkgType + "]!"; //$NON-NLS-1$
		 super.reportProblem(2, msg, ""); //$NON-NLS-1$
		 return;
		 }
		
		 try {
		 document.typeText("报文属性定义：\r\n"); //$NON-NLS-1$
		 XMLNode attrs = pkgNode.getChild("attributes"); //$NON-NLS-1$
		
		 for (int j = 0; j < attrs.getChilds().size(); j++) {
		 XMLNode attr = (XMLNode) attrs.getChilds().elementAt(j);
		
		 if("#text".equals(attr.getNodeName())) continue; //$NON-NLS-1$
		
		 document.typeText(attr.getAttrValue("name") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
		 document.typeText(reqNode.getAttrValue(attr.getAttrValue("id")) //$NON-NLS-1$
		   + "\r\n"); //$NON-NLS-1$
		 
		 }
		
		 // create data format
		
		 XMLNode fieldAttrs = pkgNode.getChild("dataAttributes"); //$NON-NLS-1$
		
		 // The field table's columns are data id, data name and attribute settings;
		 // addFmtDataFieldDef fills one row per field and nests groups.
		 String[] fieldNames = new String[4];
		 fieldNames[0] ="数据ID";  //$NON-NLS-1$
		 fieldNames[1] ="数据名称"; //$NON-NLS-1$
		 fieldNames[2] ="属性设定";  //$NON-NLS-1$
		 fieldNames[3] ="";//$NON-NLS-1$

		 document.addTable(2,3,fieldNames);
		
		 addFmtDataFieldDef(reqNode, fieldAttrs);
		
		 } catch (Exception e) {
		 String msg = Messages.getString("MCITrxDesignDocumentBuilder.Error_failed_to_build_request_fmt_for_host_[_158") //$NON-NLS-1$
		 + hostId + "] Exception: " + e; //$NON-NLS-1$
		 super.reportProblem(2, msg, ""); //$NON-NLS-1$
		 e.printStackTrace();
		 return;
		 }
		
	}
	
	/**
	 * Walks a datas node recursively. A dataGroup writes an opening row with its own attribute
	 * settings in the third cell, its members through a recursive call, then a closing row. A
	 * refData writes its refId, the dictionary label and its attribute settings. Children with
	 * other names are passed over.
	 */
	private void addFmtDataFieldDef(XMLNode reqNode, XMLNode fieldAttrs) {
		
		 String refId;
		
		 for (int k = 0; k < reqNode.getChilds().size(); k++) {
			 XMLNode reqField = (XMLNode) reqNode.getChilds().elementAt(k);
			
			 if("#text".equals(reqField.getNodeName())) continue; //$NON-NLS-1$
			
			 String dataName = reqField.getNodeName();
			
			 if ("dataGroup".equals(dataName)) { //$NON-NLS-1$
				 document.typeText("数据分组开始"); //$NON-NLS-1$
				 document.moveRight(1,2);
				 addAttrDefine(reqField, fieldAttrs);
				 document.insertRowsBelow(1);
			
				 addFmtDataFieldDef(reqField, fieldAttrs);
			
				 document.typeText("数据分组结束"); //$NON-NLS-1$
				 document.insertRowsBelow(1);
				 
			 } else if ("refData".equals(dataName)) { //$NON-NLS-1$
			
				 refId = reqField.getAttrValue("refId"); //$NON-NLS-1$
				 document.typeText(refId);
				 document.moveRight(1, 1);
			
				 try {
					// Only the part after the first dot is looked up, so acct.no is found as no. A
					// missing entry throws inside the try and leaves the label cell empty.
					int idx = refId.indexOf('.');
					 if (idx != -1)
						 refId = refId.substring(idx+1);
					
					 XMLNode childNode = dataDictionary.findChildNode(refId);
					 document.typeText(childNode.getAttrValue("label")); //$NON-NLS-1$
				 } catch (Exception e) {
				 }
				
				 document.moveRight(1,1);
			
				 addAttrDefine(reqField, fieldAttrs);
				 document.insertRowsBelow(1);
			 }
			
		 }//for
		
	}
	
	/**
	 * Writes one name=value line into the current cell for each data attribute of the package type
	 * that the node sets, in the package type's order. An attribute with id len and name Length,
	 * on a field with len="8", gives Length=8. Attributes that the node does not set are left out.
	 */
	private void addAttrDefine(XMLNode refNode, XMLNode fieldAttrs) {
	
		 for (int j = 0; j < fieldAttrs.getChilds().size(); j++) {
			
			 XMLNode attr = (XMLNode) fieldAttrs.getChilds().elementAt(j);
			
			 if ("#text".equals(attr.getNodeName())) continue; //$NON-NLS-1$
			
			 String attrValue = refNode.getAttrValue(attr.getAttrValue("id")); //$NON-NLS-1$
			
			 if (attrValue != null) {
				 document.typeText(attr.getAttrValue("name") + "="); //$NON-NLS-1$ //$NON-NLS-2$
				 document.typeText(attrValue + "\r\n"); //$NON-NLS-1$
			 }
		 }
	
	}

}
