/*
 * Edits a tree of XMLNode function groups and functions through an SWT panel with a tree pane and
 * a details pane. setXMLContent builds the tree from a root node, and each TreeItem holds its
 * XMLNode as data. Selecting an item runs setActiveFunctionGroup, which fills the text fields and
 * records the current group and function. The New, Delete and Update buttons then change the XML
 * node and its tree item together, so both stay in step. Most actions do nothing until
 * setXMLContent has supplied a root, and setEditorProfile must come first for profile icons to
 * apply.
 */
package com.obmerex.ide.editor.function;

import com.obmerex.ide.editor.SearchClass;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.javascript.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.io.InputStream;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Composite whose button handlers share only the current-selection fields below.
 */
public class FunctionEditPanel extends Composite {
	private Text funcNameText;
	private Text functionIDText;
	private Text documentText;

	private Text functionNameText;
	private Text implementClassText;
	private Text funcGroupText;

	private Tree functionGroupTree;
	private XMLNode xmlNode;
	/**
	 * These tree-item and node pairs are set by setActiveFunctionGroup. For a selected group, both
	 * group fields point at it and both function fields are null. For a selected function, the
	 * group fields point at its parent.
	 */
	private TreeItem currentGroupItem;
	private TreeItem currentFuncItem;
	private XMLNode currentFunction = null;
	private XMLNode currentGroup = null;
	/**
	 * When set, icons come from its FuncGroup and Func elements instead of the bundled images.
	 */
	private EditorProfile profile;
	
	Object result = null;
	
