/*
 * Shows a modal dialog that lists Java types found by a JDT search and returns the qualified name
 * the user picks. open builds the widgets, fills the table by calling searchTheClass, sizes and
 * shows the shell, then runs its own event loop until the shell is disposed. The table's selection
 * listener keeps selectedClass current. The OK and Cancel buttons copy it or null into result and
 * dispose the shell, which ends the loop and lets open return result. The table must exist before
 * the search runs, since each match is added to it as soon as it is found.
 */
package com.obmerex.ide.editor;

import com.swtdesigner.ResourceManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.ITypeNameRequestor;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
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

public class SpecifiedClassSelectDialog extends Dialog implements ITypeNameRequestor {

	/**
	 * Created in open; the search callback and acceptClass each add one row per type to it.
	 */
	Table table;

	TableColumn tableColumn;

	boolean first = true;

	private String superClassName;

	/**
	 * Value returned by open, set by the OK and Cancel handlers. It keeps its last value between
	 * calls, so closing the window from its title bar returns whatever it held before, null the
	 * first time.
	 */
	String result;

	/**
	 * Text of the selected table row, or null when no single row is selected.
	 */
	String selectedClass;
	
	private Shell shell;

	public void setSuperClassName(String name) {
		this.superClassName = name;
	}

	/**
	 * Fills the table with every type declaration in the search scope. The scope starts as the
	 * whole workspace. It narrows to the hierarchy of superClassName (the type with its supertypes
	 * and subtypes) only when the project has the Java nature and the type is found there. Lookup
	 * errors are printed and the workspace scope is kept.
	 */
	private void searchTheClass(String superClassName, IProject project) {
		try {

			IJavaSearchScope scope = SearchEngine.createWorkspaceScope();
			try {
				if (project.hasNature(JavaCore.NATURE_ID)) {
					IJavaProject javaProject = (IJavaProject) project
							.getNature(JavaCore.NATURE_ID);
					IType type = javaProject.findType(superClassName);

					if (null != type) {
						scope = SearchEngine.createHierarchyScope(type);
					}

				}
			} catch (JavaModelException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}

			SearchEngine searchEngine = new SearchEngine();

			// The pattern "*" with prefix matching accepts any type name, so the scope alone
			// limits the results.
			SearchPattern pattern = SearchPattern.createPattern("*",
					IJavaSearchConstants.TYPE,
					IJavaSearchConstants.DECLARATIONS,
					SearchPattern.R_PREFIX_MATCH);

			// The search runs on the calling thread with no progress monitor, so open continues
			// only after every match has been added.
			searchEngine.search(pattern,

			new SearchParticipant[] { SearchEngine
					.getDefaultSearchParticipant() },

			scope,

			new SearchRequestor() {
				public void acceptSearchMatch(SearchMatch match)
						throws CoreException {
					Object matchElement = match.getElement();
					if (matchElement instanceof IJavaElement) {
						IJavaElement element = (IJavaElement) match
								.getElement();
						String className = element.getElementName();
						// For a top-level type the parent is its compilation unit or class file
						// and the grandparent is the package fragment, so a row reads like
						// "pkg.Name".
						IJavaElement pElement = element.getParent()
								.getParent();
						String packageName = pElement.getElementName();
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(packageName + "." + className);
						item.setImage(ResourceManager.getImage(SpecifiedClassSelectDialog.class,
								"/images/class_obj.gif"));
					}
				}
			},

			null

			);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public SpecifiedClassSelectDialog(Shell parent, int style) {
		super(parent, style);
	}

	public SpecifiedClassSelectDialog(Shell parent) {
		this(parent, 0);
	}

	public String open(String superClassName, IProject project) {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("ClassSelectDialog.Class_Search_3"));

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new GridLayout());

		Label inputClassLabel = new Label(composite, SWT.NONE);
		inputClassLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		inputClassLabel.setText("Selected Class:");

		final Text classText = new Text(composite, SWT.BORDER);
		classText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label selectClassLabel = new Label(composite, SWT.NONE);
		selectClassLabel.setText(Messages
				.getString("ClassSelectDialog.Input_class_name__5"));

		table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = table.getSelection();
				// The table has no SWT.MULTI style, so a selection holds one row or none.
				if(items.length == 1) {
					selectedClass = items[0].getText();
					classText.setText(selectedClass);
				} else {
					selectedClass = null;
					classText.setText("");
				}
			}
		});

		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Keeps the single column 24 pixels narrower than the table; a table 400 pixels
				// wide gives a 376-pixel column.
				tableColumn.setWidth(table.getSize().x - 24);
			}
		});

		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(200);
		tableColumn.setText(Messages
				.getString("ClassSelectDialog.ClassType_6"));
		
		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 3;
		composite_1.setLayout(gridLayout_1);
		
		Button okBtn = new Button(composite_1, SWT.NONE);
		GridData gridData = new GridData();
		gridData.widthHint = 90;
		okBtn.setLayoutData(gridData);
		okBtn.setText(Messages.getString("ClassSelectDialog.OK_7"));
		
		okBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// selectedClass is null if no row was chosen, so OK can also return null.
				result = selectedClass;
				dispose();
			}
		});

		Button button = new Button(composite_1, SWT.NONE);
		GridData gridData_1 = new GridData();
		gridData_1.widthHint = 90;
		button.setLayoutData(gridData_1);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		button.setText(Messages.getString("ClassSelectDialog.Cancel_8"));

		searchTheClass(superClassName, project);

		Rectangle rect = shell.getDisplay().getBounds();

		// Centres a 450 by 380 window horizontally and places it a third of the way down the free
		// space. On a 1920 by 1080 display, x is (1920-450)/2 = 735 and y is (1080-380)/3 = 233.
		rect.x = (rect.width - 450) / 2;

		rect.y = (rect.height - 380) / 3;

		rect.width = 450;

		rect.height = 380;

		shell.setBounds(rect);
		shell.open();

		Display display = parent.getDisplay();
		// Blocks until a button handler, or the window's close control, disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return result;
	}

	/**
	 * Disposing the shell ends the event loop in open, so this needs open to have created the
	 * shell first.
	 */
	public void dispose() {
		shell.dispose();
	}

	/**
	 * ITypeNameRequestor callback: adds a row "package.SimpleName" for a reported class; enclosing
	 * type names are left out.
	 */
	public void acceptClass(char[] packageName, char[] simpleTypeName,
			char[][] enclosingTypeNames, String path) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(new String(packageName) + "." + new String(simpleTypeName));
		item.setImage(ResourceManager.getImage(ClassSelectDialog.class,
				"/images/class_obj.gif"));
	}

	/**
	 * Interfaces reported through this callback add no row.
	 */
	public void acceptInterface(char[] packageName, char[] simpleTypeName,
			char[][] enclosingTypeNames, String path) {
		int i = 0;
	}

}
