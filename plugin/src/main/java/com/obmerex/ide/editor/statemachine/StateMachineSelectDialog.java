/*
 * Modal dialog for picking a state machine. Callers set the profiles, common states and common
 * state-machine node before calling open. open builds a CommonStateMachinePanel from those values,
 * places a 1000x600 shell, and runs a nested event loop until the shell is disposed. It returns
 * what the panel reports as selected when OK closes the dialog, or null after Cancel or closing
 * the window.
 */
package com.obmerex.ide.editor.statemachine;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class StateMachineSelectDialog extends Dialog{
	/**
	 * Written by the button listeners and returned by open once the event loop ends.
	 */
	Object result;
	private Shell shell;
	private EditorProfile stateMachineProfile;
	private EditorProfile stateProfile;
	
	private XMLNode commonStates;
	private XMLNode commonStateMachineNode;
	CommonStateMachinePanel stateMachinePanel;
	

	
	public StateMachineSelectDialog(Shell parent,int style){
        super(parent,style);			
	}

	public StateMachineSelectDialog(Shell parent){
		this(parent,SWT.NULL);
			
	}
	public void setStateEditorProfile(EditorProfile profile){
		this.stateProfile=profile;
	}
	public void setCommonStates(XMLNode states){
		commonStates=states;
	}
	public void setCommonStateMachine(XMLNode node){
		commonStateMachineNode=node;
	}
	public void setStateMachineEditorProfile(EditorProfile profile){
		this.stateMachineProfile=profile;
	}
	/**
	 * The setters only store values; they are applied here, so they must be called before open.
	 */
	public Object open(){
		Shell parent=getParent();
		shell=new Shell(parent,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		shell.setText(Messages.getString("FlowSelectDialog.Main_Flow_select_1")); //$NON-NLS-1$
		stateMachinePanel=new CommonStateMachinePanel(shell,SWT.NULL);
		stateMachinePanel.setStateMachineEditorProfile(stateMachineProfile);
		stateMachinePanel.setStateProfile(stateProfile);
		stateMachinePanel.setCommonStates(commonStates);
		stateMachinePanel.setXMLNode(commonStateMachineNode);
		stateMachinePanel.setLayoutData( new GridData(GridData.FILL_BOTH) );
		
		Composite panel=new Composite(shell,SWT.NULL);
		panel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout=new GridLayout();
		gridLayout.numColumns=2;
		panel.setLayout(gridLayout);
		Button okButton=new Button(panel,SWT.NULL);
		GridData gridData=new GridData();
		gridData.widthHint=79;
		okButton.setLayoutData(gridData);
		okButton.addSelectionListener(new SelectionAdapter(){
		   public void widgetSelected(SelectionEvent e){
			 result=stateMachinePanel.getSelectedStateMachine();
			 // Pressing OK with nothing selected keeps the dialog open, so a non-null result is
			 // returned only through OK.
			 if(result==null)
				 return;
			 else
				dispose();
				   
		   	}
		});		
		okButton.setText(Messages.getString("FlowSelectDialog.OK_2")); //$NON-NLS-1$
		
		Button cancelButton=new Button(panel,SWT.NULL);
		GridData gridData1=new GridData();
		gridData1.widthHint=71;
		cancelButton.setLayoutData(gridData1);
		cancelButton.addSelectionListener(new SelectionAdapter(){
		public void	widgetSelected(SelectionEvent evt){
			result=null;
			dispose();
					
		}
		});
		cancelButton.setText(Messages.getString("FlowSelectDialog.Cancel_3")); //$NON-NLS-1$
		
		Rectangle rect=shell.getDisplay().getBounds();		
		// The shell is centred horizontally and placed a third of the way down. On a 1920x1080
		// display, x = (1920 - 1000)/2 = 460 and y = (1080 - 600)/3 = 160.
		rect.x=(rect.width-1000)/2;
		rect.y=(rect.height-600)/3;
		rect.width=1000;
		rect.height=600;
		shell.setBounds(rect);
		shell.open();
		Display display=parent.getDisplay();
		// Blocks the caller until OK or Cancel calls dispose or the window is closed.
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
		}
		return result;
		
		
	}
	/**
	 * The shell exists only after open has run.
	 */
	public void dispose(){
		shell.dispose();
	}
		
	
	
	

}
