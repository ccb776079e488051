/*
 * Wizard page that shows the default business and presentation group ids. Both fields are disabled
 * and filled with the project name. Modify listeners recompute page completion whenever either
 * text changes. The getters read the fields and cache each value, so they can still answer if
 * reading a field throws. canFinish requires both ids to be non-empty.
 */
package com.obmerex.ide.module;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 为项目选择组件包默认的业务逻辑分组id、表现逻辑分组id。
 * 项目的“业务逻辑分组Id”默认是工程的名称，并且不能改变
 * 
 */
public class DefaultGrpPage extends WizardPage {
	private Text mvcGrpIdText;
	private Text bizGrpIdText;
	/**
	 * Last value read from bizGrpIdText. It is returned unchanged when a later read throws.
	 */
	private String bizGrpId;
	/**
	 * Last value read from mvcGrpIdText, with the same fallback as bizGrpId.
	 */
	private String mvcGrpId;
	private IProject project;

	/**
	 * Create the wizard page
	 */
	public DefaultGrpPage(IProject project) {
		super("wizardPage");
		setTitle("为项目添加EMP支持:");
		setDescription("输入默认分组信息");
		this.project = project;
	}

	/**
	 * Create contents of the wizard page
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		// Rows are laid out in pairs. A label sits beside its text field, then an empty filler
		// label precedes a description label.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		setControl(container);
		
		final Label label = new Label(container, SWT.NONE);
		label.setText("业务逻辑分组ID");

		bizGrpIdText = new Text(container, SWT.BORDER);
		// Disabled so the user cannot edit it. The value is set in code at the end of
		// createControl.
		bizGrpIdText.setEnabled(false);
		bizGrpIdText.addModifyListener(
				new ModifyListener(){
					public void modifyText(ModifyEvent e) {
						// On the group page the wizard returns no next page, so JFace's default
						// canFlipToNextPage is false and this listener marks the page incomplete.
						if(canFlipToNextPage())
							setPageComplete(true);
						else
							setPageComplete(false);
					}});
		bizGrpIdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Filler for the second column, so the description label starts on a new row's second
		// cell.
		new Label(container, SWT.NONE);

		final Label bizGrpNameLabel = new Label(container, SWT.NONE);
		bizGrpNameLabel.setText("标示业务逻辑分组的名称");

		final Label mvcGrpIdLabel = new Label(container, SWT.NONE);
		mvcGrpIdLabel.setText("表现逻辑分组ID");

		mvcGrpIdText = new Text(container, SWT.BORDER);
		mvcGrpIdText.setEnabled(false);
		mvcGrpIdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(container, SWT.NONE);
		
		final Label mvcPrefixLabel = new Label(container, SWT.NONE);
		mvcPrefixLabel.setText("用于通过浏览器访问表现逻辑的前缀");

		new Label(container, SWT.NONE);
		final Label urlLabel = new Label(container, SWT.NONE);
		urlLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The URL preview is hidden but still rewritten by the listener below.
		urlLabel.setVisible(false);
		mvcGrpIdText.addModifyListener(
				new ModifyListener(){
					public void modifyText(ModifyEvent e) {
						if(canFinish())
							setPageComplete(true);
						else
							setPageComplete(false);
						urlLabel.setForeground(SWTResourceManager.getColor(0,0,128));
						urlLabel.setText(new StringBuffer("http://ipadress:port/").append(mvcGrpIdText.getText()).append("/index.html").toString());
					}});		
		// Starts incomplete. The setText calls below fire the listeners that recompute it.
		setPageComplete(false);
		
		// The order matters. The business text is set first, and its listener marks the page
		// incomplete. The presentation text is set last, so its canFinish check decides the final
		// state.
		bizGrpIdText.setText(project.getName());
		mvcGrpIdText.setText(project.getName());
	}

	/**
	 * Returns null if the field has never been read successfully.
	 */
	public String getBizGrpId() {
		try {
			bizGrpId = bizGrpIdText.getText();
		} catch (Exception ex) {
		}
		return bizGrpId;
	}
	
	public String getMvcGrpId() {
		try {
			mvcGrpId = mvcGrpIdText.getText();
		} catch (Exception ex) {
		}
		return mvcGrpId;
	}
	
	/**
	 * Both ids must be non-null and non-empty. Each getter is called twice, re-reading its field
	 * each time.
	 */
	public boolean canFinish() {
		if(getBizGrpId()!=null && getBizGrpId().length()>0
				&& getMvcGrpId()!=null && getMvcGrpId().length()>0)
			return true;
		else
			return false;
	}
}
