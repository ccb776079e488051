/*
 * Wizard page that collects a new operation's ID, name, optional common-flow reference and
 * description. createControl lays the widgets out in a two-column grid, then replays init with
 * whatever project and nodes were stored. init can therefore be called before or after the widgets
 * exist, and once they do, the combo is filled from the "flow" children. While the user types an
 * ID, a modify listener flags clashes with existing "operation" children. getOperationInfo repeats
 * the checks through isDupOp and turns the fields into an OperationInfo, or returns null after
 * showing an error dialog.
 */
package com.obmerex.emp.ide.biz.operation;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.swtdesigner.SWTResourceManager;

import java.util.Vector;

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
	 * Parent node whose "operation" children are the operations that already exist; both duplicate
	 * checks look only here, and null disables them.
	 */
	private XMLNode operationNode;
	/**
	 * Parent node whose "flow" children supply the ids offered in the common-flow combo.
	 */
	private XMLNode commonFlowNode;

	private Label msgLabel;
	/**
	 * Last OperationInfo built; the catch in getOperationInfo returns it, so a failure can yield
	 * an earlier result or null.
	 */
	private OperationInfo info;

	public OperationPage() {
		super("wizardPage");
		setTitle("EMP业务构件定义");
		setDescription("输入业务逻辑ID、名称、描述等信息，并可以选择 本业务逻辑所要引用的公共流程");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		// Two columns, so each label is followed by its field on the same row.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		setControl(container);

		Label labelOpId = new Label(container, SWT.NONE);
		labelOpId.setText("业务逻辑ID");

		opIdField = new Text(container, SWT.BORDER);
		opIdField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Runs on every keystroke. The black "available" text appears when
				// operationNode is not set or has no "operation" child for the typed ID.
				if (operationNode == null
						|| operationNode.findChildNode("operation", opIdField
								.getText()) == null) {
					msgLabel.setForeground(SWTResourceManager.getColor(0, 0, 0));
					msgLabel.setText("可以使用");
				} else {
					msgLabel.setForeground(SWTResourceManager.getColor(255, 0,
							0));
					msgLabel.setText("存在同名逻辑");
				}
			}
		});
		opIdField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Empty filler in the first column puts msgLabel directly under the ID field.
		new Label(container, SWT.NONE);

		msgLabel = new Label(container, SWT.NONE);
		msgLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label labelOpName = new Label(container, SWT.NONE);
		labelOpName.setText("业务逻辑名称");

		opNameField = new Text(container, SWT.BORDER);
		opNameField
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label labelCommonFlow = new Label(container, SWT.NONE);
		labelCommonFlow.setText("公共流程引用");

		commonFlowField = new Combo(container, SWT.NONE);
		commonFlowField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		
		Label labelDesc = new Label(container, SWT.NONE);
		labelDesc.setLayoutData(new GridData());
		labelDesc.setText("描述");
		
		descField = new Text(container, SWT.BORDER);
		// Description grabs spare space in both directions, so it grows with the page.
		GridData gridData=new GridData(SWT.FILL, SWT.FILL, true, true);
		
		descField.setLayoutData(gridData);
		
		
		// Replays init so nodes passed in before the widgets existed now fill the combo.
		init(project, operationNode, commonFlowNode);
	}

	public void setSelectElement(Element element) {
		// unused
	}

	/**
	 * Assigns the fields before touching any widget, so the values survive even if the combo does
	 * not exist yet; that case throws and the exception is swallowed. With a null commonFlowNode
	 * the combo is left as it was. Otherwise the combo is rebuilt with a leading empty entry,
	 * meaning no common flow, then the id of each "flow" child in order. For example, children
	 * flow A, step X, flow B give "", "A", "B".
	 */
	public void init(IProject project, XMLNode operationNode,
			XMLNode commonFlowNode) {
		try {
			this.project = project;
			this.operationNode = operationNode;
			this.commonFlowNode = commonFlowNode;

			if (commonFlowNode != null) {
				commonFlowField.removeAll();
				commonFlowField.add("");
				for (int i = 0; i < commonFlowNode.getChilds().size(); i++) {
					XMLNode child = (XMLNode) commonFlowNode.getChilds()
							.elementAt(i);
					if ("flow".equals(child.getNodeName())) {
						commonFlowField.add(child.getAttrValue("id"));
					}
				}
				return;
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Checks run in a fixed order: empty ID, then a duplicate ID (only when operationNode is set),
	 * then an empty name. Each failure shows its dialog and returns null, so callers must treat
	 * null as "stay on the page".
	 */
	public OperationInfo getOperationInfo() {
		try {
			if (opIdField.getText().length() == 0) {
				MessageDialog.openError(getShell(), "错误", "请定义业务逻辑ID");
				return null;
			}
			if (operationNode != null
					&& isDupOp(operationNode, opIdField.getText())) {
				MessageDialog.openError(getShell(), "错误", "业务逻辑ID存在重名");
				return null;
			}
			if (opNameField.getText().length() == 0) {
				MessageDialog.openError(getShell(), "错误", "请定义业务逻辑名称");
				return null;
			}
			info = new OperationInfo();
			info.opId = opIdField.getText();
			info.opName = opNameField.getText();
			info.desc=descField.getText();
			// Choosing the blank first entry leaves commonFlowId unset rather than storing an
			// empty string.
			if (commonFlowField.getText().length() > 0) {
				info.commonFlowId = commonFlowField.getText();
			}

			return info;

		} catch (Exception e) {
			return info;
		}

	}

	/**
	 * Linear scan for an "operation" child whose id attribute equals id exactly, case included.
	 * Other child types never count as duplicates.
	 */
	public boolean isDupOp(XMLNode def, String id) {
		Vector children = def.getChilds();
		for (int i = 0; i < children.size(); i++) {
			XMLNode child = (XMLNode) children.get(i);
			if ("operation".equals(child.getNodeName())
					&& id.equals(child.getStrAttrValue("id"))) {
				return true;
			}
		}
		return false;
	}
}
