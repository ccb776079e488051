/*
 * Wizard page that hosts a SQLConditionDefinePanel for editing WHERE-clause conditions. Each
 * setter stores its value and forwards it to the panel if the panel already exists. createControl
 * then applies any stored non-null values, so the setters work before or after the control is
 * built. The two getters delegate to the panel, so they need createControl to have run first.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * SQL设置Where子句中的条件
 */

public class SQLConditionDefinePage extends WizardPage {
	
	private TableInfo tableInfo;
	private SQLConditionDefinePanel conditionPanel;
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	
	public SQLConditionDefinePage(String pageName) {
		super(pageName);
	}

	public SQLConditionDefinePage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		
		container.setLayout(new FillLayout());

		conditionPanel = new SQLConditionDefinePanel(container, SWT.NONE);
		if( dataEditorProfile != null )
			conditionPanel.setDataEditorProfile(dataEditorProfile);
		if( dataDictionary != null )
			conditionPanel.setDataDictionary(dataDictionary);
		// Passes over a table chosen before the page was shown; later choices arrive through
		// setTableInfo.
		if( tableInfo != null ) {
			conditionPanel.setTableInfo(tableInfo);
		}
		
		setControl(container);
		
	}
	public void setDataDictionary(XMLNode dataDictionary) {
		
		this.dataDictionary = dataDictionary;
		if( conditionPanel != null ){
			conditionPanel.setDataDictionary(this.dataDictionary);
		}
	}
	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		
		this.dataEditorProfile = dataEditorProfile;
		if( conditionPanel != null ){
			conditionPanel.setDataEditorProfile(this.dataEditorProfile);
		}
	}
	public void setTableInfo(TableInfo tableInfo) {
		
		this.tableInfo = tableInfo;
		if( conditionPanel != null ) {
			conditionPanel.setTableInfo(this.tableInfo);
		}
	}

	/**
	 * conditionPanel exists only after createControl, so this and getUserDefinedCondition need the
	 * page's control to have been created.
	 */
	public Vector getConditions() {
		return conditionPanel.getConditions();
	}

	public String getUserDefinedCondition() {
		return conditionPanel.getUserCondition();
	}
}
