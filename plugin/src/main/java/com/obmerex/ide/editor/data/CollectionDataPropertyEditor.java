/*
 * Provides a CollectionDataElementSelectPanel as the custom editor for a property. It works out
 * the collection name from the wrapper being edited, fills the panel from the wrapper owner's data
 * dictionary, and shows the current value as the preselected id.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.widgets.Composite;

public class CollectionDataPropertyEditor extends PropertyEditorSuport {
	private com.obmerex.ide.editor.data.CollectionDataElementSelectPanel editorPanel = null;

	public CollectionDataPropertyEditor() {
		super();
	}

	public boolean isCustomEditor() {
		return true;
	}

	/**
	 * The collection name comes from the wrapper's "iCollName" attribute, then "mapCollName", then
	 * the parent node's "iCollName". It is set before the dictionary so the panel can build its
	 * tree. Without a wrapper or owner, the panel is returned empty.
	 */
	public Composite getCustomEditor(Composite parent) {
		editorPanel = new CollectionDataElementSelectPanel(parent, 0);
		Wrapper wrapper = getEditingWrapper();
		if (wrapper != null) {
			if (wrapper.getWrapperOwner() != null) {
				String iCollName = wrapper.getAttrValue("iCollName");
				if (iCollName == null) {
					iCollName = wrapper.getAttrValue("mapCollName");
				}
				if (iCollName == null) {
					// Assumes the wrapped object is an XMLNode; any other type makes this cast
					// throw.
					XMLNode node = (XMLNode) wrapper.getWrappedObject();
					if (node.getParent() != null) {
						iCollName = node.getParent().getAttrValue("iCollName");
					}
				}
				editorPanel.setCollectionName(iCollName);
				editorPanel.setDataDictionary(wrapper.getWrapperOwner()
						.getDataDictionary());
				if (super.getValue() != null) {
					editorPanel.setSelectedDataID(super.getValue().toString());
				}
			}
		}

		return editorPanel;
	}

	/**
	 * The stored value becomes the panel's dataName once an element row was clicked; otherwise
	 * the existing value is kept.
	 */
	public Object getValue() {
		if (editorPanel != null) {
			// This is null unless an element row was clicked, which keeps the old value when the
			// user only viewed the list.
			String value = editorPanel.getDataName();
			if (value != null) {
				setValue(value);
			}
		}
		return super.getValue();
	}

}
