/*
 * Turns one teller transaction definition, loaded as an XMLNode tree, into a filled-in Word design
 * document. The public build method sets the shared fields srcFileName, document and
 * TellerTrxNode, writes the general transaction table, and then calls the section writers in a
 * fixed order: data, view, formats, flow, services, receipt and links. Each section writer
 * searches the document for its own marker text from the top, then types headings, tables, XML
 * text and rendered images at that position. The dictionary node and the editor profiles come in
 * through the setters and must be set before the build is called. Problems go to reportProblem,
 * keyed by the source file name.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.document.word.WordDocument;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualContentToImage;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.util.Enumeration;

import org.eclipse.swt.SWT;

/**
 * Builds the Word design document of a teller transaction.
 */
public class TellerTrxDesignDocumentBuilder extends AbstractBuilder {
	    
	/**
	 * Source path of the transaction being built. It is used only as the location argument of
	 * every reportProblem call.
	 */
	private String srcFileName = null;

	/**
	 * The Word document shared by every section writer. It is assigned at the start of
	 * buildTellerTrxDesignDocument, and its cursor position carries over from one typeText or move
	 * call to the next.
	 */
	WordDocument document = null;
		
	/**
	 * Dictionary searched with findChildNode by refId. buildData and buildFormats read it, so it
	 * must be set before the build.
	 */
	private XMLNode dataDictionary;
	private XMLNode formatHeader;
	private XMLNode service;
	
	private EditorProfile dataEditorProfile;
	private EditorProfile flowEditorProfile;
	private EditorProfile serviceEditorProfile;
	private EditorProfile viewEditorProfile;
	private EditorProfile receiptEditorProfile;
	
	private XMLLoader xmlLoader = null;
	/**
	 * Root of the loaded transaction definition. All section writers read their child nodes and
	 * attributes from it, so it must be loaded before any of them runs.
	 */
	private XMLNode   TellerTrxNode;
	
	/**
	 * The flow profile is handed to the image renderer when the flow picture is drawn.
	 */
	public void setFlowEditorProfile(EditorProfile fep){
		this.flowEditorProfile = fep;
	}

	public void setServiceEditorProfile(EditorProfile fep){
		this.serviceEditorProfile = fep;
	}
	
	public void setDataDictionaryEditorProfile(EditorProfile fep){
		this.dataEditorProfile = fep;
	}
	
	/**
	 * The node set here is read by buildData and buildFormats. buildData calls findChildNode on it
	 * without a null check.
	 */
	public void setDataDictionary(XMLNode dd){
		this.dataDictionary = dd;
	}
	
	public void setServerFmtHeader(XMLNode fh){
		this.formatHeader = fh;
	}
	
	/**
	 * The view profile is used only for rendering view images in buildView.
	 */
	public void setViewEditorProfile(EditorProfile fep){
		this.viewEditorProfile = fep;
	}
	
	public void setReceiptEditorProfile(EditorProfile fep){
		this.receiptEditorProfile = fep;
	}
	
