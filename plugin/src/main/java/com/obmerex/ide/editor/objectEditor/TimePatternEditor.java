/*
 * Opens a modal dialog that edits the XML node held by the given wrapper through a time-pattern
 * panel, and blocks until the dialog is disposed. While the dialog is open, this object listens
 * for content changes on the node, and any change sets the flag that isChanged reports. OK copies
 * the panel's values into the node and returns the wrapper, while Cancel sets the result to null.
 */
package com.obmerex.ide.editor.objectEditor;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.TimePatternEditPanel;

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

/**
 * 时间模式编辑器
 */
public class TimePatternEditor  implements ObjectEditor ,ContentChangedListener {

	/**
	 * Value returned by editObject: OK sets it to the wrapper and Cancel sets it to null, and it
	 * is read only after the event loop ends.
	 */
	Object result = null;
	Wrapper editWrapper;
	/**
	 * Set by contentChanged and never reset here, so once true it stays true for this instance.
	 */
	private boolean changed = false;
	
	/**
	 * 编辑对象
	 */
	public Object editObject(Wrapper wrapper, Shell shell, String title) {
		
		editWrapper = wrapper;

		XMLNode node = (XMLNode)wrapper.getWrappedObject();
		// The listener is registered here and removed after the loop, so contentChanged only runs
		// while the dialog is open.
		node.addContentChangedListener(this, null, 0);
		
		final Shell dialog = new Shell(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		
		dialog.setLayout(new GridLayout());
		
		if (title != null)
			dialog.setText(title);

		final TimePatternEditPanel editPanel = new TimePatternEditPanel(dialog, SWT.NONE);
		
		editPanel.setXMLContent((XMLNode)wrapper.getWrappedObject());
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		editPanel.setLayoutData(gridData);
		
		Composite composite = new Composite(dialog, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		
		Button okButton = new Button(composite, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
						
				// The panel's values are copied into the node before dispose, because the panel's
				// widgets no longer exist once the dialog is disposed.
				editPanel.setValueToXMLContent((XMLNode)editWrapper.getWrappedObject());
				
				result = editWrapper;
			
				dialog.dispose();
		
			}
		});
		GridData buttonGridData = new GridData();
		buttonGridData.horizontalAlignment = SWT.CENTER;
		buttonGridData.widthHint = 120;
		okButton.setText(Messages.getString("MaskPatternEditor.OK_1")); //$NON-NLS-1$
		okButton.setLayoutData(buttonGridData);
		
		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				dialog.dispose();
				// Setting the result after dispose still works, because editObject reads it only
				// when the loop next checks isDisposed, after this handler returns.
				result = null;
			}
		});
		cancelButton.setText(Messages.getString("MaskPatternEditor.Cancel_2")); //$NON-NLS-1$
		buttonGridData = new GridData();
		buttonGridData.horizontalAlignment = SWT.CENTER;
		buttonGridData.widthHint = 120;
		cancelButton.setLayoutData(buttonGridData);
		
		Rectangle rect = shell.getDisplay().getBounds();
		// Centres the dialog horizontally with its top a third of the way down; on a 1920x1080
		// display, x = (1920-350)/2 = 785 and y = (1080-250)/3 = 276.
		rect.x = (rect.width - 350)/2;
		rect.y = (rect.height - 250)/3;
		rect.width = 350;
		rect.height = 250;
		dialog.setBounds(rect);
	
		dialog.open();
		Display display = shell.getDisplay();
		
		// This nested event loop makes editObject block until a button or the window trim disposes
		// the dialog; sleep waits when no events are pending.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()){
				display.sleep();
			}
	    }
		
		node.removeContentChangedListener(this);
		
		return result;
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Any content-change event on the node marks the edit as changed, whatever the event holds.
	 */
	public void contentChanged(ContentChangedEvent event) {
		changed = true;
	}
	
}
