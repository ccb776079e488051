/*
 * Shows and edits the services a node refers to, as a four-column table (type, id, access mode,
 * description) with buttons to add, edit, rename and delete. Two XML trees are kept in step,
 * matched by the id attribute: serviceNode holds the full service definitions, and refServiceNode
 * holds one reference entry per service. Each table row carries its reference entry as data.
 * Callers set the service node and profile first, then call setRefServiceNode to fill the table;
 * each action afterwards changes both trees and the affected row in place.
 */
package com.obmerex.ide.editor.service;

import com.obmerex.emp.ide.biz.service.AddServiceWizard;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.Messages;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.refactor.editor.XMLElementWrapper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 服务定义面板,引用各种服务的定义.
 */
public class RefServicePanel extends Composite {
	private Combo accessModeCombo;
	private Button setButton;
	private Table serviceTable;
	/**
	 * Parent of the full service definitions; it is searched by id when rows are built and when
	 * services are edited, renamed or deleted.
	 */
	private XMLNode serviceNode;
    /**
     * Parent of the reference entries shown as rows; addRefService and deleteRefService change it,
     * so it must be set before either runs.
     */
    private XMLNode refServiceNode;
    private EditorProfile serviceProfile;
    /**
     * When false, the access-mode controls are hidden and newly added references get access "root"
     * instead of "session".
     */
    private boolean access = true;
    private Label accessLabel;
	private String rootPath;

    public void setRootPath(String rootPath) {
    	this.rootPath = rootPath;
    }

    public void setServiceNode(XMLNode node) {
        this.serviceNode = node;
    }

    public void setServiceProfile(EditorProfile profile) {
        this.serviceProfile = profile;
    }

    /**
     * Rebuilds the table from scratch; serviceNode must already be set, because each child's id is
     * looked up in it.
     */
    public void setRefServiceNode(XMLNode refNode) {
    	this.refServiceNode = refNode;
		serviceTable.removeAll();
		if (refNode == null) {
			return;
		}
    	for (int i = 0; i < refNode.getChilds().size(); i++) {
    		XMLNode aNode = (XMLNode) refNode.getChilds().elementAt(i);
    		// Text children of the XML carry no reference and get no row.
    		if ("#text".equals(aNode.getNodeName())) {
    			continue;
    		}
			String svcId = aNode.getAttrValue("id");
			String access = aNode.getAttrValue("access");
			// A reference without an access mode is written back as "common", so the tree itself
			// changes, not just the display.
			if (access == null || access.length() == 0) {
				access = "common";// 默认为公有的
				aNode.setAttrValue("access", access);
			}
			XMLNode svcNode = serviceNode.findChildNode(svcId);
			// A match nested below a direct child of serviceNode counts as not found, so the row
			// shows only the id and a not-found note.
			if (svcNode == null || svcNode.getParent() != serviceNode) {
				// 未找到节点, 可能在公有数据
				TableItem item = new TableItem(serviceTable, SWT.NONE);
				item.setText(1, svcId);
				item.setText(3, Messages
						.getString("RefServicePanel.Service_not_found_in_the_common_service_define_1"));
				// Rows hold the reference entry rather than the definition, and the other actions
				// read it back through getData.
				item.setData(aNode);
			} else {
				TableItem item = new TableItem(serviceTable, SWT.NONE);
				item.setText(svcNode.getNodeName());
				item.setText(1, svcNode.getAttrValue("id"));
				item.setText(2, access);
				if (svcNode.getAttrValue("desc") != null) {
					item.setText(3, svcNode.getAttrValue("desc"));
				}
				item.setData(aNode);
			}
    	}
    }

