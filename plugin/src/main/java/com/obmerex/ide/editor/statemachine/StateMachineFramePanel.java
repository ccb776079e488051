/*
 * Two-tab SWT container with a state-machine editor on the first tab and a common-states editor on
 * the second. Its setters pass the data dictionary, profiles, common service node, self-define
 * node and common states on to the panels that use them. The common-states node goes to both
 * panels, so the state-machine tab works with the states edited on the other tab. Switching back
 * to the first tab calls updateStateMachineProfile on the state-machine panel. main is a test
 * harness that loads profiles and XML from fixed paths, runs the event loop, and writes the flow
 * back to a file.
 */
package com.obmerex.ide.editor.statemachine;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class StateMachineFramePanel extends Composite {
	private CommonStatePanel statePanel;
	private CommonStateMachinePanel stateMachinePanel;
	private XMLNode commonServiceNode;
	private XMLNode selfDefineNode;
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	

	public StateMachineFramePanel(Composite parent,int style){
		super(parent,style);
		this.setLayout(new FillLayout());
		// Tab order matters: setActivateTabFolder treats index 0 as the state-machine tab, so the
		// first TabItem must stay the state-machine one.
		final TabFolder tabFolder=new TabFolder(this,SWT.NULL);
		tabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
  			  setActivateTabFolder(tabFolder.getSelectionIndex());
			}
		});		
		TabItem tabItem=new TabItem(tabFolder,SWT.NULL);
		tabItem.setText(Messages.getString("StateMachineFramePanel.StateMachine_1")); //$NON-NLS-1$
		
		stateMachinePanel=new CommonStateMachinePanel(tabFolder,SWT.NULL);
		tabItem.setControl(stateMachinePanel);

		tabItem=new TabItem(tabFolder,SWT.NULL);
		tabItem.setText(Messages.getString("StateMachineFramePanel.Common_States_2")); //$NON-NLS-1$
		
		statePanel=new CommonStatePanel(tabFolder,SWT.NULL);
		tabItem.setControl(statePanel);
		
	}
	/**
	 * Only selecting index 0 does anything; selecting the common-states tab triggers no update.
	 */
	final void setActivateTabFolder(int idx){
		if(idx==0){
			if(stateMachinePanel!=null){
				stateMachinePanel.updateStateMachineProfile();				
			}			
		}		
	}
	public void dispose(){
		super.dispose();
	}
	/**
	 * Empty override, so no subclass check is made when this Composite is subclassed.
	 */
	protected void checkSubclass(){

		
	}
	/**
	 * Each setter from here on keeps the value where a field exists and forwards it to both
	 * panels, so the two tabs see the same node.
	 */
	public void setDataDictionary(XMLNode node){
		this.dataDictionary = node;
		stateMachinePanel.setDataDictionary(node);
		statePanel.setDataDictionary(node);
	}
	public void setDataEditorProfile(EditorProfile profile){
		this.dataEditorProfile=profile;
		stateMachinePanel.setDataEditorProfile(profile);	
		statePanel.setDataEditorProfile(profile);	
	}
	public void setCommonServiceNode(XMLNode node){
		commonServiceNode=node;
		stateMachinePanel.setCommonServiceNode(node);
		statePanel.setCommonServiceNode(node);
	}
	public void setSelfDefineNode(XMLNode node){
		selfDefineNode=node;
		stateMachinePanel.setSelfDefineNode(node);
		statePanel.setSelfDefineNode(node);
	}
	/**
	 * Only the state-machine panel uses the state-machine profile.
	 */
	public void setStateMachineEditorProfile(EditorProfile profile){
		stateMachinePanel.setStateMachineEditorProfile(profile);
	}
	/**
	 * The state profile drives the common-states editor and is also handed to the state-machine
	 * panel.
	 */
	public void setStateEditorProfile(EditorProfile profile){
		statePanel.setEditorProfile(profile);	
		stateMachinePanel.setStateProfile(profile);
	}
	public void setCommonStates(XMLNode states){
		statePanel.setXMLNode(states);
		stateMachinePanel.setCommonStates(states);
	}
	/**
	 * The flow node goes only to the state-machine panel.
	 */
	public void setCommonStateMachine(XMLNode flow){
		stateMachinePanel.setXMLNode(flow);
	}
	public static void main(String argv[]){
		Display display=new Display();
		Shell shell=new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText("Teller client common flow test"); //$NON-NLS-1$
		StateMachineFramePanel test=new StateMachineFramePanel(shell,SWT.BORDER);
		XMLNode stateMachineNode=null;
		try{

			XMLLoader xmlLoader=new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile=(EditorProfile)xmlLoader.loadXMLFile("/profiles/stateMachineProfile.xml"); //$NON-NLS-1$
			test.setStateMachineEditorProfile(profile);
			
			EditorProfile stateProfile=(EditorProfile)xmlLoader.loadXMLFile("/profiles/tellerStatesProfile.xml"); //$NON-NLS-1$
			test.setStateEditorProfile(stateProfile);

			XMLLoader   nodeLoader=new XMLLoader();
			nodeLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode stateNode=(XMLNode)nodeLoader.loadXMLFile("/tellerStates.xml"); //$NON-NLS-1$
			test.setCommonStates(stateNode);

			stateMachineNode=(XMLNode)nodeLoader.loadXMLFile("/tellerFlows.xml"); //$NON-NLS-1$
			test.setCommonStateMachine(stateMachineNode);
		
		}catch(Exception e){
			e.printStackTrace();
		}

		test.layout();
		shell.open();
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		// With no flow loaded there is nothing to save.
		if(stateMachineNode==null)
			return;
		StringBuffer strBuf=new StringBuffer();
		stateMachineNode.toXMLContent(0,strBuf);
		try{
			// Writes the serialized flow to tellerFlows.xml in the working directory, replacing
			// any existing file.
			FileWriter fw=new FileWriter("tellerFlows.xml"); //$NON-NLS-1$
			fw.write(strBuf.toString());
			fw.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
