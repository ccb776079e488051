/*
 * Turns one transaction definition file into a generated XML file named after its trxCode under
 * dstPath. buildMCITransaction loads the source into MCITrxNode and builds a tree rooted at
 * "SelfDefinedOp.xml": an EMPBusinessLogic operation with flows and format references, a context,
 * a kColl of data, the services and the generated formats. buildTemplate instead decodes a Base64
 * "imp" child and writes it inside a flowInstance.xml root. getInstance supplies the project,
 * editor profiles and setting nodes that every build step reads. The steps share trxNode,
 * operationNode and contextNode, so each of these must be created before the steps that add
 * children to it.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.ant.ValidateTask;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.classloader.DynamicClassLoader;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.template.TPFProvider;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.validater.RunValidate;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Holds the state of one build. Each buildMCITransaction call replaces MCITrxNode, trxNode,
 * operationNode and contextNode, so one instance builds one file at a time. dstPath, reporter,
 * srcFileName, loadXMLContent and saveXMLFile come from the superclass.
 */
public class TPLBuilder extends AbstractBuilder {
	/**
	 * Data dictionary setting node. Entries are looked up by id in buildInOutData, buildData and
	 * addDataDefine, and the node is passed to each format generator.
	 */
	private XMLNode dataDictionary;
	private XMLNode hostSettings;
	/**
	 * Package type definitions. genPackageFmt looks up a request's packageType value here to read
	 * its fmtGenClass attribute.
	 */
	private XMLNode packageType;
	private XMLNode service;
	/**
	 * Common format settings for the group. buildCommonFmts adds a refFormat to the operation for
	 * each "format" child.
	 */
	private XMLNode fmtsNode;
	/**
	 * Service flow setting for the group, read only through getFlow.
	 */
	private XMLNode flow;
	
	private EditorProfile dataEditorProfile;
	/**
	 * Gives the implClass for a flow action by its element name, used in buildOperationFlow.
	 */
	private EditorProfile flowEditorProfile;
	/**
	 * Gives the implClass for a service element by its name, used in addServiceImplClass.
	 */
	private EditorProfile serviceEditorProfile;
	
	/**
	 * Source transaction tree loaded from the file being built. Every build step reads from it.
	 */
	private XMLNode MCITrxNode;
	/**
	 * Root of the output tree that is saved at the end of buildMCITransaction.
	 */
	private XMLNode trxNode;
	/**
	 * The operation's context. Its parent is set from the channel settings, and buildServices adds
	 * a refService to it for each service.
	 */
	private XMLNode contextNode;
	/**
	 * The EMPBusinessLogic element. It collects the operations, the steps and every refFormat.
	 */
	private XMLNode operationNode;
	
	private IProject project;
	
	/**
	 * Channel definitions. They resolve chainedChannelId to the parent context name of a
	 * non-session transaction.
	 */
	private XMLNode channelSettingsNode;

