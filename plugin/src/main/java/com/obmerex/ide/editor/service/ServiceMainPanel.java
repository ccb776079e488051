/*
 * Shows the service definitions held under one XML node as a three-column table tree (node name,
 * attribute string, document text) and lets the user create, edit, update and delete them, with a
 * collapsible property panel on the right. Callers first hand in the editor profile and the
 * related nodes, then the services node; setServiceXMLNode rebuilds the rows from it and attaches
 * a ServiceItemWrapper to each known service row. Selecting a row fills the form fields and makes
 * the row's top-level service the current one, which the delete, update and edit actions then work
 * on. Each change is applied both to the XML node tree and to the matching table row, so the two
 * stay in step without a full rebuild. New services come from wizards loaded by class name from
 * the profile, and edits go through an object editor, also loaded by name, that works on a clone.
 */
package com.obmerex.ide.editor.service;

import com.obmerex.emp.ide.biz.service.AddServiceWizard;
import com.obmerex.emp.ide.mbean.MbeanAction;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editor.objectEditor.XMLObjectEditor;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.visualeditor.Messages;
import com.swtdesigner.PalletePanel;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as the owner given to every ServiceItemWrapper it creates, and keeps curItem and
 * curSvcWrapper pointing at the top-level row of the last single selection.
 */
public class ServiceMainPanel extends Composite implements WrapperOwner {

	private TableTree tableTree;
	private Text descText;
	private Combo serviceAccessCombo;
	private Text serviceIdText;
	private Text serviceTypeText;
	/**
	 * Null shows every service; otherwise a service is shown when its node name occurs anywhere in
	 * this string.
	 */
	private String filterStr;
	/**
	 * Also checked by the edit button and the row double-click handler before editing starts.
	 */
	boolean editable = true;
	private Button createButton;
	private Button deleteButton;
	private Button editButton;
	private Button updateButton;
	/**
	 * Only passed on to the MBean context action; it stays null when the panel is built with the
	 * table-style constructor.
	 */
	private String bizGrup;
	/**
	 * Sash weights for the form and the property panel, 4:1 at start; they are saved when the
	 * panel collapses so that expanding restores the earlier split.
	 */
	int[] weights;

	private EditorBeanPropertyPanel editorBeanPropertyPanel;

	/**
	 * The Service Section,All the read-write action lays on this section
	 */
	private XMLNode servicesNode;
	private EditorProfile serviceEditorProfile;
	private XMLNode dataDictionary;
	private XMLNode channelSettings;
	private EditorProfile dataEditorProfile;
	private String rootPath;

	/**
	 * Wrapper and row of the current service; set by setActivateService and by editing, and
	 * cleared by deletion. When setActivateService sets them they belong to a top-level row.
	 */
	private ServiceItemWrapper curSvcWrapper;
	private TableTreeItem curItem;
	/**
	 * A second service node that is checked for id clashes and passed to wizards; it may be null.
	 */
	private XMLNode commonServiceNode;
	/**
	 * Handed to the MBean action; set from outside and null by default.
	 */
	public IProject project = null;

	/**
	 * 设置工程的根路径.<br>
	 *
	 * @param rootPath
	 *            工程的根路径
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * Set the panel is in changeable mode
	 */
	public void setEditable(boolean editable) {
		// Only the four buttons change here; the table and its selection stay usable in either
		// mode.
		this.editable = editable;
		createButton.setEnabled(editable);
		deleteButton.setEnabled(editable);
		updateButton.setEnabled(editable);
		editButton.setEnabled(editable);
	}

	/**
	 * 设置过滤的ServiceType.
	 *
	 * @param filterStr
	 *            要过滤的ServiceType,如果filterStr中包含当前节点的类型则显示
	 */
	public void setFilterStr(String filterStr) {
		// Takes effect on the next setServiceXMLNode call. Matching is by substring, so with the
		// filter "JDBCDriverDataSource" a node named DataSource would also be shown.
		this.filterStr = filterStr;
	}

