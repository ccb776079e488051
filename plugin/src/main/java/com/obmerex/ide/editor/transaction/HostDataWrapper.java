/*
 * Implements Wrapper with every accessor returning null and every setter doing nothing, except
 * setWrapperOwner, whose value getWrapperOwner returns.
 */
package com.obmerex.ide.editor.transaction;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editorprofile.Element;

public class HostDataWrapper implements Wrapper {
	
	/**
	 * The only state held; subclasses can read it directly because it is protected.
	 */
	protected WrapperOwner owner;

	public Element getElement() {
		return null;
	}

	public String getObjectName() {
		return null;
	}

	public String getAttrValue(String attrName) {
		return null;
	}

	public Object getWrappedObject() {
		return null;
	}

	public void setAttrValue(String attrName, Object value) {

	}

	public void setBeanTreeObject(Object obj) {

	}

	public Object getBeanTreeObject() {
		return null;
	}

	public WrapperOwner getWrapperOwner() {
		return owner;
	}

	public void setWrapperOwner(WrapperOwner owner) {
		this.owner = owner;

	}

}