	/**
	 * Reads the teller transaction definition and writes its design document.
	 * 
	 * @param srcFile
	 * 			the teller transaction definition file
	 * @param doc
	 * 			the Word document to write into
	 */
	public void buildTellerTrxDesignDocument(String srcFile , WordDocument doc){
		// Both fields are assigned before any section runs, because every section writer reads
		// document and every problem report uses srcFileName.
		srcFileName = srcFile;
		document = doc;
		
		try{
			reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Load_Teller_Transaction_File_..._1"));
			// The output folder defaults to the destination root and changes only if the classify
			// step below succeeds with a non-empty value.
			String filePath = dstPath;
			TellerTrxNode = loadXMLContent(srcFile);

			// the output goes into a sub folder named by the classify attribute
			reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Building_the_Teller_Transaction_design_File_..._2"), 1);
			String classify = null;
			try {
				// createFolder runs even when classify is null or empty, but filePath changes only
				// for a non-empty value; for example, dstPath "/out" with classify "acct" gives
				// "/out/acct". If createFolder throws, the assignment is skipped, so the file is
				// saved under dstPath and the build continues.
				classify = TellerTrxNode.getAttrValue("classify");
				super.createFolder(classify);
				if (classify != null && classify.length() > 0)
					filePath = dstPath + "/" + classify;
			} catch (Exception e) {
				super.reportProblem(2, Messages.getString("TellerTrxDesignDocumentBuilder.Faild_to_create_classify_folder_[_3") + classify + "]. Exception: " + e, srcFileName);
			}
			
			// These values are read once here and reused in both the body text and the attribute
			// table below. A missing attribute is later typed as the text "null" through the "" +
			// concatenation.
			String trxCode = TellerTrxNode.getAttrValue("trxCode");
			String trxName = TellerTrxNode.getAttrValue("trxName");
			String trxDes = TellerTrxNode.getDocument();
			String srvTrxCode = TellerTrxNode.getAttrValue("srvTrxCode");
			
			reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Build_Teller_Transaction_Description_3"));
			// The transaction name is typed right after the first marker found in the template;
			// the next steps move on and look for the attribute section marker from the top.
			document.find(Messages.getString("TellerTrxDesignDocumentBuilder.Teller_u4EA4_u6613_u540D_u79F0_10"));	
			document.typeText(trxName);

			document.moveDown(5, 2);
			document.gotoFirst(1);
			document.find(Messages.getString("TellerTrxDesignDocumentBuilder._u4EA4_u6613_u5C5E_u6027_u5B9A_u4E49_11"));
			document.moveDown(5, 1);			
			document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_12"));
			// Prefixing "" turns a null description into the text "null" rather than throwing from
			// typeText.
			document.typeText("" + trxDes);
			
			// Every addTable call in this class passes a titles array one longer than the column
			// count, with an empty last entry; here all the titles are empty because the labels
			// are typed into the cells by hand.
			String titles[] = new String[5];
			titles[0] = "";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
			titles[4] = "";
			// This is a 2-row, 4-column table; the moves that follow fill its 8 cells left to
			// right, top to bottom, as label and value pairs.
			document.addTable(2, 4, titles);
			
			// The cursor steps back into the new table so that each moveRight(1,1) after it
			// advances exactly one cell.
			document.moveUp(5, 1);
			document.moveRight(1,1);
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u4EA4_u6613_u540D_u79F0_uFF1A_18"));
			document.moveRight(1,1);
			document.typeText("" + trxName);
			
			document.moveRight(1,1);
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u4EA4_u6613_u63CF_u8FF0_uFF1A_20"));
			document.moveRight(1,1);
			// The second move skips the value cell beside the description label, so that cell
			// stays empty; the full description was already typed as body text above the table.
			document.moveRight(1,1);
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u4EA4_u6613_u7801_uFF1A_22"));
			document.moveRight(1,1);
			document.typeText("" + trxCode);
			
			document.moveRight(1,1);
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u670D_u52A1_u5668_u4EA4_u6613_u7801_uFF1A_24"));
			document.moveRight(1,1);
			document.typeText("" + srvTrxCode);

			// A third row is added for the operation name and a fixed-message value cell, making
			// the table three rows tall.
			document.insertRowsBelow(1);
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder.Operation_u540D_u79F0_uFF1A_26"));
			document.moveRight(1,1);
			// The operation name is derived from the code; for example, trxCode "T100" is typed as
			// "T100SrvOp".
			document.typeText(trxCode + "SrvOp");                               

			document.moveRight(1,1);
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u91D1_u878D_u4EA4_u6613_uFF1A_28"));
			document.moveRight(1,1);
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u672A_u5B9E_u73B0_29"));						
	
			
			// The sections run in this order, and each one searches for its own marker from the
			// top. buildView and buildReceipt catch their own exceptions, while an exception that
			// escapes any other section skips the remaining sections and the normal save, and goes
			// to the catch below.
			buildData();

			buildView();
			
			buildFormats();
	
			buildFlow();
			
			buildServices();

			buildReceipt();
			
			buildLinkTask();
			// The name is built from filePath, a localized prefix, trxName, an underscore, trxCode
			// and a localized suffix. For example, trxName "Deposit" with trxCode "T100" puts
			// "Deposit_T100" between the two localized parts.
			String fileName = filePath + Messages.getString("TellerTrxDesignDocumentBuilder./Teller_u4EA4_u6613__30") + trxName + "_" + trxCode + Messages.getString("TellerTrxDesignDocumentBuilder.__u8BE6_u7EC6_u8BBE_u8BA1_u6587_u6863.doc_32");
			saveFile(fileName);
		}catch(Exception e){
			// On failure the partly written document is still saved, under a fixed name in dstPath
			// rather than in the classify folder, so the output produced so far is kept.
			String fileName = dstPath + "/errorTellerTrxDocument.doc";
			saveFile(fileName);
			e.printStackTrace();
			super.reportProblem(2, Messages.getString("TellerTrxDesignDocumentBuilder.Failed_to_build_the_mci_transaction_!_Exception___33") + e, srcFileName);		
		}
	
		// The final progress report runs after both the normal path and the failure path.
		reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Build_finished._4"), 10);	
	}
	
	/**
	 * Writes a table and the XML definition of each service of the transaction.
	 */
	private void buildServices(){
		reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Build_Teller_Transaction_Service_Description_5"), 1);
		// Nothing is written when there is no services node or it has no child list, so the
		// service marker is not even searched for.
		XMLNode servicesNode = TellerTrxNode.getChild("services");
		if(servicesNode == null || servicesNode.getChilds() == null)
				return ;
		
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("TellerTrxDesignDocumentBuilder._u670D_u52A1_u5B9A_u4E49_36"));
		
		StringBuffer sBuff;
		
