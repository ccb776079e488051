/*
 * Visual editor panel for state machines. It swaps the inherited unit tool for a checkable
 * transition tool that puts the working area into link mode. doLink receives source and
 * destination, adds a "transition" child to the source's XML node and registers a
 * TransitionWrapper for it. Removing a state also removes every transition whose dest names that
 * state. The panel holds the common-states node that StateElementWrapper reads when painting. main
 * opens a test editor on an empty Processor document and saves the result on exit.
 */
package com.obmerex.ide.editor.statemachine;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.ActionElementWrapper;
import com.obmerex.ide.editor.visualflow.TransitionWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

public class StateMachineVisualPanel extends VisualEditorFramePanel {
	private ToolItem linkItem;
	/**
	 * Common-states node, reachable both directly and through the accessors below.
	 */
	public XMLNode commonStates;
	
	public StateMachineVisualPanel(Composite parent,int style){
	   super(parent,style);
	   // Removes the inherited unit tool before the transition tool is added to the same toolbar.
	   unitToolItem.dispose();
	   linkItem=new ToolItem(toolBar,SWT.CHECK);
	   linkItem.addSelectionListener(new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e){
		   beginLink();
	   }
	   });
    linkItem.setToolTipText(Messages.getString("VisualFlowFramePanel.State_transition_1")); //$NON-NLS-1$
    linkItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/action.gif")); //$NON-NLS-1$
	super.workingArea.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

	}	

    final void beginLink(){
	  workingArea.beginLink();
    }
    /**
    * Creates a transition from src to dst.
    */
	public void doLink(VisualElementWrapper src,VisualElementWrapper dst){

		// Unchecks the transition tool so its check state ends with link mode.
		linkItem.setSelection(false);
		XMLNode node=new XMLNode();
		node.setNodeName("transition"); //$NON-NLS-1$
		node.setAttrValue("name",this.getObjectName("transition")); //$NON-NLS-1$ //$NON-NLS-2$
		// The transition records its target by the destination's name attribute, and that name is
		// also what removeElement matches against.
		node.setAttrValue("dest",dst.getAttrValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
		TransitionWrapper wrapper=new TransitionWrapper(src,dst,node,profile);
		wrapper.editor=this;
		// The XML node is added to the source model before its wrapper is registered and
		// activated. Only then does the working area save the current action.
		src.getXMLNode().add(node);
		super.addWrapper(src, wrapper);
		super.setActivateWrapper(wrapper);	
		this.workingArea.saveCurrentAction();
	}
	
	  public static void main (String argv[]) {
		Display display=new Display();
		Shell shell=new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("VisualFlowFramePanel.Test_Frame_8")); //$NON-NLS-1$
		StateMachineVisualPanel test=new StateMachineVisualPanel(shell,SWT.BORDER);
	    try{
		  String fileName="/profiles/stateMachineProfile.xml"; //$NON-NLS-1$
			  XMLLoader xmlLoader=new XMLLoader();
			  xmlLoader.addObjectMaker(new ProfileObjectMaker());
			  EditorProfile profile=(EditorProfile)xmlLoader.loadXMLFile(fileName);
		  if(profile != null){
			 test.setEditorProfile(profile);
			  // Minimal document with an 800x600 Processor root, loaded into the editor as a blank
			  // starting point.
			  String src="<?xml version = \"1.0\" encoding = \"UTF-8\" ?>\n<Processor x=\"0\" y=\"0\" width=\"800\" height=\"600\" />"; //$NON-NLS-1$
			  test.loadXMLContent(new ByteArrayInputStream(src.getBytes()));
			 if(profile.getTitle() != null)
			  shell.setText(profile.getTitle());
		  }

	   }catch(Exception e){
		       e.printStackTrace();
	       }

		shell.open();
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		try{
			FileWriter fw=new FileWriter("testProcessor.xml"); //$NON-NLS-1$
			// Writes the editor's XML to testProcessor.xml in the working directory once the
			// window is closed.
			fw.write(test.getXMLStringContent());
			fw.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	  }

	  public void cancelCurrentAction(){
	  	super.cancelCurrentAction();
	  	// Cancelling also clears the transition tool's check state.
	  	linkItem.setSelection(false);
	  }
	  /**
	    * remove element; removing a state also removes the transitions pointing to it
	    */
	    public void removeElement(VisualElementWrapper wrapper){
	    // The base removal runs before the null check, so a null wrapper still reaches it.
	    super.removeElement(wrapper);
	    if(wrapper == null) return ;
	    // Only action-element wrappers such as states trigger removal of incoming transitions.
	    if(wrapper instanceof ActionElementWrapper){
			String objName=wrapper.getAttrValue("name"); //$NON-NLS-1$
			// Iterates over a copy so the removals do not shift indexes. If [A, T1, T2] lost T1
			// from the live vector, T2 would move to index 1 and be skipped.
			Vector elements=(Vector )super.getVisualElements().clone();
			for(int i=0 ; i < elements.size() ; i ++){
			    VisualElementWrapper aWrapper=(VisualElementWrapper)elements.elementAt(i);
				if(aWrapper instanceof TransitionWrapper )
				{			
				    // Matches by name, so if two states share a name, transitions to either one
				    // are removed.
				    if(objName.equals(aWrapper.getAttrValue("dest"))) //$NON-NLS-1$
					super.removeElement(aWrapper);
				}
            }	
            return;
		}
       } 
       public void setCommonStates(XMLNode node){
       	this.commonStates=node;
       }
      
       
       public XMLNode getCommonStates(){
       	return commonStates;
       }       
}
