/*
 * A wizard page that lets the user set test input values for one operation of a business component
 * before it is debugged. createControl builds the widgets and then calls init, which loads the
 * component's XML from bizFile, collects its "operation" nodes into ops and fills the combo.
 * selectOp turns the chosen operation's "input" definition into a KeyedCollection named "input",
 * pre-filled from earlier saved values, and sets it as the tree viewer's input. editField writes a
 * new value into the selected DataField. getDebugBizInfo reads the widgets and the tree input, and
 * saves the serialized input per operation so it is offered again next time.
 */
package com.obmerex.emp.ide.biz.debug;

import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataElementSerializer;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.emp.propertyeditor.ImplClassSelectEditor;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class BizDebugPage extends WizardPage {
	private Text testClassText;
	private Combo combo;
	private Tree tree;
	private Text bizNameText; // trxName
	private Text bizIdText; // trxCode

	private IFile bizFile;

	private XMLNode bizNode;

	/**
	 * Operation nodes in document order, filled once by init; selectOp finds the chosen operation
	 * by comparing the combo text with each node's id attribute.
	 */
	private Vector ops = new Vector();

	private TreeViewer treeViewer;
	private String testClassName;

	/**
	 * testClassName is only shown in the test class field when init runs.
	 */
	public BizDebugPage(IFile bizFile, String testClassName) {
		super("wizardPage");
		this.bizFile = bizFile;
		this.testClassName = testClassName;
		setTitle("EMP Application");
		setDescription("业务构件测试");
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);// 主窗体

		container.setLayout(new GridLayout());
		setControl(container);
		Composite selectorComposite = new Composite(container, SWT.NONE);
		selectorComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 4;
		
		selectorComposite.setLayout(gridLayout);
		Label testClassLabel = new Label(selectorComposite, SWT.NULL);
		testClassLabel.setText("测试类");
		testClassText = new Text(selectorComposite, SWT.BORDER);
		testClassText.setEnabled(false);
		// Spanning two cells lets label, text and button fill the 4-column row; the next row holds
		// id label, id text, name label and name text.
		testClassText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,2,1));
		Button button = new Button(selectorComposite, SWT.NULL);
		button.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				selectClass();
			}

		});
		button.setText("选择");

		Label bizIdLabel = new Label(selectorComposite, SWT.NULL);
		bizIdLabel.setLayoutData(new GridData());
		bizIdLabel.setText("构件ID");
		bizIdText = new Text(selectorComposite, SWT.BORDER);
		bizIdText.setEnabled(false);
		bizIdText.setLayoutData(new GridData());

		Label bizNameLabel = new Label(selectorComposite, SWT.NULL);
		bizNameLabel.setLayoutData(new GridData());
		bizNameLabel.setText("构件名称");
		bizNameText = new Text(selectorComposite, SWT.BORDER);
		bizNameText.setEnabled(false);
		bizNameText.setLayoutData(new GridData());

		Group group = new Group(container, SWT.NULL);

		GridLayout groupLayout = new GridLayout();
		group.setLayout(groupLayout);

		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite logicComposite = new Composite(group, SWT.NONE);
		logicComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		logicComposite.setLayout(new FillLayout());
		Label logicLabel = new Label(logicComposite, SWT.NULL);
		logicLabel.setText("业务逻辑");
		combo = new Combo(logicComposite, SWT.READ_ONLY);

		Composite treeComposite = new Composite(group, SWT.NONE);
		treeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeComposite.setLayout(new FillLayout());

		treeViewer = new TreeViewer(treeComposite, SWT.FULL_SELECTION | SWT.BORDER);
		tree = treeViewer.getTree();

		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		// Default selection, such as a double-click or Enter on a row, opens the value editor.
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				editField();
			}
		});
		TreeColumn column = new TreeColumn(tree, SWT.NULL);

		column.setWidth(200);
		column.setText("输入数据ID");
		column = new TreeColumn(tree, SWT.NULL);
		column.setWidth(200);
		column.setText("测试值");

		treeViewer.setLabelProvider(new NodeLabelProvider(this));

		treeViewer.setContentProvider(new NodeContentProvider());
		// init fills the combo and the tree viewer, so it must run after both are created.
		init();
	}

	final void selectClass() {
		// Opens a class selection dialog for the component's project, passing the fully qualified
		// name of EMPDebugger, and shows the returned string in the test class field.
		String ret = ImplClassSelectEditor.selectClass(this.bizFile.getProject(), "com.obmerex.emp.ide.biz.debug.EMPDebugger", getShell());
		testClassText.setText(ret);
	}

	private void init() {
		bizNode = IDEContent.loadXMLContent(bizFile);
		if (bizNode == null) {
			return;
		}
		// The id and name fields are read-only and show the trxCode and trxName attributes.
		bizIdText.setText(bizNode.getAttrValue("trxCode"));
		bizNameText.setText(bizNode.getAttrValue("trxName"));

		XMLNode child;
		for (int i = 0; i < bizNode.getChilds().size(); i++) {
			child = (XMLNode) bizNode.getChilds().elementAt(i);
			if ("operation".equals(child.getNodeName())) {
				ops.add(child);
			}
		}
		String[] opsName = new String[ops.size()];
		for (int i = 0; i < ops.size(); i++) {
			child = (XMLNode) ops.elementAt(i);
			opsName[i] = child.getAttrValue("id");
		}
		combo.setItems(opsName);
		// The first operation is selected before the modify listener exists, so selectOp is called
		// directly here; the listener added below handles later choices.
		if (ops.size() > 0) {
			combo.setText(opsName[0]);
			selectOp();
		}

		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				selectOp();
			}
		});

		// SWT's Text.setText throws on null, so a null testClassName is swallowed here and leaves
		// the field empty.
		try {
			testClassText.setText(this.testClassName);
		} catch (Exception e) {

		}
	}

	/**
	 * Dotted keys create nested keyed collections. For key "a.b.c" and value "1": gs is [a, b, c]
	 * and len is 2; "a" is reused or added under kcoll, then "b" under "a", and field "c" = "1" is
	 * added to "b". A key whose only dot is at index 0 fails the check and is added as one flat
	 * field.
	 */
	public void setValue(KeyedCollection kcoll, String key, String value) throws Exception {
		if (key.indexOf('.') > 0) {
			String[] gs = key.split("\\.");
			int len = gs.length - 1;
			KeyedCollection pkcoll = kcoll;
			for (int i = 0; i < len; i++) {
				if (!pkcoll.containsKey(gs[i])) {
					pkcoll.addKeyedCollection(new KeyedCollection(gs[i]));
				}
				// An existing element with the same name is cast to KeyedCollection; if it is a
				// field, the cast throws to the caller.
				pkcoll = (KeyedCollection) pkcoll.getDataElement(gs[i]);
			}
			pkcoll.addDataField(gs[len], value);
		} else {
			kcoll.addDataField(key, value);
		}
	}

	/**
	 * Builds the tree input from an operation's "input" definition. Each "refData" child becomes a
	 * field, possibly dotted, whose value comes from the saved data or is "" otherwise. Each
	 * "refColl" child becomes an indexed collection, either the saved one or a new one with one
	 * row. Other child names, and nested "refColl" nodes, are skipped.
	 */
	private KeyedCollection getInputKColl(XMLNode defineNode, String savedDatas) {
		KeyedCollection resultKColl = new KeyedCollection("input");
		if (defineNode == null) {
			return resultKColl;
		}
		XMLNode child;
		String id;
		KeyedCollection refKColl = null;
		try {
			// savedDatas is null when nothing was saved; the parse then fails and refKColl stays
			// null, so all lookups below fall back to defaults.
			refKColl = (KeyedCollection) DataElementSerializer.serializeFrom(savedDatas);
		} catch (Exception e) {

		}
		for (int i = 0; i < defineNode.getChilds().size(); i++) {
			child = (XMLNode) defineNode.getChilds().elementAt(i);
			if ("refData".equals(child.getNodeName())) {
				id = child.getAttrValue("refId");
				String value = "";
				try {
					// A null refKColl or a non-string saved value throws here, and value stays "".
					value = (String) refKColl.getDataValue(id);
				} catch (Exception e) {
				}
				try {
					// A failure to add the field, for example through the cast in setValue, is
					// swallowed and that field is left out.
					setValue(resultKColl, id, value);
				} catch (Exception e) {
				}
			} else if ("refColl".equals(child.getNodeName())) {
				// A new collection is built unless the saved data holds an IndexedCollection under
				// this refId.
				if (refKColl == null || refKColl.get(child.getAttrValue("refId")) == null
						|| (!(refKColl.get(child.getAttrValue("refId")) instanceof IndexedCollection))) {

					IndexedCollection icoll = new IndexedCollection(child.getAttrValue("refId"));
					// The single row holds one DataField for each nested "refData" child, so the
					// user has a row to fill in.
					KeyedCollection kcoll = new KeyedCollection();
					icoll.add(kcoll);
					for (int w = 0; w < child.getChilds().size(); w++) {
						XMLNode childchild = (XMLNode) child.getChilds().elementAt(w);
						if ("refData".equals(childchild.getNodeName())) {
							DataField field = new DataField(childchild.getAttrValue("refId"));
							try {
								try {
									if (refKColl != null) {
										// The value is looked up by the nested refId in the
										// top-level saved collection, not inside a saved row.
										Object value = refKColl.getDataValue(childchild.getAttrValue("refId"));
										if (value != null) {
											field.setValue(value);
										}
									}
								} catch (Exception e) {

								}
								kcoll.addDataElement(field);
							} catch (Exception e) {

							}
						}
					}
					try {
						resultKColl.addIndexedCollection(icoll);
					} catch (Exception e) {

					}
				} else {
					try {
						// The saved collection is reused with all of its rows and values.
						resultKColl.addIndexedCollection((IndexedCollection) refKColl.get(child.getAttrValue("refId")));
					} catch (Exception e) {

					}

				}
			}
		}
		return resultKColl;
	}

	/**
	 * Only the first operation whose id matches the combo text is used; if none matches, the tree
	 * keeps its previous input.
	 */
	private void selectOp() {
		String opId = combo.getText();
		XMLNode node;
		XMLNode defineNode;
		for (int i = 0; i < ops.size(); i++) {
			node = (XMLNode) ops.elementAt(i);
			if (opId.equals(node.getAttrValue("id"))) {
				defineNode = node.getChild("input");
				String savedDatas = getSavedInputData(bizFile, opId);
				// If the operation has no input definition, getInputKColl returns an empty "input"
				// collection.
				KeyedCollection kcoll = getInputKColl(defineNode, savedDatas);
				treeViewer.setInput(kcoll);
				return;
			}
		}
	}

	/**
	 * Only DataField rows can be edited; collections are ignored.
	 */
	final void editField() {

		StructuredSelection select = (StructuredSelection) this.treeViewer.getSelection();
		Object object = select.getFirstElement();
		if (object instanceof DataField) {
			DataField field = (DataField) object;

			String str = "";
			try {
				// A non-string value makes the cast throw, and the dialog then starts with "".
				str = (String) field.getValue();
			} catch (Exception e1) {

			}
			String name = field.getName();
			InputDialog dia = new InputDialog(getShell(), "设定测试值", name, str, null);
			if (dia.open() == Window.OK) {

				field.setValue(dia.getValue());
				// Refresh is needed so the second column shows the value just written into the
				// field object.
				treeViewer.refresh();

			}
		}
		boolean isKeyedCollection = object instanceof KeyedCollection;

	}

	/**
	 * Serves roots and children the same way: a keyed collection's values, or an indexed
	 * collection's rows. getParent is always null.
	 */
	class NodeContentProvider implements ITreeContentProvider {

		public Object[] getChildren(Object obj) {
			return getElements(obj);
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof KeyedCollection) {
				return true;
			}
			if (element instanceof IndexedCollection) {
				return true;
			}
			return false;
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof KeyedCollection) {
				return ((KeyedCollection) inputElement).values().toArray();
			}
			if (inputElement instanceof IndexedCollection) {
				Vector result = new Vector();
				IndexedCollection icoll = (IndexedCollection) inputElement;
				if (icoll.size() > 0) {
					for (int i = 0; i < icoll.size(); i++) {
						result.add(icoll.get(i));
					}
				} else {
					// An indexed collection with no rows shows the single element from
					// getDataElement instead, so the node is not empty.
					result.add(icoll.getDataElement());
				}
				return result.toArray();
			}
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Column 0 shows the element name, column 1 shows a field's value; any exception, including a
	 * null value in toString, gives "".
	 */
	static class NodeLabelProvider extends LabelProvider implements ITableLabelProvider {
		final BizDebugPage page;

		NodeLabelProvider(BizDebugPage page) {
			this.page = page;
		}

		public String getColumnText(Object element, int columnIndex) {

			try {
				if (columnIndex == 0) {
					if (element instanceof DataElement) {
						try {
							return ((DataElement) element).getName();
						} catch (Exception e1) {

						}
					} else {
						return "";
					}

				} else if (columnIndex == 1) {
					if (element instanceof DataField) {
						DataField field = (DataField) element;
						return field.getValue().toString();
					} else {
						return "";
					}
				}
				return "";
			} catch (Exception e) {
				return "";
			}

		}

		private Image gearImage = null;

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (gearImage == null) {
					// The gear icon is created once, shared by every row in column 0, and freed in
					// dispose.
					gearImage = new Image(null, ECCIDEPlugin.getFile("/icons/page_white_gear.png"));
				}
				return gearImage;
			}
			return null;
		}

		public void dispose() {
			if (gearImage != null) {
				gearImage.dispose();
				gearImage = null;
			}
			super.dispose();
		}

	}

	public DebugBizInfo getDebugBizInfo() {
		DebugBizInfo info = new DebugBizInfo();
		info.bizId = bizIdText.getText();
		info.opId = combo.getText();
		info.testClassName = testClassText.getText();
		// The tree input is the "input" collection built by getInputKColl, and edits made in
		// editField are held in it.
		KeyedCollection kcoll = (KeyedCollection) this.treeViewer.getInput();
		info.inputDatas = DataElementSerializer.doSerialize(kcoll);
		try {
			// The serialized text is parsed again, but the result is discarded and any error is
			// ignored.
			DataElementSerializer.serializeFrom(info.inputDatas);
		} catch (Exception e1) {

		}
		// Saving here means the values are offered again the next time this operation is selected.
		saveInputData(bizFile, info.opId, info.inputDatas);
		return info;
	}

	/**
	 * Debug data lives under designFiles/.debug/bizs/ in the project folder, which is created on
	 * first use.
	 */
	private String getTempPath() {
		String tempPath = new StringBuffer(this.bizFile.getProject().getLocation().toOSString()).append("/designFiles/.debug/bizs/")
				.toString();
		File folder = new File(tempPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return tempPath;
	}

	public String getSavedInputData(IFile bizfile, String opId) {
		try {
			Properties properties = new Properties();// 属性集合对象
			File propertyFile = new File(new StringBuffer(getTempPath()).append("/").append(bizfile.getName()).append(".properties").toString());
			if (!propertyFile.exists()) {
				propertyFile.createNewFile();
			}
			FileInputStream in = new FileInputStream(propertyFile);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			return properties.getProperty(opId);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The existing file is loaded before the entry is set, so entries for other operations are
	 * kept when the file is written back. Any error is swallowed and the data is then simply not
	 * saved.
	 */
	private void saveInputData(IFile bizfile, String opId, String inputDatas) {
		try {
			Properties properties = new Properties();// 属性集合对象
			File propertyFile = new File(new StringBuffer(getTempPath()).append("/").append(bizfile.getName()).append(".properties").toString());
			if (!propertyFile.exists()) {
				propertyFile.createNewFile();
			}
			FileInputStream in = new FileInputStream(propertyFile);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			properties.setProperty(opId, inputDatas);
			FileOutputStream os = new FileOutputStream(propertyFile);
			try {
				properties.store(os, "");
				os.flush();
			} finally {
				os.close();
			}
		} catch (Exception e) {

		}
	}
}
