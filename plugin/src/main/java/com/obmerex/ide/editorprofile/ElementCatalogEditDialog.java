/*
 * Shows a modal window that edits one ElementCatalog through an ElementCatalogPropertyPanel. The
 * caller sets the catalog and the profile, then calls open, which builds the controls, places the
 * window and runs the event loop until the shell is disposed. OK asks the panel to validate and
 * write its fields into the catalog, and the window closes only when that succeeds. On success
 * open returns that same catalog object, and on Cancel it returns null.
 */
package com.obmerex.ide.editorprofile;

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

public class ElementCatalogEditDialog extends Dialog {
  /**
   * Only the two button handlers set this, so closing the window another way returns whatever it
   * held before, null on a new dialog.
   */
  Object result;

  private EditorProfile profile;

  /**
   * The catalog is edited in place and must be set before open, because the panel reads its fields
   * at once.
   */
  ElementCatalog catalog;

  private Shell shell;

  private int mode;

  ElementCatalogPropertyPanel catalogPanel;

  /**
   * ElementCatalogEditDialog constructor.
   *
   * @param parent
   *            org.eclipse.swt.widgets.Shell
   * @param style
   *            int
   */
  public ElementCatalogEditDialog(Shell parent, int style) {
    super(parent, style);
  }

  /**
   * ElementCatalogEditDialog constructor.
   *
   * @param parent
   *            org.eclipse.swt.widgets.Shell
   */
  public ElementCatalogEditDialog(Shell parent) {
    this(parent, 0);

  }

  /**
   * Has the same effect as setEditorProfile; the profile must be set before OK is pressed, since
   * the panel checks it for duplicate catalog ids.
   */
  public void setProfile(EditorProfile profile) {
    this.profile = profile;
  }

  /**
   * Opens the dialog and returns the edited catalog, or null if cancelled.
   *
   * @return java.lang.Object
   */
  public Object open() {
    Shell parent = getParent();
    shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL
        | SWT.RESIZE);
    shell.setLayout(new GridLayout());
    shell.setText("Element catalog properties");

    catalogPanel = new ElementCatalogPropertyPanel(shell, SWT.NONE);
    GridData data = new GridData(GridData.FILL_BOTH);
    catalogPanel.setLayoutData(data);
    catalogPanel.setEditorProfile(profile);
    catalogPanel.setElementCatalog(catalog);

    Composite composite = new Composite(shell, SWT.NONE);
    data = new GridData(GridData.HORIZONTAL_ALIGN_END);
    composite.setLayoutData(data);
    GridLayout layout = new GridLayout();
    layout.makeColumnsEqualWidth = true;
    layout.numColumns = 2;
    composite.setLayout(layout);

    Button button = new Button(composite, SWT.NONE);
    data = new GridData(GridData.HORIZONTAL_ALIGN_END);
    data.widthHint = 80;
    button.setLayoutData(data);
    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // On bad input updateCatalog shows its own warning and returns false without touching the
        // catalog, so the window stays open.
        if (catalogPanel.updateCatalog()) {
          result = catalog;
          dispose();
        }
      }
    });
    button.setText(Messages
        .getString("DataDictionarySelectDialog._____OK______2")); //$NON-NLS-1$

    button = new Button(composite, SWT.NONE);
    data = new GridData(GridData.HORIZONTAL_ALIGN_END);
    data.widthHint = 80;
    button.setLayoutData(data);
    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Cancel never calls updateCatalog, so the catalog keeps its earlier values.
        result = null;
        dispose();
      }
    });
    button.setText(Messages
        .getString("DataDictionarySelectDialog.___Cancel____3")); //$NON-NLS-1$

    Rectangle rect = shell.getDisplay().getBounds();

    // Sets a 400 by 200 window centred across and a third of the way down the display; on 1920 by
    // 1080, x is (1920-400)/2 = 760 and y is (1080-200)/3 = 293.
    rect.x = (rect.width - 400) / 2;
    rect.y = (rect.height - 200) / 3;
    rect.width = 400;
    rect.height = 200;
    shell.setBounds(rect);

    shell.open();

    // Wait for the shell to be disposed
    Display display = parent.getDisplay();
    // Events are dispatched until dispose closes the shell, so open returns only after the dialog
    // has closed.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }

    return result;
  }

  public void dispose() {
    shell.dispose();

  }

  /**
   * @param catalog
   */
  public void setElementCatalog(ElementCatalog catalog) {
    this.catalog = catalog;

  }

  /**
   * @param profile
   */
  public void setEditorProfile(EditorProfile profile) {
    this.profile = profile;

  }
}
