/*
 * Builds its table through a JFace viewer kept only in a local variable, so after construction the
 * panel holds just the Table itself.
 */
package com.obmerex.emp.ide.table;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Composite filling its parent with a bordered, full-row-select table of two fixed columns: ID and
 * name.
 */
public class TableColumnPanel extends Composite {
	
	private Table table;

	public TableColumnPanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		
		TableViewer tableViewer = new TableViewer(this, SWT.FULL_SELECTION|SWT.BORDER);
		table = tableViewer.getTable();
		
		TableColumn idC = new TableColumn(table, SWT.NONE);
		idC.setWidth(100);
		idC.setText("ID");
		
		TableColumn nameC = new TableColumn(table, SWT.NONE);
		nameC.setWidth(100);
		nameC.setText("名称");
		
		tableViewer.setContentProvider(new ArrayContentProvider());
		// ArrayContentProvider returns no elements for an input that is neither an array nor a
		// collection, so the table starts empty.
		tableViewer.setInput(new Object());
	}
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * An empty body turns off SWT's subclass check, which would otherwise reject this subclass of
	 * Composite.
	 */
	@Override
	protected void checkSubclass() {
		
	}
}
