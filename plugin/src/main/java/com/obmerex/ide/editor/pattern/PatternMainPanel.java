/*
 * Edits a list of pattern definitions held as child nodes of one XML node. The left side of a sash
 * has an ID field, a type combo, a description box, Create/Delete/Update/Edit buttons and a
 * four-column table; the right side has a property panel. Each table row carries a
 * PatternItemWrapper in its data, and selecting a row records it in curItem and curSvcWrapper,
 * which delete, update and edit then act on. setPatternEditorProfile must be called before
 * setPatternXMLNode, because building rows looks up each node's Element in that profile. Creating
 * a pattern runs a wizard chosen by the profile, and editing runs an editor chosen by the Element,
 * on a clone of the node.
 */
package com.obmerex.ide.editor.pattern;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editor.objectEditor.XMLObjectEditor;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementChild;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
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

public class PatternMainPanel extends Composite implements WrapperOwner{

	private Table patternTable;
	private Text descText;
	private Text patternIdText;
	private Combo patternTypeCombo;
	private EditorBeanPropertyPanel editorBeanPropertyPanel;
	/**
	 * Parent of all pattern nodes shown in the table; createNewPattern and updateCurPattern use it
	 * without a null check, so it must be set before those buttons are used.
	 */
	private XMLNode patternsNode;
	private EditorProfile patternEditorProfile;
	private XMLNode channelSettings;
	/**
	 * Set together with curItem by setActivatePattern, replaced by editCurrentPatternItem and
	 * cleared by the delete methods; while null, delete, update and edit return at once.
	 */
	private PatternItemWrapper curSvcWrapper;
	private TableItem curItem;
	/**
	 * This field, dataEditorProfile and commonServiceNode are handed to the creation wizard;
	 * channelSettings and externResourceNode are only stored and returned by their accessors.
	 */
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	private XMLNode commonServiceNode;
	private XMLNode externResourceNode;
	public void setPatternXMLNode(XMLNode patternsNode) {
		// Rows are appended to whatever the table already holds, so a second call adds the same
		// patterns again. Row layout: column 0 node name with the Element's image, 1 id, 2
		// focusOutTextFormat, 3 inputShowMessage; a missing attribute leaves its cell empty.
		this.patternsNode = patternsNode;
		Vector childs = patternsNode.getChilds();
		// A node with no children leaves the table empty but still becomes patternsNode.
		if(childs == null) return;
		for(int i=0;i<childs.size();i++){
			XMLNode aPattern = (XMLNode) childs.elementAt(i);
			// Whitespace text nodes among the children are skipped so only element children become
			// rows.
			if("#text".equals(aPattern.getNodeName())) continue;
			TableItem item = new TableItem(patternTable,SWT.NONE);
			item.setText(aPattern.getNodeName());
			String svcId = aPattern.getAttrValue("id");
			if(svcId != null){
				item.setText(1,svcId);
			}
			Element elmt = patternEditorProfile.getElement(aPattern.getNodeName());
			if(elmt != null){
				item.setImage(elmt.getImage());
			}
			if(aPattern.getAttrValue("focusOutTextFormat") != null){
				item.setText(2,aPattern.getAttrValue("focusOutTextFormat"));
			}
			if(aPattern.getAttrValue("inputShowMessage") != null){
				item.setText(3,aPattern.getAttrValue("inputShowMessage"));
			}
			// The wrapper stored as item data is what setActivatePattern later casts back, so
			// every row must carry a PatternItemWrapper.
			PatternItemWrapper wrapper = new PatternItemWrapper(aPattern,patternEditorProfile.getElement(aPattern.getNodeName()),item);
			wrapper.setWrapperOwner(this);
			item.setData(wrapper);
		}
	}

