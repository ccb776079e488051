/*
 * Turns an HTML transaction definition into a transitions XML file named after its trxCode. Each
 * refSrvOp under the definition's jsps element becomes a copy that holds only the transitions
 * whose dest is a known jsp or refJsp. Jsp destinations get the JSP folder prefix, refJsp
 * destinations are kept as written, and unknown ones are reported as errors. Set the target path
 * and the optional jspPath before calling buildHtmlTransaction.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.io.File;
import java.util.Vector;

/**
 * <pre>
 * HTML transactions build process
 * </pre>
 */
public class HTMLTransactionBuilder extends AbstractBuilder{
	private String filePath;
	private String serverSettingsPath;
	private XMLNode jsFunctionNode;
	private String jspPath;
	/**
	 * @param jspPath The jspPath to set.
	 */
	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}
	/**
	 * @param jsFunctionNode The jsFunctionNode to set.
	 */
	public void setJSFunctionNode(XMLNode jsFunctionNode) {
		this.jsFunctionNode = jsFunctionNode;
	}

	public HTMLTransactionBuilder() {
		super();
	}

	/**
	 * Unlike setOutputPath, this does not create the folder; buildHtmlTransaction creates it when
	 * it is missing.
	 */
	public void setTargetPath(String path){
		this.dstPath = path;
	}
	
	/**
	 * HTML server build process
	 * @param fileName
	 */
	public void buildHtmlTransaction(String fileName){
		this.reportProgress(Messages.getString("HTMLTransactionBuilder.Loading_HTML_Transaction_file_..._1"));
		XMLNode xmlContent = loadXMLContent(fileName);
		if(xmlContent == null){
		    return;
		}
		String settingPath = null;
		String classify =  null;
		try{
			classify = xmlContent.getAttrValue("classify");
			// Both branches set filePath and settingPath to dstPath; classify only affects the JSP
			// prefix below.
			if(classify != null && classify.length() > 0){
				filePath = dstPath;
				settingPath = dstPath;
			}else{
				filePath = dstPath;
				settingPath = dstPath;
			}
			File file = new File(filePath);
			if(!file.exists()){
                file.mkdirs();
            }
		}catch(Exception e){
			super.reportProblem(2,Messages.getString("HTMLTransactionBuilder.Faild_to_create_classify_folder_[_3") + classify +"]. Exception: " + e,fileName);
		}
		String relativeJspPath;
		// For example, jspPath pages with classify acct gives pages/acct/, classify alone gives
		// acct/, and neither gives an empty prefix.
		if( jspPath != null && jspPath.length()> 0){
			relativeJspPath = jspPath + "/";
			if(classify != null && classify.length() > 0){
				relativeJspPath += classify + "/";
			}
		}
		else if(classify != null && classify.length() > 0){
			relativeJspPath = classify + "/";
		}else{
			relativeJspPath = "";
		}
		try{
			XMLNode transNode = new XMLNode();
			transNode.setNodeName("transitions");
			String trxCode = xmlContent.getAttrValue("trxCode");
			XMLNode node = xmlContent.getChild("jsps");
			// The total counts every child of jsps, including text nodes and nodes other than
			// refSrvOp, and is 0 when jsps is missing.
			super.beginWork(Messages.getString("HTMLTransactionBuilder.Build_the_transaction_defines..._2"),node != null ? node.getChilds().size() : 0);
	        for(int i=0; node != null && i<node.getChilds().size(); i++){
	            XMLNode jspNode = (XMLNode)node.getChilds().elementAt(i);
	            if(jspNode.getNodeName().equals("refSrvOp")){
	            	//control the refSrvOp
	            	this.reportProgress(new StringBuffer(String.valueOf(Messages.getString("HTMLTransactionBuilder.Build_refSrvOp[_3"))).append(jspNode.getAttrValue("name")).append("]").toString(), i);
    				XMLNode refNode = new XMLNode();
    				refNode.setNodeName(jspNode.getNodeName());
    				refNode.setAttrValue("name", jspNode.getAttrValue("name"));
    				// The loop walks a shallow copy of the child list, so its indices stay fixed
    				// even if adding a transition to refNode changes jspNode's children.
    				Vector childs = (Vector)jspNode.getChilds().clone();
    				for(int j=0; j<childs.size(); j++){
    					XMLNode transitionNode = (XMLNode)childs.elementAt(j);
    					if("#text".equals(transitionNode.getNodeName()) ){
							continue;
    					}
						String dstJSP = transitionNode.getAttrValue("dest");
    					if(node.findChildNodeNamed("jsp", dstJSP) != null){
    						refNode.add(transitionNode);
    						// The same node was just added to refNode, so rewriting dest here
    						// changes what is saved; with the prefix pages/acct/, a dest of
    						// login.jsp becomes pages/acct/login.jsp.
    						String dst = new StringBuffer(relativeJspPath).append(transitionNode.getAttrValue("dest")).toString();
    						transitionNode.setAttrValue("dest", dst);
    					}else if(node.findChildNodeNamed("refJsp", dstJSP) != null){
    						refNode.add(transitionNode);
    					}else{
    						// The unknown transition is left out of the output, and the loop goes
    						// on with the next one.
    						this.reportProblem(2,new StringBuffer("Transition of Server [").append(jspNode.getAttrValue("name")).append("] transition to unknow JSP:[").append(dstJSP).append("].\nPlease open the JSP flow define page to let the editor delete automatically.").toString(),"");
    					}
    				}
    				transNode.add(refNode);
	            }
	        }
	        File file = new File(settingPath);
            if(!file.exists()){
                file.mkdirs();
            }
	        this.reportProgress(Messages.getString("HTMLTransactionBuilder.Save_to_file..._9"));
	        // Every refSrvOp copy built above is written here, and the transitions root is saved
	        // even when jsps was absent and it has no children.
	        this.saveXMLFile(settingPath + "/" + trxCode +".xml", transNode);
	        this.reportProgress(Messages.getString("HTMLTransactionBuilder.Build_OK._10"),node != null ? node.getChilds().size() : 0);
		}catch(Exception e){
			super.reportProblem(2,new StringBuffer(String.valueOf(Messages.getString("HTMLTransactionBuilder.Failed_to_build_html_xml_content_exception___18"))).append(e).toString(),fileName);
			e.printStackTrace();
		}
	}

}
