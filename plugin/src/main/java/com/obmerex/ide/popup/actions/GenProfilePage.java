/*
 * Builds a wizard page that collects an action profile for the given compilation unit and the
 * projects it should go to. createControl lays out the widgets and then calls init to fill them.
 * The id and name fields get the first type's simple name. The attribute list gets "label" plus
 * one entry per setter of that type, and the left project list gets the workspace projects that
 * qualify. The two arrow buttons move names between the left and right lists, and the public
 * getters read the widgets back, so they return data only after createControl has run.
 */
package com.obmerex.ide.popup.actions;

import java.util.Vector;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class GenProfilePage extends WizardPage {
	private Text actionNameText;
	private Text actionIdText;
	private List attrList;
	/**
	 * Right-hand list of projects the user has chosen, read back by getSelectProjects.
	 */
	List selectPrjs;
	/**
	 * Left-hand list of candidate projects not yet chosen; the arrow buttons remove a name from
	 * one list as they add it to the other.
	 */
	List prjs;
	private ICompilationUnit javaFile;

	public GenProfilePage(ICompilationUnit javaFile) {
		super("wizardPage");
		setTitle("EMP Wizard");
		setDescription("自动产生交易步骤代码的Profile");
		this.javaFile = javaFile;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		FillLayout layout = new FillLayout();
		container.setLayout(layout);
		setControl(container);

		Composite groupsComposite = new Composite(container, SWT.NULL);
		GridLayout groupsLayout = new GridLayout();
		groupsComposite.setLayout(groupsLayout);

		// action profile 的GUI
		Group actionProfileGroup = new Group(groupsComposite, SWT.NONE);
		
		GridLayout actionProfileLayout = new GridLayout();
		// Three columns place the id/name fields, the checkbox and the attribute list side by
		// side.
		actionProfileLayout.numColumns = 3;
		actionProfileGroup.setLayout(actionProfileLayout);
		
		actionProfileGroup.setText("Action Profile");
		actionProfileGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// id 和名称
		Composite actionFieldsComposite = new Composite(actionProfileGroup,
				SWT.NULL);

		actionFieldsComposite.setLayout(new GridLayout());
		Label actionIdLabel = new Label(actionFieldsComposite, SWT.NONE);
		actionIdLabel.setText("Action Id");
		actionIdText = new Text(actionFieldsComposite, SWT.BORDER);
		actionIdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label actionNameLabel = new Label(actionFieldsComposite, SWT.NONE);
		actionNameLabel.setText("Action 名称");
		actionNameText = new Text(actionFieldsComposite, SWT.BORDER);
		actionNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite flowComposite = new Composite(actionProfileGroup, SWT.NULL);
		flowComposite.setLayout(new GridLayout());
		Button addToFlowBtn = new Button(flowComposite, SWT.CHECK);
		addToFlowBtn.setText("自动添加到根元素");
		addToFlowBtn.setSelection(true);

		// attrList
		Composite attrComposite = new Composite(actionProfileGroup, SWT.NULL);
		attrComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		attrComposite.setLayout(new GridLayout());
		
		Label attrListLabel = new Label(attrComposite, SWT.NONE);
		attrListLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		attrListLabel.setText("属性列表");
		attrList = new List(attrComposite, SWT.BORDER);
		attrList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// project的GUI
		Group projectsGroup = new Group(groupsComposite, SWT.NONE);
		GridLayout projectsLayout = new GridLayout();
		// With three columns and both lists spanning two rows, ">>" takes the middle cell of row
		// one and "<<" drops to the only free cell, the middle of row two.
		projectsLayout.numColumns = 3;
		projectsGroup.setLayout(projectsLayout);
		projectsGroup.setText("Projects");
		projectsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// project的左list
		prjs = new List(projectsGroup, SWT.BORDER);
		prjs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));

		// “》"和”《"按钮
		Button addPrjBtn = new Button(projectsGroup, SWT.NULL);

		addPrjBtn.setText(">>");
		addPrjBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected name moves, and with nothing selected the click does
				// nothing. selectPrjs is assigned after this listener is added but before any
				// click can fire it.
				if (prjs.getSelectionCount() == 0)
					return;
				// 把已选的项“>"到右边
				String prjName = prjs.getSelection()[0];
				selectPrjs.add(prjName);
				// Selecting the moved name on the other side lets an immediate "<<" click send it
				// straight back.
				selectPrjs.setSelection(new String[] { prjName });
				prjs.remove(prjName);
			}
		});

		// project的右list
		selectPrjs = new List(projectsGroup, SWT.BORDER);
		selectPrjs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));

		Button removePrjBtn = new Button(projectsGroup, SWT.NULL);
		removePrjBtn.setText("<<");
		removePrjBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (selectPrjs.getSelectionCount() == 0)
					return;
				// 把选的项“《"到左边
				String prjName = selectPrjs.getSelection()[0];
				prjs.add(prjName);
				prjs.setSelection(new String[] { prjName });
				selectPrjs.remove(prjName);
			}
		});

		// init must run after every widget above exists, since it writes into the text fields and
		// both lists.
		init();
	}

	private void init() {
		try {

			// 初始化attrList,
			IType type = javaFile.getAllTypes()[0];
			String className = type.getElementName();
			actionIdText.setText(className);
			actionNameText.setText(className);
			attrList.add("label");
			IMethod[] methods = type.getMethods();
			Vector attrs = new Vector();
			for (int i = 0; i < methods.length; i++) {
				String methodName = methods[i].getElementName();
				// length > 3 skips a method named just "set". Each overload of a setter adds its
				// own entry, so a name can appear more than once.
				if (methodName.startsWith("set") && methodName.length() > 3) {
					// 是setter 的方法
					String attrName = methodName.substring(3, methodName
							.length());
					String firstChar = attrName.substring(0, 1);
					// 如何第二个字符是大写，则属性的第一个字符也大写
					if (attrName.length() > 1) {
						String secondChar = attrName.substring(1, 2);
						// Worked cases: setUserName leaves "UserName", and its second char "s"
						// differs from "S", so it becomes "userName". setURL leaves "URL", whose
						// "R" is already upper case, so it stays "URL". setX leaves a one-char
						// rest and becomes "x".
						if (!secondChar.toUpperCase().equals(secondChar)) {
							firstChar = firstChar.toLowerCase();
						}
					} else
						firstChar = firstChar.toLowerCase();

					attrName = firstChar
							+ attrName.substring(1, attrName.length());
					attrList.add(attrName);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 初始化projects,
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			IProject[] projects = workspace.getRoot().getProjects();
			Vector prjNames = new Vector();
			for (int i = 0; i < projects.length; i++) {
				IProject prj = projects[i];
				// 只有含/designFiles文件夹的才是可以被选择的
				IFolder folder = prj.getFolder("designFiles");
				// getFolder only returns a handle, so exists() decides whether the folder is
				// really on disk.
				if (folder != null && folder.exists())
					prjs.add(prj.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String[] getSelectProjects() {
		// Returns whatever the right list holds at call time, in the order the names were added.
		return this.selectPrjs.getItems();
	}

	public String[] getAttrs() {
		return this.attrList.getItems();
	}

	public String getActionName() {
		return this.actionNameText.getText();
	}

	public String getActionId() {
		return this.actionIdText.getText();
	}

}
