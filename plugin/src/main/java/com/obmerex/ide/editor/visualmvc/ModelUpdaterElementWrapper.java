/*
 * Visual MVC element for a model updater that sets its title colour and the attributes shown in
 * its box. It always allows outgoing links and accepts an incoming link only from a JSP, JSP
 * wizard or MVC element under the same parent wrapper.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

public class ModelUpdaterElementWrapper extends MVCElementWrapper{

	public ModelUpdaterElementWrapper() {
		super();
		titleCollor = 3;
		attrToShow = new String[]{"class"};
		attrToShowLabel = new String[]{"Class: "};
	}
	
	/**
	 * Unlike the no-argument constructor, elements built from a node also show their id; each
	 * label pairs with the attribute at the same index.
	 */
	public ModelUpdaterElementWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile pro){
		super(pWrapper, node, pro);
		titleCollor = 3;
		attrToShow = new String[]{"id","class"};
		attrToShowLabel = new String[]{"ID: ","Class: "};
	}
	
	public boolean isCanLinkOut(){
		return true;
	}
	
	public boolean isCanLinkIn(VisualElementWrapper thatWrapper){
		if(thatWrapper.getParentWrapper() == getParentWrapper()){
			if(thatWrapper instanceof JSPElementWrapper)
				return true;
			if(thatWrapper instanceof JSPWizardElementWrapper)
				return true;
			if(thatWrapper instanceof MVCElementWrapper)
				return true;
		}
		return false;
	}
}
