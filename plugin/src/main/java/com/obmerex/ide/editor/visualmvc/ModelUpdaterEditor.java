/*
 * Opens a modal, resizable dialog that edits the XML node held by a wrapper through a
 * ModelUpdaterPanel. Before the content loads, the panel gets the wrapper owner's data dictionary,
 * an editor profile for the owner's project and the owner's root path. While the dialog is open,
 * the editor listens for content changes on the node, so isChanged can report edits afterwards.
 * editObject blocks in its own event loop and returns the wrapper after OK, or null after Cancel
 * or a failed load.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editorprofile.EditorProfile;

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

public class ModelUpdaterEditor implements ObjectEditor, ContentChangedListener{
	Object result = null;
	Wrapper editWrapper = null;

	public ModelUpdaterEditor() {
		super();
	}
	public Object editObject(Wrapper wrapper, final Shell parent, String title){
		// Kept in a field so the OK handler, which runs later from the event loop, can return it.
		editWrapper = wrapper;
		final XMLNode node = (XMLNode)wrapper.getWrappedObject();
		
		final Shell dialogShell = new Shell(parent, SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL
					|SWT.RESIZE);

		dialogShell.setLayout(new GridLayout());
		
		if(title != null)
			dialogShell.setText(title);
		
		ModelUpdaterPanel modelPanel = new ModelUpdaterPanel(dialogShell, SWT.NONE);
		modelPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		if(wrapper.getWrapperOwner() != null){
			WrapperOwner wo = wrapper.getWrapperOwner();
			modelPanel.setDataDictionary(wo.getDataDictionary());
			
			// Any failure while resolving the project or its profile is ignored, and the panel
			// then has no dictionary editor profile.
			try{
				IProject project = ((MVCVisualPanel)wo).getProject();
				EditorProfile profile =  IDEProfile.getEditorProfile(project, 1);
				modelPanel.setDataDictionaryEditorProfile(profile);
			}catch(Exception e){}
			
			if(wo instanceof MVCVisualPanel){
				MVCVisualPanel panel = (MVCVisualPanel)wo;
				modelPanel.setRootPath(panel.getRootPath());
			}
		}
		
		// Registered before the content loads and removed on both the failure return and the
		// normal return, so the node holds this listener only while the dialog exists.
		node.addContentChangedListener(this, null, 0);
		
		try{
			modelPanel.setXMLContent(node);
		}catch(Exception e){
			e.printStackTrace();
			node.removeContentChangedListener(this);
			dialogShell.dispose();
			return null;
		}
		
		Composite buttonComposite = new Composite(dialogShell, SWT.NONE);
		GridData buttonCompositeData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonComposite.setLayoutData(buttonCompositeData);
		GridLayout buttonCompositeLayout = new GridLayout();
		buttonCompositeLayout.makeColumnsEqualWidth = true;
		buttonCompositeLayout.numColumns = 2;
		buttonComposite.setLayout(buttonCompositeLayout);
		
		Button okButton = new Button(buttonComposite, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Disposing the shell ends the loop in editObject. The result is assigned in the
				// same handler, before the loop can check isDisposed again.
				dialogShell.dispose();
				result = editWrapper;
			}
		});
		GridData okButtonData = new GridData();
		okButtonData.horizontalAlignment = SWT.END;
		okButtonData.widthHint = 120;
		okButton.setText("OK");
		okButton.setLayoutData(okButtonData);
		Button cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				dialogShell.dispose();
				result = null;
			}
		});
		cancelButton.setText("Cancel");
		GridData cancelButtonData = new GridData();
		cancelButtonData.horizontalAlignment = SWT.END;
		cancelButtonData.widthHint = 120;
		cancelButton.setLayoutData(cancelButtonData);
		
		// Centres a fixed 680 by 400 window horizontally and places it a third of the way down. On
		// a 1920 by 1080 display, x = (1920-680)/2 = 620 and y = (1080-400)/3 = 226.
		Rectangle rect = parent.getDisplay().getBounds();
		rect.x = (rect.width - 680) / 2;
		rect.y = (rect.height - 400) / 3;
		rect.width = 680;
		rect.height = 400;
		
		dialogShell.setBounds(rect);
		dialogShell.open();
		Display display = parent.getDisplay();
		// Keeps editObject from returning until the shell is disposed by OK, Cancel or closing the
		// window.
		while (!dialogShell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		
		node.removeContentChangedListener(this);
		
		return result;
	}
	
	/**
	 * Set by contentChanged once the node reports any change; nothing in this class sets it back
	 * to false.
	 */
	private boolean changed = false;
	
	public boolean isChanged(){
		return changed;
	}
	
	//@see com.obmerex.ide.editor.ContentChangedListener
	public void contentChanged(ContentChangedEvent event){
		changed = true;
	}	
	
}
