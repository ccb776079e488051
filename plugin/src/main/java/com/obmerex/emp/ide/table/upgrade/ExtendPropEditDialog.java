/*
 * Base for editors opened from ExtendPropComp's ">>" button: okPressed first lets the subclass
 * build returnValue in doWhileOkPressed, then closes the dialog with OK.
 */
package com.obmerex.emp.ide.table.upgrade;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 	便于扩展的弹出框，如数据字典。只需要实现doWhileOkPressed方法：把returnValue参数封装完成
 *
 */
public abstract class ExtendPropEditDialog extends TitleAreaDialog {
	protected IProject project=null;			//当前工程
	protected String returnValue="";
	public ExtendPropEditDialog(Shell parentShell,IProject prj) {
		super(parentShell);
		this.project = prj;
	}
	protected void okPressed(){
		doWhileOkPressed();
		super.okPressed();
	}	
	protected abstract void doWhileOkPressed();
	/**
	 * Never returns null; a null returnValue reads as empty.
	 */
	public String getReturnValue(){
		if(returnValue==null)
			return "";
		else
			return returnValue;
	}
}
