/*
 * Stacks a SQL text entry above a column-mapping panel in a vertical sash, and forwards
 * dictionary, profile and table data to that panel. The panel is built in the constructor, so the
 * setters can be called any time after construction, and getSQLDefineInfo returns what the panel
 * builds from its table rows.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Panel for defining an insert SQL statement and its column mapping.
 */
public class InsertSQLDefinePanel extends SashForm {

	private Text text;

	/**
	 * Keeps a copy here and passes the same node to the child panel, which hands it to its
	 * data-selection dialog.
	 */
	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
		insertUpdateColumnDefinePanel.setDataDictionary(node);
	}
	public void setDataEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
		insertUpdateColumnDefinePanel.setDataEditorProfile(profile);
	}
	/**
	 * The child rebuilds its table rows on each call, discarding the previous rows.
	 */
	public void setTableInfos(TableInfo[] infos) {
		tableInfos = infos;
		insertUpdateColumnDefinePanel.setTableInfos(infos);
	}

	private InsertUpdateColumnDefPanel insertUpdateColumnDefinePanel;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;

	private TableInfo[] tableInfos;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 *            SWT widget parent
	 * @param style
	 *            SWT widget style
	 */
	public InsertSQLDefinePanel(Composite parent, int style) {
		// SWT.VERTICAL is added to whatever style the caller gives, so the two children stack top
		// to bottom.
		super(parent, style | SWT.VERTICAL);

		Composite container = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);

		Label sqlLabel = new Label(container, SWT.NONE);
		sqlLabel.setText(Messages.getString("InsertSQLDefinePanel.SQL_Sting__1")); //$NON-NLS-1$

		text = new Text(container, SWT.BORDER);
        GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
        text.setLayoutData(textGridData);

		insertUpdateColumnDefinePanel = new InsertUpdateColumnDefPanel(this, SWT.NONE);
        GridData panelGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        panelGridData.horizontalSpan = 2;
        insertUpdateColumnDefinePanel.setLayoutData(panelGridData);

		// Gives one weight per sash child, in creation order: the SQL row gets one sixth of the
		// height and the mapping panel five sixths. SashForm rejects an array whose length differs
		// from its child count.
		setWeights(new int[] { 1, 5 });
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public SQLDefineInfo getSQLDefineInfo() {

		// The result comes from the column panel's checked rows.
		return insertUpdateColumnDefinePanel.getSQLDefineInfo();

	}

}
