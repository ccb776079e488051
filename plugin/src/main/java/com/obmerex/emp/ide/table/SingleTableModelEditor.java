/*
 * Opens a table-model XML file in an editor whose panel depends on the table's mode.
 * createPartControl parses the file contents into trxNode, then chooses JoinedTablePanel when the
 * table child's tableMode is "joined" and SingleTablePanel otherwise. It hands that panel the
 * table node and registers the editor for content changes.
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

public class SingleTableModelEditor extends TransactionEditor {

	SingleTablePanel trxPanel;
	// SWT Editor Creation
	/**
	 * This method create contents of the editor part
	 */
	public void createPartControl(Composite parent) {
		// Any read or parse failure is rethrown unchecked, so the panel is never built over a node
		// that failed to load.
		try {
			// read XML file and init XMLNode
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			FileEditorInput fi = (FileEditorInput) getEditorInput();
			trxNode = (XMLNode) xmlLoader.loadXMLContent(fi.getFile()
					.getContents());
		} catch (CoreException e) {
			throw new RuntimeException(e);
		} catch (Exception f) {
			throw new RuntimeException(f);
		}
		listener = new IDEEditorListener(this, project);
		// The comparison is exact and case-sensitive; any other value selects SingleTablePanel.
		if ("joined".equals(trxNode.getChild("table").getAttrValue("tableMode"))){
			trxPanel = new JoinedTablePanel(parent, SWT.NONE,
					project,listener);
		}else
			trxPanel = new SingleTablePanel(parent, SWT.NONE,
					project,listener);
		
		trxPanel.setTableNode(trxNode.getChild("table"));
		trxNode.addContentChangedListener(this, project, 0);
	}
}
