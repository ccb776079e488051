/*
 * Exposes shared XML nodes (data dictionary, data types and their definitions, channel settings,
 * common services, self-defined nodes and external resources) plus a data editor profile.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.EditorProfile;

public interface WrapperOwner {
    
    public XMLNode getDataDictionary();
    
    public XMLNode getDataType();
    
    public XMLNode getDataTypeDef();
    
    public XMLNode getChannelSettings();
    
    public EditorProfile getDataEditorProfile();
    
    public XMLNode getCommonServiceNode();
    
    public XMLNode getSelfDefineNode();
    
    public XMLNode getExternResource();
}