	/**
	 * Static, so they are loaded once and shared by every panel; they are used only when no
	 * profile is set.
	 */
	static Image folderImage;
	static Image funcImage;
	/**
	 * Cached class used to find the bundled image resources.
	 */
	static Class panelClass = null;
	/**
	 * Builds both panes. The handlers only call the methods below, so no XML work happens here.
	 */
	public FunctionEditPanel(Composite parent, int style) {
		super(parent, style);

		setLayout(new FillLayout());

		// The left pane holds the group name field, the group buttons and the tree; the right pane
		// holds the function details.
		SashForm sashForm = new SashForm(this, SWT.NONE);
		Composite composite1 = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 3;
		composite1.setLayout(gridLayout1);

		Label label = new Label(composite1, SWT.NONE);
		label.setText(Messages.getString("FunctionEditPanel.FunctionGroup__1"));

		funcGroupText = new Text(composite1, SWT.BORDER);
		GridData gridData10 = new GridData(GridData.FILL_HORIZONTAL);
		gridData10.horizontalSpan = 2;
		funcGroupText.setLayoutData(gridData10);

		// This button row spans all three grid columns and sits at the right edge.
		Composite composite2 = new Composite(composite1, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END
				| GridData.GRAB_HORIZONTAL);
		gridData.horizontalSpan = 3;
		composite2.setLayoutData(gridData);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 3;
		composite2.setLayout(gridLayout2);
		Button button = new Button(composite2, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewFunctionGroup();
			}
		});
		GridData layoutData = new GridData();
		layoutData.widthHint = 80;
		button.setLayoutData(layoutData);
		button.setText(Messages.getString("FunctionEditPanel.New_2"));
		Button button1 = new Button(composite2, SWT.NONE);
		button1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteFunctionGroup();
			}
		});
		GridData layoutData1 = new GridData();
		layoutData1.widthHint = 80;
		button1.setLayoutData(layoutData1);
		button1.setText(Messages.getString("FunctionEditPanel.Delete_3"));
		Button button2 = new Button(composite2, SWT.NONE);
		button2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFunctionGroup();
			}
		});
		GridData layoutData2 = new GridData();
		layoutData2.widthHint = 80;
		button2.setLayoutData(layoutData2);
		button2.setText(Messages.getString("FunctionEditPanel.Update_4"));
		// Selection drives every other action, because it sets the current group and function.
		functionGroupTree = new Tree(composite1, SWT.BORDER);
		functionGroupTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActiveFunctionGroup();
			}
		});
		GridData layoutData4 = new GridData(GridData.FILL_BOTH);
		layoutData4.horizontalSpan = 3;
		functionGroupTree.setLayoutData(layoutData4);

		Composite composite3 = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.numColumns = 3;
		composite3.setLayout(gridLayout3);

		Label label1 = new Label(composite3, SWT.NONE);
		label1.setText(Messages.getString("FunctionEditPanel.FunctionID__1"));

		functionIDText = new Text(composite3, SWT.BORDER);
		GridData gridData11 = new GridData(GridData.GRAB_HORIZONTAL);
		gridData11.widthHint = 140;
		gridData11.horizontalSpan = 2;
		functionIDText.setLayoutData(gridData11);

		// The name fields are hidden; name and define name follow the function ID
		Label functionNameTextLabel = new Label(composite3, SWT.NONE);
		functionNameTextLabel.setVisible(false);
		functionNameTextLabel.setText(Messages
				.getString("FunctionEditPanel.funcName"));

		funcNameText = new Text(composite3, SWT.BORDER);
		funcNameText.setVisible(false);
		GridData gridData6 = new GridData();
		gridData6.widthHint = 109;
		gridData6.horizontalSpan = 2;
		funcNameText.setLayoutData(gridData6);

		Label label6 = new Label(composite3, SWT.NONE);
		label6.setVisible(false);
		label6.setText(Messages.getString("FunctionEditPanel.FunctionName__2"));

		functionNameText = new Text(composite3, SWT.BORDER);
		functionNameText.setVisible(false);
		GridData gridData7 = new GridData(GridData.FILL_HORIZONTAL);
		gridData7.horizontalSpan = 2;
		functionNameText.setLayoutData(gridData7);

		Label label2 = new Label(composite3, SWT.NONE);
		label2.setText(Messages.getString("FunctionEditPanel.ImplementClass__3"));

		implementClassText = new Text(composite3, SWT.BORDER);
		GridData gridData8 = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		implementClassText.setLayoutData(gridData8);

		Button button3 = new Button(composite3, SWT.NONE);
		button3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setImplementClass();
			}
		});
		button3.setText(Messages.getString("FunctionEditPanel.>>_4"));

		Composite composite4 = new Composite(composite3, SWT.NONE);
		GridData gridData12 = new GridData(
				GridData.HORIZONTAL_ALIGN_END);
		gridData12.horizontalSpan = 3;
		composite4.setLayoutData(gridData12);
		GridLayout gridLayout4 = new GridLayout();
		gridLayout4.numColumns = 4;
		composite4.setLayout(gridLayout4);
		Button button5 = new Button(composite4, SWT.NONE);
		button5.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewFunction();
			}
		});
		GridData layoutData5 = new GridData();
		layoutData5.widthHint = 80;
		button5.setLayoutData(layoutData5);
		button5.setText(Messages.getString("FunctionEditPanel.New_9"));
		Button button6 = new Button(composite4, SWT.NONE);
		button6.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedFunction();
			}
		});
		GridData layoutData6 = new GridData();
		layoutData6.widthHint = 80;
		button6.setLayoutData(layoutData6);
		button6.setText(Messages.getString("FunctionEditPanel.Delete_10"));
		Button button7 = new Button(composite4, SWT.NONE);
		button7.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectedFunction();
			}
		});
		GridData layoutData7 = new GridData();
		layoutData7.widthHint = 80;
		button7.setLayoutData(layoutData7);
		button7.setText(Messages.getString("FunctionEditPanel.Update_4"));

		Label label5 = new Label(composite3, SWT.NONE);
		GridData layoutData11 = new GridData();
		layoutData11.horizontalSpan = 3;
		label5.setLayoutData(layoutData11);
		label5.setText(Messages.getString("FunctionEditPanel.Document_5"));

		// The document text is stored on the node through setDocument, not as an attribute.
		documentText = new Text(composite3, SWT.MULTI | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.BORDER);
		GridData gridData9 = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.FILL_VERTICAL);
		gridData9.horizontalSpan = 3;
		documentText.setLayoutData(gridData9);
		// Splits the width about 34 to 66 percent. At the 780-pixel size, the tree pane gets
		// roughly 267 pixels, less its share of the sash.
		sashForm.setWeights(new int[] { 170, 327 });
		setSize(780, 450);
	}

	/**
	 * Adds a child group under the current group, so an item must be selected first. If a function
	 * is selected, currentGroup is its parent, so the new group becomes that function's sibling.
	 * The name is not checked against existing groups.
	 */
	final void addNewFunctionGroup() {
		if (xmlNode == null) {
			return;
		}
		if (currentGroup == null) {
			return;
		}

		String groupName = funcGroupText.getText();
		if (groupName.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("FunctionEditPanel.Warning_16"),
					Messages
							.getString("FunctionEditPanel.Please_input_the_function_group_name_!_17")); 
			return;
		}

		// The node and the tree item are created together, with the node as item data, so a later
		// selection can read it back.
		XMLNode node = new XMLNode();
		node.setNodeName("FuncGroup");
		node.setAttrValue("id", groupName);
		currentGroup.add(node);
		TreeItem item = new TreeItem(currentGroupItem, SWT.NONE);
		item.setText(groupName);
		item.setData(node);
		item.setImage(getGroupImage());
	}

	/**
	 * Removes the selected group and everything under it. It refuses while a function is current,
	 * when zero or several items are selected, and for the top-level root item.
	 */
	final void deleteFunctionGroup() {
		if (this.xmlNode == null) {
			return;
		}
		if (currentFunction != null) {
			return;
		}
		TreeItem[] items = functionGroupTree.getSelection();
		if (items.length != 1) {
			return;
		}
		if (items[0].getParentItem() == null) {
			return;
		}
		boolean reply = MessageDialog
				.openConfirm(
						getShell(),
						Messages.getString("FunctionEditPanel.Are_you_sure_20"),
						Messages
								.getString("FunctionEditPanel.Be_sure_to_delete_the_selected_function_group,_it_will_delete_all_elements_under_such_group_!_21"));
		if (!reply) {
			return;
		}
		XMLNode node = (XMLNode) items[0].getData();
		// The parent XML node comes from the parent tree item's data. The top-level item holds the
		// root xmlNode itself, so it was not accepted above.
		XMLNode pNode = this.xmlNode;
		TreeItem pItem = items[0].getParentItem();
		if (pItem != null) {
			pNode = (XMLNode) pItem.getData();
		}
		pNode.remove(node);
		items[0].dispose();
		// With no current group, New group and New function do nothing until another item is
		// selected.
		currentGroup = null;
		currentGroupItem = null;

		// Empties the detail fields that could still show the deleted content.
		functionNameText.setText("");
		implementClassText.setText("");
		documentText.setText("");
	}

	/**
	 * Renames the selected item by rewriting its id attribute and its label. It refuses while a
	 * function is current and does not check for duplicate names.
	 */
	final void updateFunctionGroup() {
		TreeItem[] items = functionGroupTree.getSelection();
		if (items.length != 1) {
			return;
		}
		if (currentFunction != null) {
			return;
		}
		String groupName = funcGroupText.getText();
		if (groupName.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("FunctionEditPanel.Warning_22"),
					Messages
							.getString("FunctionEditPanel.Please_input_the_function_group_name_!_23"));
			return;
		}
		XMLNode node = (XMLNode) items[0].getData();
		node.setAttrValue("id", groupName);
		items[0].setText(groupName);
	}

	/**
	 * Decides by node name. A FuncGroup becomes the current group, and the function fields are
	 * cleared. Any other node is treated as a function: its parent becomes the current group, and
	 * its attributes fill the fields, with missing values shown as empty text.
	 */
	final void setActiveFunctionGroup() {
		if (this.xmlNode == null) {
			return;
		}
		TreeItem[] items = functionGroupTree.getSelection();
		if (items.length != 1) {
			return;
		}
		XMLNode node = (XMLNode) items[0].getData();
		if (node.getNodeName().equals("FuncGroup")) {
			this.currentGroupItem = items[0];
			currentFuncItem = null;
			funcGroupText.setText(node.getAttrValue("id"));
			this.currentFunction = null;
			currentGroup = node;
			functionIDText.setText("");
			functionNameText.setText("");
			implementClassText.setText("");
			documentText.setText("");
		} else {
			currentFunction = node;
			// The XML parent and the parent tree item are taken separately; they match because the
			// tree was built from the same hierarchy.
			currentGroup = node.getParent();
			currentFuncItem = items[0];
			currentGroupItem = currentFuncItem.getParentItem();
			funcGroupText.setText("");

			String funcName = node.getAttrValue("name");
			if (funcName == null) {
				funcName = "";
			}
			funcNameText.setText(funcName);

			functionIDText.setText(node.getAttrValue("id"));

			// defineName fills the hidden field, but create and update overwrite it with the ID
			// anyway.
			String funcDefName = node.getAttrValue("defineName");
			if (funcDefName == null) {
				funcDefName = "";
			}

			functionNameText.setText(funcDefName);

			String implClassName = node.getAttrValue("className");
			if (implClassName == null) {
				implClassName = "";
			}
			implementClassText.setText(implClassName);

			String docStr = node.getDocument();
			if (docStr == null) {
				docStr = "";
			}

			documentText.setText(docStr);
		}
	}

	/**
	 * Creates a function under the current group from the fields. Example: the ID calc with an
	 * empty class field gives a Func node whose id, name and defineName are all calc, with no
	 * className attribute.
	 */
	final void createNewFunction() {
		if (currentGroup == null) {
			return;
		}

		String funcName = funcNameText.getText();
		String funcDefName = functionNameText.getText();
		String funcId = functionIDText.getText();
		String implClassName = implementClassText.getText();
		String document = documentText.getText();
		// checkInput warns when the ID is empty. Any text in the ID lets the function be created.
		if (!checkInput()) {
			return;
		}
		// The hidden name fields are ignored; both values are copies of the ID.
		funcDefName = funcId;
		funcName = funcId;

		// Two lookups from the root reject an ID that is already taken, and either hit shows the
		// same duplicate warning.
		if (xmlNode.findChildNode(funcId) != null) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("FunctionEditPanel.Warning_6"),
					Messages
							.getString("FunctionEditPanel.Duplicated_function_ID_!_7"));
			return;
		}

		if (xmlNode.findChildNodeNamed("func", funcName) != null) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("FunctionEditPanel.Warning_6"),
					Messages
							.getString("FunctionEditPanel.Duplicated_function_ID_!_7"));
			return;
		}

		XMLNode node = new XMLNode();
		node.setAttrValue("name", funcName);
		node.setNodeName("Func");
		node.setAttrValue("id", funcId);
		node.setAttrValue("defineName", funcDefName);
		// An empty class or document is left off the new node entirely.
		if (implClassName.length() > 0) {
			node.setAttrValue("className", implClassName);
		}
		if (document.length() > 0) {
			node.setDocument(document);
		}
		currentGroup.add(node);
		TreeItem item = new TreeItem(currentGroupItem, SWT.NONE);
		item.setText(funcId);
		item.setData(node);
		item.setImage(getFuncImage());
		// The new function becomes current and selected, so Update and Delete act on it at once.
		// Setting the selection from code fires no selection event, so the fields keep the typed
		// values.
		currentFunction = node;
		currentFuncItem = item;
		TreeItem[] items = new TreeItem[1];
		items[0] = item;
		functionGroupTree.setSelection(items);
		funcGroupText.setText("");
	}

	/**
	 * Writes the fields back into the current function after the same input and duplicate checks
	 * as create.
	 */
	final void updateSelectedFunction() {
		if (currentFunction == null) {
			return;
		}

		String funcName = funcNameText.getText();

		String funcDefName = functionNameText.getText();

		String funcId = functionIDText.getText();

		String implClassName = implementClassText.getText();

		String document = documentText.getText();
		if (!checkInput()) {
			return;
		}
		funcDefName = funcId;
		funcName = funcId;

		// A lookup hit is accepted only when it is the current function itself. Saving without
		// changing the ID therefore passes, while taking another function's ID is refused.
		XMLNode aNode = xmlNode.findChildNode(funcId);
		if (aNode != null) {
			if (aNode == currentFunction) {
			} else {
				MessageDialog.openWarning(getShell(), Messages
						.getString("FunctionEditPanel.Warning_10"),
						Messages
								.getString("FunctionEditPanel.Duplicated_function_ID_!_11"));
				return;
			}
		}

		aNode = xmlNode.findChildNodeNamed("func", funcName);
		if (aNode != null) {
			if (aNode == currentFunction) {
			} else {
				MessageDialog.openWarning(getShell(), Messages
						.getString("FunctionEditPanel.Warning_10"),
						Messages
								.getString("FunctionEditPanel.Duplicated_function_ID_!_11"));
				return;
			}
		}

		XMLNode node = currentFunction;
		node.setAttrValue("id", funcId);

		node.setAttrValue("name", funcName);
		node.setAttrValue("defineName", funcDefName);
		// Unlike create, className and the document are always written, so cleared fields store
		// empty values.
		node.setAttrValue("className", implClassName);
		node.setDocument(document);
		// Only the selected item's label changes, so the selected item must be the current
		// function's item.
		TreeItem[] items = functionGroupTree.getSelection();
		items[0].setText(funcId);
	}

	/**
	 * Deletes the current function after confirmation. It removes the function from currentGroup,
	 * which was set to its parent when the function was selected or created.
	 */
	final void deleteSelectedFunction() {
		if (currentFunction == null) {
			return;
		}
		boolean reply = MessageDialog
				.openConfirm(
						getShell(),
						Messages
								.getString("FunctionEditPanel.Are_you_sure..._15"),
						Messages
								.getString("FunctionEditPanel.Be_sure_to_delete_current_function_define__16"));
		if (!reply) {
			return;
		}
		this.currentGroup.remove(currentFunction);
		this.currentFuncItem.dispose();
		// The group stays current, so New can add another function to it right away.
		currentFunction = null;
		currentFuncItem = null;
	}

	/**
	 * Adds the root as a top-level item, then loads its subtree. Passing null only clears the root
	 * reference and leaves any existing items. Each non-null call adds another top-level item.
	 */
	public void setXMLContent(XMLNode node) {
		xmlNode = node;
		if (node == null) {
			return;
		}
		TreeItem item = new TreeItem(functionGroupTree, SWT.NONE);
		item.setText(node.getAttrValue("id"));
		item.setData(node);
		item.setImage(getGroupImage());
		this.loadFunctionTreeInfo(item, node);
	}

	/**
	 * With no profile, this loads openFolder.gif from the classpath once into the static field,
	 * using its transparency mask. If loading throws, the field stays null and the next call tries
	 * again. With a profile, it returns the FuncGroup element's image, or null when there is no
	 * such element.
	 */
	private Image getGroupImage() {
		if (profile == null) {
			if (folderImage == null) {
				try {
					Class c = panelClass;
					if (c == null) {
						try {
							c = Class
									.forName("com.obmerex.ide.editor.function.FunctionEditPanel");
						} catch (ClassNotFoundException ex) {
							throw new NoClassDefFoundError(ex.getMessage());
						}
						panelClass = c;
					}
					InputStream in = c.getResourceAsStream("/images/openFolder.gif");
					ImageData source;
					try {
						source = new ImageData(in);
					} finally {
						if (in != null) {
							in.close();
						}
					}
					ImageData mask = source.getTransparencyMask();
					// A null device makes SWT use the current or default display.
					folderImage = new Image(null, source, mask);
				} catch (Exception e) {
				}
			}

			return folderImage;
		}

		if (profile.getElement("FuncGroup") != null) {
			return profile.getElement("FuncGroup").getImage();
		} else {
			return null;
		}
	}

	/**
	 * Same scheme as getGroupImage, using function.gif and the profile's Func element.
	 */
	private Image getFuncImage() {
		if (profile == null) {
			if (funcImage == null) {
				try {
					Class c = panelClass;
					if (c == null) {
						try {
							c = Class
									.forName("com.obmerex.ide.editor.function.FunctionEditPanel");
						} catch (ClassNotFoundException ex) {
							throw new NoClassDefFoundError(ex.getMessage());
						}
						panelClass = c;
					}
					InputStream in = c.getResourceAsStream("/images/function.gif");
					ImageData source;
					try {
						source = new ImageData(in);
					} finally {
						if (in != null) {
							in.close();
						}
					}
					ImageData mask = source.getTransparencyMask();
					funcImage = new Image(null, source, mask);
				} catch (Exception e) {
				}
			}

			return funcImage;
		}

		if (profile.getElement("Func") != null) {
			return profile.getElement("Func").getImage();
		} else {
			return null;
		}
	}

	/**
	 * Walks the children depth first in their stored order. Groups recurse, functions become
	 * leaves, and any other node name is skipped together with its subtree.
	 */
	private void loadFunctionTreeInfo(TreeItem pItem, XMLNode node) {
		Vector children = node.getChilds();
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			XMLNode aNode = (XMLNode) children.elementAt(i);
			if ("FuncGroup".equals(aNode.getNodeName())) {
				TreeItem item = new TreeItem(pItem, SWT.NONE);
				item.setText(aNode.getAttrValue("id"));
				item.setData(aNode);
				item.setImage(getGroupImage());
				this.loadFunctionTreeInfo(item, aNode);
			} else if ("Func".equals(aNode.getNodeName())) {
				TreeItem item = new TreeItem(pItem, SWT.NONE);
				item.setText(aNode.getAttrValue("id"));
				item.setData(aNode);
				item.setImage(getFuncImage());
			}
		}
	}

	/**
	 * Only icons created afterwards use it, so call it before setXMLContent.
	 */
	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
	}

	/**
	 * Returns the current function's defineName, which create and update set equal to its ID, or
	 * empty text when no function is current.
	 */
	public String getSelectedFunctionString() {
		if (currentFunction != null) {
			return currentFunction.getAttrValue("defineName");
		}
		return "";
	}

	/**
	 * The name and define name always follow the function ID, so the ID must be non-empty.
	 */
	private boolean checkInput() {
		String functionName = functionIDText.getText();
		String funcId = functionIDText.getText();
		if (functionName.length() == 0) {
			functionName = funcId;
		}
		if (functionName.length() == 0) {
			MessageDialog.openWarning(getShell(), Messages
					.getString("FunctionEditPanel.Warning_21"),
					Messages
							.getString("FunctionEditPanel.Please_input_proper_function_Define_name_!_22"));
			return false;
		}
		return true;
	}

	/**
	 * Returns the node itself, so a caller's changes reach the edited tree.
	 */
	public Object getSelectedFunctionNode() {
		return currentFunction;
	}

	final void setImplementClass() {
		// A null result leaves the class field as it was.
		String result = SearchClass.selectClass(getShell());
		if (result != null) {
			implementClassText.setText(result);
		}
	}

	/**
	 * Disposes the widgets; the static images stay allocated for later panels.
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * An empty override, so no subclass check runs for this panel.
	 */
	protected void checkSubclass() {
	}

}
