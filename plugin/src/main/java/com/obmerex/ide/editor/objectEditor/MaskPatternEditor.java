/*
 * Opens a modal dialog that edits a mask pattern held in a wrapped XML node and blocks until the
 * dialog closes. The panel is loaded from the node. Only the OK handler copies the panel's values
 * back into the node before returning the wrapper, and Cancel returns null without that copy.
 * While the dialog is open the editor listens to the node, so content changes set the flag
 * isChanged reports.
 */
package com.obmerex.ide.editor.objectEditor;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.MaskPatternEditPanel;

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

public class MaskPatternEditor implements ObjectEditor, ContentChangedListener
{
	/**
	 * Holds the value editObject returns; the button handlers write it and it is read after the
	 * loop.
	 */
	Object result = null;
	Wrapper editWrapper;
	private boolean changed = false;
	public MaskPatternEditor()
	{
	}
	public Object editObject(Wrapper wrapper, Shell shell, String title)
	{
		editWrapper = wrapper;
		final XMLNode node = (XMLNode) wrapper.getWrappedObject();
		// Attached before the panel touches the node, so if the write-back on OK fires a content
		// change it reaches contentChanged.
		node.addContentChangedListener(this, null, 0);
		final Shell dialog = new Shell(shell, SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		GridLayout gridLayout = new GridLayout();
		dialog.setLayout(gridLayout);
		if (title != null)
			dialog.setText(title);

		final MaskPatternEditPanel editPanel = new MaskPatternEditPanel(dialog, SWT.NONE);
		// Fills the panel's widgets from the node; edits stay in those widgets until OK copies
		// them back.
		editPanel.setXMLContent((XMLNode) wrapper.getWrappedObject());
		editPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite composite = new Composite(dialog, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.makeColumnsEqualWidth = true;
		gridLayout2.numColumns = 2;
		composite.setLayout(gridLayout2);
		Button okButton = new Button(composite, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Runs before dispose, while the panel's widgets still exist. The result is seen by
				// the caller, because the event loop checks isDisposed only after this handler returns.
				editPanel.setValueToXMLContent((XMLNode) editWrapper.getWrappedObject());
				result = editWrapper;
				dialog.dispose();
			}
		});
		GridData okData = new GridData();
		okData.horizontalAlignment = SWT.END;
		okData.widthHint = 120;
		okButton.setText(Messages.getString("MaskPatternEditor.OK_1")); //$NON-NLS-1$
		okButton.setLayoutData(okData);
		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				dialog.dispose();
				result = null;
			}
		});
		cancelButton.setText(Messages.getString("MaskPatternEditor.Cancel_2")); //$NON-NLS-1$
		GridData cancelData = new GridData();
		cancelData.horizontalAlignment = SWT.END;
		cancelData.widthHint = 120;
		cancelButton.setLayoutData(cancelData);
		Rectangle rect = shell.getDisplay().getBounds();
		// Places a 410x250 dialog centered across and a third of the spare height down: a
		// 1920x1080 display gives x = (1920-410)/2 = 755 and y = (1080-250)/3 = 276.
		rect.x = (rect.width - 410) / 2;
		rect.y = (rect.height - 250) / 3;
		rect.width = 410;
		rect.height = 250;
		dialog.setBounds(rect);
		dialog.open();		
		Display display = shell.getDisplay();
		while (!dialog.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		// Removed after the loop, so later node changes no longer set changed.
		node.removeContentChangedListener(this);
		return result;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void contentChanged(ContentChangedEvent event)
	{
		changed = true;
	}

}
