package com.obmerex.ide.editorprofile;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base for objects built from profile XML. Subclasses supply cloning and XML output. Any
 * caller-chosen object can be attached.
 */
public abstract class ProfileObject {
	
	private Object refObject;
	
	/**
	 * Returns null when the node has no attribute with this name.
	 */
	public String getAttributeValue( String id, Node node ){
		NamedNodeMap nm = node.getAttributes();
		Node attNode = nm.getNamedItem( id );
		if ( attNode != null ){
			return attNode.getNodeValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Clone it self 
	 * @return  Cloned Object
	 */
	public abstract Object clone();
	
	/**
	 * create XMLString output of this Profile Object
	 * @param buf
	 */
	public abstract void toXMLString( StringBuffer buf);
	
	/**
	 * Set associated Object
	 * @param obj
	 */
	public void setObject( Object obj){
		refObject = obj;
	}
	
	/**
	 * Get the associate Object
	 * @return the associated Object
	 */
	public Object getObject(){
		return refObject;
	}
}
