/*
 * Property editor that edits a file name through a FileNameEditPanel. getCustomEditor builds a
 * fresh panel and seeds it with the current value and with the root path of the owning Editor.
 * From then on getValue returns the panel's text instead of the stored value.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.Editor;
import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FileNamePropertyEditor extends PropertyEditorSuport {

  private FileNameEditPanel editorPanel = null;  
  private String fileName;

  public FileNamePropertyEditor() {
  }

  public boolean isCustomEditor() {
    return true;
  }

  public Composite getCustomEditor( Composite parent) {

    String curFileName = null;
    
    if ( super.getValue() != null)
        curFileName = super.getValue().toString();
    
    editorPanel = new FileNameEditPanel( parent, SWT.NONE);
    
    String rootPath = null;
    Wrapper wrapper = this.getEditingWrapper();
    // Without an Editor owner the root stays null, so the panel keeps the chosen file's full path.
    if ( wrapper != null &&
    		wrapper.getWrapperOwner() != null &&
    		wrapper.getWrapperOwner() instanceof Editor){
	    Editor editor = (Editor)wrapper.getWrapperOwner();
	    rootPath = editor.getRootPath();
    }
    
    editorPanel.setRootPath( rootPath);
    
    if ( curFileName != null) {
      editorPanel.setFileName( curFileName);
    }
    return editorPanel;
  }

   public Object getValue( ) {
        // Each getCustomEditor call replaces the panel, so only the most recent one is read.
        if ( editorPanel != null)
            return editorPanel.getFileName( );
        return super.getValue( );
  }
 
}
