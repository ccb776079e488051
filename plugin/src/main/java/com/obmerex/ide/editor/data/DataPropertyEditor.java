/*
 * Property editor that picks a data element as a property value through a dictionary panel.
 * getCustomEditor builds a panel filtered to dataElement entries and, when the edited wrapper has
 * an owner, loads that owner's data profile and dictionary. getValue then reads the panel's
 * selection, stores an id through setValue and returns the superclass value. Before
 * getCustomEditor has run, getValue returns the stored value unchanged.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DataPropertyEditor extends PropertyEditorSuport{
	private NewDataDictionaryPanel editorPanel=null;
	
	public DataPropertyEditor() {
		super();
	}
	public boolean isCustomEditor(){
		return true;
	}
	public Composite getCustomEditor(Composite parent){

		// A new panel replaces editorPanel on each call, so getValue reads the most recently built
		// one.
		editorPanel=new NewDataDictionaryPanel(parent,false,SWT.NONE,SWT.SINGLE | SWT.FULL_SELECTION);
		editorPanel.setFilterStr("dataElement;");
		
		Wrapper wrapper=getEditingWrapper();
		if(wrapper!=null && wrapper.getWrapperOwner()!=null){
			editorPanel.setEditorProfile(wrapper.getWrapperOwner().getDataEditorProfile());
			editorPanel.setDataDictionary(wrapper.getWrapperOwner().getDataDictionary());
		}
		return editorPanel;
	}	
	
	/** Takes the id of the first selected data element, or else the refId of the first selected common data, as the value. */	
	public Object getValue(){

		if(editorPanel!=null){
			// Selected data elements take priority; common data is consulted only when this vector
			// is null or empty.
			Vector selNodes=editorPanel.getSelectedDatas();
			
			if(selNodes!=null && selNodes.size()!=0){
				for(int i=0;i<selNodes.size();i++){
		       		XMLNode aNode=(XMLNode)selNodes.elementAt(i);
		       		// Text nodes are skipped, so the first real element supplies the value; if
		       		// every entry is text, setValue is never called and the previous value is
		       		// returned.
		       		if("#text".equals(aNode.getNodeName()))
		       			continue;
		       		if(aNode.getParent()==null){}
	
		       		setValue(aNode.getAttrValue("id"));
		       		break;
				}		
			} else {
			
				selNodes=editorPanel.getSelectedCommonDatas();
				// Only a null common-data vector returns null; an empty one falls through to the
				// previously stored value.
				if(selNodes==null)
					return null;
				
				for(int i=0;i<selNodes.size();i++){
		       		XMLNode aNode=(XMLNode)selNodes.elementAt(i);
		       		if("#text".equals(aNode.getNodeName()))
		       			continue;
	       			
					// Common data entries supply refId rather than id.
					setValue(aNode.getAttrValue("refId"));
					break;
				}
			}
		}
		return super.getValue();	
	}
}
