/*
 * Edits an XML tree of function groups ("FuncGroup" nodes) and functions ("Func" nodes) through an
 * SWT tree placed beside a form of text fields. setXMLContent mirrors the given node into the tree
 * by recursing through loadFunctionTreeInfo, and stores each XMLNode as its item's data so that
 * each tree edit and its model edit stay paired. Selecting an item runs setActiveFunctionGroup,
 * which sets the shared currentGroup, currentFunction and matching item fields. The button
 * handlers read those fields, so a tree selection must come before adding, updating or deleting.
 * An editor profile, if set, supplies the icons; otherwise images bundled under /images are loaded
 * once and shared by every instance.
 */
package com.obmerex.ide.editor.javascript;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.externResource.ExternResourceEditPanel;
import com.obmerex.ide.editor.externResource.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.io.InputStream;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Composite with a two-pane sash: the first pane holds the group name field, the group buttons and
 * the tree; the second pane is split vertically into the function form and the document text.
 */
public class JavaScriptFunctionEditPanel extends Composite {

  private Text functionIDText;
  private Text documentText;
  private Text functionNameText;
  /**
   * Package-visible; the OK handler in addExternalResource inserts a label tag at its caret.
   */
  Text functionDefineText;
  private Text funcGroupText;

  private Tree functionGroupTree;

  /**
   * Tree items that match currentGroup and currentFunction: new items are created under
   * currentGroupItem, and deletion disposes currentFuncItem.
   */
  private TreeItem currentGroupItem;
  private TreeItem currentFuncItem;

  /**
   * Root of the edited model, set by setXMLContent; while it is null, the group actions return at
   * once.
   */
  private XMLNode xmlNode;
  private XMLNode currentFunction = null;
  private XMLNode currentGroup = null;

  private EditorProfile profile;

  Object result = null;

  /**
   * Lazily loaded fallback icons, static so that one image per kind serves every panel; used only
   * when no profile is set.
   */
  static Image folderImage = null;
  static Image funcImage = null;
  private XMLNode externResourceNode;

  public JavaScriptFunctionEditPanel(Composite parent, int style) {
    super(parent, style);

    setLayout(new FillLayout());

    // The composite created next becomes the first sash pane, and the vertical sash created later
    // becomes the second.
    SashForm mainPanel = new SashForm(this,SWT.NULL);

    Composite rightPanel = new Composite(mainPanel,SWT.NULL);
    GridLayout rpLayout = new GridLayout();
    rpLayout.numColumns = 3;
    rightPanel.setLayout(rpLayout);

    Label groupTitle = new Label(rightPanel,SWT.NONE);
    groupTitle.setText(Messages.getString("FunctionEditPanel.FunctionGroup__1")); //$NON-NLS-1$

    funcGroupText = new Text(rightPanel,SWT.BORDER);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    funcGroupText.setLayoutData(gd);

    Composite groupBtnComp = new Composite(rightPanel,SWT.NULL);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_END|GridData.GRAB_HORIZONTAL);
    gd.horizontalSpan = 3;
    groupBtnComp.setLayoutData(gd);

    GridLayout btnLayout = new GridLayout();
    btnLayout.numColumns = 3;
    groupBtnComp.setLayout(btnLayout);

