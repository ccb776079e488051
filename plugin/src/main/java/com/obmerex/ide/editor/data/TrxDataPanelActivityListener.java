/*
 * Callback receiving the XML data node of an activated item.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;

public interface TrxDataPanelActivityListener {
	public void itemActivated(XMLNode dataNode);
}
