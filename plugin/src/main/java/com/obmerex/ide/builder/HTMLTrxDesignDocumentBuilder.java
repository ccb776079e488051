/*
 * Turns one HTML transaction definition file into a Word design document by loading it as an
 * XMLNode tree, then finding marker headings in the open WordDocument and typing text, tables and
 * rendered pictures beneath them. buildHtmlTransaction drives the work: it fills the name,
 * description and summary table, then lists the referenced service operations. If a "jsps" child
 * with children exists, it also calls buildJspViewDesc for one picture per page and
 * buildJspFlowDesc for the form and transition table plus a flow picture. The document, the loaded
 * root node and the two editor profiles are held in fields shared by these methods.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.document.word.WordDocument;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualContentToImage;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;

import org.eclipse.swt.SWT;

public class HTMLTrxDesignDocumentBuilder extends AbstractBuilder{

	/**
	 * Replaced on every buildHtmlTransaction call; every helper returns at once while it is null.
	 */
	WordDocument document=null;
	/**
	 * Profile used to render each jsp node as a picture; it stays null until setHtmlEditorProfile
	 * is called.
	 */
	private EditorProfile htmlEditorProfile = null;
	/**
	 * Profile used to render the whole "jsps" node as the flow picture; it is set through
	 * setJspFlowEditorProfile.
	 */
	private EditorProfile jspFlowEditorProfile = null;
	private XMLLoader xmlLoader = null;
	/**
	 * Root of the loaded transaction file, replaced on each build.
	 */
	private XMLNode HTMLTrxNode;
	
	public void buildHtmlTransaction(String srcFile, WordDocument doc) {
		this.document = doc;
		this.srcFileName = srcFile;
		if(document==null)
			return;
				
		try {		

			String filePath = dstPath;

			HTMLTrxNode = loadXMLContent(srcFile);
			if (HTMLTrxNode == null)
				return;
			
			// Progress is only reported after a successful load, so a file that fails to load
			// returns silently.
			reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Loading_HTML_Transaction_file_..._1"), 1);
			String classify =null;
			// A failure while reading the classify attribute or creating its folder is only
			// reported, and the document then goes to dstPath itself. For example, classify "acct"
			// gives the output folder dstPath/acct.
			try{
				classify = HTMLTrxNode.getAttrValue("classify");
				super.createFolder(classify);	
				if(classify!=null && classify.length()>0)
					filePath = dstPath+"/"+classify;
			}catch(Exception e){
				super.reportProblem(2, 
					Messages.getString("HTMLTrxDesignDocumentBuilder.Faild_to_create_classify_folder_[_3")+classify+"]. Exception: "+e,srcFile);
			}
			
			String trxCode = HTMLTrxNode.getAttrValue("trxCode");
			String trxName = HTMLTrxNode.getAttrValue("trxName");
			String trxDes = HTMLTrxNode.getDocument();
			
			reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Build_HTML_Transaction_Description_2"), 2);
			// Each section is written by finding its localized marker text and moving down from
			// it; the cursor position after find is what places the typed text.
			document.find(Messages.getString("HTMLTrxDesignDocumentBuilder.HTML_u4EA4_u6613_u540D_u79F0_9"));
			// The empty-string concatenation writes the text "null" when the attribute is missing,
			// instead of throwing.
			document.typeText(""+trxName);
			document.gotoFirst(1);
			document.find(Messages.getString("HTMLTrxDesignDocumentBuilder._u4EA4_u6613_u5C5E_u6027_u5B9A_u4E49_11"));
			document.moveDown(5,1);
			
			document.setStyle(Messages.getString("HTMLTrxDesignDocumentBuilder._u6B63_u6587_12"));
			document.typeText(""+trxDes);
			 
			String headers[] = {
					Messages.getString("HTMLTrxDesignDocumentBuilder._u4EA4_u6613_u540D_u79F0_13"),
					Messages.getString("HTMLTrxDesignDocumentBuilder._u4EA4_u6613_u7801_14"),
					Messages.getString("HTMLTrxDesignDocumentBuilder._u4EA4_u6613_u63CF_u8FF0_15"),
					Messages.getString("HTMLTrxDesignDocumentBuilder._u4EA4_u6613_u5206_u7C7B_16"),
					""
			};
			// The summary table is created at the cursor, and the four moveRight calls fill the
			// cells of its first data row in header order.
			document.addTable(2,4,headers);

			document.typeText(""+trxName);
			document.moveRight(1,1);
			document.typeText(""+trxCode);
			document.moveRight(1,1);
			document.typeText(""+trxDes);
			document.moveRight(1,1);
			document.typeText(""+classify);
			document.moveRight(1,1);
					
			document.moveToHome();
			document.gotoFirst(1);
			document.find(Messages.getString("HTMLTrxDesignDocumentBuilder._u8BBF_u95EE_u670D_u52A1_u5668_u7AEF_u4EA4_u6613_22"));
			document.moveDown(5,1);
			
			document.setStyle(Messages.getString("HTMLTrxDesignDocumentBuilder._u6B63_u6587_23"));
			XMLNode refServs = HTMLTrxNode.getChild("jsps");
			// With no "jsps" child, or one with no children, the document is saved without the
			// page, flow and service sections.
			if(refServs==null || refServs.getChilds().size()<=0){
				//save						
				String fileName = filePath + Messages.getString("HTMLTrxDesignDocumentBuilder./HTML_u4EA4_u6613__28") + trxName + "_"+trxCode+Messages.getString("HTMLTrxDesignDocumentBuilder.__u8BE6_u7EC6_u8BBE_u8BA1_u6587_u6863.doc_30");
				reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Save_to_file..._5"), 1);
				saveFile(fileName);
				reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Build_finished._6"), 1);
				return;
			}
			
			// Only "refSrvOp" children are listed here; "jsp" children are handled by the two
			// builders below.
			for(int i=0;i<refServs.getChilds().size();i++){
				XMLNode refServ =(XMLNode)refServs.getChilds().elementAt(i);
				if("refSrvOp".equals(refServ.getNodeName()))
					document.typeText(""+refServ.getAttrValue("name")+"\r\n");
			}			
			
			reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Build_JSP_Files_3"), 2);
			buildJspViewDesc(refServs);
			
			reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Build_JSP_flow_4"), 2);
			buildJspFlowDesc(refServs);
			
			//save						
			String fileName = filePath + Messages.getString("HTMLTrxDesignDocumentBuilder./HTML_u4EA4_u6613__28") + trxName + "_"+trxCode+Messages.getString("HTMLTrxDesignDocumentBuilder.__u8BE6_u7EC6_u8BBE_u8BA1_u6587_u6863.doc_30");
			reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Save_to_file..._5"), 1);
			saveFile(fileName);
			reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Build_finished._6"), 1);
				
		}catch (Exception e) {
			// Whatever was written before the exception is kept under a fixed error file name in
			// dstPath.
			String fileName = dstPath + "/errorHTMLTrxDocument.doc";
			saveFile(fileName);
			
			e.printStackTrace();
			super.reportProblem(2, 
				Messages.getString("HTMLTrxDesignDocumentBuilder.Failed_to_build_the_HTML_transaction_!_Exception___31")+e,srcFile);
		}
		
	}
	
	/**
	 * Each "jsp" child gets a heading with its name, a caption line and a rendered picture,
	 * written under the page-definition marker.
	 */
	private void buildJspViewDesc(XMLNode jspsNode){
		if(document==null)
			return;
			
		if(jspsNode==null)
			return;
			
				//写图
		document.moveToHome();
		document.gotoFirst(1);
		document.find(Messages.getString("HTMLTrxDesignDocumentBuilder._u4EA4_u6613_u753B_u9762_u5B9A_u4E49_33"));
		document.moveDown(5,1);
			
		for(int i=0;i<jspsNode.getChilds().size();i++){
			XMLNode jspNode = (XMLNode)jspsNode.getChilds().elementAt(i);
			
			if(!"jsp".equals(jspNode.getNodeName()))				
				continue;
			reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Build_JSP_File_Descriptoin[_7")+jspNode.getAttrValue("name")+"]");
				
			document.setStyle(Messages.getString("HTMLTrxDesignDocumentBuilder._u6807_u9898_3_35"));
			document.typeText(""+jspNode.getAttrValue("name")+"\r\n");
					
			document.setStyle(Messages.getString("HTMLTrxDesignDocumentBuilder._u6B63_u6587_39"));
			document.typeText(Messages.getString("HTMLTrxDesignDocumentBuilder._u5982_u56FE_uFF1A_r_n_40"));
			
			//save image
			VisualContentToImage visual = new VisualContentToImage();
			// If the renderer cannot take the profile or node, the method returns, so this and any
			// later jsp nodes get no picture.
			try{
				visual.setFlowEditorProfile(this.htmlEditorProfile);
				visual.setXMLContent(jspNode);
			}catch(Exception e){
				return;
			}
			// The child index i is in the name, so each page's picture file differs within one
			// call; it is written in SWT BMP format despite the .jpg extension.
			String fileName = dstPath+"/jspImage_"+i+".jpg";
			visual.saveToImageFile(fileName, SWT.IMAGE_BMP);
			visual.isImageOK();
							
			// The picture is embedded first and the temporary file is deleted only afterwards.
			document.addPicture(fileName);
			File imageFile = new File(fileName);
			imageFile.delete();

			document.typeText("\r\n");
		}
	}
	
	/**
	 * Builds a three-column step table from the forms of each jsp and the transitions of each
	 * refSrvOp, then adds one flow picture rendered from the whole "jsps" node.
	 */
	private void buildJspFlowDesc(XMLNode jspsNode){
		if(document==null)
			return;
			
		if(jspsNode==null)
			return;
		reportProgress(Messages.getString("HTMLTrxDesignDocumentBuilder.Build_HTML_Transaction_Flow_10"), 2);

		//写jsp图
		document.find(Messages.getString("HTMLTrxDesignDocumentBuilder._u4EA4_u6613_u6D41_u7A0B_u63CF_u8FF0_48"));
		document.moveDown(5,1);
		
		document.setStyle(Messages.getString("HTMLTrxDesignDocumentBuilder._u6B63_u6587_49"));
		
		String[] headers ={
			Messages.getString("HTMLTrxDesignDocumentBuilder._u4EA4_u6613_u6B65_u9AA4_50"),
			Messages.getString("HTMLTrxDesignDocumentBuilder._u6761_u4EF6_51"),
			Messages.getString("HTMLTrxDesignDocumentBuilder._u6D41_u8F6C_52"),""
		};
		
		// The table starts with two rows; insertRowsBelow after each entry adds a row, so the
		// table grows with the number of forms and transitions.
		document.addTable(2,3,headers);
		for(int i=0;i<jspsNode.getChilds().size();i++){
			XMLNode jspNode = (XMLNode)jspsNode.getChilds().elementAt(i);
			
			if(!"jsp".equals(jspNode.getNodeName()))				
				continue;
			String jspName = jspNode.getAttrValue("name");
			
			for(int j=0;j<jspNode.getChilds().size();j++){
				XMLNode formNode = (XMLNode)jspNode.getChilds().elementAt(j);
				if( "form".equals(formNode.getNodeName())){
					
					// The first cell is written as page/form. For example, jsp "main" with form
					// "f1" gives "main/f1", with "Action" as the condition and the form's
					// srvOpName as the target.
					document.typeText(""+jspName+"/"+formNode.getAttrValue("name"));
					document.moveRight(1,1);
					document.typeText("Action");
					document.moveRight(1,1);
					document.typeText(formNode.getAttrValue("srvOpName"));
					document.insertRowsBelow(1);	
				}		
			}		
		}//for i
		
		for(int i=0;i<jspsNode.getChilds().size();i++){
			XMLNode refOpNode = (XMLNode)jspsNode.getChilds().elementAt(i);
			
			if(!"refSrvOp".equals(refOpNode.getNodeName()))				
				continue;
			String OPName = refOpNode.getAttrValue("name");
			
			for(int j=0;j<refOpNode.getChilds().size();j++){
				XMLNode transitionNode = (XMLNode)refOpNode.getChilds().elementAt(j);
				if( "transition".equals(transitionNode.getNodeName())){
					
					document.typeText(OPName);
					document.moveRight(1,1);
						
					String condition = transitionNode.getAttrValue("condition");
					// A transition without a condition attribute is shown as "Action", the same
					// label used for form rows.
					if(condition!=null)
						document.typeText(""+condition);
					else
						document.typeText("Action");
					document.moveRight(1,1);
					document.typeText(""+transitionNode.getAttrValue("dest"));
					// Runs once for each transition.
					document.insertRowsBelow(1);
				}		
			}	
		}
		//写jsp 流程图
		document.moveDown(5, 2);
		document.typeText(Messages.getString("HTMLTrxDesignDocumentBuilder._u5982_u56FE_uFF1A_r_n_69"));
		
		// The flow picture uses jspFlowEditorProfile and the fixed name jspFlowImage.jpg, which is
		// written, embedded and then deleted.
		VisualContentToImage visual = new VisualContentToImage();
		try{
			visual.setFlowEditorProfile(this.jspFlowEditorProfile);
			visual.setXMLContent(jspsNode);
		}catch(Exception e){
			return;
		}
		visual.saveToImageFile(dstPath+"/jspFlowImage.jpg", SWT.IMAGE_BMP);
		visual.isImageOK();
		
		document.addPicture(dstPath+"/jspFlowImage.jpg");
		File imageFile = new File(dstPath+"/jspFlowImage.jpg");
		imageFile.delete();
		
		document.typeText("\r\n");
		document.moveDown(5, 1);
	}
	
	public void setHtmlEditorProfile(EditorProfile profile){
		this.htmlEditorProfile = profile;
	} 
	
	public void setJspFlowEditorProfile(EditorProfile profile){
		this.jspFlowEditorProfile = profile;
	} 
	
	/**
	 * Save errors are printed and reported as a problem, and never reach the caller's catch.
	 */
	private void saveFile(String fileName){
		try {
			this.document.saveAs(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			super.reportProblem(2, "Failed to save document ["+fileName+"]. Exception: "+e, srcFileName);
		} 	
	}


}
