/*
 * Builds a two-list picker that edits the "field" children of one input or output node under an
 * operation node. Candidates come from the table node's "column" children as ids of the form
 * tableId__columnId. init rebuilds the left list (available) and the right list (selected) from
 * the current ioNode. The add and remove buttons change ioNode and then call init again. A "use
 * default" check box removes the ioFlag child from opNode and hides the lists, and unchecking it
 * creates an empty child when none exists.
 */
package com.obmerex.emp.ide.table;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class IOFieldSelectPanel extends Composite {

    /**
     * Its "column" children are the candidate fields, and its "id" attribute prefixes every field
     * id.
     */
    XMLNode tableNode;
    /**
     * The opNode child named by ioFlag, or null when defaults apply; the default check box
     * listener replaces it with a new node.
     */
    XMLNode ioNode;

    /**
     * Bound to the display of the calling thread, so the panel has to be built on the UI thread.
     */
    private FormToolkit toolkit = new FormToolkit(Display.getCurrent());

    //属于model
    XMLNode opNode;
    List inputList2; //已选得输入域
    List inputList1; //可选的域

    Composite composite1;
    Composite composite2;
    Composite composite3;
    Button defaultBtn;
    /**
     * Child node name looked up under opNode and also used as the group title, for example "input"
     * or "output".
     */
    String ioFlag;

    public IOFieldSelectPanel(Composite parent, int style,
                              XMLNode tableNodes, XMLNode aOpNode,
                              XMLNode ioNodes, String aIoFlag) {
        super(parent, style);

        tableNode = tableNodes;
        ioNode = ioNodes;
        opNode = aOpNode;
        ioFlag = aIoFlag;

        this.setLayout(new FillLayout());
        // Closing the dialog does not call this panel's dispose(), so the toolkit is disposed here.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                toolkit.dispose();
            }
        });

        Group group = new Group(this, SWT.NONE);
        GridLayout groupLayout = new GridLayout();
        groupLayout.horizontalSpacing = 1;
        groupLayout.marginWidth = 1;
        groupLayout.verticalSpacing = 1;
        groupLayout.marginHeight = 1;
        groupLayout.numColumns = 3;

        group.setLayout(groupLayout);
        group.setText(ioFlag);

        toolkit.adapt(group);

        defaultBtn = toolkit.createButton(group, "使用默认配置", SWT.CHECK);
        defaultBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                //设置按钮
                composite1.setVisible(!defaultBtn.getSelection());
                composite2.setVisible(!defaultBtn.getSelection());
                composite3.setVisible(!defaultBtn.getSelection());


                // Checked means defaults apply, so any existing ioFlag child is detached from
                // opNode.
                if (defaultBtn.getSelection()){
                    //删除
                    XMLNode definedNode = opNode.findChild(ioFlag);
                    if (definedNode != null){
                        opNode.remove(definedNode);
                    }
                }else{
                    // Unchecked creates a child only when none exists. init then lists every
                    // column as available, because the new node has no field children.
                    XMLNode definedNode = opNode.findChild(ioFlag);
                    if (definedNode == null){

                       ioNode = new XMLNode(ioFlag);
                       ioNode.setParent(opNode);
                       opNode.add(ioNode);
                       init();
                    }
                }
            }
        });
        // Spans all three grid columns so the check box sits on its own row above the two lists.
        defaultBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

        composite1 = toolkit.createComposite(group, SWT.NONE);
        GridData composite1Data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite1.setLayoutData(composite1Data);

        GridLayout composite1Layout = new GridLayout();
        composite1Layout.marginHeight = 1;
        composite1Layout.verticalSpacing = 1;
        composite1.setLayout(composite1Layout);
        toolkit.paintBordersFor(composite1);

        Label optionLabel = toolkit.createLabel(composite1, "可选", SWT.NONE);
        optionLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        // Multi-select, so add and remove can act on several ids in one click.
        inputList1 = new List(composite1, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        inputList1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolkit.adapt(inputList1, true, true);

        composite2 = new Composite(group, SWT.NONE);
        composite2.setLayout(new GridLayout());
        toolkit.adapt(composite2);

        Button removeBtn = toolkit.createButton(composite2, "<", SWT.NONE);
        removeBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                //删除功能
               if (inputList2.getSelectionCount() == 0)
                   return;


               // Each selected id is looked up as a "field" child with that id and removed; init
               // then moves the id back to the available list.
               String selectFields[] = inputList2.getSelection();
               for (int w=0; w < selectFields.length; w++){
                  //去掉
                  XMLNode node = ioNode.findChildNode("field", selectFields[w]);
                  ioNode.remove(node);
               }

               init();

            }
        });

        Button addBtn = toolkit.createButton(composite2, ">", SWT.NONE);
        addBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            //添加功能
            if (inputList1.getSelectionCount() == 0)
                return;

            // ioNode is cleared and rebuilt rather than appended to. The ids already selected are
            // read from the list widget, which still shows them after the clear. Each column that
            // is either already selected or newly picked gets a new "field" node carrying only its
            // id, in table column order. Example: for table t with columns a, b, c, where t__c is
            // selected and t__a is picked, ioNode becomes t__a, t__c.
            String selectFields[] = inputList1.getSelection();
            //原始的配置
            ioNode.removeAllChilds();

            //已选的数据
            String[] inputs = inputList2.getItems();
            Vector childs = tableNode.getChilds();
            for (int i=0; i  < childs.size(); i++){
              XMLNode node = (XMLNode) childs.elementAt(i);
              if ("column".equalsIgnoreCase(node.getNodeName())){
                  //找到该字段,可选字段
                  String field = tableNode.getAttrValue("id") + "__" + node.getAttrValue("id");
                  //将已选得原始字段在ioNode中找到
                  for (int w=0; w < inputs.length; w++){
                      //已选得id等于可选id
                      if (field.equals(inputs[w])){
                          //出现在原始列表中
                         XMLNode fieldNode = new XMLNode("field");
                         fieldNode.setAttrValue("id", field);

                         ioNode.add(fieldNode);
                      }
                  }

                  //出现在可选列表中
                  for (int w=0; w < selectFields.length; w++){
                      if (field.equals(selectFields[w])){
                         XMLNode fieldNode = new XMLNode("field");
                         fieldNode.setAttrValue("id", field);

                         ioNode.add(fieldNode);
                      }
                  }
              }
            }
            init();
            }
        });

        composite3 = toolkit.createComposite(group, SWT.NONE);
        composite3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout composite3Layout = new GridLayout();
        composite3Layout.verticalSpacing = 1;
        composite3Layout.marginHeight = 1;
        composite3.setLayout(composite3Layout);
        toolkit.paintBordersFor(composite3);

        Label selectedLabel = toolkit.createLabel(composite3, "已选", SWT.NONE);
        selectedLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        inputList2 = new List(composite3, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        inputList2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolkit.adapt(inputList2, true, true);


        // Empty label that takes the first cell of a new row after the three list columns.
        Label fileLabel = new Label(group, SWT.NONE);

        init();
    }

    /**
     * Method is called when widget is disposed.
     *
     * @see Widget#dispose
     */
    public void dispose() {
        // Adds nothing to Composite.dispose; the toolkit is released by the dispose listener
        // registered in the constructor.
        super.dispose();
    }

    /**
     * Empty override that skips SWT's subclassing check.
     */
    protected void checkSubclass() {
    }

    /**
     * Columns with no matching field child go to the available list. Every field child's id goes
     * to the selected list in stored order, even if it matches no column. With ioNode null, every
     * column is available, the default box is checked and the lists are hidden.
     */
    final void init(){

        //所有列
        Vector childs = tableNode.getChilds();
        Vector columns = new Vector();
        for (int i=0; i < childs.size(); i++){
            XMLNode node = (XMLNode) childs.elementAt(i);
            if ("column".equalsIgnoreCase(node.getNodeName())){
              String field = tableNode.getAttrValue("id") + "__" + node.getAttrValue("id");
              //不在已选中
              if (ioNode == null || ioNode.findChildNode("field", field) == null){
                 columns.add(field);
              }
            }
        }

        //选中的列
        Vector inputs = new Vector();
        if (ioNode != null){
            for (int i = 0; i < ioNode.getChilds().size(); i++){
                XMLNode node = (XMLNode) ioNode.getChilds().elementAt(i);
                if ("field".equalsIgnoreCase(node.getNodeName())){
                   inputs.add(node.getAttrValue("id"));
                }

            }
            // Visibility is left unchanged here; only the check box listener shows the lists
            // again.
            defaultBtn.setSelection(false);
        }else{
            defaultBtn.setSelection(true);
                        //设置按钮
            composite1.setVisible(!defaultBtn.getSelection());
            composite2.setVisible(!defaultBtn.getSelection());
            composite3.setVisible(!defaultBtn.getSelection());
        }
        // Copies the vectors into arrays because List.setItems takes a String array.
        String list1[] = new String[columns.size()];
        for (int i=0; i < columns.size(); i++){
            list1[i] = (String)columns.elementAt(i);
        }
        String list2[] = new String[inputs.size()];
        for (int i=0; i < inputs.size(); i++){
            list2[i] = (String)inputs.elementAt(i);
        }

        inputList1.setItems(list1);
        inputList2.setItems(list2);
    }

}
