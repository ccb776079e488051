/*
 * Edits the servlet and servlet-mapping children of an mvcdefine root node through SWT controls.
 * Each text field's modify listener writes its trimmed text into a child element through
 * setChildValue, and getServletNode or getMappingNode adds the servlet or mapping element the
 * first time it is needed. setMVCDefineNode must come first: until it is called, mvcDefineNode is
 * null, getDefineChild returns null and every write is dropped. The init-param table is rebuilt
 * from the servlet node after each add, update or delete, and each row keeps its own init-param
 * node as item data. The loading flag is shared with every listener, so that filling the fields is
 * not written back.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * "Servlet" page of the MVC group settings (mvcdefine.xml): the servlet's name, class, init
 * parameters (factoryName and others) and load-on-startup, and the url-pattern of its
 * servlet-mapping. These are the web.xml fragments the web.xml task copies. Every edit is written
 * into the node at once, so the node's content listeners (the editor) see the change.
 */
public class MVCSettingsNodePanel extends Composite {

	/**
	 * Root node being edited, and the only source of every value shown on the page. It is null
	 * until setMVCDefineNode is called.
	 */
	private XMLNode mvcDefineNode;

	private Text servletNameText;

	private Text servletClassText;

	private Text loadOnStartupText;

	private Text urlPatternText;

	private Table paramTable;

	private Text paramNameText;

	private Text paramValueText;

	/** Set while the controls are filled from the node, so that filling is not taken as an edit. */
	private boolean loading = false;

