/*
 * Wraps a RefFieldSelectComp built on the master model in a wizard page and forwards the servant
 * model and the chosen from/to field values to and from it. The comp exists only after
 * createControl runs, so the other methods must not be called before the page control is created.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class RefFieldSelectPage extends WizardPage {
	private RefFieldSelectComp comp = null;
	private XMLNode masterNode = null;

	public RefFieldSelectPage(XMLNode mModel) {
		super("wizardPage");
		setTitle("关联字段设置");
		setDescription("Wizard Page description");
		masterNode = mModel;
	}

	@Override
	public void createControl(Composite parent) {
		comp = new RefFieldSelectComp(masterNode, parent, SWT.NONE);
		setControl(comp);
	}
	
	/**
	 * Passes the servant model straight to the comp; a null model is passed on unchanged.
	 */
	public void setServantModel(XMLNode sNode){
		comp.setServantModel(sNode);
	}
	
	public String getFromField(){
		return comp.getFromField();
	}

	public String getToField(){
		return comp.getToField();
	}

	/**
	 * 通过左右模型入口设置
	 * 向导的标示
	 * One2OneRef 一对一关联
	 * One2MultiRef 一对多关联
	 * 
	 * @param wizardType
	 */
	public void setWizardType(String wizardType){
		// Any other value leaves the placeholder description set in the constructor.
		if(RefModelWizard.One2OneRef.equals(wizardType)){
			setDescription("请设置从表的1-1关联字段");
		}else if(RefModelWizard.One2MultiRef.equals(wizardType)){
			setDescription("请设置子表的1-n关联字段");
		}
	}
	
}
