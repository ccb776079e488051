/*
 * Edits an EditorProfile through a three-level tree: the profile at the root, its element catalogs
 * below it, and each catalog's elements below those. The model object of every tree item is stored
 * under the data key "item". Selecting an item brings the matching property panel to the top of a
 * stack layout beside the tree. A popup menu and double-click open dialogs to create, edit or
 * delete entries, or to export and import elements as XML. Dragging elements onto a catalog moves
 * them there, using fields shared by the drag source and the drop target. A profile must be set by
 * setEditorProfile or a load method before these actions, and changes are reported through
 * fireContentChangedEvent to the single listener registered with addContentChangedListener.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.EditorToolItem;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.xml.Messages;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.FileWriter;
import java.io.InputStream;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Composite to show and edit EditorProfile
 * @see EditorProfile
 */
public class EditorProfileEditPanel extends Composite implements ContentChangedListener{
	/**
	 * Tree items recorded by dragStart for the drag in progress; only the first count slots hold
	 * Element items. The drop target reads these fields directly rather than the transferred text,
	 * so a drop acts on the items recorded by this tree's own drag. Both are reset when the drag
	 * finishes.
	 */
	TreeItem[] dndSelection = null;
	int count;
	Tree elementTree;
	
	/**
	 * One panel per tree level; all live in workingPanel, and stackLayout decides which one is
	 * shown.
	 */
	private ProfilePropertyPanel profilePropertyPanel;
	private ElementCatalogPropertyPanel catalogPropertyPanel;
	private ElementPropertyPanel elementPropertyPanel;
	private ElementPropertyPanel addElementPanel;
	
	/**
	 * Root item holding the profile, recreated by setEditorProfile; new catalog items are attached
	 * under it.
	 */
	private TreeItem rootItem;
	private StackLayout stackLayout;
	
	/**
	 * Icon for the profile and catalog items; it stays null if loading fails, and every use checks
	 * for that.
	 */
	private Image folderImage;
	private Composite workingPanel;
	
	/**
	 * Builds a sash with the tree on the left and a stack of property panels on the right, wires
	 * the popup menu, loads the folder icon and installs drag and drop. No profile is loaded here,
	 * so the tree stays empty until setEditorProfile or a load method runs.
	 */
	public EditorProfileEditPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		SashForm mainSashForm;
		mainSashForm = new SashForm(this, SWT.NONE);

		elementTree = new Tree(mainSashForm, SWT.MULTI|SWT.BORDER);
		
		elementTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] items = elementTree.getSelection();
				// Only the first selected item decides which panel is shown, even though the tree
				// allows multiple selection.
				if (items.length==0) return;
				TreeItem item = items[0];
				Object obj = item.getData("item");
				
				if (obj instanceof EditorProfile) {
					showEditorProfile();
				}
				else if (obj instanceof ElementCatalog) {
					showElementCatalog((ElementCatalog)obj );
				}
				else {
					showElement((Element)obj);
				}
			}
			// Double-click or Enter opens the edit dialog for the selected item.
			public void widgetDefaultSelected(SelectionEvent e) {
				editCurrentElement();
			}
		});
		
		// Export uses every selected Element, while create, delete and properties use only the
		// first selected item, and import ignores the selection.
		Menu popupmenu = new Menu(elementTree);
		MenuItem menuItem = new MenuItem(popupmenu, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				createNewElement();
			}
		});
		menuItem.setText(Messages.getString("EditorProfileEditPanel.createNew"));

		MenuItem menuItem_1 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_1.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				deleteSelectElement();
			}
		});
		menuItem_1.setText(Messages.getString("EditorProfileEditPanel.delete"));
		
		new MenuItem(popupmenu, SWT.SEPARATOR);
		
		MenuItem menuItem_2 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_2.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				editCurrentElement();
			}
		});
		menuItem_2.setText(Messages.getString("EditorProfileEditPanel.properties"));
		
		new MenuItem(popupmenu, SWT.SEPARATOR);
		
		MenuItem menuItem_3 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_3.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				exportCurrentElement();
			}
		});
		menuItem_3.setImage(ResourceManager.getImage(EditorProfileEditPanel.class, "/images/export.gif"));
		menuItem_3.setText(Messages.getString("EditorProfileEditPanel.export"));
		
		MenuItem menuItem_4 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_4.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				importElement();
			}
		});
		menuItem_4.setImage(ResourceManager.getImage(EditorProfileEditPanel.class, "/images/import.gif"));
		menuItem_4.setText(Messages.getString("EditorProfileEditPanel.import"));
		
		elementTree.setMenu(popupmenu);

		workingPanel = new Composite(mainSashForm, SWT.NONE);
		stackLayout = new StackLayout();
		workingPanel.setLayout(stackLayout);
		
		profilePropertyPanel = new ProfilePropertyPanel(workingPanel, SWT.NONE);
		// The property panels get a back-reference to this editor through their profileEditor
		// field.
		profilePropertyPanel.profileEditor = this;
		catalogPropertyPanel = new ElementCatalogPropertyPanel(workingPanel, SWT.NONE);
		catalogPropertyPanel.profileEditor = this;
		// The catalog panel only displays; catalogs are edited through ElementCatalogEditDialog in
		// editCurrentElement.
		catalogPropertyPanel.setEditable(false);
		
		elementPropertyPanel = new ElementPropertyPanel(workingPanel, SWT.NONE, false);

		elementPropertyPanel.setEditorProfile(profile);
		elementPropertyPanel.setFunctionProfile(functionProfile);
		elementPropertyPanel.setFunctionXMLNode(functionNode);
		
		// Shown before anything is selected; setEditorProfile later selects the root and switches
		// to the profile panel.
		stackLayout.topControl = catalogPropertyPanel;
		
		// Relative weights: the tree takes a quarter of the width and the panels three quarters
		// (100 of 400).
		mainSashForm.setWeights(new int[] { 100, 300 });

		try {
			// Any failure while reading the icon, including a missing resource, ends in the empty
			// catch below and leaves folderImage null.
			InputStream imgIn = EditorToolItem.class.getResourceAsStream("/images/openFolder.gif");
			ImageData imgData;
			try {
				imgData = new ImageData(imgIn);
			} finally {
				if (imgIn!=null) imgIn.close();
			}
			// The transparency mask keeps the GIF's transparent pixels from being drawn.
			ImageData maskData = imgData.getTransparencyMask();
			// A null device makes SWT use the default display.
			folderImage = new Image(null, imgData, maskData);
			// Disposing the parent does not call dispose() of this panel, so the image goes with a dispose listener.
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					folderImage.dispose();
				}
			});
		} catch(Exception e) {
			
		}
		// Both drag and drop share dndSelection and count, so they must be installed on the same
		// tree.
		createTreeDragSource(elementTree);
		createTreeDropTarget(elementTree);
		
		
	}

	/**
	 * Writes the selected Element items, grouped by catalog, to an XML file that importElement can
	 * read back. The document is an EditorProfile node naming the current root element, a
	 * rootCatalog holding a stub root Element whose childElements list carries the root's child
	 * entries for the exported elements, and one elementCatalog per source catalog. Profile and
	 * catalog items in the selection are skipped. With no selection the method returns before the
	 * dialog opens.
	 */
	final void exportCurrentElement() {
		TreeItem[] items = elementTree.getSelection();
		if (items.length==0) return;	
		
		FileDialog fileDlg = new FileDialog(getShell(), SWT.SAVE);
		fileDlg.setFilterExtensions(new String[]{"*.xml"});
		String rootElementName = profile.getRootElementName();
		// For a root element named Form, the suggested name is exportedFormElements.xml.
		fileDlg.setFileName("exported"+rootElementName+"Elements.xml");
		String fileName = fileDlg.open();
		// Null means the dialog was cancelled.
		if (fileName==null) return;

		XMLNode exportNode = new XMLNode("EditorProfile");
		exportNode.setAttrValue("rootElement", rootElementName);

		XMLNode rootCatalogNode = new XMLNode("elementCatalog");
		rootCatalogNode.setAttrValue("id","rootCatalog");
		rootCatalogNode.setAttrValue("name", "rootCatalog");
		exportNode.add(rootCatalogNode);
		
		XMLNode rootElementNode = new XMLNode("Element");
		rootCatalogNode.add(rootElementNode);
		
		rootElementNode.setAttrValue("id", rootElementName);
		rootElementNode.setAttrValue("name", rootElementName);
		
		XMLNode rootChildsNode = new XMLNode("childElements");
		rootElementNode.add(rootChildsNode);

		// Used below to find which of the root element's child entries refer to the exported
		// elements.
		Element rootElement = profile.getElement(rootElementName);
		
		for (int i=0; i<items.length; i++) {
			TreeItem item = items[i];
			
			Object obj = item.getData("item");
			
			if ((obj instanceof EditorProfile) || (obj instanceof ElementCatalog)) {
				continue;
			}

			// In this tree an Element item sits under a catalog item, so the catalog is read from
			// the parent.
			ElementCatalog catalog = (ElementCatalog)item.getParentItem().getData("item");
			// A new catalog node is created only when findChildNode returns null for this catalog
			// name.
			XMLNode catalogNode = exportNode.findChildNode("elementCatalog",catalog.getCatalogName());
			if (catalogNode==null) {
				catalogNode = new XMLNode("elementCatalog");
				catalogNode.setAttrValue("id",catalog.getCatalogName());
				catalogNode.setAttrValue("name",catalog.getLabel());
				exportNode.add(catalogNode);
			}
			Element element = (Element)obj;
			XMLNode elementNode = element.toXMLNode();
			catalogNode.add(elementNode);
			
			
			// An element that the root element does not list as a child is exported without a
			// child entry.
			ElementChild child = getElementChild(rootElement,element.getElementName());
			if (child!=null) {
				XMLNode childNode = child.toXMLNode();
				rootChildsNode.add(childNode);
			}

		}
		
		// The whole document is written in one call. The writer is closed even if writing fails,
		// and any error is shown with the file name.
		try {
			java.io.FileWriter fw = new FileWriter(fileName);
			try {
				StringBuffer strBuf = new StringBuffer();
				exportNode.toXMLContent(0, strBuf, false);
				fw.write(strBuf.toString());
			} finally {
				fw.close();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(),"error","Failed to write file["+fileName+"].\nException:"+e);
		}
	}
	
	/**
	 * Linear search of the element's child entries for the first one whose child element id equals
	 * elementId; returns null when none matches.
	 */
	ElementChild getElementChild(Element element, String elementId) {
		for (int i=0; i<element.getChilds().size(); i++) {
			ElementChild child = (ElementChild)element.getChilds().elementAt(i);
			if (child.getChildElementId().equals(elementId)) return child;
		}
		return null;
	}
	/**
	 * Merges elements from an XML file, such as one written by exportCurrentElement, into the
	 * current profile. The file's root element name must equal the current one, or nothing is
	 * merged. A catalog named rootCatalog is skipped. Any other catalog is added whole when the
	 * profile has none of that name; otherwise its elements are appended to the existing catalog.
	 * The imported root element's child entries are then appended to the current root element, and
	 * the tree is rebuilt.
	 */
	final void importElement() {
		FileDialog fileDlg = new FileDialog(getShell(), SWT.OPEN);
		fileDlg.setFilterExtensions(new String[]{"*.xml"});
		String rootElementName = profile.getRootElementName();
		
		String fileName = fileDlg.open();
		if (fileName==null) return;

		try {
			XMLLoader xmlLoader  = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile inProfile = (EditorProfile)xmlLoader.loadXMLFile(fileName);

			String iRootName = inProfile.getRootElementName();
			// A file made for another root element is rejected before anything changes.
			if (!iRootName.equals(rootElementName)) {
				MessageDialog.openError(getShell(),"error","invalid file!");
				return;
			}
			for (int i=0; i<inProfile.getCagalogs().size(); i++) {
				ElementCatalog catalog = (ElementCatalog)inProfile.getCagalogs().elementAt(i);
				// The rootCatalog only holds the root element stub written by export; its child
				// entries are merged separately below.
				if (catalog.getCatalogName().equals("rootCatalog")) continue;
				ElementCatalog targetCatalog = profile.getElementCatalog(catalog.getCatalogName());
				if (targetCatalog==null) {
					profile.addElementCatalog(catalog);
					continue;
				}
				for (int k=0; k<catalog.getElements().size(); k++) {
					Element element = (Element)catalog.getElements().elementAt(k);
					targetCatalog.addElement(element);
				}
			}

			Element rootElement = profile.getElement(rootElementName);
			Element aRootElement = inProfile.getElement(rootElementName);
			for (int i=0; i<aRootElement.getChilds().size(); i++) {
				ElementChild child = (ElementChild)aRootElement.getChilds().elementAt(i);
				rootElement.addChild(child);
			}
			
			// Rebuilding the tree shows the merged catalogs and elements, and resets the selection
			// to the root.
			setEditorProfile(profile);
			fireContentChangedEvent();
			
		}
		catch(Exception e) {
			// Any exception while loading or merging is reported here; merges done before the
			// failure are not undone.
			MessageDialog.openError(getShell(),"error","Failed to load file["+fileName+"].\nException:"+e);
		}
	}
	/**
	 * Lets selected Element items be dragged as text. dragStart records them in dndSelection,
	 * dragSetData turns their names into the transferred string, and dragFinished clears the
	 * shared state.
	 */
	private DragSource createTreeDragSource(final Tree tree) {
		DragSource dragSource = new DragSource(tree, DND.DROP_MOVE | DND.DROP_COPY );
		dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dragSource.addDragListener(new DragSourceListener() {
			String sourceNames = null;

			public void dragStart(DragSourceEvent event) {
				TreeItem[] items = tree.getSelection();
				// Sized for the whole selection, but only Element items are stored; they are
				// packed at the front and counted by count.
				dndSelection = new TreeItem[items.length];
				count = 0;
				
				TreeItem rootItem = elementTree.getItems()[0];
				
				for (int i=0; i<items.length; i++) {
					Object obj = items[i].getData("item");
					if (obj instanceof Element) {
						dndSelection[count++] = items[i];
					}

				}
				
				sourceNames = null;
				// A drag with no Element selected, for example only catalogs, is cancelled.
				event.doit = count>0;
			}

			// Clearing the shared fields here keeps a later drop from reusing this drag's items.
			public void dragFinished(DragSourceEvent event) {
				dragSourceHandleDragFinished(event, sourceNames);
				dndSelection = null;
				count = 0;
				sourceNames = null;
			}

			public void dragSetData(DragSourceEvent event) {
				if (dndSelection==null) return;
				if (dndSelection.length==0) return;
				if (!TextTransfer.getInstance().isSupportedType(event.dataType)) return;
				
				// Each name is followed by a semicolon, so elements a and b give "a;b;".
				sourceNames = "";
				for (int i=0; i<count; i++) {
					Element element = (Element)dndSelection[i].getData("item");
					sourceNames += element.getElementName()+";";
				}
				event.data = sourceNames;
			}

			
			
		});
		return dragSource;
	}
	/**
	 * Accepts drops only over catalog items, and moves the recorded elements into the catalog
	 * under the pointer.
	 */
	private DropTarget createTreeDropTarget(final Tree tree) {
		DropTarget dropTarget = new DropTarget(tree, DND.DROP_MOVE | DND.DROP_COPY );
		dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dropTarget.addDropListener(new DropTargetAdapter() {
			
			public void dragEnter(DropTargetEvent event) {
			}

			public void dragLeave(DropTargetEvent event) {
			}
			
			public void dragOver(DropTargetEvent event) {
				// Reset to none first, so only positions over a catalog item accept a drop.
				// Because detail was just reset, the check below always passes, and catalog
				// targets always show a move.
				event.detail = DND.DROP_NONE;
				// Event coordinates are in display space; toControl converts them to tree
				// coordinates for getItem.
				TreeItem item = tree.getItem(tree.toControl(new Point(event.x, event.y)));
				
				if (item!=null) {
					Object obj = item.getData("item");
					if (obj instanceof ElementCatalog) {
						if ((event.detail != DND.DROP_COPY) && (event.detail != DND.DROP_MOVE)) {
							event.detail = DND.DROP_MOVE;
						}
						// Hovering a catalog expands it and lets the tree scroll near its edges.
						event.feedback |= DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
					}
				}
			}

			// Moves each recorded element: it is deleted from its current catalog and its tree
			// item is disposed, then it is added to the target catalog with a new item at the end
			// of that branch. Dropping onto the element's own catalog therefore re-adds it there.
			public void drop(DropTargetEvent event) {
				TreeItem item = tree.getItem(tree.toControl(new Point(event.x, event.y)));
				
				if (item!=null) {
					Object obj = item.getData("item");
					if (obj instanceof ElementCatalog) {
						ElementCatalog catalog = (ElementCatalog)obj;
						for (int i=0; i<count; i++) {
							TreeItem aItem = dndSelection[i];
							Element element = (Element)aItem.getData("item");
							
							//remove from the parent catalog
							TreeItem pItem = aItem.getParentItem();
							// The parent is read before the item is disposed, because a disposed
							// item can no longer be queried.
							ElementCatalog pCatalog = (ElementCatalog)pItem.getData("item");
							
							pCatalog.deleteElement(element);
							aItem.dispose();
							
							//add to the target catalog
							catalog.addElement(element);
							TreeItem newItem = new TreeItem(item, SWT.NONE);
							
							newItem.setText(element.getLabel());
							if (element.getImage()!=null) newItem.setImage(element.getImage());
							newItem.setData("item", element);
						}
					}
					// Fires for any drop onto an item, including one that is not a catalog.
					fireContentChangedEvent();
				}
			}
		});
		return dropTarget;
	}
	private void dragSourceHandleDragFinished(DragSourceEvent event, String sourceNames) {
		if (sourceNames==null) return;
		if (event.detail != DND.DROP_MOVE) return;
	}
	/**
	 * Each show method hides the other two panels, sets the stack's top control and calls layout;
	 * without layout, the stack keeps showing the previous panel.
	 */
	final void showEditorProfile() {
		profilePropertyPanel.setVisible(true);
		catalogPropertyPanel.setVisible(false);
		elementPropertyPanel.setVisible(false);
		
		stackLayout.topControl = profilePropertyPanel;
		// Before a profile is loaded, the panel keeps whatever it last showed.
		if (profile!=null) profilePropertyPanel.setEditorProfile(profile);
		workingPanel.layout();
	}
	final void showElementCatalog(ElementCatalog elementCatalog) {
		profilePropertyPanel.setVisible(false);
		catalogPropertyPanel.setVisible(true);
		elementPropertyPanel.setVisible(false);
		
		stackLayout.topControl = catalogPropertyPanel;
		catalogPropertyPanel.setElementCatalog(elementCatalog);
		workingPanel.layout();
	}
	final void showElement(Element element) {
		profilePropertyPanel.setVisible(false);
		catalogPropertyPanel.setVisible(false);
		elementPropertyPanel.setVisible(true);
		
		stackLayout.topControl = elementPropertyPanel;
		// The profile is passed on every call, so the element panel sees the profile currently
		// loaded.
		elementPropertyPanel.setEditorProfile(profile);
		elementPropertyPanel.setElement(element);
		workingPanel.layout();
	}
	
	public void dispose() {
		
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Profile being edited; null until setEditorProfile or a load method runs, and the tree is
	 * empty until then.
	 */
	EditorProfile profile = null;
	
	/**
	 * Prompts for a file and hands it to openProfileFile(String); cancelling does nothing.
	 */
	private void openProfileFile() {
		try {
			FileDialog fileDlg = new FileDialog(this.getShell());
			String fileName = fileDlg.open();
			if (fileName==null) return;
			
			openProfileFile(fileName);
			
		}	
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	* open the specified file
	* @param fileName the file to be opened
	*/
	public void openProfileFile(String fileName) {
		// Parses the file into an EditorProfile with the profile object maker and shows it. A null
		// result leaves the current profile in place, and failures are only printed.
		try {
			XMLLoader xmlLoader  = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());

			EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
			if (profile!=null) {
				setEditorProfile(profile);
			}
			
		}	
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	* open the given XML content
	* @param in the XML content
	*/
	public void loadXMLContent(InputStream in) {
		// Same as openProfileFile(String), but parses from a stream.
		try {
			XMLLoader xmlLoader  = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());

			EditorProfile profile = (EditorProfile)xmlLoader.loadXMLContent(in);
			if (profile!=null) {
				setEditorProfile(profile);
			}
			
		}	
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only one listener is kept, so a later addContentChangedListener call replaces it. owner and
	 * sourceType are copied into every event fired.
	 */
	private ContentChangedListener contentListener = null;
	int sourceType;
	Object owner;
	
	/**
	* set the EditorProfile to show
	* @param profile the Profile to be edited
	*/
	public void setEditorProfile(EditorProfile profile) {

		// Requires a non-null profile, since its catalogs are read below. The tree is rebuilt from
		// scratch, so expansion state and the previous selection are lost.
		this.profile = profile;
		
		elementTree.removeAll();

		rootItem = new TreeItem(elementTree,SWT.NONE);
		rootItem.setText(Messages.getString("EditorProfileEditPanel.EditorProfile_3")); //$NON-NLS-1$
		if (folderImage!=null) rootItem.setImage(folderImage);
		rootItem.setData("item",profile);

		Vector catalogs = profile.getCagalogs();

		for (int i=0; i<catalogs.size(); i++) {
			
			ElementCatalog catalog = (ElementCatalog)catalogs.elementAt(i);

			TreeItem item = new TreeItem(rootItem,SWT.NONE);
			item.setText(catalog.getLabel());
			if (folderImage!=null) item.setImage(folderImage);
			
			item.setData("item",catalog);
			
			Vector elements = catalog.getElements();
			for (int j=0; j<elements.size(); j++) {
				Element element = (Element)elements.elementAt(j);
				
				TreeItem elementItem = new TreeItem(item,SWT.NONE);
				elementItem.setData("item",element);
				elementItem.setText(element.getLabel());
				if (element.getImage()!=null) elementItem.setImage(element.getImage());
			}
		}
		
		TreeItem[] items = new TreeItem[1];
		items[0] = rootItem;
		// setSelection raises no selection event, so showActivateItem switches the panel directly.
		elementTree.setSelection(items);
		
		showActivateItem();
		
	}
	
	/**
	* standalone testing
	*/
	public static void main(String[] argv) {
		// Opens the panel alone in a shell with no profile loaded, so the tree stays empty; the
		// loop runs until the shell is closed.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("EditorProfileEditPanel.View_editor_Profile_setting_7")); //$NON-NLS-1$
		
		new EditorProfileEditPanel(shell,SWT.BORDER);
		
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		
	}

	/**
	 * Same dispatch as the tree's selection listener: the first selected item picks the profile,
	 * catalog or element panel.
	 */
	private void showActivateItem() {
		TreeItem[] items = elementTree.getSelection();
		if (items.length==0) return;
		TreeItem item = items[0];
		Object obj = item.getData("item");
		
		if (obj instanceof EditorProfile) {
			showEditorProfile();
		}
		else if (obj instanceof ElementCatalog) {
			showElementCatalog((ElementCatalog)obj );
		}
		else {
			showElement((Element)obj);
		}
	}
	/**
	 * register the listener to be notified when the content changes
	 */
	public void addContentChangedListener(ContentChangedListener listener, Object owner, int type) {
		// Routes edits made in the element panel back through contentChanged, so they reach the
		// listener with this panel's owner and type.
		elementPropertyPanel.addContentChangedListener(this);
		contentListener = listener;
		sourceType = type;
		this.owner = owner;
	}

	/**
	* notify the listener that the content has changed
	*/
	public void fireContentChangedEvent() {
		if (contentListener==null) return;
		// The event carries the whole profile, not just the part that changed.
		contentListener.contentChanged(new ContentChangedEvent(profile,owner,sourceType));
	}
		
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.ContentChangedListener#contentChanged(com.obmerex.ide.editor.ContentChangedEvent)
	 */
	public void contentChanged(ContentChangedEvent event) {
		// The incoming event is not passed on; a new one is built from this panel's profile, owner
		// and type.
		fireContentChangedEvent();
	}
	
	/**
	* update Profile property
	*/
	public void updateProfile() {
		fireContentChangedEvent();
	}
	
	/**
	*
	* return the profile as XML string, or null if no profile is set
	*/
	public String getXMLStringContent() {
		// Serialises the current in-memory profile, including edits made through this panel.
		if (profile!=null) {
			StringBuffer strBuf = new StringBuffer();
			profile.toXMLString(strBuf);
			return strBuf.toString();
		}
		return null;
	}
	XMLNode definedClassNode;
	private XMLNode functionNode;
	private EditorProfile functionProfile;
	/** 
	 * set the defined class type
	 * @param node - the defined class type node
	 */
	public void setDefinedClassType(XMLNode node) {
		// Kept for the element dialogs opened in editCurrentElement and createNewElement, and also
		// forwarded to the element property panel.
		definedClassNode = node;
		elementPropertyPanel.setDefinedClassType(node);
	}
	/** 
	 * set the active project
	 * @param project a IProject
	 */
	public void setProject(IProject project) {
		// Only the element property panel receives the project; it is not kept here.
		elementPropertyPanel.setProject(project);
	}
	
	/** 
	 * set function profile
	 * @param profile a EditorProfile
	 */
	public void setFunctionProfile(EditorProfile profile) {
		// Stored for element dialogs opened later; the element property panel is not updated here.
		this.functionProfile = profile;
	}
	/** 
	 * the function class tree
	 * @param node XMLNode 
	 */
	public void setFunctionXMLNode(XMLNode node) {
		functionNode = node;
	}
	
	/** 
	 * edit the selected Element or Element Catalog
	 */
	final void editCurrentElement() {
		TreeItem[] items = elementTree.getSelection();
		if (items.length==0) return;	
		
		TreeItem item = items[0];
		Object obj = item.getData("item");
		if (obj instanceof EditorProfile) return;
				
		
		if (obj instanceof ElementCatalog) {
			//edit catalog
			ElementCatalogEditDialog dlg = new ElementCatalogEditDialog(getShell(),SWT.NONE);
			dlg.setEditorProfile(profile);
			
			dlg.setElementCatalog((ElementCatalog)obj);
			if (dlg.open()!=null) {
			
				ElementCatalog catalog = (ElementCatalog)obj;
				fireContentChangedEvent();
				
				item.setText(catalog.getLabel());
			}
			
		}
		else {
			//edit Element
			ElementEditDialog dlg = new ElementEditDialog(getShell(),SWT.NONE);
			dlg.setProfile(profile);
			dlg.setElement((Element)obj);

			dlg.setFunctionProfile(this.functionProfile);
			dlg.setFunctionNode(this.functionNode);
			dlg.setDefinedClassType(this.definedClassNode);
			
			
			// The name is read before the dialog opens, because the dialog edits this same Element
			// object; comparing the old and new names detects a rename.
			String elementId = ((Element)obj).getElementName();
			
			if (dlg.open()!=null) {
			
				Element element = (Element)obj;
				
				item.setText(element.getLabel());
				
				// An element without an image keeps its previous icon.
				if (element.getImage()!=null) item.setImage(element.getImage());
				
				String newElementId = ((Element)obj).getElementName();
				
				// On a rename, for example Button to PushButton, both names go to
				// updateElementReference; an unchanged name skips it.
				if (!elementId.equals(newElementId)) {
					profile.updateElementReference(elementId, newElementId);
				}
				
				fireContentChangedEvent();
			}
			
		}
		
	}
	
	/** 
	 * create New Element or Element Catalog
	 */
	final void createNewElement() {
		TreeItem[] items = elementTree.getSelection();
		if (items.length==0) return;	
		
		TreeItem item = items[0];
		Object obj = item.getData("item");
		if (obj instanceof EditorProfile) {
			//create Catalog
			ElementCatalog catalog = new ElementCatalog();
			ElementCatalogEditDialog dlg = new ElementCatalogEditDialog(getShell(),SWT.NONE);
			dlg.setEditorProfile(profile);
			dlg.setElementCatalog(catalog);
			
			if (dlg.open()!=null) {
				profile.addElementCatalog(catalog);
				
				TreeItem newTtem = new TreeItem(rootItem,SWT.NONE);
				newTtem.setText(catalog.getLabel());
				
				if (folderImage!=null) newTtem.setImage(folderImage);
				
				newTtem.setData("item", catalog);
				fireContentChangedEvent();
			}
			
			
			return;
		}
		
		
		if (obj instanceof ElementCatalog) {
			//create element
			Element element = new Element();
			element.profile = profile;
			ElementEditDialog dlg = new ElementEditDialog(getShell(),SWT.NONE);
			dlg.setProfile(profile);
			dlg.setElement(element);
			dlg.setFunctionProfile(this.functionProfile);
			dlg.setFunctionNode(this.functionNode);
			dlg.setDefinedClassType(this.definedClassNode);
			
			if (dlg.open()!=null) {
				TreeItem newItem = new TreeItem(item,SWT.NONE);
				
				newItem.setText(element.getLabel());
				
				if (element.getImage()!=null) newItem.setImage(element.getImage());
				
				newItem.setData("item", element);
				
				ElementCatalog catalog = (ElementCatalog)obj;
				catalog.addElement(element);
				
				fireContentChangedEvent();
			}
		}
	}

	/** 
	 * delete the selected element
	 */

	final void deleteSelectElement() {
		TreeItem[] items = elementTree.getSelection();
		if (items.length==0) return;	
		
		TreeItem item = items[0];
		Object obj = item.getData("item");
		if (obj instanceof EditorProfile) return;
		
		if (obj instanceof ElementCatalog) {
			//delete the catalog
			if (!MessageDialog.openConfirm(getShell(),"be sure to dellete...",
					Messages.getString("EditorProfileEditPanel.sureToDeleteCatalog")))
			{
				return;
			}
			
			profile.deleteElementCatalog((ElementCatalog)obj);
			// Disposing the catalog item also removes its element items from the tree.
			item.dispose();
			
			fireContentChangedEvent();
		}
		else {
			//delete the element
			if (!MessageDialog.openConfirm(getShell(),"be sure to dellete...",
					Messages.getString("EditorProfileEditPanel.sureToDeleteElement"))) 
			{
				return;
			}
			
			Element element = (Element)obj;
			profile.deleteElement(element.getElementName());
			item.dispose();
			
			fireContentChangedEvent();

		}
	}
}
