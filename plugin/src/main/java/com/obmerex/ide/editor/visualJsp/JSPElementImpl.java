package com.obmerex.ide.editor.visualJsp;

import org.apache.xerces.dom.ElementImpl;

/**
 * JSP element Impl
 * <p>
 * Element that JSPDocumentImpl creates for every tag. It is a plain DOM element, not one of the
 * HTML DOM's element classes: those upper-case the tag name and look attributes up by lower-cased
 * name, while a JSP page has custom tags such as "ctp:form" and attributes such as "dataName"
 * whose case has to survive the round trip. The tag name is kept exactly as JSPDocumentImpl passes
 * it, and attributes keep the case the parser gives them.
 */
public class JSPElementImpl extends ElementImpl {

	public JSPElementImpl(JSPDocumentImpl d, String name) {
		super(d, name);
	}
}
