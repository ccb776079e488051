/*
 * Shows a modal, resizable window around a JavaScriptFunctionEditPanel and blocks the caller in
 * open() until the window is disposed. It then returns the function node the panel reports as
 * selected when OK is pressed, or null on Cancel. A starting node set through setFunctionNode
 * before open() is loaded into the panel only when it is non-null. The button listeners write
 * result and dispose the shell, which ends the event loop in open(); closing the window by its
 * frame leaves result untouched, so a fresh instance returns null.
 */
package com.obmerex.ide.editor.javascript;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class JavaScriptFunctionSelectDialog extends Dialog {
    /**
     * Written by the OK and Cancel listeners and returned by open() once the event loop ends.
     */
    Object result;
    private XMLNode functionNode;
    private EditorProfile profile;
    private Shell shell;
    JavaScriptFunctionEditPanel functionPanel;

    /**
     * showOptionAttr is handed to the SWT Dialog as its style bits.
     */
    public JavaScriptFunctionSelectDialog(Shell parent, int showOptionAttr) {
        super (parent, showOptionAttr);
    }

    public JavaScriptFunctionSelectDialog(Shell parent) {
        this (parent, 0);
    }

    public void setFunctionNode(XMLNode functionNode) {
        this.functionNode = functionNode;
    }

    public void setProfile(EditorProfile profile) {
        this.profile = profile;
    }

    /**
     * Must run on the UI thread of the parent's display, because it builds widgets and pumps that
     * display's events until the shell is gone.
     */
    public Object open() {
        Shell parent = getParent();
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        GridLayout gridLayout = new GridLayout();
        shell.setLayout(gridLayout);
        shell.setText(Messages.getString("FunctionSelectDialog.Function_selection_1"));//$NON-NLS-1$

        functionPanel = new JavaScriptFunctionEditPanel(shell, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        functionPanel.setLayoutData(gridData);
        if (functionNode != null) {
            functionPanel.setXMLContent(functionNode);
        }

        Composite buttonPanel = new Composite(shell, SWT.NONE);
        GridData gridData2 = new GridData(GridData.HORIZONTAL_ALIGN_END);
        buttonPanel.setLayoutData(gridData2);
        GridLayout gridLayout2 = new GridLayout();
        gridLayout2.makeColumnsEqualWidth = true;
        gridLayout2.numColumns = 2;
        buttonPanel.setLayout(gridLayout2);

        Button ok = new Button(buttonPanel, SWT.NONE);
        GridData okGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        okGridData.widthHint = 80;
        ok.setLayoutData(okGridData);
        ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The selection is read before dispose(), because the panel's widgets are
                // destroyed with the shell.
                result = functionPanel.getSelectedFunctionNode();
                dispose();
            }
        });
        ok.setText(Messages.getString("FunctionSelectDialog.OK_2"));//$NON-NLS-1$

        Button cancel = new Button(buttonPanel, SWT.NONE);
        GridData cancelGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        cancelGridData.widthHint = 80;
        cancel.setLayoutData(cancelGridData);
        cancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                result = null;
                dispose();
            }
        });
        cancel.setText(Messages.getString("FunctionSelectDialog.Cancel_3"));//$NON-NLS-1$

        // Centres the 780x450 window horizontally and places it a third of the way down: on a
        // 1920x1080 display, x = (1920-780)/2 = 570 and y = (1080-450)/3 = 210.
        Rectangle bounds = shell.getDisplay().getBounds();
        bounds.x = (bounds.width - 780) / 2;
        bounds.y = (bounds.height - 450) / 3;
        bounds.width = 780;
        bounds.height = 450;
        shell.setBounds(bounds);
        shell.open();

        Display display = parent.getDisplay();
        // Dispatches events until a button listener disposes the shell; sleep() avoids spinning
        // when the queue is empty.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * shell is only assigned in open(), so calling this earlier fails with a NullPointerException.
     */
    public void dispose() {
        shell.dispose();
    }
}
