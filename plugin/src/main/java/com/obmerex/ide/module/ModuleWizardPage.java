/*
 * Wizard page that hosts a ModuleTreePanel over all module definitions from ModuleUtility and the
 * project's installed modules from the settings. Next is enabled solely by whether the wizard
 * supplies a following page. getSelectNode hands the panel's current selection to the wizard.
 */
package com.obmerex.ide.module;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 为工程选择需要导入的插件Module
 * 已经安装的Module用灰色背景，并且不可以改变
 * 
 */
public class ModuleWizardPage extends WizardPage {
	
	private IDEProjectSettings settings;
	private ModuleTreePanel moduleTreePanel = null;
	
	public ModuleWizardPage(String pageName, String title, IDEProjectSettings settings) {
		super(pageName, title, null);
		this.settings = settings;
	}

	/**
	 * Create contents of the wizard page
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FillLayout());
		setControl(container);
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new FillLayout());

		//所有可用Module资源
		XMLNode currentModules = ModuleUtility.getPluginModuleList();
		moduleTreePanel = new ModuleTreePanel(
				composite
				,currentModules
				,settings.getModules());
		
		// canFlipToNextPage below does not consult this flag, and EMPRefWizard.canFinish does not
		// either.
		setPageComplete(false);
	}

	/**
	 * True exactly when the wizard returns a page after this one. For EMPRefWizard, that happens
	 * only for projects without a designFiles folder.
	 */
	public boolean canFlipToNextPage() {
		if(getWizard().getNextPage(this)==null)
			return false;
		else
			return true;
	}
	
	public XMLNode getSelectNode(){
		// Valid only after createControl has built the panel. Before that, moduleTreePanel is
		// null.
		return moduleTreePanel.getSelectNode();
	}

}
