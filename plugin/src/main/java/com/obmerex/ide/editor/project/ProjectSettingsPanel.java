package com.obmerex.ide.editor.project;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.xml.XMLEditorFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ProjectSettingsPanel extends Composite {

	/**
	 * XMLEditor 框架面板
	 */
	private XMLEditorFramePanel xmlEditor;

	private EditorProfile profile;

	/**
	 * ProjectSettingsPanel 构造方法
	 *
	 * @param parent 
	 * @param style 
	 */
	public ProjectSettingsPanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		xmlEditor = new XMLEditorFramePanel(this, SWT.NONE);
	}

	/**
	 * openContentFile 载入配置文件后打开内容文件
	 *
	 * @param profileFile 
	 * @param contentFile 
	 */
	public void openContentFile(String profileFile, String contentFile) {
		// Only the loaded profile is applied, and only when it is non-null. Any exception is
		// printed and not rethrown, so callers get no failure signal.
		try {
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			// The profile is stored in the field, so openContentFile(String) sees it.
			profile = (EditorProfile) xmlLoader
					.loadXMLFile(profileFile);

			if (profile != null) {
				xmlEditor.setEditorProfile(profile);
				xmlEditor.loadXMLContent(contentFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setEditorProfile
	 *
	 * @param profile EditorProfile实例化对象
	 */
	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
		xmlEditor.setEditorProfile(profile);
	}

	/**
	 * openContentFile
	 *
	 * @param contentFile String文件 
	 */
	public void openContentFile(String contentFile) {
		// Re-applies the field set by setEditorProfile or by openContentFile(String, String).
		xmlEditor.setEditorProfile(profile);
		xmlEditor.loadXMLContent(contentFile);
	}

	public void dispose() {
		super.dispose();
		xmlEditor.dispose();
	}

	protected void checkSubclass() {
	}

	/**
	 * setXMLContent
	 *
	 * @param node XMLNode节点
	 */
	public void setXMLContent(XMLNode node) {
		xmlEditor.setXMLContent(node);

	}

}
