/*
 * Lists every action ID declared in the .mvc files under a folder and lets the user filter, sort
 * and open them. createControl first walks the folder on disk with traversDir. traversDir parses
 * each matching file through MvcFileAnalyze and fills actionInfoList with one StorageActionInfo
 * per action. It then sorts that list by ID and builds the widgets. CreateTableList is the single
 * refill path: typing in the text box, clicking a column header and the initial build all clear
 * the table and call it. A double-click maps the selected row back to a workspace file through
 * openXMLNode and closes the shell.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.swtdesigner.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ShowActionWizardPage extends WizardPage 
{
	/**
	 * find() is not anchored, so "order.mvc" matches and so does "order.mvc.bak", because the text
	 * "order.mvc" appears inside it.
	 */
	private Pattern      pattern 				    = Pattern.compile("(\\w)+(\\.)mvc");
	
	Table       table ;
	Text        text;
	
	private MvcFileAnalyze mvcFileAnalyze            = new MvcFileAnalyze();
	
	/**
	 * Holds the shared row data. SortList reorders this same list in place, so later refills show
	 * the new order.
	 */
	List        actionInfoList                       = new ArrayList();
	private List     actionNameList                      = new ArrayList();
	
	IFolder     folder;
	private PrjViewPanel prjViewPanel = null;

	public ShowActionWizardPage(IFolder newFolder,PrjViewPanel newprjViewPanel)
	{
		super("wizardPage");
		setTitle("Action ID显示");
		setDescription("\n请输入一个actionID的名称(空白输入等于显示所有 ActionID)");
        
        folder        = newFolder;
        prjViewPanel  = newprjViewPanel;
	}

	public void createControl(Composite parent)
	{
        // Scanning and sorting happen before any widget exists. The table is then first filled
        // from an already ordered list.
        traversDir(folder.getLocation().toString());//向 actonInfoList 添加数据
        new SortList(actionInfoList).sortList();
        String str                 = "";
        
		final Composite container  = new Composite(parent, SWT.NULL);
		
		final Label lable2         = new Label(container, SWT.NULL);
		lable2.setText("Action ID");

		text = new Text(container, SWT.BORDER);
		// Every edit rebuilds the table from the whole list with the current text as prefix. The
		// table field is assigned below, but it is already set by the time a user can type.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String str = text.getText();
				table.removeAll();
				CreateTableList(container,str);
			}

		});
        
		table     = new Table(container, SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.setCapture(true);
		
		table.addMouseListener(new MouseAdapter(){
			 public void mouseDoubleClick(MouseEvent e) 			
			 {	 int[] selectedIndices = table.getSelectionIndices();
			     if (selectedIndices.length == 0) return;
			     openXMLNode(folder, selectedIndices[0]);                       //鼠标双击模式下的数据在tree中显示
			     // Closing the shell ends the wizard once the file has been handed to the project
			     // view.
			     getShell().dispose();
			 }
			 
		  }); 
		
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);
		setControl(container);

		final GridData gd_table   = new GridData(461, 200);
		table.setLayoutData(gd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);            //table列名 actionID
		// Each header click clears the filter, re-sorts the shared list by that column and refills
		// with an empty prefix, which shows every row.
		newColumnTableColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				text.setText("");
				table.removeAll();
				new SortList(actionInfoList).sortList();
				CreateTableList(container,"");
		    }
		});
		newColumnTableColumn.setAlignment(SWT.CENTER);
		newColumnTableColumn.setWidth(157);
		newColumnTableColumn.setText("ActionID");

		TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);          //table列名 actionID所在的mvc文件名
        newColumnTableColumn_1.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "icons/mvc.gif"));
		newColumnTableColumn_1.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					text.setText("");
					table.removeAll();
					new SortList(actionInfoList).sortListByMVC();
					CreateTableList(container,"");	
			    }
			});
		newColumnTableColumn_1.setWidth(132);
		newColumnTableColumn_1.setText("MVC文件名");

		TableColumn newColumnTableColumn_2 = new TableColumn(table, SWT.NONE);          //table列名 actionID所在的mvc组名
		newColumnTableColumn_2.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "icons/project.gif"));
		newColumnTableColumn_2.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					text.setText("");
					table.removeAll();
					new SortList(actionInfoList).sortListByGRO();
					CreateTableList(container,"");
				}
			});
		newColumnTableColumn_2.setWidth(170);
		newColumnTableColumn_2.setText("GroupName");

		final GridData gd_text    = new GridData(490, SWT.DEFAULT);
		text.setLayoutData(gd_text);
        
		new Label(container,SWT.NULL);
		
		// str is empty here, so the first fill shows all actions.
		CreateTableList(container,str);
	}

	/**
	 * 
	 * @name CreateTableList
	 * @description 将数据显示到表格中
	 * @param container
	 * @param str
	 */
	
	public void CreateTableList(Composite container,String str)
	{   
		StorageActionInfo actionInfo    = new StorageActionInfo();
		
		try {
			for (int j = 0; j < actionInfoList.size(); j++) 
			{
				actionInfo = (StorageActionInfo) actionInfoList.get(j);
				// The filter is a case-insensitive prefix test: "Log" keeps "login" and "LOGOUT"
				// but drops "userLogin". An empty string keeps every row.
				if (actionInfo.getActionID().toLowerCase().startsWith(str.toLowerCase())) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "icons/mvc.gif"));
					item.setText(new String[] {actionInfo.getActionID(),actionInfo.getActionInMvcName(),actionInfo.getActionInGroName()});}}}
		 catch (Throwable t) {t.printStackTrace();}
		
		// The label stays blank unless a duplicate is found below, and a new label is added to the
		// container on each refill.
		Label label = new Label(container,SWT.NULL);           //颜色标识字符串
		
		for(int i=0;i<table.getItemCount();i++)
			for(int j=i+1;j<table.getItemCount();j++)
              {
			     // The rows are compared pairwise, so for n rows there are n(n-1)/2 checks. Two
			     // rows clash when the action ID (column 0) and the group name (column 2) are
			     // equal. The same ID in different groups is not highlighted.
			     if(table.getItem(i).getText(0).equals(table.getItem(j).getText(0)) && table.getItem(i).getText(2).equals(table.getItem(j).getText(2)))
			     {   
			    	 table.getItem(i).setBackground( new Color(null, new RGB(255, 255, 128))); //同组重复ID高亮
					 table.getItem(j).setBackground( new Color(null, new RGB(255, 255, 128))); 
					 label.setText("在同一分组中存在名称相同的非法的action的ID!");
				 }
              }
	}
	/**
	 * 
	 * @name IsMVCFile 
	 * @description  模式匹配mvc文件
	 * @param filename
	 * @return boolean
	 */	
	public boolean IsMVCFile(String filename)
    {
        filename            =  filename.trim();
        Matcher matcher     =  pattern.matcher(filename); 
        // A name counts as an MVC file if any run of word characters followed by ".mvc" appears in
        // it after trimming.
        if(matcher.find())  return true;
        
		return false;
    }
    
    /**
     * 
     * @name openXMLNode
     * @description 模拟双击tree中的节点以打开文件
     * @param f
     * @param item
     */
	public void openXMLNode(IFolder f ,int item)
  	{
  		try
  		{  
      		// Walks the workspace tree below f. A file is opened when its name equals the row's
      		// MVC column and its direct parent folder's name equals the row's group column, which
      		// mirrors how traversDir filled those columns.
      		for(int i = 0; i < f.members().length; i++)
      		{   
        		String groName = f.getName();                                     //获取包名
        		if (f.members()[i] instanceof IFile)
 				{ 
        			if (table.getItem(item).getText(1).equals(f.members()[i].getName()) && table.getItem(item).getText(2).equals(groName))
 				    { 
        				PrjViewXMLNode node = PrjViewXMLNode.getNode(f.members()[i], null);
    	                prjViewPanel.openSelectedResource( node,null );
 				     }
 				}
        		else  openXMLNode( (IFolder)f.members()[i],item);
      		}
      	}
  		catch(Exception e)   { e.printStackTrace(); }
   	}
	
	
	 /**
	  * 
	  *  @description traversDir 遍历目录,并将遍历到的 mvc File 文件名和节点名 ---> actionInfoList
	  *  @param filename
	  */
     public void traversDir(String filename)
     {
         // This works on the java.io file system path, not on workspace resources. A plain file, a
         // missing path or an empty directory adds nothing.
         File file      = new File(filename);
         String GroupName = null;
         if(file != null && file.isDirectory() && file.list().length != 0)                                 //遍历文件夹下的所有文件
         {   GroupName =  file.getName();
             for(int i=0;i<file.list().length;i++)                                                         //遍历文件数
             {
                 File f =file.listFiles()[i];
                 // Entries that are not .mvc files go to the recursive call. That call only
                 // descends into directories and returns at once for plain files.
                 if(!f.isDirectory() && IsMVCFile(f.getName()))
                 {
                     // Returns the action names found in one file. Each name becomes one row, so a
                     // file with actions "save" and "load" adds two entries that share the same
                     // file and group.
                     actionNameList   =  mvcFileAnalyze.JXXml(f);                                        //对mvc文件进行分析
                 
                    for(int j=0;j<actionNameList.size();j++)
                    {
                    	 StorageActionInfo actionInfo   = new StorageActionInfo();
                         actionInfo.setActionInMvcName(f.getName());                                                                    // 设置 mvc File 名称
                         actionInfo.setActionID(actionNameList.get(j).toString());                                                      // 设置 action   名称
                         actionInfo.setActionInGroName(GroupName);                                                                      // 设置 Group    名称
                         
                         actionInfoList.add(actionInfo);
                    } 
                    
                 }
                 
                 else  traversDir(f.toString());                                                           //递归遍历子目录及其文件  
             }
         }
     }
}
