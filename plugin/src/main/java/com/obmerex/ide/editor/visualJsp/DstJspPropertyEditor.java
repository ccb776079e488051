/*
 * Property editor limited to a list of strings: getTags offers the list as choices, and setAsText
 * accepts only text equal to one of the entries. Entries must be Strings, since both methods cast
 * them.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;

import java.util.Vector;

public class DstJspPropertyEditor extends PropertyEditorSuport {

  private Vector valueList;

  public DstJspPropertyEditor() {
    valueList = new Vector( 20);
  }

  public void setValueList( Vector valueList) {
    this.valueList = valueList;
  }
  
  public void setAsText( String text) throws IllegalArgumentException {    
    for ( int i = 0; i < valueList.size(); i++) {
      String valueStr = (String)valueList.elementAt( i);
      // Text not in the list, including null, is ignored without an exception, and the current
      // value stays.
      if ( valueStr.equals( text) ){
        setValue( text );
        break;
      }
    }
  }

  private void setValue( String value) {
    super.setValue( value);
  }

  public String getAsText() {
    Object value = super.getValue( );
    if ( value == null)
      return null;
    return value.toString(); 
  }

  public String[] getTags() {
    int size = valueList.size();
    String[] tags = new String[size];
    
    for ( int i=0; i < size; i++) {
      tags[i] = (String)valueList.elementAt( i);
    }
    return tags;
  }

  public void setEditingWrapper( Wrapper wrapper) {
  	super.setEditingWrapper(wrapper);
  	
    Object owner = wrapper.getWrapperOwner();
    if(owner instanceof VisualJSPFramePanel)  {
      VisualJSPFramePanel visualPanel = (VisualJSPFramePanel)owner;
            // Only when the owner is a VisualJSPFramePanel is a null list, for example after
            // setValueList(null), replaced by an empty one, so getTags then returns an empty
            // array.
            if (valueList == null)
                valueList = new Vector();
    }//if
  }//setEditingWrapper
}
