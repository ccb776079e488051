/*
 * Opens a modal dialog that edits a wrapped XML script node in a JavaScriptEditPanel and blocks
 * until the dialog closes. editObject listens to the node, builds the panel and the OK and Cancel
 * buttons, and runs its own event loop until the dialog is disposed. It then stops listening and
 * returns the wrapper on OK or null on Cancel, while node content changes during the dialog set
 * the flag isChanged reports.
 */
package com.obmerex.ide.editor.objectEditor;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.javascript.JavaScriptEditPanel;
import com.obmerex.ide.editor.visualhtml.VisualHtmlFramePanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class JavaScriptEditor implements ObjectEditor,ContentChangedListener {
	/**
	 * Written by the button handlers and read after the event loop ends; it starts null, so a
	 * first dialog closed from its title bar returns null.
	 */
	Object result=null;
	Wrapper editWrapper;
	/**
	 * Only contentChanged sets this and nothing clears it, so once true it stays true for later
	 * editObject calls on the same instance.
	 */
	private boolean changed=false;
	public JavaScriptEditor()
	{
	}
	public Object editObject(Wrapper wrapper,Shell shell,String title)
	{
		editWrapper=wrapper;
		final XMLNode node=(XMLNode)wrapper.getWrappedObject();
		// Registered before the panel is built so edits made through the dialog reach
		// contentChanged; removed only after the event loop ends.
		node.addContentChangedListener(this,null,0);
		final Shell dialog=new Shell(shell,SWT.CLOSE|SWT.APPLICATION_MODAL|SWT.BORDER|SWT.TITLE|SWT.RESIZE);
		GridLayout gridLayout=new GridLayout();
	    dialog.setLayout(gridLayout);	
	    if(title!=null)
	    	dialog.setText(title);	
	    JavaScriptEditPanel editPanel=new JavaScriptEditPanel(dialog,SWT.NONE);
	    if(wrapper.getWrapperOwner()!=null)
	    	editPanel.setExternResource(wrapper.getWrapperOwner().getExternResource());
	    editPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
	    editPanel.setHTMLProfile(wrapper.getElement().getEditorProfile());
		if(wrapper.getWrapperOwner()!=null)
		{
			WrapperOwner wo=wrapper.getWrapperOwner();
		   // The owner must be a VisualHtmlFramePanel, since the cast throws for any other owner.
		   VisualHtmlFramePanel vp=(VisualHtmlFramePanel)wo;
		   XMLNode scriptNode=(XMLNode)wrapper.getWrappedObject();
		   editPanel.setScriptNode(scriptNode);
		   editPanel.setFunctionNode(vp.getJSFunctionNode());
		   XMLNode jspNode=scriptNode.getParent();
		   // Walks up from the script node to its nearest ancestor named jsp, so the wrapped node
		   // is expected to sit below such an element.
		   while (!jspNode.getNodeName().equals("jsp")) {
			   jspNode=jspNode.getParent();
		   }
		   editPanel.setJSPNode(jspNode);
		}
		Composite composite = new Composite(dialog ,SWT.NONE);
	    composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout2= new GridLayout();
		gridLayout2.makeColumnsEqualWidth = true;
		gridLayout2.numColumns = 2;
		composite.setLayout(gridLayout2);
		Button okButton = new Button(composite, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				dialog.dispose();
				result = editWrapper;
			}
		});
		GridData okData = new GridData();
		okData.horizontalAlignment = SWT.END ;
		okData.widthHint = 120;
		okButton.setText(Messages.getString("XMLObjectEditor.OK_1")); //$NON-NLS-1$
		okButton.setLayoutData(okData);
		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				dialog.dispose();
				result = null;
			}
		});
		cancelButton.setText(Messages.getString("XMLObjectEditor.Cancel_2")); //$NON-NLS-1$
		GridData cancelData = new GridData();
		cancelData.horizontalAlignment = SWT.END ;
		cancelData.widthHint = 120;
		cancelButton.setLayoutData(cancelData);
		Rectangle rect = shell.getDisplay().getBounds();
		// Centers across and sets the top a third of the spare height down: a 1920x1080 display
		// gives x = (1920-680)/2 = 620 and y = (1080-511)/3 = 189.
		rect.x = (rect.width -680) /2;
		rect.y = (rect.height -511) /3;//垂直位置趋于第三分割线，不在中间
		rect.width = 680;
		rect.height = 511;  
		dialog.setBounds(rect);
		dialog.open();
		Display display=shell.getDisplay();
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		node.removeContentChangedListener(this);
		return result;
	}

	public boolean isChanged() {
		
		return changed;
	}

	public void contentChanged(ContentChangedEvent event) {
		changed=true;
	}

}
