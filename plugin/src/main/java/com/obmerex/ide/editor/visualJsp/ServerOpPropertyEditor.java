/*
 * Property editor that restricts a string property to a list of allowed values when the list is
 * non-empty, and accepts any text when the list is empty. getTags hands the same list out as the
 * choices.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;

import java.util.Vector;

public class ServerOpPropertyEditor extends PropertyEditorSuport {
    private Vector valueList = new Vector(20);

    public ServerOpPropertyEditor() {

    }

    public void setValueList(Vector valueList) {
        this.valueList = valueList;
    }

    public void setAsText(String text) throws IllegalArgumentException {
        // An empty list means there is no restriction.
        if( valueList.size() == 0 ) {
            setValue(text);
            return;
        }
        // Text that matches no entry is ignored without an error, so the previous value stays.
        for (int i = 0; i < valueList.size(); i++) {
            String valueStr = (String) valueList.elementAt(i);
            if (valueStr.equals(text)) {
                setValue(text);
                break;
            }
        }
    }

    private void setValue(String value) {
        super.setValue(value);
    }

    public String getAsText() {
        Object value = super.getValue();
        if (value == null)
            return null;
        return value.toString();
    }

    public String[] getTags() {
        int size = valueList.size();
        String[] tags = new String[size];

        // Entries must be Strings, or the cast throws ClassCastException.
        for (int i = 0; i < size; i++) {
            tags[i] = (String) valueList.elementAt(i);
        }

        return tags;
    }

    public void setEditingWrapper(Wrapper wrapper) {
        super.setEditingWrapper(wrapper);
        Object owner = wrapper.getWrapperOwner();
        if (owner instanceof VisualJSPFramePanel) {
            VisualJSPFramePanel visualPanel = (VisualJSPFramePanel) owner;
            // Replaces a null list only when the edited wrapper belongs to a VisualJSPFramePanel;
            // setAsText and getTags need a non-null list.
            if (valueList == null)
                valueList = new Vector();
        }
    }
}
