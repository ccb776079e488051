/*
 * Drag source for the project tree. A drag starts only if the selection is non-empty, every node
 * can be moved, and all nodes share one parent. The selection itself is handed over through
 * LocalSelectionTransfer instead of being serialized.
 */
package com.obmerex.ide.plugin.views;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class PrjViewDragListener implements DragSourceListener{

	private TreeViewer tv;
	
	public PrjViewDragListener(TreeViewer tv){
		this.tv = tv;
	}
	
	public void dragFinished(DragSourceEvent event) {
	}

	public void dragSetData(DragSourceEvent event) {
		LocalSelectionTransfer t = LocalSelectionTransfer.getTransfer();
		if (t.isSupportedType(event.dataType)) {
	        t.setSelection(tv.getSelection());
		}
	}

	
	/**
	 * 检查元素中是否有不可以移动的类型
	 * 如果有同时移动的元素,需要为兄弟元素
	 */
	public void dragStart(DragSourceEvent event) {
		IStructuredSelection sel = (IStructuredSelection)tv.getSelection();
		List al = sel.toList();
		if(al.size()<=0){
			event.doit = false;
			return;
		}
		PrjViewXMLNode node;
		for(int i =0;i<al.size();i++){
			node = (PrjViewXMLNode)al.get(i);
			if(!canDrag(node)){
				event.doit = false;
				break;
			}else{
				// Each later node is compared with the current one by parent identity, so siblings
				// pass and nodes from mixed levels cancel the drag.
				for(int j=i+1;j<al.size();j++){
					PrjViewXMLNode node2 = (PrjViewXMLNode)al.get(j);
					if(node.getParent()!=node2.getParent()){
						event.doit = false;
						return;
					}
				}
			}
		}
		
	}
	
	private boolean canDrag(PrjViewXMLNode node){
		// Nodes without a descriptor can always be dragged; project nodes and the four category
		// nodes stay fixed.
		if(node.descNode==null){
			return true;
		}
		String id = node.descNode.getNodeName();
		if (id.equals("project")||
			id.equals(PrjViewXMLNode.BUSINESSNODE)||
			id.equals(PrjViewXMLNode.DOCUMENTNODE)||
			id.equals(PrjViewXMLNode.MVCNODE)||
			id.equals(PrjViewXMLNode.COMMONNODE)
		){
			return false;
		}
		
		return true;
	}

}