	/**
	 * Set the Service XMLNode
	 *
	 * @param services
	 */
	public void setServiceXMLNode(XMLNode services) {
		// The selection index is read before the rows are removed so that it can be restored after
		// the rebuild.
		final int selectIdx = tableTree.getTable().getSelectionIndex();

		tableTree.removeAll();
		// servicesNode is replaced even when the node has no children, which leaves an empty
		// table.
		this.servicesNode = services;
		Vector childs = services.getChilds();
		if (childs == null) {
			return;
		}
		XMLNode aService;
		for (int i = 0; i < childs.size(); i++) {
			aService = (XMLNode) childs.elementAt(i);
			if (filterStr == null || filterStr.indexOf(aService.getNodeName()) != -1) {
				// Text, comment and document child nodes are never shown as rows.
				if (("document".equals(aService.getNodeName()) == false)
						&& ("#text".equals(aService.getNodeName()) == false)
						&& "#comment".equals(aService.getNodeName()) == false) {
					TableTreeItem item = new TableTreeItem(tableTree, SWT.NONE);
					item.setText(aService.getNodeName());
					item.setText(1, aService.getAttributesString());
					if (aService.getDocument() != null) {
						item.setText(2, aService.getDocument());
					}

					// serviceEditorProfile must be set before this method, because it is
					// dereferenced for each shown service. A service whose name the profile does
					// not know still gets a row, but no wrapper, no child rows and no reselect.
					Element element = this.serviceEditorProfile.getElement(aService.getNodeName());
					if (element != null) {
						// Gives the element this profile when it has none yet.
						if (element.getEditorProfile() == null) {
							element.setProfile(serviceEditorProfile);
						}
						ServiceItemWrapper wrapper = new ServiceItemWrapper(aService, element, item);
						wrapper.setWrapperOwner(this);
						item.setData(wrapper);

						setServiceChildToTable(item, aService);

						// Queued on the UI thread instead of run now, so the reselect happens
						// after the rebuild returns. One task is queued per known service, and
						// each selects the same saved index and refreshes the form. An index of
						// -1, or one past the new row count, selects nothing, because Table.select
						// ignores it.
						Runnable run = new Runnable() {
							@Override
							public void run() {
								try {
									tableTree.getTable().select(selectIdx);
									setActivateService();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						};
						getDisplay().asyncExec(run);
					}
				}
			}
		}
	}

	/**
	 * Recursively adds one child row per descendant node, skipping document, text and comment
	 * nodes. Unlike top-level rows, every child gets a wrapper, with a null element when the
	 * profile has no entry for its name.
	 */
	private void setServiceChildToTable(TableTreeItem parentItem, XMLNode pNode) {
		Vector childs = pNode.getChilds();
		if (childs == null) {
			return;
		}
		XMLNode aNode = null;
		for (int i = 0; i < childs.size(); i++) {
			aNode = (XMLNode) childs.elementAt(i);
			if (("document".equals(aNode.getNodeName()) == false) && ("#text".equals(aNode.getNodeName()) == false)
					&& "#comment".equals(aNode.getNodeName()) == false) {
				TableTreeItem item = new TableTreeItem(parentItem, SWT.NONE);
				item.setText(aNode.getNodeName());
				item.setText(1, aNode.getAttributesString());
				if (aNode.getDocument() != null) {
					item.setText(2, aNode.getDocument());
				}
				ServiceItemWrapper wrapper = new ServiceItemWrapper(aNode,
						this.serviceEditorProfile.getElement(aNode.getNodeName()), item);
				wrapper.setWrapperOwner(this);
				item.setData(wrapper);
				setServiceChildToTable(item, aNode);
			}
		}
	}

	/**
	 * Set the serviceEditorProfile
	 */
	public void setServiceEditorProfile(EditorProfile editorProfile) {
		// Must be called before setServiceXMLNode and before any create, edit or wizard action,
		// because all of them look up elements in this profile.
		this.serviceEditorProfile = editorProfile;

		Element element = editorProfile.getElement("Services");
		if (element == null) {
			return;
		}
		// Service type only can be the child node of Services
		Vector childElements = element.getChilds();
		if (childElements == null) {
			return;
		}
	}

	/**
	 * bizGrup is stored after the controls are built; it is only read when the MBean menu action
	 * runs.
	 */
	public ServiceMainPanel(org.eclipse.swt.widgets.Composite parent, int style, String bizGrup) {
		super(parent, style);
		createControl(parent, style, SWT.NONE);
		this.bizGrup = bizGrup;
	}

	/**
	 * Leaves bizGrup null; tableStyle is combined into the style bits of the table tree.
	 */
	public ServiceMainPanel(org.eclipse.swt.widgets.Composite parent, int style, int tableStyle) {
		super(parent, style);
		createControl(parent, style, tableStyle);
	}

	/**
	 * Builds the left form with its table tree and the right stacked property panel inside a sash.
	 * The parent argument is not read, because every control is created under this composite.
	 */
	private void createControl(org.eclipse.swt.widgets.Composite parent, int style, int tableStyle) {
		GridData gridData;
		GridLayout gridLayout;
		setLayout(new FillLayout());
		SashForm sashForm = new SashForm(this, SWT.NONE);

		final Composite composite = new Composite(sashForm, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);

		final Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText(Messages.getString("ServiceMainPanel.ServiceID_6")); //$NON-NLS-1$
		serviceIdText = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.widthHint = 156;
		serviceIdText.setLayoutData(gridData);

		final Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("ServiceMainPanel.ServiceType__7")); //$NON-NLS-1$
		serviceTypeText = new Text(composite, 2049);
		serviceTypeText.setEditable(false);
		serviceTypeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Label label_2 = new Label(composite, SWT.NONE);
		label_2.setText(Messages.getString("ServiceMainPanel.accessType__8")); //$NON-NLS-1$
		// The access label and combo are created but hidden; the combo still holds the value that
		// update writes back.
		label_2.setVisible(false);
		serviceAccessCombo = new Combo(composite, SWT.NONE);
		serviceAccessCombo.setItems(new String[] { "common", "session", "private" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		gridData = new GridData();
		gridData.widthHint = 80;
		serviceAccessCombo.setLayoutData(gridData);
		serviceAccessCombo.setVisible(false);

		final Label label_3 = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 4;
		label_3.setLayoutData(gridData);
		label_3.setText(Messages.getString("ServiceMainPanel.Document__12")); //$NON-NLS-1$

		descText = new Text(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 48;
		gridData.horizontalSpan = 4;
		descText.setLayoutData(gridData);

		final Composite composite_1 = new Composite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 4;
		composite_1.setLayoutData(gridData);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 5;
		composite_1.setLayout(gridLayout);

		createButton = new Button(composite_1, SWT.NONE);
		createButton.setToolTipText(Messages.getString("ServiceMainPanel.Create_new_Service__13")); //$NON-NLS-1$
		createButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createNewService();
			}
		});

		gridData = new GridData();
		gridData.widthHint = 80;
		createButton.setLayoutData(gridData);
		createButton.setText(Messages.getString("ServiceMainPanel.Create_14")); //$NON-NLS-1$

		deleteButton = new Button(composite_1, SWT.NONE);
		deleteButton.setToolTipText(Messages.getString("ServiceMainPanel.delete_the_selected_service_15")); //$NON-NLS-1$
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedService();
			}
		});

		gridData = new GridData();
		gridData.widthHint = 80;
		deleteButton.setLayoutData(gridData);
		deleteButton.setText(Messages.getString("ServiceMainPanel.Delete_16")); //$NON-NLS-1$

		updateButton = new Button(composite_1, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateCurService();
			}
		});

		updateButton.setToolTipText(Messages.getString("ServiceMainPanel.update_the_service_17")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.widthHint = 80;
		updateButton.setLayoutData(gridData);
		updateButton.setText(Messages.getString("ServiceMainPanel.Update_18")); //$NON-NLS-1$

		editButton = new Button(composite_1, SWT.NONE);
		editButton.setToolTipText(Messages.getString("ServiceMainPanel.edit_the_selected_service_19")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.widthHint = 80;
		editButton.setLayoutData(gridData);
		editButton.setText(Messages.getString("ServiceMainPanel.Edit_20")); //$NON-NLS-1$
		editButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 *
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				if (editable) {
					editCurrentService();
				}
			}
		});

		// The table tree spans all four grid columns and takes the remaining height of the form.
		tableTree = new TableTree(composite, SWT.BORDER | SWT.FULL_SELECTION | tableStyle);
		tableTree.setToolTipText("双击打开编辑服务定义");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		gridData.horizontalSpan = 4;
		tableTree.setLayoutData(gridData);
		Table table = tableTree.getTable();
		fillContextMenu(new MenuManager(), table);

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setActivateService();
			}

			// Default selection, a double-click or Enter on a row, opens the editor when the panel
			// is editable.
			public void widgetDefaultSelected(SelectionEvent e) {
				if (editable) {
					editCurrentService();
				}
			}
		});
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(120);
		tableColumn.setText(Messages.getString("ServiceMainPanel.ServiceType_21")); //$NON-NLS-1$

		TableColumn tableColumn_1 = new TableColumn(table, SWT.NONE);
		tableColumn_1.setWidth(207);
		tableColumn_1.setText(Messages.getString("ServiceMainPanel.Service_Attributes_22")); //$NON-NLS-1$

		TableColumn tableColumn_4 = new TableColumn(table, SWT.NONE);
		tableColumn_4.setWidth(202);
		tableColumn_4.setText(Messages.getString("ServiceMainPanel.Document_23")); //$NON-NLS-1$

		// The right side is a stack of two composites: the full property view and a narrow strip
		// with only a show button. topControl picks which one is visible.
		final Composite stackComposite = new Composite(sashForm, SWT.NONE);
		final StackLayout stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);

		final Composite beanTreeComposite = new Composite(stackComposite, SWT.NONE);
		final Composite beanTreeToolComposite = new Composite(stackComposite, SWT.NONE);
		beanTreeToolComposite.setLayout(new GridLayout());
		stackLayout.topControl = beanTreeComposite;

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		beanTreeComposite.setLayout(gl);

		Button but = new Button(beanTreeComposite, SWT.ARROW | SWT.RIGHT | SWT.FLAT);
		but.setToolTipText(Messages.getString("hide")); //$NON-NLS-1$

		PalletePanel bp = new PalletePanel(beanTreeComposite, SWT.NONE);
		bp.setTitle(Messages.getString("Properties")); //$NON-NLS-1$
		bp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button but1 = new Button(beanTreeToolComposite, SWT.ARROW | SWT.LEFT | SWT.FLAT);
		but1.setToolTipText(Messages.getString("show")); //$NON-NLS-1$
		PalletePanel bp1 = new PalletePanel(beanTreeToolComposite, SWT.NONE);
		bp1.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		bp1.setTitle(Messages.getString("Properties")); //$NON-NLS-1$
		bp1.setDirection(1);

		// collapse the property panel into a narrow strip, remembering the old weights
		but.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Weights are saved before collapsing so the show button can put them back.
				// Example: a 600-pixel-wide sash gets weights {575, 25}, which leaves the strip
				// about 25 pixels wide.
				weights = sashForm.getWeights();
				Point pt = sashForm.getSize();
				stackLayout.topControl = beanTreeToolComposite;
				sashForm.setWeights(new int[] { pt.x - 25, 25 });
				sashForm.layout(true);
				ServiceMainPanel.this.layout();
			}
		});

		but1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stackLayout.topControl = beanTreeComposite;
				// Restores the weights that were saved when the panel collapsed.
				sashForm.setWeights(weights);
				sashForm.layout(true);
				ServiceMainPanel.this.layout();
			}
		});
		ScrolledComposite scrolledComposite = new ScrolledComposite(beanTreeComposite, SWT.BORDER | SWT.V_SCROLL);
		GridData sgridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		sgridData.horizontalSpan = 2;
		scrolledComposite.setLayoutData(sgridData);
		// The property panel gets a fixed size of 145 by 375 inside a scrolled composite, which
		// scrolls vertically when the panel is taller than the view.
		this.editorBeanPropertyPanel = new EditorBeanPropertyPanel(scrolledComposite, SWT.NONE);
		editorBeanPropertyPanel.setSize(145, 375);
		scrolledComposite.setContent(editorBeanPropertyPanel);
		// The initial split gives the form four fifths of the width and the property panel one
		// fifth.
		weights = new int[2];
		weights[0] = 4;
		weights[1] = 1;

		sashForm.setWeights(weights);

	}

	@Override
	public void dispose() {
		// The property panel is disposed explicitly after the composite and its children.
		super.dispose();
		editorBeanPropertyPanel.dispose();
	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Creation is left to AddServiceWizard, and a null node means nothing was created. The new
	 * service is appended to servicesNode and shown as the last top-level row without checking
	 * filterStr, and its wrapper's element may be null.
	 */
	public void createNewService() {
		AddServiceWizard wizard = new AddServiceWizard();
		XMLNode aService = wizard.getXMLNode(IDEContent.getCurrentProject(), servicesNode, commonServiceNode, null);
		if (aService == null) {
			return;
		}

		servicesNode.add(aService);
		TableTreeItem item = new TableTreeItem(tableTree, SWT.NONE);
		item.setText(aService.getNodeName());
		item.setText(1, aService.getAttributesString());

		if (aService.getDocument() != null) {
			item.setText(2, aService.getDocument());
		}
		ServiceItemWrapper wrapper = new ServiceItemWrapper(aService,
				this.serviceEditorProfile.getElement(aService.getNodeName()), item);
		wrapper.setWrapperOwner(this);
		item.setData(wrapper);

		setServiceChildToTable(item, aService);
	}

	/**
	 * Wizard path driven by the form fields: it checks the type and the id, rejects an id already
	 * found in servicesNode or commonServiceNode, then runs the wizard the profile names for the
	 * type and appends the result.
	 */
	private void openWizard() {
		String src = this.serviceTypeText.getText();

		if ("".equals(src)) { //$NON-NLS-1$
			MessageDialog.openWarning(this.getShell(), Messages.getString("ServiceMainPanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Please_select_a_serviceType_!_2")); //$NON-NLS-1$
			return;
		}
		String id = this.serviceIdText.getText();

		if ("".equals(id)) { //$NON-NLS-1$
			MessageDialog.openWarning(this.getShell(), Messages.getString("ServiceMainPanel.Warning_3"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Please_input_proper_Service_ID_!_4")); //$NON-NLS-1$
			return;
		}
		// check the id
		XMLNode node = this.servicesNode.findChildNode(id);
		if (node != null) {
			MessageDialog.openWarning(this.getShell(), Messages.getString("ServiceMainPanel.Warning_5"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Duplicated_Service_ID_!_6")); //$NON-NLS-1$
			return;
		}

		if ((commonServiceNode != null) && (commonServiceNode.findChildNode(id) != null)) {
			MessageDialog.openWarning(this.getShell(), Messages.getString("ServiceMainPanel.Warning_5"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Duplicated_Service_ID_!_6")); //$NON-NLS-1$
			return;
		}

		// A type the profile does not know ends the method without a message.
		Element element = this.serviceEditorProfile.getElement(src);
		if (element == null) {
			return;
		}
		if (element.getEditorProfile() == null) {
			element.setProfile(serviceEditorProfile);
		}
		String wizardClass = element.getWizardClassType();

		// An empty wizard class falls back to the generic service definition wizard.
		if ((wizardClass == null) || (wizardClass.length() == 0)) {
			wizardClass = "com.obmerex.ide.editor.wizard.ServiceXMLDefineWizard"; //$NON-NLS-1$
		}

		try {
			// The class must have a public no-argument constructor and extend ECCIDEWizard. Any
			// failure here or later in this try block ends in the error dialog below.
			ECCIDEWizard wizard = (ECCIDEWizard) (Class.forName(wizardClass).newInstance());
			wizard.setEditorProfile(serviceEditorProfile);
			wizard.setDataEditorProfile(dataEditorProfile);
			wizard.setDataDictionary(dataDictionary);
			wizard.setCommonServiceNode(commonServiceNode);
			wizard.setRootPath(rootPath);
			wizard.setSelfDefineNode(selfDefineNode);

			XMLNode aNode = new XMLNode();
			aNode.setNodeName(src);
			aNode.setAttrValue("id", id); //$NON-NLS-1$
			aNode.setDocument(this.descText.getText());

			// Defaults are applied after the id is set, so a profile default for an attribute
			// named id replaces the typed id; other defaults fill the remaining attributes.
			this.setDefaultAttributes(element, aNode);
			wizard.setXMLNode(aNode);

			WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
			// Cancelling the dialog adds nothing.
			if (dialog.open() != Window.OK) {
				return;
			}

			// The node is read back from the wizard, which may return a node other than the seeded
			// one.
			aNode = wizard.getXMLNode();

			this.servicesNode.add(aNode);
			XMLNode aService = aNode;
			TableTreeItem item = new TableTreeItem(tableTree, SWT.NONE);
			item.setText(aService.getNodeName());
			item.setText(1, aService.getAttributesString());
			if (aService.getDocument() != null) {
				item.setText(2, aService.getDocument());
			}
			ServiceItemWrapper wrapper = new ServiceItemWrapper(aService, this.serviceEditorProfile.getElement(aService
					.getNodeName()), item);
			wrapper.setWrapperOwner(this);
			item.setData(wrapper);
			setServiceChildToTable(item, aService);
		} catch (Exception e) {
			MessageDialog.openError(this.getShell(), Messages.getString("ServiceMainPanel.Error_30"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Internal_Error__n_31") + e); //$NON-NLS-1$
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the current top-level service after confirmation, even when a child row was the one
	 * selected. Disposing the row also removes its nested rows, and the form fields keep their
	 * text.
	 */
	final void deleteSelectedService() {
		if ((this.servicesNode == null) || (this.curSvcWrapper == null)) {
			return;
		}

		if (MessageDialog.openConfirm(this.getShell(), Messages
				.getString("ServiceMainPanel.Are_you_sure..._1"), Messages //$NON-NLS-1$
				.getString("ServiceMainPanel.Are_you_sure_to_delete_the_selected_Service_define__2")) == false) //$NON-NLS-1$
		{
			return;
		}

		// The XML node is removed before the row is disposed; curItem must still be the row that
		// belongs to curSvcWrapper.
		this.servicesNode.remove(this.curSvcWrapper.xmlNode);
		curItem.dispose();

		this.curSvcWrapper = null;
		curItem = null;
	}

	/**
	 * Works only on a single selection. The property panel shows the selected row's own wrapper,
	 * which may be a nested child or null, while the form and the current service come from its
	 * top-level ancestor.
	 */
	final void setActivateService() {
		TableTreeItem[] items = tableTree.getSelection();
		if (items.length != 1) {
			return;
		}
		ServiceItemWrapper wrapper = (ServiceItemWrapper) items[0].getData();
		this.editorBeanPropertyPanel.showWrapperProperties(wrapper);

		TableTreeItem item = items[0];
		// Climbing to the root makes delete, update and edit act on the whole service. Example:
		// selecting a row two levels deep still makes its service row the current one.
		while (item.getParentItem() != null) {
			item = item.getParentItem();
		}

		this.curItem = item;
		ServiceItemWrapper svcWrapper = (ServiceItemWrapper) item.getData();
		this.curSvcWrapper = svcWrapper;
		// A root row without a wrapper, from a service the profile did not know, clears the
		// current service but leaves the form as it was.
		if (svcWrapper == null) {
			return;
		}
		XMLNode curSvcNode = svcWrapper.xmlNode;
		String svcId = curSvcNode.getAttrValue("id"); //$NON-NLS-1$
		String svcType = curSvcNode.getNodeName();
		String accessType = curSvcNode.getAttrValue("access"); //$NON-NLS-1$
		String docStr = curSvcNode.getDocument();
		curSvcNode.getAttrValue("implClass"); //$NON-NLS-1$

		// A missing id, document or access value shows as empty text, so no value from the
		// previously selected service stays in the form.
		if (svcId != null) {
			this.serviceIdText.setText(svcId);
		} else {
			this.serviceIdText.setText(""); //$NON-NLS-1$
		}
		this.serviceTypeText.setText(svcType);
		if (docStr != null) {
			this.descText.setText(docStr);
		} else {
			this.descText.setText(""); //$NON-NLS-1$
		}
		if (accessType != null) {
			this.serviceAccessCombo.setText(accessType);
		} else {
			this.serviceAccessCombo.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the id, access and document from the form into the current service node. The id must
	 * be non-empty and not used by another node found through the node name and the new id in
	 * servicesNode or commonServiceNode; the node itself is allowed, so saving an unchanged id
	 * passes.
	 */
	final void updateCurService() {
		if (this.curSvcWrapper == null) {
			return;
		}

		XMLNode aNode = null;
		XMLNode curSvcNode = this.curSvcWrapper.xmlNode;
		String svcId = this.serviceIdText.getText();
		if ("".equals(svcId)) { //$NON-NLS-1$
			MessageDialog.openWarning(this.getShell(), Messages.getString("ServiceMainPanel.Warning_3"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Please_input_proper_ServiceID_!_4")); //$NON-NLS-1$
			return;
		}

		// Check the id
		aNode = this.servicesNode.findChildNode(curSvcNode.getNodeName(), svcId);
		if ((aNode != null) && (aNode != curSvcNode)) {
			MessageDialog.openWarning(this.getShell(), Messages.getString("ServiceMainPanel.Warning_7"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Duplicated_Service_ID_!_8")); //$NON-NLS-1$
			return;
		}
		if (commonServiceNode != null) {
			aNode = commonServiceNode.findChildNode(curSvcNode.getNodeName(), svcId);
			if ((aNode != null) && (aNode != curSvcNode)) {
				MessageDialog.openWarning(this.getShell(), Messages.getString("ServiceMainPanel.Warning_7"), //$NON-NLS-1$
						Messages.getString("ServiceMainPanel.Duplicated_Service_ID_!_8")); //$NON-NLS-1$
				return;
			}
		}

		if ("".equals(svcId)) { //$NON-NLS-1$
			MessageDialog.openWarning(this.getShell(), Messages.getString("ServiceMainPanel.Warning_9"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Please_input_proper_Service_ID_!_10")); //$NON-NLS-1$
			return;
		}
		// The access combo is hidden, so this is the value setActivateService loaded. A service
		// with no access attribute gets access set to an empty string here.
		String accessType = this.serviceAccessCombo.getText();
		String docStr = this.descText.getText();

		curSvcNode.setAttrValue("id", svcId); //$NON-NLS-1$
		curSvcNode.setAttrValue("access", accessType); //$NON-NLS-1$
		curSvcNode.setDocument(docStr);

		// Only the attribute and document columns change; the type column stays, because the type
		// field is read-only.
		this.curItem.setText(1, curSvcNode.getAttributesString());
		this.curItem.setText(2, docStr);
	}

	/**
	 * Opens an editor on a clone of the current service, so a cancelled or unchanged edit leaves
	 * the original untouched.
	 */
	final void editCurrentService() {
		if (this.curSvcWrapper == null) {
			return;
		}
		Element element = curSvcWrapper.getElement();

		ObjectEditor objEditor = null;
		// The profile's edit class is loaded by name; any failure is swallowed and the generic XML
		// editor is used instead.
		if ((element != null) && (element.getEditClass() != null)) {
			try {
				objEditor = (ObjectEditor) Class.forName(element.getEditClass()).newInstance();
			} catch (Exception e) {
			}
		}

		if (objEditor == null) {
			objEditor = new XMLObjectEditor();
		}

		XMLNode curNode = this.curSvcWrapper.xmlNode;
		XMLNode clonedNode = (XMLNode) curNode.clone();
		// The wrapper around the clone still points at the existing row and element.
		ServiceItemWrapper wrapper = new ServiceItemWrapper(clonedNode, this.curSvcWrapper.element,
				this.curSvcWrapper.item);
		wrapper.setWrapperOwner(this);
		Object result = null;
		result = objEditor.editObject(wrapper, this.getShell(), Messages.getString("ServiceMainPanel.Sevice_Editing__1")); //$NON-NLS-1$
		// A non-null result with changes replaces the service. The original node and row are
		// removed and the clone is appended, so the edited service moves to the end of both
		// servicesNode and the table.
		if (result != null) {
			if (!objEditor.isChanged()) {
				return;
			}
			this.servicesNode.remove(this.curSvcWrapper.xmlNode);

			curItem.dispose();
			this.servicesNode.add(clonedNode);
			XMLNode aService = clonedNode;
			TableTreeItem item = new TableTreeItem(tableTree, SWT.NONE);
			item.setText(aService.getNodeName());
			this.curItem = item;
			item.setText(1, aService.getAttributesString());
			if (aService.getDocument() != null) {
				item.setText(2, aService.getDocument());
			}
			// The element for the new row is looked up again by the clone's node name, and the new
			// wrapper becomes the current one.
			ServiceItemWrapper aWrapper = new ServiceItemWrapper(aService, this.serviceEditorProfile.getElement(aService
					.getNodeName()), item);
			aWrapper.setWrapperOwner(this);
			item.setData(aWrapper);
			this.curSvcWrapper = aWrapper;

			setServiceChildToTable(item, aService);

			// Selecting the new row in code does not fire the selection listener, so the property
			// panel is refreshed directly.
			TableTreeItem[] items = new TableTreeItem[1];
			items[0] = item;
			tableTree.setSelection(items);
			this.editorBeanPropertyPanel.showWrapperProperties(aWrapper);
		}
	}

	/**
	 * Same steps as deleteSelectedService, with its own message keys for the confirmation dialog.
	 */
	private void deleteCurrentService() {
		if ((this.servicesNode == null) || (this.curSvcWrapper == null)) {
			return;
		}

		if (MessageDialog.openConfirm(this.getShell(), Messages.getString("ServiceMainPanel.Are_you_sure..._5"), //$NON-NLS-1$
				Messages.getString("ServiceMainPanel.Are_you_sure_to_delete_the_selected_Service_define__6")) == false) //$NON-NLS-1$
		{
			return;
		}

		this.servicesNode.remove(this.curSvcWrapper.xmlNode);
		curItem.dispose();
		this.curSvcWrapper = null;
		curItem = null;

	}

	/**
	 * @param dataDictionary
	 *            The dataDictionary to set.
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	/**
	 * @param dataEditorProfile
	 *            The dataEditorProfile to set.
	 */
	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}

	/**
	 * @param commonServiceNode
	 *            The CommonServiceNode to set.
	 */
	public void setCommonServiceNode(XMLNode commonServiceNode) {
		this.commonServiceNode = commonServiceNode;
	}

	/**
	 * @return Returns the dataDictionary.
	 */
	public XMLNode getDataDictionary() {
		return dataDictionary;
	}

	/**
	 * @return Returns the dataEditorProfile.
	 */
	public EditorProfile getDataEditorProfile() {
		return dataEditorProfile;
	}

	/**
	 * @return Returns the CommonServiceNode.
	 */
	public XMLNode getCommonServiceNode() {
		return commonServiceNode;
	}

	/**
	 * Returns null unless exactly one row is selected; for a nested row it returns that row's own
	 * node, not its top-level service.
	 */
	public XMLNode getSelectedServiceNode() {
		TableTreeItem[] items = tableTree.getSelection();
		if (items.length != 1) {
			return null;
		}

		ServiceItemWrapper wrapper = (ServiceItemWrapper) items[0].getData();

		return wrapper.xmlNode;
	}

	/**
	 * One node per selected item in selection order, nested children included; an item without a
	 * wrapper adds none. The result is empty for no selection.
	 */
	public Vector getSelectedServices() {
		Vector ret = new Vector(10);
		TableTreeItem[] items = tableTree.getSelection();
		if (items.length == 0) {
			return ret;
		}

		ServiceItemWrapper wrapper;
		for (int i = 0; i < items.length; i++) {
			wrapper = (ServiceItemWrapper) items[i].getData();
			if (wrapper != null) {
				ret.addElement(wrapper.xmlNode);
			}
		}

		return ret;
	}

	/**
	 * Package-visible so it can be set directly; it is passed to every wizard this panel opens.
	 */
	XMLNode selfDefineNode = null;
	/**
	 * Only stored and returned here.
	 */
	private XMLNode externResourceNode;

	public XMLNode getSelfDefineNode() {
		return selfDefineNode;
	}

	public void setSelfDefineNode(XMLNode selfDefineNode) {
		this.selfDefineNode = selfDefineNode;
	}

	public XMLNode getExternResource() {
		return this.externResourceNode;
	}

	public void setExternResource(XMLNode node) {
		this.externResourceNode = node;
	}

	/**
	 * 设置服务各个属性的默认值.<br>
	 *
	 */
	public void setDefaultAttributes(Element pElement, XMLNode node) {
		// Copies every attribute default from the profile element onto the node and overwrites any
		// value already set. Attributes that lack an id or a default are skipped. Example: timeout
		// with default 30 and name with no default set only timeout=30.
		if ((pElement == null) || (node == null)) {
			return;
		}

		Vector attrs = pElement.getAttributes();
		if (attrs == null) {
			return;
		}

		for (int i = 0; i < attrs.size(); i++) {
			ElementAttribute attr = (ElementAttribute) attrs.elementAt(i);

			String dftValue = attr.getDefaultValue();
			String attrId = attr.getAttrID();

			if ((attrId != null) && (dftValue != null)) {
				node.setAttrValue(attrId, dftValue);
			}
		}
	}

	/**
	 * Always returns null, as getDataTypeDef below does too.
	 */
	public XMLNode getDataType() {
		return null;
	}

	public XMLNode getDataTypeDef() {
		return null;
	}

	public XMLNode getChannelSettings() {
		return channelSettings;
	}

	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
	}

	public void fillContextMenu(IMenuManager mgr, Table table) {
		// The manager must be a MenuManager, since it is cast. The menu gets one action, which
		// generates an MBean.
		MenuManager menuManager = (MenuManager) mgr;
		menuManager.add(new produceMbeanAction(this, table));
		Menu menu = menuManager.createContextMenu(table);
		table.setMenu(menu);
	}

	/**
	 * Context-menu action that reads the selection of the plain table rather than that of the
	 * table tree.
	 */
	private static class produceMbeanAction extends Action {
		final Table table;
		final ServiceMainPanel servicePanel;

		public produceMbeanAction(ServiceMainPanel panel, Table table) {
			this.servicePanel = panel;
			this.table = table;
			setText("生成Mbean");
		}

		public void run() {
			// Exactly one row must be selected. The row's first-column text, which this panel sets
			// to the node name, is passed along with the panel's project and bizGrup.
			TableItem[] item = table.getSelection();
			if (item.length != 1) {
				return;
			}
			MbeanAction mbeanAction = new MbeanAction(servicePanel.project, item[0].getText(), servicePanel.bizGrup);
			mbeanAction.run();
		}
	}

	/**
	 * 设置JDBCDriverDataSource数据源.<br>
	 */
	public void setDataSource() {
		// Adds a data source service with the fixed id dataSource through the same wizard flow as
		// openWizard. Unlike openWizard, only servicesNode is checked for the id, using
		// getChildNode, and the form's document text seeds the node's document.
		String id = "dataSource"; //$NON-NLS-1$
		String src = "JDBCDriverDataSource"; //$NON-NLS-1$

		// check the id
		XMLNode node = this.servicesNode.getChildNode(id);
		if (node != null) {
			MessageDialog.openWarning(this.getShell(), Messages.getString("ServiceMainPanel.Warning_5"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Duplicated_Service_ID_!_6")); //$NON-NLS-1$
			return;
		}

		Element element = this.serviceEditorProfile.getElement(src);
		if (element == null) {
			return;
		}
		if (element.getEditorProfile() == null) {
			element.setProfile(serviceEditorProfile);
		}
		String wizardClass = element.getWizardClassType();

		if ((wizardClass == null) || (wizardClass.length() == 0)) {
			wizardClass = "com.obmerex.ide.editor.wizard.ServiceXMLDefineWizard"; //$NON-NLS-1$
		}

		try {
			ECCIDEWizard wizard = (ECCIDEWizard) (Class.forName(wizardClass).newInstance());
			wizard.setEditorProfile(serviceEditorProfile);
			wizard.setDataEditorProfile(dataEditorProfile);
			wizard.setDataDictionary(dataDictionary);
			wizard.setCommonServiceNode(commonServiceNode);
			wizard.setRootPath(rootPath);
			wizard.setSelfDefineNode(selfDefineNode);

			XMLNode aNode = new XMLNode();
			aNode.setNodeName(src);
			aNode.setAttrValue("id", id); //$NON-NLS-1$
			aNode.setDocument(this.descText.getText());

			this.setDefaultAttributes(element, aNode);
			wizard.setXMLNode(aNode);

			WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
			if (dialog.open() != Window.OK) {
				return;
			}

			aNode = wizard.getXMLNode();

			this.servicesNode.add(aNode);
			XMLNode aService = aNode;
			TableTreeItem item = new TableTreeItem(tableTree, SWT.NONE);
			item.setText(aService.getNodeName());
			item.setText(1, aService.getAttributesString());
			if (aService.getDocument() != null) {
				item.setText(2, aService.getDocument());
			}
			ServiceItemWrapper wrapper = new ServiceItemWrapper(aService, this.serviceEditorProfile.getElement(aService
					.getNodeName()), item);
			wrapper.setWrapperOwner(this);
			item.setData(wrapper);
			setServiceChildToTable(item, aService);
		} catch (Exception e) {
			MessageDialog.openError(this.getShell(), Messages.getString("ServiceMainPanel.Error_30"), //$NON-NLS-1$
					Messages.getString("ServiceMainPanel.Internal_Error__n_31") + e); //$NON-NLS-1$
			e.printStackTrace();
		}
	}

}
