/*
 * A wizard page for building a set of converter definitions, each keyed by tag name. createControl
 * lays out a converter combo, read-only tag-name and package-type fields, Add/Delete/Update
 * buttons and a three-column table, then fills the combo with workspace implementors of the
 * FormatConverter interface. Changing the combo text runs setConverterClass, which instantiates
 * the named class by reflection to fill the two read-only fields. Add and Delete keep the
 * converterDefs map and the table rows in step and ask the wizard to re-check canFlipToNextPage.
 * getFormatSettings hands the live map to the caller.
 */
package com.obmerex.ide.reverse.engin;

import java.util.Hashtable;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class FormatSettingsPage extends WizardPage {

	private Text pkgTypeText;
	Combo fmtConverCombo;
	private Table table;
	private Text tagNameText;
	/**
	 * Maps tag name to FmtConverterDefine; each table row's data object is also stored here under
	 * its own tag name, so any row change must update both.
	 */
	private Hashtable converterDefs = new Hashtable();
	
	public FormatSettingsPage(String pageName) {
		super(pageName);
	}
	public FormatSettingsPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		setControl(container);
		
		Label converterLabel = new Label(container, SWT.NONE);
		converterLabel.setText(Messages.getString("FormatSettingsPage.Converter__2"));//$NON-NLS-1$

		// The page needs this field so that the search requestor and setConverterClass can reach
		// the combo after createControl returns.
		fmtConverCombo = new Combo(container, SWT.NONE);
		// Every text change, typed or picked from the list, recomputes the tag and package-type
		// fields.
		fmtConverCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setConverterClass();
			}
		});
		fmtConverCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Typed input is capped at 70 characters, which also limits the class names that can be
		// entered by hand.
		fmtConverCombo.setTextLimit(70);
		

		Label tagNameLabel = new Label(container, SWT.NONE);
		tagNameLabel.setText(Messages.getString("FormatSettingsPage.tag_Name__1"));//$NON-NLS-1$

		// Read-only: it is filled only by setConverterClass and setActivateItem, so the tag key
		// used by Add comes from the chosen converter class.
		tagNameText = new Text(container, SWT.READ_ONLY | SWT.BORDER);
		tagNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				
			}
		});
		tagNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label pkgTypeLabel = new Label(container, SWT.NONE);
		pkgTypeLabel.setText(Messages.getString("FormatSettingsPage.PackageType__3"));//$NON-NLS-1$

		pkgTypeText = new Text(container, SWT.READ_ONLY | SWT.BORDER);
		GridData pkgTypeData = new GridData();
		pkgTypeData.widthHint = 155;
		pkgTypeText.setLayoutData(pkgTypeData);

		Composite buttonComposite = new Composite(container, SWT.NONE);
		// The button row spans both grid columns.
		GridData buttonCompositeData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_END);
		buttonCompositeData.horizontalSpan = 2;
		buttonComposite.setLayoutData(buttonCompositeData);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 3;
		buttonComposite.setLayout(buttonLayout);
		
		Button addButton = new Button(buttonComposite, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addFormatDefine();
			}
		});
		GridData addButtonData = new GridData();
		addButtonData.widthHint = 80;
		addButton.setLayoutData(addButtonData);
		addButton.setText(Messages.getString("FormatSettingsPage.Add_4"));//$NON-NLS-1$
		
		Button deleteButton = new Button(buttonComposite, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteFormatDefine();
			}
		});
		GridData deleteButtonData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		deleteButtonData.widthHint = 80;
		deleteButton.setLayoutData(deleteButtonData);
		deleteButton.setText(Messages.getString("FormatSettingsPage.Delete_5"));//$NON-NLS-1$
		
		Button updateButton = new Button(buttonComposite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		GridData updateButtonData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		updateButtonData.widthHint = 80;
		updateButton.setLayoutData(updateButtonData);
		updateButton.setText(Messages.getString("FormatSettingsPage.Update_6"));//$NON-NLS-1$
		
		// Selecting a row copies its values back into the fields through setActivateItem.
		table = new Table(container, SWT.BORDER);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateItem();
			}
		});
		GridData tableData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		tableData.horizontalSpan = 2;
		table.setLayoutData(tableData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Column order (class, tag name, package type) matches the text indices 0, 1 and 2 used by
		// addFormatDefine and updateActivateItem.
		TableColumn converterClassColumn = new TableColumn(table, SWT.NONE);
		converterClassColumn.setWidth(293);
		converterClassColumn.setText(Messages.getString("FormatSettingsPage.Converter_Class_9"));//$NON-NLS-1$

		TableColumn tagNameColumn = new TableColumn(table, SWT.NONE);
		tagNameColumn.setWidth(100);
		tagNameColumn.setText(Messages.getString("FormatSettingsPage.TagName_7"));//$NON-NLS-1$

		TableColumn pkgTypeColumn = new TableColumn(table, SWT.NONE);
		pkgTypeColumn.setWidth(100);
		pkgTypeColumn.setText(Messages.getString("FormatSettingsPage.PackageType_8"));//$NON-NLS-1$
		
		// Runs once, after the combo exists, so the search results have a widget to fill.
		searchFormatConverterClass();
	}
	/**
	 * Next is enabled only when at least one definition row exists; Add and Delete call
	 * updateButtons so the wizard re-evaluates this.
	 */
	public boolean canFlipToNextPage() {
		if (table.getItemCount() > 0)
			return true;
		return false;
	}
	/**
	 * Acts only when exactly one row is selected. The tag name is set first and the combo text
	 * second; the combo's modify listener then recomputes the tag field from the class, so a class
	 * that loads overwrites the tag just copied.
	 */
	final void setActivateItem() {
		TableItem[] items = table.getSelection();
		if (items == null || items.length != 1)
			return;
		FmtConverterDefine def = (FmtConverterDefine) items[0].getData();
		
		tagNameText.setText(def.tagName);
		fmtConverCombo.setText(def.converterClass);
	}
	/**
	 * Replaces the selected row's definition with the current field values. An empty tag name and
	 * a tag owned by another definition are both rejected with a message.
	 */
	private void updateActivateItem() {
		TableItem[] items = table.getSelection();
		if (items == null || items.length != 1)
			return;
		FmtConverterDefine def = (FmtConverterDefine) items[0].getData();

		String tagName = tagNameText.getText();
		String className = fmtConverCombo.getText();
		String pkgType = pkgTypeText.getText();
		if (tagName.length() == 0) {
			MessageDialog.openInformation(getShell(),
				"Message",Messages.getString("FormatSettingsPage.Please_input_proper_tagName_!_11"));//$NON-NLS-1$//$NON-NLS-2$
			return;
		}

		FmtConverterDefine aDef =
			(FmtConverterDefine) this.converterDefs.get(tagName);
		// The identity check lets a row keep its own tag name and be saved unchanged.
		if (aDef != null && aDef != def) {
			MessageDialog.openInformation(getShell(), "Message",Messages.getString("FormatSettingsPage.Duplicated_tagName_!_13"));//$NON-NLS-1$//$NON-NLS-2$
			return;
		}
		// Re-keys the map: renaming a row from "a" to "b" finds no entry for "b", removes "a" and
		// stores the new definition under "b".
		this.converterDefs.remove(def.tagName);
		FmtConverterDefine newDef = new FmtConverterDefine(tagName, className, pkgType);
		this.converterDefs.put(tagName, newDef);

		items[0].setText(className);
		items[0].setText(1, tagName);
		items[0].setText(2, pkgType);
		items[0].setData(newDef);
	}
	/**
	 * Creates one definition from the three fields. The key is the whole tag field, so a converter
	 * with tags {"x","y"} is stored under the single key "x;y". An empty key or an existing one is
	 * refused with a message.
	 */
	final void addFormatDefine() {
		String tagName = tagNameText.getText();
		String className = fmtConverCombo.getText();
		String pkgType = pkgTypeText.getText();
		if (tagName.length() == 0) {
			MessageDialog.openInformation(getShell(),
				"Message",Messages.getString("FormatSettingsPage.Please_input_proper_tagName_!_15"));//$NON-NLS-1$//$NON-NLS-2$
			return;
		}
		if (this.converterDefs.get(tagName) != null) {
			MessageDialog.openInformation(getShell(), "Message",Messages.getString("FormatSettingsPage.Duplicated_tagName_!_17"));//$NON-NLS-1$//$NON-NLS-2$
			return;
		}

		FmtConverterDefine def = new FmtConverterDefine(tagName, className, pkgType);
		
		this.converterDefs.put(tagName, def);
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(className);
		item.setText(1, tagName);
		item.setText(2, pkgType);
		item.setData(def);
		
		// Lets the wizard re-query canFlipToNextPage now that the row count changed.
		getContainer().updateButtons();
	}
	/**
	 * Removes every selected row and drops its map entry using the tag name held by the row's
	 * definition.
	 */
	final void deleteFormatDefine() {
		TableItem[] items = table.getSelection();
		if (items == null || items.length == 0)
			return;
		for (int i = 0; i < items.length; i++) {
			FmtConverterDefine def = (FmtConverterDefine) items[i].getData();
			converterDefs.remove(def.tagName);
			items[i].dispose();
		}
		getContainer().updateButtons();
	}

	/**
	 * Returns the page's own map, so later Add and Delete actions show through to the caller.
	 */
	public Hashtable getFormatSettings() {
		return converterDefs;
	}
	
	/**
	 * Searches the whole workspace for exact-name implementors of the FormatConverter interface.
	 * Each match is added to the combo as "package.Class", with the package name taken from the
	 * grandparent element (type, then compilation unit, then package for a top-level type). There
	 * is no progress monitor; any exception is printed and the combo keeps the entries added so
	 * far.
	 */
	private void searchFormatConverterClass(){
	  try {
			IJavaSearchScope scope = SearchEngine.createWorkspaceScope();
			SearchPattern pattern = SearchPattern.createPattern(
					"com.obmerex.ide.reverse.engin.FormatConverter",
					IJavaSearchConstants.TYPE,
					IJavaSearchConstants.IMPLEMENTORS,
					SearchPattern.R_EXACT_MATCH);
			SearchEngine searchEngine = new SearchEngine();
			searchEngine.search(pattern,
					new SearchParticipant[] { SearchEngine
							.getDefaultSearchParticipant() },
					scope,
					new SearchRequestor() {
						public void acceptSearchMatch(SearchMatch match)
								throws CoreException {
							Object obj = match.getElement();
							if (obj instanceof IJavaElement) {
								IJavaElement element = (IJavaElement) match
										.getElement();
								String className = element.getElementName();
								IJavaElement pElement = element.getParent()
										.getParent();
								String packageName = pElement.getElementName();
								fmtConverCombo.add(new StringBuffer(
										String.valueOf(packageName)).append(".")
										.append(className).toString());
							}
						}
					}, null);
	  }catch(Exception e){
	      e.printStackTrace();
	  }
   }
	
   /**
    * Loads the class named in the combo with Class.forName and creates it with newInstance, so it
    * must have an accessible no-argument constructor and be visible to this class's loader. Tags
    * are joined with ";", for example {"a","b","c"} gives "a;b;c". A class that fails to load or
    * is not a FormatConverter leaves both fields unchanged, as does partial text typed into the
    * combo, since every exception is ignored.
    */
   private void setConverterClass(){
     String className = fmtConverCombo.getText();
     
     try{
   	   Object obj = Class.forName(className).newInstance();
         if(obj instanceof FormatConverter){
      	     FormatConverter converter = (FormatConverter)obj;
      	     String[] tags = converter.getSupportedTags();
      	     String pkgType = converter.getPackageType();
      	     // With an empty tag array this stays null; Text.setText rejects null, the exception
      	     // is caught and the package-type field is not updated.
      	     String tagsStr = null;
      	     for(int i = 0 ;i<tags.length;i++){
      	         if(i==0){
      	             tagsStr = tags[i];
      	         }else{
      	             tagsStr = new StringBuffer(String.valueOf(tagsStr)).append(";").append(tags[i]).toString();
      	         }
      	     }
      	     tagNameText.setText(tagsStr);
      	     pkgTypeText.setText(pkgType);
         }
     }catch(Exception e){
         
     }
   }
   public void aboutToStart() {
	}
	/**
	 * Builds the same "package.Class" combo entry as the search requestor, from the enclosing
	 * element and its grandparent.
	 */
	public void accept(IResource resource, int start, int end,
			IJavaElement enclosingElement, int accuracy) throws CoreException {
		String className = enclosingElement.getElementName();
      	IJavaElement pElement = enclosingElement.getParent().getParent();
      	String packageName = pElement.getElementName();
      	fmtConverCombo.add(new StringBuffer(String.valueOf(packageName)).append(".").append(className).toString());
	}

	public void done() {
	}

	public IProgressMonitor getProgressMonitor() {
		return null;
	}

}
