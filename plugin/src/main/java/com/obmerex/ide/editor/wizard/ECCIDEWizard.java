/*
 * Base for JFace wizards that build or edit an XMLNode: the host hands in shared context (editor
 * profiles, data dictionary, service, channel and reference nodes, project, editor) through
 * setters, subclasses read those protected fields when they create their pages, and the host
 * collects the result through getXMLNode, or through getXMLNodes when isMultiResult is true.
 * Within this class only editorProfile is read, by setDefaultAttr, which seeds a node with the
 * attribute defaults declared in that profile.
 */
package com.obmerex.ide.editor.wizard;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

public abstract class ECCIDEWizard extends Wizard {
	protected String rootPath;
	protected XMLNode editingXMLContent;
	protected XMLNode dataDictionary;
	protected EditorProfile dataEditorProfile;
	protected XMLNode commonServiceNode;
	protected XMLNode commonDataNode;
	protected XMLNode channelSettings;
	protected XMLNode selfDefineNode;
	protected EditorProfile editorProfile;
	protected XMLNode xmlContentNode;
	protected Object editor;
	protected XMLNode refDataNode;
	/**
	 * Starts null until setProject is called, as every reference field here does by Java default.
	 */
	protected IProject project = null;

	public ECCIDEWizard() {
		super();
	}

	/**
	 * @param dataDictionary
	 *            The dataDictionary to set.
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	/**
	 * @param dataEditorProfile
	 *            The dataEditorProfile to set.
	 */
	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}

	public void setEditorProfile(EditorProfile editorProfile) {
		this.editorProfile = editorProfile;
	}

	/**
	 * Each concrete wizard supplies the node it produced; TestWizardMain reads it right after the
	 * dialog closes.
	 */
	abstract public XMLNode getXMLNode();

	/**
	 * Stores into xmlContentNode; a subclass that overrides this setter, as ServiceXMLDefineWizard
	 * does, stores elsewhere and leaves this field null.
	 */
	public void setXMLNode(XMLNode node) {
		this.xmlContentNode = node;
	}

	public void setCommonServiceNode(XMLNode commonServiceNode) {
		this.commonServiceNode = commonServiceNode;
	}

	public void setSelfDefineNode(XMLNode selfDefineNode) {
		this.selfDefineNode = selfDefineNode;
	}

	/**
	 * @param rootPath
	 *            The rootPath to set.
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * @param editingXMLContent
	 *            The editingXMLContent to set.
	 */
	public void setEditingXMLContent(XMLNode editingXMLContent) {
		this.editingXMLContent = editingXMLContent;
	}

	/**
	 * @param editor
	 */
	public void setEditor(Object editor) {
		this.editor = editor;
	}

	/**
	 * Copies each default value declared for elementName in editorProfile onto targetNode. It
	 * returns without change when no profile is set, the element is unknown or it has no attribute
	 * list, and it skips attributes that lack an ID or a default. Example: attributes "name" with
	 * default "svc1" and "type" with no default give targetNode only name="svc1".
	 */
	public void setDefaultAttr(String elementName, XMLNode targetNode) {
		if(this.editorProfile == null) return;
		Element element = editorProfile.getElement(elementName);
		if (element == null)
			return;
		Vector attrs = element.getAttributes();
		if(attrs == null)return;
		// The Vector is raw, so each entry is cast to ElementAttribute; an entry of another type
		// throws ClassCastException.
		for(int i=0; i<attrs.size(); i++){
			ElementAttribute ea = (ElementAttribute)attrs.elementAt(i);
			String dftValue = ea.getDefaultValue();
			String attrID   = ea.getAttrID();
			if(attrID == null)continue;
			if(dftValue == null)continue;
			targetNode.setAttrValue(attrID, dftValue);
		}
	}
	/**
	 * Base default is a single result through getXMLNode, matching getXMLNodes returning null
	 * below.
	 */
	public boolean isMultiResult(){
		return false;
	}
	
	public Vector getXMLNodes(){
		return null;
	}

	/**
	 * @param project
	 */
	public void setProject(IProject project) {
		this.project = project;		
	}
	public boolean isSelfWizard(){
		return false;
	}
	/**
	 * @param refDataNode
	 */
	public void setRefDataNode(XMLNode refDataNode) {
		this.refDataNode = refDataNode;		
	}
	/**
	 * @param channelSettings
	 */
	public void setChannelSettingsNode(XMLNode channelSettings) {
		this.channelSettings = channelSettings;		
	}
	/**
	 * @param commonDataNode
	 */
	public void setCommonDataNode(XMLNode commonDataNode) {
		this.commonDataNode = commonDataNode;
	}
}
