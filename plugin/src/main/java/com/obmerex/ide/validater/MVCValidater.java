/*
 * Checks an MVC model file against the files it points to: view JSPs, flow targets in BIZ files,
 * and actions whose reference leads to a wizard view. Each method reloads the file and returns at
 * once when the root version attribute is 2.1. Otherwise it gathers messages into a fresh
 * ValidateError and throws it only if it is not empty. A referenced BIZ file is parsed with a new
 * XMLLoader and XMLElementObjectMaker each time.
 */
package com.obmerex.ide.validater;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

public class MVCValidater extends Validater {

	public MVCValidater() {
	}

	public void validateMVCViewReference() throws ValidateError {
		XMLNode modelNode = loadXMLContent(file);
		if ("2.1".equals(modelNode.getAttrValue("version")))
			return;//跳过新版的mvc文件

		ValidateError error = new ValidateError();

		List viewNodes = findRequiredNodes(modelNode, "view");
		viewNodes.addAll(findRequiredNodes(modelNode, "jspWizzardView"));

		for (int i = 0; i < viewNodes.size(); i++) {
			XMLNode node = (XMLNode) viewNodes.get(i);
			// designFile wins over jspFile, and a null or blank designFile falls back to jspFile;
			// if both are absent the path stays null and is reported as missing.
			String jspFilePath = node.getAttrValue("designFile");
			if(jspFilePath == null || jspFilePath.trim().length() == 0 ) {
				jspFilePath = node.getAttrValue("jspFile");
			}
			if(jspFilePath != null ) {
				// A query string is cut off before the lookup, so "page/a.jsp?mode=1" is searched
				// as "page/a.jsp".
				int idx = jspFilePath.indexOf('?');
				if(idx > -1) {
					jspFilePath = jspFilePath.substring(0,idx);
				}
			}
			// Climbs to the folder directly below mvcs. For mvcs/grp/sub/x.mvc the loop moves from
			// sub to grp and stops, since grp's parent is mvcs; the JSP path is then resolved
			// relative to grp.
			IFolder folder = (IFolder) file.getParent();
			while (!folder.getParent().getName().equals("mvcs")) {
				folder = (IFolder) folder.getParent();
			}
			if(jspFilePath == null || folder.findMember(jspFilePath) == null) {
				error.addValidateMsg(jspFilePath+" is not exists!");
			}
		}

		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

	public void validateMVCFlowReference() throws ValidateError {
		XMLNode modelNode = loadXMLContent(file);
		if ("2.1".equals(modelNode.getAttrValue("version")))
			return;//跳过新版的mvc文件

		ValidateError error = new ValidateError();
		List flowNodes = findRequiredNodes(modelNode, "flow");

		for (int i = 0; i < flowNodes.size(); i++) {
			XMLNode node = (XMLNode) flowNodes.get(i);
			String bizFilePath = node.getAttrValue("fileName");

			// The BIZ file is looked up as designFiles/bizs/<group>/<fileName>, with the group
			// taken from IDEContent for this MVC file's project-relative path.
			String bizGrp = IDEContent.getBizGroupIdFromMVCFile(project, file.getProjectRelativePath().toString());
			IFile bizFile = (IFile) project.findMember("designFiles/bizs/"+bizGrp+"/" + bizFilePath);
			if(bizFile == null) {
				error.addValidateMsg(bizFilePath+" is not exists!"); //for BIZ define ERROR
			} else {
				XMLElementObjectMaker maker = new XMLElementObjectMaker();
				XMLLoader loader = new XMLLoader();
				loader.addObjectMaker(maker);
				try {
					String filePath = bizFile.getLocation().toOSString();
					XMLNode bizNode = (XMLNode) loader.loadXMLFile(filePath);
					String  bizName = bizNode.getAttrValue("trxCode");
					String bizRefName = node.getAttrValue("id");
					// The flow's id must equal the BIZ root's trxCode; a null id throws here and
					// is reported by the catch below as "can not be checked".
					if(!bizRefName.equals(bizName)) {
						error.addValidateMsg("BIZ["+bizRefName+"] is not defined!");
					}
					else if(filePath.endsWith(".mtx")){
						// For a file ending in .mtx a matching trxCode is enough, and no operation
						// is looked up.
						continue;
					}						
					else {
						String opRefName = node.getAttrValue("refId");
						XMLNode opNode = bizNode.findChildNodeWithAttrValue("operation",
								"id", opRefName);
						if(opNode == null) {
							error.addValidateMsg("Operation["+opRefName+"] is not defined!");
						}
					}
				} catch (Exception e) {
					// A load or parse failure is printed and reported as a message.
					e.printStackTrace();
					error.addValidateMsg("BIZ["+bizFilePath+"] can not be checked!");
				} 			
				
			}
		}

		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

	/**
	 * Its name does not begin with the validate prefix, so RunValidate's reflective loop does not
	 * call it. For each modelUpdater, its reference dest names a flow whose fileName is looked up
	 * from the project root. Each refData under the updater's datas, keyed by srcDataName or else
	 * refId, must match a refData with that refId in the BIZ datas.
	 */
	public void disableValidateMVCModelUpdater() throws ValidateError {
		XMLNode modelNode = loadXMLContent(file);
		if ("2.1".equals(modelNode.getAttrValue("version")))
			return;//跳过新版的mvc文件

		ValidateError error = new ValidateError();
		List updaterNodes = findRequiredNodes(modelNode, "modelUpdater");

		for (int i = 0; i < updaterNodes.size(); i++) {
			XMLNode node = (XMLNode) updaterNodes.get(i);
			XMLNode datasNode = node.findChild("datas");
			XMLNode referenceNode = node.findChild("reference");
            XMLNode bizDatasNode= null;
			XMLNode flowNode = modelNode.findChildNodeNamed("flow",referenceNode.getAttrValue("dest"));
			String bizFilePath = flowNode.getAttrValue("fileName");
            IFile bizFile = (IFile) project.findMember(bizFilePath);
			if (bizFile != null) {
				XMLElementObjectMaker maker = new XMLElementObjectMaker();
				XMLLoader loader = new XMLLoader();
				loader.addObjectMaker(maker);
				try {
					String filePath = bizFile.getLocation().toOSString();
					XMLNode bizNode = (XMLNode) loader.loadXMLFile(filePath);
					bizDatasNode = bizNode.findChild("datas");
				} catch (Exception e) {
					e.printStackTrace();
				} 			
			}
			// A missing BIZ file, a load failure and a BIZ file without datas all leave
			// bizDatasNode null and end in the same single message for this updater.
			if(bizDatasNode!=null) {
				List refDataNodes = findRequiredNodes(datasNode, "refData");
				for (int j = 0; j < refDataNodes.size(); j++) {
					XMLNode refDataNode = (XMLNode) refDataNodes.get(j);
					String refDataId = refDataNode.getAttrValue("srcDataName");
					if(refDataId == null) refDataId = refDataNode.getAttrValue("refId");
					XMLNode bizrefDataNode = null;
			        bizrefDataNode = bizDatasNode.findChildNodeWithAttrValue("refData",
			        		"refId", refDataId);
			        if(bizrefDataNode == null) {
						error.addValidateMsg("Data["+refDataId+"] is not defined!");
			        }
			    }	
			}
			else {
				error.addValidateMsg("Datas is not defined in flow!");
			}		
		}

		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

	public void validateMVCWizzardReference() throws ValidateError {
		XMLNode modelNode = loadXMLContent(file);
		if ("2.1".equals(modelNode.getAttrValue("version")))
			return;//跳过新版的mvc文件

		ValidateError error = new ValidateError();

		String type = null;
		String actionName = null;
		String wizzardName = null;
		XMLNode actionNode = null;

		// Each action node is scanned once, when it is reached.
		for (int i = 0; i < modelNode.getChilds().size(); i++) {
			XMLNode childNode = (XMLNode) modelNode.getChilds().elementAt(i);
			if (!childNode.getNodeName().equals("#text")) {
				if (childNode.getNodeName().equals("action")) {
					type = childNode.getAttrValue("type");
					actionName = childNode.getAttrValue("id");
					actionNode = childNode;
				}
				if (actionNode != null && actionNode == childNode) {
					for (int j = 0; j < actionNode.getChilds().size(); j++) {
						XMLNode actionChildNode = (XMLNode) actionNode.getChilds().elementAt(j);
						if (!actionChildNode.getNodeName().equals("#text")) {
							if (actionChildNode.getNodeName().equals("reference")) {
								// For each reference of the action, every top-level jspWizzardView
								// is scanned; when the dest equals a view's name, the action's
								// type must be wizzard.
								for (int k = 0; k < modelNode.getChilds().size(); k++) {
									XMLNode wizzardChildNode = (XMLNode) modelNode.getChilds().elementAt(k);
									if (!wizzardChildNode.getNodeName().equals("#text")) {
										if (wizzardChildNode.getNodeName().equals("jspWizzardView")) {
											wizzardName = wizzardChildNode.getAttrValue("name");
											if ((actionChildNode.getAttrValue("dest")).equals(wizzardName)) {
												if (type == null || !type.equals("wizzard")) {
													error.addValidateMsg(new StringBuffer("Action\u3000").append(actionName).append("\u3000must be wizzard!").toString());
													// The break ends the view scan after a report, so
													// one reference adds at most one message.
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

}
