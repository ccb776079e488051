/*
 * Edits an XML node of external resources as a table: each "resource" child becomes a row, and
 * each "language" child under "suportLanguage" becomes a column after the fixed resource-id
 * column. setXMLContent must be called before any button or table event, because it fills
 * xmlContent and suportLanguageId, which every handler reads. The language controls change the
 * XML, the id vector, the table columns and the search combo together, keeping them in the same
 * order. The resource buttons open ResourcePropertyDialog and write its result back into both the
 * XML node and the table row. The activated row is held in currentNode, shown in resourceIdText
 * and reported by getResourceId.
 */
package com.obmerex.ide.editor.externResource;

import com.obmerex.ide.editor.XMLNode;

import java.util.Locale;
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

public class ExternResourceEditPanel extends Composite{
	private Text resourceIdText;
	private Text searchText;
	private Combo languageIdCombo;
	
	private Combo languageCombo;
	Table table;
	private Button addLanguageButton;
	private Button deleteLanguageButton;
	
	/**
	 * Language ids in column order: element k belongs to table column k+1 and to languageIdCombo
	 * item k. setTableItemValue uses each id to find the matching child of a resource. It stays
	 * null until setXMLContent gets a non-null node.
	 */
	private Vector suportLanguageId;//support language id
	private XMLNode xmlContent;
	/**
	 * Node of the row last activated by setActivateResource; it is null when nothing is active or
	 * when the active row has no node attached.
	 */
	private XMLNode currentNode;
	
	public ExternResourceEditPanel(Composite parent,int style){
		super(parent,style);
		GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);
		
		//first line
		Composite composite = new Composite(this,SWT.NONE);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 5;
		composite.setLayout(gridLayout2);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		Label label = new Label(composite,SWT.NONE);
		label.setText(Messages.getString("externalResource.External_Resource"));
		
		resourceIdText = new Text(composite,SWT.BORDER);
		GridData resourceIdGridData = new GridData();
		resourceIdGridData.widthHint = 150;
		resourceIdText.setLayoutData(resourceIdGridData);
		
