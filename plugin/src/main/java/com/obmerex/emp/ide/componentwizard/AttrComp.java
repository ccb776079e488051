/*
 * A two-pane SWT editor for a component's parameter list: the left list shows the keys returned by
 * the shared TypeModel, and the right grid edits one parameter at a time. Selecting a key loads
 * that ElementAttribute into the fields. "Add or update" builds a new attribute from the fields,
 * hands it to the model, and rebuilds the list from the model. Delete removes the selected key,
 * then shows the first remaining attribute or clears the fields. The model is the only store, so
 * every list refresh comes from typeModel.getAttrs() and not from the widget.
 */
package com.obmerex.emp.ide.componentwizard;

import com.obmerex.ide.editorprofile.ElementAttribute;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Each widget field holds part of one attribute's data; nothing is kept between edits except what
 * the handlers push into typeModel.
 */
public class AttrComp extends Composite {
	Button attrMustInputField ;
	Text attrValueListField ;
	Combo attrType ;
	Text attrNameField ;
	Text attrIdField ;
	List attrList ;
	/**
	 * This model is shared with the owning wizard page, so changes made here are visible to the
	 * page without a separate copy step.
	 */
	TypeModel typeModel = null ;
	
	public AttrComp(Composite parent, int style, TypeModel atypeModel) {
		super(parent, style);
		typeModel = atypeModel ;
		setLayout(new FillLayout());
		
		SashForm sashForm = new SashForm(this, SWT.NONE);
		
		attrList = new List(sashForm, SWT.BORDER | SWT.V_SCROLL);
		
		Composite composite_1 = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Four columns fit two label and field pairs per row; the check box and the hint label
		// each span two cells, which fills the third row.
		gridLayout.numColumns = 4;
		composite_1.setLayout(gridLayout);
		composite_1.setBackground(SWTResourceManager.getColor(255, 255, 255));
		
		Label label_1 = new Label(composite_1, SWT.NONE);
		label_1.setText("参数ID");
		
		attrIdField = new Text(composite_1, SWT.BORDER);
		attrIdField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label label_2 = new Label(composite_1, SWT.NONE);
		label_2.setText("参数名称");
		
		attrNameField = new Text(composite_1, SWT.BORDER);
		attrNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label label_3 = new Label(composite_1, SWT.NONE);
		label_3.setText("参数类型");
		
		attrType = new Combo(composite_1, SWT.READ_ONLY);
		// Being read-only, the combo can only show one of these four type names, or nothing after
		// deselectAll.
		attrType.setItems(new String[] {"int", "boolean", "float", "string"});
		attrType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label label_4 = new Label(composite_1, SWT.NONE);
		label_4.setText("可选值范围");
		
		attrValueListField = new Text(composite_1, SWT.BORDER);
		attrValueListField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		attrMustInputField = new Button(composite_1, SWT.CHECK);
		attrMustInputField.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		attrMustInputField.setText("必输字段");
		
		Label label = new Label(composite_1, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label.setText("(可选值采用分号分隔)");
		
		Button addAttrBtn = new Button(composite_1, SWT.NONE);
		addAttrBtn.setLayoutData(new GridData());
		addAttrBtn.setText("添加或更新");
		
		Button deleteAttrBtn = new Button(composite_1, SWT.NONE);
		deleteAttrBtn.setLayoutData(new GridData());
		deleteAttrBtn.setText("删除");
		// The sash splits the width in the ratio 156 to 341, so the list gets about 31% of the
		// width and the editor about 69%.
		sashForm.setWeights(new int[] {156, 341});
		
		attrList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// With no selection, index 0 throws; the catch below then ends the load
					// without changing the fields.
					String attrId = attrList.getSelection()[0]; 
					ElementAttribute attr = typeModel.getAttr(attrId) ;
					attrIdField.setText(attr.getAttrID());
					attrNameField.setText(attr.getAttrName()) ;
					attrType.setText(attr.getAttrType()) ;
					attrMustInputField.setSelection(attr.getMustSet()); 
					attrValueListField.setText(attr.getValueListStr());
				} catch(Exception expp) {					
				}
			}
		});
		// When focus leaves a non-empty ID field, the ID is copied into an empty name field (ID
		// "timeout" with a blank name gives name "timeout"); a name that is already typed is kept.
		attrIdField.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				if(attrIdField.getText().length()>0){
					if(attrNameField.getText().length()==0){
						attrNameField.setText(attrIdField.getText());
					}
				}
			}
		});
		
		addAttrBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = attrIdField.getText() ;
				// A blank or whitespace-only ID stops the add, so the model never receives an
				// attribute without a key.
				if(id == null || id.trim().length() == 0)
					return ;
				
				ElementAttribute attr = new ElementAttribute(); 
				attr.setAttrID(id);
				attr.setAttrName(attrNameField.getText());
				attr.setAttrType(attrType.getText());
				attr.setMustSet(attrMustInputField.getSelection());
				attr.setValueListStr(attrValueListField.getText());
				
				typeModel.addAttribute(attr) ;
				// The list is rebuilt from the model instead of being appended to, so it shows
				// whatever keys the model holds after addAttribute, whether the attribute was new
				// or replaced an existing one.
				attrList.removeAll(); 
				attrList.setItems(typeModel.getAttrs());
				
			}
		});
		
		
		deleteAttrBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] selection = attrList.getSelection() ;
				if(selection.length == 0)
					return ;
				// Only the first selected key is removed; the list is created without SWT.MULTI,
				// so it holds at most one.
				String attrId = selection[0] ;
				typeModel.removeAttr(attrId) ;
				attrList.removeAll(); 
				attrList.setItems(typeModel.getAttrs());
				
				try {
					// After a delete the editor shows the model's first remaining attribute, which
					// is not highlighted in the list; if none remain, every field is reset.
					if(typeModel.getAttrs().length > 0 ) {
						attrId = typeModel.getAttrs()[0] ; 
						ElementAttribute attr = typeModel.getAttr(attrId) ;
						attrIdField.setText(attr.getAttrID());
						attrNameField.setText(attr.getAttrName()) ;
						attrType.setText(attr.getAttrType()) ;
						attrMustInputField.setSelection(attr.getMustSet()); 
						attrValueListField.setText(attr.getValueListStr());
						
					} else {
						attrIdField.setText("");
						attrNameField.setText("") ;
						attrType.deselectAll() ;
						attrMustInputField.setSelection(false); 
						attrValueListField.setText("");
					}
				} catch(Exception expp) {					
				}
			}
		});
		
	}
	
	@Override
	protected void checkSubclass() {
	}
	
	public void dispose() {
		super.dispose() ;
	}
}
