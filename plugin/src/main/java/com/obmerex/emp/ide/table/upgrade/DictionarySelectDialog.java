/*
 * Lets the user pick a data-dictionary type and, optionally, one of its entries, and returns them
 * as one string such as SEX[M=Male]. initData reads S_DIC rows over JDBC into the shared DictType
 * list, then groups them per type into maps stored in the left list's data slots. Selecting a type
 * fills the right list from its map, and the filter box rebuilds the left list. okPressed reads
 * both selections into type and defaultItem, which doWhileOkPressed joins into returnValue.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DictionarySelectDialog extends ExtendPropEditDialog {
	/**
	 * Set only by okPressed; type stays null with no left selection, defaultItem stays null unless
	 * a non-blank right item is selected.
	 */
	private String type, defaultItem;
	/**
	 * Static, so it is loaded from the database once and shared by every later dialog of the same
	 * project. It is reloaded while it is empty, so a failed attempt is retried by later dialogs,
	 * and when a dialog opens for another project.
	 */
	private static ArrayList dictList;//数据字典列表
	private static IProject dictProject;//dictList所属的工程
	/**
	 * Left-list captions, one per type in load order; patternChanged uses it to restore the full
	 * list when the filter is emptied.
	 */
	private ArrayList dataList;//数据字典类型显示项列表
	/**
	 * Package-visible; its data slot holds the selected type's cnname-to-enname map so okPressed
	 * can turn the chosen caption back into its code.
	 */
	List rightList;//数据字典选项的列表
	private List leftList;//数据字典类型列表
	
	/**
	 * Runs from the base okPressed after this class's okPressed has stored the selections.
	 * Example: type SEX and defaultItem [M=Male] give SEX[M=Male]; with no right choice just SEX;
	 * with no left choice returnValue keeps its value, initially empty.
	 */
	protected void doWhileOkPressed() {
		String type = getType();
		if(type!=null){
			String defaultItem = getDefaultItem();
			if(defaultItem==null) defaultItem="";
		   	returnValue = type+defaultItem;
		}
	}
	
	public DictionarySelectDialog(Shell parentShell,IProject prj) {
		super(parentShell,prj);
	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle("数据字典选择");
		setMessage("选择数据字典项,右侧选中可以设为default选项，默认为\"\"");

		Composite root = new Composite(area, SWT.NONE);
		root.setLayout(new GridLayout(1, true));
		root.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label labelfilter = new Label(root, SWT.NONE);
		labelfilter.setText("根据字典数据过滤字典项");
		Text textfilter = new Text(root,SWT.BORDER);
		textfilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textfilter.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				patternChanged((Text)e.widget);
			}
		});
		// Down arrow moves focus from the filter box into the type list so selection can continue
		// from the keyboard.
		textfilter.addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e) {
				
			}
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.ARROW_DOWN){
					leftList.setFocus();
				}
			}
		});
		Composite container = new Composite(root, SWT.NONE);
		container.setLayout(new GridLayout(2, true));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(container, SWT.NONE);
		label.setText("字典项");
		
		Label label_1 = new Label(container, SWT.NONE);
		label_1.setText("字典数据");
		
		leftList = new List(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		GridData gd_leftList = new GridData(SWT.FILL, SWT.FILL, true, true);
		leftList.setLayoutData(gd_leftList);
		leftList.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				List list = (List)e.getSource();
				if(list.getSelection()==null)
					return;
				rightList.removeAll();
				String type = list.getSelection()[0];
				// Captions are type followed by "( memo )", so cutting at the first parenthesis
				// recovers the key initData stored the map under; a type without memo is used
				// whole.
				int x = type.indexOf("(");
				if(x!=-1)
					type=type.substring(0,x);
				Map dataMap = (Map)list.getData(type);
				// An empty first entry lets the user choose no default; okPressed ignores a blank
				// selection.
				rightList.add("");
				rightList.setData(dataMap);
				for(Iterator iterator = dataMap.keySet().iterator();iterator.hasNext();){
					String cnname = (String)iterator.next();
					rightList.add(cnname);
				}
			}
		});
		
		rightList = new List(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		GridData gd_rightList = new GridData(SWT.FILL, SWT.FILL, true, true);
		rightList.setLayoutData(gd_rightList);
		this.initData(leftList);
		
		return area;
	}
	/**
	 * Matches the typed text against entry display names, not type names: a type stays listed when
	 * any of its cnname values contains it.
	 */
	private void patternChanged(Text text){
		String value = text.getText();
		leftList.removeAll();
		rightList.removeAll();
		if(value.length()>0){
			for(int i = 0;i< dictList.size();i++){
				DictType dictType = (DictType)dictList.get(i);
				if(dictType.cnname.indexOf(value)!=-1){
					// dictList holds one row per entry, so several entries of one type can match;
					// this scan adds each caption only once.
					boolean exist = false;
					for(int j = 0;j<leftList.getItemCount();j++){
						if(leftList.getItem(j).equals(dictType.type +dictType.memo)){
							exist = true;
							break;
						}
					}
					if(!exist)
						leftList.add(dictType.type+dictType.memo);
				}
			}
		}else{
			for(int i = 0;i<dataList.size();i++){
				leftList.add((String)dataList.get(i));
			}
		}

	}

	/**
	 * 初始化表字典数据
	 * @param list
	 */
	protected void initData(List list) {
			if(dictList==null||dictList.isEmpty()||!project.equals(dictProject)){
				dictList = new ArrayList();
				dictProject = project;
				// Connection details come from the settings node children driverName, dbURL,
				// userName and password.
				IDEProjectSettings settings = IDEContent.getPRJSettings(project);
				String driverName = (settings.getSettingsNode().findChild("driverName")).getNodeValue();
				String dbURL = (settings.getSettingsNode().findChild("dbURL")).getNodeValue();
				String userId = (settings.getSettingsNode().findChild("userName")).getNodeValue();
				String password = (settings.getSettingsNode().findChild("password")).getNodeValue();
				Connection connection = null;
				Statement  statement = null;
				ResultSet result = null;
				try{
					// The driver named in the settings is loaded by reflection and registered with
					// DriverManager before connecting.
					Class  driverClass = Class.forName(driverName);
					Driver   driver = (Driver) driverClass.newInstance();
					     DriverManager.registerDriver(driver);
					connection = DriverManager.getConnection(dbURL, userId, password);
					statement = connection.createStatement();
					result = statement.executeQuery("select count(*) from S_DIC");
					// Each row becomes one DictType; MEMO is pre-formatted as "( memo )" or empty
					// so it can be appended straight to the type.
					result =statement.executeQuery("select ENNAME,OPTTYPE,CNNAME,MEMO from S_DIC order by OPTTYPE,CNNAME");
					while(result.next()){
						DictType dictType = new DictType();
						dictType.enname = result.getString("ENNAME");
						dictType.type = result.getString("OPTTYPE");
						dictType.memo = result.getString("MEMO")==null?"":"( "+result.getString("MEMO")+" )";
						dictType.cnname = result.getString("CNNAME");
						dictList.add(dictType);
					}
					result.close();
					statement.close();
					connection.close();
				}catch(Exception e){
				   final String s = e.toString();
				   Display.getDefault().asyncExec(new Runnable(){
					   public void run(){
						  MessageDialog.openError(getShell(),"ERROR","DB Connection failed:"+s);
					   }
				   });
				   e.printStackTrace();
				   dictList.clear();
				}finally{
					try{ if(result!=null) result.close(); }catch(Exception ex){}
					try{ if(statement!=null) statement.close(); }catch(Exception ex){}
					try{ if(connection!=null) connection.close(); }catch(Exception ex){}
				}
			}
			// Rebuilt for every dialog, because the list widget and its data slots are new even
			// when dictList is reused.
			dataList = new ArrayList();
			for(int i = 0;i< dictList.size();i++){
				DictType dictType = (DictType)dictList.get(i);
				// The first row of a type adds its caption and an empty map stored in the list
				// under the type; later rows of that type only fill the map.
				if(list.getData(dictType.type)==null){
					list.add(dictType.type+dictType.memo);
					dataList.add(dictType.type+dictType.memo);
					list.setData(dictType.type,new HashMap());
				}
				Map dataMap = (Map)list.getData(dictType.type);
				// Maps display name to code; a repeated cnname within one type keeps the last
				// row's enname.
				dataMap.put(dictType.cnname,dictType.enname);			
			}
		
	}
	
	/**
	 * One S_DIC row: enname is the entry code, type its dictionary type, memo the formatted
	 * description, cnname the display name.
	 */
	class DictType {
		String enname;
		String type;
		String memo;
		String cnname;
	}
    /**
     * Create contents of the button bar.
     * @param parent
     */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,false);
		createButton(parent, IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL, false);
	}
	/**
	 * Stores both selections before the base okPressed runs doWhileOkPressed and closes. Example:
	 * right item Male whose map value is M gives defaultItem [M=Male].
	 */
	@Override
	protected void okPressed() {
		if(leftList.getSelectionIndex()>=0){
			String dicStr = leftList.getSelection()[0];
			int x = dicStr.indexOf("(");
			if(x!=-1)
				dicStr=dicStr.substring(0,x);
			this.setType(dicStr);
		}
		if(rightList.getSelectionIndex()>=0){
			String cnname = rightList.getSelection()[0];
			if(cnname==null||cnname.trim().length()<=0){//当选择""时候不设置默认值
				
			}else{
				Map map = (Map)rightList.getData();
				String enname = (String)map.get(cnname);
				String defaultItem = "["+enname+"="+cnname+"]";
				this.setDefaultItem(defaultItem);
			}
		}
		super.okPressed();
	}
	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(600, 375);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("数据字典");
	}
	public String getType() {
		return type;
	}
	public String getDefaultItem() {
		return defaultItem;
	}
	public void setDefaultItem(String defaultItem) {
		this.defaultItem = defaultItem;
	}
	public void setType(String type) {
		this.type = type;
	}
}