	/**
	 * @param patternEditorProfile The patternEditorProfile to set.
	 */
	public void setPatternEditorProfile(EditorProfile patternEditorProfile) {
		this.patternEditorProfile = patternEditorProfile;
		// The combo lists the child element IDs declared under the profile's "Patterns" element.
		// If that element or its child list is missing, the method returns before removeAll, so
		// earlier combo entries remain, though the profile is still stored.
		Element patterns = patternEditorProfile.getElement("Patterns");
		if(patterns == null) return;
		Vector childElements = patterns.getChilds();
		if(childElements == null) return;
		
		patternTypeCombo.removeAll();
		for(int i=0;i<childElements.size();i++){
			ElementChild eChild = (ElementChild)childElements.elementAt(i);
			patternTypeCombo.add(eChild.getChildElementId());
		}	
	}

	public PatternMainPanel(Composite parent, int style) {
		super(parent, style);
		
		  FillLayout layout = new FillLayout();     	
     	setLayout(layout);        
     	     	
        SashForm sashForm = new SashForm(this, SWT.NONE);
        
        Composite composite = new Composite(sashForm, SWT.NONE);
     	GridLayout gridLayout = new GridLayout();
     	// Four columns: the ID label plus a text spanning three fill row one, the type label and
     	// combo take two cells, and the description label, description text, button bar and table
     	// each span all four.
     	gridLayout.numColumns = 4;
     	composite.setLayout(gridLayout);
     	
		Label patternIdLabel = new Label(composite, SWT.NONE);
		patternIdLabel.setText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.PATTERN_ID_8")); //$NON-NLS-1$
		patternIdText = new Text(composite, SWT.BORDER);
		GridData gd_patternIdText = new GridData();
		gd_patternIdText.horizontalSpan = 3;
		gd_patternIdText.widthHint = 156;
		patternIdText.setLayoutData(gd_patternIdText);
     			
		Label patternTypeLabel = new Label(composite, SWT.NONE);
		patternTypeLabel.setText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.PATTERN_TYPE__9")); //$NON-NLS-1$
		// SWT.NONE makes the combo editable, so the user may type a type name that is not in the
		// list; createNewPattern then finds no Element and returns.
		patternTypeCombo = new Combo(composite, SWT.NONE);
     	patternTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
     	Label descLabel = new Label(composite, SWT.NONE);
     	GridData gd_descLabel = new GridData();
     	gd_descLabel.horizontalSpan = 4;
     	descLabel.setLayoutData(gd_descLabel);
     	descLabel.setText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.DESCRIPTION_10")); //$NON-NLS-1$
		descText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_descText = new GridData(GridData.FILL_HORIZONTAL);
		gd_descText.heightHint = 48;
		gd_descText.horizontalSpan = 4;
		descText.setLayoutData(gd_descText);
		     	
     	Composite buttonComposite = new Composite(composite, SWT.NONE);
     	GridData gd_buttonComposite = new GridData(GridData.FILL_HORIZONTAL);
     	gd_buttonComposite.horizontalSpan = 4;
     	buttonComposite.setLayoutData(gd_buttonComposite);
     	GridLayout gridLayout_1 = new GridLayout();
     	gridLayout_1.numColumns = 4;
     	buttonComposite.setLayout(gridLayout_1);
     	
		// Each of the four buttons only delegates to a method of this class; state checks happen
		// there.
		final Button createButton = new Button(buttonComposite, SWT.NONE);
		createButton.setToolTipText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Create_new_Service__11")); //$NON-NLS-1$
		createButton.addSelectionListener(new SelectionAdapter(){
             public void widgetSelected(SelectionEvent e) {
                 createNewPattern();
             }
         });
		GridData gdd_createButton = new GridData();
     	gdd_createButton.widthHint = 80;
     	createButton.setLayoutData(gdd_createButton);		
		createButton.setText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Create_12")); //$NON-NLS-1$
		
		final Button deleteButton = new Button(buttonComposite, SWT.NONE);
		deleteButton.setToolTipText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.delete_the_selected_pattern_13")); //$NON-NLS-1$
		deleteButton.addSelectionListener(new SelectionAdapter(){
             public void widgetSelected(SelectionEvent e) {
                 deleteSelectedPattern();
             }
         });
		GridData gdd_deleteButton = new GridData();
     	gdd_deleteButton.widthHint = 80;
		deleteButton.setLayoutData(gdd_deleteButton);
		deleteButton.setText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Delete_14")); //$NON-NLS-1$
		
		final Button updateButton = new Button(buttonComposite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter(){
             public void widgetSelected(SelectionEvent e) {
                 updateCurPattern();
             }
         });
		updateButton.setToolTipText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.update_the_service_15")); //$NON-NLS-1$
		GridData gdd_updateButton = new GridData();
     	gdd_updateButton.widthHint = 80;
		updateButton.setLayoutData(gdd_updateButton);
		updateButton.setText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Update_16")); //$NON-NLS-1$
		
		final Button editButton = new Button(buttonComposite, SWT.NONE);
		editButton.addSelectionListener(new SelectionAdapter(){
             public void widgetSelected(SelectionEvent e) {
                 editCurrentPatternItem();
             }
         });
		GridData gdd_editButton = new GridData();
     	gdd_editButton.widthHint = 80;
		editButton.setLayoutData(gdd_editButton);
		editButton.setText(com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Edit_1")); //$NON-NLS-1$		

     	// Title order must match the column indices 1 to 3 written by this class and by
     	// PatternItemWrapper.setAttrValue.
     	String[] titles = {com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Pattern_Type_17"), com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Pattern_Id_18"),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Format_1"), com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Description_19") };		
		// The table has no SWT.MULTI style, so at most one row is selected, which
		// setActivatePattern relies on.
		patternTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		GridData gd_patternTable = new GridData(GridData.FILL_BOTH);
		gd_patternTable.horizontalSpan = 4;
		patternTable.setLayoutData(gd_patternTable);
		patternTable.addSelectionListener(new SelectionAdapter(){
             public void widgetSelected(SelectionEvent e) {
                 setActivatePattern();
             }
         });
         patternTable.setHeaderVisible(true);
		patternTable.setLinesVisible(true);
		TableColumn column1 = new TableColumn(patternTable, SWT.NONE);
		column1.setWidth(146);
		column1.setText(titles[0]);
		TableColumn column2 = new TableColumn(patternTable, SWT.NONE);
		column2.setWidth(165);
		column2.setText(titles[1]);
		TableColumn column3 = new TableColumn(patternTable, SWT.NONE);
		column3.setWidth(100); 
		column3.setText(titles[2]);     			
		TableColumn column4 = new TableColumn(patternTable, SWT.NONE);
		column4.setWidth(202);
		column4.setText(titles[3]);
			
