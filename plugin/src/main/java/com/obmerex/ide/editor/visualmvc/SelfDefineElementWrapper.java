/*
 * Visual wrapper for self-defined MVC nodes: both constructors give it a blue title showing the id
 * attribute labeled "ID: ". It starts no links and accepts incoming links only from
 * ActionElementWrapper elements that share its parent wrapper.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;

/**
 * 自定义可视化MVC元素的外观
 */
public class SelfDefineElementWrapper extends MVCElementWrapper {

	public SelfDefineElementWrapper() {
		this.titleCollor = SWT.COLOR_BLUE;
		this.attrToShow = new String[]{"id"};
		this.attrToShowLabel = new String[]{"ID: "};
	}

	public SelfDefineElementWrapper(VisualElementWrapper pWrapper,
			XMLNode node, EditorProfile profile) {
		super(pWrapper,node,profile);
		this.titleCollor = SWT.COLOR_BLUE;
		this.attrToShow = new String[]{"id"};
		this.attrToShowLabel = new String[]{"ID: "};
	}

	public boolean isCanLinkOut(){
		return false;
	}

	public boolean isCanLinkIn(VisualElementWrapper wrapper){
		if(wrapper.getParentWrapper() != this.getParentWrapper()){
			return false;
		}
		//自定义节点仅仅接受指向自己的Action调度连接
		if(wrapper instanceof ActionElementWrapper ){
			return true;
		}
		return false;
	}
}
