/*
 * Edits a catalog's id, label and tool-panel flag in a four-column grid. setElementCatalog copies
 * the catalog's values into the controls. updateCatalog checks the id against the profile given to
 * setEditorProfile and then copies the values back, so both setters must run before it. Nothing is
 * written to the catalog until the checks pass, which lets a dialog stay open when they fail.
 */
package com.obmerex.ide.editorprofile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ElementCatalogPropertyPanel extends Composite {

  private Text catalogIdText;

  private Text catalogNameText;

  final Button showInToopPanelButton;

  private ElementCatalog catalog;

  private EditorProfile profile;

  public EditorProfileEditPanel profileEditor;

  /**
   * @param profile
   */
  public void setEditorProfile(EditorProfile profile) {
    this.profile = profile;

  }

  /**
   * @param catalog
   */
  public void setElementCatalog(ElementCatalog catalog) {
    this.catalog = catalog;

    // getLabel falls back to the catalog id, so a catalog with no label shows its id here, and
    // saving it unchanged stores that id as its label.
    if (catalog.getLabel() != null) {
      this.catalogNameText.setText(catalog.getLabel());
    }
    if (catalog.getCatalogName() != null) {
      this.catalogIdText.setText(catalog.getCatalogName());
    }
    this.showInToopPanelButton.setSelection(catalog.getShowInToolPanel());

  }

  /**
   * Writes the panel values into the catalog; returns false if the input is
   * invalid.
   */
  public boolean updateCatalog() {

    // An id is required; an empty id stops here before any field of the catalog changes.
    if (this.catalogIdText.getText().length() == 0) {
      MessageDialog.openWarning(getShell(), "Error", Messages
          .getString("EditorProfileEditPanel.properCatalogId"));
      return false;
    }
    // Check duplicate catalogId

    String catalogId = this.catalogIdText.getText();
    ElementCatalog aCatalog = profile.getElementCatalog(catalogId);

    // The comparison is by identity: finding the catalog being edited is allowed, so keeping its
    // own id passes, while an id held by another catalog in the profile is rejected.
    if (aCatalog != null && (aCatalog != this.catalog)) {
      MessageDialog.openWarning(getShell(), "Error", Messages
          .getString("EditorProfileEditPanel.duplicatedCatalogId"));
      return false;
    }

    this.catalog.setCatalogName(catalogIdText.getText());

    // An empty name clears the label, and getLabel then reports the catalog id instead.
    if (catalogNameText.getText().length() > 0) {
      catalog.setLabel(catalogNameText.getText());
    } else {
      catalog.setLabel(null);
    }

    catalog.setShowInToolPanel(this.showInToopPanelButton.getSelection());

    return true;
  }

  /**
   * ElementCatalogPropertyPanel constructor.
   *
   * @param parent
   *            org.eclipse.swt.widgets.Composite
   * @param style
   *            int
   */
  public ElementCatalogPropertyPanel(Composite parent, int style) {
    super(parent, style);

    // Each row is a label in the first column and a control spanning the other three; the title
    // spans all four.
    GridLayout gl = new GridLayout();
    gl.numColumns = 4;

    this.setLayout(gl);

    CLabel titleLabel = new CLabel(this, SWT.NONE);
    GridData data = new GridData();
    data.horizontalSpan = 4;

    titleLabel.setLayoutData(data);
    titleLabel.setText(Messages
        .getString("ElementCatalogPropertyPanel.Element_Catalog_Properties_1"));

    Label label = new Label(this, SWT.NONE);
    label
        .setText(Messages
            .getString("ElementCatalogPropertyPanel.CatalogId__2")); //$NON-NLS-1$

    catalogIdText = new Text(this, SWT.BORDER);
    data = new GridData();
    data.widthHint = 201;
    data.horizontalSpan = 3;
    catalogIdText.setLayoutData(data);

    label = new Label(this, SWT.NONE);
    label
        .setText(Messages
            .getString("ElementCatalogPropertyPanel.CatalogName__3")); //$NON-NLS-1$

    catalogNameText = new Text(this, SWT.BORDER);
    data = new GridData();
    data.widthHint = 282;
    data.horizontalSpan = 3;
    catalogNameText.setLayoutData(data);

    // This empty label fills the first column so the check box lines up under the text fields.
    label = new Label(this, SWT.NONE);

    showInToopPanelButton = new Button(this, SWT.CHECK);
    data = new GridData();
    data.horizontalSpan = 3;
    showInToopPanelButton.setLayoutData(data);
    // It is checked by default, matching the default of true for ElementCatalog's showInToolPanel.
    showInToopPanelButton.setSelection(true);
    showInToopPanelButton
        .setText(Messages
            .getString("ElementCatalogPropertyPanel.Show_on_tool_panel_4")); //$NON-NLS-1$

  }

  /**
   * For read-only display the text fields become non-editable and the check box is disabled.
   */
  public void setEditable(boolean value) {
    this.catalogIdText.setEditable(value);
    this.catalogNameText.setEditable(value);

    this.showInToopPanelButton.setEnabled(value);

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

}
