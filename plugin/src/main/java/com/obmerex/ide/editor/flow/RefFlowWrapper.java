/*
 * Wraps a "refFlow" XML node that refers to an operation flow held in an OpFlowWrapper. Each
 * constructor gives it an Element named "refFlow" that carries the referenced flow's attributes in
 * their order, so the reference is edited with the same attribute set. Values are read from and
 * written to the reference's own node only, never the flow's.
 */
package com.obmerex.ide.editor.flow;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.util.Vector;

/**
 * 
 *   公共操作流程引用包装类
 */
public class RefFlowWrapper implements Wrapper{
	/**
	 * 
	 * 公共操作流程复制件
	 */
	private OpFlowWrapper mainFlow;
	
	private Element element;
	
	private XMLNode xmlNode;
	
	/**
	 * 
	 * 数据是否修改过
	 */
	private boolean isChanged = false;
	
	
	public Object getWrappedObject ( ) {
		return xmlNode;
	}
	/**
	 * Renames the given node to "refFlow" whatever it was called when loaded, so the node must be
	 * non-null.
	 */
	public RefFlowWrapper(OpFlowWrapper flow,XMLNode node) {
		super();
		mainFlow = flow;
		xmlNode = node;
		xmlNode.setNodeName( "refFlow" );//设置成加载时候为：refFlow
		element = new Element();
		element.setElementName("refFlow");//设置成新建的时候为：refFlow
		Vector attrs = flow.getAttributes();
		for ( int i = 0; i< attrs.size(); i++ ) {
			ElementAttribute attr = (ElementAttribute)attrs.elementAt(i);
			element.addAttribute(attr);
		}
	}
	
	/**
	 * Creates a fresh node whose "refId" copies the flow's "id"; a flow with id "F01" gives refId
	 * "F01".
	 */
	public RefFlowWrapper(OpFlowWrapper flow) {
		super();
		mainFlow = flow;
		xmlNode = new XMLNode();
		xmlNode.setNodeName( "refFlow" );
		xmlNode.setAttrValue( "refId", flow.getAttrValue("id"));
		element = new Element();
		element.setElementName("refFlow");    
		
		Vector attrs = flow.getAttributes();
		for ( int i = 0; i< attrs.size(); i++ ) {
			ElementAttribute attr = (ElementAttribute)attrs.elementAt(i);
			element.addAttribute(attr);
		}
	}
	public Element getElement() {
		return element;
	}
	public String getObjectName() {
		return null;
	}
	
	/**
	 * 只从当前流程取属性值
	 * @see Wrapper#getAttrValue(String)
	 */
	public String getAttrValue(String attrName) {
		// xmlNode is set by both constructors, so no null check is needed here.
		return xmlNode.getAttrValue(attrName);
	}

	/**
	 * 
	 * 每次设置属性值都认为是修改过
	 * @see Wrapper#setAttrValue(String, Object)
	 */
	public void setAttrValue(String attrName, Object value) {
			// The flag is set before the write and also when the value is null, which is passed on
			// as null rather than converted.
			isChanged = true;
		if ( value != null ) {
		  xmlNode.setAttrValue(attrName, value.toString() );
		} else {
		  xmlNode.setAttrValue(attrName, null );	
		}
	}
	/** 
	 * 不保存业务构件树对象
	 * @see com.obmerex.ide.editor.Wrapper#setBeanTreeObject(Object)
	 */
	public void setBeanTreeObject(Object obj){
	}
	
	/** 
	 * 没有业务构件树对象，总是返回null
	 * @see com.obmerex.ide.editor.Wrapper#getBeanTreeObject()
	 */     
	public Object getBeanTreeObject(){
		return null;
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
