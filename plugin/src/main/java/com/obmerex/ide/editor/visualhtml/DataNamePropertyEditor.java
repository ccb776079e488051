/*
 * A property editor for choosing a data item by id. It usually builds an HTMLTrxRefOpDataPanel
 * from the "refSrvOp" entries under a "jsps" node, one list of datas per referenced service
 * operation. When a JSP panel has no reachable "jsps" node, it falls back to a
 * NewDataDictionaryPanel filtered to data elements. getValue writes the selection from whichever
 * panel was built back into the property value.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.NewDataDictionaryPanel;
import com.obmerex.ide.editor.visualJsp.VisualJSPFramePanel;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DataNamePropertyEditor extends PropertyEditorSuport {
	private HTMLTrxRefOpDataPanel editorPanel = null;
	private NewDataDictionaryPanel dataPanel = null;
	
	public boolean isCustomEditor() {
		return true;
	}
	public Composite getCustomEditor(Composite parent){
		XMLNode node;
		XMLNode dataDictionary = null;
		String rootPath = ""; //$NON-NLS-1$
		
		Wrapper wrapper = this.getEditingWrapper();
		// Without an edited wrapper there is no editor.
		if(wrapper==null){
			return null;
		}
		WrapperOwner wrapperOwner = wrapper.getWrapperOwner();
		dataDictionary = wrapperOwner.getDataDictionary();
		node = null;
		// In a visual editor frame, the "jsps" node is the nearest ancestor of the edited node,
		// and the root path and dictionary come from that frame.
		if(wrapperOwner instanceof VisualEditorFramePanel){
			node = (XMLNode)wrapper.getWrappedObject();
			if(wrapper.getWrapperOwner() instanceof VisualEditorFramePanel){
				VisualEditorFramePanel vf = (VisualEditorFramePanel)wrapper.getWrapperOwner();
				rootPath = vf.getRootPath();
				dataDictionary = vf.getDataDictionary();
			}
			while(true){
				if("jsps".equals(node.getNodeName())){ //$NON-NLS-1$
					break;
				}
				node = node.getParent();
				if(node==null)break;
			}
		}
		// A JSP panel loads rootPath/htmlTrxFileName and takes its "jsps" child; load errors are
		// swallowed and leave node null, which leads to the dictionary panel.
		if(node==null && wrapperOwner instanceof VisualJSPFramePanel){
			dataDictionary = wrapperOwner.getDataDictionary();
			String htmlTrxFileName = ((VisualJSPFramePanel)wrapperOwner).getHtmlTrxFileName();
			if(htmlTrxFileName!=null){
				try{
					rootPath = ((VisualJSPFramePanel)wrapperOwner).getRootPath();
			        XMLElementObjectMaker maker = new XMLElementObjectMaker();
					XMLLoader loader = new XMLLoader();
					loader.addObjectMaker(maker);
					XMLNode aNode = (XMLNode)loader.loadXMLFile(rootPath+"/"+htmlTrxFileName); //$NON-NLS-1$
					node = aNode.findChild("jsps"); //$NON-NLS-1$
				}catch(Exception e){
					
				}
			}
			if(node==null){
				// Single full-row selection limited by the "dataElement;" filter. editorPanel is
				// cleared so getValue reads from this panel.
				dataPanel = new NewDataDictionaryPanel(parent,false,0,SWT.SINGLE|SWT.FULL_SELECTION);
				dataPanel.setFilterStr("dataElement;"); 
				dataPanel.setEditorProfile(wrapper.getWrapperOwner()
						.getDataEditorProfile());
				dataPanel.setDataDictionary(wrapper.getWrapperOwner()
						.getDataDictionary()); 

				
				Object value = super.getValue();
				editorPanel = null;
				return dataPanel;
			}
		}
		Vector opNames = new Vector(10);
		Vector refDatas = new Vector(10);
		XMLNode aNode;
		XMLNode opNode;
		XMLNode datasNode;
        XMLElementObjectMaker maker = new XMLElementObjectMaker();
		XMLLoader loader = new XMLLoader();
		loader.addObjectMaker(maker);
		// With no "jsps" node, the lists stay empty. Each "refSrvOp" file is loaded from rootPath,
		// and only operations with a "datas" child count. Each one adds trxCode plus "SrvOp" (e.g.
		// "T100" becomes "T100SrvOp") and its datas node at the same index. Files that fail to
		// load are skipped.
		Vector childs = node==null ? new Vector() : node.getChilds();
		for(int i=0;i<childs.size();i++){
			aNode = (XMLNode)childs.elementAt(i);
			if(aNode.getNodeName().equals("refSrvOp")){ //$NON-NLS-1$
				try{
					String fileName = aNode.getAttrValue("fileName"); //$NON-NLS-1$
					fileName = rootPath+"/"+fileName; //$NON-NLS-1$
					opNode = (XMLNode)loader.loadXMLFile(fileName);
					datasNode = opNode.getChild("datas"); //$NON-NLS-1$
					if(datasNode!=null){
						String opCode = opNode.getAttrValue("trxCode"); //$NON-NLS-1$
							opCode +="SrvOp"; //$NON-NLS-1$
						opNames.addElement(opCode);
						refDatas.addElement(datasNode);
					}
				}catch(Exception e){
				}
			}
		}
		
		Object value = super.getValue();
		
		editorPanel = new HTMLTrxRefOpDataPanel(parent,SWT.NONE,opNames,refDatas,dataDictionary);
		editorPanel.setChannelSettings(wrapperOwner.getChannelSettings());
		editorPanel.setDataDictionary(wrapper.getWrapperOwner()
				.getDataDictionary());
		// An existing value is preselected in the operation data panel.
		if(value!=null){
			editorPanel.setSelectedDataID(value.toString());
		}
		return editorPanel;
	}
	public Object getValue() {
		// The dictionary panel supplies the id of the first selected node that is not "#text"; an
		// empty selection clears the value, and a selection of only text nodes leaves it
		// unchanged.
		if(editorPanel!=null){
			String selectedDataID = editorPanel.getSelectedDataID();
			setValue(selectedDataID);
		}else if(dataPanel!=null){
			Vector datas = dataPanel.getSelectedDatas();
			if(datas==null || datas.size()==0){
				setValue(null);
			}else{
				XMLNode dataNode;
				// the first selected node that is not a text node supplies the value
				for(int i=0;i<datas.size();i++){
					dataNode = (XMLNode)datas.elementAt(i);
					if("#text".equals(dataNode.getNodeName())){
						continue;
					}else{
						setValue(dataNode.getAttrValue("id")); //$NON-NLS-1$
						break;
					}
				}
			}
		}
		return super.getValue();
	}
}
