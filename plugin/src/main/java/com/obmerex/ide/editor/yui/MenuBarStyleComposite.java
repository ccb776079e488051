/*
 * Edits a menu bar's style as two CSS class names, active and normal, held in two labelled text
 * fields. The two names are exchanged as one "active;normal" string through setValue and getValue.
 */
package com.obmerex.ide.editor.yui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MenuBarStyleComposite extends Composite {
	private Text normalText;
	private Text activeText;

	public MenuBarStyleComposite(Composite parent, int style){
		super(parent,style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns=2;
		this.setLayout(gridLayout);
		
		Label activeClassLabel = new Label(this,SWT.NONE);
		activeClassLabel.setText("Active Class");
		activeText = new Text(this,SWT.BORDER);
		activeText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		Label normalClassLabel = new Label(this,SWT.NONE);
		normalClassLabel.setText("Normal Class");
		normalText = new Text(this,SWT.BORDER);
		normalText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
	}
    

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public void setValue(String value){
		if (value == null)
			return;
		// A value with no ";" leaves both fields unchanged.
		if (value.indexOf(";")!=-1){
			String activeClass = value.substring(0,value.indexOf(";"));
			activeText.setText(activeClass);
			if (value.indexOf(";")==value.length())
				return;
			// Everything after the first ";" becomes the normal class, minus one trailing ";", so
			// "cur;item;" gives "cur" and "item".
			String normalClass = value.substring(value.indexOf(";")+1);
			if (normalClass.endsWith(";")){
				normalClass = normalClass.substring(0,normalClass.length()-1);
			}
			normalText.setText(normalClass);
		}
	}
	
	public String getValue(){
		String result = "";
		// Always joins the two fields with ";", so two empty fields give ";".
		result = activeText.getText()+";"+normalText.getText();
		return result;
	}
	
}
