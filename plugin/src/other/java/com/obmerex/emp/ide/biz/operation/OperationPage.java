/*
 * Wizard page that collects an operation id, name, optional common flow and description. Typing an
 * id checks the operations node for a same-named "operation" child and shows the result in a
 * message label. init stores the project and nodes and fills the flow combo from "flow" children;
 * createControl calls it again because the combo exists only after the controls are built.
 * getOperationInfo validates the fields, showing an error dialog and returning null on the first
 * failure, and otherwise builds an OperationInfo.
 */
package com.obmerex.emp.ide.biz.operation;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OperationPage extends WizardPage {
	private Text descField;
	private Combo commonFlowField;
	private Text opNameField;
	private Text opIdField;


	private IProject project;
	
	/**
	 * 结构中所有的Operation
	 */
	private XMLNode operationNode;
	
	private XMLNode commonFlowNode;
	
	private Label msgLabel;
	
	private OperationInfo info;
	

	public OperationPage() {
		super("wizardPage");
		setTitle("EMP业务构件定义");
		setDescription("输入业务逻辑ID、名称、描述等信息，并可以选择 本业务逻辑所要引用的公共流程");
	}

		

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		setControl(container);
		
		final Label label = new Label(container, SWT.NONE);
		label.setText("业务逻辑ID");

		opIdField = new Text(container, SWT.BORDER);
		opIdField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// With no operations node, the duplicate message is shown for any input.
				if(operationNode != null) {
					XMLNode node = operationNode.findChildNode("operation",opIdField.getText());
					if(node == null) {
						msgLabel.setForeground(SWTResourceManager.getColor(0,0,0));
						msgLabel.setText("可以使用");
					}
					else {
						msgLabel.setForeground(SWTResourceManager.getColor(255,0,0));
						msgLabel.setText("存在同名逻辑");
					}
				}
				else {
					msgLabel.setForeground(SWTResourceManager.getColor(255,0,0));
					msgLabel.setText("存在同名逻辑");
				}
			}
			
		});
		opIdField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// An empty cell keeps the two-column grid aligned, so the message label sits under the id
		// field.
		new Label(container, SWT.NONE);

		msgLabel = new Label(container, SWT.NONE);
		msgLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_1 = new Label(container, SWT.NONE);
		label_1.setText("业务逻辑名称");

		opNameField = new Text(container, SWT.BORDER);
		opNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_2 = new Label(container, SWT.NONE);
		label_2.setText("公共流程引用");

		commonFlowField = new Combo(container, SWT.NONE);
		commonFlowField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_3 = new Label(container, SWT.NONE);
		label_3.setLayoutData(new GridData());
		label_3.setText("描述");

		descField = new Text(container, SWT.BORDER);
		// Takes the extra space in both directions, so the description box fills the rest of the
		// page.
		final GridData gd_descField = new GridData(SWT.FILL, SWT.FILL, true, true);
		descField.setLayoutData(gd_descField);
		
		// The wizard calls init before the controls exist; calling it here with the stored values
		// fills the combo now that it is built.
		init(project,operationNode,commonFlowNode);
	}

	
	public void setSelectElement(Element selectElement) {
	}


	
	/**
	 *　初始化
	 */
	public void init(IProject project,XMLNode operationNode,XMLNode commonFlowNode) {
		try{
			this.project = project;
			
			this.operationNode = operationNode;
			this.commonFlowNode = commonFlowNode;
				
			if(this.commonFlowNode != null){
				// When this runs before createControl, commonFlowField is still null; the
				// exception is swallowed, but the fields above are already set.
				commonFlowField.removeAll();
				// The blank first entry lets the user reference no common flow.
				commonFlowField.add("");
				for(int i=0;i<commonFlowNode.getChilds().size();i++){
					XMLNode node = (XMLNode)commonFlowNode.getChilds().elementAt(i);
					// Only "flow" children are offered, each listed by its id attribute.
					if("flow".equals(node.getNodeName())){
						commonFlowField.add(node.getAttrValue("id"));
					}
				}
			}
		}catch(Exception ex){
		}
	}
	
	public OperationInfo getOperationInfo(){
		try{
			if(opIdField.getText().length()==0){
				MessageDialog.openError(getShell(),"错误","请定义业务逻辑ID");
				return null;
			}
			// A missing operations node is treated as a clash, so no info is built.
			if(operationNode == null || operationNode.findChildNode(opIdField.getText()) != null){
				MessageDialog.openError(getShell(),"错误","业务逻辑ID存在重名");
				return null;
			}
			if(opNameField.getText().length()==0){
				MessageDialog.openError(getShell(),"错误","请定义业务逻辑名称");
				return null;
			}
			
			info = new OperationInfo();
			info.opId = opIdField.getText();
			info.opName = opNameField.getText();
			info.desc = descField.getText();
			// An empty combo text leaves commonFlowId null, which makes the wizard build a default
			// flow.
			if(commonFlowField.getText().length()>0){
				info.commonFlowId = commonFlowField.getText();
			}
			return info;
			
		}catch(Exception ex){
		}
		return info;
	}
}
