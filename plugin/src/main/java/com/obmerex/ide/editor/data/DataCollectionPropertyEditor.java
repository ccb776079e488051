/*
 * A property editor that edits a value through a NewDataDictionaryPanel filtered to dataCollection
 * entries. The panel is fed the owning wrapper's editor profile and data dictionary. getValue
 * writes the id of the selected collection back through setValue. Until getCustomEditor has built
 * the panel, getValue returns only the stored value.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DataCollectionPropertyEditor extends PropertyEditorSuport {
	private NewDataDictionaryPanel editorPanel = null;
	public boolean isCustomEditor(){
		return true;
	}
	public Composite getCustomEditor(Composite parent){
		editorPanel= new NewDataDictionaryPanel(parent, false, SWT.NONE, SWT.FULL_SELECTION | SWT.SINGLE);
		editorPanel.setFilterStr("dataCollection;");
		Wrapper wrapper = getEditingWrapper();
		if(wrapper!=null && wrapper.getWrapperOwner()!=null){
			editorPanel.setEditorProfile(wrapper.getWrapperOwner().getDataEditorProfile());
			editorPanel.setDataDictionary(wrapper.getWrapperOwner().getDataDictionary());
		}
		return editorPanel;
	}
	public Object getValue() {
		if(editorPanel!=null){
			Vector datas = editorPanel.getSelectedDatas();
			if(datas==null||datas.size()==0)
				return super.getValue();
			XMLNode node = null;
			int idx = 0;
			// Picks the first selected node that is not a text node.
			while (idx<datas.size()){
				XMLNode aNode = (XMLNode)datas.elementAt(idx++);
				if(!"#text".equals(aNode.getNodeName())){
					node = aNode;
					break;
				}
			}
			// Any selection other than a dataCollection leaves the stored value unchanged.
			if(!node.getNodeName().equals("dataCollection"))
				return super.getValue();
			String value =node.getAttrValue("id");
			setValue(value);
		}
		return super.getValue();
	}

}
