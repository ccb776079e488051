/*
 * Content viewer that also holds the common-states node, which StateElementWrapper reads while
 * painting to list a state's children.
 */
package com.obmerex.ide.editor.statemachine;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.visualeditor.VisualEditorContentViewer;

import org.eclipse.swt.widgets.Composite;

/**
 * A viewer for the visual panel
 **/
public class StateMachineViewer extends VisualEditorContentViewer {

	 public XMLNode commonStates;
	  public StateMachineViewer(Composite parent,int style){
		  super(parent,style);	 
	  }
	 public void setCommonStates(XMLNode node){
		 commonStates=node;
	 }
	 public XMLNode getCommonStates(){
		 return commonStates;
	 }	

}
