/*
 * Builds a wizard page with two radio-button choices: entering an implementation class name, with
 * a browse button, or picking an entry from a tree. The radio handlers toggle enabled state so
 * that only the text field and browse button, or only the tree, accept input at a time. The browse
 * button opens a JDT type selection dialog scoped to the whole workspace over classes and
 * interfaces and copies the chosen type's fully qualified name into the text field.
 */
package com.obmerex.emp.ide.mvc.wizard;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * select the component implType
 *
 */
public class SelectImplClassPage extends WizardPage {

	Text implClass;
	Button selectFromDialog;
	Tree elementTree;
	private IType selectedType;
	private IType parentType;
	private XMLNode result;
	
	public SelectImplClassPage(String pageName) {
		super(pageName);
	}

	public SelectImplClassPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite mainComp = new Composite(parent,SWT.NONE);
		// Four columns: the label, the text field spanning two and the browse button fill one row,
		// while each radio button and the tree span all four.
		mainComp.setLayout(new GridLayout(4,false));
		
		Button inputClass = new Button(mainComp, SWT.RADIO);
		inputClass.setText("自定义实现类");
		inputClass.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 4,1));
		inputClass.setSelection(true);
		// The handler reaches elementTree, which is created later in this method; that works
		// because it runs only on a user click after createControl has finished.
		inputClass.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				implClass.setEnabled(true);
				selectFromDialog.setEnabled(true);
				elementTree.setEnabled(false);
			}
		});
		
		Label classLabel = new Label(mainComp,SWT.NONE);
		classLabel.setText("ImplClass");
		classLabel.setLayoutData(new GridData());
		
		implClass = new Text(mainComp,SWT.BORDER);
		implClass.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2,1));


		selectFromDialog = new Button(mainComp, SWT.PUSH);
		selectFromDialog.setText(">>");
		selectFromDialog.setLayoutData(new GridData());
		selectFromDialog.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// kinds of types offered by the dialog
				TypeSelectionDialog2 dialog = new TypeSelectionDialog2(getShell(),
						false,
							null,
							SearchEngine.createWorkspaceScope(),
							IJavaSearchConstants.CLASS_AND_INTERFACE);
				int retopt = dialog.open();
				//Type selected
				if(retopt==Window.OK){
					IType type = (IType)dialog.getFirstResult();
					implClass.setText(type.getFullyQualifiedName());
				}
			}
		});
		
		Button selectElement = new Button(mainComp, SWT.RADIO);
		selectElement.setText("选择已定义的元素");
		selectElement.setLayoutData(new GridData(GridData.BEGINNING, GridData.FILL, true, false, 4,1));
		selectElement.setSelection(false);
		selectElement.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				implClass.setEnabled(false);
				selectFromDialog.setEnabled(false);
				elementTree.setEnabled(true);
			}
		});

		elementTree = new Tree(mainComp, SWT.SINGLE | SWT.BORDER);
		// Grabs spare width and height so the tree takes the rest of the page.
		elementTree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 4,4));
		// The tree starts disabled to match the first radio button being selected at start.
		elementTree.setEnabled(false);
		
		addElement2Tree();
		
		// A WizardPage shows nothing until its control is set.
		this.setControl(mainComp);
	}

	private void addElement2Tree(){
		//fixed placeholder entries
		TreeItem element1Item = new TreeItem(elementTree, SWT.NONE);
		element1Item.setText("SelfDefineElement_1");
		
		TreeItem element2Item = new TreeItem(elementTree, SWT.NONE);
		element2Item.setText("SelfDefineElement_2");
		
		TreeItem element3Item = new TreeItem(elementTree, SWT.NONE);
		element3Item.setText("SelfDefineElement_3");
	}
	
	/**
	 * Get selected Element
	 * @return always null, no element is selected yet
	 */
	public Element getElement(){
		Element element = null;
		return element;
	}
	
	public XMLNode getResult() {
		return this.result;
	}

}
