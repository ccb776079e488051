/*
 * Renders an XML task model as an SWT tree. TaskModel and TaskGroup nodes become branch items, and
 * TaskInfo nodes become leaves labelled with their code, name and optional status. Each item's
 * data is the task code for a TaskInfo and an empty string for a branch, and getSelectTask returns
 * the data of the first selected item, so choosing a group yields "". The constructor makes one
 * root item that is reused; setTaskNode clears its children and rebuilds beneath it.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TaskTreePanel extends Composite {
	private TreeItem root;
	private XMLNode taskNode; //TaskModel 节点
	private Tree taskTree;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public TaskTreePanel(Composite parent, int style) {
		super(parent, style);
		try {
			setLayout(new FillLayout());
			
			taskTree = new Tree(this,SWT.BORDER);
			root = new TreeItem(taskTree, SWT.NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTaskNode(XMLNode node){
		this.taskNode = node;
		root.removeAll();
		buildTaskTree(root,taskNode);
	}
	
	/**
	 * The parent loop creates a child item before recursing. A child whose name is none of the
	 * three handled names, including a text node, therefore appears as a blank item with null
	 * data, and getSelectTask returns null for it.
	 */
	private void buildTaskTree(TreeItem item,XMLNode node){
		if(node == null) return;
		
		String name = node.getNodeName();
		if("TaskModel".equals(name)){
			item.setData("");
			item.setText(Messages.getString("TaskTreePanel.TaskModel_3"));
			for(int i=0;i<node.getChilds().size();i++){
				TreeItem childItem = new TreeItem(item,SWT.NONE);
				XMLNode childNode = (XMLNode)node.getChilds().elementAt(i);
				buildTaskTree(childItem,childNode);
			}
		}
		
		if("TaskGroup".equals(name)){
			// A group's label uses its id, then its description, then "".
			String code = node.getAttrValue("id");
			if(code == null){
				code = node.getAttrValue("description");
			}
			if (code == null) code = "";
			item.setData("");
			item.setText(Messages.getString("TaskTreePanel.Group___9") + code);
			
			for(int i=0;i<node.getChilds().size();i++){
				TreeItem childItem = new TreeItem(item,SWT.NONE);
				XMLNode childNode = (XMLNode)node.getChilds().elementAt(i);
				buildTaskTree(childItem,childNode);
			}
		}
		
		if("TaskInfo".equals(name)){
			// For example, with no id, transactionCode "T01", name "Pay" and status "open", the
			// data is "T01" and the text is the message prefix followed by "T01 Pay [open]". An
			// empty status adds no brackets.
			String code = node.getAttrValue("id");
			if(code == null){
				code = node.getAttrValue("transactionCode");
			}
			if (code == null) code = "";
			item.setData(code);
			String taskName = node.getAttrValue("name");
			if(taskName == null) taskName = "";
			String text = Messages.getString("TaskTreePanel.TASK___16") + code +" " + taskName;
			
			String status = node.getAttrValue("status");
			if(status == null) status = "";
			
			if(status.length() > 0){
				text += " [" + status + "]";
			}
			item.setText(text);
				
		}
	}
	
	/**
	 * Returns "" when nothing is selected; otherwise it returns the first selected item's data as
	 * set by buildTaskTree.
	 */
	public String getSelectTask(){
		TreeItem[] selection = taskTree.getSelection();
		if(selection.length == 0){
			return "";
		}
		TreeItem item = selection[0];
		if(item != null){
			return (String)item.getData();
		}
		return "";
	}
}
