/*
 * Wraps one DataDictionaryEditPanel in a single-tab TabFolder that fills the composite, and
 * forwards the profile, dictionary, filter, type-definition and selection calls to it. The two
 * constructors differ only in the message key for the tab text and in which
 * DataDictionaryEditPanel constructor they call; the second passes an extra style value through.
 * setDataDictionary also makes sure the dictionary node has a CommonData child. When none exists
 * it adds an empty one, so the caller's node is changed in place.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class NewDataDictionaryPanel extends Composite {
	private DataDictionaryEditPanel dataPanel;
	private DataDicSelectPanel commdataPanel;
	private EditorProfile profile;
	private XMLNode dataDictionary;
	private boolean editable;
	private String filterStr;
	private XMLNode dataTypeDefNode;

	/**
	 * @param dataTypeDefNode The dataTypeDefNode to set.
	 */
	public void setDataTypeDefNode(XMLNode dataTypeDefNode) {
		// Both constructors assign dataPanel before they return, so it is non-null here and the
		// value can be forwarded directly.
		this.dataTypeDefNode = dataTypeDefNode;
		dataPanel.setDataTypeDefNode(dataTypeDefNode);
	}

	/**
	 * @param filterStr The filterStr to set.
	 */
	public void setFilterStr(String filterStr) {
		// The filter is kept in this field and is also passed to the edit panel when one exists.
		this.filterStr = filterStr;
		if(dataPanel!=null)
			dataPanel.setFilterStr(filterStr);
	}

	public NewDataDictionaryPanel(Composite parent, boolean editable, int style) {
		super(parent, style);
		this.editable = editable;
		FillLayout fillLayout = new FillLayout();
		this.setLayout(fillLayout);
			
		TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		
		TabItem dataDicItem = new TabItem(tabFolder, SWT.NONE);
		dataDicItem.setText(Messages.getString("NewDataDictionaryPanel.DataDictionary_1")); //$NON-NLS-1$
		
		// The panel becomes the tab's control, so the FillLayout above sizes the folder and the
		// only tab shows this panel.
		dataPanel = new DataDictionaryEditPanel(tabFolder, editable, SWT.NONE);
		dataDicItem.setControl(dataPanel);
	}

	public NewDataDictionaryPanel(Composite parent, boolean editable, int style, int style2) {
		super(parent, style);
		this.editable = editable;
		FillLayout fillLayout = new FillLayout();
		this.setLayout(fillLayout);
		
		final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		
		final TabItem dataDicItem = new TabItem(tabFolder, SWT.NONE);
		dataDicItem.setText(Messages.getString("NewDataDictionaryPanel.DataDictionary_3")); //$NON-NLS-1$
		
		// Argument order differs from the other constructor: style comes before editable, and
		// style2 is added at the end.
		dataPanel = new DataDictionaryEditPanel(tabFolder, SWT.NONE, editable, style2);
		dataDicItem.setControl(dataPanel);
	}
	
	public void setEditorProfile(EditorProfile profile){
		this.profile = profile;
		dataPanel.setEditorProfile(profile);
	}
	
	public void setSelectPosition(Object pos){
		dataPanel.setSelectPosition(pos);
	}

	public Object getSelectPosition(){
		return dataPanel.getSelectPosition();
	}
	
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;

		dataPanel.setDataDictionary(dataDictionary);
		
		// The CommonData child is created only when it is absent, so repeated calls add no
		// duplicate. The edit panel has already received the dictionary before this step.
		XMLNode commonDatasNode = dataDictionary.getChild("CommonData"); //$NON-NLS-1$
		if(commonDatasNode==null) {
			commonDatasNode = new XMLNode("CommonData"); //$NON-NLS-1$
			dataDictionary.add(commonDatasNode);
		}
	}
	
	public Vector getSelectedDatas() {
		return dataPanel.getSelectedDatas();
	}
	
	public Vector getSelectedCommonDatas() {
		// Returns a new empty Vector on every call, whatever is selected in the edit panel.
		return new Vector();
	}

	public void dispose() {
		super.dispose();
	}
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT Components
	}
}
