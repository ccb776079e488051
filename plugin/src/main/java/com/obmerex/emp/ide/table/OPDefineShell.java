/*
 * Opens a window for editing one operation node. It shows the read-only id, toggles the
 * restrictRef and isPage attributes, edits maxLine, and embeds two IOFieldSelectPanel instances
 * for the "input" and "output" children. Each widget writes into opNode as the user acts, so the
 * OK button only disposes the shell and nothing is rolled back. The node's parent is passed to
 * both panels as the table node, so candidate fields come from the columns beside the operation.
 * createContents builds every control first and loads its value from opNode last.
 */
package com.obmerex.emp.ide.table;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class OPDefineShell extends Shell {

    /**
     * Visible only while paging is on; its text is written to maxLine.
     */
    Text pageLengthField;
    private Text IDField;
    Label pageLengthLabel;

    private FormToolkit toolkit = new FormToolkit(Display.getCurrent());

    XMLNode opNode;

    /**
     * opNode must be non-null, because createContents reads its attributes and children without a
     * null check.
     */
    public OPDefineShell(Display display, int style, XMLNode opNode) {
        super(display, style);
        this.opNode = opNode;

        createContents();
    }

    /**
     * Initializes the composite.
     */
    protected void createContents() {
        this.setText("操作定义");
        // Fixed window size in pixels; the scrolled form lets content larger than this scroll.
        this.setSize(362, 499);
        this.setLayout(new FillLayout());

        ScrolledForm scrolledForm = toolkit.createScrolledForm(this);
        Composite body_1 = scrolledForm.getBody();
        body_1.setLayout(new FillLayout());
        toolkit.paintBordersFor(body_1);
        Section section = toolkit.createSection(body_1, ExpandableComposite.TWISTIE |
                          ExpandableComposite.FOCUS_TITLE | ExpandableComposite.EXPANDED |
                          ExpandableComposite.TITLE_BAR);

        section.setText("操作要素定义");

        Composite composite = toolkit.createComposite(section, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 20;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginHeight = 20;
        gridLayout.marginWidth = 20;

        gridLayout.numColumns = 3;
        composite.setLayout(gridLayout);
        section.setClient(composite);
        toolkit.paintBordersFor(composite);

        //===========================================
        //ID (只读)
        Label IDLabel = toolkit.createLabel(composite, "ID", SWT.NONE);

        // Disabled so the id cannot be edited; it is filled from the "id" attribute at the end of
        // createContents.
        IDField = toolkit.createText(composite, null, SWT.NONE);
        IDField.setEnabled(false);
        IDField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        //数据权限控制(SelectionButton)
        final Button restrictBtn = toolkit.createButton(composite, "应用记录级权限控制", SWT.CHECK);
        restrictBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (opNode != null) {
                  try{
                      String restrictRef = opNode.getAttrValue("restrictRef");
                      // Writes only when the value changes. Unchecking always writes "false", and
                      // checking writes "true" unless the attribute already reads "true" in any
                      // case. Exceptions from the write are swallowed.
                      if (! restrictBtn.getSelection() || !"true".equalsIgnoreCase(restrictRef)){
                      opNode.setAttrValue("restrictRef", new Boolean(restrictBtn.getSelection()).toString());
                      }
                  }catch (Exception ee){

                  }
                }
            }
        });
        restrictBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

         //分页操作 (isPage) 及每页行数 (maxLine)
        final Button pageBtn = toolkit.createButton(composite, "分页操作", SWT.CHECK);
        pageBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The row-count label and field follow the paging box.
                pageLengthLabel.setVisible(pageBtn.getSelection());
                pageLengthField.setVisible(pageBtn.getSelection());

                if (opNode != null) {
                  try{
                      String isPage = opNode.getAttrValue("isPage");
                      // Same rule as restrictRef: a "TRUE" value stays as it is when the box is
                      // checked.
                      if (! pageBtn.getSelection() || !"true".equalsIgnoreCase(isPage)){
                      opNode.setAttrValue("isPage", new Boolean(pageBtn.getSelection()).toString());
                      }
                  }catch (Exception ee){

                  }
                }
            }
        });
        pageLengthLabel = toolkit.createLabel(composite, "每页行数", SWT.NONE);
        // Hidden until paging is enabled, either here at load or through the check box.
        pageLengthLabel.setVisible(false);
        pageLengthField = toolkit.createText(composite, null, SWT.NONE);
        pageLengthField.setVisible(false);
        pageLengthField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (opNode != null) {
                    try{
                      String maxLine = opNode.getAttrValue("maxLine");
                      // Writes whenever the text differs from the stored value. There is no
                      // numeric check, so any text ends up in maxLine.
                      if (! pageLengthField.getText().equals(maxLine)){
                          opNode.setAttrValue("maxLine", pageLengthField.getText());
                      }
                     }catch(Exception ee){

                     }
                }
            }
        });
        pageLengthField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Either may be null, in which case that panel opens in default mode.
        XMLNode inputNode = opNode.findChild("input");
        XMLNode outputNode = opNode.findChild("output");

        //input定义表(按钮)
        IOFieldSelectPanel inputPanel = new IOFieldSelectPanel(composite,
                SWT.NONE, opNode.getParent(), opNode, inputNode, "input");
        // A three-column span with a 130-pixel height hint gives each panel its own full-width row
        // of fixed height.
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
        gridData.heightHint = 130;

        inputPanel.setLayoutData(gridData);
        toolkit.adapt(inputPanel);

        //output 定义表(按钮)
        IOFieldSelectPanel outputPanel = new IOFieldSelectPanel(composite,
                SWT.NONE, opNode.getParent(), opNode, outputNode,
                "output");
        GridData outputData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
        outputData.heightHint = 130;

        outputPanel.setLayoutData(outputData);
        toolkit.adapt(outputPanel);

        Composite buttonComposite = new Composite(composite, SWT.NONE);
        // Spans all three columns and takes the remaining vertical space, so the buttons sit at
        // the bottom left.
        buttonComposite.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 3, 1));
        buttonComposite.setLayout(new RowLayout());
        toolkit.adapt(buttonComposite);

        //确定按钮
        Button okButton = toolkit.createButton(buttonComposite, "确定", SWT.NONE);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
               // Only closes the window, since every edit has already been written to opNode.
               dispose();
            }
        });

        //取消按钮
        final Button cancelButton = toolkit.createButton(buttonComposite,
                                                         "取消", SWT.NONE);
        // Hidden, so OK is the only button that closes the window.
        cancelButton.setVisible(false);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
               dispose();
            }
        });

        //设置输入值
        String id = opNode.getAttrValue("id");
        // The "id" attribute must exist, because SWT rejects null text.
        IDField.setText(id);

        String restrictRef = opNode.getAttrValue("restrictRef");
        // Case-insensitive match. Setting the selection from code fires no selection event, so
        // loading writes nothing back.
        if ("true".equalsIgnoreCase(restrictRef)){
           restrictBtn.setSelection(true);
        }

        String isPage = opNode.getAttrValue("isPage");
        if ("true".equalsIgnoreCase(isPage)){
           // The visibility is set here as well, because the check box listener does not run for a
           // programmatic selection.
           pageBtn.setSelection(true);

           pageLengthLabel.setVisible(pageBtn.getSelection());
           pageLengthField.setVisible(pageBtn.getSelection());
        }


        String maxLine = opNode.getAttrValue("maxLine");
        // A missing attribute shows as an empty field, because SWT rejects null text.
        if (maxLine == null)
            maxLine ="";
        pageLengthField.setText(maxLine);

    }

    /**
     * Empty override so SWT allows Shell to be subclassed; its default check rejects subclasses.
     */
    protected void checkSubclass() {
    }

}
