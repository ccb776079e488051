/*
 * Three-page wizard that adds support to a project: basic settings, module selection, then default
 * group ids. The group page is reached only when the project has no designFiles folder, and only
 * then does finishing require group ids. performFinish captures the module selection and both ids.
 * getSelectedModules then writes the ids onto the selection's "core" child.
 */
package com.obmerex.ide.module;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class EMPRefWizard extends Wizard {

	private SettingWizardPage settingsPage;
	private ModuleWizardPage modulePage;
	private DefaultGrpPage grpIdPage;

	private IDEProjectSettings settings;
	private XMLNode selectedModules;
	private IProject project;
	/**
	 * Public results that are filled only in performFinish. They are null before that.
	 */
	public String defaultBizGrpId;
	public String defaultMvcGrpId;
	
	public EMPRefWizard(IProject project,IDEProjectSettings settings) {
		this.settings = settings;
		this.project = project;
	}

	public void addPages() {
		settingsPage = new SettingWizardPage(
				"为项目添加EMP支持"
				,"为项目添加EMP支持:\n\t设定项目基本属性"
				,settings.getSettingsNode());
		addPage(settingsPage);

		modulePage = new ModuleWizardPage(
				"Project settings"
				,"为项目添加EMP支持:\n\t选定项目关联组件包"
				,settings);
		addPage(modulePage);
		
		grpIdPage = new DefaultGrpPage(project);
		addPage(grpIdPage);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		if(page == settingsPage){
			// Commits the settings page's values whenever the wizard is asked what follows
			// settingsPage, which JFace can do to decide button states as well as on Next.
			settingsPage.performNext();
			return modulePage;
		}else if(page == modulePage){
			//如果是存在的EMP工程，则不显示分组页面
			if(!project.getFolder("designFiles").exists())
				return grpIdPage;
			else
				return null;
		}else if(page == grpIdPage){
			return null;
		}else
			return null;
	}

	/**
	 * Each id is read in its own try block, so a failure reading one still lets the other be read.
	 * Finishing always succeeds.
	 */
	public boolean performFinish() {
		selectedModules = getModuleNode();
		try {
			defaultBizGrpId = grpIdPage.getBizGrpId();
		} catch (Exception ex) {
		}
		try {
			defaultMvcGrpId = grpIdPage.getMvcGrpId();
		} catch (Exception ex) {
		}
		return true;
	}

	//得到选择的组件包信息
	public XMLNode getSelectedModules(){
		// Before performFinish, selectedModules is null. The resulting exception is swallowed and
		// null is returned.
		try {
			XMLNode coreNode = selectedModules.findChildNode("core");
			if(coreNode != null) {
				// Only the core module receives the default ids. If there is no core child, the
				// selection is returned unchanged.
				coreNode.setAttrValue("bizGrpId", defaultBizGrpId);
				coreNode.setAttrValue("mvcGrpId", defaultMvcGrpId);
			}
		} catch (Exception ex) {
		}
		return selectedModules;
	}
	
    public boolean canFinish() {
    	// A null selection blocks finishing. For projects without designFiles, both group ids must
    	// also be non-empty.
    	if(modulePage.getSelectNode() == null)
    		return false;
    	
    	//如果是存在的EMP工程，则不需要分组信息
    	if(!project.getFolder("designFiles").exists()) {
    		if(!grpIdPage.canFinish())
    			return false;
    		else
    			return true;
    	}
    	
    	return true;
    }
	
	private XMLNode getModuleNode(){
		return modulePage.getSelectNode();
	}
	
}
