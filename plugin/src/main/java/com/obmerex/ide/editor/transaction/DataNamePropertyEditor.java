/*
 * Provides a custom property editor for picking a data element name, choosing one of two panels
 * according to the owning wrapper. With no self-defined node it shows a single-selection
 * dictionary panel limited to data elements. Otherwise it shows a transaction reference panel
 * built from that node's "datas" child, the data dictionary and the channel settings, with the
 * current value preselected. getValue then reads the selection from whichever panel exists,
 * checking the reference panel first.
 */
package com.obmerex.ide.editor.transaction;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.NewDataDictionaryPanel;
import com.obmerex.ide.editor.data.TrxRefDataPanel;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 弹出交易引用的筛选框编辑器
 */
public class DataNamePropertyEditor extends PropertyEditorSuport {

	private TrxRefDataPanel editorPanel = null;

	private NewDataDictionaryPanel dictionaryPanel = null;

	/**
	 * 都使用自定义编辑器 return true
	 */
	public boolean isCustomEditor() {
		return true;
	}

	public Composite getCustomEditor(Composite parent) {

		Wrapper wrapper = this.getEditingWrapper();
		if (wrapper == null || wrapper.getWrapperOwner() == null) {
			return null;
		}
		XMLNode datasNode = null;
		// Without a self-defined node the dictionary panel is used instead of the reference panel.
		if (wrapper.getWrapperOwner().getSelfDefineNode() == null) {
			dictionaryPanel = new NewDataDictionaryPanel(parent, false,
					0, SWT.SINGLE | SWT.FULL_SELECTION);
			dictionaryPanel.setFilterStr("dataElement;");
			if (wrapper != null && wrapper.getWrapperOwner() != null) {
				dictionaryPanel.setEditorProfile(wrapper.getWrapperOwner()
						.getDataEditorProfile());
				dictionaryPanel.setDataDictionary(wrapper.getWrapperOwner()
						.getDataDictionary());
			}
			// Cleared because getValue checks editorPanel first, so a panel left from an earlier
			// call would hide this dictionary panel's selection.
			editorPanel = null;
			return dictionaryPanel;
		} else {
			datasNode = wrapper.getWrapperOwner().getSelfDefineNode().getChild(
					"datas");
		}

		// Calls the superclass directly, since the overridden getValue would read a panel that may
		// remain from an earlier call.
		Object value = super.getValue();

		editorPanel = new TrxRefDataPanel(parent, SWT.NONE);

		editorPanel.setDataDictionary(wrapper.getWrapperOwner()
				.getDataDictionary());

		editorPanel.setChannelSettings(wrapper.getWrapperOwner()
				.getChannelSettings());

		editorPanel.setDataXMLNode(datasNode);
		// A null value leaves the reference panel with nothing preselected.
		if (value != null) {
			editorPanel.setSelectedDataID(value.toString());
		}
		return editorPanel;
	}

	public Object getValue() {
		// dictionaryPanel is not cleared when the reference panel is built, so this check must
		// come first.
		if (editorPanel != null) {
			return editorPanel.getSelectedDataID();
		} else if (this.dictionaryPanel != null) {
			Vector datas = dictionaryPanel.getSelectedDatas();
			// Only the first selected node is used. A plain selection yields its "id" attribute, a
			// common-data selection yields "refId", and no selection in either list yields null.
			if (datas == null || datas.size() == 0) {
				datas = dictionaryPanel.getSelectedCommonDatas();
				if(datas==null || datas.size() == 0){
					return null;
				}
				XMLNode dataNode = (XMLNode) datas.elementAt(0);
				return dataNode.getAttrValue("refId");
			} else {
				XMLNode dataNode = (XMLNode) datas.elementAt(0);
				return dataNode.getAttrValue("id");
			}
		}
		// Reached only when neither panel has been built, giving the value held by the superclass.
		return super.getValue();
	}
}
