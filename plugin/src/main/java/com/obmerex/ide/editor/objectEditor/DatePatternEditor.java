/*
 * Edits a date pattern held in a wrapped XMLNode through a modal DatePatternEditPanel dialog;
 * editObject returns the caller's Wrapper after OK and null after Cancel. The node is loaded into
 * the panel when the dialog is built. Its values are written back only in the OK handler, after
 * which the shell is disposed and the local event loop in editObject ends. While the dialog runs,
 * this object listens for content-changed events on the node; each one sets changed, which
 * isChanged() exposes and which no method here resets.
 */
package com.obmerex.ide.editor.objectEditor;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.DatePatternEditPanel;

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

public class DatePatternEditor implements ObjectEditor, ContentChangedListener {
    /**
     * Set by the button listeners and read by editObject after the loop; it keeps its last value
     * between calls.
     */
    Object result = null;
    Wrapper editWrapper;
    /**
     * Only ever set to true, by contentChanged.
     */
    private boolean changed = false;

    public Object editObject(Wrapper object, Shell parent, String title) {
        editWrapper = object;
        final XMLNode oneXMLObject = (XMLNode) object.getWrappedObject();
        oneXMLObject.addContentChangedListener(this, null, 0);

        // APPLICATION_MODAL keeps other windows of the application from taking input while this
        // one is open.
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        GridLayout gridLayout = new GridLayout();
        shell.setLayout(gridLayout);
        if (title != null) {
            shell.setText(title);
        }

        final Shell dialogShell = shell;
        final DatePatternEditPanel editPanel = new DatePatternEditPanel(shell, SWT.NONE);
        editPanel.setXMLContent((XMLNode) object.getWrappedObject());
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        editPanel.setLayoutData(gridData);

        Composite buttonPanel = new Composite(shell, SWT.NONE);
        GridData gridData2 = new GridData(GridData.HORIZONTAL_ALIGN_END);
        buttonPanel.setLayoutData(gridData2);
        GridLayout gridLayout2 = new GridLayout();
        gridLayout2.makeColumnsEqualWidth = true;
        gridLayout2.numColumns = 2;
        buttonPanel.setLayout(gridLayout2);

        Button ok = new Button(buttonPanel, SWT.NONE);
        ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Writes the panel's values into the very node loaded above, since editWrapper
                // holds the wrapper passed in.
                editPanel.setValueToXMLContent((XMLNode) editWrapper.getWrappedObject());
                // Returning the wrapper itself lets callers tell OK from Cancel by a null check.
                result = editWrapper;
                dialogShell.dispose();
            }
        });
        GridData okGridData = new GridData();
        okGridData.horizontalAlignment = SWT.END;
        okGridData.widthHint = 120;
        ok.setText(Messages.getString("MaskPatternEditor.OK_1"));//$NON-NLS-1$
        ok.setLayoutData(okGridData);

        Button cancel = new Button(buttonPanel, SWT.NONE);
        cancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                dialogShell.dispose();
                result = null;
            }
        });
        cancel.setText(Messages.getString("MaskPatternEditor.Cancel_2"));//$NON-NLS-1$
        GridData cancelGridData = new GridData();
        cancelGridData.horizontalAlignment = SWT.END;
        cancelGridData.widthHint = 120;
        cancel.setLayoutData(cancelGridData);

        Rectangle bounds = shell.getDisplay().getBounds();
        // Sizes the window 350x240, centred horizontally and a third of the way down: on a
        // 1366x768 display, x = (1366-350)/2 = 508 and y = (768-240)/3 = 176.
        bounds.x = (bounds.width - 350) / 2;
        bounds.y = (bounds.height - 240) / 3;
        bounds.width = 350;
        bounds.height = 240;
        shell.setBounds(bounds);
        shell.open();

        Display display = parent.getDisplay();
        // Blocks here until the OK or Cancel listener disposes the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        // Detaches the listener so the node stops reporting to this editor once editObject
        // returns.
        oneXMLObject.removeContentChangedListener(this);
        return result;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * The event's details are ignored; any change counts.
     */
    public void contentChanged(ContentChangedEvent event) {
        changed = true;
    }
}
