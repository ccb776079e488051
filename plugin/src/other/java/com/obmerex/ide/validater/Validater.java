/*
 * Checks a project's XML definitions against its profiles and data dictionary, adding messages to
 * a ValidateError instead of throwing. Callers set the project before any check runs.
 * loadXMLContent parses once and keeps the tree. The dictionary, the action-flow profile, the
 * service profile and the package-type node are each fetched on first use and then reused, so one
 * instance serves one project. Each check catches its own exceptions and records them as a
 * message.
 */
package com.obmerex.ide.validater;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class Validater{
	
	protected IProject project;
	protected IFile file;
	
	//原始模型
	private XMLNode xmlNode;
	
	/**
	 * Filled on first use by checkoutDataInDict from IDEContent.getSettingNode(project, 0) and
	 * never refreshed after that.
	 */
	private XMLNode dataDictionary = null;   // 数据字典
	/**
	 * Filled on first use by checkoutFormatInProfile. Package nodes are looked up in it by id.
	 */
	private XMLNode pkgTypeNode = null; 
	protected EditorProfile actionFlowProfile;
	protected EditorProfile serviceProfile;
	
	public Validater() {
		super();
	}
	
	public void setIProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public void setIFile(IFile file) {
		this.file = file;
	}
	
	public IFile getFile() {
		return file;
	}
	
	protected XMLNode loadXMLContent(IFile file){
		// The cached tree is returned for any later file argument. After a parse failure, the
		// stack trace is printed, null is returned and the next call tries again.
		if (xmlNode != null){
			return xmlNode;
		}
		XMLLoader xmlLoader = new XMLLoader();
		// The object maker is registered so the loader builds the XMLNode objects that the cast
		// below expects.
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		try {
			xmlNode =(XMLNode)xmlLoader.loadXMLContent(file.getContents());
			return xmlNode;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	protected List findRequiredNodes(XMLNode parentNode, String requiredNodeName){
		List requiredNodes = new ArrayList();
		// Only direct children are scanned. No match gives an empty list, and requiredNodeName
		// must not be null.
		for(int i = 0;i<parentNode.getChilds().size();i++){
			XMLNode node = (XMLNode)parentNode.getChilds().elementAt(i);
			if (requiredNodeName.equals(node.getNodeName())){
				requiredNodes.add(node);
			}
		}
		return requiredNodes;
	}
	
	
	/**
	 *检查元素ID是否合法
	 */
	public boolean isDefinedInProfile(Element profileElement,String id){
		// Linear scan of the allowed child ids. id must not be null, and a profile element with no
		// children accepts no id.
		for(int i=0;i<profileElement.getChilds().size();i++){
			ElementChild eChild = (ElementChild)profileElement.getChilds().elementAt(i);
			if (id.equals(eChild.getChildElementId()))
				return true;
		}
		return false;
	}

	/**
	 *检查在数据字典中是否存在
	 */	
	protected void checkoutDataInDict(XMLNode datasNode,ValidateError error){
		try{
			if (dataDictionary == null)
				dataDictionary = IDEContent.getSettingNode(project,0);

			for (int i =0; i<datasNode.getChilds().size();i++){
				XMLNode refDataNode = (XMLNode)datasNode.getChilds().elementAt(i);
				if ("dataGroup".equals(refDataNode.getNodeName())){
					// A dataGroup recurses with the group itself as datasNode, so messages for its
					// nested references get an empty prefix.
					this.checkoutDataInDict(refDataNode,error);
				}
				if ("refData".equals(refDataNode.getNodeName()) || "refColl".equals(refDataNode.getNodeName())){
					
					String refId = refDataNode.getAttrValue("refId");
					// A reference passes if either a dataElement or a dataCollection has that id.
					// refData and refColl are not limited to their own kind.
					XMLNode dataElement = dataDictionary.findChildNodeWithAttrValue("dataElement","id",refId);
					XMLNode dataCollection = dataDictionary.findChildNodeWithAttrValue("dataCollection","id",refId);
					if (dataElement == null && dataCollection == null){
						String errorMsg = "";
						// The prefix names the section: refId "custNo" under an output node gives
						// the OUTPUT message. Any other parent name gives no prefix.
						if ("input".equals(datasNode.getNodeName())){
							errorMsg = "业务构件访问接口(INPUT)中的";
						}
						if ("output".equals(datasNode.getNodeName())){
							errorMsg = "业务构件访问接口(OUTPUT)中的";
						}
						if ("datas".equals(datasNode.getNodeName())){
							errorMsg = "业务构件的交易";
						}
						error.addValidateMsg(errorMsg+"数据["+refId+"] 在数据字典中没有定义!");
					}
				}
			}
		}catch(Exception e){
			// Any exception, including one from a missing dictionary, stops the scan of this node
			// and is recorded as one message.
			error.addValidateMsg("Exception in Validater:"+e);			
		}
	}	

	
	protected void checkAttrs(XMLNode node,Element element,ValidateError error){
		if (element == null)
			return;
		if (element.getAttributes() == null )
			return;
		for(int i=0;i<element.getAttributes().size();i++){
			ElementAttribute attr = (ElementAttribute)element.getAttributes().get(i);
			// Only attributes marked mustSet are checked. A null value and an empty string both
			// count as unset.
			if (attr.getMustSet()){
				
				String value = node.getAttrValue(attr.getAttrID());
				if (null == value || value.length() == 0){
					try{
						// A node directly under a flow gets a message naming the grandparent's
						// name attribute and the element label. If the parent or grandparent is
						// missing, the call throws and the catch records the plain message.
						if ("flow".equals(node.getParent().getNodeName())){
							String name = node.getParent().getParent().getAttrValue("name");
							error.addValidateMsg("业务逻辑["+name+"]中的"+element.getLabel()+"["+node.getAttrValue("name")+"]" + "' attr["+attr.getAttrName()+"] must set value!");	
						}else{
							error.addValidateMsg(node.getNodeName()+"' attr["+attr.getAttrName()+"] must set value!");							
						}
					}catch(Exception e){
						error.addValidateMsg(node.getNodeName()+"' attr["+attr.getAttrName()+"] must set value!");	
					}

				}
			}
		}
	}
	
	/*
	 *检查业务逻辑中Action是否定义在ActionFlowProfile中
	 */	
	protected void checkoutActionInProfile(XMLNode flowNode,ValidateError error){
		try{
			if (actionFlowProfile == null)
				actionFlowProfile = ModuleUtility.getActionFlowProfile(project);
			
			// The allowed actions are the child ids of element "flow" in catalog "Flow" of the
			// action-flow profile.
			ElementCatalog rootCatalog = actionFlowProfile.getElementCatalog("Flow");
			Element flowElement = rootCatalog.getElement("flow");
			
			for (int j =0; j<flowNode.getChilds().size();j++){
				XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(j);
				String actionName = actionNode.getNodeName();
				// Text, document and attributes children are not actions, so they are skipped.
				if ("#text".equals(actionNode.getNodeName())
					|| "document".equals(actionNode.getNodeName())
					|| "attributes".equals(actionNode.getNodeName()))
					continue;
				if (!this.isDefinedInProfile(flowElement,actionName)){
					error.addValidateMsg("Action["+actionName+"] is not defined in Profile!");
				}
			}

		}catch(Exception e){
			error.addValidateMsg("Exception in Validater:"+e);			
		}
	}	
	
	/*
	 *检查服务是否定义在serviceProfile中
	 */
	protected void checkoutServiceInProfile(XMLNode servicesNode,ValidateError error){
		try{
			if (serviceProfile == null)
				serviceProfile = ModuleUtility.getServiceProfile(project);

			// Services are checked against the child ids of the profile's "Services" element. Only
			// #text children are skipped.
			Element serviceElement = serviceProfile.getElement("Services");

			for (int i =0; i<servicesNode.getChilds().size();i++){
				XMLNode svcNode = (XMLNode)servicesNode.getChilds().elementAt(i);
				String svcName = svcNode.getNodeName();
				if ("#text".equals(svcNode.getNodeName()))
					continue;
				if (!this.isDefinedInProfile(serviceElement,svcName)){
					error.addValidateMsg("Service["+svcName+"] is not defined in Profile!");
				}
			}
		}catch(Exception e){
			error.addValidateMsg("Exception in Validater:"+e);
		}

	}
	
	protected void checkoutFormatInProfile(XMLNode formatNode,ValidateError error){
		try{
			if (pkgTypeNode == null)
				pkgTypeNode = ModuleUtility.getPackageTypeNode(project);
				
			// The datas child's packageType must match the id of a package node. Only then are its
			// data references checked against the dictionary, so an unknown type hides any
			// dictionary errors. A missing datas child throws and is recorded as an exception
			// message.
			XMLNode fmtDataNode = formatNode.getChild("datas");
			String packageType = fmtDataNode.getAttrValue("packageType");
			XMLNode pkgNode = pkgTypeNode.findChildNodeWithAttrValue("package","id",packageType);
			if (pkgNode == null){
				error.addValidateMsg("FormatType["+packageType+"] is not defined in Profile!");
			}else{
				this.checkoutDataInDict(fmtDataNode,error);
			}
		}catch(Exception e){
			error.addValidateMsg("Exception in Validater:"+e);
		}		
	}
}
