/*
 * Builds a wizard page that proposes an MBean definition for a Java type: an ID and name prefilled
 * from the type's simple name, an attribute list from public getters that match a declared field,
 * and two method lists to move public non-accessor methods between. createControl lays out the
 * widgets and then calls init, which reads the type given to the one-argument constructor; the
 * no-argument constructor leaves it unset. Double-clicks open dialogs for the MBean, an attribute
 * or a chosen method. Matched attributes are also passed as maps to MbeanWizard's static list. The
 * getters read widget contents, so they work only after createControl.
 */
package com.obmerex.emp.ide.mbean;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

public class MbeanWizardPage extends WizardPage {
	/**
	 * Attribute names found by init, one per getter whose derived name matches a field.
	 */
	List attrList;

	/**
	 * Methods chosen for the MBean; getSelectOpreation returns its items in list order.
	 */
	List selectPrjs;

	/**
	 * Public methods that are not get/set accessors and have not been chosen yet.
	 */
	List prjs;

	private IType type;

	/**
	 * Simple name of the type, set by init and null until createControl runs.
	 */
	private String className;
	
	Text mbeanIdText;
	
	private Text mbeanNameText;

	protected MbeanWizardPage(IType type) {
		super("wizardPage");
		setTitle("EMP Wizard");
		setDescription("Mbean 自动构造");
		this.type = type;
	}
	public MbeanWizardPage(){
		super("wizardPage");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FillLayout());
		setControl(container);
		final Composite composite = new Composite(container, SWT.NULL);
		composite.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e){
				// The dialog receives the ID text as it stands when the double-click happens, not
				// the initial value.
				MbeanSetMainAttr dialog = new MbeanSetMainAttr(getShell(),SWT.NULL,mbeanIdText.getText());
				dialog.open();
			}
		});
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		Group actionProfileGroup = new Group(composite, SWT.NONE);
		actionProfileGroup.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e){
				MbeanSetMainAttr dialog = new MbeanSetMainAttr(getShell(),SWT.NULL,mbeanIdText.getText());
				dialog.open();
			}
		});
		GridLayout actionGridLayout = new GridLayout();
		actionGridLayout.numColumns = 2;
		actionProfileGroup.setLayout(actionGridLayout);
		actionProfileGroup.setText("Mbean");
		actionProfileGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		
		Composite mbeanComposite = new Composite(actionProfileGroup, SWT.NONE);
		mbeanComposite.setLayout(new GridLayout());
		
		Label actionIdLabel = new Label(mbeanComposite, SWT.NONE);
		actionIdLabel.setText("MBean ID");
		mbeanIdText = new Text(mbeanComposite, SWT.BORDER);
		mbeanIdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label mbeanNameLabel = new Label(mbeanComposite, SWT.NONE);
		mbeanNameLabel.setText("MBean 名称");
		mbeanNameText = new Text(mbeanComposite, SWT.BORDER);
		mbeanNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	
		Composite attrComposite = new Composite(actionProfileGroup, SWT.NONE);
		attrComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		attrComposite.setLayout(new GridLayout());


		Label attrLabel = new Label(attrComposite, SWT.NULL);
		attrLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		attrLabel.setText("属性列表");
		
		attrList = new List(attrComposite, SWT.BORDER);
		attrList.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e){
				if (attrList.getSelectionCount() == 0) {
					return;
				}
				// Only the first selected entry is passed; the list is single-select, so it is the
				// only one.
				MbeanSetAttrDialog dialog = new MbeanSetAttrDialog(getShell(),SWT.NULL,attrList.getSelection()[0]);
				dialog.open();
			}
		});
		attrList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group projectsGroup = new Group(composite, SWT.NONE);
		GridLayout projectsGridLayout = new GridLayout();
		// With three columns, prjs takes column one over two rows, ">>" sits in column two,
		// selectPrjs takes column three over two rows, and "<<" falls into column two of the
		// second row.
		projectsGridLayout.numColumns = 3;
		projectsGroup.setLayout(projectsGridLayout);
		projectsGroup.setText("Metheods");
		projectsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		prjs = new List(projectsGroup, SWT.BORDER);
		prjs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		Button addPrjBtn = new Button(projectsGroup, SWT.NULL);
		addPrjBtn.setText(">>");
		addPrjBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// nothing to move when no method is selected
				if (prjs.getSelectionCount() == 0) {
					return;
				}
				String prjName = prjs.getSelection()[0];
				// Overloaded methods appear once per overload, and remove(String) drops only the
				// first entry with that text, so one copy moves per click.
				selectPrjs.add(prjName);
				selectPrjs.setSelection(new String[] { prjName });
				prjs.remove(prjName);
			}
		});

		selectPrjs = new List(projectsGroup, SWT.BORDER);
		selectPrjs.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e){
				if (selectPrjs.getSelectionCount() == 0) {
					return;
				}
				MbeanSetMetheodDialog dialog = new MbeanSetMetheodDialog(getShell(),SWT.NULL,selectPrjs.getSelection()[0]);
				dialog.open();
			}
		});
		selectPrjs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
		2));
		Button removePrjBtn = new Button(projectsGroup, SWT.NULL);
		removePrjBtn.setText("<<");
		removePrjBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// nothing to move when no method is selected
				if (selectPrjs.getSelectionCount() == 0) {
					return;
				}
				String prjName = selectPrjs.getSelection()[0];
				prjs.add(prjName);
				prjs.setSelection(new String[] { prjName });
				selectPrjs.remove(prjName);
			}
		});
		// init must run after the widgets exist because it writes into the text fields and lists.
		init();
	}

	private void init() {
		// Collects field names so that a getter counts as an attribute only when a field of the
		// derived name exists.
		ArrayList membersList = new ArrayList();
		try {
			className = type.getElementName();
			mbeanIdText.setText(className+"Bean");
			mbeanNameText.setText(className);
			IJavaElement[] members = type.getChildren();

			for (int i = 0; i < members.length; i++) {
				if (members[i].getElementType() == IJavaElement.FIELD) {
					membersList.add(members[i].getElementName());
				}
			}
			IMethod[] methods = type.getMethods();
			// Attribute name is the getter name minus "get", with only its first letter
			// lowercased: "getUserName" gives "u" + "serName" = "userName". A method named exactly
			// "get" is not treated as a getter and is skipped.
			int thirdShift = 3;
			int subShift = 4;
			for (int i = 0; i < methods.length; i++) {
				// Flags.toString joins all modifiers, so the comparison matches only methods whose
				// sole modifier is public; a "public static" getter is neither an attribute nor a
				// listed method.
				if (Flags.toString((methods[i]).getFlags()).equals("public")&& methods[i].getElementName().startsWith("get")
						&& methods[i].getElementName().length() > thirdShift) {
					String thirdCh = methods[i].getElementName().substring(thirdShift, subShift ).toLowerCase();
					String attrName = methods[i].getElementName().substring(subShift, methods[i].getElementName().length());
					attrName = thirdCh+attrName;
					// Field names within a type are distinct, so each getter adds its attribute at
					// most once.
					for(int j=0;j<membersList.size();j++){
						if(membersList.get(j).toString().equals(attrName)){
							attrList.add(attrName);
							HashMap map = new HashMap();
							map.put("attr",attrName );
							map.put("id",attrName );
							map.put("name", attrName);
							map.put("displayName",attrName ); 
							map.put("desc", "属性名称："+attrName);
							// Attributes derived from getters alone are marked read-only.
							map.put("access", "R");
							MbeanWizard.initMembersAttrList(map);
							//添加属性
							
						}
					}
				} else if (Flags.toString(methods[i].getFlags()).equals("public") 
						&& !(methods[i].getElementName().startsWith("set"))
						&& !(methods[i].getElementName().startsWith("get"))) {
					// A "get..." method with no matching field is not listed here either, because
					// the first branch already took it.
					prjs.add(methods[i].getElementName());
				}
			}
		} catch (Exception e) {
			// On failure the page keeps whatever was filled before the exception.
			e.printStackTrace();
		}
	}

	public String[] getSelectOpreation() {
		return selectPrjs.getItems();
	}

	public String[] getAttrs() {
		return attrList.getItems();
	}

	public String getClassName() {
		return className;
	}

	public String getMbeanId() {
		return mbeanIdText.getText();
	}
	
	public String getMbeanName(){
		return mbeanNameText.getText();
	}
	
	/**
	 * Static pass-through to MbeanWizard's shared attribute list, usable without a page instance.
	 */
	public static void setMembersAttrList(HashMap map){
		MbeanWizard.setMemebersAtrrList(map);
	}
}
