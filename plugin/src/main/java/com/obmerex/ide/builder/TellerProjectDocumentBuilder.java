/*
 * Fills a Word design document for a Teller project from models set beforehand: the data
 * dictionary, the message headers, the services, the common flows, the flow and service editor
 * profiles, and the transaction files under the project root. The setters must run before
 * buildTellerProjectDesignDocument. That method then runs the section builders in a fixed order
 * and saves the result under dstPath. Each section goes to the top of the template, finds its own
 * heading, moves below it, and types styled text and tables. Tables are filled cell by cell with
 * moveRight, and insertRowsBelow opens the row for the next record. The statistics section scans
 * .ttx files recursively and shares opList and opStepList with the scanning helpers.
 */
package com.obmerex.ide.builder;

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

import org.eclipse.swt.SWT;

public class TellerProjectDocumentBuilder extends AbstractBuilder {
	/**
	 * Dictionary root. Its top-level entries feed the data table, its DataTypes child feeds the
	 * type table, and findChildNode on it resolves the refIds used in message headers.
	 */
	private XMLNode dataDictionary;
	/**
	 * Holds reqHeadDatas and repHeadDatas children. buildFormats reads it without a null check, so
	 * it must be set before a build.
	 */
	private XMLNode msgHeader;
	private XMLNode packageType;
	private XMLNode services;
	/**
	 * Each non-text child is one common flow; buildCommonFlow documents each one and draws it as a
	 * picture.
	 */
	private XMLNode flows;
	private EditorProfile dataEditorProfile;
	/**
	 * Used three ways: the child list of its "flow" element seeds opStepList, its catalogs drive
	 * the step descriptions, and it is handed to the flow image renderer.
	 */
	private EditorProfile flowEditorProfile;
	private EditorProfile serviceEditorProfile;
	/**
	 * Base directory; transaction files are read from designFiles/tellerTrxs below it.
	 */
	private String projectRootPath;
	/**
	 * Entries are XMLNodes named by step id, and "refInOp" holds semicolon-terminated op codes,
	 * e.g. "1001CltOp;2002CltOp;". The list is rebuilt on every buildOpStatistic call.
	 */
	private Vector opStepList = null; //业务扼要所用的交易步骤所在的列表
	/**
	 * One "Op" node per parsed .ttx file, carrying the code, srvOpCode, classify, name,
	 * refToMainFlow, flowId and description attributes.
	 */
	private	Vector opList = null; //所有的交易

	public void setFlowEditorProfile(EditorProfile profile) {
		flowEditorProfile = profile;
	}

	public void setServiceEditorProfile(EditorProfile profile) {
		serviceEditorProfile = profile;
	}

	public void setService(XMLNode node) {
		services = node;
	}

	public void setRootPath(String rootPath) {
		projectRootPath = rootPath;
	}

