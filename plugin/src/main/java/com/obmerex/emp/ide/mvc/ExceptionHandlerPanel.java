/*
 * Shows and edits the exceptionView children of one XML node as a flat two-column table of
 * exception class and handling page, with buttons that add, delete and re-point entries. The tree
 * viewer reads curNode through the content provider, which keeps only exceptionView children, and
 * the label provider fills the exception-name and url columns. Each button edits curNode's child
 * list directly, and the viewer is refreshed afterwards so the table shows the change.
 * setExceptionHandlerNode swaps the edited node and resets the viewer input.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.emp.propertyeditor.ImplClassSelectEditor;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * VI分解：
 * 1、新增、删除异常处理
 * 
 */
public class ExceptionHandlerPanel extends Composite {

	/**
	 * Backing SWT tree of the viewer; the buttons read the selected row's XMLNode from its item
	 * data.
	 */
	Tree tree;
	
	/**
	 * Node whose children are listed and edited; add and delete change its child list in place.
	 */
	private XMLNode curNode;
	
	private TreeViewer treeViewer;	

	/**
	 * 修改异常处理，重新定义处理页面
	 * 
	 */	
	public  ExceptionHandlerPanel(Composite parent,int style,XMLNode curNode) 
	{
		super(parent, style);

		GridLayout gridLayout = new GridLayout ();
		// Gives the parent a fill layout so this panel takes the parent's whole area, replacing
		// any layout the parent already had.
		parent.setLayout(new FillLayout ());
		setLayout(gridLayout);

		this.curNode=curNode;
		treeViewer = new TreeViewer(this,SWT.BORDER|SWT.FULL_SELECTION);
		tree=treeViewer.getTree();

	    tree.setHeaderVisible (true);
		tree.setLinesVisible(true);
		treeViewer.setContentProvider(new NodeContentProvider());
		treeViewer.setLabelProvider(new NodeLabelProvider(this));

		// The tree grabs all spare space in the one-column grid, leaving the button bar under it
		// at its natural height.
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TreeColumn column = new TreeColumn(tree, SWT.NONE);
		column.setWidth(344);
		column.setText("异常名称");
		TreeColumn pageColumn = new TreeColumn(tree, SWT.NONE);
		pageColumn.setWidth(100);
		pageColumn.setText("异常处理页面");
				
		//新增，删除，修改
		Composite buttonBar = new Composite(this,SWT.NONE);
		buttonBar.setLayout(new RowLayout ());
		Button addBtn = new Button (buttonBar,SWT.NONE);
		addBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// A null name makes addExceptionView ask the user to pick an exception class.
				addExceptionView(null);
			}});	
		addBtn.setText("新增异常处理");
		
		Button commonBtn = new Button (buttonBar,SWT.NONE);
		commonBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// The fixed name "exception" skips the class picker and adds the generic handler
				// entry.
				addExceptionView("exception");
			}});
		commonBtn.setText("新增通用处理");
			
		Button delBtn = new Button (buttonBar,SWT.NONE);
		delBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				delExceptionView();
			}});
		delBtn.setText("删除异常处理");

		Button jspBtn = new Button (buttonBar,SWT.NONE);
		jspBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Without a selected row there is nothing to re-point, so the click is ignored.
				if(tree.getSelection().length==0) return;
				XMLNode node=(XMLNode)tree.getSelection()[0].getData();
				// Passes the selected row's node to the page wizard; the returned node is not used
				// here.
				selectJspView(node);
            }});		
		jspBtn.setText("修改处理页面");
		
		try {
			// The input is the node itself; the content provider derives the rows from its
			// children.
			treeViewer.setInput(curNode);
		} catch(Exception e) { }
	}
	
	public void dispose() 
	{
	  super.dispose();
	}
	
	protected void checkSubclass() {
	}
   
	/**
	 * Adds an exceptionView child named by exceptionName, or by a class the user picks when the
	 * name is null or empty. The name must not already be used by another exceptionView child: for
	 * example, a second press of the generic button finds the entry whose exceptionName is
	 * "exception" and shows an error instead. The new node joins curNode only after the page
	 * wizard returns a node.
	 */
	public void addExceptionView(String exceptionName){
		//获取当前workbenchPart
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	    IWorkbenchPage page = win.getActivePage();
	    
		// The active editor's input must be a file editor input; its file supplies the project
		// whose classes the picker offers.
		IFile file=((FileEditorInput)page.getActiveEditor().getEditorInput()).getFile();
		
		//未指定异常名时，由用户选择异常类
		String className=exceptionName;
		if(className==null || className.length()==0){
			className=ImplClassSelectEditor.selectClass( file.getProject(), "", "选择异常类型");
		}		

		// A cancelled or empty pick leaves the tree unchanged.
		if( className==null || className.length()==0 )
				return;

		for(int i=0;i<curNode.getChilds().size();i++){
			XMLNode node=(XMLNode)curNode.getChilds().elementAt(i);
			if("exceptionView".equals(node.getNodeName())&& className.equals(node.getAttrValue("exceptionName"))){
				MessageDialog.openError( getShell(), "错误", "异常定义已经存在");
				return ;
			}
		}
		 
		XMLNode node=new XMLNode("exceptionView");
		node.setAttrValue("exceptionName",className);
		// The page wizard may return null, in which case nothing is added to curNode.
		node=selectJspView(node);
		if(node==null) return ;
		
		curNode.add(node);
		treeViewer.refresh();	
	}
	
	/**
	 * Removes the selected row's node from curNode after the user confirms. With no row selected
	 * the index access throws and the empty catch ends the method, so nothing is removed.
	 */
	public void delExceptionView(){
		try{
			boolean result=MessageDialog.openConfirm( null, "确认", "确认删除?");
			if( !result )
				return;
			XMLNode node=(XMLNode)tree.getSelection()[0].getData();
			curNode.remove(node);
			treeViewer.refresh();
		}catch(Exception e){}
	}
	 
	/**
	 * Lets the user choose the handling page for a node through the view wizard and returns the
	 * wizard's node, or null; a non-null result refreshes the table so a changed url shows up.
	 */
	public XMLNode selectJspView(XMLNode node){
		//选择eclipse中的文件，设置映射jsp文件
		ViewWizard wizard=new ViewWizard();
		wizard.setXMLNode(node);
		XMLNode result=wizard.getXMLNode();
		if(result!=null)	treeViewer.refresh();
		return result;
	}
	
	/**
	 * Presents only the exceptionView children of the input node as top-level rows; other children
	 * are skipped.
	 */
	class NodeContentProvider implements ITreeContentProvider
	{		
		public Object[] getChildren(Object obj) {
			return getElements(obj);
		}
		
		public Object getParent(Object element) {
			return null;
		}
		
		/**
		 * Always false, so rows never expand and getChildren is not reached for them.
		 */
		public boolean hasChildren(Object element) {
			return false;
		}
		
				
		/**
		 * Builds a fresh array on each call; a node with no children, or none named exceptionView,
		 * gives an empty table.
		 */
		public Object[] getElements(Object inputElement) 
		{
			Vector result=new Vector();
			XMLNode node=(XMLNode)inputElement;
			for(int i=0;i<node.getChilds().size();i++){
				XMLNode child=(XMLNode)node.getChilds().elementAt(i);
				if("exceptionView".equals(child.getNodeName()))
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
	 * Fills column 0 with exceptionName and column 1 with url, giving an empty string when the
	 * attribute is absent or the element is not an XMLNode; the column images are shared by all
	 * rows.
	 */
	static class NodeLabelProvider extends LabelProvider implements ITableLabelProvider
	{
	   final ExceptionHandlerPanel panel;
	   
	   NodeLabelProvider(ExceptionHandlerPanel panel){
			this.panel=panel;	
		}
			
	   public String getColumnText (Object element, int columnIndex) {	
			if(columnIndex==0){
			   if(!(element instanceof XMLNode))
				  return "";			  
			   XMLNode node=(XMLNode)element;
			   if(node.getAttrValue("exceptionName")!=null)	   
				  return node.getAttrValue("exceptionName");
			}
			if(columnIndex==1){
				if(!(element instanceof XMLNode))
					return "";			  
				XMLNode node=(XMLNode)element;
				if(node.getAttrValue("url")!=null)	   
					return node.getAttrValue("url");
			}
			return "";
	   } 
 
	   private Image gearImage;
	   private Image jspImage;

	   /**
	    * Each image is loaded once on first use and reused for every row; any column other than 0
	    * or 1 gets no image.
	    */
	   public Image getColumnImage (Object element, int columnIndex) 		
		{
		    if(columnIndex==0){
		    	if(gearImage==null) gearImage=new Image(null,ECCIDEPlugin.getFile("/icons/page_white_gear.png"));
		    	return gearImage;
		    }
			if(columnIndex==1){
				if(jspImage==null) jspImage=new Image(null,ECCIDEPlugin.getFile("/icons/jsp.gif"));
				return jspImage;
			}
			return null;
	   }

	   /**
	    * Frees the images this provider created and clears the fields, so a later call finds
	    * nothing to free.
	    */
	   public void dispose() {
		   if(gearImage!=null){ gearImage.dispose(); gearImage=null; }
		   if(jspImage!=null){ jspImage.dispose(); jspImage=null; }
		   super.dispose();
	   }
	} 
	
	/**
	 * Points the panel at another node; later adds and deletes then edit that node.
	 */
	public void setExceptionHandlerNode(XMLNode exceptionHandlerNode){
		this.curNode=exceptionHandlerNode;
		treeViewer.setInput(curNode);
	}
}
