/*
 * DOM document that creates every element as a JSPElementImpl.
 */
package com.obmerex.ide.editor.visualJsp;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * JSP document Impl 
 * 
 * </p>
 */
public class JSPDocumentImpl extends HTMLDocumentImpl {

	public JSPDocumentImpl() {
	}

	public Element createElement(String tagName) throws DOMException {
		// Names with a colon, such as prefixed tags, keep their case; all other names are
		// upper-cased, so "div" becomes "DIV".
		if( tagName.indexOf(':') != -1 ) {
			return new JSPElementImpl(this, tagName );
		}
		return new JSPElementImpl(this, tagName.toUpperCase() );
	}

	public Attr createAttribute(String name) throws DOMException {
		return super.createAttribute(name);
	}
}
