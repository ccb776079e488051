/*
 * Adapts an operation-flow XML node, paired with its profile Element, to the editor's Wrapper
 * interface. Attribute reads and writes go straight to the node. getAttributes builds
 * ElementAttribute objects from the children of the node's "attributes" child. A bound table-tree
 * row is filled from the node's attributes by updateTableTreeItem.
 */
package com.obmerex.ide.editor.flow;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;

public class OpFlowWrapper implements Wrapper {
	
	 XMLNode xmlNode ;
	 Element  element;
	 private Object beanTreeObj;
	 
	 public Object getWrappedObject ( ) {
		 return xmlNode;
	 }
	 public OpFlowWrapper(XMLNode xmlNode,Element element) {
		 super();
		 this.xmlNode = xmlNode;
		 this.element = element;
	 }
	 public Element getElement() {
		 return element;
	 }
	 public String getObjectName() {
		 return null;
	 }
	 
	 /**
	  * Returns null when no node is wrapped.
	  */
	 public String getAttrValue(String attrName) {
		 if (xmlNode != null) {
			 return xmlNode.getAttrValue(attrName);
		 }
		 return null;
	 }
	 /**
	  * The value must be non-null because toString is called on it; with no node the call does
	  * nothing.
	  */
	 public void setAttrValue(String attrName, Object value) {
		 if (xmlNode != null) {
			 xmlNode.setAttrValue(attrName, value.toString() );
		 }
	 }
	 
	 
	 public void setBeanTreeObject(Object obj){
	       	 beanTreeObj= obj;
	 }
	 
	 public Object getBeanTreeObject(){
	       	 return beanTreeObj;
	 }
	 
	 public XMLNode getAttributesNode() {
		 if (xmlNode == null) {
			 return null;
		 }
		 return xmlNode.getChild("attributes");
	 }
	 /**
	  * Works through getAttributesNode, which StatusWrapper overrides, and skips "#text" children,
	  * the text between elements; with no attributes node or no children the result is an empty
	  * Vector.
	  */
	 public Vector getAttributes() {
		 Vector attributes = new Vector();
		 if ( getAttributesNode() == null ) {
		 	return attributes;
		 }
		 Vector childs = getAttributesNode().getChilds();
		 if ( childs == null ) {
			return attributes; 
		 }
		 for ( int i = 0; i< childs.size() ; i++ ) {
			 XMLNode aNode = (XMLNode)childs.elementAt(i);
			 if ( "#text".equals( aNode.getNodeName() ) ) {
				continue; 
			 }
			 ElementAttribute attr = new ElementAttribute( aNode );
			 attributes.addElement( attr );
		 }
		 return attributes;
	 }
	 
	 private TableTreeItem item = null;
	 public void setTableTreeItem( TableTreeItem item) {
		 this.item = item;
	 }
	 public TableTreeItem getTableTreeItem() {
		 return item;
	 }
	 
	/**
	 * Removes only the first "status" child whose "id" equals that of aStatus, then returns, so
	 * index shifts after removal never matter; an exception while comparing, such as aStatus
	 * having no id, is ignored and the scan goes on.
	 */
	public void removeStatusWrapper( StatusWrapper aStatus) {
		for ( int i = 0; i< xmlNode.getChilds().size(); i++ ) {
			XMLNode node = (XMLNode)xmlNode.getChilds().elementAt(i);
			if ( "status".equals( node.getNodeName() ) ) {
				try {
					if ( !aStatus.xmlNode.getAttrValue("id").equals(node.getAttrValue("id")) )  {
						continue;	
					}
					xmlNode.remove(node);
					return;
				} catch ( Exception e ) {
					
				}
			}
		}
	}
	
	 /**
	  * Stores the wrapper as the item's data so the row leads back to it, then puts id in column
	  * 0, name in 1 and desc in 2; a null attribute leaves its column unchanged and any exception
	  * is ignored.
	  */
	 public void updateTableTreeItem() {
		 try {	
			 if ( item != null ) {
				item.setData( this );
				String flowId = getAttrValue( "id" );
				 if ( flowId != null ) {	
					item.setText( flowId );
				 }
				 String flowName = getAttrValue( "name" );
				 if ( flowName != null ) {
				 	item.setText( 1, flowName );
				 }
				 String desc  = getAttrValue("desc");
				 if ( desc != null ) {
				    item.setText( 2, desc );
				 }
			 }
		 } catch ( Exception e ) {
				/* do ignored */
		 }
	 }
	protected WrapperOwner owner;
	/**
	 * @see com.obmerex.ide.editor.Wrapper#getWrapperOwner()
	 */
	public WrapperOwner getWrapperOwner() {
		return owner;
	}
	/**
	 * @see com.obmerex.ide.editor.Wrapper#setWrapperOwner(WrapperOwner)
	 */
	public void setWrapperOwner(WrapperOwner owner) {
		this.owner = owner;
	}

}
