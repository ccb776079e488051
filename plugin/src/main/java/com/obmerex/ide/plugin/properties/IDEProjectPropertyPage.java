/*
 * Property page for a project's settings XML: createContents loads the project's settings node and
 * hands it to a SettingPanel, performDefaults and performOk pass through to that panel, and
 * performOk then saves the settings file for the project.
 */
package com.obmerex.ide.plugin.properties;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.SettingPanel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * 工程属性设置的主类
 */
public class IDEProjectPropertyPage extends PropertyPage {
	private SettingPanel settingPanel;
	
	protected Control createContents(Composite parent) {
		settingPanel = new SettingPanel(parent,SWT.NONE);
		IAdaptable element = getElement();
		IProject project = element.getAdapter(  
                IProject.class);  
		
		try {
			XMLNode prjSettingNode=IDEContent.getSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
			settingPanel.setPrjSettingNode(prjSettingNode);
		}catch (Exception e) {
			System.out.print(e);
		}
		return settingPanel;
	}
	//点击恢复默认
	protected void performDefaults() {
		settingPanel.performDefaults();
	}

	public boolean performOk() {
		// Runs before the save, so the panel applies its values before the file is written.
		settingPanel.performOk();
		IAdaptable element = getElement();
		IProject project = element.getAdapter(  
                IProject.class);  
		IDEContent.saveSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
        return true;
	}
}