    /**
     * Reads srcFile, decodes the text of its "imp" child from Base64 and writes it to
     * dstPath/trxCode.xml with an XML declaration in IDEConstance.encoding. It returns true once
     * the write finishes. Any exception, such as a missing imp child, a decode failure or an I/O
     * error, is reported against srcFileName and gives false.
     */
    public boolean buildTemplate(String srcFile) {
        try {
            String filePath = this.dstPath;
            MCITrxNode = loadXMLContent(srcFile);
            String trxCode = MCITrxNode.getAttrValue("trxCode");
            String fileName = filePath + "/" + trxCode + ".xml";					

            XMLNode imp = MCITrxNode.getChild("imp");
            // Surrounding whitespace is trimmed before decoding.
            String ctx = imp.getStrNodeValue().trim(); 
            String xml = TPFProvider.getFromBASE64(ctx); 
            // The decoded text is wrapped in one flowInstance.xml root element, so the written
            // file has a single root.
            xml = "<?xml version=\"1.0\" encoding=\""
                    + IDEConstance.encoding
                    + "\" ?>\n\n<flowInstance.xml>\n" + xml
                    + "\n</flowInstance.xml>";

            FileOutputStream fos = new FileOutputStream(fileName);

            // The finally block closes the stream even when the write throws. The exception then
            // reaches the outer catch.
            try {
                fos.write(xml.getBytes(IDEConstance.encoding));
            } finally {
                fos.close();
            }
            return true;

        } catch (Exception e) {
            reporter.reportProblem(2, "", srcFileName,
                    srcFileName, e);
        }
        return false;
    }	
	
	
    /**
     * Builds and saves the operation file for srcFile and returns true on success. With
     * auto-validation on, it returns false when validation fails, before anything is written.
     * Build exceptions are reported and give false.
     */
    public boolean buildMCITransaction(String srcFile) {
        try {
            IDEProjectSettings prjSettings = IDEContent
                    .getPRJSettings(this.project);

            String autoValidate = prjSettings.getAutoValidate();
            // srcFile is an absolute path, so the project location prefix is cut off to get a
            // project-relative path. Example: location "/ws/p" and srcFile "/ws/p/src/t.xml" give
            // "/src/t.xml" for project.getFile.
            if ("true".equalsIgnoreCase(autoValidate)) {
                String temp = this.project.getLocation().toOSString();
                temp = srcFile.substring(srcFile.indexOf(temp) + temp.length(),
                        srcFile.length());
                IFile file = this.project.getFile(temp);

                boolean validateResult = RunValidate.validateFile(file,
                        this.project, Class.forName(ValidateTask.bizValidateClass));
                
                if (!validateResult) {
                    return false;
                }
            }

        } catch (Exception e) {

        }

        // Set before loading so that loadXMLContent and every later error report refer to this
        // file.
        srcFileName = srcFile;

        try {
            String filePath = this.dstPath;
            this.trxNode = new XMLNode();
            this.MCITrxNode = loadXMLContent(this.srcFileName);

            String trxCode = this.MCITrxNode.getAttrValue("trxCode");

            this.trxNode.setNodeName("SelfDefinedOp.xml");
            trxNode.setAttrValue("id", trxCode);

            // The operation and its context share trxCode. Example: trxCode "T01" gives operation
            // id "T01" and operationContext "T01SrvCtx", which must match the context id set
            // below.
            this.operationNode = new XMLNode();
            this.operationNode.setNodeName("EMPBusinessLogic");
            this.operationNode.setAttrValue("id", trxCode);
            this.operationNode.setAttrValue("operationContext", trxCode
                    + "SrvCtx");

            // Both steps add to operationNode, so they run after it is created and before it is
            // attached. Operations come first, then the common format references.
            buildTransactionFlow();
            buildCommonFmts();
            
            trxNode.add(this.operationNode);
            this.contextNode = new XMLNode();
            this.contextNode.setNodeName("context");
            this.contextNode.setAttrValue("id", trxCode + "SrvCtx");
            this.contextNode.setAttrValue("type", "op");
            // Only a nonSessionTrx transaction gets a parent context. "Root" maps to rootCtx. Any
            // other id uses the channel's channelCtxName, or else the id plus "ChannelCtx": with
            // no channelCtxName, "C1" becomes "C1ChannelCtx".
            if ("true".equals(this.MCITrxNode.getAttrValue("nonSessionTrx"))) {
                String chainedChannelId = this.MCITrxNode.getAttrValue("chainedChannelId");
                if (chainedChannelId != null){
                    if ("Root".equals(chainedChannelId)) {              
                        this.contextNode.setAttrValue("parent", "rootCtx");
                    } else {
                        XMLNode channelNode = channelSettingsNode.findChildNode(chainedChannelId);
                        if (channelNode.getAttrValue("channelCtxName") != null){
                            this.contextNode.setAttrValue("parent", channelNode.getAttrValue("channelCtxName"));
                        } else {
                            this.contextNode.setAttrValue("parent",chainedChannelId+"ChannelCtx");
                        }
                    }
                }
            }
            // refKColl links the context to the data kColl created below through the shared id
            // trxCode+"SrvData".
            XMLNode refDataNode = new XMLNode();
            refDataNode.setNodeName("refKColl");
            refDataNode.setAttrValue("refId", trxCode + "SrvData");
            this.contextNode.add(refDataNode);
            trxNode.add(this.contextNode);

            XMLNode dataNode = new XMLNode();
            dataNode.setNodeName("kColl");
            dataNode.setAttrValue("id", trxCode + "SrvData");
            buildData(dataNode, this.MCITrxNode.getChild("datas"));
            trxNode.add(dataNode);

            // Runs after contextNode is attached, because each service adds a refService to it.
            buildServices();

            // Adds the generated format definitions to trxNode and a refFormat for each to
            // operationNode.
            buildFormats();

            String fileName = filePath + "/" + trxCode + ".xml";
            saveXMLFile(fileName, trxNode);
            return true;
        } catch (Exception e) {
            reporter.reportProblem(2, "", srcFileName,
                    srcFileName, e);
        }
        return false;
    }

