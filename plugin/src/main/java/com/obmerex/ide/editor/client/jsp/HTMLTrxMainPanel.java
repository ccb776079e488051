/*
 * Shows one transaction in three tabs (main settings, JSP definitions and a visual flow map) and
 * routes every value its host supplies to the tab panels that need it. The setters forward their
 * values and dereference the child panels without checks, so they work only after the constructor
 * has built those panels. setXMLContent is where the transaction node enters: it makes sure a
 * "jsps" child exists and gives that child to the JSP definition panel. The flow panel receives
 * the same child lazily, each time its tab is selected. Problems go to an optional reporter or to
 * standard output.
 */
package com.obmerex.ide.editor.client.jsp;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * 交易的主界面.
 */
public class HTMLTrxMainPanel extends Composite {
	/**
	 * The three tab panels are created once in the constructor and live as long as this composite.
	 */
	private TrxMainSettingsPanel mainSettingsPanel;
	private HtmlTrxJspDefinePanel jspDefinePanel;
	private HtmlFlowFramePanel visualFlowPanel;
	private String rootPath;
	private String webContentPath;
	private String jspRootPath;
	private String jspPath;
	private XMLNode dataDictionary;
	private XMLNode xmlContent;
	private EditorProfile dataProfile;
	private XMLNode jsFunctionNode;
	private BuildProblemReporter reporter;
	private XMLNode externResourceNode;
	
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
		this.jspDefinePanel.setRootPath(rootPath);
		this.mainSettingsPanel.setRootPath(rootPath);
	}
	
	public void setWebContentPath(String value){
		this.webContentPath = value;
		this.jspDefinePanel.setWebContentPath(value);
		this.mainSettingsPanel.setWebContentPath(value);
	}
	
	public void setJspRootPath(String value){
		this.jspRootPath = value;
		this.jspDefinePanel.setJspRootPath(value);
		this.mainSettingsPanel.setJspRootPath(value);
	}
	
	public void setJspPath(String value){
		this.jspPath = value;
		this.jspDefinePanel.setJspPath(value);
		this.mainSettingsPanel.setJspPath(value);
	}
	
	/**
	 * 设置js function node
	 */
	public void setJSFunctionNode(XMLNode node){
		this.jsFunctionNode = node;
		this.jspDefinePanel.setJSFunctionNode(node);
	}
	
	/**
	 * @return Returns the jsFunctionNode.
	 */
	public XMLNode getJSFunctionNode() {
		return jsFunctionNode;
	}
	
	/**
	 * node must be non-null because getChild is called on it directly. If it has no "jsps" child,
	 * one is created with x=0, y=0, width 900 and height 600 and is added to node. This changes
	 * the caller's tree, so later calls and the flow tab find the same child. The JSP panel
	 * receives this child rather than the transaction node, and a parent lookup from it reaches
	 * the transaction's "trxCode".
	 */
	public void setXMLContent(XMLNode node) {
		this.xmlContent = node;
		this.mainSettingsPanel.setXMLContent(node);
		XMLNode jspsNode = node.getChild("jsps");
		String trxName = node.getAttrValue("trxName");
		String trxCode = node.getAttrValue("trxCode");
		if (jspsNode == null) {
			jspsNode = new XMLNode();
			jspsNode.setNodeName("jsps");
			node.add(jspsNode);
			jspsNode.setAttrValue("x","0");
			jspsNode.setAttrValue("y","0");
			jspsNode.setAttrValue("width","900");
			jspsNode.setAttrValue("height","600");
		}
		this.jspDefinePanel.setXMLContent(jspsNode);
	}
	
	/**
	 * The data dictionary profile goes to both the JSP and flow panels, so both edit against the
	 * same profile.
	 */
	public void setDataDictionaryEditorProfile(EditorProfile profile) { 
		this.dataProfile = profile;
		this.jspDefinePanel.setDataDictionaryEditorProfile(profile);
		this.visualFlowPanel.setDataEditorProfile(profile);
	}
	
	public void setFunctionProfile(EditorProfile profile) {
		this.visualFlowPanel.setFunctionProfile(profile);
	
	}
	
	public void setFunctionXMLNode(XMLNode node) {
		this.visualFlowPanel.setFunctionNode(node);
	}
	
	public void setPatternNode(XMLNode node) {
		this.jspDefinePanel.setPatternNode(node);
	}
	
	public void setPatternProfile(EditorProfile profile) {
		this.jspDefinePanel.setPatternProfile(profile);
	}
	
	public void setJSPFileEditorProfile(EditorProfile profile) { 
		this.jspDefinePanel.setJSPFileEditorProfile(profile);
	}
	
	public void setHtmlFlowEditorProfile(EditorProfile profile) {
		visualFlowPanel.setEditorProfile(profile);
	}
	
	/**
	 * The JSP and flow panels receive the same dictionary node.
	 */
	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
		this.jspDefinePanel.setDataDictionary(node);
		this.visualFlowPanel.setDataDictionary(node);
	}

	public HTMLTrxMainPanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		// The selection index follows the creation order below: 0 for settings, 1 for JSP
		// definitions and 2 for the flow map. tabItemChanged depends on that order.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tabItemChanged(tabFolder.getSelectionIndex());
			}
		});
		tabFolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		TabItem mainSettingsTabItem = new TabItem(tabFolder, SWT.NONE);
		mainSettingsTabItem.setText(Messages.getString("HtmlTrxMainPanel.trxDetail_18")); //$NON-NLS-1$
		
		mainSettingsPanel = new TrxMainSettingsPanel(tabFolder, SWT.NONE);
		mainSettingsTabItem.setControl(mainSettingsPanel);
		
		TabItem jspDefineTabItem = new TabItem(tabFolder, SWT.NONE);
		jspDefineTabItem.setText(Messages.getString("HtmlTrxMainPanel.JSP_Define_30")); //$NON-NLS-1$
		
		jspDefinePanel = new HtmlTrxJspDefinePanel(tabFolder, SWT.NONE);
		jspDefineTabItem.setControl(jspDefinePanel);
		
		TabItem visualFlowTabItem = new TabItem(tabFolder, SWT.NONE);
		visualFlowTabItem.setText(Messages.getString("HtmlTrxMainPanel.JSP_flow_Map_31")); //$NON-NLS-1$
		
		visualFlowPanel = new HtmlFlowFramePanel(tabFolder, SWT.NONE);
		visualFlowTabItem.setControl(visualFlowPanel);
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}
	
	/**
	 * Only index 2, the flow-map tab, does any work. Each time that tab is shown, the flow panel
	 * is reloaded with the current "jsps" node, so changes made in the JSP tab appear there. If
	 * setXMLContent has not been called yet, xmlContent is null; the exception is caught and
	 * printed and does not leave the selection handler. Adding or reordering tabs means changing
	 * this index.
	 */
	final void tabItemChanged(int dstIdx) {
		try {
			if (dstIdx == 2) {
				XMLNode jspsNode = xmlContent.getChild("jsps");
				visualFlowPanel.setXMLContent(jspsNode);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param reporter The reporter to set.
	 */
	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}
	
	/**
	 * Without a reporter the problem is printed as "[type]msg:location". For type 2, msg "bad" and
	 * location "page1" it prints "[2]bad:page1"; fileName and e are not printed in that case.
	 */
	public void reportProblem(int type, String msg, String location, String fileName, Exception e) {
		if (reporter != null) 
			reporter.reportProblem(type, msg, location, fileName, e);
		else 
			System.out.println("["+type+"]"+msg+":"+location);
	}

	/**
	 * @param prj
	 */
	public void setProject(IProject prj) {
		// Only the JSP definition panel receives the project.
		jspDefinePanel.setProject(prj);
	}
	
	/**
	 * @return externResourceNode
	 */
	public XMLNode getExternResource() {
		return externResourceNode;
	}
	/**
	 * @param node
	 */
	public void setExternResource(XMLNode node) {
		// The external resource node is kept for the getter and shared with the JSP and flow
		// panels.
		this.externResourceNode = node;
		jspDefinePanel.setExternResource(node);
		visualFlowPanel.setExternResource(node);
	}
	
	public void setHtmlTrxFileName(String fileName) {
		jspDefinePanel.setHtmlTrxFileName(fileName);
	}
}
