/*
 * Wizard page split vertically into a service-info panel and a component-library panel. init
 * stores the project, the service node, the common-service node and the node being renamed. It
 * gives the library panel a reference to the info panel and passes the nodes on to the info panel.
 * Like the channel page, init runs once before createControl and again from it. A non-null oldNode
 * means rename mode, in which the library panel is hidden. getServiceInfo reads the result from
 * the info panel.
 */
package com.obmerex.emp.ide.biz.service;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class SelectServicePage extends WizardPage implements SelectServiceListener{
	private ServiceTypePanel serviceTypePanel;
	private ServiceInfoPanel serviceInfoPanel;
	private IProject project;
	private XMLNode serviceNode;
	private XMLNode oldNode;
	private XMLNode commonServiceNode;

	public SelectServicePage() {
		super("wizardPage");
		setTitle("EMP服务定义");
		setDescription("在下方的组件库列表中选择组件，然后定义其ID和描述信息（ID不能为空）");

	}


	/**
	 * Create contents of the wizard
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		final FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
		container.setLayout(fillLayout);

		setControl(container);

		final SashForm sashForm = new SashForm(container, SWT.VERTICAL);

		final Group group = new Group(sashForm, SWT.NONE);
		group.setText("服务基本信息");
		group.setLayout(new FillLayout());

		serviceInfoPanel = new ServiceInfoPanel(group, SWT.NONE);

		final Group group_1 = new Group(sashForm, SWT.NONE);
		group_1.setText("服务组件库");
		group_1.setLayout(new FillLayout());

		// The info panel is created first because the library panel is handed a reference to it in
		// init.
		serviceTypePanel = new ServiceTypePanel(group_1, SWT.BORDER);
		// Equal weights give each group half of the page height.
		sashForm.setWeights(new int[] {2, 2});
		
		
		// Replays init with the stored references so the panels just created get the project and
		// nodes.
		init(project,serviceNode,commonServiceNode,oldNode);
	}
	
	
	public void setSelectElement(Element element) {
	}

	/**
	 * 存储相关的引用
	 * @param project
	 */
	public void init(IProject project,XMLNode serviceNode,XMLNode commonServiceNode,XMLNode oldNode){
		// Before createControl both panels are null and the first panel call throws; the exception
		// is caught after the fields are stored.
		try {
			this.project = project;
			this.serviceNode = serviceNode;
			this.commonServiceNode = commonServiceNode;
			this.oldNode = oldNode; //重命名的情况，此时不会进行选择组件操作
			serviceTypePanel.init(project,serviceInfoPanel);
			serviceInfoPanel.init(serviceNode,commonServiceNode,oldNode);
			// In rename mode only the ID changes, so the component library is hidden.
			if(oldNode != null){
				//表示的是重命名操作，不再显示服务组件
				serviceTypePanel.setVisible(false);
			}
		} catch (Exception e) {
		}
	}
	
	public ServiceInfo getServiceInfo(){
		return serviceInfoPanel.getServiceInfo();
	}


}
