/*
 * Shows a JSP definition in two tabs: a visual design panel and a browser preview. Most setters
 * store their argument and forward it to the design panel; rootPath, xmlContent and jsFunctionNode
 * are also kept here for the preview. Selecting any tab other than the first converts the current
 * XML content to HTML, writes it to a temporary JSP file under the WebContent folder and loads
 * that file in the browser.
 */
package com.obmerex.ide.editor.client.html;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualhtml.VisualHtmlFramePanel;
import com.obmerex.ide.editor.visualhtml.VisualHtmlSaver;
import com.obmerex.ide.editor.visualhtml.XMLToHtmlConvertor;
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

public class JSPEditPanel extends Composite {
	Browser browser;
	
	private VisualHtmlFramePanel visualPanel;

	private XMLNode              xmlContent;

	private String rootPath;
	
	private XMLNode jsFunctionNode;

	private XMLNode dataDictionary;

	private EditorProfile dataProfile;

	private EditorProfile jspFileProfile;

	//jsp XMLNode 
	private XMLNode    currentJspNode = null;
	/**
	 * 扩展资源。
	 */
	private XMLNode    externResourceNode;
	public void setVisualHtmlSaver(VisualHtmlSaver visualHtmlSaver) {
		this.visualPanel.setVisualHtmlSaver(visualHtmlSaver);
	}
	
	public JSPEditPanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		// Tab index 0 is the design tab and index 1 the preview tab, matching the order the items
		// are added below; tabItemChanged relies on this order.
		final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final int idx   = tabFolder.getSelectionIndex();
			    tabItemChanged(idx);
			}
		});
		TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
		tabItem1.setText(com.obmerex.ide.builder.Messages.getString("HTMLJSPDefinePanel.design")); //$NON-NLS-1$
		visualPanel = new VisualHtmlFramePanel(tabFolder, SWT.NONE);
		tabItem1.setControl(visualPanel);
		
		TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
		tabItem2.setText(com.obmerex.ide.builder.Messages.getString("HTMLJSPDefinePanel.preview")); //$NON-NLS-1$
		browser = new Browser(tabFolder, SWT.NONE);
		tabItem2.setControl(browser);
	}

	/**
	 * 将jsp文件用浏览器显示出来。
	 */
	private void previewJSP() {
		try {
			String classify = null;
			String trxCode  = null;
			try {
				// trxCode and classify come from the grandparent of the content node; if the
				// lookup fails, the exception is ignored and the value stays null.
				trxCode  = this.xmlContent.getParent().getParent().getAttrValue("trxCode");//$NON-NLS-1$
				classify = this.xmlContent.getParent().getParent().getAttrValue("classify");//$NON-NLS-1$
			} catch(Exception e) {};
			
			XMLToHtmlConvertor convertor = new XMLToHtmlConvertor();
			// isPreview is set on the class, so it affects every XMLToHtmlConvertor instance, not
			// only this one.
			XMLToHtmlConvertor.isPreview = true;
			convertor.setClassify(classify);
			convertor.setJSFunctionNode(this.jsFunctionNode);
			convertor.setRootPath(this.rootPath+"/WebContent");//$NON-NLS-1$
			convertor.setClientOpId(trxCode);
			String htmlContent = convertor.convertXMLNodeToHtml(xmlContent);//$NON-NLS-1$
			
			String fileName = "tempFile.jsp";//$NON-NLS-1$
			String filePath = null;
			if(classify != null && classify.length() > 0) {
				filePath = this.rootPath+"/WebContent" + "/" + classify;//$NON-NLS-1$
			} else {
				filePath = this.rootPath+"/WebContent";//$NON-NLS-1$
			}
			File file = new File(filePath);
			if(!file.exists()) {
				file.mkdirs();
			}
			// The same file name is reused, so each preview overwrites the previous file; the
			// writer is closed even if writing fails.
			FileWriter writer = new FileWriter(filePath + "/" + fileName);//$NON-NLS-1$
			try {
				writer.write(htmlContent);
			} finally {
				writer.close();
			}
			browser.setUrl("file://" + filePath + "/" + fileName);//$NON-NLS-1$
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	final void tabItemChanged(int idx) {
		// The design tab needs no action; every other tab rebuilds the preview from the current
		// content each time it is selected.
		if(idx == 0){
			return;
		}
		previewJSP();

	}
	
	public void setJSPFileEditorProfile(EditorProfile profile) {
		this.jspFileProfile = profile;
		visualPanel.setEditorProfile(profile);
	}

	public void setDataDictionaryEditorProfile(EditorProfile dataProfile) {
		this.dataProfile = dataProfile;
		visualPanel.setDataEditorProfile(dataProfile);
	}

	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
		visualPanel.setDataDictionary(dataDictionary);
	}

	public void setPatternNode(XMLNode node) {
		visualPanel.setPatternNode(node);
	}

	public void setPatternProfile(EditorProfile profile) {
		visualPanel.setPatternProfile(profile);
	}
	
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
		visualPanel.setRootPath(rootPath);
	}

	/**
	 * @param jsFunctionNode the jsFunctionNode to set
	 */
	public void setJSFunctionNode(XMLNode jsFunctionNode) {
		this.jsFunctionNode = jsFunctionNode;
		visualPanel.setJSFunctionNode(jsFunctionNode);
	}

	public void setXMLContent(XMLNode node) {
		this.xmlContent = node;
		// The node is stored before the design panel is updated, so the preview still uses it if
		// the design panel throws.
		try {
			visualPanel.setXMLContent(xmlContent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public XMLNode getExternResource(){
		return this.externResourceNode;
	}
	public void setExternResource(XMLNode node){
		visualPanel.setExternResource(node);
		this.externResourceNode = node;
	}
	
	public void dispose(){
		super.dispose();
	}
	protected void checkSubclass(){}
}
