/*
 * Shows a small modal window that edits the "id" and "dstDataName" attributes of one XMLNode
 * through two text boxes. The constructor reads both attributes, createContents puts them into the
 * boxes, and open runs the event loop until the shell is disposed. OK copies the edited text into
 * the fields and back into the node, sets the confirm flag and closes the window. Cancel or the
 * close box leave the node as it was. Callers read getConfirm, getServiceId and getDestServiceId
 * after open returns.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * Title: MapDialog.java
 * </p>
 * <p>
 * Description: 增加映射项
 * </p>
 */

public class MapDialog extends Dialog {

    /**
     * Second-row text box for the Context data name; its text is read only when OK is pressed.
     */
    Text destSerText;
    Text serText;
    protected Object result;
    protected Shell shell;
    /**
     * Start as the node's attribute values. OK overwrites them with the edited text, so the
     * getters return the original values unless OK was pressed.
     */
    String id;
    String dstDataName;
    // 编辑的节点
    XMLNode node = null;
    // 是否确认
    boolean confirm = false;

    /**
     * Attributes are read here, before any widget exists, so that createContents can fill the text
     * boxes with them.
     */
    public MapDialog(Shell parent, int style, XMLNode node) {
        super(parent, style);
        this.node = node;
        id = node.getAttrValue("id");
        dstDataName = node.getAttrValue("dstDataName");
    }

    /**
     * Open the dialog.
     * 
     * @return the result
     */
    public Object open() {
        // The shell only exists after createContents, so that call has to come before shell.open.
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Blocks the caller until OK, Cancel or the close box disposes the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents() {
        // Application-modal. The two-column grid puts each label to the left of its text box, and
        // the two buttons share the last row.
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.BORDER);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        shell.setLayout(gridLayout);
        shell.setBackground(SWTResourceManager.getColor(240, 240, 240));
        shell.setSize(500, 115);
        shell.setText("数据映射定义");

        Label serviceidLabel = new Label(shell, SWT.NONE);
        serviceidLabel.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "icons/tag_red.png"));
        serviceidLabel.setBackground(SWTResourceManager.getColor(240, 240, 240));
        serviceidLabel.setAlignment(SWT.CENTER);
        serviceidLabel.setText("页面数据名称");

        serText = new Text(shell, SWT.BORDER);
        serText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        serText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        serText.setText(id);

        Label destserviceidLabel = new Label(shell, SWT.NONE);
        destserviceidLabel.setBackground(SWTResourceManager.getColor(240, 240, 240));
        destserviceidLabel.setAlignment(SWT.CENTER);
        destserviceidLabel.setText("Context数据名称");

        destSerText = new Text(shell, SWT.BORDER);
        destSerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        destSerText.setText(dstDataName);

        // OK reads both boxes before dispose, because disposed Text widgets can no longer be read.
        Button button = new Button(shell, SWT.NONE);
        button.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                confirm = true;
                id = serText.getText();
                dstDataName = destSerText.getText();
                node.setAttrValue("id", id);
                node.setAttrValue("dstDataName", dstDataName);
                dispose();

            }
        });
        button.setText("确定");

        Button button_1 = new Button(shell, SWT.NONE);
        button_1.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Cancel leaves the node untouched. confirm starts as false, so it is true only
                // after OK is pressed.
                confirm = false;
                shell.dispose();
            }
        });
        button_1.setText("取消");
    }

    public String getServiceId() {
        return id;
    }

    public String getDestServiceId() {
        return dstDataName;
    }

    /**
     * Disposing the shell ends the event loop in open, which then returns.
     */
    public void dispose() {
        shell.dispose();
    }

    public boolean getConfirm() {
        return confirm;
    }
}
