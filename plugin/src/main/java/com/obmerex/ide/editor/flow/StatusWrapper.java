/*
 * An OpFlowWrapper for a status node that also remembers the flow it belongs to and shows its id
 * with a "status:" prefix in the table tree.
 */
package com.obmerex.ide.editor.flow;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

public class StatusWrapper extends OpFlowWrapper {

	public StatusWrapper(XMLNode xmlNode,Element element) {
		 super( xmlNode, element );
	}
	/**
	 * Returns a new node instead of the "attributes" child, so the inherited getAttributes reads
	 * from that fresh node.
	 */
	public XMLNode getAttributesNode() {
		 if (xmlNode == null) {
			 return null;
		 }
		 return new XMLNode();
	}
	private OpFlowWrapper parent = null;
	public void setFlow( OpFlowWrapper flow ) {
		parent = flow;
	}
	public OpFlowWrapper getFlow() {
		return parent;
	}
	 /**
	  * For id "S1", column 0 shows "status:S1" and desc goes to column 1; there is no name column.
	  */
	 public void updateTableTreeItem() {
		 try {	
			 if ( getTableTreeItem() != null ) {
			 	getTableTreeItem().setData( this );
			 	String flowId = getAttrValue( "id" );
			 	if ( flowId != null ) {	
			 		getTableTreeItem().setText(0, new StringBuffer("status:").append(flowId).toString() );
			 	}
			 	String desc  = getAttrValue("desc");
			 	if ( desc != null ) {
			    	getTableTreeItem().setText( 1, desc );
			 	}
			 }
		 } catch ( Exception e ) {
				/* do ignored */
		 }
	 }

}
