/*
 * Edits a list of "map" child nodes under a class-map XML node, where each map node holds an id
 * and a class attribute. The left section shows the map nodes in a flat tree with add and delete
 * buttons. The right section shows id and Class text fields, plus a Search button that fills the
 * class field from a Java type dialog. Selecting a node copies its attributes into the fields, and
 * typing in a field writes straight back to the selected node and refreshes the tree, so the
 * XMLNode tree itself is the shared state. showList must run before add, delete or getClassStr,
 * since they all work on classMap.
 */
package com.obmerex.ide.refactor.editor;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ClassMapDefinePanel extends Composite {
	private Tree tree;
	Text text_1;
	Text text;

	/**
	 * Class-map node whose "map" children are listed and edited; it is set by showList or
	 * setXmlNode and is null until then.
	 */
	private XMLNode classMap = null;
	private IProject project;
	/**
	 * Final, so it is assigned once in the constructor; the listeners created before that
	 * assignment only read it when events fire, and by then it is set.
	 */
	final TreeViewer treeViewer;
	protected Wrapper wrapper;

	/**
	 * Toolkit bound to the display that is current at construction, so the panel must be built on
	 * the UI thread.
	 */
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());

	public ClassMapDefinePanel(Composite parent, int style, XMLNode classMapNode,
            IProject project  ) {
        super( parent, style );

		FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
		setLayout(fillLayout);
		this.project = project;

		// The two sections below become the sash's two panes, split evenly by setWeights further
		// down.
		SashForm sashForm = new SashForm(this, SWT.BORDER);

		Section section = toolkit.createSection(sashForm, Section.TWISTIE | Section.CLIENT_INDENT | Section.COMPACT | Section.EXPANDED | Section.TITLE_BAR);
		section.setText( "类影射列表" );

		Composite composite = toolkit.createComposite(section, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.horizontalSpacing = 0;
		// Three columns: the tree host spans two and the button column takes the third.
		gridLayout_1.numColumns = 3;
		gridLayout_1.verticalSpacing = 0;
		gridLayout_1.marginTop = 2;
		composite.setLayout(gridLayout_1);
		toolkit.paintBordersFor(composite);
		section.setClient(composite);

		Section section_1 = toolkit.createSection(sashForm, Section.TWISTIE | Section.FOCUS_TITLE | Section.CLIENT_INDENT | Section.COMPACT | Section.EXPANDED | Section.TITLE_BAR);
		section_1.setText("要素－类定义");

		Composite composite_1 = toolkit.createComposite(section_1, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 20;
		gridLayout.verticalSpacing = 20;
		gridLayout.marginLeft = 20;
		gridLayout.marginTop = 30;
		// Two columns pair each label with its field; the empty label before Search fills the
		// first column so the button lines up under the fields.
		gridLayout.numColumns = 2;
		composite_1.setLayout(gridLayout);
		section_1.setClient(composite_1);
		toolkit.paintBordersFor(composite_1);
        
        
        
		Label label = new Label(composite_1, SWT.NONE);
		toolkit.adapt(label, true, true);
		label.setText("id");

		text = new Text(composite_1, SWT.BORDER);
		// Writes the typed id into the selected node's id attribute.
		text.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				
				String testValue =text.getText();
				StructuredSelection select = (StructuredSelection)treeViewer.getSelection();
				XMLNode selectNode = (XMLNode)select.getFirstElement();
				// nothing selected: no node to update
				if(selectNode == null)
					return;
				// Breaks the cycle with the tree selection listener: when a selection puts a
				// node's own id into this field, the value already matches, so nothing is written
				// or refreshed. For example, selecting a node with id "A" sets the text to "A",
				// which equals the attribute and returns here.
				if(testValue.equals(selectNode.getAttrValue("id")))
					return;
				if(testValue==null){
					testValue = "";			
				} 
				selectNode.setAttrValue("id",testValue);
				// The refresh redraws the label, which is taken from the id.
				treeViewer.refresh();
			}
		});
		GridData gd_text = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd_text.widthHint = 120;
		text.setLayoutData(gd_text);
		toolkit.adapt(text, true, true);

		Label label_1 = new Label(composite_1, SWT.NONE);
		toolkit.adapt(label_1, true, true);
		label_1.setText("Class");

		text_1 = new Text(composite_1, SWT.BORDER);
		// Same flow as the id field, for the class attribute; the Search dialog's result also
		// arrives here through setText.
		text_1.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				
				String test_1Value =text_1.getText();
				StructuredSelection select = (StructuredSelection)treeViewer.getSelection();
				XMLNode selectNode = (XMLNode)select.getFirstElement();
				// nothing selected: no node to update
				if(selectNode == null)
					return;
				if(test_1Value.equals(selectNode.getAttrValue("class")))
					return;
				if(test_1Value==null){
					test_1Value = "";			
				} 
				selectNode.setAttrValue("class",test_1Value);	
				// The refresh also updates the row icon, which depends on whether class is empty.
				treeViewer.refresh();
			}
		});
		GridData gd_text_1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd_text_1.widthHint = 122;
		text_1.setLayoutData(gd_text_1);
		toolkit.adapt(text_1, true, true);
		// Filler cell for the first grid column.
		new Label(composite_1, SWT.NONE);

		Button button_1 = toolkit.createButton(composite_1, "Search", SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				 
				getSearchClass();
			}
		});
		GridData gd_button_1 = new GridData(44, SWT.DEFAULT);
		button_1.setLayoutData(gd_button_1);
		toolkit.adapt(sashForm, true, true);
		sashForm.setWeights(new int[]{1,1});
		Composite composite_3 = new Composite(composite,SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,2,1));
		FillLayout fl_composite_3 = new FillLayout();
		composite_3.setLayout(fl_composite_3);
        toolkit.adapt(composite_3);
		treeViewer = new TreeViewer(composite_3,SWT.BORDER);
		tree = treeViewer.getTree();
		// Copies the selected node's id and class into the fields, turning missing attributes into
		// empty text; focusing the id field and selecting its text lets the user overtype it at
		// once.
		tree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
							
				StructuredSelection select = (StructuredSelection)treeViewer.getSelection();
				XMLNode selectNode = (XMLNode)select.getFirstElement();
				String id=selectNode.getAttrValue("id");
				String classstr=selectNode.getAttrValue("class");
				
				if(id==null){
					id = "";
				} 
				if(classstr==null){
					classstr = "";
				} 
				text.setText(id);
				text.setFocus();
				text.selectAll() ;
				
				text_1.setText(classstr);
			}
		});
		
		treeViewer.setLabelProvider(new ClassMapLabelProvider(this));
		treeViewer.setContentProvider(new ClassMapContentProvider());
		// Stores the node as classMap and sets it as viewer input.
		showList(classMapNode, treeViewer);
		Composite composite_2 = toolkit.createComposite(composite, SWT.NONE);
		GridData gridData_3 = new GridData(SWT.LEFT, SWT.TOP, false, true);
		composite_2.setLayoutData(gridData_3);
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.verticalSpacing = 30;
		gridLayout_2.makeColumnsEqualWidth = true;
		composite_2.setLayout(gridLayout_2);
		toolkit.paintBordersFor(composite_2);
		
				Button button = new Button(composite_2, SWT.NONE);
				GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
				gridData.widthHint = 49;
				button.setLayoutData(gridData);
				button.setAlignment(SWT.TOP);
				button.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e)
					{
						// New map nodes start with id "Demo" and an empty class, so they show the
						// error image until a class is set.
						addMapNode("Demo","");
					}
				});
				toolkit.adapt(button, true, true);
				button.setText("add");
		
				Button button_2 = new Button(composite_2, SWT.NONE);
				// Deletes whichever node is first in the current selection.
				button_2.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						StructuredSelection select = (StructuredSelection)treeViewer.getSelection();
						XMLNode selectNode = (XMLNode)select.getFirstElement();
						delMapNode(selectNode);
					}
				});
				
				
				toolkit.adapt(button_2, true, true);
				button_2.setText("delete");
	}

	/**
	 * Opens a class selection dialog limited to the Java elements of the panel's project. The
	 * chosen type's fully qualified name goes into the Class field, whose modify listener then
	 * stores it on the selected node. A cancelled dialog changes nothing.
	 */
	public void getSearchClass(){

		 // Wraps the workspace project as a Java project so it can scope the search.
		 IJavaProject javaProject = JavaCore.create(project);  
		 IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] {javaProject});  
		 SearchPattern.createPattern("Obj*", IJavaSearchConstants.TYPE, IJavaSearchConstants.DECLARATIONS, SearchPattern.R_PATTERN_MATCH | SearchPattern.R_CASE_SENSITIVE); 
         TypeSelectionDialog2 dialog = new TypeSelectionDialog2(new Shell(),   
                 false, null, scope, IJavaSearchConstants.CLASS);  
  
         dialog.setTitle("选择组件");  
         if (dialog.open() == TypeSelectionDialog2.OK) {  
			 IType type = (IType) dialog.getFirstResult();   
			 String  str = type.getFullyQualifiedName();
			 text_1.setText(str);
         }  
	  
	}
	/**
	 * Scans every child of classMap and returns the class attribute of the child whose id equals
	 * str. If several children match, the last one wins; if none match, the result is the empty
	 * string. Example: children with ids "a" and "b" and str "b" return b's class.
	 */
	public String getClassStr(String str){
		 String sClass = "";
		int s = classMap.getChilds().size();
		
		 for(int i=0;i<s;i++){
			XMLNode child = (XMLNode)classMap.getChilds().elementAt(i);
		   if(str.equals(child.getAttrValue("id"))){
			   sClass = child.getAttrValue("class");
		   }
		 }
		 return sClass;
	 }

	/**
	 * Labels each map node with its id and shows the gear image when the class attribute is
	 * non-empty, or the error image otherwise.
	 */
	static class ClassMapLabelProvider extends LabelProvider {
		final ClassMapDefinePanel panel;

		ClassMapLabelProvider(ClassMapDefinePanel panel) {
			super();
			this.panel = panel;
		}

		/**
		 * Each image is created on first use and reused for every row; dispose releases them.
		 */
		private Image gearImage;
		private Image errorImage;

		public Image getImage(Object element) {
			XMLNode node = (XMLNode) element;
			// A null class and an empty class both select the error image.
			if (node.getAttrValue("class") != null && node.getAttrValue("class").length() != 0) {
				if (gearImage == null)
					gearImage = new Image(null, ECCIDEPlugin.getFile("/icons/page_white_gear.png"));
				return gearImage;
			} else {
				if (errorImage == null)
					errorImage = new Image(null, ECCIDEPlugin.getFile("/icons/exclamation.png"));
				return errorImage;
			}
		}

		public void dispose() {
			if (gearImage != null)
				gearImage.dispose();
			if (errorImage != null)
				errorImage.dispose();
			// Nulling the fields lets a later getImage call build new images instead of returning
			// disposed ones.
			gearImage = null;
			errorImage = null;
			super.dispose();
		}

		public String getText(Object element) {
			// Elements that are not XMLNodes, and nodes without an id, get an empty label.
			if (!(element instanceof XMLNode))
				return "";
			XMLNode node = (XMLNode) element;
			if (node.getAttrValue("id") != null)
				return node.getAttrValue("id");
			else
				return "";
		}

	}

	/**
	 * Produces a flat list: only the direct "map" children of the input are elements, and
	 * hasChildren is false, so no row expands.
	 */
	class ClassMapContentProvider implements ITreeContentProvider {

		public Object[] getChildren(Object obj) {
			 return getElements(obj);
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		/**
		 * Collects children in document order and skips any with another node name.
		 */
		public Object[] getElements(Object inputElement) {
			Vector result = new Vector();
			XMLNode node = (XMLNode) inputElement;
			for (int i = 0; i < node.getChilds().size(); i++) {
				XMLNode child = (XMLNode) node.getChilds().elementAt(i);
				if ("map".equals(child.getNodeName()))
					result.add(child);
			}
			return result.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Besides setting the viewer input, records the node as classMap so add, delete and
	 * getClassStr act on the same node the tree shows.
	 */
	public void showList(XMLNode xmlChildNode, TreeViewer listViewer) {

		classMap = xmlChildNode;
 
		listViewer.setInput(xmlChildNode);

	}
	/**
	 * Appends a map node with the given id and class, selects it and loads it into the fields.
	 */
	public void addMapNode(String testValue ,String test_1Value){
		 
		try{
			XMLNode child = new XMLNode("map");
			child.setAttrValue("id",testValue);
			child.setAttrValue("class",test_1Value);
			classMap.add(child);
			treeViewer.refresh();
			TreeItem[] treeItems = treeViewer.getTree().getItems();
			// Selects the last tree row, taken as the new node. Tree.setSelection fires no
			// selection event, so the steps below copy the attributes into the fields themselves.
			// The setText calls then reach the modify listeners, which return early because the
			// values already match.
			treeViewer.getTree().setSelection(new TreeItem[]{treeItems[treeItems.length-1]});
			StructuredSelection select = (StructuredSelection)treeViewer.getSelection();
			XMLNode selectNode = (XMLNode)select.getFirstElement();
			String id=selectNode.getAttrValue("id");
			String classstr=selectNode.getAttrValue("class");
			
			if(id==null){
				id = "";
			} 
			if(classstr==null){
				classstr = "";
			} 
			text.setText(id);
			text.setFocus();
			text.selectAll() ;
			
			text_1.setText(classstr);
		}catch(Exception e){
            // An exception anywhere in these steps is only printed, and the node may already have
            // been added to classMap by then.
            e.printStackTrace();        
        }
            
		
	}
	/**
	 * Removes the node from classMap, clears both fields and refreshes the tree; a
	 * RuntimeException from remove is printed, and the clearing and refresh still run.
	 */
	public void delMapNode(XMLNode delNode){
		try{
			classMap.remove(delNode);
		}catch(RuntimeException e){
            e.printStackTrace();        
        }
		text.setText("");
		text_1.setText("");
		treeViewer.refresh();
		
	}
	/**
	 * Replaces classMap without changing the viewer input, so the tree keeps showing the earlier
	 * node until showList runs.
	 */
	public void setXmlNode(XMLNode xmlNode) {
		classMap = xmlNode;
	}

	public void dispose() {
		super.dispose();
	}


	/**
	 * Empty override so SWT's subclass check does not reject this Composite subclass.
	 */
	protected void checkSubclass() {}
}
