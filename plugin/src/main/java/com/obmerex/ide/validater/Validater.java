/*
 * Validates a parsed XML definition file against project-level references. It checks data
 * references against a data dictionary, flow action tags and service tags against editor profiles,
 * a format's package type against a package-type node, and required attributes against profile
 * element definitions. The parsed file and each reference source are loaded on first use and
 * cached in fields, so an instance serves one project and file. setIProject must be called before
 * any check that loads project settings. Problems are reported by appending messages to the
 * caller's ValidateError rather than by return values.
 */
package com.obmerex.ide.validater;

import com.obmerex.ide.base.IDEConstance;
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

public class Validater {

	protected IProject project;
	protected IFile file;

	/**
	 * Cached parse result; once set, loadXMLContent returns it even if a different file is passed.
	 */
	private XMLNode xmlNode;
	/**
	 * Loaded on the first checkoutDataInDict call and reused for every later call, including the
	 * recursive ones for dataGroup.
	 */
	private XMLNode dataDictionary;
	private XMLNode pkgTypeNode;

	protected EditorProfile actionFlowProfile;

	protected EditorProfile serviceProfile;

	public void setIProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return this.project;
	}

	public void setIFile(IFile file) {
		this.file = file;
	}

	public IFile getFile() {
		return this.file;
	}

	/**
	 * Parses through XMLLoader with the editor's element object maker so nodes come back as
	 * XMLNode. On any exception the stack trace is printed and null is returned, and nothing is
	 * cached, so a later call tries again.
	 */
	protected XMLNode loadXMLContent(IFile file) {
		if(this.xmlNode != null)
			return this.xmlNode;
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		try {
			this.xmlNode = (XMLNode) xmlLoader.loadXMLContent(file.getContents());
			return this.xmlNode;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only direct children are examined, in document order; the result is an empty list when no
	 * child has the given name.
	 */
	protected List findRequiredNodes(XMLNode parentNode, String requiredNodeName) {
		XMLNode node;
		List requiredNodes = new ArrayList();
		for(int i = 0; i < parentNode.getChilds().size(); i++) {
			node = (XMLNode) parentNode.getChilds().elementAt(i);
			if(requiredNodeName.equals(node.getNodeName())) {
				requiredNodes.add(node);
			}
		}
		return requiredNodes;
	}

	/**
	 * A tag counts as defined when any child entry of the profile element has it as its child
	 * element id.
	 */
	public boolean isDefinedInProfile(Element profileElement, String id) {
		ElementChild eChild;
		for(int i = 0; i < profileElement.getChilds().size(); i++) {
			eChild = (ElementChild) profileElement.getChilds().elementAt(i);
			if(id.equals(eChild.getChildElementId()))
				return true;
		}

		return false;
	}

	/**
	 * Every refData or refColl child must match a dataElement or dataCollection id in the
	 * dictionary, and dataGroup children are walked recursively into the same error.
	 */
	protected void checkoutDataInDict(XMLNode datasNode, ValidateError error) {
		// check input/output's data
		try {
			if(this.dataDictionary == null)
				this.dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			for(int i = 0; i < datasNode.getChilds().size(); i++) {
				XMLNode refDataNode = (XMLNode) datasNode.getChilds().elementAt(i);
				if("dataGroup".equals(refDataNode.getNodeName())) {
					checkoutDataInDict(refDataNode, error);
				}
				if("refData".equals(refDataNode.getNodeName()) || "refColl".equals(refDataNode.getNodeName())) {
					String refId = refDataNode.getAttrValue("refId");
					// 适应了dataGroup
					int pos = refId.lastIndexOf('.');
					// For example, refId "grp.acctNo" is looked up as "acctNo", while an id with
					// no dot is used whole.
					if(pos != -1)
						refId = refId.substring(pos + 1);
					XMLNode dataElement = this.dataDictionary.findChildNodeWithAttrValue("dataElement", "id", refId);
					if(dataElement == null) {
						XMLNode dataCollection = this.dataDictionary.findChildNodeWithAttrValue("dataCollection", "id", refId);
						if(dataElement == null && dataCollection == null) {
							// The message prefix depends on the node name (input, output or datas)
							// and stays empty for any other name.
							String errorMsg = "";
							if("input".equals(datasNode.getNodeName()))
								errorMsg = "业务构件访问接口(INPUT)中的";
							if("output".equals(datasNode.getNodeName()))
								errorMsg = "业务构件访问接口(OUTPUT)中的";
							if("datas".equals(datasNode.getNodeName()))
								errorMsg = "业务构件的交易";
							error.addValidateMsg(errorMsg + "数据[" + refId + "] 在数据字典中没有定义!");
						}
					}
				}
			}
		} catch(Exception e) {
			// Any exception, such as a missing refId attribute, stops the rest of the walk and
			// adds a single message.
			error.addValidateMsg("Exception in Validater:" + e);
		}
	}

	/**
	 * Each attribute the profile marks as must-set yields one message when its value is absent or
	 * empty. A null element or attribute list means there is nothing to check.
	 */
	protected void checkAttrs(XMLNode node, Element element, ValidateError error) {
		if(element == null)
			return;
		if(element.getAttributes() == null)
			return;
		for(int i = 0; i < element.getAttributes().size(); i++) {
			ElementAttribute attr = (ElementAttribute) element.getAttributes().get(i);
			if(attr.getMustSet()) {
				String value = node.getAttrValue(attr.getAttrID());
				if(value == null || value.length() == 0) {
					try {
						// Inside a flow, the message uses the grandparent's name attribute and the
						// element label; if the parent chain is missing, the catch falls back to
						// the plain message.
						if("flow".equals(node.getParent().getNodeName())) {
							String name = node.getParent().getParent().getAttrValue("name");
							error.addValidateMsg("业务逻辑[" + name + "]中的" + element.getLabel() + "[" + node.getAttrValue("name") + "]' attr[" + attr.getAttrName() + "] must set value!");
						} else {
							error.addValidateMsg(node.getNodeName() + "' attr[" + attr.getAttrName() + "] must set value!");
						}
					} catch(Exception e) {
						error.addValidateMsg(node.getNodeName() + "' attr[" + attr.getAttrName() + "] must set value!");
					}
				}
			}
		}
	}

	/**
	 * Each child tag of the flow must be an allowed child of the "flow" element in the action-flow
	 * profile's "Flow" catalog. Text, document and attributes children are skipped.
	 */
	protected void checkoutActionInProfile(XMLNode flowNode, ValidateError error) {
		// check actions
		try {
			if(this.actionFlowProfile == null)
				this.actionFlowProfile = ModuleUtility.getActionFlowProfile(project);
			ElementCatalog rootCatalog = this.actionFlowProfile.getElementCatalog("Flow");
			Element flowElement = rootCatalog.getElement("flow");
			for(int j = 0; j < flowNode.getChilds().size(); j++) {
				XMLNode actionNode = (XMLNode) flowNode.getChilds().elementAt(j);
				String actionName = actionNode.getNodeName();
				if("#text".equals(actionNode.getNodeName()))
					continue;
				if("document".equals(actionNode.getNodeName()))
					continue;
				if("attributes".equals(actionNode.getNodeName()))
					continue;
				if(!isDefinedInProfile(flowElement, actionName)) {
					error.addValidateMsg("Action[" + actionName + "] is not defined in Profile!");
				}
			}
		} catch(Exception e) {
			error.addValidateMsg("Exception in Validater:" + e);
		}
	}

	/**
	 * Each child tag except text nodes must be an allowed child of the service profile's
	 * "Services" element.
	 */
	protected void checkoutServiceInProfile(XMLNode servicesNode, ValidateError error) {
		try {
			if(this.serviceProfile == null)
				this.serviceProfile = ModuleUtility.getServiceProfile(project);
			Element serviceElement = this.serviceProfile.getElement("Services");
			// check services-if is defined in profile
			for(int i = 0; i < servicesNode.getChilds().size(); i++) {
				XMLNode svcNode = (XMLNode) servicesNode.getChilds().elementAt(i);
				String svcName = svcNode.getNodeName();
				if("#text".equals(svcNode.getNodeName()))
					continue;
				if(!isDefinedInProfile(serviceElement, svcName)) {
					error.addValidateMsg("Service[" + svcName + "] is not defined in Profile!");
				}
			}
		} catch(Exception e) {
			error.addValidateMsg("Exception in Validater:" + e);
		}
	}

	/**
	 * Reads packageType from the format's datas child. An unknown package id reports one error and
	 * skips the data checks; otherwise the datas are checked against the dictionary.
	 */
	protected void checkoutFormatInProfile(XMLNode formatNode, ValidateError error) {
		try {
			if(this.pkgTypeNode == null)
				this.pkgTypeNode = ModuleUtility.getPackageTypeNode(project);
			XMLNode fmtDataNode = formatNode.getChild("datas");
			String packageType = fmtDataNode.getAttrValue("packageType");
			XMLNode pkgNode = this.pkgTypeNode.findChildNodeWithAttrValue("package", "id", packageType);
			if(pkgNode == null) {
				error.addValidateMsg("FormatType[" + packageType + "] is not defined in Profile!");
			} else {
				checkoutDataInDict(fmtDataNode, error);
			}
		} catch(Exception e) {
			error.addValidateMsg("Exception in Validater:" + e);
		}
	}
}
