/*
 * Form for a service's component type (read-only), its ID, its description and a "use wizard"
 * checkbox, in a two-column grid. setSelectElement receives the picked component, shows its type
 * and proposes an ID. Each edit to the ID is checked against the children of serviceNode and then
 * against commonServiceNode, and the result is shown in the note label. getServiceInfo turns the
 * form into a ServiceInfo, or returns null when it cannot be accepted. init supplies the nodes and
 * switches to rename mode when an old node is given.
 */
package com.obmerex.emp.ide.biz.service;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ServiceInfoPanel extends Composite implements SelectServiceListener{
	private XMLNode serviceNode;
	private XMLNode oldNode;
	private Text text_1;
	private Text text;
	private Text serviceTypeField;
	private Element element;
	private ServiceInfo info;
	private Button useWizardBtn;
	private XMLNode commonServiceNode;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public ServiceInfoPanel(Composite parent, int style) {
		super(parent, style);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		final Label label = new Label(this, SWT.NONE);
		label.setText("选取服务组件类型");

		serviceTypeField = new Text(this, SWT.BORDER);
		// Disabled so the type changes only through setSelectElement.
		serviceTypeField.setEnabled(false);
		serviceTypeField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_1 = new Label(this, SWT.NONE);
		label_1.setText("组件ID");

		text = new Text(this, SWT.BORDER);
		// Filler so the note label sits in the second column under the ID field.
		new Label(this, SWT.NONE);
		
		final Label noteLabel = new Label(this, SWT.NONE);
		noteLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		text.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				//判断是否在已有不重名的节点，如果存在，则不给通过，这样可以减少运行时的错误
				if(serviceNode == null || (serviceNode.findChildNode(text.getText()) != null)){
					noteLabel.setForeground(SWTResourceManager.getColor(255, 0, 0));
					noteLabel.setText("存在同名服务");
				}else{
					//公共业务逻辑定义中是否已经存在同名服务
					if(commonServiceNode != null && 
							(commonServiceNode.findChildNode(serviceTypeField.getText(),text.getText()) != null)){
						noteLabel.setForeground(SWTResourceManager.getColor(255, 0, 0));
						noteLabel.setText("公共业务逻辑中已经定义了同名服务");						
					}else{
						noteLabel.setForeground(SWTResourceManager.getColor(0, 0, 0));
						noteLabel.setText("可以使用");
					}
				}				
			}});

		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_2 = new Label(this, SWT.NONE);
		label_2.setText("组件描述");
		text_1 = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.heightHint = 60;
		text_1.setLayoutData(gridData);
		
		// Filler so the checkbox lands in the second column.
		new Label(this, SWT.NONE);
		
		useWizardBtn = new Button(this, SWT.CHECK);
		useWizardBtn.setLayoutData(new GridData());
		useWizardBtn.setText("使用组件Wizard创建");
	}

	
	
	
	public void dispose() {
		super.dispose();
	}


	protected void checkSubclass() {
	}

	/**
	 * 设置当前选定的Element
	 * @param element
	 */
	public void setSelectElement(Element element){
		this.element = element;
		if(element != null){
			serviceTypeField.setText(element.getElementName());
			// Proposes the lower-cased element name plus "0", for example "SendMail" becomes
			// "sendmail0". Because setText raises a modify event, the note label is rechecked at
			// once.
			text.setText(element.getElementName().toLowerCase()+"0");
			
			// Preselects the checkbox only when the element declares a wizard class; the user can
			// still change it.
			if(element.getWizardClassType() != null && 
					element.getWizardClassType().length()>0 ){
				useWizardBtn.setSelection(true);
			}else{
				useWizardBtn.setSelection(false);
			}
		}
	}
	
	/**
	 * 取得组件的信息
	 * @return
	 */
	public  ServiceInfo getServiceInfo(){
		try {
			// In rename mode any non-empty ID is accepted without a duplicate check, and only the
			// ID is set. An empty ID falls through to the checks below, where the null element
			// returns null.
			if(oldNode != null){
				if(text.getText().length()>0){
					info = new ServiceInfo();
					info.id = text.getText();
					return info;
				}
			}
			//当没有选定editor的情况下，返回
			if(element == null){
				return null;
			}
			
			if(text.getText().length() == 0){
				return null;
			}
			
			// Only the serviceNode clash blocks Finish; a common-service clash changes just the
			// note label.
			if(serviceNode == null || (serviceNode.findChildNode(text.getText()) != null)){
				return null;
			}
			info = new ServiceInfo();
			info.desc = text_1.getText();
			info.id = text.getText();
			info.element = element;
			info.userWizard = useWizardBtn.getSelection();
			return info;
		} catch (Exception e) {
		}
		// Reached only after an exception, and returns the info from the previous successful call,
		// or null.
		return info;
	}
	
	/**
	 * 保存相关定义的参数
	 * @param serviceNode
	 * @param commonServiceNode
	 * @param oldNode
	 */
	public void init(XMLNode serviceNode,XMLNode commonServiceNode,XMLNode oldNode){
		try {
			this.serviceNode = serviceNode;
			this.commonServiceNode = commonServiceNode;
			this.oldNode = oldNode;
			// In rename mode the old ID is prefilled, and the description box and checkbox are
			// disabled because getServiceInfo then returns only the ID.
			if(oldNode != null){
				text.setText(oldNode.getAttrValue("id"));
				text_1.setEnabled(false);
				useWizardBtn.setEnabled(false);
			}
		} catch (Exception e) {
		}
	}
}
