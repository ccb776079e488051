package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AttrFormulaEditDialog extends Dialog 
{

		Object result;
	    private Shell shell;
	    private String formulaStr=null;
	    private XMLNode functionNode;
	    private EditorProfile functionProfile;
	    private Vector attrs;
	    AttrFormulaEditorPanel editPanel;
	    
	    public AttrFormulaEditDialog(Shell parent, int style) {
			super(parent, style);
	    }
	    
	    public AttrFormulaEditDialog(Shell parent) {
			this(parent, 0);
	    }
	    
	    public Object open() 
	    {
			Shell parent = getParent();
			shell = new Shell(parent, SWT.DIALOG_TRIM
                | SWT.APPLICATION_MODAL|SWT.RESIZE);
			 shell.setLayout(new GridLayout());
			 shell.setText(Messages.getString("AttrFormulaEditDialog.title"));
			 editPanel =new AttrFormulaEditorPanel(shell,SWT.NONE);
			 editPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
			 editPanel.setAttributeDefine(attrs);
			 editPanel.setFunctionProfile(functionProfile);
			 editPanel.setFormulaStr(formulaStr);
			 editPanel.setFunctionXMLNode(functionNode);
			 Composite composite = new Composite(shell, SWT.NONE);
			 GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			 composite.setLayoutData(gridData);
			         
		     GridLayout gridLayout = new GridLayout();
		     gridLayout.makeColumnsEqualWidth = true;
		     gridLayout.numColumns = 2;
		     composite.setLayout(gridLayout);
		     Button okButton = new Button(composite, SWT.NONE);
		     gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		     gridData.widthHint = 80;
		     okButton.setLayoutData(gridData);
		     okButton.addSelectionListener(new SelectionAdapter(){
			    	public void widgetSelected(SelectionEvent evt) 
			    	{	         
			        	result = editPanel.getFormulaStr();
			            dispose();				              
			    	}
			     });
			     okButton.setText(Messages.getString("DataDictionarySelectDialog._____OK______2"));
			     Button cancelButton = new Button(composite, SWT.NONE);
			     gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			     gridData.widthHint = 80;
			     cancelButton.setLayoutData(gridData);
			     cancelButton.addSelectionListener(new SelectionAdapter(){
					    	public void widgetSelected(SelectionEvent evt) 
					    	{	           
					        	 result = null;
					        	 dispose();                 
					    	}
					     });
			     cancelButton.setText(Messages.getString("DataDictionarySelectDialog.___Cancel____3"));
			     Rectangle rect = shell.getDisplay().getBounds();
			     rect.x = (rect.width - 520) / 2;
			     rect.y = (rect.height - 450) / 3;
			     rect.width = 520;
			     rect.height = 450;
			     shell.setBounds(rect);  
		         shell.open();     
		         Display display = parent.getDisplay();
		         while (!shell.isDisposed()) 
		         	{
		        	if (!display.readAndDispatch()) display.sleep();
		        	}
		         return result;
	    	}
	    
	    public void dispose()
	    {
	    	shell.dispose();
	    	}
	    
	    public void setAttributeDefine(Vector attrs)
		{
	    	this.attrs=attrs;
	    	}
	    public void setFormulaStr(String str)
			{
		    	this.formulaStr=str;
		    	}
		 public void setFunctionProfile(EditorProfile profile)
			{
		    	this.functionProfile=profile;
		    	}
		 public void setFunctionXMLNode(XMLNode node)
			{
		    	this.functionNode=node;
		    	}
	}
