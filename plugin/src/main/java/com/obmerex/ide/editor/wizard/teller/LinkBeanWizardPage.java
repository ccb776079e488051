/*
 * Holds the inputs of a link-bean wizard step and hands them to a LinkBeanEditPanel, which builds
 * the page's controls and returns what the user entered. Values can arrive through the setters at
 * any time: createControl replays those already stored, and later setter calls go straight to the
 * panel. The getters hold no state of their own and read every result back from the panel.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.LinkBeanEditPanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Thin wrapper around LinkBeanEditPanel. Each setter stores its value and forwards it only if the
 * panel already exists, so setters may run before or after createControl.
 */
public class LinkBeanWizardPage extends WizardPage {

	/**
	 * Stays null until createControl runs, and each setter tests it before forwarding.
	 */
	private LinkBeanEditPanel editPanel;

	private XMLNode viewNode;

	private EditorProfile viewProfile;

	private XMLNode functionNode;

	private EditorProfile functionProfile;

	private XMLNode trxDataNode;

	private XMLNode dataDictionary;

	private XMLNode linkBeanNode;

	private String rootPath;

	public LinkBeanWizardPage(String pageName) {
		super(pageName);
	}

	public LinkBeanWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Pushes only non-null stored values into the new panel.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FillLayout());
		
		// The panel is built before any values reach it, so each stored value is applied to a live
		// panel.
		editPanel = new LinkBeanEditPanel(container,SWT.NULL);
		if(viewProfile != null)
			editPanel.setViewEditorProfile(viewProfile) ;
		if(viewNode!=null)
			editPanel.setViewXMLContent(viewNode);
		if(functionProfile != null)
			editPanel.setFunctionProfile(functionProfile);
		if(functionNode!=null)
			editPanel.setFunctionNode(functionNode);
		if(this.dataDictionary!=null)
			editPanel.setDataDictionary(dataDictionary);
		if(trxDataNode!=null)
			editPanel.setTrxDataNode(trxDataNode);
		if(linkBeanNode != null)
			editPanel.setLinkBeanNode(linkBeanNode);
		// Null stored values are skipped here, but a setter called with null after this point
		// still forwards that null to the panel.
		if(rootPath!=null)
			editPanel.setRootPath(rootPath);
		
		// The container is registered as the page control only after the panel holds every stored
		// value.
		setControl(container);
	}

	public void setViewXMLNode(XMLNode node) {
		this.viewNode = node;
		
		// Before createControl the value is only stored, and the block above applies it later.
		if(editPanel!=null)
			editPanel.setViewXMLContent(viewNode);
	}

	public void setFunctionNode(XMLNode node) {
		this.functionNode = node;
		
		if(editPanel!=null)
			editPanel.setFunctionNode(functionNode);
	}

	public void setFunctionProfile(EditorProfile profile) {
		this.functionProfile = profile;
		
		if(editPanel!=null)
			editPanel.setFunctionProfile(functionProfile);
	}

	public void setViewEditorProfile(EditorProfile profile) {
		this.viewProfile = profile;
		
		if(editPanel!=null)
			editPanel.setViewEditorProfile(viewProfile);
	}
	
	public void setLinkBeanNode(XMLNode node)
	{
		this.linkBeanNode = node;
		
		// Forwards the parameter itself, which is the same reference just stored in linkBeanNode.
		if(editPanel!=null)
			editPanel.setLinkBeanNode(node);
	}
	
	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
		
		if(editPanel!=null)
			editPanel.setRootPath(rootPath);
	}
	
	public void setDataDictionary(XMLNode node)
	{
		this.dataDictionary = node;
		
		if(editPanel!=null)
			editPanel.setDataDictionary(dataDictionary);
	}
	
	public void setTrxDataNode(XMLNode node)
	{
		this.trxDataNode = node;
		
		if(editPanel!=null)
			editPanel.setTrxDataNode(trxDataNode);
	}
	
	public void dispose() {
		super.dispose();
	}

	/**
	 * Always true; the owning wizard returns no next page anyway.
	 */
	public boolean canFlipToNextPage() {
		// No field is checked, so Next is never disabled by this page.
		boolean canFlip = true;

		return canFlip;
	}

	/**
	 * These getters delegate to the panel and need createControl to have run.
	 */
	public String getLinkOutComponent() {
		return editPanel.getLinkOutComponent();
	}

	public String getLinkOutEvent() {
		return editPanel.getLinkOutEvent();
	}

	/**
	 * Unlike the mode-select page, results here are read from the panel at call time rather than
	 * cached by canFlipToNextPage.
	 */
	public boolean getIsLinkToTrx() {
		return editPanel.getIsLinkToTrx();
	}

	public String getTrxCode() {
		return editPanel.getTrxCode();
	}

	public boolean getIsHaveOutView() {
		return editPanel.getIsHaveOutView();
	}

	public boolean getIsHaveInView() {
		return editPanel.getIsHaveInView();
	}

	public String getFormulaStr() {
		return editPanel.getFormulaStr();
	}

}