    Button button1 = new Button(groupBtnComp,SWT.NONE);
    button1.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
        addNewFunctionGroup();
      }
    });
    gd = new GridData();
    gd.widthHint = 80;
    button1.setLayoutData(gd);
    button1.setText(Messages.getString("FunctionEditPanel.New_2")); //$NON-NLS-1$

    Button button2 = new Button(groupBtnComp,SWT.NONE);
    button2.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
        deleteFunctionGroup();
      }
    });
    gd = new GridData();
    gd.widthHint = 80;
    button2.setLayoutData(gd);
    button2.setText(Messages.getString("FunctionEditPanel.Delete_3")); //$NON-NLS-1$

    Button button3 = new Button(groupBtnComp,SWT.NONE);
    button3.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
        updateFunctionGroup();
      }
    });
    gd = new GridData();
    gd.widthHint = 80;
    button3.setLayoutData(gd);
    button3.setText(Messages.getString("FunctionEditPanel.Update_4")); //$NON-NLS-1$

    functionGroupTree = new Tree(rightPanel,SWT.BORDER);
    // Every tree selection refreshes the shared current group and function state and the form
    // fields, and the buttons depend on that state.
    functionGroupTree.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
          setActiveFunctionGroup();
      }
    });
    gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 3;
    functionGroupTree.setLayoutData(gd);

    SashForm leftPanel = new SashForm(mainPanel,SWT.VERTICAL);

    Composite idComposite = new Composite(leftPanel,SWT.NONE);
    GridLayout idLayout = new GridLayout();
    idLayout.numColumns = 2;
    idComposite.setLayout(idLayout);

    Label fadeidLabel = new Label(idComposite,SWT.NONE);
    fadeidLabel.setText(Messages.getString("JavaScriptFunctionEditPanel.FunctionID__1")); //$NON-NLS-1$

    functionIDText = new Text(idComposite,SWT.BORDER);
    functionIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label fadeLabelLabel = new Label(idComposite,SWT.NONE);
    fadeLabelLabel.setText(Messages.getString("JavaScriptFunctionEditPanel.FunctionName__2")); //$NON-NLS-1$

    functionNameText = new Text(idComposite,SWT.BORDER);
    functionNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label faDefLabel = new Label(idComposite,SWT.NONE);
    faDefLabel.setText(Messages.getString("JavaScriptFunctionEditPanel.FunctionDefine__3")); //$NON-NLS-1$

    functionDefineText = new Text(idComposite,SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
    gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 2;
    functionDefineText.setLayoutData(gd);

    Composite btnComp = new Composite(idComposite,SWT.NULL);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
    gd.horizontalSpan = 2;
    btnComp.setLayoutData(gd);
    btnLayout = new GridLayout();
    btnLayout.numColumns = 4;
    btnComp.setLayout(btnLayout);

    Button button4 = new Button(btnComp,SWT.NONE);
    button4.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
          addExternalResource();
      }
    });
    gd = new GridData();
    gd.widthHint = 80;
    button4.setLayoutData(gd);
    button4.setText(Messages.getString("JavaScriptFunctionEditPanel.add_External_Resource"));    //$NON-NLS-1$

    Button button5 = new Button(btnComp,SWT.NONE);
    button5.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
          createNewFunction();
      }
    });
    gd = new GridData();
    gd.widthHint = 80;
    button5.setLayoutData(gd);
    button5.setText(Messages.getString("FunctionEditPanel.New_9")); //$NON-NLS-1$

    Button button6 = new Button(btnComp,SWT.NONE);
    button6.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
          deleteSelectedFunction();
      }
    });
    gd = new GridData();
    gd.widthHint = 80;
    button6.setLayoutData(gd);
    button6.setText(Messages.getString("FunctionEditPanel.Delete_10")); //$NON-NLS-1$

    Button button7 = new Button(btnComp,SWT.NONE);
    button7.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
          updateSelectedFunction();
      }
    });
    gd = new GridData();
    gd.widthHint = 80;
    button7.setLayoutData(gd);
    button7.setText(Messages.getString("FunctionEditPanel.Edit_11")); //$NON-NLS-1$

    Composite docComposite = new Composite(leftPanel,SWT.NONE);
    docComposite.setLayout(new GridLayout());

    Label fDocLabel = new Label(docComposite,SWT.NONE);
    fDocLabel.setText(Messages.getString("FunctionEditPanel.Document_8")); //$NON-NLS-1$

    documentText = new Text(docComposite,SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
    gd = new GridData(GridData.FILL_BOTH);
    documentText.setLayoutData(gd);

    // Weights are relative: 219:153 gives the form about 59% of the second pane's height, and
    // 170:327 gives the tree pane about 34% of the total width.
    leftPanel.setWeights(new int[]{219, 153});
    mainPanel.setWeights(new int[]{170,327});

    this.setSize(780,450);
  }

  /**
   * Adds an empty group, named from the group field, as a child of the current group in both the
   * model and the tree. A selected function also works, because its parent group is then current.
   * The new item is not selected, so currentGroup stays on the parent.
   */
  final void addNewFunctionGroup() {
    if (xmlNode == null) {
      return;
    }

    if (currentGroup == null) {
      return ;
    }
    String groupName = funcGroupText.getText();
    // An empty name shows a warning and changes nothing; names that are already in use are not
    // rejected.
    if (groupName.length() == 0) {
      MessageDialog.openWarning(getShell(),
                                Messages.getString("FunctionEditPanel.Warning_16"), //$NON-NLS-1$
                                Messages.
                                getString("FunctionEditPanel.Please_input_the_function_group_name_!_17")); //$NON-NLS-1$
      return;
    }
    XMLNode node = new XMLNode();
    node.setNodeName("FuncGroup"); //$NON-NLS-1$
    node.setAttrValue("id", groupName); //$NON-NLS-1$

    currentGroup.add(node);
    TreeItem item = new TreeItem(currentGroupItem, SWT.NONE);
    item.setText(groupName);
    item.setData(node);
    item.setImage(getGroupImage());
  }

  /**
   * Removes the selected group and everything under it after confirmation. It runs only when the
   * last selection was a group (currentFunction null) and the item has a parent, so the top-level
   * item that stands for xmlNode cannot be removed this way.
   */
  final void deleteFunctionGroup() {
    if (xmlNode == null) {
      return;
    }
    if (currentFunction != null) {
      return;
    }
    TreeItem[] items = functionGroupTree.getSelection();
    if (items.length != 1) {
      return;
    }
    if (items[0].getParentItem() == null) {
      return;
    }
    if (!MessageDialog.openConfirm(getShell(),
                                   Messages.getString(
        "FunctionEditPanel.Are_you_sure_20"), //$NON-NLS-1$
                                   Messages.
                                   getString("FunctionEditPanel.Be_sure_to_delete_the_selected_function_group,_it_will_delete_all_elements_under_such_group_!_21"))) { //$NON-NLS-1$
      return;
    }
    XMLNode node = (XMLNode)items[0].getData();
    // The top-level item holds the root xmlNode itself, so it was not accepted above.
    XMLNode pNode = xmlNode;
    TreeItem pItem = items[0].getParentItem();
    if (pItem != null) {
      pNode = (XMLNode)pItem.getData();
    }
    // Removes the node from the model first, then disposes the item, which also disposes its child
    // items. Clearing the current group afterwards makes group and function creation do nothing
    // until a new selection is made.
    pNode.remove(node);
    items[0].dispose();
    currentGroup = null;
    currentGroupItem = null;

    functionNameText.setText(""); //$NON-NLS-1$
    functionDefineText.setText(""); //$NON-NLS-1$
    documentText.setText(""); //$NON-NLS-1$
  }

  /**
   * Renames the selected group, setting both its "id" attribute and its tree label. Like deletion,
   * it does nothing while a function is current. The parent is not checked, so the top-level item
   * can be renamed too.
   */
  final void updateFunctionGroup() {
    TreeItem[] items = functionGroupTree.getSelection();
    if (items.length != 1) {
      return;
    }
    if (currentFunction != null) {
      return;
    }

    String groupName = funcGroupText.getText();
    if (groupName.length() == 0) {
      MessageDialog.openWarning(getShell(),
                                Messages.
                                getString("FunctionEditPanel.Warning_22"), //$NON-NLS-1$
                                Messages.
                                getString("FunctionEditPanel.Please_input_the_function_group_name_!_23")); //$NON-NLS-1$
      return;
    }
    XMLNode node = (XMLNode)items[0].getData();
    node.setAttrValue("id", groupName); //$NON-NLS-1$
    items[0].setText(groupName);
  }

  /**
   * Branches on the node name of the single selected item. A "FuncGroup" node becomes the current
   * group and the function form is cleared. Any other node is treated as a function: its parent
   * becomes the current group and the form is filled from its attributes.
   */
  final void setActiveFunctionGroup() {
    if (xmlNode == null) {
      return;
    }
    TreeItem[] items = functionGroupTree.getSelection();
    if (items.length != 1) {
      return;
    }

    XMLNode node = (XMLNode)items[0].getData();
    if (node.getNodeName().equals("FuncGroup")) { //$NON-NLS-1$
      currentGroupItem = items[0];
      currentFuncItem = null;
      funcGroupText.setText(node.getAttrValue("id")); //$NON-NLS-1$
      currentFunction = null;
      currentGroup = node;

      functionIDText.setText(""); //$NON-NLS-1$
      functionNameText.setText(""); //$NON-NLS-1$
      functionDefineText.setText(""); //$NON-NLS-1$
      documentText.setText(""); //$NON-NLS-1$
    }
    else {
      currentFunction = node;
      currentGroup = node.getParent();
      currentGroupItem = items[0].getParentItem();
      currentFuncItem = items[0];
      funcGroupText.setText(""); //$NON-NLS-1$
      functionIDText.setText(node.getAttrValue("id")); //$NON-NLS-1$
      // Missing attributes and children become empty text, because SWT's Text.setText rejects
      // null.
      String s = node.getAttrValue("defineName"); //$NON-NLS-1$
      if (s == null) {
        s = ""; //$NON-NLS-1$
      }
      functionNameText.setText(s);
      // The definition is held in the "nodeValue" attribute of a "funcDef" child, not on the
      // function node itself.
      XMLNode node2 = node.getChild("funcDef"); //$NON-NLS-1$
      String def = null;
      if (node2 != null) {
        def = node2.getAttrValue("nodeValue");
      }
      if (def == null) {
        def = ""; //$NON-NLS-1$
      }
      functionDefineText.setText(def);
      s = node.getDocument();
      if (s == null) {
        s = ""; //$NON-NLS-1$
      }
      documentText.setText(s);
    }
  }

  /**
   * Builds a function from the form and appends it to the current group. checkInput requires a
   * non-empty ID and name. Any node that xmlNode.findChildNode returns for the ID counts as a
   * duplicate and blocks creation.
   */
  final void createNewFunction() {
    if(currentGroup == null) {
      return;
    }
    String functionName = functionNameText.getText();
    String funcId = functionIDText.getText();
    String def = functionDefineText.getText();
    String doc = documentText.getText();
    if (!checkInput(functionName, funcId)) {
      return;
    }
    if(xmlNode.findChildNode(funcId)!=null) {
      MessageDialog.openWarning(getShell(),
                                Messages.
                                getString("JavaScriptFunctionEditPanel.Warning_4"),
                                Messages.
                                getString("JavaScriptFunctionEditPanel.Duplicated_function_ID_!_5"));
      return;
    }
    XMLNode node = new XMLNode();
    node.setNodeName("Func");
    node.setAttrValue("id",funcId);
    node.setAttrValue("defineName",functionName);
    // A "funcDef" child is created only for a non-empty definition, and setActiveFunctionGroup
    // reads it back as empty text when it is absent.
    if(def.length()>0) {
      XMLNode defNode = new XMLNode();
      defNode.setNodeName("funcDef");
      defNode.setAttrValue("nodeValue",def);
      node.add(defNode);
    }
    node.setDocument(doc);
    currentGroup.add(node);

    TreeItem item = new TreeItem(currentGroupItem,SWT.NONE);
    item.setText(funcId);
    item.setData(node);
    item.setImage(getFuncImage());
    // setSelection on an SWT tree sends no selection event, so the current function and item are
    // set by hand to match the new selection.
    currentFunction = node;
    currentFuncItem = item;
    TreeItem[] items = new TreeItem[1];
    items[0] = item;
    functionGroupTree.setSelection(items);
    funcGroupText.setText("");
  }

  /**
   * Writes the form back into currentFunction. The duplicate check accepts a match on the function
   * itself, so keeping the same ID passes.
   */
  final void updateSelectedFunction() {
    if(currentFunction==null) {
      return;
    }
    String functionName = functionNameText.getText();
    String funcId = functionIDText.getText();
    String def = functionDefineText.getText();
    String doc = documentText.getText();
    if (!checkInput(functionName, funcId)) {
      return;
    }

    XMLNode aNode;
    aNode = xmlNode.findChildNode(funcId);
    if(aNode!=null && aNode != currentFunction) {
      MessageDialog.openWarning(getShell(),
                                Messages.getString("JavaScriptFunctionEditPanel.Warning_12"),
                                Messages.getString("JavaScriptFunctionEditPanel.Duplicated_function_ID_!_13"));
      return;
    }
    XMLNode node = currentFunction;
    node.setAttrValue("id",funcId);
    node.setAttrValue("defineName",functionName);
    // An empty definition or document leaves the stored value in place; for example, clearing the
    // definition text and pressing the edit button keeps the old "funcDef" child.
    if(def.length()>0) {
      XMLNode defNode = node.getChild("funcDef");
      if(defNode==null) {
        defNode = new XMLNode();
        defNode.setNodeName("funcDef");
        node.add(defNode);
      }

      defNode.setAttrValue("nodeValue",def);
    }
    if(doc.length()>0) {
      node.setDocument(doc);
    }
    // Relabels the selected item, which is the current function's item as long as the selection
    // has not moved since it was chosen.
    TreeItem[] items = functionGroupTree.getSelection();
    items[0].setText(funcId);
  }

  /**
   * Deletes the current function after confirmation, from both its group node and the tree.
   * currentGroup is kept, so further functions can still be added to the same group.
   */
  final void deleteSelectedFunction() {
    if(currentFunction==null) {
      return;
    }
    if (!MessageDialog.openConfirm(getShell(),
                                   Messages.getString("JavaScriptFunctionEditPanel.Are_you_sure..._22"), //$NON-NLS-1$
                                   Messages.getString("JavaScriptFunctionEditPanel.Be_sure_to_delete_current_function_define__23"))) { //$NON-NLS-1$
      return;
    }

    currentGroup.remove(currentFunction);
    currentFuncItem.dispose();
    currentFunction = null;
    currentFuncItem = null;
  }

  /**
   * Stores the model root and adds one top-level item for it, labelled with its "id", then builds
   * the descendant items. Items are added rather than replaced, so each call adds another root
   * item. Call setEditorProfile first if profile icons are wanted, since icons are chosen as the
   * items are built.
   */
  public void setXMLContent(XMLNode node) {
    xmlNode = node;
    if(node==null) {
      return;
    }
    TreeItem item = new TreeItem(functionGroupTree, SWT.NONE);
    item.setText(node.getAttrValue("id")); //$NON-NLS-1$
    item.setData(node);
    item.setImage(getGroupImage());

    // prepare initialize sub group of Function Tree
    loadFunctionTreeInfo(item, node);
  }

  /**
   * A set profile takes precedence: its "FuncGroup" element supplies the image, and a profile
   * without that element gives no icon rather than the bundled one.
   */
  private Image getGroupImage() {
    if (profile != null) {
      if (profile.getElement("FuncGroup") != null) { //$NON-NLS-1$
        return profile.getElement("FuncGroup").getImage();
      }
      else {
        return null;
      }
    }
    // Loaded once per class. Any Exception is swallowed, which leaves the image null so the load
    // is tried again on the next call.
    if(folderImage==null) {
      try {
        // panelClass caches the class looked up by name. A missing class is rethrown as
        // NoClassDefFoundError, an Error, which the surrounding catch(Exception) does not catch.
        Class myClass=panelClass;
        if(myClass == null) {
          try{
            myClass=Class.forName("com.obmerex.ide.editor.javascript.JavaScriptFunctionEditPanel");
          }catch(ClassNotFoundException ex){
            throw new NoClassDefFoundError(ex.getMessage());
          }
          panelClass=myClass;
        }
        InputStream in=myClass.getResourceAsStream("/images/openFolder.gif"); //$NON-NLS-1$
        ImageData imgData;
        try {
          imgData =new ImageData(in);
        }
        finally {
          if(in!=null) {
            in.close();
          }
        }
        // The transparency mask lets the transparent pixels of the gif show the tree background.
        ImageData maskData=imgData.getTransparencyMask();
        folderImage = new Image(null,imgData,maskData);
      }
      catch(Exception e){}
    }
    return folderImage;
  }
  /**
   * Follows the same steps as getGroupImage, using the profile's "Func" element and the bundled
   * function.gif.
   */
  private Image getFuncImage() {
    if(profile!=null) {
      if(profile.getElement("Func") != null)
        return profile.getElement("Func").getImage();
      else
        return null;
    }
    if(funcImage == null) {
      try {
        Class myClass=panelClass;
        if(myClass == null) {
          try{
            myClass=Class.forName("com.obmerex.ide.editor.javascript.JavaScriptFunctionEditPanel");
          }catch(ClassNotFoundException ex){
            throw new NoClassDefFoundError(ex.getMessage());
          }
          panelClass=myClass;
        }
        InputStream in=myClass.getResourceAsStream("/images/function.gif"); //$NON-NLS-1$
        ImageData imgData;
        try {
          imgData =new ImageData(in);
        }
        finally {
          if(in!=null) {
            in.close();
          }
        }
        ImageData maskData=imgData.getTransparencyMask();
        funcImage = new Image(null,imgData,maskData);
      }
      catch(Exception e){}
    }
    return funcImage;
  }

  /**
   * Walks the children in order: it recurses into "FuncGroup" children and adds leaf items for
   * "Func" children. Other children, such as "funcDef", are skipped, so definitions never appear
   * in the tree. A null child vector ends the recursion.
   */
  private void loadFunctionTreeInfo(TreeItem pItem, XMLNode node) {
    Vector childs = node.getChilds();
    if (childs == null) {
      return;
    }

    for (int i = 0; i < childs.size(); i++) {
      XMLNode aNode = (XMLNode)childs.elementAt(i);
      if ("FuncGroup".equals(aNode.getNodeName())) {
        TreeItem item = new TreeItem(pItem, SWT.NONE);
        item.setText(aNode.getAttrValue("id"));
        item.setData(aNode);
        item.setImage(getGroupImage());
        // prepare initialize sub group of Function Tree
        loadFunctionTreeInfo(item, aNode);
      }
      else if ("Func".equals(aNode.getNodeName())) {
        TreeItem item = new TreeItem(pItem, SWT.NONE);
        item.setText(aNode.getAttrValue("id"));
        item.setData(aNode);
        item.setImage(getFuncImage());
      }
    }
  }

  public void setEditorProfile(EditorProfile profile) {
    this.profile = profile;
  }

  /**
   * Returns the "defineName" of the current function, or an empty string when a group is current
   * or nothing has been selected.
   */
  public String getSelectedFunctionString() {
    if (this.currentFunction != null) {
      return this.currentFunction.getAttrValue("defineName");
    }
    else {
      return "";
    }

  }

  /**
   * The ID is checked first, so when both fields are empty only the ID warning is shown.
   */
  private boolean checkInput(String name,String id) {
    if(id.length()==0) {
      MessageDialog.openWarning(getShell(),
          Messages.getString("JavaScriptFunctionEditPanel.Warning_26"), //$NON-NLS-1$
          Messages.getString("JavaScriptFunctionEditPanel.Please_input_proper_function_ID_!_27")); //$NON-NLS-1$
      return false;
    }
    if (name.length() == 0) {
      MessageDialog.openWarning(getShell(),
          Messages.getString("JavaScriptFunctionEditPanel.Warning_28"), //$NON-NLS-1$
          Messages.getString("JavaScriptFunctionEditPanel.Please_input_proper_function_Define_name_!_29")); //$NON-NLS-1$
      return false;
    }
    return true;
  }

  /**
   * Opens a modal shell holding an ExternResourceEditPanel on externResourceNode, and does not
   * return until OK or Cancel disposes that shell.
   */
  final void addExternalResource() {
    Shell parent = getShell();
    final Shell frame = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);

    frame.setLayout(new GridLayout());
    frame.setText(Messages.getString("externalResource.External_resource_propert"));

    final ExternResourceEditPanel editPanel = new ExternResourceEditPanel(frame,SWT.NULL);
    editPanel.setXMLContent(externResourceNode);

    GridData gd = new GridData(GridData.FILL_BOTH);
    editPanel.setLayoutData(gd);

    Composite buttonComp = new Composite(frame, SWT.NONE);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
    buttonComp.setLayoutData(gd);
    GridLayout btnLayout = new GridLayout();
    btnLayout.makeColumnsEqualWidth = true;
    btnLayout.numColumns = 2;
    buttonComp.setLayout(btnLayout);

    Button button1 = new Button(buttonComp, SWT.NONE);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
    gd.widthHint = 80;
    button1.setLayoutData(gd);
    button1.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        String resid = editPanel.getResourceId();
        if (resid != null) {
          // For the resource id "title", this inserts <ctp:label text="@title"/> at the caret of
          // the definition text. A null id closes the dialog without inserting anything.
          functionDefineText.insert(new StringBuffer("<ctp:label text=\"@")
              .append(resid).append("\"/>").toString());
        }
        frame.dispose();
      }
    });
    button1.setText("OK"); //$NON-NLS-1$

    Button button2 = new Button(buttonComp, SWT.NONE);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
    gd.widthHint = 80;
    button2.setLayoutData(gd);
    button2.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        frame.dispose();
      }
    });
    button2.setText("Cancel"); //$NON-NLS-1$

    // Makes the dialog 800x500, centred horizontally and a third of the way down. On a 1920x1080
    // display, x=(1920-800)/2=560 and y=(1080-500)/3=193 by integer division.
    Rectangle rect = frame.getDisplay().getBounds();
    rect.x = (rect.width - 800) / 2;
    rect.y = (rect.height - 500) / 3;
    rect.width = 800;
    rect.height = 500;
    frame.setBounds(rect);
    frame.open();

    Display display = parent.getDisplay();
    // This local event loop keeps the UI running while the method blocks until the dialog is
    // disposed.
    while(!frame.isDisposed()) {
      if(!display.readAndDispatch())
        display.sleep();
    }
  }
  /**
   * This node is handed to the resource editor each time addExternalResource opens it, so it can
   * be set at any time before then.
   */
  public void setExternResource(XMLNode resourceNode) {
    externResourceNode = resourceNode;
  }

  /**
   * Returns the current function's XMLNode, or null when a group is current or nothing has been
   * selected.
   */
  public Object getSelectedFunctionNode() {
    return currentFunction;
  }

  public void dispose() {
    super.dispose();
  }
  /**
   * The empty override turns off SWT's subclass check, so this class can extend Composite without
   * it raising an error.
   */
  protected void checkSubclass() {

  }
  /**
   * Class cache shared by both image loaders, filled on the first load that has no profile.
   */
  private static Class panelClass;
}
