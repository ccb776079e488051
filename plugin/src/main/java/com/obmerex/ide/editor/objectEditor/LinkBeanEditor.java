/*
 * Opens a modal dialog that edits a wrapped link-bean XML node in a LinkBeanEditPanel and blocks
 * until the dialog closes. When the wrapper has an owner, the panel gets the owner's data
 * dictionary, profiles, root path and function node, plus the node's parent as view content and
 * the datas child of a higher ancestor. OK lets the panel finish and returns the wrapper, while
 * Cancel returns null. Node content changes during the dialog set the flag isChanged reports.
 */
package com.obmerex.ide.editor.objectEditor;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.LinkBeanEditPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualTellerFramePanel;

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

public class LinkBeanEditor  implements ObjectEditor,ContentChangedListener {
	Object result=null;
	Wrapper editWrapper;
	private boolean changed=false;
	public LinkBeanEditor()
	{
	}
	public Object editObject(Wrapper wrapper,Shell shell,String title)
	{
		editWrapper=wrapper;
		final XMLNode node=(XMLNode)wrapper.getWrappedObject();
		// Stays attached for the whole dialog, so any content change on the node before the loop
		// ends sets changed.
		node.addContentChangedListener(this,null,0);
		
		final Shell dialog=new Shell(shell,SWT.CLOSE|SWT.APPLICATION_MODAL|SWT.BORDER|SWT.TITLE|SWT.RESIZE);
		
		GridLayout gridLayout=new GridLayout();
	    dialog.setLayout(gridLayout);

	    if(title!=null)
	    	dialog.setText(title);
	    final LinkBeanEditPanel editPanel=new LinkBeanEditPanel(dialog,SWT.NONE);
	    editPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		if(wrapper.getWrapperOwner()!=null)
		{
			WrapperOwner wo=wrapper.getWrapperOwner();
		   editPanel.setDataDictionary(wo.getDataDictionary());
		   // The owner must be a VisualTellerFramePanel; the cast throws for any other owner.
		   VisualTellerFramePanel vp=(VisualTellerFramePanel)wo;
		   EditorProfile profile=vp.getEditorProfile();
		   editPanel.setViewEditorProfile(profile);
		   XMLNode linkBeanNode=(XMLNode)wrapper.getWrappedObject();
		   editPanel.setViewXMLContent(linkBeanNode.getParent());
		   editPanel.setRootPath(vp.getRootPath());
		   editPanel.setFunctionProfile(vp.getFunctionProfile());
		   editPanel.setFunctionNode(vp.getFunctionNode());
		   // Goes five levels up from the link-bean node to reach the node whose datas child is
		   // passed to the panel, so the XML must be at least that deep.
		   XMLNode trxNode=((linkBeanNode.getParent()).getParent()).getParent().getParent().getParent();
		   editPanel.setTrxDataNode(trxNode.getChild("datas"));
		   editPanel.setLinkBeanNode(linkBeanNode);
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
				// Called before dispose so the panel still has its widgets when it finishes;
				// Cancel skips this call.
				editPanel.doFinalize();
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
		// Uses a 600x480 box placed centered across and a third of the spare height down: a
		// 1920x1080 display gives x = (1920-600)/2 = 660 and y = (1080-480)/3 = 200.
		rect.x = (rect.width -600) /2;
		rect.y = (rect.height -480) /3;
		rect.width = 600;
		rect.height = 480;  
		dialog.setBounds(rect);
		dialog.open();
		Display display=shell.getDisplay();
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Unregistered only after either button has disposed the dialog, so later node changes no
		// longer set changed.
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
