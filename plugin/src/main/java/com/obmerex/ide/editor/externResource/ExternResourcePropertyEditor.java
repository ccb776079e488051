/*
 * Property editor whose custom editor is an ExternResourcePropertyPanel bound to the
 * external-resource node of the edited wrapper's owner. getAsText works out a value's display text
 * from that node, so getCustomEditor or setEditingWrapper must set it first; until then the raw id
 * is returned.
 */
package com.obmerex.ide.editor.externResource;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ExternResourcePropertyEditor extends PropertyEditorSuport {
	
	private ExternResourcePropertyPanel editorPanel = null;
	private XMLNode externResourceNode;
	
	public boolean isCustomEditor(){
		return true;
	}
	
	public Composite getCustomEditor(Composite parent){
		editorPanel = new ExternResourcePropertyPanel(parent,SWT.NONE);
		
		Wrapper wrapper = getEditingWrapper();
		
		if(wrapper!=null && wrapper.getWrapperOwner()!=null){
			externResourceNode = wrapper.getWrapperOwner().getExternResource();
			editorPanel.setExternResource(externResourceNode);
		}
		
		String str = (String)super.getValue();
		if(str!=null)
			editorPanel.setValue(str);
		
		
		return editorPanel;
	}
	
	
	
	/**
	 * Each call copies the panel's current string into the stored value, so once the panel exists
	 * the property follows it.
	 */
	public Object getValue(){
		if(editorPanel !=null ){
			String str = editorPanel.getValue();
			setValue(str);
		}
		return super.getValue();
	}
	
	/**
	 * get the display text of the resource in the default locale
	 */
	public String getAsText(){
		String value = (String)getValue();
		if(value==null)
			 return value;
		
		// A leading "@" is stripped, so "@title" is looked up as "title".
		if(value.startsWith("@"))
			value = value.substring(1);
		
		if(this.externResourceNode!=null){
			XMLNode node = externResourceNode.findChildNode(value);
			if(node!=null){
				Locale locale = Locale.getDefault();
				String localeStr = locale.toString();
				// Looks for the child of the default locale, for example "en_US", then falls back
				// to the first child, and finally to the id itself.
				XMLNode lanNode = node.findChildNode(localeStr);
				if(lanNode==null)
					lanNode = node.getFirstNode();
				if(lanNode!=null){
					return lanNode.getNodeValue();
				}
			}
		}
		
		return value;
		
	}
	
	public void setEditingWrapper(Wrapper wrapper){
		this.wrapper = wrapper;
		if(wrapper!=null ){
			if(wrapper.getWrapperOwner()!=null){
				externResourceNode = wrapper.getWrapperOwner().getExternResource();
			}
		}
	}
}
