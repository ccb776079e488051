/*
 * Edits the list of allowed children of one Element. setEditorProfile fills the child-id combo
 * with the sorted names of every element in the profile's catalogs. setElement fills the table
 * with one row per ElementChild and keeps the child object as each row's data. Selecting a row
 * copies it into the inputs. Add and Delete change both the table and the element's own child
 * vector, then notify the registered ContentChangedListeners. setEditorProfile must come before
 * setElement, because rows look up element icons in the profile.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.zmc.base.algorithm.QSortAlgorithm;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ElementChildPanel extends Composite {
  private Table childTable;

  private Text documentText;

  private Combo allowCountCombo;

  private Combo childIdCombo;

  private boolean editable = false;

  private Element element;

  private EditorProfile profile;

  /**
   * ElementChildPanel constructor.
   *
   * @param parent
   *            org.eclipse.swt.widgets.Composite
   * @param style
   *            int
   * @param editable
   *            whether the child list can be edited
   */
  public ElementChildPanel(Composite parent, int style, boolean editable) {
    super(parent, style);

    GridLayout gl = new GridLayout();
    gl.numColumns = 4;
    this.setLayout(gl);

    // Child Id
    Label label = new Label(this, SWT.NONE);
    label.setText(Messages.getString("ElementChildPanel.ChildId__1")); //$NON-NLS-1$

    // The combo is not read-only, so a child id can also be typed by hand.
    childIdCombo = new Combo(this, SWT.NONE);
    GridData data = new GridData();
    data.widthHint = 217;
    childIdCombo.setLayoutData(data);
    childIdCombo.setEnabled(editable);

    // Allow count
    label = new Label(this, SWT.NONE);
    label.setText(Messages.getString("ElementChildPanel.AllowCount__2")); //$NON-NLS-1$

    allowCountCombo = new Combo(this, SWT.NONE);
    // Typed counts other than these two items are accepted as well.
    allowCountCombo.setItems(new String[] { "1", "*" });
    data = new GridData();
    data.widthHint = 48;

    allowCountCombo.setLayoutData(data);
    allowCountCombo.setEnabled(editable);

    // Document
    label = new Label(this, SWT.NONE);
    label.setText(Messages.getString("ElementChildPanel.Document__5")); //$NON-NLS-1$

    documentText = new Text(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
        | SWT.BORDER);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.heightHint = 61;
    data.horizontalSpan = 4;
    documentText.setLayoutData(data);
    documentText.setEditable(editable);

    // This row holds the Add and Delete buttons, below the description field.
    Composite buttonComp = new Composite(this, SWT.NONE);

    data = new GridData();
    data.horizontalSpan = 4;
    buttonComp.setLayoutData(data);
    gl = new GridLayout();
    gl.numColumns = 4;
    buttonComp.setLayout(gl);

    Button addButton = new Button(buttonComp, SWT.NONE);
    addButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        addChild();
      }
    });

    data = new GridData();
    data.widthHint = 80;
    addButton.setLayoutData(data);
    addButton.setText(Messages
        .getString("ElementChildPanel.Add_6")); //$NON-NLS-1$
    addButton.setEnabled(editable);

    Button delButton = new Button(buttonComp, SWT.NONE);
    delButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        deleteChild();
      }
    });

    data = new GridData();
    data.widthHint = 80;
    delButton.setLayoutData(data);
    delButton.setText(Messages
        .getString("ElementChildPanel.Delete_7")); //$NON-NLS-1$
    delButton.setEnabled(editable);

    // Selecting a row loads that child into the inputs above.
    childTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
    childTable.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setActivateChildItem();
      }
    });

    data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 4;
    childTable.setLayoutData(data);
    childTable.setLinesVisible(true);
    childTable.setHeaderVisible(true);

    // The columns match the index order used in setElement and addChild: id, count, description.
    TableColumn col = new TableColumn(childTable, SWT.NONE);
    col.setWidth(100);
    col.setText(Messages
        .getString("ElementChildPanel.ChildId_8")); //$NON-NLS-1$

    col = new TableColumn(childTable, SWT.NONE);
    col.setWidth(100);
    col.setText(Messages
        .getString("ElementChildPanel.allowCount_9")); //$NON-NLS-1$

    col = new TableColumn(childTable, SWT.NONE);
    col.setWidth(100);
    col.setText(Messages
        .getString("ElementChildPanel.Document_10")); //$NON-NLS-1$

  }

  public void setEditorProfile(EditorProfile profile) {
    this.profile = profile;
    loadProfileElements();
  }

  public void refresh() {
    loadProfileElements();
  }

  /**
   * Rebuilds the child-id choices from every element of every catalog in the profile; refresh runs
   * the same rebuild.
   */
  private void loadProfileElements() {
    this.childIdCombo.removeAll();

    int count = profile.getElementCount();

    // The array is sized by getElementCount but filled by walking the catalogs, so that count must
    // equal the number of elements found there; a smaller count overruns the array.
    String[] elementNames = new String[count];

    Vector catalogs = profile.getCagalogs();

    // With no catalogs the combo stays empty, since it was cleared above.
    if (catalogs == null) {
      return;
    }

    Element element;
    int idx = 0;

    for (int i = 0; i < catalogs.size(); i++) {
      ElementCatalog catalog = (ElementCatalog) catalogs.elementAt(i);

      if (catalog.getElements() != null) {
        for (int k = 0; k < catalog.getElements().size(); k++) {
          element = (Element) catalog.getElements().elementAt(k);
          elementNames[idx++] = element.getElementName();
        }
      }
    }

    QSortAlgorithm qsa = new QSortAlgorithm();
    // If sorting throws, the exception is swallowed before setItems runs, and the combo stays
    // empty.
    try {
      qsa.sort(elementNames, true, true);

      this.childIdCombo.setItems(elementNames);

    } catch (Exception e) {
    }

  }

  /**
   * The profile must already be set, because each row's icon comes from profile.getElement; a
   * child whose id matches no element gets a row without an icon.
   */
  public void setElement(Element element) {
    this.element = element;

    childTable.removeAll();

    Vector childs = element.getChilds();
    String[] childValues;
    TableItem tableItem;
    ElementChild child;

    if (childs != null) {
      for (int i = 0; i < childs.size(); i++) {
        child = (ElementChild) childs.elementAt(i);
        childValues = new String[3];
        childValues[0] = child.childElementId;
        childValues[1] = child.allowCount;
        childValues[2] = child.document;
        // A null description is shown as empty text.
        if (child.document == null) {
          childValues[2] = "";
        }

        tableItem = new TableItem(this.childTable, SWT.NONE);

        Element el = this.profile.getElement(child.childElementId);
        if (el != null) {
          tableItem.setImage(el.getImage());
        }

        tableItem.setText(childValues);

        // The row data links the row back to its ElementChild, which selection and deletion read.
        tableItem.setData(child);
      }
    }
  }

  /**
   * Child is select or unselect
   */
  final void setActivateChildItem() {
    TableItem[] items = childTable.getSelection();

    // A row is loaded only when exactly one is selected; with none or several, the inputs are left
    // unchanged.
    if (items.length != 1) {
      return;
    }

    ElementChild child = (ElementChild) items[0].getData();

    this.childIdCombo.setText(child.getChildElementId());
    this.allowCountCombo.setText(child.getAlowCount());
    if (child.document != null) {
      this.documentText.setText(child.document);
    } else {
      this.documentText.setText("");
    }

  }

  final void deleteChild() {
    TableItem[] items = childTable.getSelection();

    if (items.length != 1) {
      return;
    }

    // The row and the ElementChild it carries are removed together so the table and the element
    // stay in step.
    ElementChild child = (ElementChild) items[0].getData();
    childTable.remove(childTable.indexOf(items[0]));

    this.element.getChilds().removeElement(child);
    fireContentChangedEvent();
  }

  /**
   * Everything is checked before any change: a child id and a count are required, and an id
   * already among the element's children is refused. This panel therefore never adds a second
   * entry for the same child id.
   */
  final void addChild() {
    String childId = childIdCombo.getText();
    if (childId == null || childId.length() == 0) {
      MessageDialog.openWarning(getShell(), Messages
          .getString("ElementChildPanel.Warning_1"), //$NON-NLS-1$
          Messages
              .getString("ElementChildPanel.Please_Select_a_child_to_add_!_2")); //$NON-NLS-1$
      return;
    }

    String allowCount = allowCountCombo.getText();
    if (allowCount == null || allowCount.length() == 0) {
      MessageDialog.openWarning(getShell(), Messages
          .getString("ElementChildPanel.Warning_3"), //$NON-NLS-1$
          Messages
              .getString("ElementChildPanel.Please_specify_the_allow_count_!_4")); //$NON-NLS-1$
      return;
    }

    if (this.element.getChilds() != null) {
      for (int i = 0; i < this.element.getChilds().size(); i++) {
        ElementChild child = (ElementChild) this.element.getChilds().elementAt(
            i);

        if (childId.equals(child.getChildElementId())) {
          MessageDialog.openWarning(getShell(), Messages
              .getString("ElementChildPanel.Warning_5"), //$NON-NLS-1$
              Messages
                  .getString("ElementChildPanel.This_child_still_exist_int_the_allowed_child_list_!_6")); //$NON-NLS-1$
          return;
        }
      }
    }

    TableItem item = new TableItem(childTable, SWT.NONE);
    item.setText(childId);
    item.setText(1, allowCount);
    item.setText(2, this.documentText.getText());

    Element element = this.profile.getElement(childId);

    if (element != null) {
      item.setImage(element.getImage());
    }

    // The description is stored even when it is empty; toXMLString then leaves out the desc
    // attribute.
    ElementChild newChild = new ElementChild();

    newChild.allowCount = allowCount;
    newChild.childElementId = childId;
    newChild.document = this.documentText.getText();
    // The new child goes into the element itself and is also attached to the row, so a later
    // delete can find it.
    this.element.addChild(newChild);
    item.setData(newChild);

    fireContentChangedEvent();

  }

  /**
   * Method declared on Composite.
   *
   * {@inheritDoc}
   * @see org.eclipse.swt.widgets.Widget#dispose()
   */
  public void dispose() {
    super.dispose();
  }

  /**
   * Method declared on Control.
   *
   * {@inheritDoc}
   * @see org.eclipse.swt.widgets.Composite#checkSubclass()
   */
  protected void checkSubclass() {
  }

  /**
   * Created on the first registration; while it is null no listener exists and a fire returns at
   * once.
   */
  Vector contentChangedListeners;

  public void addContentChangedListener(ContentChangedListener listener) {
    if (contentChangedListeners == null) {
      contentChangedListeners = new Vector(10);
    }
    contentChangedListeners.addElement(listener);
  }

  public void fireContentChangedEvent() {
    if (contentChangedListeners == null) {
      return;
    }
    // Every listener gets this one event, built from the edited element's profile, in the order
    // the listeners were added.
    ContentChangedEvent event = new ContentChangedEvent(this.element
        .getEditorProfile(), null, 0);

    for (int i = 0; i < contentChangedListeners.size(); i++) {
      ContentChangedListener listener = (ContentChangedListener) contentChangedListeners
          .elementAt(i);

      listener.contentChanged(event);
    }
  }
}
