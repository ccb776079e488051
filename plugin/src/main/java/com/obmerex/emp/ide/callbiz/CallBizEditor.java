/*
 * Shows the XMLNode wrapped by the given Wrapper in a modal, resizable dialog that holds a
 * CallBizPanel, and returns that same node once the dialog closes. While the dialog is open, the
 * editor listens for content changes on the node and records them in a flag that isChanged
 * reports. The panel's dispose listener writes the widget state back into the node before the
 * event loop ends.
 */
package com.obmerex.emp.ide.callbiz;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CallBizEditor implements ObjectEditor,ContentChangedListener {
    
    private CallBizPanel callBizPanel = null;
    /**
     * Set by any content-change event and never reset here, so a later session on the same
     * instance still reports true.
     */
    private boolean changed = false;
    private IProject project = null;
    
    public Object editObject(Wrapper wrapper, Shell shell, String title) {
        Shell dialog = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        dialog.setLayout(new FillLayout());
        if (title != null) {
            dialog.setText(title);
        }
        project = wrapper.getElement().getEditorProfile().getProject();
        XMLNode node = (XMLNode) wrapper.getWrappedObject();
        callBizPanel = new CallBizPanel(dialog, SWT.NONE,project, node);        
        // Disposal happens as the dialog closes, so saveTree writes the operation and mappings
        // into the node before editObject returns it.
        callBizPanel.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e) {
                callBizPanel.saveTree();
            }
        });
        // Registered only while the dialog runs and removed right after the loop, so changes made
        // outside the dialog do not set the flag.
        node.addContentChangedListener(this, null, 0);
        dialog.open();
        Display display = shell.getDisplay();
        // A nested SWT event loop makes editObject block until the user closes the dialog.
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        node.removeContentChangedListener(this);
        return node;
    }
    
    public boolean isChanged() {
        return changed;
    }
    
    public void contentChanged(ContentChangedEvent event) {
        changed = true;
    }

}
