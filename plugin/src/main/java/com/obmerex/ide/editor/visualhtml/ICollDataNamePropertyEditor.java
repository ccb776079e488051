/*
 * Property editor that lets the user pick a data item, choosing its panel by where the edited node
 * sits. Under a jsps ancestor it offers the data of the service operations named by that
 * ancestor's refSrvOp children; elsewhere it offers data collections from the owner's data
 * dictionary. getValue reads the selection back from whichever panel getCustomEditor created.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.NewDataDictionaryPanel;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.swt.widgets.Composite;

public class ICollDataNamePropertyEditor extends PropertyEditorSuport {

	private HTMLTrxRefOpDataPanel editorPanel = null;
	private NewDataDictionaryPanel dataPanel = null;

	public boolean isCustomEditor(){
		return true;
	}
	
	public Composite getCustomEditor(Composite parent){

		XMLNode dataDictionary = null;
		String rootPath = "";
		
		Wrapper wrapper = getEditingWrapper();
		
		// Without a wrapper or owner no panel is built and the current editorPanel field is
		// returned.
		if( wrapper != null && wrapper.getWrapperOwner() != null ){
			XMLNode node = (XMLNode) wrapper.getWrappedObject();
			if (wrapper.getWrapperOwner() instanceof VisualEditorFramePanel) {
				VisualEditorFramePanel vf = (VisualEditorFramePanel) wrapper.getWrapperOwner();
				rootPath = vf.getRootPath();
				dataDictionary = vf.getDataDictionary();
			}
			// Climbs parents to the nearest jsps node, ending at null when there is none.
			while( !"jsps".equals(node.getNodeName()) ){
				node = node.getParent();
				if( node == null )
					break;
			}
			
			if( node == null ){
				dataPanel = new NewDataDictionaryPanel(parent,false,
						0, 65540);
				dataPanel.setFilterStr("dataCollection;");
				dataPanel.setEditorProfile(wrapper.getWrapperOwner().getDataEditorProfile());
				dataPanel.setDataDictionary(wrapper.getWrapperOwner().getDataDictionary());
	
				super.getValue();
				// Cleared so getValue reads from dataPanel rather than from a panel left by an
				// earlier call.
				editorPanel = null;
				return dataPanel;
			}
			
			// get jsps's ref format Op datas
			Vector opNames = new Vector(10);
			Vector refDatas = new Vector(10);
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			XMLLoader loader = new XMLLoader();

			loader.addObjectMaker(maker);
			Vector childs = node.getChilds();
			// Each refSrvOp file is loaded relative to rootPath and kept only when it has a datas
			// child, listed under its trxCode plus SrvOp; a file that fails to load is skipped
			// without stopping the loop.
			for (int i = 0; i < childs.size(); i++) {
				XMLNode aNode = (XMLNode) childs.elementAt(i);
				if (aNode.getNodeName().equals("refSrvOp")) {
					try {
						String fileName = aNode.getAttrValue("fileName");
						fileName = rootPath + "/" + fileName;
						XMLNode opNode = (XMLNode) loader.loadXMLFile(fileName);
						XMLNode datasNode = opNode.getChild("datas");
						if (datasNode != null) {
							String opCode = opNode.getAttrValue("trxCode") +"SrvOp";
							opNames.addElement(opCode);
							refDatas.addElement(datasNode);
						}
					} catch (Exception e) {
					}
				}
			}
			
				Object value = super.getValue();
	
				editorPanel = new HTMLTrxRefOpDataPanel(parent,0,opNames,refDatas,dataDictionary);
	
				// Preselects the stored value so the panel opens on the current choice.
				if( value != null )
					editorPanel.setSelectedDataID(value.toString());
			}

			return editorPanel;
	}
	
	/**
	 * Takes the selection from the active editor panel and stores it as the
	 * property value via setValue before returning it.
	 */
	public Object getValue(){
		
		// editorPanel is checked first because dataPanel is not cleared when the jsps panel is
		// built.
		if( editorPanel != null ){
	
			String selectedDataID = editorPanel.getSelectedDataID();
	
			setValue(selectedDataID);
		}
		else if (dataPanel != null){
			
			Vector datas = dataPanel.getSelectedDatas();
			
			if( datas == null || datas.size() == 0){
				setValue(null);
			}
			else{
				
				// The first selected node that is not text supplies the id; an empty selection
				// stores null.
				for( int i = 0; i < datas.size(); i ++ ){
					XMLNode dataNode = (XMLNode) datas.elementAt(i);
					if( "#text".equals(dataNode.getNodeName()) )
						continue;
					
					setValue( dataNode.getAttrValue("id") );
					break;
				}
			}
		}
		
		return super.getValue();
	}
}