		// Each non-text child is one service; its node name is shown as the service type, and its
		// id becomes both the heading and the first table cell.
		for(int i = 0; i < servicesNode.getChilds().size(); i++){
			XMLNode serviceNode = (XMLNode)servicesNode.getChilds().elementAt(i);
			
			// Whitespace between elements appears as "#text" children, and these are skipped here
			// as in every other loop of this class.
			if ("#text".equals(serviceNode.getNodeName()))
				continue;
			
			String svcId = serviceNode.getAttrValue("id");
			document.moveDown(5, 1);

			document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6807_u9898_3_38"));
			// The heading style applies to the id line; the style switches back to body text
			// before the table is built.
			document.typeText(svcId + "\r\n");
			
			document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_41"));
	        String[] titles = new String[4];
			titles[0] = Messages.getString("TellerTrxDesignDocumentBuilder._u670D_u52A1ID_42");
	        titles[1] = Messages.getString("TellerTrxDesignDocumentBuilder._u670D_u52A1_u7C7B_u578B_43");
	        titles[2] = Messages.getString("TellerTrxDesignDocumentBuilder._u8BF4_u660E_44");
	        titles[3] = "";
	        
	        // This is a 2-row, 3-column table whose first row holds the titles; typing starts in
	        // the cell where addTable leaves the cursor.
	        document.addTable(2, 3, titles);
	        document.typeText("" + svcId);
	        document.moveRight(1,1);
	        document.typeText("" + serviceNode.getNodeName());
	        document.moveRight(1,1);
	        document.typeText("" + serviceNode.getDocument());
	        // moveDown leaves the table, so the definition label and the XML text below it are
	        // typed outside the table.
	        document.moveDown(5, 1);
	        
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u5B9A_u4E49_u63CF_u8FF0_uFF1A_50"));
			document.moveDown(5, 1);

			// A new buffer per service keeps each definition separate; toXMLContent starting at
			// level 0 appends the whole service element, children included.
			sBuff = new StringBuffer();
			serviceNode.toXMLContent(0, sBuff);			
			document.typeText(sBuff.toString() + "\r\n");	
		}
	}
	
	/**
	 * Writes a table, the XML definition and a picture of each view of the transaction.
	 */
	void buildView(){
		try {
			reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Build_Teller_Transaction_View_Description_6"), 1);
			// A missing views node returns at once; the loop and the rendering below run inside
			// the outer try, so any exception ends the remaining views with one report.
			XMLNode viewsNode = TellerTrxNode.getChild("views");
			if(viewsNode == null || viewsNode.getChilds().size() == 0)
					return ;
			
			document.moveToHome();
			document.gotoFirst(1);
			document.find(Messages.getString("TellerTrxDesignDocumentBuilder._u4EA4_u6613_u753B_u9762_u5B9A_u4E49_53"));
			document.moveDown(5, 1);	
			
			// Each view adds a level-3 heading, a 3-column info table, the OperationPanel XML and
			// a rendered picture, in that order.
			for(int i = 0; i < viewsNode.getChilds().size(); i++){
				XMLNode viewNode = (XMLNode)viewsNode.getChilds().elementAt(i);
				
				if ("#text".equals(viewNode.getNodeName()))
					continue;	
				
				String viewID = viewNode.getAttrValue("id");
				String viewType = viewNode.getAttrValue("viewType");
				String viewFileName = viewNode.getAttrValue("viewFileName");
				
				// Only the OperationPanel under viewDef is shown and rendered. If either child is
				// missing, the exception ends the loop through the outer catch.
				XMLNode buildViewNode = (XMLNode)viewNode.getChild("viewDef").getChild("OperationPanel").clone();
		
		        
		        document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6807_u9898_3_59"));
				document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u753B_u9762_uFF1A__60") + viewID  + "\r\n");
				
				document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_62"));
		        String[] title = new String[4];
		        title[0] = Messages.getString("TellerTrxDesignDocumentBuilder._u753B_u9762ID_63");
		        title[1] = Messages.getString("TellerTrxDesignDocumentBuilder._u753B_u9762_u7C7B_u578B_64");
		        title[2] = Messages.getString("TellerTrxDesignDocumentBuilder._u753B_u9762_u6587_u4EF6_65");
		        title[3] = "";
		        
		        // The first row holds the titles; the id, type and file name fill the second row,
		        // and the next moveRight moves past its end so that the definition label is typed
		        // after those values.
		        document.addTable(2, 3, title);
		        document.typeText(viewID);
		        document.moveRight(1,1);
		        document.typeText("" + viewType);
		        document.moveRight(1,1);
		        document.typeText("" + viewFileName);
		        document.moveRight(1,1);
		        document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u5B9A_u4E49_uFF1A_r_n_69"));
		        
		        StringBuffer sBuff = new StringBuffer();	        
		        buildViewNode.toXMLContent(0, sBuff);	        
		        document.typeText(sBuff.toString() + "\r\n");
		        
		        document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u753B_u9762_u663E_u793A_uFF1A_r_n_71"));
		        
		    	// A new renderer is created for each view, and it is given the view profile before
		    	// the content.
		    	VisualContentToImage visual = new VisualContentToImage();
				try{
					// render the view to a temporary image, insert it and delete the file
					visual.setFlowEditorProfile(viewEditorProfile);
					visual.setXMLContent(buildViewNode);
					// The temporary file name depends on the view id; for example, id "v1" gives
					// dstPath + "/viewImage_v1.jpg". Two views with the same id would reuse the
					// same path.
					visual.saveToImageFile(dstPath + "/viewImage_" + viewID + ".jpg",SWT.IMAGE_BMP);
					visual.isImageOK();
					document.addPicture(dstPath + "/viewImage_" + viewID + ".jpg");
					document.typeText("\r\n");
				}catch(Exception e){
					// A rendering or insertion failure skips only this view's picture; the finally
					// block still runs before the loop continues.
					continue;
				}finally{
					// The image file is deleted whether or not the insert succeeded, so no
					// temporary image stays in the output folder.
					File imageFile = new File(dstPath +	"/viewImage_" + viewID + ".jpg");
					imageFile.delete();	
				}
			}
		} catch(Exception e){
			super.reportProblem(2, Messages
				.getString("TellerTrxDesignDocumentBuilder.Failed_to_build_the_Teller_View_!_Exception___79")
				+ e, srcFileName);
		}
	}
	
	/**
	 * Writes a table, the XML definition and a picture of each receipt of the transaction.
	 */
	void buildReceipt(){
		try {
			reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Build_Teller_Transaction_Receipt_Description_7"), 1);
			// Receipts follow the same pattern as views: a missing node returns, and any exception
			// outside the image step ends the remaining receipts with one report.
			XMLNode receiptsNode = TellerTrxNode.getChild("receipts");
			if(receiptsNode == null || receiptsNode.getChilds().size() == 0)
					return ;
			
			document.moveToHome();
			document.gotoFirst(1);
			document.find(Messages.getString("TellerTrxDesignDocumentBuilder._u51ED_u8BC1_u5B9A_u4E49_82"));
			document.moveDown(5, 1);	
			
			for(int i = 0; i < receiptsNode.getChilds().size(); i++){
				XMLNode receiptNode = (XMLNode)receiptsNode.getChilds().elementAt(i);
				
				if ("#text".equals(receiptNode.getNodeName()))
					continue;	
				
				String receiptID = receiptNode.getAttrValue("id");

				// Only the Receipt element under receiptDef is shown; its outputCondition and name
				// attributes fill the second and third columns of the table.
				XMLNode buildReceiptNode = (XMLNode)receiptNode.getChild("receiptDef").getChild("Receipt").clone();
		
				String outputCondition  = buildReceiptNode.getAttrValue("outputCondition");
				String viewName = buildReceiptNode.getAttrValue("name");
		        
		        document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6807_u9898_3_88"));
				document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u51ED_u8BC1_uFF1A__89") + receiptID  + "\r\n");
				
				document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_91"));
		        String[] title = new String[4];
		        title[0] = Messages.getString("TellerTrxDesignDocumentBuilder._u51ED_u8BC1ID_92");
		        title[1] = Messages.getString("TellerTrxDesignDocumentBuilder._u8F93_u51FA_u6761_u4EF6_93");
		        title[2] = Messages.getString("TellerTrxDesignDocumentBuilder._u51ED_u8BC1_u540D_u79F0_94");
		        title[3] = "";
		        
		        // This is a 2-row, 3-column table like the one for views, with the id, condition
		        // and name filling the second row.
		        document.addTable(2, 3, title);
		        document.typeText(receiptID);
		        document.moveRight(1,1);
		        document.typeText("" + outputCondition);
		        document.moveRight(1,1);
		        document.typeText("" + viewName);
		        document.moveRight(1,1);
		        document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u5B9A_u4E49_uFF1A_r_n_98"));
		        
		        StringBuffer sBuff = new StringBuffer();	        
		        buildReceiptNode.toXMLContent(0, sBuff);	        
		        document.typeText(sBuff.toString() + "\r\n");
		        
		        document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u51ED_u8BC1_u6837_u5F0F_uFF1A_r_n_100"));
		        
		    	VisualContentToImage visual = new VisualContentToImage();
				try{
					// render the receipt to a temporary image, insert it and delete the file
					visual.setFlowEditorProfile(receiptEditorProfile);
					visual.setXMLContent(buildReceiptNode);
					// The temporary image for receipt id "r1" is dstPath + "/receiptImage_r1.jpg",
					// and the finally block below deletes it.
					visual.saveToImageFile(dstPath + "/receiptImage_" + receiptID + ".jpg",SWT.IMAGE_BMP);
					visual.isImageOK();
					document.addPicture(dstPath + "/receiptImage_" + receiptID + ".jpg");
					document.typeText("\r\n");
				}catch(Exception e){
					// A failed picture skips only this receipt; the finally block still deletes
					// the image file.
					continue;
				}finally{
					File imageFile = new File(dstPath +	"/receiptImage_" + receiptID + ".jpg");
					imageFile.delete();	
				}
			}
		} catch(Exception e){
			super.reportProblem(2, Messages
				.getString("TellerTrxDesignDocumentBuilder.Failed_to_build_the_Receipt_!_Exception___108")
				+ e, srcFileName);
		}
	}
	/**
	 * Writes the flow section in one of two ways. If the transaction refers to a main flow, only a
	 * reference line is written. Otherwise the own flow is rewritten as a reduced XML tree of
	 * opStep nodes and then rendered as a picture. It returns early, and writes nothing more, when
	 * the needed node is missing.
	 */
	private void buildFlow(){
		if(document == null)
			return;
			
		reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Build_Teller_Transaction_Flow_Description_8"), 1);
			
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("TellerTrxDesignDocumentBuilder._u6D41_u7A0B_u5B9A_u4E49_112"));		
		document.moveDown(5, 1);
		
		document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_113"));

		String refFlowFlag = TellerTrxNode.getAttrValue("refToMainFlow");
		
		// When refToMainFlow is "true", only the refId of the refFlow child is written and the
		// method returns. A flow child is then ignored, even if one exists.
		if( refFlowFlag != null && "true".equals(refFlowFlag)){
			XMLNode refFlowNode = TellerTrxNode.getChild("refFlow");
			if(refFlowNode == null)
				return;
			String flowID = refFlowNode.getAttrValue("refId");
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u5F15_u7528_u4E3B_u6D41_u7A0B_uFF1A_117"));
			document.typeText(flowID + "\r\n");  

			return ;
		}

		XMLNode flowNode = TellerTrxNode.getChild("flow");
		if(flowNode == null)
			return;
					

		// A flow may name a referenced flow and still have its own steps, so this line is written
		// and processing continues.
		if(  flowNode.getAttrValue("refFlow" ) != null && flowNode.getAttrValue("refFlow" ).length() > 0){
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u5F15_u7528_u4E3B_u6D41_u7A0B_uFF1A_117"));
			document.typeText( flowNode.getAttrValue("refFlow") + "\r\n");  				
		}
		
		// A flow without steps stops here, after the optional reference line and before the search
		// for the second marker.
		if(flowNode.getChilds() == null || flowNode.getChilds().size() == 0)
				return;
		// The steps are written under a second marker, so the cursor goes back to the top and
		// searches again.
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("TellerTrxDesignDocumentBuilder._u516C_u5171_u6D41_u7A0B_u5B9A_u4E49_121"));
		document.moveDown(5, 1);
		document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_122"));
		String flowID = flowNode.getAttrValue("id");
		
		// This is a new tree, built in memory and used only as text; the original flowNode is
		// still the one rendered as the picture below.
		XMLNode stepsNode = new XMLNode();
		stepsNode.setNodeName("flow");
		stepsNode.setAttrValue("id", flowID);
		
		document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6807_u9898_3_126"));
		document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u6D41_u7A0B_uFF1A_127"));
		document.typeText(flowNode.getAttrValue("id") + "\r\n");  
		
		document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_131"));
		
		for(int i = 0; i < flowNode.getChilds().size(); i++){
			XMLNode actionStepNode = (XMLNode)flowNode.getChilds().elementAt(i);

			String nodeName = actionStepNode.getNodeName();
			
			// Text nodes, status nodes and END nodes do not become opStep entries.
			if("#text".equals(nodeName))
				continue;

			if("status".equals(nodeName))
				continue;
			
			if ("END".equals(nodeName))
				continue;
				
			// each flow step becomes an opStep without its layout attributes
			XMLNode stepNode = new XMLNode();
			stepsNode.add(stepNode);
			stepNode.setNodeName("opStep");
			
			// The step's name attribute becomes the opStep id, and the step's own id attribute is
			// dropped by the filter below.
			stepNode.setAttrValue("id", actionStepNode.getAttrValue("name"));
			
			// All attributes are copied except the name, the layout values (x, y, width and
			// height), id and implClass.
			Enumeration keys = actionStepNode.getAttrs().keys();
			
			while(keys.hasMoreElements()){
				String key = (String) keys.nextElement();
				if(key.equals("name"))
					continue;
				if(key.equals("x"))
					continue;
				if(key.equals("y"))
					continue;
				if(key.equals("width"))
					continue;
				if(key.equals("height"))
					continue;
				if(key.equals("id"))
					continue;
				if(key.equals("implClass"))
					continue;

				stepNode.setAttrValue(key, actionStepNode.getAttrValue(key));
			}
			
			// A step without a child list is kept with only its copied attributes.
			if(actionStepNode.getChilds() == null)
				continue;
			
			// transitions become on<id>Do attributes pointing to their destination
			for(int k = 0; k < actionStepNode.getChilds().size(); k++){
				XMLNode transitionNode = (XMLNode)actionStepNode.getChilds().elementAt(k);
				
				// Any child lacking dest or id is skipped. Two transitions with the same id
				// overwrite each other, so only the last dest is kept.
				String dst = transitionNode.getAttrValue("dest");
				String idStr = transitionNode.getAttrValue("id");
				
				if(dst == null || idStr == null)
					continue;
				// For example, a transition with id "OK" and dest "step2" adds onOKDo="step2" to
				// the opStep.
				String key = "on" + idStr + "Do";
				stepNode.setAttrValue(key, dst);
			}
		}
	
		StringBuffer sBuff = new StringBuffer();
		
		stepsNode.toXMLContent(0, sBuff);
		
	    document.typeText(sBuff.toString() + "\r\n"); 
	    
		document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u5982_u56FE_uFF1A_r_n_149"));  
			
		VisualContentToImage visual = new VisualContentToImage();
	
		try{
			visual.setFlowEditorProfile(flowEditorProfile);
			// The unreduced flowNode, with its layout attributes, is what gets rendered.
			visual.setXMLContent(flowNode);
			visual.saveToImageFile(dstPath + "/flowImage_" + flowID + ".jpg",SWT.IMAGE_BMP);
			visual.isImageOK();
			document.addPicture(dstPath + "/flowImage_" + flowID + ".jpg");
			document.typeText("\r\n"); 			
		}catch(Exception e){
			// A failed picture ends the method; the finally block still deletes the temporary
			// image.
			return;
		}finally{
			File imageFile = new File(dstPath +	"/flowImage_" + flowID + ".jpg");
			imageFile.delete();	
		}
	}
	
	/**
	 * Writes one table row for each private data definition referenced under the datas node. Each
	 * row's details are looked up in the data dictionary by refId. An unknown refId is reported
	 * and skipped, and the row layout is left to addDataDefine.
	 */
	private void buildData(){
		reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Build_Teller_Transaction_Data_Description_9"), 1);
		XMLNode datas = TellerTrxNode.getChild("datas");
		// An empty child list still writes the header table below; only a missing node or a null
		// list skips the section.
		if(datas == null || datas.getChilds() == null)
				return ;

		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("TellerTrxDesignDocumentBuilder._u4EA4_u6613_u6570_u636E_u5B9A_u4E49_158"));
		document.moveDown(5, 1);
		document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_159"));
        String[] titles = new String[6];
		titles[0] = Messages.getString("TellerTrxDesignDocumentBuilder._u540D_u79F0_160");
        titles[1] = Messages.getString("TellerTrxDesignDocumentBuilder._u4E2D_u6587_u540D_u79F0_161");
        titles[2] = Messages.getString("TellerTrxDesignDocumentBuilder._u7C7B_u578B_162");
        titles[3] = Messages.getString("TellerTrxDesignDocumentBuilder._u63CF_u8FF0_163");
        titles[4] = "\u7f3a\u7701\u503c";
        titles[5] = "";
        
        // This is a 2-row, 5-column table: name, label, type, description and default value.
        document.addTable(2, 5, titles);
			
		for(int i = 0; i < datas.getChilds().size(); i++){
			XMLNode refNode = (XMLNode)datas.getChilds().elementAt(i);
			
			if("#text".equals(refNode.getNodeName()))
				continue;
		
			String refId = refNode.getAttrValue("refId");
			String defaultValue = refNode.getAttrValue("defaultValue");
			
			// look up the referenced definition in the data dictionary
			XMLNode childNode = dataDictionary.findChildNode(refId);
			// A refId that is not in the dictionary is reported but does not stop the loop, so the
			// other rows are still written.
			if(childNode == null){		
				String msg = Messages.getString("TellerTrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_166") + refId + "]!";
				super.reportProblem(2, msg, srcFileName);
				continue;
			}
			
			String access = childNode.getAttrValue("access");
			
			// only private data definitions are listed
			if(!"private".equals(access))
				continue;
			
			// The defaultValue comes from the reference in the transaction, not from the
			// dictionary entry.
			addDataDefine(childNode, defaultValue);

			// A new row is added after every written entry, so the cursor is ready for the next
			// one; a collection adds its own member rows before this.
			document.insertRowsBelow(1);	
		}
	}
	
	/**
	 * Writes the request and reply message sections, each only when its node has at least one
	 * child. Each section gives the header reference and a table of fields. Each field row shows
	 * the refId, the dictionary label, and "iColl" for collection references.
	 */
	private void buildFormats() {
		if (document == null) {
			return;
		}

		reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Build_Teller_Transaction_Format_Description_10"), 2);
		
		document.moveToHome();
		document.gotoFirst(1);
		// Both the request part and the reply part are written after this single marker; no new
		// search happens between them.
		document.find(Messages.getString("TellerTrxDesignDocumentBuilder._u670D_u52A1_u5668_u8BBF_u95EE_u53CA_u62A5_u6587_u5B9A_u4E49_171"));

		
		XMLNode reqNode = TellerTrxNode.getChild("srvRequest");
		
		// A missing or empty srvRequest node skips the request part, but the reply part is still
		// checked.
		if(reqNode != null && reqNode.getChilds() != null && reqNode.getChilds().size() > 0){
			document.moveDown(5, 1);
			document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6807_u9898_3_173"));
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u8BF7_u6C42_u62A5_u6587_uFF1A_r_n_174"));	
			document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_175"));
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u5F15_u7528_u62A5_u6587_u5934_uFF1A_176"));
			// When refReqHead is "true", one localized message is typed; otherwise a fixed header
			// format name is typed.
			if("true".equals(TellerTrxNode.getAttrValue("refReqHead")))
				document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u65E0_r_n_179"));
			else
				document.typeText("SisalRequestFmt\r\n");
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u62A5_u6587_u4F53_uFF1A_r_n_181"));	
			try{
				String[] fieldNames = new String[4];
				fieldNames[0] = Messages.getString("TellerTrxDesignDocumentBuilder._u540D_u79F0_182");
				fieldNames[1] = Messages.getString("TellerTrxDesignDocumentBuilder._u4E2D_u6587_u540D_u79F0_183");
				fieldNames[2] = Messages.getString("TellerTrxDesignDocumentBuilder._u5907_u6CE8_184");
				fieldNames[3] = "";
				
				// This is a 2-row, 3-column table for name, label and remark; each field fills one
				// row and then adds the next.
				document.addTable(2, 3, fieldNames);
								
				for (int k = 0; k<reqNode.getChilds().size(); k++)
				{
					XMLNode reqField = (XMLNode) reqNode.getChilds().elementAt(k);
					
					if("#text".equals(reqField.getNodeName()))
							continue;
				
					String refId = reqField.getAttrValue("refId");
					
					// The refId is typed before the lookup, so the first cell is filled even when
					// the lookup fails.
					document.typeText( refId + "" );
					document.moveRight(1,1);
					
					// label from the data dictionary, marked iColl for collections
					try {
						// When findChildNode yields null, getAttrValue throws, and the catch
						// reports the unknown refId. The row is still added, so the fields that
						// follow stay aligned.
						XMLNode childNode = dataDictionary.findChildNode(refId);
						document.typeText( "" + childNode.getAttrValue("label"));	
						document.moveRight(1,1);	
						if("refColl".equals(reqField.getNodeName()))
							document.typeText( "iColl");	
						
					} catch (Exception ee) {
						super.reportProblem(2, Messages.getString("TellerTrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_166") + refId + "]!", srcFileName);
					}
					
					// insertRowsBelow runs after every non-text field, whether or not the lookup
					// succeeded.
					document.insertRowsBelow(1);
				}
			}catch(Exception e){
				String msg = Messages.getString("TellerTrxDesignDocumentBuilder.Error_failed_to_build_request_fmt_for_Server_Exception___192") + e;
				super.reportProblem(2, msg, srcFileName);
				e.printStackTrace();	
			}
		}
		
		// The reply part mirrors the request part, using srvReply and the refRepHead flag.
		XMLNode repNode = TellerTrxNode.getChild("srvReply");
		
		if(repNode != null && repNode.getChilds() != null && repNode.getChilds().size() > 0){
			document.moveDown(5, 1);
			document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6807_u9898_3_195"));
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u54CD_u5E94_u62A5_u6587_uFF1A_r_n_196"));
			document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_197"));
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u5F15_u7528_u62A5_u6587_u5934_uFF1A_198"));
			if("true".equals(TellerTrxNode.getAttrValue("refRepHead")))
				document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u65E0_r_n_201"));	
			else
				document.typeText("SisalReplyFmt\r\n");
			document.typeText(Messages.getString("TellerTrxDesignDocumentBuilder._u62A5_u6587_u4F53_uFF1A_r_n_203"));	
			try{	
				String[] fieldNames = new String[4];
				fieldNames[0] = Messages.getString("TellerTrxDesignDocumentBuilder._u540D_u79F0_204");
				fieldNames[1] = Messages.getString("TellerTrxDesignDocumentBuilder._u4E2D_u6587_u540D_u79F0_205");
				fieldNames[2] = Messages.getString("TellerTrxDesignDocumentBuilder._u5907_u6CE8_206");
				fieldNames[3] = "";
	
				document.addTable(2, 3, fieldNames);
									
				for (int k = 0; k<repNode.getChilds().size(); k++)
				{
					XMLNode repField = (XMLNode) repNode.getChilds().elementAt(k);	
					
					if("#text".equals(repField.getNodeName()))
						continue;
					
					String refId = repField.getAttrValue("refId");
					
					document.typeText( refId + "" );
					document.moveRight(1,1);
					
					// label from the data dictionary, marked iColl for collections
					try {
						XMLNode childNode = dataDictionary.findChildNode(refId);
						document.typeText( "" + childNode.getAttrValue("label"));	
						document.moveRight(1,1);	
						if("refColl".equals(repField.getNodeName()))
							document.typeText( "iColl");						
					} catch (Exception ee) {
						super.reportProblem(2, Messages.getString("TellerTrxDesignDocumentBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_166") + refId + "]!", srcFileName);
					}
					
					// As for the request fields, a new row follows each reply field, even after a
					// failed lookup.
					document.insertRowsBelow(1);		
				}			
			}catch(Exception e){
				String msg = Messages.getString("TellerTrxDesignDocumentBuilder.Error_failed_to_build_request_fmt_for_Server_Exception___214") + e;
				super.reportProblem(2, msg, srcFileName);
				e.printStackTrace();	
			}
		}		
	}

	
	/**
	 * Writes a table row for each linked transaction with its link type,
	 * condition and the refIds of the data passed out and in.
	 */
	private void buildLinkTask(){
		reportProgress(Messages.getString("TellerTrxDesignDocumentBuilder.Build_Teller_Transaction_Link_Description_11"), 1);
		XMLNode linkTasks = TellerTrxNode.getChild("trxLinks");
		// Nothing is written without at least one child link, so the link marker is not searched
		// for.
		if(linkTasks == null || linkTasks.getChilds() == null || linkTasks.getChilds().size() == 0)
				return ;
		
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("TellerTrxDesignDocumentBuilder._u8054_u52A8_u4EA4_u6613_u5B9A_u4E49_12"));
		document.moveDown(5, 1);
		document.setStyle(Messages.getString("TellerTrxDesignDocumentBuilder._u6B63_u6587_159"));
        String[] titles = new String[6];
		titles[0] = Messages.getString("TellerTrxDesignDocumentBuilder._u8054_u52A8_u4EA4_u6613_13");
        titles[1] = Messages.getString("TellerTrxDesignDocumentBuilder._u8054_u52A8_u65B9_u5F0F_14");
        titles[2] = Messages.getString("TellerTrxDesignDocumentBuilder._u8054_u52A8_u6761_u4EF6_15");
        titles[3] = Messages.getString("TellerTrxDesignDocumentBuilder._u4F20_u51FA_u6570_u636E_16");
        titles[4] = Messages.getString("TellerTrxDesignDocumentBuilder._u4F20_u5165_u6570_u636E_17");
        titles[5] = "";
        
        // This is a 2-row, 5-column table: the linked code, link type, condition, data passed out
        // and data passed in.
        document.addTable(2, 5, titles);
		
		
		for(int i = 0; i < linkTasks.getChilds().size(); i++){
			XMLNode linkTask = (XMLNode)linkTasks.getChilds().elementAt(i);
			
			if("#text".equals(linkTask.getNodeName()))
				continue;
		
			String trxCode = linkTask.getAttrValue("trxCode");
			String linkType = linkTask.getAttrValue("linkType");
			String condition = linkTask.getAttrValue("condition");
			
			// Appending "" makes a missing attribute appear as "null" rather than throwing.
			document.typeText(trxCode + "");
			document.moveRight(1,1);
			document.typeText(linkType + "");
			document.moveRight(1,1);
			document.typeText(condition + "");
			document.moveRight(1,1);
			
			// Without a linkOutData node, the cell stays empty, but the moveRight below still
			// runs, so the in-data column stays aligned.
			XMLNode outNode = linkTask.getChild("linkOutData");
			if(outNode != null){
				String outData = "";
				for(int j = 0; outNode.getChilds() != null && j < outNode.getChilds().size(); j++){
					XMLNode aNode = (XMLNode)outNode.getChilds().elementAt(j);
					
					if("#text".equals(aNode.getNodeName()))
							continue;
					
					// Each refId is followed by a semicolon; for example, the refIds "a" and "b"
					// give "a;b;".
					outData += aNode.getAttrValue("refId") + ";";
				}
				
				document.typeText(outData);
			}
			
			document.moveRight(1,1);
			XMLNode inNode = linkTask.getChild("linkInData");
			if(inNode != null){
				String inData = "";
				for(int j = 0; inNode.getChilds() != null && j < inNode.getChilds().size(); j++){
					XMLNode aNode = (XMLNode)inNode.getChilds().elementAt(j);
					
					if("#text".equals(aNode.getNodeName()))
							continue;
					
					inData += aNode.getAttrValue("refId") + ";";
				}
				
				document.typeText(inData);
			}	
			
			// Each link ends by adding a row, so the next link starts on a fresh row.
			document.insertRowsBelow(1);
		}		
	}
	
	/**
	 * A save failure is printed to the console and reported as a problem, and the caller carries
	 * on.
	 */
	private void saveFile(String fileName){
		try {
			// The whole document goes to the given path; the caller decides whether that is the
			// normal path or the error path.
			document.saveAs(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			super.reportProblem(2, "Failed to save document [" + fileName + "] Exception: " + e, srcFileName);
		}		
	}
	
	/**
	 * Fills the current table row from one dictionary node, moving right cell by cell. The node
	 * name selects the layout, and the defaultValue is written only in the element branch. A
	 * collection calls this method again for each of its members.
	 */
	private void addDataDefine(XMLNode dictionaryNode, String defaultValue){
		String nodeName = dictionaryNode.getNodeName();
		
		// A dataElement or selectData node fills the id, label, type and description cells, plus
		// the fifth cell when defaultValue is non-null.
		if(nodeName.equals("dataElement") || nodeName.equals("selectData")){
			document.typeText( dictionaryNode.getAttrValue("id"));
			document.moveRight(1,1);
			document.typeText( " " + dictionaryNode.getAttrValue("label"));
			document.moveRight(1,1);
			document.typeText( " " + dictionaryNode.getAttrValue("dataType"));
			document.moveRight(1,1);
			document.typeText( " " + dictionaryNode.getDocument());

			if(defaultValue != null){
				document.moveRight(1,1);
				document.typeText( defaultValue );
			}
			
			return ;
		}
		
		// a collection writes its own row, then one prefixed row per member
		if("dataCollection".equals(nodeName)){
			document.typeText( dictionaryNode.getAttrValue("id"));
			document.moveRight(1,1);
			document.typeText( " " + dictionaryNode.getAttrValue("label"));
			// Moving right by 2 skips the type cell, which a collection leaves empty.
			document.moveRight(1,2);
			document.typeText( " " + dictionaryNode.getDocument());
			
			for(int i = 0; i < dictionaryNode.getChilds().size(); i++){
				XMLNode aNode = (XMLNode) dictionaryNode.getChilds().elementAt(i);
						
				if("#text".equals(aNode.getNodeName()))
					continue;
				
				// Each member gets its own new row below the collection row, before its cells are
				// typed.
				document.insertRowsBelow(1);
				
				// The prefix and the member id from the recursive call land in the same cell; for
				// example, collection "acct" with member "no" shows "acct.no". A nested collection
				// adds only its own id as prefix, so its members show "inner.x", not
				// "outer.inner.x".
				document.typeText( dictionaryNode.getAttrValue("id") + ".");
				
				// Members are passed a null default, so no default value cell is written for them.
				addDataDefine(aNode, null);
			}		

			return ;
		}
		
		// A refData node fills only the id cell and leaves the rest of the row empty.
		if("refData".equals(nodeName)){
			document.typeText( dictionaryNode.getAttrValue("id"));
			document.moveRight(1,1);

			return ;
		}

		if("selectData".equals(nodeName)){
			document.typeText( dictionaryNode.getAttrValue("id"));
			document.moveRight(1,1);
			document.typeText( " " + dictionaryNode.getAttrValue("label"));
			document.moveRight(1,1);
			document.typeText( " " + dictionaryNode.getAttrValue("dataType"));
			document.moveRight(1,1);
			document.typeText( " " + dictionaryNode.getDocument());
			
			if(dictionaryNode.getAttrValue("refDataColl") != null)
				document.typeText( " " + dictionaryNode.getAttrValue("refDataColl"));

			if(dictionaryNode.getAttrValue("values") != null)
				document.typeText( " " + dictionaryNode.getAttrValue("values"));
			
			return ;
		}		
	}

}