	/**
	 * Moves each non-text child of the services node into trxNode, after filling in its implClass.
	 * For each one it adds a refService to the context, using the service id as both refId and
	 * alias. It does nothing when there is no services child or it has no children.
	 */
	private void buildServices(){
		XMLNode servicesNode = this.MCITrxNode.getChild("services");
		if(servicesNode==null || servicesNode.getChilds() == null) return;
		
		for(int i=0; i<servicesNode.getChilds().size(); i++){
			XMLNode serviceNode = (XMLNode)servicesNode.getChilds().elementAt(i);
			if("#text".equals(serviceNode.getNodeName())) continue;
			
			String svcId = serviceNode.getAttrValue("id");
			// Works on the source node itself, so the node added to trxNode is the one from
			// MCITrxNode.
			serviceNode = addServiceImplClass(serviceNode);
			this.trxNode.add(serviceNode);
			
			XMLNode refSvcNode = new XMLNode();
			refSvcNode.setNodeName("refService");
			refSvcNode.setAttrValue("refId", svcId);
			refSvcNode.setAttrValue("alias", svcId);
			refSvcNode.setAttrValue("type", "prv");

			this.contextNode.add(refSvcNode);
			
		}
	}
	
	/**
	 * Fills implClass from the service profile, looked up by element name, when the attribute is
	 * missing or empty. It then recurses into the non-text, non-document children. When the
	 * profile has no such element, the value passed is null.
	 */
	private XMLNode addServiceImplClass(XMLNode serviceNode){
		String serviceName = serviceNode.getNodeName();
		Element element = this.serviceEditorProfile.getElement(serviceName);
		String implClass = element == null ? null : element.getImplClass();
		
		if(serviceNode.getAttrValue("implClass")==null || serviceNode.getAttrValue("implClass").length()==0)
			serviceNode.setAttrValue("implClass", implClass);
		
		for(int i=0; i<serviceNode.getChilds().size(); i++){
			XMLNode temp = (XMLNode)serviceNode.getChilds().elementAt(i);
			if("#text".equals(temp.getNodeName())) continue;
			if("document".equals(temp.getNodeName())) continue;
			// The recursion changes temp in place. Reassigning temp has no further effect.
			temp = addServiceImplClass(temp);
		}
		return serviceNode;
	}
	
    /**
     * Adds an operation element for each "operation" child of the source that has a flow child;
     * other children are skipped. It copies id, name, transaction and a non-empty refFlowId, then
     * adds input and output data and a flow built by buildOperationFlow.
     */
    private void buildTransactionFlow() {
        for (int i = 0; i < this.MCITrxNode.getChilds().size(); i++) {
            XMLNode node = (XMLNode) this.MCITrxNode.getChilds().get(i);
            if ("operation".equals(node.getNodeName())) {
                XMLNode flowNode = node.getChild("flow");
                if (flowNode != null) {
                    // opNode is attached before it is filled. Later additions still land in the
                    // tree because the same object is modified.
                    XMLNode opNode = new XMLNode("operation");
                    this.operationNode.add(opNode);

                    opNode.setAttrValue("id", node.getAttrValue("id"));
                    opNode.setAttrValue("name", node.getAttrValue("name"));
                    opNode.setAttrValue("transaction", node
                            .getAttrValue("transaction"));
                    String refFlowId = node.getAttrValue("refFlowId");
                    if (refFlowId != null && refFlowId.length() > 0)
                        opNode.setAttrValue("refFlowId", refFlowId);

                    XMLNode inputNode = node.getChild("input");
                    if (inputNode != null) {
                        XMLNode inNode = new XMLNode("input");
                        buildInOutData(inNode, inputNode);

                        // An input or output that yields no field or collection is left out.
                        if (inNode.getChilds().size() > 0)
                            opNode.add(inNode);
                    }

                    XMLNode outputNode = node.getChild("output");
                    if (outputNode != null) {
                        XMLNode outNode = new XMLNode("output");
                        buildInOutData(outNode, outputNode);

                        if (outNode.getChilds().size() > 0)
                            opNode.add(outNode);
                    }

                    XMLNode nflowNode = new XMLNode("flow");
                    opNode.add(nflowNode);

                    buildOperationFlow(nflowNode, flowNode);
                }
            }
        }
    }

