/*
 * Wizard page that hosts an XMLEditorFramePanel for editing one service XML node. The setters only
 * store the context values (profiles, data dictionary, service and self-defined nodes, the content
 * node); createControl hands them to the panel. They must therefore be set before the page's
 * control is created, and later setter calls change the fields but not the panel already built.
 */
package com.obmerex.ide.editor.wizard;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.xml.XMLEditorFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ServiceXMLDefinePage extends WizardPage {
	protected XMLNode dataDictionary;
	protected EditorProfile dataEditorProfile;
	private XMLNode commonServiceNode;
	private XMLEditorFramePanel serviceXMLEditor;
	private XMLNode contentNode;
	protected EditorProfile editorProfile;
	/**
	 * Package-private, unlike its neighbours, so other classes in this package can read it
	 * directly.
	 */
	XMLNode selfDefineNode;

	/**
	 * @param pageName
	 */
	public ServiceXMLDefinePage(String pageName) {
		super(pageName);
	}

	/**
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public ServiceXMLDefinePage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Setting this after setLayout still takes effect, because GridLayout reads its fields
		// when it lays out the children, not when it is attached.
		layout.verticalSpacing = 9;
		// SWT.NULL is style 0, so the panel gets no extra style bits; FILL_BOTH lets it take all
		// the space the container gets in both directions.
		serviceXMLEditor = new XMLEditorFramePanel(container, SWT.NULL);
		serviceXMLEditor.setLayoutData( new GridData(
				GridData.FILL_BOTH));
		serviceXMLEditor.setEditorProfile(this.editorProfile);
		serviceXMLEditor.setXMLContent(contentNode);
		serviceXMLEditor.setDataEditorProfile(dataEditorProfile);
		serviceXMLEditor.setDataDictionary(dataDictionary);
		serviceXMLEditor.setCommonServiceNode(commonServiceNode);
		serviceXMLEditor.setSelfDefineNode(selfDefineNode);
		// Registers the container as the page's control, which JFace needs before it can show the
		// page.
		setControl(container);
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
	 * @param node
	 */
	public void setXMLNode(XMLNode node) {
		this.contentNode = node;
	}

	/**
	 * @return Returns the commonServiceNode.
	 */
	public XMLNode getCommonServiceNode() {
		// Returns the node as last set, or null if the setter was never called.
		return commonServiceNode;
	}

	/**
	 * @param commonServiceNode
	 *            The commonServiceNode to set.
	 */
	public void setCommonServiceNode(XMLNode commonServiceNode) {
		this.commonServiceNode = commonServiceNode;
	}

	/**
	 * @param selfDefineNode
	 */
	public void setSelfDefineNode(XMLNode selfDefineNode) {
		this.selfDefineNode = selfDefineNode;
	}
}