	public MVCSettingsNodePanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new GridLayout());

		Group servletGroup = new Group(this, SWT.NONE);
		servletGroup.setText("Servlet");
		servletGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout servletLayout = new GridLayout();
		servletLayout.numColumns = 2;
		servletGroup.setLayout(servletLayout);

		servletNameText = createText(servletGroup, "Servlet name:");
		servletNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (loading)
					return;
				// The same trimmed name is written to both servlet-name children, so the servlet
				// and its mapping keep matching names.
				String name = servletNameText.getText().trim();
				setChildValue(getServletNode(true), "servlet-name", name);
				// The mapping names the servlet it maps, so it follows the servlet's name.
				setChildValue(getMappingNode(true), "servlet-name", name);
			}
		});
		servletClassText = createText(servletGroup, "Servlet class:");
		servletClassText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (loading)
					return;
				setChildValue(getServletNode(true), "servlet-class", servletClassText.getText().trim());
			}
		});
		loadOnStartupText = createText(servletGroup, "Load on startup:");
		loadOnStartupText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (loading)
					return;
				String value = loadOnStartupText.getText().trim();
				// getServletNode(true) adds a servlet element even when the field is only being
				// cleared.
				XMLNode servletNode = getServletNode(true);
				// An empty field removes the load-on-startup child instead of storing an empty
				// element.
				if (value.length() == 0) {
					XMLNode node = servletNode.getChild("load-on-startup");
					if (node != null)
						servletNode.remove(node);
				} else {
					setChildValue(servletNode, "load-on-startup", value);
				}
			}
		});

		Group mappingGroup = new Group(this, SWT.NONE);
		mappingGroup.setText("Servlet mapping");
		mappingGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout mappingLayout = new GridLayout();
		mappingLayout.numColumns = 2;
		mappingGroup.setLayout(mappingLayout);
		urlPatternText = createText(mappingGroup, "URL pattern:");
		urlPatternText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (loading)
					return;
				// The mapping element is added to the root on the first edit of the pattern if it
				// does not exist yet.
				XMLNode mappingNode = getMappingNode(true);
				// A new mapping gets the servlet's name first, as web.xml expects.
				if (mappingNode.getChild("servlet-name") == null)
					setChildValue(mappingNode, "servlet-name", servletNameText.getText().trim());
				setChildValue(mappingNode, "url-pattern", urlPatternText.getText().trim());
			}
		});

		Group paramGroup = new Group(this, SWT.NONE);
		paramGroup.setText("Init parameters");
		paramGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout paramLayout = new GridLayout();
		paramLayout.numColumns = 2;
		paramGroup.setLayout(paramLayout);

		paramNameText = createText(paramGroup, "Name:");
		paramValueText = createText(paramGroup, "Value:");

		Composite buttonPanel = new Composite(paramGroup, SWT.NONE);
		GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
		buttonData.horizontalSpan = 2;
		buttonPanel.setLayoutData(buttonData);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 3;
		buttonPanel.setLayout(buttonLayout);
		Button button = createButton(buttonPanel, "Add");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addParam();
			}
		});
		button = createButton(buttonPanel, "Update");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectedParam();
			}
		});
		button = createButton(buttonPanel, "Delete");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedParam();
			}
		});

		// Each row holds its init-param XMLNode as item data, so update and delete act on that
		// node directly rather than looking it up by its text.
		paramTable = new Table(paramGroup, SWT.BORDER | SWT.FULL_SELECTION);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.horizontalSpan = 2;
		paramTable.setLayoutData(tableData);
		paramTable.setLinesVisible(true);
		paramTable.setHeaderVisible(true);
		TableColumn col = new TableColumn(paramTable, SWT.NONE);
		col.setWidth(160);
		col.setText("Name");
		col = new TableColumn(paramTable, SWT.NONE);
		col.setWidth(360);
		col.setText("Value");
		paramTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only a single selected row is copied into the Name and Value fields; the Update
				// button then writes those fields back into the selected row.
				TableItem[] items = paramTable.getSelection();
				if (items.length != 1)
					return;
				paramNameText.setText(items[0].getText(0));
				paramValueText.setText(items[0].getText(1));
			}
		});
	}

	/**
	 * Adds a label and then a text field, so in a two-column grid they share one row.
	 */
	private Text createText(Composite parent, String labelText) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	private Button createButton(Composite parent, String labelText) {
		Button button = new Button(parent, SWT.NONE);
		GridData data = new GridData();
		data.widthHint = 60;
		button.setLayoutData(data);
		button.setText(labelText);
		return button;
	}

	/**
	 * Shows the servlet definition of the node (the root of mvcdefine.xml). A null node leaves the
	 * page empty.
	 */
	public void setMVCDefineNode(XMLNode node) {
		mvcDefineNode = node;
		// setText fires the modify listeners, so without this flag loading would write back into
		// the node and could add servlet or mapping elements. The finally block clears the flag
		// even if a fill step throws.
		loading = true;
		try {
			// No element is created here; a missing servlet or mapping is shown as empty fields,
			// because getChildValue turns null into "".
			XMLNode servletNode = getServletNode(false);
			servletNameText.setText(getChildValue(servletNode, "servlet-name"));
			servletClassText.setText(getChildValue(servletNode, "servlet-class"));
			loadOnStartupText.setText(getChildValue(servletNode, "load-on-startup"));
			urlPatternText.setText(getChildValue(getMappingNode(false), "url-pattern"));
			paramNameText.setText("");
			paramValueText.setText("");
			refreshParamTable();
		} finally {
			loading = false;
		}
	}

	private void refreshParamTable() {
		// The table is cleared and rebuilt from the node each time, so rows follow the order of
		// the servlet's children, and only init-param children are listed.
		paramTable.removeAll();
		XMLNode servletNode = getServletNode(false);
		if (servletNode == null)
			return;
		Vector childs = servletNode.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode paramNode = (XMLNode) childs.elementAt(i);
			if (!"init-param".equals(paramNode.getNodeName()))
				continue;
			TableItem item = new TableItem(paramTable, SWT.NONE);
			item.setText(new String[] { getChildValue(paramNode, "param-name"),
					getChildValue(paramNode, "param-value") });
			item.setData(paramNode);
		}
	}

	/**
	 * Adds an init-param after the last one (after servlet-class if there is none), which is the
	 * place web.xml gives it. A name already used is refused.
	 */
	final void addParam() {
		String name = paramNameText.getText().trim();
		if (name.length() == 0 || mvcDefineNode == null)
			return;
		if (findParam(name) != null) {
			MessageDialog.openWarning(getShell(), "Warning", "Init parameter [" + name + "] already exists.");
			return;
		}
		XMLNode servletNode = getServletNode(true);
		XMLNode paramNode = new XMLNode("init-param");
		setChildValue(paramNode, "param-name", name);
		setChildValue(paramNode, "param-value", paramValueText.getText().trim());
		// idx ends as the index of the last child that has one of these names. For example, with
		// servlet-name(0), servlet-class(1) and load-on-startup(2), idx is 1 and the new param is
		// added at 2, before load-on-startup. With none of these names present, idx stays -1 and
		// the param goes first.
		int idx = -1;
		Vector childs = servletNode.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			String childName = ((XMLNode) childs.elementAt(i)).getNodeName();
			if ("init-param".equals(childName) || "servlet-class".equals(childName)
					|| "jsp-file".equals(childName) || "servlet-name".equals(childName)
					|| "display-name".equals(childName) || "description".equals(childName))
				idx = i;
		}
		servletNode.add(paramNode, idx + 1);
		refreshParamTable();
		// The refresh clears the selection, so the new row is selected again by its node.
		selectParam(paramNode);
	}

	final void updateSelectedParam() {
		TableItem[] items = paramTable.getSelection();
		if (items.length != 1)
			return;
		XMLNode paramNode = (XMLNode) items[0].getData();
		String name = paramNameText.getText().trim();
		if (name.length() == 0)
			return;
		// Keeping the row's own name passes, because findParam returns this same node. Renaming to
		// a name another row already has is refused.
		XMLNode other = findParam(name);
		if (other != null && other != paramNode) {
			MessageDialog.openWarning(getShell(), "Warning", "Init parameter [" + name + "] already exists.");
			return;
		}
		setChildValue(paramNode, "param-name", name);
		setChildValue(paramNode, "param-value", paramValueText.getText().trim());
		refreshParamTable();
		selectParam(paramNode);
	}

	final void deleteSelectedParam() {
		TableItem[] items = paramTable.getSelection();
		if (items.length != 1)
			return;
		XMLNode paramNode = (XMLNode) items[0].getData();
		// Selection implies the servlet element exists, so this call does not create one here.
		getServletNode(true).remove(paramNode);
		paramNameText.setText("");
		paramValueText.setText("");
		refreshParamTable();
	}

	/**
	 * Rows are matched by node identity through their item data, which works because
	 * refreshParamTable stores the same node objects.
	 */
	private void selectParam(XMLNode paramNode) {
		TableItem[] items = paramTable.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() == paramNode)
				paramTable.setSelection(i);
		}
	}

	/**
	 * Returns the first init-param whose trimmed param-name equals name exactly, including case;
	 * it is null when there is no servlet element.
	 */
	private XMLNode findParam(String name) {
		XMLNode servletNode = getServletNode(false);
		if (servletNode == null)
			return null;
		Vector childs = servletNode.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode paramNode = (XMLNode) childs.elementAt(i);
			if ("init-param".equals(paramNode.getNodeName())
					&& name.equals(getChildValue(paramNode, "param-name")))
				return paramNode;
		}
		return null;
	}

	/**
	 * The servlet element, searched as the web.xml task does. With create, a missing one is added
	 * to the root.
	 */
	private XMLNode getServletNode(boolean create) {
		return getDefineChild("servlet", create);
	}

	private XMLNode getMappingNode(boolean create) {
		return getDefineChild("servlet-mapping", create);
	}

	/**
	 * Returns null while no root is set, even with create. A newly created element is appended at
	 * the end of the root's children.
	 */
	private XMLNode getDefineChild(String nodeName, boolean create) {
		if (mvcDefineNode == null)
			return null;
		XMLNode node = mvcDefineNode.findChild(nodeName);
		if (node == null && create) {
			node = new XMLNode(nodeName);
			mvcDefineNode.add(node);
		}
		return node;
	}

	/**
	 * The trimmed text of the named child, or "" when the node or the child is missing.
	 */
	static String getChildValue(XMLNode node, String childName) {
		if (node == null)
			return "";
		XMLNode child = node.getChild(childName);
		if (child == null)
			return "";
		return child.getStrNodeValue().trim();
	}

	/**
	 * Sets the text of the named child, adding the child if needed. An unchanged value fires no
	 * change.
	 */
	static void setChildValue(XMLNode node, String childName, String value) {
		if (node == null)
			return;
		// A missing child is appended at the end of the node's children and always gets the value.
		XMLNode child = node.getChild(childName);
		if (child == null) {
			child = new XMLNode(childName);
			node.add(child);
		} else if (value.equals(child.getStrNodeValue().trim())) {
			return;
		}
		child.setNodeValue(value);
	}

	/**
	 * Empty, so no subclass check is made for this Composite subclass.
	 */
	protected void checkSubclass() {
	}
}
