/*
 * Opens a modal dialog that edits a wrapper's nested "flow" XML child in a VisualFlowFramePanel,
 * with OK and Cancel buttons. editObject works on a clone of the element's editor profile, runs
 * its own event loop until the shell is disposed, and returns the wrapper on OK or null on Cancel.
 * While the dialog is open, this object listens for content changes on the wrapped node, so
 * isChanged reports whether anything was edited.
 */
package com.obmerex.emp.ide.biz.subflow;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editor.visualflow.VisualFlowFramePanel;
import com.obmerex.ide.editor.visualmvc.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.refactor.IDEClassRefactor;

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

public class SubFlowEditor implements ObjectEditor, ContentChangedListener
{
    Object result = null;

    Wrapper editWrapper;

    /**
     * Set by contentChanged and never reset, so it stays true for later calls on the same
     * instance.
     */
    private boolean changed = false;

    public Object editObject(final Wrapper wrapper, Shell parentShell, String dialogName)
    {
        // Application-modal and resizable, so the parent shell is blocked until the loop below
        // ends.
        final Shell shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setLayout(new GridLayout());

        shell.setText(wrapper.getElement().getLabel() + "-子流程编辑");

        final VisualFlowFramePanel flowPanel = new VisualFlowFramePanel(shell, SWT.NONE);
        flowPanel.isPop = true;
        flowPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The panel and the refactor step use a clone rather than the element's own profile.
        EditorProfile profile = (EditorProfile) wrapper.getElement().getEditorProfile().clone();
        IProject project = profile.getProject();
        Element element = wrapper.getElement();
        try
        {
            // A non-empty "class" attribute on the wrapper wins over the element's implementation
            // class. Failures in the refactor step are ignored and the dialog still opens.
            String className = wrapper.getAttrValue("class");
            if (className == null || className.length() == 0)
            {
                className = element.getImplClass();
            }
            element = IDEClassRefactor.updateElementWithChild(project, element, className, profile);

        }
        catch (Exception e)
        {

        }
        try
        {
            flowPanel.setEditorProfile(profile);

            // The panel edits the node's "flow" child. If setup throws, the dialog still opens
            // with whatever the panel has.
            flowPanel.setXMLContent(((XMLNode) wrapper.getWrappedObject()).getChild("flow"));
        }
        catch (Exception ex)
        {

        }

        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        GridLayout gridLayout = new GridLayout();
        gridLayout.makeColumnsEqualWidth = true;
        gridLayout.numColumns = 2;
        composite.setLayout(gridLayout);

        Button button = new Button(composite, SWT.NONE);
        button.addSelectionListener(new SelectionAdapter()
        {
            // Runs inside readAndDispatch, so result is assigned before the loop below sees the
            // disposed shell and returns it.
            public void widgetSelected(SelectionEvent e)
            {
                try
                {
                    shell.dispose();

                    shell.dispose();
                    result = editWrapper;

                }
                catch (Throwable e1)
                {
                    e1.printStackTrace();
                }
            }
        });
        GridData gridData_2 = new GridData();
        gridData_2.horizontalAlignment = SWT.END;
        gridData_2.widthHint = 120;
        button.setText(Messages.getString("XMLObjectEditor.OK_1")); //$NON-NLS-1$
        button.setLayoutData(gridData_2);

        Button button_1 = new Button(composite, SWT.NONE);

        button_1.addSelectionListener(new SelectionAdapter()
        {
            // Cancel returns null. Closing with the title bar sets nothing here, so the current
            // result is returned.
            public void widgetSelected(SelectionEvent e)
            {
                try
                {
                    shell.dispose();
                    result = null;
                }
                catch (Throwable e1)
                {
                    e1.printStackTrace();
                }
            }
        });

        button_1.setText(Messages.getString("XMLObjectEditor.Cancel_2")); //$NON-NLS-1$
        GridData gridData_3 = new GridData();
        gridData_3.horizontalAlignment = SWT.END;
        gridData_3.widthHint = 120;
        button_1.setLayoutData(gridData_3);
        // Centers an 800x600 dialog horizontally and places its top at a third of the spare
        // height. Example: a 1920x1080 display gives x=560 and y=160.
        Rectangle rect = parentShell.getDisplay().getBounds();

        int width = 800;
        int height = 600;

        rect.x = (rect.width - width) / 2;
        rect.y = (rect.height - height) / 3;
        rect.width = width;
        rect.height = height;

        shell.setBounds(rect);

        // Stored before opening so the OK handler can return it.
        editWrapper = wrapper;
        XMLNode node = (XMLNode) wrapper.getWrappedObject();
        // Added before the loop and removed after it, so only changes made while the dialog is
        // open set the changed flag.
        node.addContentChangedListener(this, null, 0);
        shell.open();
        // block until the dialog is closed
        Display display = parentShell.getDisplay();
        // Standard SWT modal loop: dispatch events and sleep when idle until a button disposes the
        // shell.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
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
