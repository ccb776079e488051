/*
 * A modal SWT dialog that edits the attributes of a column XML node, or creates one. open builds
 * the widgets with createContents, prefills them from columnNode when it is set, then runs the
 * event loop until the shell is disposed. closeOk checks the three text fields, writes all four
 * values into columnNode and disposes the shell; closeCancel sets columnNode to null first.
 * Callers read columnNode once open returns.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TableColumnDefineDiaglog extends Dialog {

    /**
     * Holds the isSequence value; filled with true and false but editable, since no READ_ONLY
     * style is given.
     */
    private Combo isQuenceText;

    private Text dataTypeText;

    private Text dataNameText;

    private Text columnNameText;

    protected Object result;

    protected Shell shell;

    /**
     * Input and output of the dialog: a null node on entry makes closeOk create one, and cancel
     * leaves it null.
     */
    public XMLNode columnNode;

    /**
     * One-line message row for validation text; every edit in the three text fields clears it.
     */
    private Label desc;

    /**
     * aNode may be null, meaning a new column is being defined.
     */
    public TableColumnDefineDiaglog(Shell parent, int style, XMLNode aNode) {
        super(parent, style);
        columnNode = aNode;
    }

    public TableColumnDefineDiaglog(Shell parent) {
        this(parent, 0, null);
    }

    /**
     * Blocks until closeOk or closeCancel disposes the shell. createContents must run first
     * because it is what assigns shell.
     */
    public Object open() {
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return result;
    }

    protected void createContents() {
        // APPLICATION_MODAL keeps other windows from taking input while the dialog is open.
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setLayout(new FillLayout());
        shell.setLocation(300, 200);
        shell.setSize(237, 176);
        shell.setText("Table Column Define");

        Composite composite = new Composite(shell, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        // Two columns give one label and one field per row; the ok and cancel buttons then share a
        // row.
        gridLayout.numColumns = 2;
        composite.setLayout(gridLayout);

        Label label = new Label(composite, SWT.NONE);
        label.setText("列名");

        columnNameText = new Text(composite, SWT.BORDER);
        columnNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                desc.setText("");
            }
        });
        columnNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label label_1 = new Label(composite, SWT.NONE);
        label_1.setText("对应数据名");

        dataNameText = new Text(composite, SWT.BORDER);
        dataNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                desc.setText("");
            }
        });
        dataNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label label_2 = new Label(composite, SWT.NONE);
        label_2.setText("数据类型");

        dataTypeText = new Text(composite, SWT.BORDER);
        dataTypeText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                desc.setText("");
            }
        });
        dataTypeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label label_3 = new Label(composite, SWT.NONE);
        label_3.setText("排序字段");

        isQuenceText = new Combo(composite, SWT.NONE);
        isQuenceText.setItems(new String[] {"true", "false"});
        // Any typed text is accepted, so the value written may be something other than true or
        // false.
        isQuenceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Button okButton = new Button(composite, SWT.NONE);
        GridData gridData = new GridData();
        gridData.minimumWidth = 200;
        okButton.setLayoutData(gridData);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                closeOk();
            }
        });
        okButton.setText("ok");

        Button cancelButton = new Button(composite, SWT.NONE);
        cancelButton.setLayoutData(new GridData());
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                closeCancel();
            }
        });
        cancelButton.setText("cancel");

        // Created before the prefill below, because those setText calls fire the modify listeners
        // that clear this label.
        desc = new Label(composite, SWT.NONE);
        desc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        // Without a node the fields start empty; closeOk creates the node
        if (columnNode != null) {
            dataNameText.setText(columnNode.getAttrValue("dataName"));
            columnNameText.setText(columnNode.getAttrValue("columnName"));
            dataTypeText.setText(columnNode.getAttrValue("columnType"));
            String isSequence = columnNode.getAttrValue("isSequence");
            // Only isSequence is checked for null; the combo otherwise stays blank.
            if (isSequence != null) {
                isQuenceText.setText(isSequence);
            }
        }
    }

    public void closeOk() {
        // Only the three text fields are required; an empty isSequence passes and is stored as an
        // empty string.
        if (dataNameText.getText().length() == 0 || columnNameText.getText().length() == 0
                || dataTypeText.getText().length() == 0) {
            // The dialog stays open so the user can complete the fields.
            desc.setText("数据填写不完整");
        } else {

            if (columnNode == null) {
                // A new node is created only here, so a cancelled dialog never produces a node.
                columnNode = new XMLNode("column");
            }
            columnNode.setAttrValue("dataName", dataNameText.getText());
            columnNode.setAttrValue("columnName", columnNameText.getText());

            columnNode.setAttrValue("columnType", dataTypeText.getText());
            columnNode.setAttrValue("isSequence", isQuenceText.getText());

            // Disposing the shell ends the loop in open.
            shell.dispose();
        }

    }

    public void closeCancel() {
        // A node passed in is left unmodified, because attribute writes happen only in closeOk;
        // callers must treat null as cancelled.
        columnNode = null;
        shell.dispose();
    }

}
