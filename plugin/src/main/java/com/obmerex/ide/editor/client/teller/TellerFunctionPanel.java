package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.xml.XMLEditorFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wraps a single XML editor that fills the whole composite.
 */
public class TellerFunctionPanel extends Composite {
	private XMLEditorFramePanel xmlEditor;
	private EditorProfile profile;
	public TellerFunctionPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		xmlEditor=new XMLEditorFramePanel(this,SWT.NONE);
		
		
	}
	
	public void openContentFile(String profilePath, String contentPath) {
		try {
			XMLLoader xmlLoader=new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			// The profile is stored in the field, so the one-argument openContentFile sees it.
			profile=(EditorProfile)xmlLoader.loadXMLFile(profilePath);
			// With no profile nothing is loaded; load errors are printed and then ignored.
			if(profile==null)return;
			xmlEditor.setEditorProfile(profile);
			xmlEditor.loadXMLContent(contentPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
		xmlEditor.setEditorProfile(profile);
	}

	/**
	 * Reapplies the stored profile before loading; it stays null until setEditorProfile or the
	 * two-argument openContentFile sets it.
	 */
	public void openContentFile(String contentPath) {
		xmlEditor.setEditorProfile(profile);
		xmlEditor.loadXMLContent(contentPath);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		
		super.dispose();
		xmlEditor.dispose();
	}
	/**
	 * Allows this composite to be subclassed.
	 */
	protected void checkSubclass() {
	}
	/**
	 * @param changChangedListener
	 */
	public void addContentChangedListener(
			ContentChangedListener changChangedListener) {
	}
	/**
	 * @param node
	 */
	public void setXMLContent(XMLNode node) {
		xmlEditor.setXMLContent(node);
		
	}
}