	public void setDataDictionaryEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
	}

	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
	}

	public void setMsgHeader(XMLNode node) {
		msgHeader = node;
	}

	public void setPackageType(XMLNode node) {
		packageType = node;
	}

	/**
	 * Target of every section builder; it is set only by the public build method, and most
	 * builders return early while it is null.
	 */
	private WordDocument document;

	/**
	 * Any exception from a section skips all later sections and goes to the error save below.
	 * Sections find their headings from the top of the document, so each one's position does not
	 * depend on where the previous one stopped.
	 */
	public void buildTellerProjectDesignDocument(WordDocument doc) {
		document = doc;
		try {
			// dstPath is inherited from AbstractBuilder and is the output directory.
			String filePath = dstPath;
			
			buildDataType();
			buildData();
			buildCommonFlow();
			buildFormats();
			buildServices();
			buildOpStepProfile();
			buildServiceProfile();
			buildOpStatistic();
			// 设计文档
			String fileName =filePath+Messages.getString("TellerProjectDocumentBuilder./Teller_u9879_u76EE_1")+Messages.getString("TellerProjectDocumentBuilder.__u8BBE_u8BA1_u6587_u6863.doc_2");
			saveFile(fileName);

		} catch (Exception e) {
			// Whatever had been typed before the failure is still saved, under a fixed error file
			// name, and the exception is then reported with severity 2.
			String fileName =dstPath+"/errorTellerPrjDocument.doc";
			saveFile(fileName);
			e.printStackTrace();
			super.reportProblem(2,Messages.getString("TellerProjectDocumentBuilder.Failed_to_build_the_MCI_Project_!_Exception___3")+e,"");
		}
		// Runs after both the success and the failure path.
		reportProgress(Messages.getString("TellerProjectDocumentBuilder.Build_finished._1"),10);
	}
	
	/**
	 * Lists every transaction found on disk, then lists every flow step type with the op codes
	 * whose flows use it.
	 */
	private void buildOpStatistic(){
		if(document==null)
			return;
		reportProgress("生成Teller 交易和交易步骤统计",1);
		// Every step type declared in the flow profile gets an entry with an empty refInOp, so
		// step types used by no transaction still get a row.
		opStepList = new Vector();
		///将所有的交易步骤封装起来放入到opStepList中，在遍历到交易时，将交易引用的步骤对应上
		Vector childs = flowEditorProfile.getElement("flow").getChilds();
		for(int i=0;i<childs.size();i++){
			ElementChild child = (ElementChild)childs.elementAt(i);
			XMLNode opStepNode = new XMLNode();
			opStepNode.setNodeName(child.getChildElementId());
			opStepNode.setAttrValue("refInOp","");
			opStepList.add(opStepNode);
		}
		

		opList = new Vector();
		// Backslashes become '/' so the path joins cleanly with the '/' separators that
		// scanTellerOpList appends.
		String TellerTrxPath = (projectRootPath+"/designFiles/tellerTrxs").replace('\\','/');
		
		// Must run after opStepList is seeded, because registOpStep only updates entries that
		// already exist.
		scanTellerOpList(TellerTrxPath);
		// 开始创建Word文档

		document.moveToHome();
		document.gotoFirst(1);
		document.find("交易和交易步骤统计");			    
		document.moveDown(5, 1);		
		document.setStyle("标题 2");		
		document.typeText("Teller 交易列表\r\n");
		document.setStyle("正文");
		// Seven headers plus a trailing empty string, for the seven columns passed to addTable.
		String titles[] = new String[8];
		titles[0] = "OpCode";
		titles[1] = "交易分组";
		titles[2] = "交易名称";
		titles[3] = "服务器端OpCode";
		titles[4] = "引用主流程";
		titles[5] = "流程ID";
		titles[6] = "描述";
		titles[7] = "";
		document.addTable(2, 7,titles);	
		// Each op fills one row: typeText writes a cell, moveRight steps to the next, and
		// insertRowsBelow after the last cell opens the row the next op starts in.
		for(int i=0;i<opList.size();i++){
			XMLNode opNode = (XMLNode)opList.elementAt(i);	
			if("#text".equals(opNode.getNodeName()))
				continue;				
			document.typeText(opNode.getAttrValue("code"));
			document.moveRight(1,1);
			document.typeText(opNode.getAttrValue("classify"));
			document.moveRight(1,1);
			document.typeText(opNode.getAttrValue("name"));	
			document.moveRight(1,1);
		    document.typeText(opNode.getAttrValue("srvOpCode"));
		    document.moveRight(1,1);
		    document.typeText(opNode.getAttrValue("refToMainFlow"));
		    document.moveRight(1,1);
		    document.typeText(opNode.getAttrValue("flowId"));
		    document.moveRight(1,1);
		    // Only the description is null-checked, since an op whose .ttx file has no
		    // documentation stores null here.
		    String desc = opNode.getAttrValue("description");
		    if(desc==null)
		    	desc = "";
		    document.typeText(desc);
		    document.insertRowsBelow(1);	
		}
		
			    
		document.moveDown(5, 1);		
		document.setStyle("标题 2");
		document.typeText("Action引用统计\r\n");
		document.setStyle("正文");

		String[] titles1;
		titles1 = new String[4];
		titles1[0] = "Action";
		titles1[1] = "描述";
		titles1[2] = "引用Op";
		titles1[3] = "";
		document.addTable(2, 3,titles1);	
		// One row per step type, in the order of the profile's flow children.
		for(int i=0;i<opStepList.size();i++){
			XMLNode opStepNode = (XMLNode)opStepList.elementAt(i);
			document.typeText(opStepNode.getNodeName());
			document.moveRight(1,1);
			String desc = null;
			// A step id with no element in the profile throws here; the exception is ignored and
			// the description cell is left blank.
			try{
				desc = flowEditorProfile.getElement(opStepNode.getNodeName()).getDocument();
			}catch(Exception ee){
				
			}
			if(desc==null)
				desc = "";
			document.typeText(desc);
			document.moveRight(1,1);
			// Null becomes a single space. Otherwise each ';' becomes a line break, so
			// "1001CltOp;2002CltOp;" shows one code per line inside the cell.
			String refOp = opStepNode.getAttrValue("refInOp");
			if(refOp==null)
				refOp = " ";
			document.typeText(refOp.replace(';','\n'));
			document.insertRowsBelow(1);			
		}
		
	    
		document.moveDown(5,1);
	}
	
	/**
	 * Writes a level-2 heading per step catalog and a level-3 heading per element, with name,
	 * implementing class, description and, when present, a three-column attribute table.
	 */
	private void buildOpStepProfile(){
		
		if(document==null)
			return;
		reportProgress("生成Teller 交易步骤描述",1);
		document.moveToHome();
		document.gotoFirst(1);
		document.find("交易步骤描述");		    
		document.moveDown(5,1);
		//遍历所有的Catalog
		Vector stepCatalog = flowEditorProfile.getCagalogs();
		for(int i=0;i<stepCatalog.size();i++){
			ElementCatalog catalog = (ElementCatalog)stepCatalog.elementAt(i);
			// The catalog holding the flow element itself is skipped, matched by exactly these two
			// spellings.
			if(catalog.getCatalogName().equals("Flow")||catalog.getCatalogName().equals("flow"))
				continue;						
			document.setStyle("标题 2");
			document.typeText(catalog.getLabel()+"类\r\n");
			for(int j=0;j<catalog.getElements().size();j++){
				Element stepEle = (Element)catalog.getElements().elementAt(j);
				document.setStyle("标题 3");
				document.typeText(stepEle.getElementName()+"\r\n");
				document.setStyle("正文");
				document.typeText("名称:  "+stepEle.getLabel()+"\r\n");
				document.typeText("实现类:  ");
				document.typeText(stepEle.getImplClass());
				document.typeText("\r\n");
				document.typeText("描述:\r\n");
				document.typeText(stepEle.getDocument());
				document.typeText("\r\n");
				if(stepEle.getAttributes()!=null&&stepEle.getAttributes().size()>0){
					document.typeText("属性定义:\r\n");					
					String title[] = new String[4];
					title[0] = "属性ID";
					title[1] = "类型";
					title[2] = "可选值";
					title[3] = "";
					document.addTable(2, 3,title);	
					for(int k=0;k<stepEle.getAttributes().size();k++){
						ElementAttribute attr = (ElementAttribute)stepEle.getAttributes().elementAt(k);
						document.typeText(attr.getAttrID());
						document.moveRight(1,1);
						document.typeText(attr.getAttrType());
						document.moveRight(1,1);
						document.typeText(attr.getValueListStr());
						document.insertRowsBelow(1);
					}
					// Moves out of the attribute table so the next element's heading is not typed
					// inside it.
					document.moveDown(5,1);		    	    	    
				}				
			}
		}	    	    

		
	}
	
	/**
	 * Same layout as the step profile, but it covers every service catalog and adds a
	 * documentation column plus a table of allowed child elements.
	 */
	private void buildServiceProfile(){
		if(document==null)
			return;
		reportProgress("生成Teller 服务定义描述",1);
		document.moveToHome();
		document.gotoFirst(1);
		document.find("服务定义描述");		    
		document.moveDown(5,1);
		//遍历所有的Catalog
		Vector stepCatalog = serviceEditorProfile.getCagalogs();
		for(int i=0;i<stepCatalog.size();i++){
			ElementCatalog catalog = (ElementCatalog)stepCatalog.elementAt(i);
			
			document.setStyle("标题 2");
			document.typeText(catalog.getLabel()+"类\r\n");
			for(int j=0;j<catalog.getElements().size();j++){
				Element serviceEle = (Element)catalog.getElements().elementAt(j);
				// Elements without an implementing class are left out, yet their catalog heading
				// is still written even when every element in it is skipped.
				if(serviceEle.getImplClass()==null||serviceEle.getImplClass().length()==0)
					continue;
				document.setStyle("标题 3");
				document.typeText(serviceEle.getElementName()+"\r\n");
				document.setStyle("正文");
				document.typeText("名称:  "+serviceEle.getLabel()+"\r\n");
				document.typeText("实现类:  ");
				document.typeText(serviceEle.getImplClass());
				document.typeText("\r\n");
				document.typeText("描述:\r\n");
				document.typeText(serviceEle.getDocument());			
				document.typeText("\r\n");						
				if(serviceEle.getAttributes()!=null&&serviceEle.getAttributes().size()>0){
					document.typeText("属性定义:\r\n");					
					String title[] = new String[5];
					title[0] = "属性ID";
					title[1] = "类型";
					title[2] = "可选值";
					title[3] = "说明";
					title[4] = "";
					document.addTable(2, 4,title);	
					for(int k=0;k<serviceEle.getAttributes().size();k++){
						ElementAttribute attr = (ElementAttribute)serviceEle.getAttributes().elementAt(k);
						document.typeText(attr.getAttrID());
						document.moveRight(1,1);
						document.typeText(attr.getAttrType());
						document.moveRight(1,1);
						document.typeText(attr.getValueListStr());
						document.moveRight(1,1);
						document.typeText(attr.getDocument());
						document.insertRowsBelow(1);
					}
					document.moveDown(5,1);		    	    	    
				}
				// The child table gives each allowed child id with its count from getAlowCount.
				if(serviceEle.getChilds()!=null&&serviceEle.getChilds().size()>0){
					document.typeText("子元素定义:\r\n");
					String title[] = new String[3];
					title[0] = "子元素ID";
					title[1] = "允许个数";					
					title[2] = "";					
					document.addTable(2,2,title);	
					for(int k=0;k<serviceEle.getChilds().size();k++){
						ElementChild child = (ElementChild)serviceEle.getChilds().elementAt(k);
						document.typeText(child.getChildElementId());
						document.moveRight(1,1);
						document.typeText(child.getAlowCount());						
						document.insertRowsBelow(1);
					}
					document.moveDown(5,1);	
				}				
			}
		}
	}
	
	/**
	 * Walks the directory tree at path and turns every .ttx file into an Op node in opList,
	 * registering the steps of its own flow. Subdirectories are reached by recursion.
	 */
	private void scanTellerOpList(String path){
		try{
			File TrxPathFolder = new File(path);
			// list() returns null when path is not a readable directory; the resulting exception
			// is caught by the outer handler, printed, and the scan of this path stops.
			String[] files = TrxPathFolder.list();
			for(int i=0;i<files.length;i++){
				InputStream in;
				try{
					in = new FileInputStream(path+"/"+files[i]);
					if(in!=null){
						if(files[i].endsWith(".ttx")){
							//从文件中装入到XML中
							XMLNode TellerTrxNode = loadXMLContent(in);		
							in.close();
							if(TellerTrxNode==null)
								continue;
							String classify = TellerTrxNode.getAttrValue("classify");
							if(classify==null||classify.length()==0)
								classify = "";
							// Codes get fixed suffixes: trxCode "1001" becomes "1001CltOp" and
							// srvTrxCode "1001" becomes "1001SrvOp".
							String opCode = TellerTrxNode.getAttrValue("trxCode");
						    opCode = opCode + "CltOp";
						    String srvOpCode =  TellerTrxNode.getAttrValue("srvTrxCode");
						    srvOpCode = srvOpCode + "SrvOp";
						    String name = TellerTrxNode.getAttrValue("trxName");
						    String refMainFlow = TellerTrxNode.getAttrValue("refToMainFlow");							
							// A missing or empty flag counts as "false". In that case flowId comes
							// from the transaction's own flow id; any other value takes refId from
							// its refFlow child.
							if(refMainFlow==null||refMainFlow.length()==0)
								refMainFlow = "false";
							String flowId = "";
							if(refMainFlow.equals("false")){
								XMLNode flowNode = TellerTrxNode.getChild("flow");
								if(flowNode!=null)
									flowId = flowNode.getAttrValue("id");
							}else{
								XMLNode refFlowNode = TellerTrxNode.getChild("refFlow");
								if(refFlowNode!=null)
									flowId = refFlowNode.getAttrValue("refId");
							}
							String description = TellerTrxNode.getDocument();
						    XMLNode opNode = new XMLNode();
						    opNode.setNodeName("Op");
						    opNode.setAttrValue("code",opCode);
						    opNode.setAttrValue("srvOpCode",srvOpCode);
						    opNode.setAttrValue("classify",classify);
						    opNode.setAttrValue("name",name);
						    opNode.setAttrValue("refToMainFlow",refMainFlow);
						    opNode.setAttrValue("flowId",flowId);
						    opNode.setAttrValue("description",description);
						    opList.add(opNode);
						    // Transactions marked "true" contribute no step references. For the
						    // others, each non-text child of their own flow is registered under
						    // opCode.
						    if(refMainFlow == null||refMainFlow.length()==0||refMainFlow.equals("true"))
						    	continue;
							XMLNode flowNode = TellerTrxNode.getChild("flow");
						 	if(flowNode==null||flowNode.getChilds().size()==0)
						 		continue;
						 	for(int j=0;j<flowNode.getChilds().size();j++){
						 		XMLNode opStepNode = (XMLNode)flowNode.getChilds().elementAt(j);
						 		if("#text".equals(opStepNode.getNodeName()))
						 			continue;
						 		registOpStep(opStepNode.getNodeName(),opCode);
						 	}							   														 											
						}else in.close();						
					}

				}catch(FileNotFoundException ee){
					// 目录无法作为文件打开，递归扫描子目录
					scanTellerOpList(path+"/"+files[i]);
				}						
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds opCode to the refInOp list of the first entry whose name equals opStepName. Names not
	 * in opStepList are ignored, and an op code already in the list is not added again.
	 */
	private void registOpStep(String opStepName,String opCode){
		for(int i=0;i<opStepList.size();i++){
			XMLNode opStepNode = (XMLNode)opStepList.elementAt(i);
			if(opStepNode.getNodeName().equals(opStepName)){
				String refInOp = opStepNode.getAttrValue("refInOp");
				if(refInOp == null)
					refInOp="";
				// The ';' prefix lets the search match at the start and only on whole codes. With
				// "" the search text is ";", so "1001CltOp" is added, giving "1001CltOp;". A
				// second call finds ";1001CltOp;" and changes nothing, and "01CltOp" would not
				// match inside "1001CltOp;".
				if((";"+refInOp).indexOf(";"+opCode+";")==-1)
					opStepNode.setAttrValue("refInOp",refInOp+opCode+";");				
				return;
			}				
		}		
	}
	
	/**
	 * Builds a new loader for each call and registers XMLElementObjectMaker so that the parsed
	 * root comes back as an XMLNode. Any parse error is printed and null is returned; the caller
	 * closes the stream.
	 */
	private XMLNode loadXMLContent(InputStream in){
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		try{				
			return (XMLNode)xmlLoader.loadXMLContent(in);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * A failed save is printed and reported as a problem, and the caller's flow continues.
	 */
	private void saveFile(String fileName){
		try{			
			document.saveAs(fileName);
		}catch(Exception e){
			e.printStackTrace();
			super.reportProblem(2, "Failed to save document ["+fileName+"] Exception: "+e, "");
		}	
    }
	public XMLNode getFlow() {
		return flows;
	}

	public void setFlow(XMLNode flow) {
		flows = flow;
	}


	/**
	 * Writes one dictionary entry into the current table row. Collections add one new row per
	 * non-text child and call this method on it.
	 */
	private void addDataDefine(XMLNode dictionaryNode){
		String nodeName = dictionaryNode.getNodeName();
		// Plain and select entries fill four cells: id, label, data type and documentation, each
		// after the first with a leading space.
		if (nodeName.equals("dataElement")||nodeName.equals("selectData")) {
			// 输出一个单独的Element，如Select也视为一个Element
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(" " + dictionaryNode.getAttrValue("label"));
			document.moveRight(1, 1);
			document.typeText(" " + dictionaryNode.getAttrValue("dataType"));
			document.moveRight(1, 1);
			document.typeText(" " + dictionaryNode.getDocument());
		} else if (nodeName.equals("dataCollection")) {			
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(dictionaryNode.getAttrValue("label"));
			document.moveRight(1, 2);
			document.typeText(" "+dictionaryNode.getDocument());
			for (int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) (dictionaryNode.getChilds().elementAt(i));
				if ("#text".equals(aNode.getNodeName()))
					continue;
				// The child row begins with the parent id and a dot. Collection "acct" with child
				// "no" gives "acct.no". A nested collection "inner" under "acct" gives
				// "acct.inner" for itself, but "inner.x" for its own child x.
				document.insertRowsBelow(1);
				document.typeText(dictionaryNode.getAttrValue("id") + ".");
				addDataDefine(aNode);
			}			
		} else if (nodeName.equals("refData")) {
			// A reference entry writes only its id.
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
		} else if(nodeName.equals("selectData")) {
			document.typeText(dictionaryNode.getAttrValue("id"));
			document.moveRight(1, 1);
			document.typeText(" " + dictionaryNode.getAttrValue("label"));
			document.moveRight(1, 1);
			document.typeText(" " + dictionaryNode.getAttrValue("dataType"));
			document.moveRight(1, 1);
			document.typeText(" " + dictionaryNode.getDocument());
			if (dictionaryNode.getAttrValue("refDataColl") != null)
				document.typeText(" "
								+ dictionaryNode.getAttrValue("refDataColl"));
			if (dictionaryNode.getAttrValue("values") != null)
				document.typeText(" "
								+ dictionaryNode.getAttrValue("values"));
		}
	}

	/**
	 * For each common flow, writes a heading, an XML summary of its steps and a rendered picture
	 * of the flow.
	 */
	private void buildCommonFlow() {
		if (document == null)
			return;
		reportProgress(Messages.getString("TellerProjectDocumentBuilder.Build_Teller_Common_Flow_Description_2"), 2);
		// 在模板文档中找到公共流程定义
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("TellerProjectDocumentBuilder._u516C_u5171_u6D41_u7A0B_u5B9A_u4E49_37"));
		document.moveDown(5, 1);
		document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6B63_u6587_38"));

		for (int n = 0; n < flows.getChilds().size(); n++) {
			XMLNode flowNode = (XMLNode) flows.getChilds().elementAt(n);
			if ("#text".equals(flowNode.getNodeName()))
				continue;
			if (flowNode.getChilds() == null)
				return;
			String flowID = flowNode.getAttrValue("id");
			
			// Summary node rebuilt per flow. Each step becomes an "opStep" whose id is the step's
			// name attribute.
			XMLNode stepsNode = new XMLNode();
			stepsNode.setNodeName("flow");
			stepsNode.setAttrValue("id", flowID);
			document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6807_u9898_2_42"));
			document.typeText(Messages.getString("TellerProjectDocumentBuilder._u6D41_u7A0B_uFF1A_43"));
			document.typeText(flowNode.getAttrValue("id") + "\r\n");
			document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6B63_u6587_47"));
			
			for (int i = 0; i < flowNode.getChilds().size(); i++) {
				XMLNode actionStepNode = (XMLNode) (flowNode.getChilds()
						.elementAt(i));
				// Text, status and END nodes are not steps and get no opStep entry.
				if ("#text".equals(actionStepNode.getNodeName())
						|| "status".equals(actionStepNode.getNodeName())
						|| "END".equals(actionStepNode.getNodeName()))
					continue;
			
				XMLNode stepNode = new XMLNode();
				stepsNode.add(stepNode);
				stepNode.setNodeName("opStep");
				stepNode
						.setAttrValue("id", actionStepNode.getAttrValue("name"));

				Enumeration keys = actionStepNode.getAttrs().keys();
				while (keys.hasMoreElements()) {
					String key = (String) (keys.nextElement());
					// Layout, identity and class attributes are dropped; every other step
					// attribute is copied unchanged.
					if (key.equals("name") || key.equals("x")
							|| key.equals("y") || key.equals("width")
							|| key.equals("height") || key.equals("id")
							|| key.equals("implClass"))
						continue;
					stepNode.setAttrValue(key, actionStepNode.getAttrValue(key));
				}

				if (actionStepNode.getChilds() != null)
					for (int k = 0; k < actionStepNode.getChilds().size(); k++) {
						XMLNode transitionNode = (XMLNode) (actionStepNode
								.getChilds().elementAt(k));
						String dst = transitionNode.getAttrValue("dest");
						String idStr = transitionNode.getAttrValue("id");
						if (dst == null || idStr == null)
							continue;
						// Each transition with both dest and id becomes an attribute: id "OK" with
						// dest "step2" gives onOKDo="step2".
						String key = "on" + idStr + "Do";
						stepNode.setAttrValue(key, dst);
					}
			}

			StringBuffer sBuff = new StringBuffer();
			stepsNode.toXMLContent(0, sBuff);
			// 添加步骤到文档
			document.typeText(sBuff.toString() + "\r\n");
			
			// 加图
			document.typeText(Messages.getString("TellerProjectDocumentBuilder._u5982_u56FE_uFF1A_r_n_65"));
			// The image is written to dstPath, inserted into the document, then deleted. Any
			// failure is ignored, and that flow simply has no picture.
			VisualContentToImage visual = new VisualContentToImage();
			try {
				visual.setFlowEditorProfile(flowEditorProfile);
				visual.setXMLContent(flowNode);
				visual.saveToImageFile(dstPath + "/" + "flowImage_" + flowID+ ".jpg", SWT.IMAGE_BMP);
				visual.isImageOK();				
				document.addPicture(dstPath + "/" + "flowImage_" + flowID
								+ ".jpg");
				File imageFile = new File(dstPath + "/" + "flowImage_"
						+ flowID + ".jpg");
				imageFile.delete();
				document.typeText("\r\n");
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Fills a four-column table with the top-level dictionary entries whose access is "common" or
	 * "session"; entries with any other access are left out.
	 */
	private void buildData() {
		reportProgress(Messages.getString("TellerProjectDocumentBuilder.Build_Teller_Data_Description_3"), 1);
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("TellerProjectDocumentBuilder._u6570_u636E_u5B57_u5178_u5B9A_u4E49_73"));
		document.moveDown(5, 1);
		document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6B63_u6587_74"));
		// 添加Data字典到文档
		String title[] = new String[5];
		title[0] = Messages.getString("TellerProjectDocumentBuilder._u540D_u79F0_75");
		title[1] = Messages.getString("TellerProjectDocumentBuilder._u4E2D_u6587_u540D_u79F0_76");
		title[2] = Messages.getString("TellerProjectDocumentBuilder._u7C7B_u578B_77");
		title[3] = Messages.getString("TellerProjectDocumentBuilder._u63CF_u8FF0_78");
		title[4] = "";
		document.addTable(2, 4, title);	//添加表格			
		for (int i = 0; i < dataDictionary.getChilds().size(); i++) {
			XMLNode childNode = (XMLNode) dataDictionary.getChilds().elementAt(
					i);
			if ("#text".equals(childNode.getNodeName()))
				// 是分隔符，不是数据元素
				continue;
			if (childNode == null) {
				String msg = Messages.getString("TellerProjectDocumentBuilder.MCI_dictionary__file_error__!_80");
				super.reportProblem(2,msg,"");
			} else if ("common".equals(childNode.getAttrValue("access"))||"session".equals(childNode.getAttrValue("access"))) {
				addDataDefine(childNode);
				// One row per listed entry; collections have already added rows for their children
				// inside addDataDefine.
				document.insertRowsBelow(1);
			}
		}		
		
	}

	/**
	 * Fills a five-column table with the children of the dictionary's DataTypes node.
	 */
	private void buildDataType() {
		if (document == null)
			return;
		reportProgress(Messages.getString("TellerProjectDocumentBuilder.Build_Teller_Data_Type_Description_4"), 1);
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("TellerProjectDocumentBuilder._u6570_u636E_u7C7B_u578B_u5B9A_u4E49_86"));
	
		document.moveDown(5, 1);
		document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6B63_u6587_87"));		
		// 添加Data类型定义到文档
		String title[] = new String[6];
		title[0] = "ID";
		title[1] = Messages.getString("TellerProjectDocumentBuilder._u957F_u5EA6_89");
		title[2] = Messages.getString("TellerProjectDocumentBuilder._u683C_u5F0F_90");
		title[3] = "Pattern";
		title[4] = Messages.getString("TellerProjectDocumentBuilder._u63CF_u8FF0_92");
		title[5] = "";
		// The table is added before DataTypes is looked up, so a dictionary without it leaves a
		// header-only table and returns before the closing cursor moves.
		document.addTable(2, 5,title);	
		
		XMLNode dataTypes = dataDictionary.getChild("DataTypes");
		if (dataTypes == null)
			return;
		for (int i = 0; i < dataTypes.getChilds().size(); i++) {
			XMLNode dataType = (XMLNode) (dataTypes.getChilds().elementAt(i));
			if ("#text".equals(dataType.getNodeName()))
				continue;
			// String.valueOf turns a missing attribute into the text "null" instead of failing.
			document.typeText(String.valueOf(dataType.getAttrValue("id")));
			document.moveRight(1, 1);
			document.typeText(String.valueOf(dataType.getAttrValue("length")));
			document.moveRight(1, 1);
			document.typeText(String.valueOf(dataType.getAttrValue("dataFmt")));
			document.moveRight(1, 1);
			document.typeText(String.valueOf(dataType.getAttrValue("pattern")));
			document.moveRight(1, 1);
			document.typeText(String.valueOf(dataType.getDocument()));
			document.insertRowsBelow(1);
		}
		document.moveDown(5, 1);
		document.typeText("\r\n");
	}

	/**
	 * Writes a request header table, then a response header table, each only when its node has
	 * children. Each row gives the refId, its dictionary label and "iColl" for refColl fields.
	 */
	private void buildFormats() {
		if (document == null)
			return;
		reportProgress(Messages.getString("TellerProjectDocumentBuilder.Build_Teller_Format_Head_Description_5"), 1);
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("TellerProjectDocumentBuilder._u670D_u52A1_u5668_u8BBF_u95EE_u53CA_u62A5_u6587_u5934_u5B9A_u4E49_106"));

		XMLNode reqNode = msgHeader.getChild("reqHeadDatas");
		if (reqNode != null && reqNode.getChilds() != null
				&& reqNode.getChilds().size() > 0) {
			document.moveDown(5, 1);
			document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6807_u9898_2_108"));
			document.typeText(Messages.getString("TellerProjectDocumentBuilder._u8BF7_u6C42_u62A5_u6587_u5934_uFF1A_r_n_109"));
			document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6B63_u6587_110"));
			try {

				String fildeNames[] = new String[4];
				fildeNames[0] =Messages.getString("TellerProjectDocumentBuilder._u540D_u79F0_111") ;
				fildeNames[1] =Messages.getString("TellerProjectDocumentBuilder._u4E2D_u6587_u540D_u79F0_112");
				fildeNames[2] =Messages.getString("TellerProjectDocumentBuilder._u5907_u6CE8_113") ;
				fildeNames[3] = "";
				document.addTable(2, 3,fildeNames);
				
				for (int k = 0; k < reqNode.getChilds().size(); k++) {
					XMLNode reqField = (XMLNode) reqNode.getChilds().elementAt(
							k);
					// Fields without refId are skipped and add no row.
					String refId = reqField.getAttrValue("refId");
					if (refId == null)
						continue;

					document.typeText(refId);
					document.moveRight(1, 1);
					// Errors for one field are ignored so that its row is still closed by
					// insertRowsBelow. An undefined refId is reported and its label cell stays
					// empty.
					try {
						XMLNode childNode = dataDictionary
								.findChildNode(refId);
						if (childNode != null) {
							document.typeText(String.valueOf(childNode
									.getAttrValue("label")));
						} else {
							super.reportProblem(2,
									"refer to undefined data:" + refId, "");
						}
						document.moveRight(1, 1);
						if ("refColl".equals(reqField.getNodeName())){														
							document.typeText("iColl");
						}	
					} catch (Exception e) {
					}
					document.insertRowsBelow(1);
				}

			} catch (Exception e) {
				String msg =Messages.getString("TellerProjectDocumentBuilder.Error_failed_to_build_request_fmt_for_Server_Exception___121")+ e;
				super.reportProblem(2,msg,"");
				e.printStackTrace();
			} 
		}
		// Same steps as the request header, applied to the response header node.
		XMLNode repNode = msgHeader.getChild("repHeadDatas");
		if (repNode != null && repNode.getChilds() != null
				&& repNode.getChilds().size() > 0) {
			document.moveDown(5, 1);
			document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6807_u9898_2_124"));
			document.typeText(Messages.getString("TellerProjectDocumentBuilder._u54CD_u5E94_u62A5_u6587_u5934_uFF1A_r_n_125"));
			document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6B63_u6587_126"));
			try {

				String fildeNames[] = new String[4];
				fildeNames[0] =Messages.getString("TellerProjectDocumentBuilder._u540D_u79F0_127");
				fildeNames[1] =Messages.getString("TellerProjectDocumentBuilder._u4E2D_u6587_u540D_u79F0_128");
				fildeNames[2] =Messages.getString("TellerProjectDocumentBuilder._u5907_u6CE8_129");
				fildeNames[3] = "";
				document.addTable(2, 3,fildeNames);				

				for (int k = 0; k < repNode.getChilds().size(); k++) {
					XMLNode repField = (XMLNode) repNode.getChilds()
							.elementAt(k);
					String refId = repField.getAttrValue("refId");
					if (refId == null)
						continue;

					document.typeText(refId);
					document.moveRight(1, 1);
					try {
						XMLNode childNode = dataDictionary
								.findChildNode(refId);
						if (childNode != null) {
							document.typeText(String.valueOf(childNode
									.getAttrValue("label")));
						} else {
							super.reportProblem(2,
									"Refer to undefiend data: " + refId,"");
						}
						document.moveRight(1, 1);
						if ("refColl".equals(repField.getNodeName())){
							document.typeText("iColl");
						}	
					} catch (Exception e) {
					}
					document.insertRowsBelow(1);
				}
			} catch (Exception e) {
				String msg =Messages.getString("TellerProjectDocumentBuilder.Error_failed_to_build_request_fmt_for_Server_Exception___137")+ e;
				super.reportProblem(2,msg,"");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes, for each service, a level-2 heading with its id, a one-row table of id, node name
	 * and documentation, and the service's XML text. Nothing is written when services or its child
	 * list is null.
	 */
	private void buildServices() {
		if (document == null)
			return;
		if (services == null || services.getChilds() == null)
			return;

		reportProgress(Messages.getString("TellerProjectDocumentBuilder.Build_Teller_Service_Description_6"), 1);
		document.moveToHome();
		//在模板文档中找到对应的位置
		
		document.gotoFirst(1);
		document.find(Messages.getString("TellerProjectDocumentBuilder._u516C_u5171_u670D_u52A1_u5B9A_u4E49_139"));
		document.moveDown(5,1);
		for (int i = 0; i < services.getChilds().size(); i++) {

			if ("#text".equals(((XMLNode) services.getChilds().elementAt(i))
					.getNodeName()))
				continue;

			XMLNode serviceNode = (XMLNode) services.getChilds().elementAt(i);

			String svcId = serviceNode.getAttrValue("id");
			document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6807_u9898_2_141"));
			document.typeText(svcId + "\r\n");
			document.setStyle(Messages.getString("TellerProjectDocumentBuilder._u6B63_u6587_144"));

			String title[] = new String[4];
			title[0] = Messages.getString("TellerProjectDocumentBuilder._u670D_u52A1ID_145");
			title[1] = Messages.getString("TellerProjectDocumentBuilder._u670D_u52A1_u7C7B_u578B_146");
			title[2] =Messages.getString("TellerProjectDocumentBuilder._u8BF4_u660E_147") ;
			title[3] = "";
			document.addTable(2, 3,title);		

			document.typeText(svcId);
			document.moveRight(1, 1);
			document.typeText(serviceNode.getNodeName());
			document.moveRight(1, 1);
			document.typeText(serviceNode.getDocument());		    
			document.moveRight(2,1);
			document.typeText(Messages.getString("TellerProjectDocumentBuilder._u5B9A_u4E49_u63CF_u8FF0_uFF1A_r_n_154"));		
			StringBuffer sBuff = new StringBuffer();
			// The service node is serialized starting from indent level 0 and typed after the
			// table as its definition text.
			serviceNode.toXMLContent(0, sBuff);
			document.typeText(sBuff.toString() + "\r\n")
			;
		}

	}
}