		ScrolledComposite scrolledComposite = 
         	new ScrolledComposite(sashForm, SWT.BORDER | SWT.V_SCROLL);	
        
        // The property panel is given a fixed size because a ScrolledComposite does not size its
        // content; its area scrolls vertically inside the right pane.
        editorBeanPropertyPanel = new EditorBeanPropertyPanel(scrolledComposite, SWT.NONE);
		editorBeanPropertyPanel.setSize(145, 375);	
		scrolledComposite.setContent(editorBeanPropertyPanel);
        
		// Splits the sash about 71 to 29 between the form and the property panel.
		sashForm.setWeights(new int[]{414, 170});	
	}	
	
	/* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    public void dispose() {
          super.dispose();	
          editorBeanPropertyPanel.dispose();
    }

	/*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {
    	// Disable the check that prevents subclassing of SWT components
    }
    
    /**
     * Checks run in order: empty ID, then empty type, then duplicate ID, then unknown type; each
     * stops creation, and only the first three warn. With both fields empty, only the ID warning
     * appears.
     */
    final void createNewPattern(){
		String patternType = patternTypeCombo.getText(); 
		String patternId = patternIdText.getText(); 
		if(patternId.length() == 0){
			MessageDialog.openWarning(getShell(),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Warning_1"),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.please_input_proper_patternId_!_2"));
			return;
		}else if(patternType.length() == 0){
			MessageDialog.openWarning(getShell(),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Warning_3"),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.please_select_a_pattern_type_to_create_!_4"));
			return;
		}
		
		// An existing child found for the entered ID by findChildNode blocks creation with a
		// duplicate warning.
		XMLNode node = patternsNode.findChildNode(patternId);
        if(node != null){
        	MessageDialog.openWarning(getShell(), com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Warning_5"), com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Duplicated_pattern_ID_!_6"));
	    	return;
	    }
		
		Element element = patternEditorProfile.getElement(patternType);
		// A typed type name with no Element in the profile ends creation with no message.
		if(element == null) return;
		
		String wizardClass = element.getWizardClassType();
		// Both a null and an empty wizard class name fall back to the default wizard.
		if(wizardClass == null || wizardClass.length() == 0) 
			wizardClass = "com.obmerex.ide.editor.wizards.ServiceXMLDefineWizard";
		try{
			// The class must have a public no-argument constructor and implement ECCIDEWizard; a
			// load, instantiation or cast failure is reported by the error dialog below, and
			// nothing is added.
			Class wizClass = Class.forName(wizardClass);
			ECCIDEWizard svcWizard = (ECCIDEWizard) wizClass.newInstance();
			svcWizard.setEditorProfile(patternEditorProfile);
			svcWizard.setDataEditorProfile(dataEditorProfile);
			svcWizard.setDataDictionary(dataDictionary);
	        svcWizard.setCommonServiceNode(commonServiceNode);
	        // The new node is pre-filled with the entered ID and with the description as
	        // inputShowMessage, so the wizard starts from what the user typed.
	        XMLNode aNode = new XMLNode();
	        aNode.setNodeName(patternType);
	        aNode.setAttrValue("id", patternId);
	        aNode.setAttrValue("inputShowMessage", descText.getText());
	        svcWizard.setXMLNode(aNode);
	        
			WizardDialog dialog = new WizardDialog(getShell(),svcWizard);			
			if(dialog.open() == Window.OK){
				//Process the service node return 
				aNode = svcWizard.getXMLNode();
				// The node is taken back from the wizard rather than reused, so whatever object
				// the wizard returns is what gets added.
				patternsNode.add(aNode);
				
				
				// Row building repeats setPatternXMLNode and editCurrentPatternItem; a change to
				// the column layout must be made in all three places.
				XMLNode aPattern = aNode;
				TableItem item = new TableItem(patternTable,SWT.NONE);
				item.setText(aPattern.getNodeName());
				String svcId = aPattern.getAttrValue("id");
				if(svcId != null){
					item.setText(1,svcId);
				}
				Element elmt = patternEditorProfile.getElement(aPattern.getNodeName());
				if(elmt != null){
					item.setImage(elmt.getImage());
				}
				if(aPattern.getAttrValue("focusOutTextFormat") != null){
					item.setText(2,aPattern.getAttrValue("focusOutTextFormat"));
				}
				if(aPattern.getAttrValue("inputShowMessage") != null){
					item.setText(3,aPattern.getAttrValue("inputShowMessage"));
				}
				PatternItemWrapper wrapper = new PatternItemWrapper(aPattern,patternEditorProfile.getElement(aPattern.getNodeName()),item);
				wrapper.setWrapperOwner(this);
				item.setData(wrapper);
				
			}
		}catch(Exception e){
			// Any exception from reflection, wizard setup or the dialog is shown with its text
			// appended to the message and printed; the new row is only built after the dialog
			// returns OK.
			MessageDialog.openError(getShell(),com.obmerex.ide.editor.client.teller.Messages.getString("ServiceMainPanel.Error_30"),com.obmerex.ide.editor.client.teller.Messages.getString("ServiceMainPanel.Internal_Error__n_31")+e);
			e.printStackTrace();
		}
    }
    
    /**
     * Deletes the pattern recorded by the last selection, not whatever the table shows selected
     * now. Nothing changes unless the user confirms. Afterwards both current fields are null, so a
     * second press does nothing until another row is selected; the form fields keep their text.
     */
    final void deleteSelectedPattern(){
		if(patternsNode == null || curSvcWrapper == null) return;
		boolean confirmResult = MessageDialog.openConfirm(getShell(),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Are_sure..._7"),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Are_you_sure_to_delete_selected_pattern_define__8"));
		if(confirmResult == false) return;
		patternsNode.remove(curSvcWrapper.xmlNode);
		curItem.dispose();
		curSvcWrapper = null;
		curItem = null;
		
	}
    /**
     * Any selection count other than one leaves the current pattern and form unchanged. One
     * selected row becomes current, is shown in the property panel and fills the form, with a null
     * ID or description shown as an empty string.
     */
    final void setActivatePattern(){
    	TableItem[] selects = patternTable.getSelection();
		if(selects.length != 1)
			return;
		PatternItemWrapper wrapper = (PatternItemWrapper) selects[0].getData();
		editorBeanPropertyPanel.showWrapperProperties(wrapper);
		
		TableItem item = selects[0];
		curItem = item;
		PatternItemWrapper wr = (PatternItemWrapper) item.getData();
		curSvcWrapper = wr;
		XMLNode curSvcNode = wr.xmlNode;
		String svcId = curSvcNode.getAttrValue("id");
		String svcType = curSvcNode.getNodeName();
		String docStr = curSvcNode.getAttrValue("inputShowMessage");
		if(svcId != null){
			patternIdText.setText(svcId);
		}else{
			patternIdText.setText("");
		}
		// The node name is written straight into the editable combo, so it shows even when that
		// type is not among the listed entries.
		patternTypeCombo.setText(svcType);
		if(docStr != null){
			descText.setText(docStr);
		}else{
			descText.setText("");
		}
	}
	
	/**
	 * Applies the ID and description fields to the current node; the type combo is ignored, so the
	 * node name never changes here.
	 */
	final void updateCurPattern(){
		if(curSvcWrapper == null) return;
		XMLNode curSvcNode = curSvcWrapper.xmlNode;
		String svcId = patternIdText.getText(); 
		if(svcId.length() == 0){
			MessageDialog.openWarning(getShell(),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Warning_9"),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Please_input_proper_pattern_ID_!_10"));
			return;
		}
		// Lookup is by node name and ID. Finding the current node itself is allowed, so saving
		// with an unchanged ID passes; only another node of the same type and ID is a duplicate.
		XMLNode aNode = patternsNode.findChildNode(curSvcNode.getNodeName(), svcId);
	    if(aNode != null && aNode != curSvcNode){
	    	MessageDialog.openWarning(getShell(), com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Warning_11"), com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Duplicated_pattern_ID_!_12"));
	    	return;
	    }
		// The description is stored even when empty, so an empty box writes "" rather than
		// removing inputShowMessage.
		String docStr = descText.getText(); 
		curSvcNode.setAttrValue("id", svcId);
		curSvcNode.setAttrValue("inputShowMessage", docStr);
		
		// Values are written to the node directly, not through the wrapper, so the row's columns 1
		// and 3 are set by hand to match.
		curItem.setText(1,svcId);
		curItem.setText(3, docStr);
	}
	
	/**
	 * Same steps as deleteSelectedPattern, using its own confirmation message keys.
	 */
	private void deleteCurrentPattern(){
		if(patternsNode == null || curSvcWrapper == null) return;
		boolean confirmResult = MessageDialog.openConfirm(getShell(),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Are_sure..._13"),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Are_you_sure_to_delete_selected_pattern_define__14"));
		if(confirmResult == false) return;
		patternsNode.remove(curSvcWrapper.xmlNode);
		curItem.dispose();
		curSvcWrapper = null;
		curItem = null;
	}
	
    /**
     * Opens an editor on a clone of the current node. If the editor returns null or reports no
     * change, the stored node and row stay as they are. Otherwise the original node is removed,
     * its row disposed, and the edited clone is added with a new row at the bottom of the table,
     * which becomes the current selection.
     */
    final void editCurrentPatternItem(){
		if(curSvcWrapper == null)
			return;
		
		// The Element decides which ObjectEditor class is used.
		Element element = curSvcWrapper.getElement();
		ObjectEditor objEditor = null; 
		// An edit class that cannot be loaded or instantiated falls back to XMLObjectEditor. A
		// null Element falls back to it as well.
		if(element != null && element.getEditClass() != null){
			try{
				Class editorClass = Class.forName(element.getEditClass());				
				objEditor = (ObjectEditor)editorClass.newInstance(); 
			}catch(Exception e){
				objEditor = null;
			}
		}
		if(objEditor == null){
			objEditor = new XMLObjectEditor();
		}   
		
		XMLNode curNode = curSvcWrapper.xmlNode;		
		// Editing a clone lets a cancelled or unchanged edit leave the stored node untouched. The
		// clone's wrapper still points at the existing row, so attribute writes during editing
		// update that row's cells.
		XMLNode clonedNode = (XMLNode) curNode.clone();
		PatternItemWrapper wrapper = new PatternItemWrapper(clonedNode,curSvcWrapper.element,curSvcWrapper.item);
		wrapper.setWrapperOwner(this);

		Object result = objEditor.editObject(wrapper,getShell(),com.obmerex.ide.editor.client.teller.Messages.getString("PatternMainPanel.Pattern_Editing__2")); 		
		if(result == null)
			return;
		if(!objEditor.isChanged())
			return;
		
		// Replacing rather than updating in place moves the edited pattern to the end of the
		// table.
		patternsNode.remove(curSvcWrapper.xmlNode);
		curItem.dispose();
		
		patternsNode.add(clonedNode);
		XMLNode aPattern = clonedNode;       	
		TableItem item = new TableItem(patternTable,SWT.NONE);
		item.setText(aPattern.getNodeName());
		String svcId = aPattern.getAttrValue("id");
		if(svcId != null){
			item.setText(1,svcId);
		}
		Element elmt = patternEditorProfile.getElement(aPattern.getNodeName());
		if(elmt != null){
			item.setImage(elmt.getImage());
		}
		if(aPattern.getAttrValue("focusOutTextFormat") != null){
			item.setText(2,aPattern.getAttrValue("focusOutTextFormat"));
		}
		if(aPattern.getAttrValue("inputShowMessage") != null){
			item.setText(3,aPattern.getAttrValue("inputShowMessage"));
		}
		PatternItemWrapper aWrapper = new PatternItemWrapper(aPattern,patternEditorProfile.getElement(aPattern.getNodeName()),item);
		aWrapper.setWrapperOwner(this);
		item.setData(aWrapper);
		
		// Programmatic setSelection sends no selection event, so the property panel is refreshed
		// here instead of through setActivatePattern.
		patternTable.setSelection(new TableItem[]{item});
		editorBeanPropertyPanel.showWrapperProperties(aWrapper);
		// the old item is disposed, so the new one becomes the current pattern
		curItem = item;
		curSvcWrapper = aWrapper;
    }

	/**
	 * @param dataDictionary The dataDictionary to set.
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}
	/**
	 * @param dataEditorProfile The dataEditorProfile to set.
	 */
	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}
	/**
	 * @param commonServiceNode The commonServiceNode to set.
	 */
	public void setCommonServiceNode(XMLNode commonServiceNode) {
		this.commonServiceNode = commonServiceNode;
	}
	
	/**
	 * These accessors return the same objects that createNewPattern passes to the wizard.
	 */
	public XMLNode getDataDictionary() {
		return dataDictionary;
	}
	public EditorProfile getDataEditorProfile() {
		return dataEditorProfile;
	}
	public XMLNode getCommonServiceNode() {
		return commonServiceNode;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.WrapperOwner#getSelfDefineNode()
	 */
	public XMLNode getSelfDefineNode() {
		// This panel keeps no self-define node, and likewise returns null from getDataType and
		// getDataTypeDef.
		return null;
	}
	public XMLNode getExternResource() {
		return externResourceNode;
	}
	public void setExternResource(XMLNode externResourceNode) {
		this.externResourceNode = externResourceNode;
	}
	/**
	 * Channel settings are stored and returned only; nothing else in this class reads them.
	 */
	public XMLNode getChannelSettings() {
		return channelSettings;
	}
	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.WrapperOwner#getDataType()
	 */
	public XMLNode getDataType() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.WrapperOwner#getDataTypeDef()
	 */
	public XMLNode getDataTypeDef() {
		return null;
	}
}
