/*
 * Opens a modal dialog that edits the pattern stored on a wrapped XMLNode using an
 * ExternalizeStringPatternEditPanel, and returns the Wrapper after OK or null after Cancel.
 * editObject registers this object as a content-changed listener on the node and fills the panel
 * from the node. It then spins the display's event loop until a button disposes the shell, removes
 * the listener, and returns result. OK pushes the panel's values into the node's attributes before
 * closing. Any content event seen in the meantime raises changed, which isChanged() reports.
 */
package com.obmerex.ide.editor.objectEditor;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.ExternalizeStringPatternEditPanel;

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

public class ExternalPatternEditor implements ObjectEditor, ContentChangedListener {
    /**
     * Keeps its value from a previous call until a button listener overwrites it.
     */
    Object result = null;
    Wrapper editWrapper;
    private boolean changed = false;

    public Object editObject(Wrapper attributeObject, Shell parent, String title) {
        editWrapper = attributeObject;
        // Throws ClassCastException here, before any listener or window exists, if the wrapper
        // holds something other than an XMLNode.
        final XMLNode oneXMLObject = (XMLNode) attributeObject.getWrappedObject();
        oneXMLObject.addContentChangedListener(this, null, 0);
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        GridLayout gridLayout = new GridLayout();
        shell.setLayout(gridLayout);
        if (title != null) {
            shell.setText(title);
        }
        // Final copy of shell so the anonymous listeners below can capture it.
        final Shell dialogShell = shell;
        final ExternalizeStringPatternEditPanel editPanel = new ExternalizeStringPatternEditPanel(shell, SWT.NONE);
        editPanel.setXMLNode((XMLNode) attributeObject.getWrappedObject());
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
                // Copies the panel's values onto the wrapped node's attributes before dispose()
                // destroys the widgets.
                editPanel.setValueToXMLNodeAttr((XMLNode) editWrapper.getWrappedObject());
                dialogShell.dispose();
                // Assigned after dispose() yet still seen by editObject, because the loop only
                // rechecks isDisposed() after this listener returns from readAndDispatch().
                result = editWrapper;
            }
        });
        GridData okGridData = new GridData();
        okGridData.horizontalAlignment = GridData.END;
        okGridData.widthHint = 120;
        ok.setText(Messages.getString("ExternalPatternEditor.OK_1"));//$NON-NLS-1$
        ok.setLayoutData(okGridData);

        Button cancel = new Button(buttonPanel, SWT.NONE);
        cancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                dialogShell.dispose();
                result = null;
            }
        });
        cancel.setText(Messages.getString("ExternalPatternEditor.Cancel_2"));//$NON-NLS-1$
        GridData cancelGridData = new GridData();
        cancelGridData.horizontalAlignment = GridData.END;
        cancelGridData.widthHint = 120;
        cancel.setLayoutData(cancelGridData);

        Rectangle bounds = shell.getDisplay().getBounds();
        // For a 470x400 window on a 1920x1080 display, x = (1920-470)/2 = 725 and y = (1080-400)/3
        // = 226 by integer division, which centres it across and places it a third of the way
        // down.
        bounds.x = (bounds.width - 470) / 2;
        bounds.y = (bounds.height - 400) / 3;
        bounds.width = 470;
        bounds.height = 400;
        shell.setBounds(bounds);
        shell.open();

        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        // Runs only after the shell is disposed, so changed reflects events from the whole time
        // the dialog was open.
        oneXMLObject.removeContentChangedListener(this);
        return result;
    }

    /**
     * True once any content change has been seen since this instance first subscribed.
     */
    public boolean isChanged() {
        return changed;
    }

    public void contentChanged(ContentChangedEvent event) {
        changed = true;
    }
}
