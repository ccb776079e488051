/*
 * Three-column form that shows the physical table name read-only, proposes a logical name, and
 * checks that name against existing ".table" files under designFiles/tables in the project. The
 * hasSameFile flag is set at construction and again after each key release in the logical-name
 * field, and the page reads it through isHasSameFile. The constructor registers the panel with the
 * SingleTableData, so a later getResult call copies the logical name, Chinese name and description
 * back into that data object.
 */
package com.obmerex.ide.plugin.views.actions.table;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SingleTableWizardPanel extends Composite {
	
	private Text dbTableName;	// 数据库表名
	Text tableId;									// 逻辑表名
	private Text tableCnname;					// 表中文名称
	private Text tableInfo;						// 表描述信息
	private SingleTableData tableData = null;
	
	boolean hasSameFile = false; 


	public SingleTableWizardPanel(Composite parent, int style, final SingleTableData tableData,final IProject project) {
		super(parent, style);
		this.tableData = tableData;
		GridLayout gridLayout = new GridLayout();
		// Each row is a blank label in the first column followed by a caption and its input; the
		// blank labels keep the three-column grid aligned.
		gridLayout.numColumns = 3;
		setLayout(gridLayout);

		new Label(this, SWT.NONE);

		// 物理表名
		Label lb1 = new Label(this, SWT.NONE);
		lb1.setText("物理表名：");
		lb1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		dbTableName = new Text(this, SWT.BORDER);
		String dbName = tableData.tableName;
		dbTableName.setText(dbName);
		dbTableName.setEditable(false);
		dbTableName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE);

		Label tableIdLabel = new Label(this, SWT.NONE);
		tableIdLabel.setText("逻辑表名：");
		tableId = new Text(this, SWT.BORDER);
		tableId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		String tableIdText = "";
		// Each underscore-separated part gets its first letter upper-cased and the parts are
		// joined, so "sys_user_role" becomes "SysUserRole"; empty parts from doubled or edge
		// underscores are skipped, and a name without underscores only has its first letter
		// raised.
		int x = dbName.indexOf("_");
		if(x != -1){
			// 下划线分割
			String[] id = dbName.split("_");
			for (int i = 0; i < id.length; i++) {
				if (id[i].length() == 0) {
					continue;
				}
				id[i] = id[i].substring(0, 1).toUpperCase() + id[i].substring(1);
				tableIdText = tableIdText + id[i];
			}
		}else if(dbName.length() > 0){
			tableIdText = dbName.substring(0, 1).toUpperCase() + dbName.substring(1);
		}
		tableId.setText(tableIdText);
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		final Label msgInfo = new Label(this, SWT.NONE);
		
		IFolder folder = project.getFolder("designFiles/tables");
		// The proposed name is checked once here so the message and flag are correct before the
		// user types anything.
		IFile file = getSameNameFile(tableId.getText(), folder);
		if(file != null){
			msgInfo.setText("同名文件已存在");
			msgInfo.setForeground(SWTResourceManager.getColor(255, 0, 0));
			hasSameFile = true;
		}else{
			msgInfo.setText("该名称可使用  ");
			msgInfo.setForeground(SWTResourceManager.getColor(0, 0, 0));
			hasSameFile = false;
		}
		
		tableId.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// An empty name shows a warning but leaves hasSameFile at its previous value.
				if(tableId.getText().equals("")){
					msgInfo.setText("该名称不可为空");
					msgInfo.setForeground(SWTResourceManager.getColor(255, 0, 0));
				}else{
					IFolder folder = project.getFolder("designFiles/tables");
					IFile file = getSameNameFile(tableId.getText(), folder);
					if(file != null){
						msgInfo.setText("同名文件已存在");
						msgInfo.setForeground(SWTResourceManager.getColor(255, 0, 0));
						hasSameFile = true;
					}else{
						msgInfo.setText("该名称可使用  ");
						msgInfo.setForeground(SWTResourceManager.getColor(0, 0, 0));
						hasSameFile = false;
					}
				}
				super.keyReleased(e);
			}
		});

		new Label(this, SWT.NONE);

		// 表中文名称的信息 
		Label cnnameLabel = new Label(this, SWT.NONE);
		cnnameLabel.setText("中文名称：");
		tableCnname = new Text(this, SWT.BORDER);
		tableCnname.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Concatenating "" turns a null cnname into the text "null" rather than passing null to
		// setText.
		tableCnname.setText(tableData.cnname + "");

		new Label(this, SWT.NONE);
		
		// 表的描述信息 
		Label tableInfoLabel = new Label(this, SWT.NONE);
		tableInfoLabel.setText("表模型描述：");
		tableInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		// The description field is multi-line and takes the remaining space in both directions;
		// unlike the other fields it starts empty.
		tableInfo = new Text(this, SWT.MULTI|SWT.WRAP|SWT.V_SCROLL|SWT.BORDER);
		tableInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Registering here lets SingleTableData.getResult reach this panel.
		tableData.setDefinePanel(this);
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Overrides this method to allow the composite to be subclassed
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * 得到页面信息
	 */
	public void getResult(){
		// Values are copied exactly as typed, with no trimming or checks.
		tableData.logicTableName = tableId.getText();
		tableData.cnname = tableCnname.getText();
		tableData.tableInfo = tableInfo.getText();
	}
	
	
	/**
	 * 判断指定逻辑名称表模型的文件在项目中是否存在
	 */
	final IFile getSameNameFile(String logicName, IFolder tableFolder) {
		// Looks for logicName + ".table" directly in the folder first, then searches each
		// subfolder depth-first and returns the first match; a missing folder gives null, and a
		// CoreException while listing members is printed and yields null.
		if (!tableFolder.exists()) {
			return null;
		}
		IResource resource = tableFolder.findMember(logicName + ".table");
		if (resource != null) {
			return (IFile) resource;// 一样，则返回
		} else {
			try {
				IResource[] res = tableFolder.members();
				for (int i = 0; i < res.length; i++) {
					if (res[i] instanceof IFolder) {
						IFile file = getSameNameFile(logicName, (IFolder) res[i]);
						if (file != null)
							return file;
					}
				}
				return null;
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public boolean isHasSameFile() {
		return hasSameFile;
	}

	public void setHasSameFile(boolean hasSameFile) {
		this.hasSameFile = hasSameFile;
	}

	
}
