/*
 * Wizard page that shows a ChannelInfoPanel for entering a new channel's ID and description. init
 * stores the project and the parent channel node and passes the node to the panel. It is called
 * once by the wizard before the page's controls exist, and again from createControl with the
 * stored values. getChannelInfo reads the result straight from the panel.
 */
package com.obmerex.emp.ide.biz.service;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class AddChannelPage extends WizardPage implements SelectServiceListener{
	private ChannelInfoPanel channelInfoPanel;
	private IProject project;
	private XMLNode channelNode;

	public AddChannelPage() {
		super("wizardPage");
		setTitle("EMP应用定义");
		setDescription("定义应用ID和描述信息（ID不能为空）");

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

		channelInfoPanel = new ChannelInfoPanel(container, SWT.NONE);

		// Replays init with the references stored earlier, so the panel built just above receives
		// the channel node needed for its duplicate check.
		init(project,channelNode);
	}
	
	
	public void setSelectElement(Element element) {
	}

	/**
	 * 存储相关的引用
	 * @param project
	 */
	public void init(IProject project,XMLNode channelNode){
		// When init runs before createControl, channelInfoPanel is still null; the exception is
		// caught, so only the two fields are stored.
		try {
			this.project = project;
			this.channelNode = channelNode;
			channelInfoPanel.init(channelNode);
		} catch (Exception e) {
		}
	}
	
	public ChannelInfo getChannelInfo(){
		return channelInfoPanel.getChannelInfo();
	}


}
