/*
 * Shows a modal, resizable window for choosing a class. It has a text field for the chosen name, a
 * table of class types read from one catalog child of the node given to setDefinedClassType, and a
 * read-only document pane. Picking a row copies its name attribute into the field and its node
 * value into the pane. OK returns the field text, or null when the field is empty, and Cancel
 * returns null. open runs its own event loop, so it returns only once the shell has been disposed.
 */
package com.obmerex.ide.editor;

import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DefinedClassSelectDialog extends Dialog {
	private XMLNode definedClassTypeNode;

	private String catalog;

	Table table;

	TableColumn tableColumn;

	boolean first = true;

	/**
	 * Set by the OK or Cancel handler just before the shell is disposed; open returns it once its
	 * loop ends.
	 */
	String result;

	/**
	 * Name attribute of the last row picked; it changes only when exactly one row is selected, so
	 * it survives later edits to the text field.
	 */
	String selectedClass;

	Shell shell;
	
	/**
	 * Static, so every dialog shares it and the class lookup for the row icon is done at most
	 * once.
	 */
	static Class cachedClass;

	public DefinedClassSelectDialog(Shell parent, int style) {
		super(parent, style);
	}

	public DefinedClassSelectDialog(Shell parent) {
		this(parent, 0); // your default style bits go here (not the Shell's
		// style bits)
	}

	/**
	 * Call this before open: without it, showClassSettings returns early and the table stays
	 * empty.
	 */
	public void setDefinedClassType(XMLNode node) {
		definedClassTypeNode = node;
	}

	/**
	 * 打开类选取对话框。
	 * 
	 * @return the class name chosen, or <code>null</code> if none is chosen
	 */
	public String open(String catalog) {
		Shell parent = getParent();
		// Application-modal, so other windows get no input while the event loop at the end of open
		// runs.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		shell.setText(Messages
				.getString("ClassSelectDialog.Class_Search_3")); //$NON-NLS-1$
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		Label inputClassLabel = new Label(composite, SWT.NONE);
		GridData inputLabelData = new GridData(GridData.FILL_HORIZONTAL);
		inputLabelData.horizontalSpan = 2;
		inputClassLabel.setLayoutData(inputLabelData);
		inputClassLabel.setText("Selected Class:");

		Composite inputRow = new Composite(composite,SWT.NONE);
		GridData inputRowData = new GridData(GridData.FILL_HORIZONTAL);
		inputRowData.horizontalSpan = 2;
		inputRow.setLayoutData(inputRowData);
		GridLayout inputRowLayout = new GridLayout();
		inputRowLayout.numColumns = 2;
		inputRow.setLayout(inputRowLayout);
		
		final Text classText = new Text(inputRow, SWT.BORDER);
		GridData classTextData = new GridData(GridData.FILL_HORIZONTAL);
		classText.setLayoutData(classTextData);
		
		Button addBtn = new Button(inputRow,SWT.NONE);
		addBtn.setText(">>");
		addBtn.addSelectionListener(new SelectionAdapter(){

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// >> puts the last table pick back into the field, for example after the user has
				// typed over it; before any pick it does nothing.
				if(selectedClass != null)
					classText.setText(selectedClass);
				
			}
			
		});

		Label selectClassLabel = new Label(composite, SWT.NONE);
		GridData selectLabelData = new GridData();
		selectLabelData.horizontalSpan = 2;
		selectClassLabel.setLayoutData(selectLabelData);
		selectClassLabel.setText(Messages
				.getString("ClassSelectDialog.Input_class_name__5")); //$NON-NLS-1$
		table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		GridData tableData = new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.FILL_BOTH);
		tableData.horizontalSpan = 2;
		table.setLayoutData(tableData);
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(200);
		tableColumn.setText(Messages
				.getString("ClassSelectDialog.ClassType_6")); //$NON-NLS-1$
		Label documentLabel = new Label(composite, SWT.NONE);
		GridData documentLabelData = new GridData(GridData.FILL_HORIZONTAL);
		documentLabelData.horizontalSpan = 2;
		documentLabel.setLayoutData(documentLabelData);
		documentLabel.setText("Document");
		
		final Text documentText = new Text(composite, SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		GridData documentTextData = new GridData(GridData.FILL_HORIZONTAL);
		documentTextData.heightHint = 40;
		documentTextData.horizontalSpan = 2;
		documentText.setLayoutData(documentTextData);
		
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = table.getSelection();
				// The table has no MULTI style, so this mainly filters out an empty selection.
				if (items.length == 1) {
					TableItem item = items[0];
					// Every row's data is the XMLNode stored by showClassSettings, so this cast
					// holds for every row.
					XMLNode node = (XMLNode) item.getData();
					selectedClass = node.getAttrValue("name");
					classText.setText(selectedClass);
					documentText.setText(node.getValue());
				}

			}

		});

		table.addControlListener(new ControlAdapter() {

			public void controlResized(ControlEvent e) {
			}

		});
		
		Composite buttonRow = new Composite(composite,SWT.NONE);
		GridData buttonRowData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
		buttonRowData.horizontalSpan = 2;
		buttonRow.setLayoutData(buttonRowData);
		GridLayout buttonRowLayout = new GridLayout();
		buttonRowLayout.numColumns = 3;
		buttonRow.setLayout(buttonRowLayout);
		
		Button okBtn = new Button(buttonRow, SWT.NONE);
		GridData okData = new GridData();
		okData.widthHint = 90;
		okBtn.setLayoutData(okData);
		okBtn.setText(Messages.getString("ClassSelectDialog.OK_7")); //$NON-NLS-1$
		okBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The text field holds the typed or picked class. An empty field returns null.
				String text = classText.getText();
				result = text.length() > 0 ? text : null;
				dispose();
			}
		});
		Button cancelBtn = new Button(buttonRow, SWT.NONE);
		GridData cancelData = new GridData();
		cancelData.widthHint = 90;
		cancelBtn.setLayoutData(cancelData);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		cancelBtn.setText(Messages
				.getString("ClassSelectDialog.Cancel_8")); //$NON-NLS-1$

		// Rows are added before the shell is opened, so the table is already full when the window
		// first appears.
		showClassSettings(catalog);
		Rectangle rect = shell.getDisplay().getBounds();
		// Centres a 450x380 window horizontally and places it a third of the way down: on a
		// 1920x1080 display, x = (1920-450)/2 = 735 and y = (1080-380)/3 = 233.
		rect.x = (rect.width - 450) / 2;
		rect.y = (rect.height - 380) / 3;
		rect.width = 450;
		rect.height = 380;
		shell.setBounds(rect);
		shell.open();
		Display display = parent.getDisplay();
		// Dispatches events until the OK or Cancel handler disposes the shell, sleeping while the
		// queue is empty; closing from the title bar also ends the loop and leaves result
		// unchanged.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	private void showClassSettings(String catalog) {
		this.catalog = catalog;
		// A missing type node or catalog child leaves the table empty instead of failing.
		if (definedClassTypeNode == null)
			return;
		XMLNode catalogNode = definedClassTypeNode.findChildNode(catalog);
		if (catalogNode == null)
			return;
		for (int i = 0; i < catalogNode.getChilds().size(); i++) {
			XMLNode node = (XMLNode) catalogNode.getChilds().elementAt(i);
			// Skips the whitespace text nodes between elements; each other child becomes a row
			// labelled by its typeName attribute.
			if (!"#text".equals(node.getNodeName())) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(node.getAttrValue("typeName"));
				item.setData(node);
				// The icon is loaded relative to a class looked up by name and cached in the
				// static field; if that class is missing, the error is rethrown as
				// NoClassDefFoundError.
				Class clazz = cachedClass;
				if (clazz == null) {
					try {
						clazz = Class.forName("com.obmerex.ide.editor.ClassSelectDialog");
					} catch (ClassNotFoundException cnfe) {
						throw new NoClassDefFoundError(cnfe.getMessage());
					}
					cachedClass = clazz;
				}
				item.setImage(ResourceManager.getImage(clazz, "/images/class_obj.gif"));//$NON-NLS-1$
			}
		}

	}

	/**
	 * Disposing the shell ends the loop in open, so the button handlers set result before they
	 * call this.
	 */
	public void dispose() {
		shell.dispose();
	}

}
