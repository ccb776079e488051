/*
 * Builds an SWT editor pane with a toolbar, a tree of XML elements on the left and a property
 * panel on the right, and keeps an XMLNode document in step with that tree. Content enters through
 * setXMLContent or loadXMLContent, which wrap the root node and call addXMLElementToContent to add
 * its descendants. The wrapper last passed to setActivateWrapper is kept as curWrapper, which
 * doInsert and getNewNode use as the parent for new nodes; deleteWrapper clears it. Toolbar
 * buttons forward to the tree panel. The profile, data dictionary, common service node and root
 * path set from outside are handed to any wizard an element names.
 */
package com.obmerex.ide.refactor.editor;

import com.obmerex.ide.editor.Editor;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.Messages;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class XMLEditorFramePanel extends Composite implements Editor ,WrapperOwner {

	/**
	 * Tree of XMLElementWrapper items; it is given a back-reference to this editor in the
	 * constructor so it can call back.
	 */
	private XMLContentPanel contentTree;

	private EditorBeanPropertyPanel editorBeanPropertyPanel;

	/**
	 * Profile used to resolve an Element for each node name; setEditorProfile must run before
	 * content is set or loaded, because both addXMLElementToContent and the XMLElementWrapper
	 * constructor call getElement on it.
	 */
	protected EditorProfile tempProfile;

	protected Element element;

	private XMLNode xmlContent;

	/**
	 * Wrapper last passed to setActivateWrapper; doInsert reads its element and xmlNode without a
	 * null check, so a wrapper has to be activated before an insert.
	 */
	private XMLElementWrapper curWrapper;
	
	// handle the root path of current editing global file
	private String rootPath;

	private XMLNode channelSettings;
	
	/**
	 * dataDictionary, commonServiceNode and dataEditorProfile are only stored here and passed to
	 * the wizard in getNewNode.
	 */
	XMLNode dataDictionary;

	XMLNode commonServiceNode;

	EditorProfile dataEditorProfile;

	XMLNode selfDefNode;
	
	private XMLNode externResourceNode;

	public void setRootPath(String value) {
		this.rootPath = value;
	}

	public String getRootPath() {
		return rootPath;
	}
	
	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public XMLEditorFramePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());

		// Button order is cut, copy, paste, separator, move up, move down, a labelled separator,
		// then delete; each listener calls one of the package-private forwarding methods.
		ToolBar toolBar = new ToolBar(this, SWT.FLAT);
		toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ToolItem cutItem = new ToolItem(toolBar, SWT.PUSH);
		cutItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cutSelectedItems();
			}
		});
		cutItem.setToolTipText(Messages.getString("XMLEditorFramePanel.cut_1")); //$NON-NLS-1$
		cutItem.setImage(ResourceManager.getImage(
				XMLEditorFramePanel.class, "/images/cut_edit.gif")); //$NON-NLS-1$

		ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
		copyItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copySelectedItems();
			}
		});
		copyItem.setToolTipText(Messages.getString("XMLEditorFramePanel.copy_2")); //$NON-NLS-1$
		copyItem.setImage(ResourceManager.getImage(
				XMLEditorFramePanel.class, "/images/copy_edit.gif")); //$NON-NLS-1$

		ToolItem pasteItem = new ToolItem(toolBar, SWT.PUSH);
		pasteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pastSelectedItems();
			}
		});
		pasteItem.setToolTipText(Messages.getString("XMLEditorFramePanel.past_3")); //$NON-NLS-1$
		pasteItem.setImage(ResourceManager.getImage(
				XMLEditorFramePanel.class, "/images/paste_edit.gif")); //$NON-NLS-1$

		

		new ToolItem(toolBar, SWT.SEPARATOR);

		ToolItem moveUpItem = new ToolItem(toolBar, SWT.PUSH);
		moveUpItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveSelectedItemUp();
			}
		});
		moveUpItem.setToolTipText("Move Item up");
		moveUpItem.setImage(ResourceManager.getImage(
				XMLEditorFramePanel.class, "/images/moveItemUp.gif")); //$NON-NLS-1$

		ToolItem moveDownItem = new ToolItem(toolBar, SWT.PUSH);
		moveDownItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveSelectedItemDown();
			}
		});
		moveDownItem.setToolTipText("Move Item down");
		moveDownItem.setImage(ResourceManager.getImage(
				XMLEditorFramePanel.class, "/images/moveItemDown.gif")); //$NON-NLS-1$

		

		ToolItem newItem = new ToolItem(toolBar, SWT.SEPARATOR);
		newItem.setText(Messages.getString("XMLEditorFramePanel.New_item_4")); //$NON-NLS-1$

		ToolItem deleteItem = new ToolItem(toolBar, SWT.PUSH);
		deleteItem.setToolTipText(Messages.getString("XMLEditorFramePanel.delete_5")); //$NON-NLS-1$
		deleteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedItems();
			}
		});
		deleteItem.setImage(ResourceManager.getImage(
				XMLEditorFramePanel.class, "/images/delete_edit.gif")); //$NON-NLS-1$

		SashForm sashForm = new SashForm(this, SWT.NONE);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));

		// The tree fills the left pane of the horizontal sash; the property panel sits in a
		// vertical sash on the right.
		contentTree = new XMLContentPanel(sashForm, SWT.NONE);
		contentTree.editor = this;

		SashForm sashForm_1 = new SashForm(sashForm, SWT.VERTICAL);

		ScrolledComposite scrolledComposite = new ScrolledComposite(sashForm_1,
				SWT.BORDER | SWT.V_SCROLL);

		editorBeanPropertyPanel = new EditorBeanPropertyPanel(
				scrolledComposite, SWT.NONE);
		// The ScrolledComposite shows its content at the content's own size, so the panel gets a
		// fixed 183 by 539 size here and scrolls vertically past that.
		editorBeanPropertyPanel.setLocation(0, 0);
		editorBeanPropertyPanel.setSize(183, 539);
		scrolledComposite.setContent(editorBeanPropertyPanel);

		sashForm_1.setWeights(new int[] { 1 });
		// Weights 3:1 give the tree three quarters of the width.
		sashForm.setWeights(new int[] { 3, 1 });

	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {

		super.dispose();
	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * @see com.obmerex.ide.editor.Editor#setEditorProfile(com.obmerex.ide.editorprofile.EditorProfile)
	 */
	public void setEditorProfile(EditorProfile profile) {
		this.tempProfile = profile;
	}

	/**
	 * @see com.obmerex.ide.editor.Editor#setElement(com.obmerex.ide.editorprofile.Element)
	 */
	public void setElement(Element element) {
		this.element = element;
	}

	/**
	 * @param argv
	 */
	public static void main(String[] argv) {
		// Standalone harness: loads an editor profile from a resource path, then a data file, and
		// runs the SWT event loop until the shell closes. Load errors are printed, and the window
		// still opens.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("XMLEditorFramePanel.Test_Frame_7")); //$NON-NLS-1$
		XMLEditorFramePanel test = new XMLEditorFramePanel(shell,
				SWT.BORDER);

		try {

			String fileName = "/profiles/dataEditorProfile.xml"; //$NON-NLS-1$

			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());

			EditorProfile profile = (EditorProfile) xmlLoader
					.loadXMLFile(fileName);
			if (profile != null) {
				test.setEditorProfile(profile);
				// The profile is set first because loadXMLContent looks up elements in it.
				test.loadXMLContent("/data.xml"); //$NON-NLS-1$
				if (profile.getTitle() != null)
					shell.setText(profile.getTitle());
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		shell.open();

		// Set up the event loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				// If no more entries in event queue
				display.sleep();
			}
		}

		display.dispose();
	}

	/**
	 * @see com.obmerex.ide.editor.Editor#setXMLContent(com.obmerex.ide.editor.XMLNode)
	 */
	public void setXMLContent(XMLNode node) {
		// Clears the tree, adds a parentless root wrapper, then adds the root's descendants
		// recursively.
		xmlContent = node;
		contentTree.clear();
		XMLElementWrapper wrapper = new XMLElementWrapper(node, tempProfile);
		wrapper.setWrapperOwner(this);
		contentTree.addXMLElement(wrapper);
		addXMLElementToContent(wrapper, node);

	}

	/**
	 * @see com.obmerex.ide.editor.Editor#getXMLContent()
	 */
	public XMLNode getXMLContent() {
		return xmlContent;
	}

	/**
	 * Same tree rebuild as setXMLContent, but the node comes from parsing the named file, and
	 * xmlContent is not assigned, so getXMLContent keeps returning the earlier value. Any
	 * exception is printed, and the tree may be left cleared.
	 */
	public void loadXMLContent(String xmlFileName) {

		try {

			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(xmlFileName);
			contentTree.clear();
			XMLElementWrapper wrapper = new XMLElementWrapper(node, tempProfile);
			wrapper.setWrapperOwner(this);
			contentTree.addXMLElement(wrapper);
			addXMLElementToContent(wrapper, node);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first walk that adds one wrapper per child in document order. "#text" nodes are
	 * skipped, as are nodes with no profile element and no non-empty "class" attribute, together
	 * with their whole subtree. Example: for <a><#text/><b class="x.Y"><c/></b></a> with no
	 * profile entry for b, b is still added by its class, and c is added only if the profile knows
	 * c.
	 */
	public void addXMLElementToContent(XMLElementWrapper parent, XMLNode node) {

		Vector childs = node.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);

			if (!"#text".equals(aNode.getNodeName())) {

				// til here we can process with properties
				Element tempElement = tempProfile.getElement(aNode
						.getNodeName());
				if (tempElement != null || (aNode.getAttrValue("class") != null
						&& aNode.getAttrValue("class").length() != 0)) {
					XMLElementWrapper wrapper = new XMLElementWrapper(aNode,
							tempProfile);
					wrapper.setWrapperOwner(this);
					wrapper.parent = parent;
					contentTree.addXMLElement(parent, wrapper);
					addXMLElementToContent(wrapper, aNode);
				}
			}
		}
	}

	/**
	 * @see com.obmerex.ide.editor.Editor#setActivateWrapper(com.obmerex.ide.editor.Wrapper)
	 */
	public void setActivateWrapper(Wrapper wrapper) {

		// Re-activating the same wrapper does nothing, so the property panel is not rebuilt for
		// it.
		if (curWrapper == wrapper)
			return;

		editorBeanPropertyPanel.showWrapperProperties(wrapper);

		// The cast requires every activated wrapper to be an XMLElementWrapper.
		curWrapper = (XMLElementWrapper) wrapper;
		Element element = wrapper.getElement();
		if (element == null)
			return;
		Vector elementChilds = element.getChilds();

		// The tree receives the allowed-child list even when it is null; there is nothing further
		// to do after that.
		contentTree.setAllowedChilds(elementChilds, tempProfile);

		if (elementChilds == null)
			return;
	}

	/**
	 * @see com.obmerex.ide.editor.Editor#deleteWrapper(com.obmerex.ide.editor.Wrapper)
	 */
	public void deleteWrapper(Wrapper wrapper) {
		
		/*
		 * we try to remove the deleted element of xml node from it's parent's collection
		 */

		curWrapper = null;
		XMLElementWrapper xmlWrapper = (XMLElementWrapper)wrapper;
		
		// Only the XML model changes here: the node is removed from its parent wrapper's node, and
		// the wrapper's parent link is required to be set.
		xmlWrapper.parent.xmlNode.remove(xmlWrapper.xmlNode);
		
	}

	/**
	 * @see com.obmerex.ide.editor.Editor#doInsert(com.obmerex.ide.editorprofile.Element)
	 */
	public void doInsert(Element element) {

		// // step 1. check the valid of allowed using of potential child
		Vector childs = curWrapper.element.getChilds();

		// Finds the first ElementChild entry of the active element whose child id equals the
		// inserted element's name and checks its count limit. Other entries are skipped, and if
		// none matches, the insert goes ahead unchecked.
		for (int i = 0; i < childs.size(); i++) {
			if(!(childs.elementAt(i) instanceof ElementChild))
				continue;
			
			if (element.getElementName().equals(
					((ElementChild) childs.elementAt(i)).getChildElementId())) {

				String allowCountStr = ((ElementChild) childs.elementAt(i))
						.getAlowCount();
				// A non-numeric count leaves allowCount at 0; "*" skips the count check entirely.
				int allowCount = 0;
				try {
					allowCount = new Integer(allowCountStr).intValue();
				} catch (Exception e) {

				}
				int idx = 0;
				if (!"*".equals(allowCountStr)) { //$NON-NLS-1$
					Vector childNodes = curWrapper.xmlNode.getChilds();
					// The limit is tested after every child, counted or not. With limit 2 and two
					// existing matching children, the second pass gives idx 2 >= 2 and an error
					// dialog; with one matching child, idx stays 1 and the insert proceeds. With
					// limit 0, any existing child triggers the error, while an empty parent lets
					// the insert through.
					for (int w = 0; w < childNodes.size(); w++) {
						if (element.getElementName().equals(
								((XMLNode) childNodes.elementAt(w))
										.getNodeName()))
							idx++;

						if (idx >= allowCount) {
							MessageDialog.openError(getShell(), "error", //$NON-NLS-1$
									"\u8d85\u51fa\u5b50\u5143\u7d20\u5141\u8bb8\u6570\u91cf"); //$NON-NLS-1$
							return;
						}

					}
				}
				// Only the first matching entry is applied.
				break;
			}

		}
		
		// The profile is attached first because getNewNode gives the wizard
		// element.getEditorProfile().
		element.setProfile(tempProfile);
		XMLNode aNode = getNewNode(element, curWrapper.xmlNode);

		// Null means the wizard was cancelled or creation failed, so nothing is added.
		if (aNode == null)
			return;

		// The element is used directly rather than being looked up again in the profile.
		XMLElementWrapper wrapper = new XMLElementWrapper(aNode, element);
		wrapper.setWrapperOwner(this);
		wrapper.parent = curWrapper;
		contentTree.addXMLElement(curWrapper, wrapper);
		// The tree item is added first, then any children the wizard built, and finally the node
		// is appended to the parent's XML.
		addXMLElementToContent(wrapper, aNode);
		curWrapper.xmlNode.add(aNode);

	}

	/**
	 * @see com.obmerex.ide.editor.Editor#cancelCurrentAction()
	 */
	public void cancelCurrentAction() {

	}

	/**
	 * Starts a node named after the element, with a "name" attribute and the non-blank attribute
	 * defaults. Without a wizard class, that node is returned as is. Otherwise the wizard class is
	 * instantiated reflectively and given this editor's context. A self-running wizard supplies
	 * the node directly; otherwise a dialog runs, OK returns the wizard's node and Cancel returns
	 * null. Any exception also yields null.
	 */
	public XMLNode getNewNode(Element element, XMLNode parent) {

		try {
			
			XMLNode node = new XMLNode();
			node.setNodeName(element.getElementName());
			// A profile attribute whose id is "name" and which has a non-blank default overwrites
			// this value in the loop below.
			node.setAttrValue("name", element.getElementName());
			try{
				
				Vector attrs = element.getAttributes();
				
				for(int i = 0; i < attrs.size(); i++){
					ElementAttribute attr = (ElementAttribute)attrs.get(i);
					String defaultValue = attr.getDefaultValue();
					// Blank or whitespace-only defaults are skipped, unlike setDefaultAttributes,
					// which copies any non-null default.
					if(defaultValue != null && defaultValue.trim().length() > 0)
						node.setAttrValue(attr.getAttrID(), defaultValue);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}

			String wizardClass = element.getWizardClassType();

			if (wizardClass == null)
				return node;

			// transfer some info to ECCIDE Wizard
			ECCIDEWizard wizard = (ECCIDEWizard) Class.forName(wizardClass)
					.newInstance();
			wizard.setEditorProfile(element.getEditorProfile());
			
			wizard.setDataEditorProfile(this.dataEditorProfile);
			wizard.setDataDictionary(dataDictionary);
			wizard.setCommonServiceNode(commonServiceNode);
			wizard.setXMLNode(parent);
			wizard.setRootPath(rootPath);
			// The prefilled node is given to the wizard; what the wizard returns from getXMLNode
			// replaces it below.
			wizard.setEditingXMLContent(node);
			wizard.setEditor(this);
			try{
				wizard.setProject(element.getEditorProfile().getProject());
			}catch(Exception e){
				e.printStackTrace();
			}

			if (wizard.isSelfWizard()) {
				node = wizard.getXMLNode();
				if(node == null)
					return null;
				return node;
			}

			WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
			int retValue = dialog.open();

			// // here we defined to get the node built in wizard using
			// nodeBuilder from Wizard
			if (retValue == WizardDialog.OK) {
				node = wizard.getXMLNode();
				return node;

			} else {// Cancel
				return null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public XMLNode getDataDictionary() {
		return dataDictionary;
	}

	public EditorProfile getDataEditorProfile() {
		return dataEditorProfile;
	}

	public XMLNode getCommonServiceNode() {
		return commonServiceNode;
	}

	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;

	}

	public void setCommonServiceNode(XMLNode node) {
		this.commonServiceNode = node;

	}

	public void setDataEditorProfile(EditorProfile profile) {
		this.dataEditorProfile = profile;
	}

	

	/**
	 * The toolbar handlers below simply forward to the tree panel, which acts on its own
	 * selection.
	 */
	final void deleteSelectedItems() {
		contentTree.deleteSelectedItems();

	}

	final void cutSelectedItems() {

		contentTree.cutSelectedItems();

	}

	final void copySelectedItems() {
		contentTree.copySelectedItems();

	}

	final void pastSelectedItems() {
		contentTree.pastSelectedItems();

	}

	public void setSelfDefineNode(XMLNode node) {
		this.selfDefNode = node;
	}

	public XMLNode getSelfDefineNode() {
		return selfDefNode;
	}

	/**
	 * @see com.obmerex.ide.editor.Editor#deleteActivateComponent()
	 */
	public void deleteActivateComponent() {

	}

	public XMLNode getExternResource() {
		
		return this.externResourceNode;
	}


	public void setExternResource(XMLNode node) {
		this.externResourceNode = node;
		
	}
	

	final void moveSelectedItemUp() {

		contentTree.moveCurrentItemUp();

	}

	final void moveSelectedItemDown() {

		contentTree.moveCurrentItemDown();
	}

	/**
	 * Copies every non-null default, including blank ones, onto the node, overwriting existing
	 * values; it returns without change if either argument or the attribute list is null.
	 */
	private void setDefaultAttributes(Element element, XMLNode node) {
		if (element == null || node == null)
			return;

		Vector attrs = element.getAttributes();
		if (attrs == null)
			return;

		for (int i = 0; i < attrs.size(); i++) {
			ElementAttribute attr = (ElementAttribute) attrs.elementAt(i);
			String dftValue = attr.getDefaultValue();
			String attrId = attr.getAttrID();
			if (attrId != null && dftValue != null) {
				node.setAttrValue(attrId, dftValue);
			}
		}

	}

	/**
	 * Both getDataType and getDataTypeDef always return null from this editor.
	 */
	public XMLNode getDataType() {
		
		return null;
	}

	public XMLNode getDataTypeDef() {
		
		return null;
	}

	/**
	 * Channel settings are only stored and returned here, not passed to wizards.
	 */
	public XMLNode getChannelSettings() {
		return channelSettings;
	}

	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
	}
}
