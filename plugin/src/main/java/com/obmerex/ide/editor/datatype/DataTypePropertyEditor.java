package com.obmerex.ide.editor.datatype;

import com.obmerex.ide.editor.PropertyEditorSuport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Supplies a custom property-editor control for a data type value. getCustomEditor builds a
 * DataTypeDefPanel from the inherited wrapper owner's settings and the current value, and getValue
 * copies the panel's value back before returning it.
 */
public class DataTypePropertyEditor extends PropertyEditorSuport {
	
	
	private DataTypeDefPanel dataTypeDefPanel = null;

	public boolean isCustomEditor()
	{
		return true;
	}

	/**
	 * The getCustomEditor() method should return at Composite containing the
	 * widget(s) used for editing a property value.
	 */
	public Composite getCustomEditor(Composite parent)
	{
		dataTypeDefPanel = new DataTypeDefPanel(parent,SWT.NONE);
		dataTypeDefPanel.setExternResource(wrapper.getWrapperOwner().getExternResource());
		dataTypeDefPanel.setDataDictionary(wrapper.getWrapperOwner().getDataDictionary());
		dataTypeDefPanel.setChannelSettings(wrapper.getWrapperOwner().getChannelSettings());
		dataTypeDefPanel.setDataType(wrapper.getWrapperOwner().getDataType());
		dataTypeDefPanel.setDataTypeDefNode(wrapper.getWrapperOwner().getDataTypeDef());
		// The stored value must be a String or null, otherwise this cast throws
		// ClassCastException.
		dataTypeDefPanel.setValue(((String)super.getValue()));
		return dataTypeDefPanel;
	}

	public Object getValue() {
		// Until getCustomEditor has created the panel, the stored value is returned unchanged.
		if(dataTypeDefPanel != null){
			setValue(dataTypeDefPanel.getValue());
		}
		return super.getValue();
	}
	
}
