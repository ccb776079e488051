/*
 * Declares the XMLNode sources and EditorProfile that an owner hands to its wrappers.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.EditorProfile;

public interface WrapperOwner {
	public XMLNode getDataDictionary();
	public EditorProfile getDataEditorProfile();
	public XMLNode getCommonServiceNode();
	public XMLNode getSelfDefineNode();
}
