/*
 * Wraps a SettingPanel as a wizard page: createControl builds the panel and loads it from the
 * settings node given to the constructor or setProjectSettingsNode, and performNext has the panel
 * write its widget values back into that node.
 */
package com.obmerex.ide.module;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class SettingWizardPage extends WizardPage{	
	private XMLNode projectSettingsNode;

	private SettingPanel settingPanel;
	
	public SettingWizardPage(String pageName){
		super(pageName);
	}
	
	public SettingWizardPage(String pageName,String title, XMLNode prjSettingsNode){
		super(pageName,title,null);
		this.projectSettingsNode = prjSettingsNode;
	}
	
	public void createControl(Composite parent){
		Composite container = new Composite(parent,SWT.NULL);
		container.setLayout(new FillLayout());
		setControl(container);
		
		settingPanel = new SettingPanel(container,SWT.NULL);
		// The node must be set before this runs; the panel reads from it immediately.
		settingPanel.setPrjSettingNode(projectSettingsNode);
		setPageComplete(false);
	}
	
	public void performFinish(){

	}
	
	public boolean canFlipToNextPage(){
		return true;
	}
	
	public void setProjectSettingsNode(XMLNode prjSettingsNode){
		this.projectSettingsNode = prjSettingsNode;
	}

	/**
	 * Only valid after createControl, since settingPanel is created there.
	 */
	public void performNext(){
		settingPanel.performOk();
	}
	
}