	/**
	 * Adds a refFormat, with name and refId both set to the format id, for each child of the
	 * common formats setting named "format" in any letter case.
	 */
	private void buildCommonFmts(){
		for(int i=0; i<this.fmtsNode.getChilds().size(); i++){
			XMLNode formatNode = (XMLNode)this.fmtsNode.getChilds().elementAt(i);

			if(!"format".equalsIgnoreCase(formatNode.getNodeName())) continue;

			XMLNode refFmtNode = new XMLNode("refFormat");
				
			String fmtId = formatNode.getAttrValue("id");
				
			refFmtNode.setAttrValue("name", fmtId);
			refFmtNode.setAttrValue("refId", fmtId);

			this.operationNode.add(refFmtNode);
		}
	}
	
	/**
	 * Converts the action elements of flowNode into step children of the given parent. First it
	 * moves a startAction to the front so it is emitted first. Then it builds one step per action
	 * with id, implClass, attributes, reordered transitions and CallBiz data. Nested flows and the
	 * body of an ExtendedAction are handled by recursion. The source flowNode and its actions are
	 * reordered in place.
	 */
	private void buildOperationFlow(XMLNode operationNode, XMLNode flowNode){
		for(int i=0; i<flowNode.getChilds().size(); i++){
			XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(i);
			if("startAction".equalsIgnoreCase(actionNode.getNodeName())){
				flowNode.getChilds().remove(actionNode);
				flowNode.getChilds().add(0, actionNode);
			}
		}
		for(int k=0; k<flowNode.getChilds().size(); k++){
			XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(k);

			// Layout, documentation, text and stray transition nodes at the flow level produce no
			// step.
			if(actionNode.getNodeName().equals("attributes")) continue;
			if("validateEnd".equals(actionNode.getNodeName())) continue;
			if("document".equals(actionNode.getNodeName())) continue;
			if("#text".equals(actionNode.getNodeName())) continue;
			if("transition".equals(actionNode.getNodeName())) continue;

			// The step id comes from extendId for an ExtendedAction and from name for every other
			// action. Validators become "validator" elements and everything else becomes "action".
			XMLNode stepNode = new XMLNode();
			if("validator".equals(actionNode.getNodeName())){
				stepNode.setNodeName("validator");
				stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
			}
			else{
				stepNode.setNodeName("action");
				if("ExtendedAction".equals(actionNode.getNodeName()))
					stepNode.setAttrValue("id", actionNode.getAttrValue("extendId"));
				else
					stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
			}
			operationNode.add(stepNode);
			if(this.flowEditorProfile.getElement(actionNode.getNodeName())!=null)
				stepNode.setAttrValue("implClass", this.flowEditorProfile.getElement(actionNode.getNodeName()).getImplClass());

			// Copies every other source attribute onto the step, except name, which already gave
			// the id, and the layout values x, y, width and height.
			Enumeration keys = actionNode.getAttrs().keys();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				if(key.equals("name")) continue;
				if(key.equals("x")) continue;
				if(key.equals("y")) continue;
				if(key.equals("width")) continue;
				if(key.equals("height")) continue;
				stepNode.setAttrValue(key, actionNode.getAttrValue(key));
			}

			if(actionNode.getChilds()==null) continue;
			
			// Moves unconditional transitions, those with neither condition nor id, to the end so
			// they follow the conditional ones. moved shrinks the scan so moved items are not
			// scanned again, and i-- re-reads the index that the removal shifted. Example: [U, C]
			// becomes [C, U], and the scan stops after checking C.
			for(int i=0, moved=0; i<actionNode.getChilds().size()-moved; i++) {
				XMLNode transitionNode = (XMLNode)actionNode.getChilds().elementAt(i);
				if("transition".equalsIgnoreCase(transitionNode.getNodeName())) {
					String condition = transitionNode.getAttrValue("condition");
					String tid = transitionNode.getAttrValue("id");

					if((condition==null || condition.trim().length()==0) && (tid==null || tid.length()==0)) {
						actionNode.getChilds().remove(transitionNode);
						actionNode.getChilds().add(transitionNode);
						moved++;
						i--;
					}
				}
			}
			
			// ExtendedAction children are skipped here and are handled by the recursive call
			// below. For CallBiz, the input, output and service children are added to the step as
			// they are. Each transition becomes a new transition element with its dest.
			for(int j=0; j<actionNode.getChilds().size(); j++){
				if("ExtendedAction".equals(actionNode.getNodeName())) continue;
				
				XMLNode transitionNode = (XMLNode)actionNode.getChilds().elementAt(j);
				if(!"transition".equals(transitionNode.getNodeName())) {
					
					if("CallBiz".equals(actionNode.getNodeName())) {
						if("input".equals(transitionNode.getNodeName())) {
								stepNode.add(transitionNode);
						}
						if("output".equals(transitionNode.getNodeName())) {
								stepNode.add(transitionNode);
						}
						
						if("service".equals(transitionNode.getNodeName())) {
							stepNode.add(transitionNode);
						}
					}
				}
				else{
					String dst = transitionNode.getAttrValue("dest");
					
					String idStr = transitionNode.getAttrValue("id"); 
					
					XMLNode trNode = new XMLNode("transition");
					trNode.setAttrValue("dest", dst);
					// A transition id becomes a return-value test. Example: id "ok" gives
					// condition $retValue='ok'. Without an id, the source condition is copied.
					if(idStr!=null && idStr.length()>0)
						trNode.setAttrValue("condition", "$retValue='"+idStr+"'");
					else
						trNode.setAttrValue("condition", transitionNode.getAttrValue("condition"));
					stepNode.add(trNode);
				}
			}
			// A nested flow child is built recursively, with the current step as the parent of its
			// steps.
			for(int j=0; j<actionNode.getChilds().size(); j++){				
				XMLNode childNode = (XMLNode)actionNode.getChilds().elementAt(j);
				if(!"flow".equals(childNode.getNodeName())) continue;
				buildOperationFlow(stepNode, childNode);
			}

			// An ExtendedAction's own children are treated as a flow and become steps inside this
			// step.
			if("ExtendedAction".equals(actionNode.getNodeName())){
				buildOperationFlow(stepNode, actionNode);
			}
		}
	}

	/**
	 * Fills dataNode from a definition's children. A refData becomes a field with the full refId
	 * and the dictionary dataType; it is looked up by the last dotted segment, so "acct.no" is
	 * looked up as "no", and unknown ids are skipped. A refColl becomes iColl>kColl built from the
	 * matching dictionary entry.
	 */
	private void buildInOutData(XMLNode dataNode, XMLNode defNode) {
		XMLNode datas = defNode;
		if( datas == null || datas.getChilds() == null ) return ;
		
		for( int i=0;i<datas.getChilds().size();i++ ) {
			XMLNode refNode = (XMLNode)datas.getChilds().elementAt(i);

			if("#text".equals(refNode.getNodeName())) continue;
			
			if("refData".equals(refNode.getNodeName())) {
				String refId = refNode.getAttrValue("refId"); 
				String defaultValue = refNode.getAttrValue("defaultValue");
				
				String dataId = refId;
				int idx = refId.lastIndexOf('.');
				if(idx!=-1) dataId = refId.substring(idx+1);
				
				XMLNode childNode = this.dataDictionary.findChildNode(dataId);
				if(childNode != null) {
					XMLNode fieldNode = new XMLNode("field");
					fieldNode.setAttrValue("id", refId);
					fieldNode.setAttrValue("dataType", childNode.getAttrValue("dataType"));
					
					dataNode.add(fieldNode);
				}
			} else if("refColl".equals(refNode.getNodeName())) {				
				XMLNode iCollNode = new XMLNode("iColl");
				iCollNode.setAttrValue("id", refNode.getAttrValue("refId"));
				dataNode.add(iCollNode);
				
				XMLNode kCollNode = new XMLNode("kColl");
				iCollNode.add(kCollNode);
				
				// The refColl's children are replaced by the dictionary entry's non-text children,
				// and the recursion then reads those. This changes the source node.
				refNode.removeAllChilds();
				XMLNode tempICollNode = this.dataDictionary.findChildNode(refNode.getAttrValue("refId"));
				for(int w=0; w<tempICollNode.getChilds().size(); w++) {
					XMLNode tempChild = (XMLNode) tempICollNode.getChilds().elementAt(w);
					if( "#text".equals( tempChild.getNodeName() ) ) continue;
					
					refNode.add(tempChild);
				}
				buildInOutData(kCollNode, refNode);
			}
		}
	}
	
	/**
	 * Fills the transaction kColl from the "datas" children. A dataGroup becomes a nested kColl of
	 * its dictionary entries. A refCommData becomes a refData reference, wrapped in an iColl when
	 * icoll is "true". Any other node adds its dictionary entry only when the access attribute is
	 * missing or "private".
	 */
	private void buildData(XMLNode dataNode, XMLNode defNode) {
		XMLNode datas =  defNode;
		if( datas == null || datas.getChilds() == null ) return ;
		
	    for( int i=0;i<datas.getChilds().size();i++ ) {
	        XMLNode refNode = (XMLNode)datas.getChilds().elementAt(i);
	        
	        if("#text".equals(refNode.getNodeName())) continue;
	        
	        if("dataGroup".equals(refNode.getNodeName())) {
	            XMLNode newRefNode = new XMLNode("kColl");
	            newRefNode.setAttrValue("id", refNode.getAttrValue("id"));
	            dataNode.add(newRefNode);
	            
	            for (int k = 0; k < refNode.getChilds().size(); k++) {
	                XMLNode aRefNode = (XMLNode)refNode.getChilds().elementAt(k);
	                String nodeName = aRefNode.getNodeName();
	                if ("#text".equals(nodeName)) continue;
	                
	                String refId = aRefNode.getAttrValue("refId"); 
	                String defaultValue = aRefNode.getAttrValue("defaultValue");
	                
	                XMLNode childNode = this.dataDictionary.findChildNode(refId);
	                if(childNode != null) {
	                    addDataDefine(newRefNode, childNode, defaultValue);
	                }
	            }
	        } else if("refCommData".equals(refNode.getNodeName())) {
	            String icoll = refNode.getAttrValue("icoll");
	            
	            // Example: refId "cust" with icoll "true" gives iColl "I_cust" holding refData
	            // "cust". Without the flag, only the bare refData is added.
	            if("true".equals(icoll)) {
	                String refId =  refNode.getAttrValue("refId");
	                XMLNode iColl = new XMLNode("iColl");
	                iColl.setAttrValue("id", "I_" + refId);
	                
	                XMLNode newRefNode = new XMLNode("refData");
	                newRefNode.setAttrValue("refId", refId);
	                iColl.add(newRefNode);
	                dataNode.add(iColl);
	            } else {
	                XMLNode newRefNode = new XMLNode("refData");
	                newRefNode.setAttrValue("refId", refNode.getAttrValue("refId"));
	                dataNode.add(newRefNode);
	            }
	        } else {
				String refId = refNode.getAttrValue("refId"); 
				String defaultValue = refNode.getAttrValue("defaultValue");

				XMLNode childNode = this.dataDictionary.findChildNode(refId);
				if(childNode != null) {
					String accessStr = refNode.getAttrValue("access");

					if(accessStr==null || "private".equals(accessStr))
						addDataDefine(dataNode,childNode,defaultValue);
				}
			}
		}
	}
	
	/**
	 * Adds the output form of one dictionary entry. dataElement and selectData become a field, or
	 * a secureField when isSecureField is "true". dataCollection becomes iColl>kColl filled
	 * recursively. refData becomes a field named by its refId. Any other node name adds nothing.
	 */
	private void addDataDefine(XMLNode dataNode, XMLNode dictionaryNode, String value) {
		String nodeName = dictionaryNode.getNodeName();
		
		XMLNode node = new XMLNode();
		if(nodeName.equals("dataElement") || nodeName.equals("selectData") ) {
			if("true".equals(dictionaryNode.getAttrValue("isSecureField")))
				node.setNodeName("secureField");
			else
		    	node.setNodeName("field");
			
			node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
			node.setAttrValue("value", dictionaryNode.getAttrValue("defaultValue"));
		    // A non-null value from the reference overrides the dictionary defaultValue set just
		    // above.
		    if(value!=null) node.setAttrValue("value",value);
		    
			String dataType = dictionaryNode.getAttrValue("dataType");
			node.setAttrValue("dataType", dataType);

			dataNode.add(node);
		}
		else if(nodeName.equals("dataCollection")) {
			node.setNodeName("iColl");
			node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
			dataNode.add(node);

			XMLNode kNode = new XMLNode();
			kNode.setNodeName("kColl");
			node.add(kNode);
			
			for(int i=0; i<dictionaryNode.getChilds().size(); i++){
				XMLNode aNode = (XMLNode)dictionaryNode.getChilds().elementAt(i);
				
				if("#text".equals(aNode.getNodeName())) continue;
				
				// Members given by refData inside a collection are resolved through the dictionary
				// and skipped when not found. Inline members are converted directly.
				if("refData".equals(aNode.getNodeName())) {
					String refId = aNode.getAttrValue("refId"); 
					
					XMLNode dicNode = this.dataDictionary.findChildNode(refId);
					if(dicNode!=null)
						addDataDefine(kNode, dicNode, null);
				}
				else
					addDataDefine(kNode, aNode, null);
			}
		}
		else if(nodeName.equals("refData")) {
			node.setNodeName("field");
			node.setAttrValue("id", dictionaryNode.getAttrValue("refId"));
			node.setAttrValue("value", dictionaryNode.getAttrValue("defaultValue"));

			dataNode.add(node);
		}
	}
	
    /**
     * For each hostAccess entry, it generates request and reply formats and adds each to trxNode
     * with a refFormat in operationNode. It then does the same for each "formats" child that has
     * datas. Example: id "q" and hostId "H" give "qHReqFmt"; id "default" counts as empty and
     * gives "HReqFmt".
     */
    private void buildFormats() {

        XMLNode hostAccessNode = this.MCITrxNode.getChild("hostAccess");
        if (hostAccessNode != null) {
            for (int i = 0; i < hostAccessNode.getChilds().size(); i++) {
                XMLNode hostNode = (XMLNode) hostAccessNode.getChilds()
                        .elementAt(i);

                if ("#text".equals(hostNode.getNodeName()))
                    continue;

                String id = hostNode.getAttrValue("id");
                String hostId = hostNode.getAttrValue("hostId");

                if (id.equals("default"))
                    id = "";

                XMLNode reqNode = hostNode.getChild("request");
                if (reqNode != null && reqNode.getChilds() != null
                        && reqNode.getChilds().size() > 0) {

                    String headMsgID = null;
                    // With refToHead "true", the generator gets the head format id, for example
                    // "HReqHeadFmt". A refFormat to that head is added even when generation
                    // returned null.
                    if ("true".equals(reqNode.getAttrValue("refToHead"))) {
                        headMsgID = hostId + "ReqHeadFmt";
                    }

                    XMLNode fmtNode = genPackageFmt(headMsgID, reqNode);

                    if (fmtNode != null) {
                        String fmtId = id + hostId + "ReqFmt";
                        String fmtName = fmtId;                        
                        fmtNode.setAttrValue("id", fmtId);
                        this.trxNode.add(fmtNode);

                        XMLNode refFmtNode = new XMLNode();
                        refFmtNode.setNodeName("refFormat");
                        refFmtNode.setAttrValue("name", fmtName);
                        refFmtNode.setAttrValue("refId", fmtId);

                        this.operationNode.add(refFmtNode);
                    }

                    if ("true".equals(reqNode.getAttrValue("refToHead"))) {
                        XMLNode refReqHeadFmtNode = new XMLNode();
                        refReqHeadFmtNode.setNodeName("refFormat");
                        String fmtName = hostId + "ReqHeadFmt";
                        refReqHeadFmtNode.setAttrValue("name", fmtName);
                        refReqHeadFmtNode.setAttrValue("refId", hostId
                                + "ReqHeadFmt");
                        this.operationNode.add(refReqHeadFmtNode);
                    }
                }

                XMLNode repNode = hostNode.getChild("reply");
                if (repNode != null && repNode.getChilds() != null
                        && repNode.getChilds().size() > 0) {

                    String headMsgID = null;
                    if ("true".equals(repNode.getAttrValue("refToHead"))) {
                        headMsgID = hostId + "RepHeadFmt";
                    }

                    XMLNode fmtNode = genPackageFmt(headMsgID, repNode);

                    if (fmtNode != null) {
                        String fmtId = id + hostId + "RepFmt";
                        String fmtName = fmtId;                        
                        fmtNode.setAttrValue("id", fmtId);
                        this.trxNode.add(fmtNode);

                        XMLNode refFmtNode = new XMLNode();
                        refFmtNode.setNodeName("refFormat");
                        refFmtNode.setAttrValue("name", fmtName);
                        refFmtNode.setAttrValue("refId", fmtId);

                        this.operationNode.add(refFmtNode);
                    }

                    if ("true".equals(repNode.getAttrValue("refToHead"))) {
                        XMLNode refRepHeadFmtNode = new XMLNode();
                        refRepHeadFmtNode.setNodeName("refFormat");
                        String fmtName = hostId + "RepHeadFmt";
                        refRepHeadFmtNode.setAttrValue("name", fmtName);
                        refRepHeadFmtNode.setAttrValue("refId", hostId
                                + "RepHeadFmt");
                        this.operationNode.add(refRepHeadFmtNode);
                    }
                }
            }
        }

        // This local is the transaction's own formats child, not the field of the same name that
        // buildCommonFmts uses. These formats get no head id, and the source format id is used as
        // both id and refFormat name.
        XMLNode fmtsNode = this.MCITrxNode.getChild("formats");
        if (fmtsNode != null && fmtsNode.getChilds().size() != 0) {
            Vector childs = fmtsNode.getChilds();

            for (int i = 0; i < childs.size(); i++) {
                XMLNode fmtNode = (XMLNode) childs.elementAt(i);

                if ("#text".equals(fmtNode.getNodeName()))
                    continue;

                String id = fmtNode.getAttrValue("id");
                XMLNode datasNode = fmtNode.getChild("datas");
                if (datasNode != null) {
                    XMLNode fmtDefNode = genPackageFmt(null, datasNode);

                    if (fmtDefNode != null) {
                        fmtDefNode.setAttrValue("id", fmtNode
                                .getAttrValue("id"));
                        this.trxNode.add(fmtDefNode);

                        XMLNode refFmtNode = new XMLNode();
                        refFmtNode.setNodeName("refFormat");
                        refFmtNode.setAttrValue("name", fmtNode
                                .getAttrValue("id"));
                        refFmtNode.setAttrValue("refId", fmtNode
                                .getAttrValue("id"));

                        this.operationNode.add(refFmtNode);
                    }
                }
            }
        }
    }

	/**
	 * Returns a generated format node for aNode, or null after reporting why. It finds the package
	 * type named by aNode's packageType, then instantiates that type's fmtGenClass. It sets the
	 * message head id, which may be null, and generates from aNode and the data dictionary.
	 */
	private XMLNode genPackageFmt(String headMsgID, XMLNode aNode) {
	    String pkgType = aNode.getAttrValue("packageType");
		if(pkgType==null) {			
			this.reporter.reportProblem(0, "\u7F16\u8BD1\u5931\u8D25:packageType Not set!", null, null, null);
			return null;
		}
		
		XMLNode pkgNode = packageType.findChildNode(pkgType);
		if(pkgNode == null){
		    this.reporter.reportProblem(0, 
				"packageType ["+pkgType+"] not found!", null, null, null);
		}
		else{
			String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");
			if(fmtBuilderClass!=null){
			    try{
			        FormatGenerator fmtGen = null;
			        try {
			            // The class is first loaded by name. On ClassNotFoundException the
			            // project's DynamicClassLoader is tried instead. Any other failure,
			            // including a failed cast, goes to the outer catch and gives null.
			            fmtGen = (FormatGenerator)Class.forName(fmtBuilderClass).newInstance();
			        } catch (ClassNotFoundException e) {
			            fmtGen = (FormatGenerator)DynamicClassLoader.loadDynamicObject(this.project,fmtBuilderClass);
			        }
			        fmtGen.setMessageHeadID(headMsgID);
			        XMLNode fmtNode = fmtGen.generateFormatNode(aNode, this.dataDictionary, this.project);
			        return fmtNode;
			    }catch(Exception e) {
			        String msg = Messages.getString("MCIProjectBuilder.Error_failed_to_build_request_fmt_for_host_[_85")+"] Exception: "+e;
			        this.reporter.reportProblem(0, msg, null, null, e);
				}
			}
			else{
				this.reporter.reportProblem(0, "format generater class not found", null, null, null);
			}
		}
		return null;
	}

	/**
	 * Returns the service flow setting loaded by getInstance.
	 */
	public XMLNode getFlow() {
		return this.flow;
	}
	
    
    /**
     * Creates a builder for a project and a setting group. It loads the profiles and setting nodes
     * that the build methods read, and applies a manually set XML encoding when the project
     * settings ask for one. Any exception returns null, so callers must check the result before
     * building.
     */
    public static TPLBuilder getInstance(IProject project, String groupId){
    	TPLBuilder builder = new TPLBuilder();
    	try{
    		builder.project = project;

    		builder.dataEditorProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
    		builder.flowEditorProfile = ModuleUtility.getActionFlowProfile(project);
    		builder.serviceEditorProfile = ModuleUtility.getServiceProfile(project);
    		
    		builder.dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
    		builder.flow = IDEContent.getSettingNode(project, groupId, IDEConstance.SRV_FLOW_FILE);
    		builder.hostSettings = IDEContent.getSettingNode(project, groupId, IDEConstance.HOST_FILE);
    		builder.packageType = ModuleUtility.getPackageTypeNode(project);
    		builder.channelSettingsNode = IDEContent.getSettingNode(project, groupId, IDEConstance.CHANNEL_DEFINE);
    		builder.fmtsNode = IDEContent.getSettingNode(project, groupId, IDEConstance.MCI_FMTS_FILE);

    		IDEProjectSettings prjSettings = IDEContent.getPRJSettings(project);
    		if(prjSettings.getSetXMLEncodeManually()) {
    			builder.setXMLEncoding(prjSettings.getXMLEncoding());
    		}
    	}catch(Exception e){
    		return null;
    	}
    	return builder;
    }

}
