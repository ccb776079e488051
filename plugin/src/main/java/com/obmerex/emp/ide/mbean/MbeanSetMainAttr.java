/*
 * Shows a modal SWT dialog for an MBean's main settings: type, ID, name, display name, object ID
 * and description, mostly seeded from the context string. open() builds the widgets and runs its
 * own event loop, blocking until the shell is disposed. A valid OK press writes the entries into
 * the static mainMap, which every instance shares and getMainMap() hands out, so the values from
 * the latest confirmed dialog stay there for later readers.
 */
package com.obmerex.emp.ide.mbean;

import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MbeanSetMainAttr extends Dialog {
	Text objectIdText;
	private Text MbeanDispalyNameText;
	Text MbeanDescText;
	Text MbeanNameText;
	Text MbeanIDtext;
	Text text;
	private Object result;
	private Shell shell;
	private String mbeanContext;
	/**
	 * Static, so one map is shared by all instances and keeps its entries between openings; each
	 * OK press overwrites the same keys.
	 */
	static HashMap mainMap = new HashMap();
	/**
	 * The context seeds the ID, name, display name, object ID and description fields; the style
	 * goes to the SWT Dialog base.
	 */
	public MbeanSetMainAttr(Shell parent, int style,String mbeanContext) {
		super(parent, style);
		this.mbeanContext = mbeanContext;
	}
	/**
	 * Uses style 0 and an empty context, so the seeded fields start blank apart from the
	 * description prefix.
	 */
	public MbeanSetMainAttr(Shell parent) {
		this(parent, 0,"");
	}
	public Object open() {
		Shell parent = super.getParent();
		shell = new Shell(parent, SWT.BORDER | SWT.RESIZE| SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
		GridLayout gridLayout = new GridLayout();
		shell.setLayout(gridLayout);
		shell.setText("MBean属性设定"); 
		// Same placement as the attribute dialog: e.g. on 1920x1080 the origin is (660, 276) and
		// the size 490x240.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 600) / 2; //弹出窗口的位置   
		rect.y = (rect.height - 250) / 3; //弹出窗口的位置
		rect.width = 490;
		rect.height = 240;
		shell.setBounds(rect);

		Group group = new Group(shell, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		{
			gridLayout_1.numColumns = 2;
		}
		group.setLayout(gridLayout_1);
		group.setText("属性设定");
		GridData gridData = new GridData(SWT.RIGHT,SWT.CENTER,false,false);
		gridData.heightHint = 151;
		gridData.widthHint = 445;
		group.setLayoutData(gridData);

		Label label =new Label(group,SWT.NONE);
		label.setText("Type :");
		text = new Text(group,SWT.BORDER);
		text.setLayoutData(new GridData(250,SWT.DEFAULT));
		// The type starts as Service but stays editable, and whatever is left here is stored under
		// "type".
		text.setText("Service");
		GridLayout gridLayout_12 = gridLayout_1;
		// The same GridLayout object as group's, so the group lays out in three columns: label,
		// text and filler, then group_1 and group_2.
		gridLayout_12.numColumns = 3;		
		new Label(group, SWT.NONE);
		
		Group group_1 =new Group(group, SWT.NONE);
		group_1.setLayoutData(new GridData(156,107));
		GridLayout gridLayout_2 = new GridLayout();
		{
			gridLayout_2.numColumns = 1;
		}
		group_1.setLayout(gridLayout_2);

		Label label_1 =new Label(group_1, SWT.NONE);
		label_1.setText("ID");
		MbeanIDtext = new Text(group_1, SWT.BORDER);
		GridData gridData_1  = new GridData(108,SWT.DEFAULT);
		MbeanIDtext.setLayoutData(gridData_1);
		MbeanIDtext.setText(this.mbeanContext);
		
		Label label_2 =new Label(group_1, SWT.NONE);
		label_2.setLayoutData(new GridData());
		label_2.setText("Name");
		
		MbeanNameText = new Text(group_1, SWT.BORDER);
		GridData gridData_2  = new GridData(109,SWT.DEFAULT);
		MbeanNameText.setLayoutData(gridData_2);
		MbeanNameText.setText(this.mbeanContext);
        new Label(group_1, SWT.NONE);
        
        // group_2 has no layout, so its labels and fields rely on the setBounds calls below.
        Group group_2 =new Group(group, SWT.NONE);
        group_2.setLayoutData(new GridData(255,101));
        Label label_3 =new Label(group_2,SWT.NONE);
        label_3.setText("DisplayName");
        label_3.setBounds(10, 13, 66, 18);	
        Label label_4 =new Label(group_2,SWT.NONE);
        label_4.setText("ObjectId");
        label_4.setBounds(10, 38, 66, 12);
        

        Label label_5  = new Label(group_2,SWT.NONE);
        label_5.setText("description");
        label_5.setBounds(10, 70, 66, 12);
		
        MbeanDescText = new Text(group_2,SWT.BORDER);
        MbeanDescText.setBounds(81, 61, 170,44);
        // The description is a fixed prefix followed by the context.
        MbeanDescText.setText("EMPMbean："+ this.mbeanContext);
        
        MbeanDispalyNameText = new Text(group_2,SWT.BORDER);
        MbeanDispalyNameText.setBounds(82, 10, 121, 20);
        MbeanDispalyNameText.setText(this.mbeanContext);

        objectIdText = new Text(group_2,SWT.BORDER);
        objectIdText.setBounds(82, 35, 121, 20);
        objectIdText.setText(this.mbeanContext);
        
        // Replaces the one-column layout, so the ID and Name labels sit beside their text fields.
        GridLayout group2NewLayout =new GridLayout();
		group2NewLayout.numColumns =2;
		group_1.setLayout(group2NewLayout);

        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,false,false)); 
        GridLayout gridLayout_3 = new GridLayout();
        gridLayout_3.makeColumnsEqualWidth = true;
        gridLayout_3.numColumns = 2;
        composite.setLayout(gridLayout_3);


		Button button = new Button(composite, SWT.NONE);
		// mouseDown fires on the press of any mouse button, unlike the selection listener used for
		// Cancel.
		button.addMouseListener(new MouseAdapter(){
		public void mouseDown(MouseEvent e){
		// Writes id, name, objectId, description and type into the shared map; the display name is
		// checked by isOK() but not stored.
		if(isOK()){
			/*
			 * 主要属性设置
			 */
			mainMap.put("id", MbeanIDtext.getText());
			mainMap.put("name", MbeanNameText.getText());
			mainMap.put("objectId", objectIdText.getText());
			mainMap.put("description", MbeanDescText.getText());
			mainMap.put("type",text.getText());
			// Disposing the shell ends the event loop in open().
			dispose();
		}else{			
			MessageDialog.openError(shell, "error", "请填写必添的项目");
		}		 	
		}
		});
		GridData gridData_3 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData_3.widthHint = 80;
		button.setLayoutData(gridData_3);
		button.setText("确定");

		Button button_1 = new Button(composite, SWT.NONE);
		GridData gridData_9 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData_9.widthHint = 80;
		button_1.setLayoutData(gridData_9);
		button_1.addSelectionListener(new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e){
			dispose();
			}
		});
		button_1.setText("取消");

		shell.open();
		Display display = parent.getDisplay();
		// Blocks until OK, Cancel or the close button disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	/**
	 * Fails only when ID, name, display name and object ID are all blank after trimming; e.g. only
	 * object ID "o1" filled in passes. Description and type are not checked.
	 */
	boolean isOK(){
		
		if(MbeanIDtext.getText().trim().length()==0 && MbeanNameText.getText().trim().length()==0
				&& MbeanDispalyNameText.getText().trim().length()==0 && objectIdText.getText().trim().length()==0){
			return false;
		}
		
		return true;
	}
	/**
	 * 初始化Map内容
	 * 
	 */
	private void initMap(){
		mainMap.put("id", MbeanIDtext);
		mainMap.put("name", MbeanIDtext);
		mainMap.put("objectId", MbeanIDtext);
		mainMap.put("description", "EMPMbean："+ this.mbeanContext);
		mainMap.put("type","Service");
	}
	
	
	public void dispose(){
		shell.dispose();
	}
	/**
	 * Returns the shared map itself, so callers see every later OK press, and a change a caller
	 * makes is seen by the next reader.
	 */
	public static HashMap getMainMap() {
		return mainMap;
	}	
		
}
