/*
 * Hosts a tab folder whose first tab is the visual design panel; each setter stores its value and
 * forwards it to that panel. Selecting any tab past index 0 runs a preview that converts the
 * current XML node to HTML and writes it as tempFile.jsp under the project's WebContent folder.
 * rootPath, the XML content and the JS function node should be set before tabs are switched.
 * Errors during a preview are printed, not thrown.
 */
package com.obmerex.ide.editor.client.kjava;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualhtml.VisualHtmlFramePanel;
import com.obmerex.ide.editor.visualhtml.VisualHtmlSaver;
import com.obmerex.ide.editor.visualhtml.XMLToKJavaFormConvertor;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.io.File;
import java.io.FileWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class FormEditPanel extends Composite {
	private VisualHtmlFramePanel visualPanel;
	private XMLNode xmlContent;
	private String rootPath;
	private XMLNode jsFunctionNode;
	private XMLNode dataDictionary;
	private EditorProfile dataProfile, jspFileProfile;
	private XMLNode currentJspNode = null;
	public void setVisualHtmlSaver(VisualHtmlSaver visualHtmlSaver) {
		visualPanel.setVisualHtmlSaver(visualHtmlSaver);
	}

	public FormEditPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tabItemChanged(tabFolder.getSelectionIndex());
			}
		});

		// Create visual HTML file editor panel
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(com.obmerex.ide.builder.Messages.getString("HTMLJSPDefinePanel.design"));
		visualPanel = new VisualHtmlFramePanel(tabFolder, SWT.NONE);
		tabItem.setControl(visualPanel);

	}

	// Any tab other than the design tab triggers a preview
	final void tabItemChanged(int idx) {
		if (idx == 0)
			return;
		previewJSP();

	}

	private void previewJSP() {
		try {
			String classify = null;
			String trxCode = null;
			try {
				// Both attributes come from the grandparent of xmlContent; a failure on either
				// line leaves that value and any after it null, and the preview goes on without
				// them.
				trxCode = xmlContent.getParent().getParent().getAttrValue("trxCode");
				classify = xmlContent.getParent().getParent().getAttrValue("classify");
			} catch (Exception ex) {

			}
			XMLToKJavaFormConvertor convertor = new XMLToKJavaFormConvertor();
			// isPreview is static, so this switches on preview mode for every convertor, and this
			// method never sets it back.
			XMLToKJavaFormConvertor.isPreview = true;
			convertor.setClassify(classify);
			convertor.setJSFunctionNode(jsFunctionNode);
			convertor.setRootPath( rootPath + "/" + "WebContent");
			convertor.setClientOpId(trxCode);
			String htmlContent = convertor.convertXMLNodeToHtml(xmlContent);

			String aFileName = "tempFile.jsp";
			String filePath;
			// For rootPath "/ws/app" and classify "acct" the file goes to
			// /ws/app/WebContent/acct/tempFile.jsp; a null or empty classify gives
			// /ws/app/WebContent/tempFile.jsp.
			if (classify != null && classify.length() > 0) {
				filePath = rootPath + "/" + "WebContent/" + classify;
			} else {
				filePath = rootPath + "/" + "WebContent";
			}
			File file = new File(filePath);
			if (!file.exists()) {
				// The mkdirs result is not checked; if the folder can't be made, the FileWriter
				// below throws and the outer catch prints it.
				file.mkdirs();
			}
			// Each preview overwrites the same file, written in the platform default encoding.
			FileWriter fw = new FileWriter(filePath + "/" + aFileName);
			try {
				fw.write(htmlContent);
			} finally {
				fw.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setJSPFileEditorProfile(EditorProfile profile) {
		this.jspFileProfile = profile;
		visualPanel.setEditorProfile(profile);
	}

	public void setDataDictionaryEditorProfile(EditorProfile profile) {
		this.dataProfile = profile;
		visualPanel.setDataEditorProfile(profile);
	}

	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
		visualPanel.setDataDictionary(dataDictionary);
	}

	public void setPatternNode(XMLNode patternNode) {
		visualPanel.setPatternNode(patternNode);
	}

	public void setPatternProfile(EditorProfile patternProfile) {
		visualPanel.setPatternProfile(patternProfile);
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
		visualPanel.setRootPath(rootPath);
	}

	public void setJSFunctionNode(XMLNode jsFunctionNode) {
		this.jsFunctionNode = jsFunctionNode;
		visualPanel.setJSFunctionNode(jsFunctionNode);
	}

	public void setXMLContent(XMLNode xmlNode) {
		this.xmlContent = xmlNode;
		try {
			// The field is assigned before forwarding, so a later preview uses the new node even
			// if the design panel throws here.
			visualPanel.setXMLContent(this.xmlContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Close editor.
	 */
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		/* Disable the check that prevents subclassing of SWT components */
	}
}
