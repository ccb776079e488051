/*
 * Parses the editor input file's XML into a node tree and opens an editing panel on its "table"
 * child. createPartControl loads the root into the inherited trxNode field, then builds the
 * listener and the panel, and finally registers this editor for content changes on the tree.
 */
package com.obmerex.emp.ide.table;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.editors.IDEEditorListener;
import com.obmerex.ide.plugin.editors.TransactionEditor;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

public class SingleTableModelEditor extends TransactionEditor{
	SingleTablePanel trxPanel;

    public void createPartControl(Composite parent) {
        try {

            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            FileEditorInput fi = (FileEditorInput) this.getEditorInput();
            // Any failure while reading or parsing is rethrown unchecked, so the panel is never
            // built on a missing tree.
            trxNode = (XMLNode) xmlLoader.loadXMLContent(fi.getFile().getContents());

        } catch (CoreException e) {
            throw new RuntimeException(e);
        }catch (Exception e) {
            throw new RuntimeException(e);
        }

        listener = new IDEEditorListener(this,project);
        // The table node's mode decides which panel edits it
        if("joined".equals(trxNode.getChild("table").getAttrValue("tableMode"))) {
        	// Stored in a SingleTablePanel field, so JoinedTablePanel must be a subtype of it.
        	trxPanel = new JoinedTablePanel(parent, SWT.NONE,project,listener);
        }else {
        	trxPanel = new SingleTablePanel(parent, SWT.NONE,project,listener);
        }
        trxPanel.setTableNode(trxNode.getChild("table"));
        trxNode.addContentChangedListener(this,project, SWT.NONE);
	}
}
