/*
 * A property editor for a CSS class attribute inside a JSP definition. It finds the nearest "jsp"
 * node at or above the edited node and reads its "CSSFile" attribute. It then opens a
 * CSSStyleSelectPanel listing the classes in that file. getValue returns the panel's choice once
 * the panel exists.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CSSStylePropertyEditor extends PropertyEditorSuport {
	private CSSStyleSelectPanel editorPanel = null;
	
	
	
	public boolean isCustomEditor() {
		return true;
	}
	public Composite getCustomEditor(Composite parent){
		editorPanel = new CSSStyleSelectPanel(parent,SWT.NONE);
		XMLNode node;
		String rootPath = ""; //$NON-NLS-1$
		String fileName;
		Wrapper wrapper = this.getEditingWrapper();
		// Without a wrapper or owner, the panel shows only the current value and lists no classes.
		if(wrapper!=null && wrapper.getWrapperOwner()!=null){
			node = (XMLNode)wrapper.getWrappedObject();
			if(wrapper.getWrapperOwner() instanceof VisualEditorFramePanel){
				VisualEditorFramePanel vf = (VisualEditorFramePanel)wrapper.getWrapperOwner();
				rootPath = vf.getRootPath();
			}

			// Walks up from the edited node itself to the nearest "jsp" ancestor; if none exists,
			// no editor is returned.
			while(true){
				if("jsp".equals(node.getNodeName())){ //$NON-NLS-1$
					break;
				}
				node = node.getParent();
				if(node==null)break;
			}
			if(node==null){
				return null;
			}
			fileName = node.getAttrValue("CSSFile"); //$NON-NLS-1$
			if(fileName == null){
				MessageDialog.openWarning(parent.getShell(), Messages.getString("CSSStylePropertyEditor.Warrning_3"), Messages.getString("CSSStylePropertyEditor.Please_set_up_the_JSP__s_CSSFile_attributes_first_!_4")); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			// For example, rootPath "/proj" and CSSFile "css/a.css" give "/proj/css/a.css". When
			// the owner is not a VisualEditorFramePanel, rootPath stays empty and the path becomes
			// "/css/a.css".
			editorPanel.setCSSFileName(rootPath+"/"+fileName); //$NON-NLS-1$
		}
		editorPanel.setValue(super.getValue());
		return editorPanel;
	}
	public Object getValue() {
		if(editorPanel!=null){
			return editorPanel.getValue();
		}else{
			return super.getValue();	
		}
	}
}