	/**
	 * @param access 是否有访问模式可设置.
	 */
	public RefServicePanel(Composite parent, boolean access, int style) {
		super(parent, style);
		this.access = access;
		setLayout(new GridLayout());
		Label label = new Label(this, SWT.NONE);
		GridData data = new GridData();
		label.setLayoutData(data);
		label.setText("服务定义");
		serviceTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-clicking or pressing Enter on a row opens the same editor as the edit button.
		serviceTable.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				editService();
			}
		});
		serviceTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		serviceTable.setLinesVisible(true);
		serviceTable.setHeaderVisible(true);
		
		TableColumn column = new TableColumn(serviceTable, SWT.NONE);
		column.setWidth(100);
		column.setText(Messages.getString("RefServicePanel.ServiceType_2")); //$NON-NLS-1$
		column = new TableColumn(serviceTable, SWT.NONE);
		column.setWidth(100);
		column.setText(Messages.getString("RefServicePanel.ServiceID_3")); //$NON-NLS-1$
		
		column = new TableColumn(serviceTable, SWT.NONE);
		column.setWidth(100);
		column.setText(Messages.getString("DataDictionaryPanel.Access_Mode_3")); //$NON-NLS-1$
		column = new TableColumn(serviceTable, SWT.NONE);
		column.setWidth(204);
		column.setText(Messages.getString("RefServicePanel.Document_4")); //$NON-NLS-1$
		
		Composite comp = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		comp.setLayout(layout);
		this.accessLabel = new Label(comp, SWT.NONE);
		this.accessLabel.setText(Messages.getString("DataDictionaryPanel.Access_Mode_3")+":"); //$NON-NLS-1$
		// The label, combo and set button appear only when access modes can be set; setAccess
		// toggles them later.
		this.accessLabel.setVisible(access);
		// The combo is not read-only, so the set button applies any typed text as well as the two
		// listed modes.
		this.accessModeCombo = new Combo(comp, SWT.NONE);
		this.accessModeCombo.setVisible(access);
		accessModeCombo.add("common");
		accessModeCombo.add("session");
		setButton = new Button(comp, SWT.NONE);
		setButton.setVisible(access);
		setButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setServiceAccessMode();
			}
		});
		setButton.setText(Messages.getString("DataDicSelectPanel.Set_5")); //$NON-NLS-1$
		Composite c = new Composite(this, SWT.NONE);
		c.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		c.setLayout(gridLayout);
		
		Button refServiceButton = new Button(c, SWT.NONE);
		refServiceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addRefService();
			}
		});
		GridData gridData = new GridData(80, SWT.DEFAULT);
		refServiceButton.setLayoutData(gridData);
	    refServiceButton.setText("添加服务定义");
	    
	    Button editButton = new Button(c, SWT.NONE);
	    editButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		editService();
	    	}
	    });
	    editButton.setText("编辑选中服务");
	    
	    
	    Button renameId = new Button(c, SWT.NONE);
	    renameId.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		renameService();
	    	}
	    });
	    renameId.setText("服务重命名");
	    
	    Button refServiceDeleteButton = new Button(c, SWT.NONE);
	    refServiceDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteRefService();
			}
		});
	    GridData gdr = new GridData();
	    gdr.widthHint = 60;
	    refServiceDeleteButton.setLayoutData(gdr);
	    refServiceDeleteButton.setText(Messages.getString("RefServicePanel.Delete_6")); //$NON-NLS-1$
	}

    final void deleteRefService() {
		// Deletes every selected row after one confirmation, removing both the service definition
		// and its reference entry.
		TableItem[] items = serviceTable.getSelection();
		if (items.length == 0) {
			return;
		}
		boolean result = MessageDialog.openConfirm(
				getShell(), 
				"WARN",
				"删除服务定义?");
		if (result == false) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			XMLNode refNode = (XMLNode) items[i].getData();
			// A failure to find or remove the definition is ignored, so the row and the reference
			// entry are still removed.
			try {
				XMLNode service = serviceNode.findChildNode(refNode.getAttrValue("id"));
				serviceNode.remove(service);
			} catch (Exception e) {
				
			}
			items[i].dispose();
			refServiceNode.remove(refNode);
		}
	}

	final void editService() {
		TableItem item = null;
		// With nothing selected, indexing the empty selection throws and the edit is abandoned.
		try {
			item = serviceTable.getSelection()[0];	
		} catch (Exception e) {
			return;
		}
        XMLNode node = (XMLNode) item.getData();
        String id = node.getAttrValue("id");
        // The editor works on the definition under serviceNode, not on the reference entry that
        // the row holds.
        XMLElementWrapper objWrapper = new XMLElementWrapper(
        		serviceNode.getChildNode(id), serviceProfile);
        
		Element aelement = objWrapper.getElement();
		aelement.setEditorProfile(serviceProfile);
		// Used when the profile's element names no editor class of its own.
		String editClass = "com.obmerex.emp.ide.mvc.editor.XMLObjectEditor";
		if (aelement.getEditClass() != null
				&& aelement.getEditClass().length() > 0) {
			editClass = aelement.getEditClass();
		}

		// The editor is created by reflection. Any failure to load or run it abandons the edit
		// and reports the error.
		try {
			ObjectEditor objEditor = (ObjectEditor) Class.forName(editClass)
					.newInstance();
			
			Object result = objEditor.editObject(objWrapper, getShell(), "服务组件编辑");
			// The edited definition may carry a new id; copying it onto the reference entry keeps
			// the two matched by id.
			if (result != null && objEditor.isChanged()) {
					try {
						node.setAttrValue("id", 
								((XMLNode)((XMLElementWrapper)result).getWrappedObject()).getAttrValue("id"));
					} catch (Exception e) {
						
					}
					// Notifies listeners of serviceNode that its content changed.
					serviceNode.fireContentChangedEvent();
					redraw();
			}

		} catch (Exception e) {
			MessageDialog.openError(getShell(), "ERROR", String.valueOf(e));
		}
	}

	/**
	 * Asks the wizard for a new service definition; a null result means nothing is added.
	 */
	final void addRefService() {
		AddServiceWizard wizard = new AddServiceWizard();
		XMLNode node = wizard.getXMLNode(IDEContent.getCurrentProject(), serviceNode, null,null);
			if (node == null) {
				return;
			}
			// The definition is added before the reference entry, and both share its id. For
			// example, a new service "svc1" gets a refService entry with id "svc1" and access
			// "session", or "root" when access modes are hidden.
			serviceNode.add(node);
			String access = "session";
			if (this.access == false) {
				access = "root";
			}
			XMLNode refNode = new XMLNode();
			refNode.setNodeName("refService");
			refNode.setAttrValue("id", node.getAttrValue("id"));
			refNode.setAttrValue("access", access);
			refServiceNode.add(refNode);
			TableItem item = new TableItem(serviceTable, SWT.NONE);
			item.setText(node.getNodeName());
			item.setText(1, node.getAttrValue("id"));
			item.setText(2, access);
			if (node.getAttrValue("desc") != null) {
				item.setText(3, node.getAttrValue("desc"));
			}
			// Like the rows built by setRefServiceNode, this row holds the reference entry.
			item.setData(refNode);
	}
	
	private void setActivateService() {
		TableItem[] items = serviceTable.getSelection();
		if (items.length != 1) {
			accessModeCombo.setText("");
			return;
		}
		XMLNode node = (XMLNode) items[0].getData();
		String access = node.getAttrValue("access");
		if (access == null) {
			access = "";
		}
		accessModeCombo.setText(access);
	}

    /**
     * Applies the combo's mode to the one selected row; it does nothing with zero or several rows
     * selected or with an empty combo.
     */
    final void setServiceAccessMode() {
		TableItem[] items = serviceTable.getSelection();
		if (items.length != 1) {
			return;
		}
		String access = accessModeCombo.getText();
		if (access.length() == 0) {
			return;
		}
		XMLNode node = (XMLNode) items[0].getData();
		// Only the reference entry gets the mode; the service definition is left unchanged.
		node.setAttrValue("access", access);
		items[0].setText(2, access);
	}

    public void dispose() {
		super.dispose();
	}

    protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
    /**
     * Changes visibility only; rows already shown keep their modes, but later additions use the
     * new flag.
     */
    public void setAccess(boolean access) {
    	this.access = access;
    	this.accessModeCombo.setVisible(access);
    	this.setButton.setVisible(access);
    	this.accessLabel.setVisible(access);
    	
    }
    /**
     * Renames the first selected service through the wizard, which returns a node with the new id,
     * or null when cancelled.
     */
    final void renameService() {
    	TableItem item = null;
		try {
			item = serviceTable.getSelection()[0];	
		} catch (Exception e) {
			return;
		}
        XMLNode node = (XMLNode) item.getData();
        AddServiceWizard wizard = new AddServiceWizard();
		XMLNode newNode = wizard.renameXMLNode(IDEContent.getCurrentProject(), serviceNode, node);
		if (newNode == null) {
			return;
		}
		// The old id is read before anything changes, because it is needed to find the definition.
		String srcId = node.getAttrValue("id");
		String rnmId = newNode.getAttrValue("id");
		XMLNode service = serviceNode.getChildNode(srcId);
		// If no definition has the old id, nothing is renamed: neither the reference entry nor the
		// row.
		if (service == null) {
			return;
		}
		// Both nodes get the new id so they stay matched.
		node.setAttrValue("id", rnmId);
		service.setAttrValue("id", rnmId);
		item.setText(1, rnmId);
    }
}
