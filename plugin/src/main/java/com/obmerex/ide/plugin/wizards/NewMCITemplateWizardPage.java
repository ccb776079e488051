/*
 * Builds the single wizard page: an id field, a disabled file-name field and a three-column table
 * of reference flows. initTable fills the table from the group's txtflow.xml. Each edit to the id
 * updates the file name and rechecks whether that file already exists. An existing file blocks
 * completion. The wizard reads the table, getTrxCode and getFileName on Finish.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.editors.TemplatePublicEditor;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * 模版实例向导页面
 */
public class NewMCITemplateWizardPage extends WizardPage {
	/**
	 * Column 0 holds the flow id, column 1 its name and column 2 its description. Each item's data
	 * holds the flow node text used as the reference body.
	 */
	public Table table;
	private Text trxCodeText;
	private Text fileText;
	public Label label_2;

	private String grpId="";
	/**
	 * Nothing in this class assigns it, so getTemplateBizId returns the empty string.
	 */
	private String templateBizId="";
	private IProject project;

	public NewMCITemplateWizardPage(IProject project,String grpId) {
		super("EMP Application");
		setTitle("EMP Application");
		setDescription("此向导将创建一个以 *.tpl 为后缀的EMP业务逻辑处理模型文件，它可以由tpl编辑器进行可视编辑.");
		this.grpId=grpId;
		this.project=project;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		Label label_1 = new Label(container, SWT.NULL);
		label_1.setText("业务构件ID:");
		trxCodeText = new Text(container, SWT.BORDER);
		// Every keystroke reruns checkFile, which keeps the file name and the completion state in
		// step with the id.
		trxCodeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkFile();
			}
		});
		GridData gridData = new GridData(199, SWT.DEFAULT);
		trxCodeText.setLayoutData(gridData);
		// A filler that, with label_2, fills the next row of the two-column grid, so the file-name
		// label starts a fresh row.
		new Label(container, SWT.NULL);

		label_2 = new Label(container, SWT.NONE);

		Label label = new Label(container, SWT.NULL);
		label.setLayoutData(new GridData());
		label.setText("&File name:");

		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		// Disabled because its text comes only from checkFile.
		fileText.setEnabled(false);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fileText.setLayoutData(gd);
		fileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
			}
		});
		Label label_3 = new Label(container, SWT.NULL);
		label_3.setLayoutData(new GridData());
		label_3.setText("参考构件");
		// Without SWT.MULTI only one row can be selected, which matches performFinish's one-row
		// rule.
		table =new Table(container, SWT.BORDER|SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData data = new GridData(SWT.FILL,SWT.FILL,true,true);
		table.setLayoutData(data);
		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText("ID");
		TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_1.setWidth(100);
		newColumnTableColumn_1.setText("名称");
		TableColumn newColumnTableColumn_2 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_2.setWidth(192);
		newColumnTableColumn_2.setText("说明");

		initialize();
		setControl(container);
		// If loading fails, the exception is only printed, the table stays empty and performFinish
		// refuses to finish.
		initTable();
	}
	public void initTable(){
		try {
			// For grpId g1 this reads designFiles/tpls/g1/txtflow.xml from the project.
			String mfname="designFiles/tpls/"+grpId+"/txtflow.xml";
			IFile f=project.getFile(mfname);
			XMLNode n=TemplatePublicEditor.loadXMLFile(f);
			Vector c=n.getChild("flows").getChilds();
			for(int i=0;i<c.size();i++){
				XMLNode cn=(XMLNode)c.get(i);
				// Other children of flows are skipped.
				if("templateFlow".equals(cn.getNodeName())){
					TableItem ti=new TableItem(table, SWT.NONE);
					ti.setText(new String[]{cn.getStrAttrValue("id"),cn.getStrAttrValue("name"),cn.getStrAttrValue("desc")});
					ti.setData(cn.getStrNodeValue());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public IFile getFile(){
		String bizId= trxCodeText.getText();
		// Uses the same path scheme as the wizard's infos[0], so an id T1 in group g1 checks
		// designFiles/tpls/g1/T1.tpl.
		String fname="designFiles/tpls/"+grpId+"/"+bizId+".tpl";
		IFile f=project.getFile(fname);
		return f;
	}
	public void checkFile() {
		fileText.setText(trxCodeText.getText()+".tpl");
		IFile f=getFile();
		// An existing file sets an error message, which also disables Finish through updateStatus.
		if(f.exists()){
			this.updateStatus("同名文件已经存在");
		}else {
			this.updateStatus(null);
		}
	}
	public String getTemplateBizId(){
		return this.templateBizId;
	}

	private void initialize() {

	}

	/**
	 * Opens the standard container selection dialog.
	 */

	private void handleBrowse() {

		ContainerSelectionDialog dialog = new ContainerSelectionDialog(
				getShell(), ResourcesPlugin.getWorkspace().getRoot(), false, Messages
						.getString("NewMCITransactionWizardPage.Select_new_file_container_15"));
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			int length = result.length;
		}
	}

	/**
	 * Updates the status line and the OK button according to the given message.
	 */

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message marks the page complete, while any message disables Finish.
		setPageComplete(message == null);
	}

	public String getFileName() {
		// Returns the id plus ".tpl" as set by checkFile, or an empty string before the id is
		// first edited.
		return fileText.getText();
	}

	public String getTrxCode() {
		return trxCodeText.getText();
	}
}
