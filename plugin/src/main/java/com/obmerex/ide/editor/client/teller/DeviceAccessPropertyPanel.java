/*
 * Builds a three-column form for one device-access XML node: device type, device ID, output
 * condition, ID formula and a free-text document. setDeviceAccessNode copies the node's attributes
 * into the widgets, and getDeviceAccessNode writes the widget values back into that same node. The
 * Select button opens a passbook, receipt or MSR picker, depending on the selected device type.
 * The two Function buttons open a function picker and insert its result into their text field. The
 * definition nodes and function profile are only held so they can be passed to those pickers, so
 * they should be set before the buttons are used.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.function.FunctionSelectDialog;
import com.obmerex.ide.editor.teller.msr.MSRSelectDialog;
import com.obmerex.ide.editor.teller.passbook.PassbookSelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DeviceAccessPropertyPanel extends Composite {
	private Text documentText;
	private Text deviceFormulaText;
	private Text outputConditionText;
	private Text deviceIDText;
	private Combo deviceTypeCombo;
	private XMLNode deviceAccessNode;
	private XMLNode passbookDefNode;
	private XMLNode msrDefNode;
	private XMLNode receiptDefNode;
	private EditorProfile functionProfile;
	private XMLNode functionNode;
	/**
	 * Builds the device access property form.
	 */
	public DeviceAccessPropertyPanel(Composite parent, int style) {
		super(parent, style);
		// Each row is a label, a field and a button. The type combo spans two columns and the
		// document text spans all three, so the grid stays aligned.
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		setLayout(gridLayout);

		final Label label = new Label(this, SWT.NONE);
		label.setText(Messages.getString("DeviceAccessPropertyPanel.deviceType")); //$NON-NLS-1$

		deviceTypeCombo = new Combo(this, SWT.NONE);
		// The combo positions 0 to 3 must match the order of the types array in
		// getDeviceAccessNode and the indexes used in setDeviceAccessNode and selectDeviceId.
		// Reordering the combo entries would store the wrong type.
		deviceTypeCombo.add(Messages.getString("DeviceAccessPropertyPanel.passbookCover"),0); //$NON-NLS-1$
		deviceTypeCombo.add(Messages.getString("DeviceAccessPropertyPanel.passbookLine"),1);
		deviceTypeCombo.add(Messages.getString("DeviceAccessPropertyPanel.receipt"),2);
		deviceTypeCombo.add(Messages.getString("DeviceAccessPropertyPanel.MSR"),3);
		
		final GridData gd = new GridData();
		gd.widthHint = 142;
		gd.horizontalSpan = 2;
		deviceTypeCombo.setLayoutData(gd);
		
		
		final Label label_1 = new Label(this, SWT.NONE);
		label_1.setText(Messages.getString("DeviceAccessPropertyPanel.deviceId")); //$NON-NLS-1$

		deviceIDText = new Text(this, SWT.BORDER);
		deviceIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Button button = new Button(this, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				selectDeviceId();
			}
		});
		final GridData gd1 = new GridData();
		gd1.widthHint = 80;
		button.setLayoutData(gd1);
		button.setText(Messages.getString("DeviceAccessPropertyPanel.select")); //$NON-NLS-1$

		final Label label_2 = new Label(this, SWT.NONE);
		label_2.setLayoutData(new GridData());
		label_2.setText(Messages.getString("DeviceAccessPropertyPanel.outputCondition")); //$NON-NLS-1$

		outputConditionText = new Text(this, SWT.BORDER);
		outputConditionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Button button_1 = new Button(this, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				editOutputConditionFormula();
			}
		});
		final GridData gd2 = new GridData();
		gd2.widthHint = 80;
		button_1.setLayoutData(gd2);
		button_1.setText(Messages.getString("DeviceAccessPropertyPanel.function")); //$NON-NLS-1$

		final Label label_3 = new Label(this, SWT.NONE);
		label_3.setText(Messages.getString("DeviceAccessPropertyPanel.idFormula")); //$NON-NLS-1$

		deviceFormulaText = new Text(this, SWT.BORDER);
		deviceFormulaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Button button_2 = new Button(this, SWT.NONE);
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				editDeviceIdFormula();
			}
		});
		final GridData gd3 = new GridData();
		gd3.widthHint = 80;
		button_2.setLayoutData(gd3);
		button_2.setText(Messages.getString("DeviceAccessPropertyPanel.function")); //$NON-NLS-1$

		final Label label_4 = new Label(this, SWT.NONE);
		label_4.setText(Messages.getString("DeviceAccessPropertyPanel.document")); //$NON-NLS-1$

		// The document field is the only multi-line field, with a fixed 55-pixel height hint and
		// scroll bars for longer text.
		documentText = new Text(this, SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL|SWT.MULTI);
		final GridData gd4=new GridData(GridData.FILL_HORIZONTAL);
		gd4.heightHint=55;
		gd4.widthHint=137;
		gd4.horizontalSpan=3;
		documentText.setLayoutData(gd4);

	}

	/**
	 * Chooses the picker from the combo position: 0 and 1 both use the passbook picker, 2 the
	 * receipt picker and 3 the MSR picker. With no selection (-1) nothing opens. A null result
	 * from the picker, such as on cancel, leaves the current ID unchanged.
	 */
	final void selectDeviceId() {
		int idx = deviceTypeCombo.getSelectionIndex();
		if (idx == 0 ||idx==1) {
			PassbookSelectDialog dlg=new PassbookSelectDialog(getShell(),SWT.NONE);
			dlg.setPassbookDefNode(passbookDefNode);
			String deviceId=(String)dlg.open();
			if(deviceId!=null){
				deviceIDText.setText(deviceId);
			}
			
		}else if(idx==2){
			ReceiptSelectDialog dlg=new ReceiptSelectDialog(getShell(),SWT.NONE);
			dlg.setReceiptDefNode(receiptDefNode);
			String deviceId=(String)dlg.open();
			if(deviceId!=null){
				deviceIDText.setText(deviceId);
			}
			
		}else if(idx==3){
			MSRSelectDialog dlg=new MSRSelectDialog(getShell(),SWT.NONE);
			dlg.setMsrDefNode(msrDefNode);
			String deviceId=(String)dlg.open();
			if(deviceId!=null){
				deviceIDText.setText(deviceId);
			}
			
		}
	}
	/**
	 * SWT Text.insert puts the chosen function at the caret and replaces any selected text, so a
	 * formula can be built up piece by piece. A null result leaves the field unchanged.
	 */
	final void editOutputConditionFormula(){
		FunctionSelectDialog dlg=new FunctionSelectDialog(getShell(),SWT.NONE);
		dlg.setProfile(functionProfile);
		dlg.setFunctionNode(functionNode);
		String functionStr=(String)dlg.open();
		if(functionStr!=null){
			outputConditionText.insert(functionStr);
		}
		
	}
	/**
	 * Works like editOutputConditionFormula, but inserts the chosen function into the device ID
	 * formula field.
	 */
	final void editDeviceIdFormula(){
		FunctionSelectDialog dlg=new FunctionSelectDialog(getShell(),SWT.NONE);
		dlg.setProfile(functionProfile);
		dlg.setFunctionNode(functionNode);
		String functionStr=(String)dlg.open();
		if(functionStr!=null){
			deviceFormulaText.insert(functionStr);		
		}
	}
	/**
	 * The node must not be null. An unrecognised or missing type leaves the combo selection
	 * unchanged, and a missing attribute or document leaves its field as it is rather than
	 * clearing it.
	 */
	public void setDeviceAccessNode(XMLNode node){
		deviceAccessNode = node;
		if(deviceAccessNode.getAttrValue("type") !=null){
			String type = deviceAccessNode.getAttrValue("type");
			if("passbookCover".equals(type)){
				deviceTypeCombo.select(0);
			}else if("passbookLine".equals(type)){
				deviceTypeCombo.select(1);
			}else if("receipt".equals(type)){
				deviceTypeCombo.select(2);				
			}else if("MSR".equals(type)){
				deviceTypeCombo.select(3);				
			}
		}
		
		if(deviceAccessNode.getAttrValue("refId")!=null){
			deviceIDText.setText(deviceAccessNode.getAttrValue("refId"));
		}
		
		if(deviceAccessNode.getAttrValue("condition") !=null){
			outputConditionText.setText(deviceAccessNode.getAttrValue("condition"));
		}
		
		if(deviceAccessNode.getAttrValue("deviceIDFormula") !=null){
			deviceFormulaText.setText(deviceAccessNode.getAttrValue("deviceIDFormula"));
		}
		if(deviceAccessNode.getDocument()!=null ){
			
			documentText.setText(deviceAccessNode.getDocument());
		}
	}
	/**
	 * Converts the combo position back to a type string. For example, index 3 gives "MSR", and no
	 * selection (-1, such as text typed into the editable combo) gives "receipt". All four
	 * attributes and the document are overwritten, so empty fields are stored as empty strings.
	 */
	public XMLNode getDeviceAccessNode(){
		String[] types=new String[]{"passbookCover","passbookLine","receipt","MSR"};
		String type="receipt";
		if(deviceTypeCombo.getSelectionIndex()!=-1){
			type=types[deviceTypeCombo.getSelectionIndex()];
		}
		deviceAccessNode.setAttrValue("type", type);
		deviceAccessNode.setAttrValue("refId", deviceIDText.getText());
		deviceAccessNode.setAttrValue("condition", outputConditionText.getText());
		deviceAccessNode.setAttrValue("deviceIDFormula", deviceFormulaText.getText());
		deviceAccessNode.setDocument(documentText.getText());
		return deviceAccessNode;
	}
	/**
	 * The definition nodes are not shown in the form; they are only passed to the pickers in
	 * selectDeviceId.
	 */
	public void setMsrDefNode(XMLNode msrDefNode) {
		this.msrDefNode = msrDefNode;
	}
	public void setPassbookDefNode(XMLNode passbookDefNode) {
		this.passbookDefNode = passbookDefNode;
	}
	/**
	 * Overriden checkSubclass to allow Composite subclassing
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Only delegates to Composite.dispose; the XML nodes held here are not released or changed.
	 */
	public void dispose(){
		super.dispose();
	}
	public void setFunctionNode(XMLNode functionNode) {
		this.functionNode = functionNode;
	}
	/**
	 * The profile and function node are passed to both formula pickers.
	 */
	public void setFunctionProfile(EditorProfile functionProfile) {
		this.functionProfile = functionProfile;
	}
	public void setReceiptDefNode(XMLNode node) {
		receiptDefNode = node;
		
	}
}
