/*
 * A form for choosing a CSS class name: a text field for the current class and a list of classes
 * read from a stylesheet. styleClass holds the chosen name and is updated by typing, by picking a
 * list entry, or by setValue. setCSSFileName fills the list by scanning the file line by line.
 */
package com.obmerex.ide.editor.visualhtml;

import java.io.BufferedReader;
import java.io.FileReader;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class CSSStyleSelectPanel extends Composite {

    List classList;
    Text classText;
    String styleClass;
    private String styleFileName;
    
	public CSSStyleSelectPanel(Composite parent,int style) {
		super(parent,style);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		
		Label classLabel = new Label(this,SWT.NONE);
		classLabel.setText(Messages.getString("CSSStyleSelectPanel.Selected_CSS_Class__1")); //$NON-NLS-1$
		classText = new Text(this,SWT.BORDER);
		// Fires on every change, including the setText calls in setValue and the list handler, so
		// styleClass always follows the field.
		classText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				styleClass	= classText.getText();
			}
		});
		classText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label definedLabel = new Label(this,SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		definedLabel.setLayoutData(gridData);
		definedLabel.setText(Messages.getString("CSSStyleSelectPanel.Defined_CSS_Classes_2")); //$NON-NLS-1$
		classList = new List(this,SWT.BORDER);
		classList.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				int idx = classList.getSelectionIndex();
				// An index of -1 means the selection was cleared; the field is left as it is.
				if(idx!=-1){
					String item = classList.getItem(idx);
					classText.setText(item);
					styleClass = item;
				}
			}
		});
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		classList.setLayoutData(gridData);
		Button addButton = new Button(this,SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 90;
		addButton.setLayoutData(gridData);
		addButton.setText(Messages.getString("CSSStyleSelectPanel.Add_3")); //$NON-NLS-1$
		setSize(380, 400);
	}
	
	/**
	 * Returns null until a value is set, typed or picked.
	 */
	public String getValue(){
		return styleClass;
	}
	public void setValue(Object value){
		// A null value leaves the current class and text unchanged.
		if(value!=null){
			styleClass = value.toString();
			classText.setText(styleClass);
		}
	}
	/**
	 * Each call appends to the list without clearing it, and duplicate names are kept. Any read
	 * error is shown in an error dialog.
	 */
	public void setCSSFileName(String name){
		styleFileName = name;
		try{
			FileReader fr = new FileReader(name);
			BufferedReader br = new BufferedReader(fr);
			String aLine;
			
			while(true){
				aLine = br.readLine();
				
				if(aLine == null){
					break;	
				}
				
				aLine = aLine.trim();
				// Only trimmed lines starting with "." count. The name runs up to the first "{",
				// or else the first space: ".title { color:red }" gives "title", ".note{" gives
				// "note", and ".a" alone is skipped.
				if(aLine.startsWith(".")){ //$NON-NLS-1$
					int idx = aLine.indexOf('{');
					if(idx==-1){
						idx = aLine.indexOf(' ');
					}
					if(idx!=-1){
						String style = aLine.substring(1,idx);
						classList.add(style.trim());
					}
				}
			}
			br.close();
			fr.close();
		}catch(Exception e){
			MessageDialog.openError(getShell(), "Error", e.getMessage()); //$NON-NLS-1$
		}
	}
	
	public void dispose(){
		super.dispose();
	}
	protected void checkSubclass(){
		
	}
}
