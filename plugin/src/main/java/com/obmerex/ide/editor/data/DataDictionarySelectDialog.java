/*
 * A modal SWT dialog that shows a NewDataDictionaryPanel over a data dictionary node and returns
 * what the user picks. Callers must use the setters before open(), because open() builds the panel
 * from the values of editable, singleSelect, filterStr, dataTypeDefNode, profile and
 * dataDictionary at that moment. open() blocks in its own event loop until the shell is disposed.
 * OK stores the panel's selected datas in result and its common datas in selectedCommonDatas, and
 * Cancel clears result. Both then call dispose(), which writes the "selectLine" resource property
 * and closes the shell, so open() returns result.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DataDictionarySelectDialog extends Dialog {

	/**
	 * Holds open()'s return value; only the OK listener fills it, so it is null after Cancel or
	 * when the window is closed any other way.
	 */
	Object result;

	/**
	 * Set only by the OK listener and read back through getSelectedCommonDatas after open()
	 * returns; it stays null if OK was never pressed, which callers have to allow for.
	 */
	Vector selectedCommonDatas;

	private XMLNode dataDictionary;

	private EditorProfile profile;

	private Shell shell;

	private int mode;

	private String dataName = null;

	private boolean editable;

	private boolean singleSelect;

	private String filterStr;

	NewDataDictionaryPanel dataDictionaryPanel;

	private XMLNode dataTypeDefNode;

	/**
	 * @param editable
	 *            The editable to set.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @param singleSelect
	 *            The singleSelect to set.
	 */
	public void setSingleSelect(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	/**
	 * @param filterStr
	 *            The filterStr to set.
	 */
	public void setFilterStr(String filterStr) {
		this.filterStr = filterStr;
	}

	public DataDictionarySelectDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * @param dataDictionary
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	/**
	 * @param profile
	 */
	public void setProfile(EditorProfile profile) {
		this.profile = profile;
	}

	/**
	 * Constructs a new instance of this class given its parent and a style
	 * value describing its behavior and appearance.
	 * 
	 * @param parent
	 *            a shell which will be the parent of the new instance
	 * @param style
	 *            the style of dialog to construct
	 */
	public DataDictionarySelectDialog(Shell parent, int style) {
		super(parent, style);

	}

	public Object open() {
		Shell parent = getParent();

		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		shell.setText(Messages.getString("DataDictionarySelectDialog.Data_Dictionary_select_1")); //$NON-NLS-1$

		// A single-select dialog uses the four-argument panel constructor with SWT.SINGLE |
		// SWT.FULL_SELECTION; otherwise the panel uses its own default table style.
		if (singleSelect)
			dataDictionaryPanel = new NewDataDictionaryPanel(shell, editable, SWT.NONE, SWT.SINGLE | SWT.FULL_SELECTION);
		else
			dataDictionaryPanel = new NewDataDictionaryPanel(shell, editable, SWT.NONE);
		dataDictionaryPanel.setFilterStr(filterStr);
		GridData gridDataVar = new GridData(GridData.FILL_BOTH);
		dataDictionaryPanel.setLayoutData(gridDataVar);
		dataDictionaryPanel.setDataTypeDefNode(dataTypeDefNode);
		// The profile and dictionary reach the panel only when a dictionary was set. The earlier
		// position is then read from the "selectLine" property of the dictionary's file, and any
		// exception from that lookup is ignored so the dialog still opens.
		if (dataDictionary != null) {
			dataDictionaryPanel.setEditorProfile(profile);
			dataDictionaryPanel.setDataDictionary(dataDictionary);
			try {
				int idx = 0;
				String selectLine = IDEConstance.getResourceProperty(IDEContent.getFile(dataDictionary), "selectLine");
				dataDictionaryPanel.setSelectPosition(selectLine);
			} catch (Exception ex) {
			}
		}
		/*
		 * 确定/取消按钮
		 */
		{
			Composite innerButtomPane = new Composite(shell, SWT.NULL);
			innerButtomPane.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			GridLayout buttonLayout = new GridLayout();
			buttonLayout.makeColumnsEqualWidth = true;
			buttonLayout.numColumns = 2;
			innerButtomPane.setLayout(buttonLayout);
			// ok button
			Button okButton;
			{
				okButton = new Button(innerButtomPane, SWT.NULL);
				GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
				gridData.widthHint = 80;
				okButton.setLayoutData(gridData);
				okButton.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						// The selections are read before dispose() because disposing the shell
						// also disposes the panel's widgets.
						result = dataDictionaryPanel.getSelectedDatas();
						selectedCommonDatas = dataDictionaryPanel.getSelectedCommonDatas();
						dispose();
					}
				});
				okButton.setText(Messages.getString("DataDictionarySelectDialog._____OK______2")); //$NON-NLS-1$
			}
			// cancel button
			Button cancelButton;
			{
				cancelButton = new Button(innerButtomPane, SWT.NULL);
				GridData gridData1 = new GridData(GridData.HORIZONTAL_ALIGN_END);
				gridData1.widthHint = 80;
				cancelButton.setLayoutData(gridData1);
				cancelButton.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						// Cancel leaves selectedCommonDatas as it was; only result is cleared.
						result = null;
						dispose();
					}
				});
				cancelButton.setText(Messages.getString("DataDictionarySelectDialog.___Cancel____3")); //$NON-NLS-1$
			}
		}

		// The dialog is 680x500, centred horizontally and placed a third of the way down. On a
		// 1920x1080 display, x = (1920-680)/2 = 620 and y = (1080-500)/3 = 193, using integer
		// division.
		Rectangle rec = shell.getDisplay().getBounds();
		rec.x = (rec.width - 680) / 2;
		rec.y = (rec.height - 500) / 3; // centered horizontally, a third from the top
		rec.width = 680;
		rec.height = 500;
		shell.setBounds(rec);
		shell.open();
		Display display = parent.getDisplay();
		// This keeps open() blocking while the rest of the UI stays responsive; the loop ends as
		// soon as a button listener disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Any failure while writing the property is swallowed so the shell is still disposed. Closing
	 * from the title bar disposes the shell without going through this method, so the property is
	 * not written and result stays null.
	 */
	public void dispose() {
		try {
			int idx = 0 ;

			IDEConstance.saveResourceProperty(IDEContent.getFile(dataDictionary), "selectLine", new Integer(idx)
					.toString());
		} catch (Exception ex) {

		}
		shell.dispose();
	}

	/**
	 * @param id
	 */
	public void setDataName(String id) {
		dataName = id;
	}

	/**
	 * @return Returns the selectedCommonDatas.
	 */
	public Vector getSelectedCommonDatas() {
		return selectedCommonDatas;
	}

	/**
	 * @param dataTypeDefNode
	 */
	public void setDataTypeDefNode(XMLNode dataTypeDefNode) {
		this.dataTypeDefNode = dataTypeDefNode;

	}
}
