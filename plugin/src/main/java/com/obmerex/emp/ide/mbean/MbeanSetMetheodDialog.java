/*
 * Shows a modal SWT dialog where the user describes one MBean attribute, named by the context
 * string passed to the constructor, and passes the entered values on as a map. open builds the
 * widgets and prefills the variable, ID, Name and DisplayName fields with that context. It then
 * runs its own event loop until the shell is disposed. The OK handler checks isOK and gives
 * MbeanWizardPage.setMembersAttrList a map of the fields. Cancel calls dispose, which ends the
 * loop.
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MbeanSetMetheodDialog extends Dialog {

	Text MbeanDispalyNameText ;
	Text MbeanDescText ;
	Combo AccessCombo ;
	Text MbeanNameText ;
	Text MbeanIDtext ;
	Text text ;
	private Object result;
	private Shell shell;
	/**
	 * The prefill value for the variable, ID, Name and DisplayName fields and the suffix of the
	 * description; the one-argument constructor passes an empty string.
	 */
	private String mbeanContext ;
	
	public  MbeanSetMetheodDialog(Shell parent, int style , String context ) {
		super(parent, style);
		mbeanContext = context;  
	}
	
	public MbeanSetMetheodDialog(Shell parent) {
		this(parent,0,"");  
	}

	/**
	 * Blocks the caller until the shell is disposed, by the cancel button or by an outside call to
	 * dispose; meanwhile the loop at the end pumps the parent's display.
	 */
	public Object open() {
		Shell parent = super.getParent() ;
		shell = new Shell(parent, SWT.DIALOG_TRIM|SWT.RESIZE|SWT.APPLICATION_MODAL); 
		shell.setLayout(new GridLayout());
		shell.setText("MBean属性设定");
		Rectangle rect = shell.getDisplay().getBounds();
		
		// Centres on a nominal 600-pixel width and sits a third of the way down a nominal
		// 250-pixel height, then uses a smaller real size: on a 1920x1080 display x = (1920-600)/2
		// = 660 and y = (1080-250)/3 = 276, giving a 490x240 shell.
		rect.x = (rect.width - 600) / 2;
		rect.y = (rect.height - 250) / 3;
		
		rect.width = 490;
		rect.height = 240;
		shell.setBounds(rect);
	
		Group group = new Group(shell, SWT.NONE);
		
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2 ;
		group.setLayout(groupLayout);
		group.setText("属性设定");
		GridData groupData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		groupData.heightHint = 151;
		groupData.widthHint = 445;
		group.setLayoutData(groupData);
		
		Label varNameLabel = new Label(group,SWT.NONE);
		varNameLabel.setText("变量名称");
		text=new Text(group,SWT.BORDER);
		text.setLayoutData(new GridData(250,-1));
		text.setText(mbeanContext);
		text.setEnabled(false);
	
		
		// GridLayout reads numColumns only when the group is laid out, so this 3 applies to every
		// row, including the one above: the label, the disabled text and the blank label below
		// fill row one, and the two inner groups take the first two cells of row two.
		groupLayout.numColumns = 3 ;
		new Label(group,SWT.NONE);
		
		
		Group idNameGroup = new Group(group,SWT.NONE);//第一组
		idNameGroup.setLayoutData(new GridData(156,107));
		GridLayout idNameGroupLayout = new GridLayout();
		idNameGroupLayout.numColumns = 1 ;
		idNameGroup.setLayout(idNameGroupLayout);
		
		Label idLabel = new Label(idNameGroup,SWT.NONE);
		idLabel.setText("ID");
		
		MbeanIDtext = new Text(idNameGroup,SWT.BORDER);
		GridData idTextData = new GridData(108,-1);
		MbeanIDtext.setLayoutData(idTextData);
		MbeanIDtext.setText(mbeanContext);
		
		Label nameLabel = new Label(idNameGroup,SWT.NONE);
		nameLabel.setLayoutData(new GridData());
		nameLabel.setText("Name");
		
		MbeanNameText = new Text(idNameGroup,SWT.BORDER);
		GridData nameTextData = new GridData(109,-1);
		MbeanNameText.setLayoutData(nameTextData);
		MbeanNameText.setText(mbeanContext);
		
		new Label(idNameGroup,SWT.NONE);
		////////第一组结束
		
		
		Group attrGroup = new Group(group,SWT.NONE);//第二组   属性设定
		// This group gets no layout, so the pixel positions passed to setBounds below place its
		// children directly.
		attrGroup.setLayoutData(new GridData(255,101));
		
		Label displaynameLabel = new Label(attrGroup,SWT.NONE); 
		displaynameLabel.setText("DisplayName");
		displaynameLabel.setBounds(10, 13, 66, 18);
		
		Label accessLabel = new Label(attrGroup,SWT.NONE);
		accessLabel.setText("access");
		accessLabel.setBounds(10, 38, 43, 12);
		
		// Read-only, so access can only be R or W; select(0) makes R the value that reaches the
		// map unless the user changes it.
		AccessCombo = new Combo(attrGroup,SWT.READ_ONLY);
		AccessCombo.setBounds(82, 35, 129, 20);
		AccessCombo.add("R");
		AccessCombo.add("W");
		AccessCombo.select(0);
		
		Label descriptionLabel = new Label(attrGroup,SWT.NONE);
		descriptionLabel.setText("description");
		descriptionLabel.setBounds(10, 70, 66, 12);
		
		MbeanDescText = new Text(attrGroup,SWT.BORDER);
		MbeanDescText.setBounds(81, 61, 170, 44);
		MbeanDescText.setText("属性名称："+mbeanContext);
		
	
		MbeanDispalyNameText = new Text(attrGroup,SWT.BORDER);
		MbeanDispalyNameText.setBounds(82, 10, 121, 20);
		MbeanDispalyNameText.setText(mbeanContext);
		////////第二组结束
		
		GridLayout idNameTextLayout = new GridLayout();
		idNameTextLayout.numColumns = 2 ;
		idNameGroup.setLayout(idNameTextLayout);
		
		
		
		Composite composite = new Composite(shell,SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.makeColumnsEqualWidth = true;
		compositeLayout.numColumns = 2;
		composite.setLayout(compositeLayout);
		
		Button okButton = new Button(composite,SWT.NONE);
		

		// Listens for mouse-down, not selection, so activating the button from the keyboard does
		// not run this handler. The shell stays open after the map is passed on; only cancel or
		// dispose closes it.
		okButton.addMouseListener(new MouseAdapter(){
			
			public void mouseDown(MouseEvent e){
				
				if(isOK()){
			
					// The attr key carries the disabled variable name, and the other keys mirror
					// the editable fields.
					HashMap map = new HashMap();
					map.put("attr",text.getText());
					map.put("id",MbeanIDtext.getText());
					map.put("name",MbeanNameText.getText());
					map.put("displayName",MbeanDispalyNameText.getText());
					map.put("desc",MbeanDescText.getText());
					map.put("access",AccessCombo.getText());
					MbeanWizardPage.setMembersAttrList(map);
			
				}else{
					MessageDialog.openError(shell, "error", "请填写必添的项目");
				}
			}
			
		});
	
		GridData okData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		okData.widthHint = 80;
		okButton.setLayoutData(okData);
		okButton.setText("确定");
		
		Button cancelButton = new Button(composite,SWT.NONE);
		GridData cancelData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		cancelData.widthHint = 80;
		cancelButton.setLayoutData(cancelData);
		cancelButton.addSelectionListener(new SelectionAdapter(){
		
			@Override
			public void widgetSelected(SelectionEvent e){
				// Disposing the shell lets the loop in open finish and return.
				dispose();
			}
		
		});
		cancelButton.setText("取消");
		shell.open();
		Display display = parent.getDisplay();
		
		while (!shell.isDisposed()) {	
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
		return result;
	}


	/**
	 * True when at least one of ID, Name or DisplayName holds text that is not blank after
	 * trimming; the description and access fields are not checked.
	 */
	boolean isOK(){		//ID、Name和DisplayName至少填写一项
		
		if(MbeanIDtext.getText().trim().length()!=0   || MbeanNameText.getText().trim().length()!=0 || MbeanDispalyNameText.getText().trim().length()!=0 ){
			return true ;
		}else{
			return false ;
		}
	}
	
	/**
	 * Works only after open, because shell is created there.
	 */
	public void dispose(){
		shell.dispose();
	}
}
