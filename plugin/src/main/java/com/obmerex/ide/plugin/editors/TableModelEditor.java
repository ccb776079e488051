/*
 * Uses a TableDefinePanel as the editor's whole body, then takes the table node the panel loaded
 * and registers this editor as a content-change listener on it.
 */
package com.obmerex.ide.plugin.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 表模型编辑器
 */
public class TableModelEditor extends TransactionEditor {

	TableDefinePanel trxPanel;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		listener = new IDEEditorListener(this, project);
		trxPanel = new TableDefinePanel(parent, SWT.NONE, project, listener, getEditorInput());
		
		trxNode = trxPanel.getTableNode();
		trxNode.addContentChangedListener(this, project, 0);
	}

}
