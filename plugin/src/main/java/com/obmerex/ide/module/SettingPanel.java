/*
 * Builds an SWT form for one project's settings and keeps it in step with a settings XMLNode.
 * setPrjSettingNode stores the node and copies its property values into the check boxes, text
 * fields and version combo. performOk writes the widget state back into that same node, and
 * performDefaults reloads the widgets from it. The "Set DB Access" button opens a connection
 * dialog on the node's "dbAccess" child, creating that child first if it is absent.
 * setPrjSettingNode must run before performOk, performDefaults or a button press, because each of
 * these dereferences prjSettingNode.
 */
package com.obmerex.ide.module;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.jdbc.DBConnectionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SettingPanel extends Composite{

	private Combo combo;
	/**
	 * The settings node that the reads and writes work on, set by setPrjSettingNode; it stays null
	 * until that call.
	 */
	XMLNode prjSettingNode;

	private Text javaSrcPathText;
	private Text webcontentPathText;
	private Text jspEncodeText;
	private Text xmlEncodeText;
	private Button manualSetXMLEncodeButton;
	private Button manualSetJSPEncodeButton;
	private Button autoDeployButton;
	private Button ConsoleUnableButton;

	public SettingPanel(Composite parent,int style){
		super(parent,style);
		this.setLayout(new GridLayout());

		Group encodeGroup = new Group(this,SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		encodeGroup.setLayout(gridLayout);
		encodeGroup.setText("Encode");
		encodeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));

		manualSetXMLEncodeButton = new Button(encodeGroup,SWT.CHECK);
		manualSetXMLEncodeButton.setText("Use");

		Label xmlEncodingLabel = new Label(encodeGroup,SWT.NULL);
		xmlEncodingLabel.setText("XML Encoding");

		xmlEncodeText = new Text(encodeGroup,SWT.BORDER);
		xmlEncodeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));

		manualSetJSPEncodeButton = new Button(encodeGroup,SWT.CHECK);
		manualSetJSPEncodeButton.setText("Use");

		Label jspEncodingLabel = new Label(encodeGroup,SWT.NULL);
		jspEncodingLabel.setText("JSP Encoding");

		jspEncodeText = new Text(encodeGroup,SWT.BORDER);
		jspEncodeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));

		Group pathGroup = new Group(this,SWT.NULL);
		pathGroup.setText("Path");
		pathGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		pathGroup.setLayout(gridLayout_1);

		Label webcontentPathLabel = new Label(pathGroup,SWT.NULL);
		webcontentPathLabel.setText("WebContent Path:");

		webcontentPathText = new Text(pathGroup,SWT.BORDER);
		// Both path fields are shown read-only; performOk still writes their current text back to
		// the node.
		webcontentPathText.setEnabled(false);
		webcontentPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));

		Label javaSrcPathLabel = new Label(pathGroup,SWT.NULL);
		javaSrcPathLabel.setText("Java Src Path:");

		javaSrcPathText = new Text(pathGroup,SWT.BORDER);
		javaSrcPathText.setEnabled(false);
		javaSrcPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));

		Group dbAccessGroup = new Group(this,SWT.NULL);
		dbAccessGroup.setText("DB Access");
		dbAccessGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		dbAccessGroup.setLayout(new GridLayout());

		Button setDbAccessButton = new Button(dbAccessGroup,SWT.NULL);
		setDbAccessButton.setText("Set DB Access");
		setDbAccessButton.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e){
				DBConnectionDialog dbConnectionDialog = new DBConnectionDialog(SettingPanel.this.getShell(),SWT.NULL);

				// The dialog edits the "dbAccess" child in place, so a node created here is
				// attached to the settings tree before the dialog opens and survives even if the
				// dialog is cancelled.
				XMLNode dbAccessNode = SettingPanel.this.prjSettingNode.findChild("dbAccess");
				if(dbAccessNode == null){
					dbAccessNode = new XMLNode("dbAccess");
					SettingPanel.this.prjSettingNode.add(dbAccessNode);
				}
				dbConnectionDialog.setDBAccessNode(dbAccessNode);
				dbConnectionDialog.open();
			}

		});

		Group settingGroup = new Group(this,SWT.NULL);
		settingGroup.setText("Setting");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL| GridData.VERTICAL_ALIGN_CENTER);
		// A fixed height hint sizes this group for its two check boxes instead of letting the grid
		// compute a height.
		gridData.heightHint = 48;
		settingGroup.setLayoutData(gridData);

		GridLayout gridLayout_2 = new GridLayout();
		settingGroup.setLayout(gridLayout_2);

		autoDeployButton = new Button(settingGroup,SWT.CHECK);
		autoDeployButton.setLayoutData(new GridData());
		autoDeployButton.setText("Auto deploy");

		ConsoleUnableButton = new Button(settingGroup,SWT.CHECK);
		ConsoleUnableButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		ConsoleUnableButton.setText("Console Enable");

		Group compileGroup = new Group(this, SWT.NONE);
		compileGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL| GridData.VERTICAL_ALIGN_CENTER));
		compileGroup.setText("Compile");
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 2;
		compileGroup.setLayout(gridLayout1);

		Label label = new Label(compileGroup, SWT.NONE);
		label.setText("编译版本");

		combo = new Combo(compileGroup,SWT.NONE);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// The combo is editable (SWT.NONE), so its text may be a value other than the two listed
		// items; setPrjSettingNode can set any stored version string.
		combo.setItems(new String[]{"1.1","2.1"});
	}

	public void dispose(){
		super.dispose();
	}

	protected void checkSubclass(){
		//Disable the check that prevents subclassing of SWT components
		return;
	}

	/**
	 * Each property is looked up by id, and the widget is only touched when a matching node
	 * exists, so widgets for missing properties keep their current state. The compile version is
	 * read from the "PRJVersion" property under the "properties" child, defaulting to "1.1" when
	 * its value is null or empty. Any exception during that lookup, such as from a missing
	 * "properties" child, also leaves "1.1".
	 */
	public void setPrjSettingNode(XMLNode prjSettingNode){
		this.prjSettingNode = prjSettingNode;

		setButton("manualSetXMLEncode", manualSetXMLEncodeButton);
		setButton("manualSetJSPEncode", manualSetJSPEncodeButton);
		// The "autoCompile" property drives the "Auto deploy" check box; performOk writes it back
		// under the same id.
		setButton("autoCompile", autoDeployButton);
		setButton("ConsoleUnable", ConsoleUnableButton);
		setText("XMLEncode", xmlEncodeText);
		setText("JSPEncode", jspEncodeText);
		setText("WebRootPath", webcontentPathText);
		setText("JavaSourcePath", javaSrcPathText);

		try{
			XMLNode prjVersionNode = prjSettingNode.getChild("properties").findChildNode("property", "PRJVersion");
			String version = prjVersionNode.getAttrValue("value");
			if(version == null || version.length()==0){
				version = "1.1";
			}
			combo.setText(version);
		}catch(Exception ex){
			combo.setText("1.1");
		}
	}

	/**
	 * Only the exact string "true" checks the box; "TRUE", "yes" or a missing value attribute all
	 * clear it, but a missing property node leaves it unchanged.
	 */
	private void setButton(String propertyId, Button jbutton){
		XMLNode propertyNode = prjSettingNode.findChildNode(propertyId);
		if(propertyNode != null){
			String propertyValue = propertyNode.getAttrValue("value");
			if(propertyValue != null && propertyValue.equals("true")){
				jbutton.setSelection(true);
			}else{
				jbutton.setSelection(false);
			}
		}
	}

	/**
	 * Null or blank (whitespace-only) values are skipped, so the field keeps whatever text it
	 * already had instead of being cleared.
	 */
	private void setText(String propertyId, Text jtext){
		XMLNode propertyNode = prjSettingNode.findChildNode(propertyId);
		if(propertyNode != null){
			String propertyValue = propertyNode.getAttrValue("value");
			if(propertyValue != null && (propertyValue.trim().length()!=0)){
				jtext.setText(propertyValue);
			}
		}
	}

	/**
	 * Writes every widget back into the settings node under the same property ids that
	 * setPrjSettingNode reads, creating missing property nodes on the way. An exception while
	 * storing the compile version is caught and dropped, so the eight properties written above
	 * remain in the node.
	 */
	public void performOk(){
		setPropertyNode("manualSetXMLEncode", manualSetXMLEncodeButton);
		setPropertyNode("manualSetJSPEncode", manualSetJSPEncodeButton);
		setPropertyNode("autoCompile", autoDeployButton);
		setPropertyNode("ConsoleUnable", ConsoleUnableButton);
		setPropertyNode("XMLEncode", xmlEncodeText);
		setPropertyNode("JSPEncode", jspEncodeText);
		setPropertyNode("WebRootPath", webcontentPathText);
		setPropertyNode("JavaSourcePath",javaSrcPathText);

		try{
			XMLNode propertyNode = prjSettingNode.findChildNode("PRJVersion");
			if(propertyNode == null){
				// A new property node carries its id as an attribute and is appended under the
				// "properties" child, the same shape the other setPropertyNode helpers create.
				propertyNode = new XMLNode("property");
				propertyNode.setAttrValue("id","PRJVersion");
				prjSettingNode.getChild("properties").add(propertyNode);
			}

			String propertyValue = combo.getText();
			propertyNode.setAttrValue("value",propertyValue);
		}catch (Exception ex){

		}
	}

	/**
	 * Stores a check box as the string "true" or "false", which is the format setButton reads
	 * back. A new node is created under the "properties" child when none has this id; if that
	 * child is missing, the exception propagates to performOk.
	 */
	private void setPropertyNode(String propertyId, Button jbutton){

		XMLNode propertyNode = prjSettingNode.findChildNode(propertyId);
		if(propertyNode == null){
			propertyNode = new XMLNode("property");
			propertyNode.setAttrValue("id", propertyId);
			prjSettingNode.getChild("properties").add(propertyNode);
		}

		if(jbutton.getSelection()){
			propertyNode.setAttrValue("value", "true");
		}else{
			propertyNode.setAttrValue("value", "false");
		}

	}

	/**
	 * Stores the field text exactly as typed, including an empty string; setText would later
	 * ignore such a blank value when reloading.
	 */
	private void setPropertyNode(String propertyId, Text jtext){
		XMLNode propertyNode = prjSettingNode.findChildNode(propertyId);
		if(propertyNode == null){
			propertyNode = new XMLNode("property");
			propertyNode.setAttrValue("id", propertyId);
			prjSettingNode.getChild("properties").add(propertyNode);
		}

		String propertyValue = jtext.getText();
		propertyNode.setAttrValue("value", propertyValue);
	}

	/**
	 * Reloads the widgets from the current node rather than from any stored defaults, so it undoes
	 * unsaved widget edits only where the node holds a value; blank text properties leave the
	 * typed text in place.
	 */
	public void performDefaults(){
		setPrjSettingNode(prjSettingNode);
	}
	
	
	
	
}