		Button addResourceButton = new Button(composite,SWT.NONE);
		addResourceButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				addNewResource();
			}
		});
		GridData addResourceButtonGridData = new GridData();
		addResourceButtonGridData.widthHint = 60;
		addResourceButton.setLayoutData(addResourceButtonGridData);
		addResourceButton.setText(Messages.getString("externalResource.Add"));
		
		Button changeResourceButton = new Button(composite,SWT.NONE);
		changeResourceButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				updateCurrentResource();
			}
		});
		GridData changeResourceButtonGridData = new GridData();
		changeResourceButtonGridData.widthHint = 60;
		changeResourceButton.setLayoutData(changeResourceButtonGridData);
		changeResourceButton.setText(Messages.getString("externalResource.edit"));
		
		Button deleteResourceButton = new Button(composite,SWT.NONE);
		deleteResourceButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				deleteCurrentResource();
			}
		});
		GridData deleteResourceButtonGridData = new GridData();
		deleteResourceButtonGridData.widthHint = 60;
		deleteResourceButton.setLayoutData(deleteResourceButtonGridData);
		deleteResourceButton.setText(Messages.getString("externalResource.Delete"));
		
		composite = new Composite(this,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 9;
		composite.setLayout(gridLayout1);
		
		label = new Label(composite,SWT.NONE);
		label.setText(Messages.getString("externalResource.Search1"));
		
		languageIdCombo = new Combo(composite,SWT.NONE);
		GridData languageIdGridData = new GridData();
		languageIdGridData.widthHint = 120;
		languageIdCombo.setLayoutData(languageIdGridData);
		
		label = new Label(composite,SWT.NONE);
		label.setText(Messages.getString("externalResource.value_include"));
		
		searchText = new Text(composite,SWT.BORDER);
		GridData searchTextGridData = new GridData();
		searchTextGridData.widthHint = 120;
		searchText.setLayoutData(searchTextGridData);
		
		Button locationButton = new Button(composite,SWT.NONE);
		locationButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				locateResource();
			}
		});
		locationButton.setText(Messages.getString("externalResource.locate"));
		
		label = new Label(composite,SWT.NONE);
		label.setText(Messages.getString("externalResource.Language"));
		
		languageCombo = new Combo(composite,SWT.NONE);
		languageCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				changeLanguage();
			}
		});
		
		// Each entry is "display name:locale id", for example "English (United States):en_US"; the
		// language handlers split at the first ':' to get the name before it and the id after it.
		Locale[] locales= Locale.getAvailableLocales();
		for(int i=0;i<locales.length;i++){
			Locale l=locales[i];
			languageCombo.add(l.getDisplayName()+":"+l.toString());
		}
		
		addLanguageButton = new Button(composite,SWT.NONE);
		addLanguageButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				addLanguage();
			}
		});
		
		addLanguageButton.setText(Messages.getString("externalResource.Add_Language_Suport"));
		
		deleteLanguageButton = new Button(composite,SWT.NONE);
		deleteLanguageButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				deleteLanguage();
			}
		});
		
		deleteLanguageButton.setText(Messages.getString("externalResource.Delete"));
		
		table = new Table(this,SWT.BORDER|SWT.FULL_SELECTION);
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(tableGridData);
		
		table.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setActivateResource();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				ExternResourceEditPanel.this.table.setLayoutData(new GridData(GridData.FILL_BOTH));
				updateCurrentResource();
			}
		});
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// The only fixed column, index 0, holds the resource id; setXMLContent keeps it and
		// disposes every column after it.
		TableColumn column = new TableColumn(table,SWT.NONE);
		column.setWidth(115);
		column.setText(Messages.getString("externalResource.ResourceId_1"));
	}
	
	/**
	 * selected language changed.
	 *
	 */
	final void changeLanguage(){
		// Exactly one of the add and delete buttons is enabled, depending on whether the chosen
		// locale id is already supported; empty text disables both.
		String langStr = this.languageCombo.getText();
		if(langStr==null || langStr.length()==0){
			addLanguageButton.setEnabled(false);
			this.deleteLanguageButton.setEnabled(false);
			return;
		}
		
		// The combo is editable, so typed text may lack ':'; idx is then -1 and substring(0) takes
		// the whole text as the id.
		int idx = langStr.indexOf(':');
		String langId = langStr.substring(idx+1);
		for(int i=0;i<suportLanguageId.size();i++){
			String lId = (String)suportLanguageId.elementAt(i);
			if(lId.equals(langId)){
				addLanguageButton.setEnabled(false);
				this.deleteLanguageButton.setEnabled(true);
				return;
			}
		}
		addLanguageButton.setEnabled(true);
		this.deleteLanguageButton.setEnabled(false);
	}
	
	/**
	 * add language to support
	 */
	final void addLanguage(){
		// The XML entry, the id, the column and the combo item are all appended, so id k, column
		// k+1 and combo item k stay aligned. There is no duplicate check here; only the add
		// button's state from changeLanguage stands in the way. Rows that already exist are not
		// refilled, so their cells in the new column start empty.
		String langStr = this.languageCombo.getText();
		if(langStr==null || langStr.length()==0){
			return;
		}
		int idx = langStr.indexOf(':');
		if(idx<0){
			return;
		}
		String langId = langStr.substring(idx+1);
		String langName = langStr.substring(0,idx);
		//update table
		XMLNode languageNode = new XMLNode("language");
		languageNode.setAttrValue("id", langId);
		languageNode.setAttrValue("name", langName);
		// The "suportLanguage" child exists because setXMLContent creates it when it is missing.
		xmlContent.getChild("suportLanguage").add(languageNode);
		
		suportLanguageId.addElement(langId);
		
		TableColumn column = new TableColumn(table,SWT.NONE);
		column.setWidth(200);
		column.setText(langName);
		
		this.languageIdCombo.add(langName);
		
		//update selected status
		addLanguageButton.setEnabled(false);
		this.deleteLanguageButton.setEnabled(true);
	}
	
	/**
	 * remove the selected language from the supported languages
	 */
	final void deleteLanguage(){
		
		String langStr = this.languageCombo.getText();
		if(langStr==null || langStr.length()==0){
			return;
		}
		int idx = langStr.indexOf(':');
		if(idx<0){
			return;
		}
		String langId = langStr.substring(idx+1);
		String langName = langStr.substring(0,idx);
		
		// The confirmation comes before any change, so cancelling leaves the vector, the columns,
		// the XML and the combo untouched.
		if(!MessageDialog.openConfirm(getShell(),"Be sure to",
				Messages.getString("externalResource.sure_to_Delete_Language_Suport"))){
			return;
		}
		
		//update support language vector
		for(int i=0;i<suportLanguageId.size();i++){
			String lid = (String)suportLanguageId.elementAt(i);
			if(lid.equals(langId)){
				suportLanguageId.remove(i);
				break;
			}
		}
		
		//update column
		for(int i=1;i<table.getColumnCount();i++){
			TableColumn column = table.getColumn(i);
			if(column.getText().equals(langName)){
				column.dispose();
				break;
			}
		}
		
		//remove language node from xml
		XMLNode suportLanguageNode = xmlContent.getChild("suportLanguage");
		// The language node is found by its id, the same key setTableItemValue uses to find a
		// resource's value for a column.
		XMLNode childNode = suportLanguageNode.findChildNode(langId);
		suportLanguageNode.remove(childNode);
		
		//remove languageIdCombo
		for(int i=0;i<this.languageIdCombo.getItemCount();i++){
			if(langName.equals(languageIdCombo.getItem(i))){
				languageIdCombo.remove(i);
				break;
			}
		}
		//update select status
		addLanguageButton.setEnabled(true);
		this.deleteLanguageButton.setEnabled(false);
	}
	
	/**
	 * add external resource
	 */
	final void addNewResource(){
		// The dialog gets an empty "resource" node, the whole resource container and the language
		// ids. A null result leaves everything unchanged. Otherwise the returned node is appended
		// to xmlContent and gets a new row, which is then selected and activated.
		XMLNode newNode = new XMLNode("resource");
		ResourcePropertyDialog dlg = new ResourcePropertyDialog(getShell(),SWT.NONE);
		dlg.setXMLContent(newNode);
		dlg.setExternResourceNode(xmlContent);
		dlg.setSuportLanguage(suportLanguageId);
		
		XMLNode retNode = (XMLNode)dlg.open();
		if(retNode!=null){
			xmlContent.add(retNode);
			TableItem item = new TableItem(table,SWT.NONE);
			setTableItemValue(item,retNode);//set table item value
			TableItem[] items = new TableItem[1];
			items[0] = item ;
			
			table.setSelection(items);//select current item
			// Selecting rows from code does not fire SWT selection events, so activation has to be
			// called here directly.
			setActivateResource();
		}
	}
	
	/**
	 * update current resource
	 *
	 */
	final void updateCurrentResource(){
		// Acts only when exactly one row is selected; a double-click on a row also comes here. The
		// dialog edits a clone, so cancelling leaves the original node untouched. On OK the
		// returned node replaces the old one in xmlContent, and the row is refilled and bound to
		// the new node.
		TableItem[] items = table.getSelection();
		if(items.length!=1)
			return;
		
		XMLNode selectNode = (XMLNode)items[0].getData();
		if(selectNode==null){// no xmlnode for this item.
			// A row with no node attached gets a new "resource" node built from the row's id text,
			// so the dialog always has something to edit.
			selectNode = new XMLNode("resource");
			selectNode.setAttrValue("id", items[0].getText());
		}
		XMLNode newNode = (XMLNode)selectNode.clone();
			
		ResourcePropertyDialog dlg = new ResourcePropertyDialog(getShell(),SWT.NONE);
		dlg.setExternResourceNode(xmlContent);
		dlg.setXMLContent(newNode);
		dlg.setEditingXMLNode(selectNode);
		
		XMLNode retNode = (XMLNode)dlg.open();
		if(retNode!=null){
			xmlContent.replaceNode(selectNode, retNode);
			setTableItemValue(items[0],retNode);
		}
		
	}
	
	/**
	 * delete the selected resource
	 */
	final void deleteCurrentResource(){
		// Removes the selected node from the XML and disposes its row. If that row was the active
		// one, currentNode and the id field are cleared, so getResourceId then returns null.
		TableItem[] items = table.getSelection();
		if(items.length!=1)
			return;
		
		XMLNode curNode = (XMLNode)items[0].getData();
		
		if(!MessageDialog.openConfirm(getShell(),"Be sure to...",
				Messages.getString("externalResource.be_sure_to_delete"))){
			return ;
		}
		
		xmlContent.remove(curNode);
		items[0].dispose();
		if(curNode==currentNode){
			currentNode = null;
			resourceIdText.setText("");
		}
		
	}
	/**
	 * set current resource Id
	 *
	 */
	final void setActivateResource(){
		// Reselecting the active node does nothing. A row with no node shows its own text as the
		// id, but getResourceId still returns null for it.
		TableItem[] items = table.getSelection();
		if(items.length!=1)
			return;
		
		XMLNode selectNode = (XMLNode)items[0].getData();
		if(selectNode==currentNode)//a same one
			return;
		
		currentNode = selectNode;
		resourceIdText.setText(currentNode==null ? items[0].getText() : currentNode.getAttrValue("id"));
	}
	
	/**
	 * set resource id
	 * @param resourceId
	 */
	public void setResourceId(String resourceId){
		// Matches on the first column's text. With no match the selection stays as it was, and
		// setActivateResource acts on whatever row is still selected.
		for(int i=0;i<table.getItemCount();i++){
			TableItem item = table.getItem(i);
			if(item.getText().equals(resourceId)){
				table.setSelection(i);
				break;
			}
		}
		
		setActivateResource();
	}
	
	/**
	 * set node to this component
	 * @param node
	 */
	public void setXMLContent(XMLNode node){
		// A null node only clears xmlContent and leaves the table as it was. Otherwise all rows
		// and language columns are rebuilt from the node. Only children named "language" become
		// columns and only children named "resource" become rows, each kept in child order.
		xmlContent = node;
		if(node==null)
			return;
		
		table.removeAll();
		// Index 1 is disposed again and again because the later columns shift down after each
		// disposal.
		while(table.getColumnCount()>1){
			table.getColumn(1).dispose();
		}
		languageIdCombo.removeAll();
		
		// A missing "suportLanguage" child is created, so the other handlers can call
		// getChild("suportLanguage") without getting null.
		if(node.getChild("suportLanguage")==null){
			XMLNode aNode = new XMLNode("suportLanguage");
			node.add(aNode);
		}
		
		//add suport language.
		Vector languages  = node.getChild("suportLanguage").getChilds();
		//create column
		suportLanguageId = new Vector();
		for(int i=0;i<languages.size();i++){
			XMLNode langNode = (XMLNode)languages.elementAt(i);
			if("language".equals(langNode.getNodeName())){
				languageIdCombo.add(langNode.getAttrValue("name"));
				TableColumn column = new TableColumn(table,SWT.NONE);
				column.setWidth(220);
				column.setText(langNode.getAttrValue("name"));
				
				this.suportLanguageId.addElement(langNode.getAttrValue("id"));
				
			}
		}
		
		Vector resources = node.getChilds();
		for(int i=0;i<resources.size();i++){
			XMLNode resNode = (XMLNode)resources.elementAt(i);
			if("resource".equals(resNode.getNodeName())){
				TableItem item = new TableItem(table,SWT.NONE);
				setTableItemValue(item,resNode);
				
			}
		}
	}
	
	/**
	 * set table item value to the node 
	 * @param item   Table item for the resource
	 * @param resNode  a resource node
	 */
	private void setTableItemValue(TableItem item,XMLNode resNode){
		// Column k+1 gets the value of the resource's child found by id k. A missing child leaves
		// that cell as it was. Any exception is printed and swallowed; because setData comes last,
		// a failure earlier in the method leaves the row without its node.
		try{
			
			item.setText(resNode.getAttrValue("id"));
			
			for(int k=0;k<suportLanguageId.size();k++){
				String lid = (String)suportLanguageId.elementAt(k);
				XMLNode resLangNode = resNode.findChildNode(lid);
				if(resLangNode!=null ){
					item.setText(k+1,resLangNode.getNodeValue());
				}
			}
			item.setData(resNode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * locate a resource
	 *
	 */
	final void locateResource(){
		// Combo item idx maps to column idx+1, since both are built in the same order. The search
		// finds a case-sensitive substring and starts after the selected row, or at row 0 when
		// nothing is selected (index -1). For example, with row 3 selected it checks rows 4
		// onward. It does not wrap around, and it shows a message when it reaches the end.
		int idx = this.languageIdCombo.getSelectionIndex();
		setLayout(new GridLayout());
		if(idx==-1)
			return;
		
		String searchStr = this.searchText.getText();
		if(searchStr.length()==0)
			return;
		
		//search after the selected item, or from the first item if none is selected.
		int itemIdx = table.getSelectionIndex();
		for(int i=itemIdx+1;i<table.getItemCount();i++){
			TableItem item = table.getItem(i);
			String txt = item.getText(idx+1);
			if(txt.indexOf(searchStr)!=-1){
				table.select(i);
				table.showSelection();
				setActivateResource();
				return;
			}
		}
		
		MessageDialog.openInformation(getShell(),"message","Nothing found!");
	}
	
	/**
	 * Returns the id of the active node, or null when nothing is active.
	 */
	public String getResourceId(){
		if(this.currentNode!=null)
			return currentNode.getAttrValue("id");
		else
			return null;
	}
	
	public void dispose(){
		super.dispose();
		
	}
	
	/**
	 * Empty, so no subclass check is performed.
	 */
	protected void checkSubclass(){
		
	}
}
