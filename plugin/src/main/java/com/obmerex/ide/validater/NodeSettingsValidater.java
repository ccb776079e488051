/*
 * Checks a node settings file together with the services, server flow and formats files kept
 * beside it. The root datas, each channel's sessionDatas and the CommonData node go to the
 * dictionary check. Each refService entry must name a service defined in the sibling services
 * file. That file is parsed once per validater instance and cached, so validateRootNode and
 * validateChannelSettingsNode share it within one run. The methods that read sibling files go
 * through loadOtherXMLContent and throw a single load message at once if parsing fails.
 */
package com.obmerex.ide.validater;

import com.obmerex.ide.ant.ValidateTask;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.List;

import org.eclipse.core.resources.IFile;

public class NodeSettingsValidater extends Validater {
	/**
	 * Parsed services file, set by the first checkoutServiceDefine call that loads it; it stays
	 * null after a failed load, so the next call tries again.
	 */
	private XMLNode serviceDefineNode = null;

	public NodeSettingsValidater() {
	}

	public void validateRootNode() throws ValidateError {
		XMLNode settingsNode = loadXMLContent(file);
		ValidateError error = new ValidateError();

		XMLNode rootNode = settingsNode.findChild("root");
		XMLNode datasNode = rootNode.findChild("datas");
		//先检查数据定义
		checkoutDataInDict(datasNode, error);

		XMLNode serviceNode = rootNode.findChild("refServices");
		checkoutServiceDefine(serviceNode, error);

		if (!error.getValidateMsgList().isEmpty())
			throw error;

	}

	public void validateChannelSettingsNode() throws ValidateError {
		XMLNode settingsNode = loadXMLContent(file);
		ValidateError error = new ValidateError();

		XMLNode channelNode = settingsNode.findChild("channelSettings");
		List channelNodes = findRequiredNodes(channelNode, "channel");

		// The body reads sessionDatas and refServices from each channel entry, so every
		// channel's own nodes are checked.
		for (int i = 0; i < channelNodes.size(); i++) {
			XMLNode datasNode = ((XMLNode) channelNodes.get(i)).findChild("sessionDatas"); //检查数据定义
			checkoutDataInDict(datasNode, error);

			XMLNode serviceNode = ((XMLNode) channelNodes.get(i)).findChild("refServices");
			checkoutServiceDefine(serviceNode, error);
		}

		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

	public void validateCommonDataNode() throws ValidateError {
		XMLNode settingsNode = loadXMLContent(file);
		ValidateError error = new ValidateError();

		XMLNode commonDataNode = settingsNode.findChild("CommonData");
		checkoutDataInDict(commonDataNode, error);

		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

	private void checkoutServiceDefine(XMLNode serviceNode, ValidateError error) throws ValidateError {

		if (serviceDefineNode == null) {
			String svcFilePath = file.getLocation().toOSString();
			// The directory is taken by cutting the OS path at the file name:
			// /ws/p/node/settings.xml gives /ws/p/node/ followed by the services file name.
			svcFilePath = svcFilePath.substring(0, svcFilePath.indexOf(file.getName())) + ValidateTask.services;
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			try {
				serviceDefineNode = (XMLNode) xmlLoader.loadXMLFile(svcFilePath);
			}
			catch (Exception e) {
				error.addValidateMsg("Exception in Validater:" + e);
				// Without the definitions no refService can be checked, so this call adds only the
				// load message.
				return;
			}
		}

		for (int i = 0; i < serviceNode.getChilds().size(); i++) {
			XMLNode refServiceNode = (XMLNode) serviceNode.getChilds().elementAt(i);
			// Only refService children are checked; each id is looked up with findChildNode on the
			// services root.
			if ("refService".equals(refServiceNode.getNodeName())) {
				String refId = refServiceNode.getAttrValue("id");
				XMLNode service = serviceDefineNode.findChildNode(refId);
				if (service == null)
					error.addValidateMsg("Service[" + refId + "] is not defined in " + ValidateTask.services + "!");
			}
		}
	}

	public void validateServerFlow() throws ValidateError {
		// Sibling files are found through the parent folder's project-relative path, so the server
		// flow file must sit in the same folder as the settings file.
		String path = file.getParent().getProjectRelativePath().toOSString();
		// The folder path and file name are joined with a slash, which a Path takes on every OS.
		IFile serverFlowFile = project.getFile(path + "/" + ValidateTask.serverFlow);
		XMLNode flowDefsNode = loadOtherXMLContent(serverFlowFile);
		ValidateError error = new ValidateError();
		if (flowDefsNode == null) {
			error.addValidateMsg("Failed to load " + ValidateTask.serverFlow + "!");
			throw error;
		}

		for (int i = 0; i < flowDefsNode.getChilds().size(); i++) {
			XMLNode flowNode = (XMLNode) flowDefsNode.getChilds().elementAt(i);
			if ("flow".equals(flowNode.getNodeName())) {
				checkoutActionInProfile(flowNode, error);
			}
		}
		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

	public void validateServicesNode() throws ValidateError {
		String path = file.getParent().getProjectRelativePath().toOSString();
		IFile servicesFile = project.getFile(path + "/" + ValidateTask.services);
		XMLNode servicesNode = loadOtherXMLContent(servicesFile);
		ValidateError error = new ValidateError();
		if (servicesNode == null) {
			error.addValidateMsg("Failed to load " + ValidateTask.services + "!");
			throw error;
		}

		checkoutServiceInProfile(servicesNode, error);

		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

	public void validateFormatsNode() throws ValidateError {
		String path = file.getParent().getProjectRelativePath().toOSString();
		IFile formatsFile = project.getFile(path + "/" + ValidateTask.formats);
		XMLNode formatsNode = loadOtherXMLContent(formatsFile);
		ValidateError error = new ValidateError();
		if (formatsNode == null) {
			error.addValidateMsg("Failed to load " + ValidateTask.formats + "!");
			throw error;
		}

		for (int i = 0; i < formatsNode.getChilds().size(); i++) {
			XMLNode fmtNode = (XMLNode) formatsNode.getChilds().elementAt(i);
			if ("format".equals(fmtNode.getNodeName())) {
				checkoutFormatInProfile(fmtNode, error);
			}
		}
		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

	/**
	 * On any read or parse failure it prints the stack trace and returns null instead of throwing;
	 * callers turn null into one "Failed to load" message.
	 */
	private XMLNode loadOtherXMLContent(IFile file) {
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		try {
			XMLNode xmlNode = (XMLNode) xmlLoader.loadXMLContent(file.getContents());
			return xmlNode;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
