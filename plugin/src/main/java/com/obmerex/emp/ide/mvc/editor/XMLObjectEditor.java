/*
 * Shows a modal, resizable dialog that edits the XMLNode held in a Wrapper through an
 * XMLEditorFramePanel, and blocks until the dialog is disposed. editObject gives the panel a
 * cloned editor profile, the wrapper's element (reworked for its class attribute when one is set)
 * and, if the wrapper has an owner, the owner's data, then runs the SWT event loop itself. The OK
 * and Cancel handlers write the shared result field that editObject returns. While the dialog is
 * open, content changes on the node set the changed flag read by isChanged.
 */
package com.obmerex.emp.ide.mvc.editor;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editor.visualmvc.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.refactor.IDEClassRefactor;
import com.obmerex.ide.refactor.editor.XMLEditorFramePanel;

import org.eclipse.core.resources.IProject;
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

public class XMLObjectEditor implements ObjectEditor,ContentChangedListener {
	
	/**
	 * Instance field rather than a local because the anonymous button handlers assign it; OK
	 * stores the wrapper, Cancel stores null.
	 */
	Object result = null;
	Wrapper editWrapper;
	/**
	 * 
	 * @param wrapper the Wrapper hold the XMLNode	
	 * @param shell parent shell
	 * @param title dialog title
	 * @return the edited wrapper when confirmed with OK, otherwise null
	 */
	public Object editObject(Wrapper wrapper,Shell shell,String title) {
		
		
		final Shell dialog = new Shell(shell,SWT.APPLICATION_MODAL|SWT.RESIZE|SWT.DIALOG_TRIM);	
		dialog.setLayout(new GridLayout());
	
		if(title != null) {
			dialog.setText(title);
		}
		
		XMLEditorFramePanel xep = new XMLEditorFramePanel(dialog,SWT.NONE);
		
		xep.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL) );
		
		//clone the editorprofile
		EditorProfile ep = (EditorProfile) wrapper.getElement().getEditorProfile().clone();
		
		IProject project = ep.getProject();

		// Starts as the wrapper's own element and is replaced by what updateElementWithChild
		// returns only when the class attribute is non-empty; any exception there is swallowed and
		// the original element is kept.
		Element elem = wrapper.getElement();
		try{
			String className = wrapper.getAttrValue("class");
			if(className != null)
				className.length();
			if(className != null && className.length()>0){
				elem = IDEClassRefactor.updateElementWithChild(project,elem,className,ep);
			}
		}catch(Exception ex){
		}
		
		xep.setEditorProfile(ep);
		xep.setElement(elem);	
		XMLNode content = ( XMLNode)wrapper.getWrappedObject();
		xep.setXMLContent(content);
		
		//if the wrapper own a wrapperOwner, read the data
		if(wrapper.getWrapperOwner() != null){
			// Owner data reaches the panel only when the wrapper has an owner; without one these
			// five setters are never called.
			WrapperOwner wo = wrapper.getWrapperOwner();
			xep.setDataEditorProfile(wo.getDataEditorProfile());
			xep.setDataDictionary(wo.getDataDictionary());
			xep.setCommonServiceNode(wo.getCommonServiceNode());
			xep.setSelfDefineNode(wo.getSelfDefineNode());
			xep.setChannelSettings(wo.getChannelSettings());
		}
		
		Composite buttonGroup = new Composite(dialog,SWT.NONE);
		buttonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout bg_layout = new GridLayout(); 
		bg_layout.makeColumnsEqualWidth=true;
		bg_layout.numColumns =2;	
		buttonGroup.setLayout(bg_layout);
		
		final Button okButton = new Button(buttonGroup,SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				try {	
					dialog.dispose();
					dialog.dispose();		
					// The assignment after dispose still takes effect: the event loop re-checks
					// isDisposed only once this handler returns.
					result = editWrapper;
				} catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
		});

		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.END;
		gd.widthHint = 120;
		okButton.setText(Messages.getString("XMLObjectEditor.OK_1")); //$NON-NLS-1$
		okButton.setLayoutData(gd);
				
		Button cancelButton = new Button(buttonGroup,SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				try {
	
					dialog.dispose();
					result = null;
				} catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
		});
		cancelButton.setText(Messages.getString("XMLObjectEditor.Cancel_2")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalAlignment = SWT.END;
		gd.widthHint = 120;
		cancelButton.setLayoutData(gd);
		
		Rectangle monitor_bounds = shell.getDisplay().getBounds();
		Rectangle rect = monitor_bounds;
		// Centres a 680 by 400 dialog horizontally and places it a third of the way down; on a
		// 1920 by 1080 display x = (1920 - 680) / 2 = 620 and y = (1080 - 400) / 3 = 226.
		rect.x = (rect.width - 680)/2;
		rect.y=(rect.height-400)/3;
		rect.width = 680;
		rect.height = 400;
		
		dialog.setBounds(rect);
		

		this.editWrapper = wrapper;

		XMLNode xnode = ( XMLNode)wrapper.getWrappedObject();
		// Registered just before opening and removed right after the loop, so changes are counted
		// only while this dialog is showing.
		xnode.addContentChangedListener(this,null,0);
		
		dialog.open();
		Display tmp_display = shell.getDisplay();
		while(!dialog.isDisposed()) {
			 	
				// readAndDispatch returns false when no event is queued, and sleep then waits for
				// the next one instead of spinning.
				if(!tmp_display.readAndDispatch()) tmp_display.sleep(); 	
		}
	
		xnode.removeContentChangedListener(this);
		return result;
	}

	/**
	 * Set by contentChanged and never cleared by editObject, so it stays true once any session of
	 * this instance has changed the node.
	 */
	private boolean changed = false;
	
	public boolean isChanged(){
		return changed;
	}
	
	public void contentChanged(ContentChangedEvent event){
		changed = true;
	}
}
