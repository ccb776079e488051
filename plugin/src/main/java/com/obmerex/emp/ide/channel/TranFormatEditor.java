/*
 * Shows a modal dialog that edits a wrapped XMLNode inside a HostDataPanel, built and run the same
 * way as a blocking OK/Cancel editor with a nested event loop. isChanged reports whether OK set
 * result. When the panel asks for data, getSelectedDatas first offers the data items of a business
 * file named by the bizId attribute on the edited node's parent. If any step of that lookup
 * throws, it falls back to choosing from the project's data dictionary. loadXMLContent parses the
 * business file and turns parse failures into null.
 */
package com.obmerex.emp.ide.channel;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editor.objectEditor.Messages;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editor.transaction.DataSelectDialog;
import com.obmerex.ide.editor.transaction.DataSelector;
import com.obmerex.ide.editor.transaction.HostDataPanel;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TranFormatEditor implements ObjectEditor, ContentChangedListener,
		DataSelector {
	Object result = null;

	Wrapper editWrapper;
	
	/**
	 * Kept so that getSelectedDatas can reach the parent node and read its bizId attribute.
	 */
	XMLNode editNode;

	private boolean changed = false;

	private IProject project;

	Shell shell1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.ide.editor.objectEditor.ObjectEditor#editObject(com.obmerex.ide.editor.Wrapper,
	 *      org.eclipse.swt.widgets.Shell, java.lang.String)
	 */
	public Object editObject(Wrapper wrapper, Shell shell, String title) {
		// This cast runs before any try block, so a wrapped object that is not an XMLNode makes
		// editObject throw before any dialog appears.
		editNode = (XMLNode)wrapper.getWrappedObject();
		editWrapper = wrapper;
		shell1 = new Shell(shell, SWT.APPLICATION_MODAL | SWT.TITLE
				| SWT.BORDER | SWT.CLOSE | SWT.RESIZE);
		GridLayout gridLayout = new GridLayout();
		shell1.setLayout(gridLayout);
		if (title != null) {
			// The title argument only decides whether a caption is set; the caption text itself is
			// fixed.
			shell1.setText("报文定义");
		}

		final HostDataPanel editPanel = new HostDataPanel(shell1, SWT.NONE);
		final GridData gridData_1 = new GridData(GridData.FILL_BOTH);
		editPanel.setLayoutData(gridData_1);
		final Composite composite = new Composite(shell1, SWT.NONE);
		final GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		composite.setLayoutData(gridData);

		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.makeColumnsEqualWidth = true;
		gridLayout_1.numColumns = 2;
		composite.setLayout(gridLayout_1);

		final Button button = new Button(composite, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			// Disposing the shell ends the event loop below, and result is set before the loop
			// checks again because this runs inside readAndDispatch.
			public void widgetSelected(final SelectionEvent evt) {
				shell1.dispose();
				result = editWrapper;
			}
		});
		final GridData gridData_2 = new GridData();
		gridData_2.horizontalAlignment = SWT.END;
		gridData_2.widthHint = 120;
		button.setText(Messages.getString("XMLObjectEditor.OK_1")); //$NON-NLS-1$
		button.setLayoutData(gridData_2);

		final Button button_1 = new Button(composite, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent evt) {
				shell1.dispose();
				result = null;
			}
		});
		button_1.setText(Messages.getString("XMLObjectEditor.Cancel_2")); //$NON-NLS-1$
		final GridData gridData_3 = new GridData();
		gridData_3.horizontalAlignment = SWT.END;
		gridData_3.widthHint = 120;
		button_1.setLayoutData(gridData_3);

		Rectangle rect = shell.getDisplay().getBounds();
		// On a 1920x1080 display this gives x = 660 and y = 200 for the 600x480 dialog, which
		// centres it horizontally and places it a third of the way down.
		rect.x = (rect.width - 600) / 2;
		rect.y = (rect.height - 480) / 3;
		rect.width = 600;
		rect.height = 480;
		shell1.setBounds(rect);
		try {
			// Stored for getSelectedDatas; if this throws, an error dialog is shown and the dialog
			// still opens with whatever the panel received.
			project = wrapper.getElement().getEditorProfile().getProject();
			XMLNode pkgTypeNode = ModuleUtility.getPackageTypeNode(project);
			editPanel.setPkgTypeXMLNode(pkgTypeNode);
			editPanel.setDataDictionary(IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE));
			editPanel.setChannelSettings(IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE));
			// Makes the panel call getSelectedDatas on this instance when data items are
			// requested.
			editPanel.setDataSelector(this);
			editPanel.setHostAccessDataNode((XMLNode) wrapper.getWrappedObject());
		} catch (Exception e) {
			MessageDialog.openError(shell1, "错误", e.toString());
		}

		shell1.open();

		Display display = shell.getDisplay();
		// Blocks the caller until one of the buttons or the close button disposes the shell.
		while (!shell1.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.ide.editor.objectEditor.ObjectEditor#isChanged()
	 */
	public boolean isChanged() {
		// True only when the latest editObject call ended with OK.
		return result != null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.ide.editor.ContentChangedListener#contentChanged(com.obmerex.ide.editor.ContentChangedEvent)
	 */
	public void contentChanged(ContentChangedEvent event) {

	}

	/**
	 * Prefers the data list of the linked business file. Any exception in that path, such as a
	 * missing parent, a missing file, or a null result from loadXMLContent, switches to the data
	 * dictionary chooser instead.
	 */
	public Vector getSelectedDatas() {
		try {
			// Looks up a file of type biz whose identifier is the bizId attribute of the edited
			// node's parent.
			IFile file = IDEContent.getFile(project, editNode.getParent().getAttrValue("bizId"), "biz");
			// loadXMLContent returns null on a parse failure, so the next getChild call throws and
			// triggers the fallback.
			XMLNode bizNode = loadXMLContent(file.getLocation().toOSString());
			DataSelectDialog dlg = new DataSelectDialog(shell1, SWT.NONE);
			// Offers the children of the datas element; if that element is absent, the resulting
			// exception also leads to the fallback.
			dlg.setDatas(bizNode.getChild("datas").getChilds());
			// Dictionary loading errors are swallowed here, so the dialog still opens with only
			// the business file's data.
			try {
				ModuleUtility.getPackageTypeNode(project);
				dlg.setDataDictionary(IDEContent.getSettingNode(project,
						IDEConstance.DATA_DICTIONARY_FILE));
			} catch (Exception e) {
			}
			Vector result = (Vector) dlg.open();
			return result;
		} catch (Exception e){
			// fall back to choosing from the data dictionary
			DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
					shell1, SWT.NONE);
			try {
				ModuleUtility.getPackageTypeNode(project);
				dialog.setProfile(IDEProfile.getEditorProfile(project,
						IDEConstance.DATA_DICTIONARY_PRF));
				dialog.setDataDictionary(IDEContent.getSettingNode(project,
						IDEConstance.DATA_DICTIONARY_FILE));
			} catch (Exception e1) {
				MessageDialog.openError(shell1, "错误", e1.toString());
				return null;
			}
			// Returns null on Cancel or when no dialog could be prepared, after the error dialog
			// above is shown.
			return (Vector) dialog.open();
		}
	}
	
	/**
	 * Parses the file at the given OS path with a loader that builds XMLNode elements, and returns
	 * null instead of throwing when parsing fails.
	 */
	public XMLNode loadXMLContent(String file) {
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		if (xmlLoader == null) {
			xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		}
		try {
			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file);
			return node;
		} catch (Exception e) {

			return null;
		}
	}
}
