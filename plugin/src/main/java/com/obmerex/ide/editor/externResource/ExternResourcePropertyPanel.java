/*
 * Builds an SWT panel that edits a string property either as literal text or as a reference to an
 * external resource. The result is kept in resourceValue as the text itself or as "@" followed by
 * a resource id. Typing in the text area updates the value only while the externalize checkbox is
 * cleared, and the checkbox listener switches which controls are editable. The select button opens
 * a modal shell that hosts an edit panel, and its OK and Cancel listeners write back into this
 * panel's package-visible fields before closing it. setExternResource should be called before
 * selecting, because the edit panel receives that node.
 */
package com.obmerex.ide.editor.externResource;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExternResourcePropertyPanel extends Composite {
	Text resourceIdText;
	Text stringValueText;
	Button selectButton;
	Button externalizeButton;
	private XMLNode externResource;
	String resourceValue;
	/**
	 * ExternResourcePropertyPanel 构造子
	 */
	public ExternResourcePropertyPanel(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout=new GridLayout();
		gridLayout.numColumns=3;
		setLayout(gridLayout);
		
		Label label=new Label(this,SWT.NULL);
		GridData gridData=new GridData();
		gridData.horizontalSpan=3;
		label.setLayoutData(gridData);
		label.setText(Messages.getString("externalResource.StringValue"));
		stringValueText=new Text(this, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
		stringValueText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				// Guarding on the checkbox keeps a stored "@id" from being overwritten by edits to
				// the text area while the value is externalized.
				if(!externalizeButton.getSelection()){
					resourceValue = stringValueText.getText();
				}
			}
		});
		gridData=new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH);
		gridData.horizontalSpan=3;
		stringValueText.setLayoutData(gridData);
		
		externalizeButton=new Button(this, SWT.CHECK);
		// Toggling only changes which controls are editable; resourceValue keeps its previous
		// content until the text changes or a resource is confirmed.
		externalizeButton.addSelectionListener(new ExternalizeToggleListener(this));
		
		gridData=new GridData();
		gridData.horizontalSpan=3;
		externalizeButton.setLayoutData(gridData);
		externalizeButton.setText(Messages.getString("externalResource.Externalize_the_String"));

		label=new Label(this,SWT.NULL);
		label.setText(Messages.getString("externalResource.ResourceId"));
		resourceIdText=new Text(this,SWT.BORDER|SWT.READ_ONLY);
		gridData=new GridData();
		gridData.widthHint=144;
		resourceIdText.setLayoutData(gridData);
		selectButton=new Button(this, SWT.NULL);
		// Starts disabled to match the cleared checkbox; setValue and the toggle listener enable
		// it together with externalization.
		selectButton.setEnabled(false);
		selectButton.addSelectionListener(new SelectResourceListener(this));
		selectButton.setText(Messages.getString("externalResource.select"));

		setSize(400,250);
	}

	/**
	 * Runs its own event loop, so the call blocks until OK, Cancel or the close box disposes the
	 * shell, after which the panel's fields hold the outcome.
	 */
	final void selectExternResource(){
		Shell parent=getShell();
		Shell shell = new Shell(parent, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);   
		shell.setLayout(new GridLayout());   
		shell.setText(Messages.getString("externalResource.External_resource_propert"));
		ExternResourceEditPanel editPanel=new ExternResourceEditPanel(shell, SWT.NULL);
		editPanel.setXMLContent(externResource);
		// Pre-fills the current id so the edit panel can show the existing selection.
		editPanel.setResourceId(resourceIdText.getText());
		GridData gridData=new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH);
		editPanel.setLayoutData(gridData);
		// 按钮面板   
		Composite composite = new Composite(shell, SWT.NULL);  
		gridData=new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		composite.setLayoutData(gridData);
		GridLayout gridLayout=new GridLayout();
		gridLayout.makeColumnsEqualWidth=true;
		gridLayout.numColumns=2;
		composite.setLayout(gridLayout);
		
		Button button = new Button(composite, SWT.NULL);   
		gridData=new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.widthHint=80;
		button.setLayoutData(gridData);
		button.addSelectionListener(new ConfirmExternResourceListener(this,editPanel,shell));
		button.setText("OK"); //$NON-NLS-1$ 
		
		button = new Button(composite, SWT.NULL); 
		gridData=new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.widthHint=80;
		button.setLayoutData(gridData);
		button.addSelectionListener(new CancelExternResourceListener(this,shell));
		button.setText("Cancel"); //$NON-NLS-1$ 
		
		// Centres an 800x500 shell horizontally and places it a third of the way down; on a
		// 1920x1080 display, x = 560 and y = 193.
		Rectangle rect = shell.getDisplay().getBounds();   
		rect.x = (rect.width-800) /2;   
		rect.y = (rect.height-500) / 3; 
		rect.width = 800; 
		rect.height = 500; 
		shell.setBounds(rect);   

		// 打开对话框，并监听事件   
		shell.open();   
		Display display = parent.getDisplay();  
		while(!shell.isDisposed()) {   
		if(!display.readAndDispatch())  
		display.sleep();   
		}   
	}

	public void setValue(String value){
		resourceValue = value;
		if(value==null)return;
		if(value.startsWith("@")){
			resourceIdText.setEditable(true);
			resourceIdText.setText(value.substring(1));
			selectButton.setEnabled(true);
			externalizeButton.setSelection(true);
			stringValueText.setEditable(false);
		}else{
			resourceIdText.setEditable(false);
			selectButton.setEnabled(false);
			externalizeButton.setSelection(false);
			stringValueText.setEditable(true);
			stringValueText.setText(value);
		}
	}
	
	public String getValue(){
		return resourceValue; 
	}
	
	public void setExternResource(XMLNode node){
		externResource=node;
	}
	public void dispose(){
		super.dispose();
	}
	protected void checkSubclass(){
	}
}
