/*
 * Declares access to a wrapped object: its Element, name, attribute values keyed by mark, an
 * associated bean-tree object and an owning WrapperOwner.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.Element;

public interface Wrapper {
	public Element getElement();
	public String getObjectName();
	public String getAttrValue(final String aMark);
	public void setAttrValue(final String aMark, Object value);
	public void setBeanTreeObject(Object objBean);
	public Object getBeanTreeObject();
	public WrapperOwner getWrapperOwner();
	public void setWrapperOwner(WrapperOwner owner);
	public Object getWrappedObject();
}
