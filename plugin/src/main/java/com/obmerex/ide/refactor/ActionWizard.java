/*
 * Binds an EMP action class to an XML node in one of two ways. getXMLNode opens a class picker for
 * EMPAction implementations. The wizard path instead shows a page where typing a name prefix
 * searches types into a table. On finish the chosen type is resolved in the active editor's
 * project and accepted only if some supertype is named EMPAction. Both paths write the class name
 * to the node's implClass and label attributes.
 */
package com.obmerex.ide.refactor;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.ClassSelectDialog;
import com.obmerex.ide.editor.Messages;
import com.obmerex.ide.editor.SearchClass;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.emp.propertyeditor.ImplClassSelectEditor;
import com.obmerex.ide.plugin.editors.BIZModelEditor;
import com.swtdesigner.ResourceManager;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.search.ITypeNameRequestor;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ActionWizard extends ECCIDEWizard {

	public boolean isSelfWizard(){
		return true ;
	}
	/**
	 * Lets the user pick an implementation of com.obmerex.emp.flow.EMPAction. A cancelled or empty
	 * choice returns null and leaves the node unchanged.
	 */
	public XMLNode getXMLNode() {
		String cls = ImplClassSelectEditor.selectClass(IDEContent
				.getCurrentProject(), "com.obmerex.emp.flow.EMPAction","选择类实现");
		if (cls!=null && cls.length()!=0){
			xmlContentNode.setAttrValue("implClass", cls);
			xmlContentNode.setAttrValue("label", cls);
			return xmlContentNode ;
		}else {
			return null ;
		}
	}
	

	/**
	 * Set in addPages and null until then, so performFinish relies on the pages having been added
	 * first.
	 */
	ActionWizardPage definePage ;
	public ActionWizard(){
		super();
		definePage = null ;
	}
	public boolean performFinish() {
		// Re-reads the table selection; no selection or more than one gives null and a refused
		// finish.
		String cls = definePage.getSelectClass() ;
		if (cls != null) {
			try {
				// The project comes from the active editor cast to BIZModelEditor, so any other
				// editor type throws, and the catch turns that into false.
				IWorkbenchPage pg = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				BIZModelEditor bizEditor = (BIZModelEditor) pg.getActiveEditor();

				JavaProject jp = new JavaProject(bizEditor.project, null);
				IType iType = jp.findType(cls);
				ITypeHierarchy hierarchy = iType.newSupertypeHierarchy(null) ;
				IType[] supers = hierarchy.getAllSupertypes(iType) ;
				// Matches by simple name only: any supertype called EMPAction, in any package,
				// accepts the class. A class whose base class extends EMPAction still finds it
				// among all supertypes; a class with no such ancestor falls through to false.
				for (int j=0;j<supers.length;j++){
					IType tempType =supers[j] ;
					if ("EMPAction".equals(tempType.getElementName())){
						// temp is the same node object, so the attributes land on the wizard's
						// xmlContentNode.
						XMLNode temp = xmlContentNode ;
						temp.setAttrValue("implClass",cls);
						temp.setAttrValue("label",cls);
						return true ;
					}
				}
				return false ;
			}catch (Exception ex){
				// Any exception during the lookup is printed and turns into a refused finish.
				ex.printStackTrace();
				return false ;
			}
		}else {
			return false ;
		}
	}

	public void addPages() {
		// The page gets this wizard and the same xmlContentNode, with no title image.
		definePage = new ActionWizardPage(this,
				"Select self EMP action",
				"EMP Wizard\n本组件可直接调用一个交易步骤的代码,\n不需要将其配置到EMP IDE的组件库中。",
				null,
				xmlContentNode);
		addPage(definePage);
	}

	/**
	 * Search page: typing in the text field reruns a class search whose results fill the table,
	 * and the table selection supplies the chosen class name.
	 */
	static class ActionWizardPage extends WizardPage implements ITypeNameRequestor{
		XMLNode contentNode = null ;
		Table table;
		TableColumn tableColumn;
		boolean first = true;
		private String result;
		String selectedClass ;
		private Shell shell;
		Text inputClassText ;
		final ActionWizard wizard ;
		public ActionWizardPage(ActionWizard wizard,
				String pageName,
				String title,
				ImageDescriptor titleImage,
				XMLNode xmlNode){
			super(pageName,title,titleImage);
			this.wizard = wizard ;
			this.first = true ;
			this.contentNode = xmlNode ;
		}

		/**
		 * Called once per matching class during a search. The row shows the qualified name, or the
		 * bare name when the package is empty: package a.b and class C give "a.b.C".
		 */
		public void acceptClass(char[] pkg, char[] className, char[][] enclosingTypeNames,
				String path) {
			TableItem item = new TableItem(table, SWT.NONE);
			if(pkg != null && pkg.length != 0) {
				item.setText(new String(pkg) + "." + new String(className));
			} else {
				item.setText(new String(className));
			}

			item.setImage(ResourceManager.getImage(ClassSelectDialog.class, "/images/class_obj.gif"));
		}

		/**
		 * Interfaces are ignored, so only classes appear in the table.
		 */
		public void acceptInterface(char[] packageName, char[] simpleTypeName, char[][] enclosingTypeNames,
				String path) {

		}

		public void createControl(Composite parent) {
			// Controls go straight into the parent the wizard supplies rather than into a new
			// composite, and that parent becomes this page's control.
			Composite container = parent ;
			setControl(container);

			container.setLayout(new GridLayout());

			Label inputClassLabel = new Label(container, SWT.NONE);
			inputClassLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			inputClassLabel.setText(Messages.getString("ClassSelectDialog.Select_a_type__to_select_from_(__Any_character_*_Any_String)_4"));
			inputClassText = new Text(container,SWT.BORDER) ;
			inputClassText.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					// Clearing the text starts no search, so the previous results stay in the
					// table.
					if (inputClassText.getText().length() > 0)
						search() ;
				}
			});
			inputClassText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Label selectClassLabel = new Label(container,SWT.NONE);
			selectClassLabel.setText(Messages.getString("ClassSelectDialog.Input_class_name__5"));
			table = new Table(container,SWT.FULL_SELECTION | SWT.BORDER) ;
			table.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					TableItem[] items = table.getSelection();
					if(items.length == 1) {
						selectedClass = items[0].getText();
					} else {
						selectedClass = null;
					}
				}
			});

			table.addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					// Keeps the single column just narrower than the table: a 400-pixel-wide table
					// gives a 376-pixel column.
					tableColumn.setWidth(table.getSize().x - 24);
				}
			});
			table.setLayoutData(new GridData(GridData.FILL_BOTH));
			tableColumn = new TableColumn(table, SWT.NONE);
			tableColumn.setWidth(200);
			tableColumn.setText(Messages.getString("ClassSelectDialog.ClassType_6"));

			
			Composite composite_1 = new Composite(container, SWT.NONE);
			composite_1.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			GridLayout gridLayout_1 = new GridLayout();
			gridLayout_1.numColumns = 3;
			composite_1.setLayout(gridLayout_1);
		}
		
		final void search() {
			// Old rows are cleared first, because results are only ever appended through
			// acceptClass.
			table.removeAll();
			String prefix = inputClassText.getText() ;
			// Passing this page as the requestor routes each match back to acceptClass while the
			// search runs.
			SearchClass.selectClasses(prefix, this) ;
		}

		public void dispose() {
			super.dispose();
		}

		public String getSelectClass(){
			// Reads the live selection instead of the listener's cached value; the table must
			// already exist, so createControl has to have run.
			TableItem[] items = table.getSelection();
			if(items.length == 1) {
				selectedClass = items[0].getText();
			} else {
				selectedClass = null;
			}

			return selectedClass;
		}
	}
}
