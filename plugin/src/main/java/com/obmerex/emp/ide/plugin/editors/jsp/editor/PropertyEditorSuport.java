package com.obmerex.emp.ide.plugin.editors.jsp.editor;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.ArrayList;

/**
 * Property editor of the JSP source editor. Besides being a property editor like its parent,
 * it proposes the values of a tag attribute for content assist: the editor hands it the
 * project's context nodes (data dictionary, channel settings, common data, the business
 * data of the page, extern resources) and asks getPropertyValueList for the proposals.
 */
public class PropertyEditorSuport extends com.obmerex.ide.editor.PropertyEditorSuport {

	/** The data the page's business component refers to. */
	protected XMLNode refDataNode;

	/** The project data dictionary (dataDict.xml). */
	protected XMLNode dataDictionary;

	/** The channel settings of the business group (nodeSettings.xml). */
	protected XMLNode channelSettings;

	/** The common data node. */
	protected XMLNode commonDataNode;

	/** The extern resources (resource.xml). */
	protected XMLNode externResource;

	/** The profile of the data dictionary. */
	protected EditorProfile dataEditorProfile;

	public PropertyEditorSuport() {
		super();
	}

	/**
	 * The proposals (ValueProposal) for the attribute value being typed. prefix is the text
	 * before the caret; start and length give the range the chosen proposal replaces. This
	 * editor knows no values and gives an empty list.
	 */
	public ArrayList getPropertyValueList(String prefix, int start, int length) {
		return new ArrayList();
	}

	public void setRefDataNode(XMLNode refDataNode) {
		this.refDataNode = refDataNode;
	}

	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
	}

	public void setCommonDataNode(XMLNode commonDataNode) {
		this.commonDataNode = commonDataNode;
	}

	public void setExternResource(XMLNode externResource) {
		this.externResource = externResource;
	}

	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}
}
