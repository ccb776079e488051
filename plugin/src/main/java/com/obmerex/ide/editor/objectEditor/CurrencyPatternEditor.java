/*
 * Edits the currency pattern stored in a wrapped XMLNode through a modal dialog and returns the
 * same Wrapper on OK, or null on Cancel. editObject subscribes this object to the node's
 * content-changed events, loads the node into a CurrencyPatternEditPanel, and pumps events until
 * the shell is disposed. OK copies the panel's values back into the node before closing. Any event
 * received while subscribed sets the flag that isChanged() reports, and nothing here clears it, so
 * it stays true across later calls on the same instance.
 */
package com.obmerex.ide.editor.objectEditor;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.CurrencyPatternEditPanel;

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

public class CurrencyPatternEditor implements ObjectEditor, ContentChangedListener {
    Object result = null;
    Wrapper editWrapper;
    private boolean changed = false;

    public Object editObject(Wrapper object, Shell parent, String title) {
        editWrapper = object;
        // The wrapped object must be an XMLNode; anything else throws ClassCastException before
        // any window is created.
        final XMLNode oneXMLObject = (XMLNode) object.getWrappedObject();
        // Subscribed before the dialog opens, so any content change the node raises while the
        // dialog is up marks changed.
        oneXMLObject.addContentChangedListener(this, null, 0);
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        GridLayout gridLayout = new GridLayout();
        shell.setLayout(gridLayout);
        if (title != null) {
            shell.setText(title);
        }
        // Anonymous listeners can only capture final locals, hence this final alias of shell.
        final Shell dialogShell = shell;
        final CurrencyPatternEditPanel editPanel = new CurrencyPatternEditPanel(shell, SWT.NONE);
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
                // editWrapper is the same object passed in, so this writes into the node the panel
                // was loaded from.
                editPanel.setValueToXMLContent((XMLNode) editWrapper.getWrappedObject());
                result = editWrapper;
                dialogShell.dispose();
            }
        });
        GridData okGridData = new GridData();
        okGridData.horizontalAlignment = GridData.END;
        okGridData.widthHint = 120;
        ok.setText(Messages.getString("CurrencyPatternEditor.OK_1"));//$NON-NLS-1$
        ok.setLayoutData(okGridData);

        Button cancel = new Button(buttonPanel, SWT.NONE);
        cancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Cancel skips the write-back and only ends the loop.
                dialogShell.dispose();
                result = null;
            }
        });
        cancel.setText(Messages.getString("CurrencyPatternEditor.Cancel_2"));//$NON-NLS-1$
        GridData cancelGridData = new GridData();
        cancelGridData.horizontalAlignment = GridData.END;
        cancelGridData.widthHint = 120;
        cancel.setLayoutData(cancelGridData);

        Rectangle bounds = shell.getDisplay().getBounds();
        // Places the 260x290 window centred across and a third down: on 1920x1080, x =
        // (1920-260)/2 = 830 and y = (1080-290)/3 = 263 after integer division.
        bounds.x = (bounds.width - 260) / 2;
        bounds.y = (bounds.height - 290) / 3;
        bounds.width = 260;
        bounds.height = 290;
        shell.setBounds(bounds);
        shell.open();

        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        // Unsubscribes once the shell is gone, so later edits of the node no longer touch changed.
        oneXMLObject.removeContentChangedListener(this);
        return result;
    }

    public boolean isChanged() {
        return changed;
    }

    public void contentChanged(ContentChangedEvent event) {
        changed = true;
    }
}
