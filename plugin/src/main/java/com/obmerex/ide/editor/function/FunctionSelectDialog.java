package com.obmerex.ide.editor.function;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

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

/**
 * Modal dialog for selecting a function from a function definition node.
 */
public class FunctionSelectDialog extends Dialog {
	/**
	 * Only the OK and Cancel buttons assign this. Closing from the title bar leaves whatever value
	 * it already held.
	 */
	Object result;
	private XMLNode functionNode;
	private EditorProfile profile;
	private Shell shell;
	FunctionEditPanel functionPanel;
	/**
	 * @param parent - the parent shell.
	 */
	public FunctionSelectDialog(Shell parent) {		
		this(parent, 0);
    }    
    /**
     * @param parent - the parent shell.
     * @param style - the dialog style.
     */
    public FunctionSelectDialog(Shell parent, int style) {
    	super(parent, style);
    }
	/**
	 * @param node com.obmerex.ide.editor.XMLNode
	 */
	public void setFunctionNode(XMLNode node) {
		functionNode = node;
	}
	/**
	 * @param profile com.obmerex.ide.editorprofile.EditorProfile
	 */
	public void setProfile(EditorProfile profile) {
		this.profile = profile;
	}
	/**
	 * Opens the dialog and blocks until it is closed.
	 * @return the selected function string, or null if cancelled
	 */
	public Object open() {	
		Shell parent = getParent();
		shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.APPLICATION_MODAL );		
		shell.setLayout(new GridLayout());
		shell.setText(Messages.getString("FunctionSelectDialog.Function_selection_1"));
		functionPanel = new FunctionEditPanel(shell, SWT.NULL);
		functionPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The profile and content are applied only when a node was set. With a null node the panel
		// opens empty.
		if(functionNode != null) {
			functionPanel.setEditorProfile(profile);
			functionPanel.setXMLContent(functionNode);
		}
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		Button okButton = new Button(composite, SWT.NONE);
		GridData okData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		okData.widthHint = 80;
		okButton.setLayoutData(okData);
		// keep the selection and close the dialog	
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selection has to be read before dispose(), because the panel's widgets are
				// gone once the shell is disposed.
				result = functionPanel.getSelectedFunctionString();
				dispose();
			}
		});
		okButton.setText(Messages.getString("FunctionSelectDialog.OK_2"));
		Button cancelButton = new Button(composite, SWT.NONE);
		GridData cancelData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		cancelData.widthHint = 80;
		cancelButton.setLayoutData(cancelData);
		// close the dialog without a selection	
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		cancelButton.setText(Messages.getString("FunctionSelectDialog.Cancel_3"));
		// place the dialog on the display
		Rectangle rect = shell.getDisplay().getBounds();
		// The dialog is centred horizontally and sits a third of the way down. On a 1920x1080
		// display, x = (1920-780)/2 = 570 and y = (1080-450)/3 = 210.
		rect.x = (rect.width - 780)/2;
		rect.y = (rect.height - 450)/3;
		rect.width = 780;
		rect.height = 450;
		shell.setBounds(rect);
		shell.open();	
		Display display = parent.getDisplay();
		// This local event loop makes open() block until a button or the title bar close disposes
		// the shell. Only then is result returned.
		while (!shell.isDisposed()) {
			if(!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	/**
	 * Closes the dialog. 
	 */
	public void dispose() {
		shell.dispose();
	}
}
