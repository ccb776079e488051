package com.obmerex.ide.plugin.editors.jsp;

import org.eclipse.swt.graphics.RGB;

/**
 * Colours of the JSP/XML syntax colouring.
 */
public interface IJSPColorConstants {
	RGB XML_COMMENT = new RGB(128, 0, 0);
	RGB PROC_INSTR = new RGB(128, 128, 128);
	RGB STRING = new RGB(0, 128, 0);
	RGB DEFAULT = new RGB(0, 0, 0);
	RGB TAG = new RGB(0, 0, 128);
	/** Java keywords inside scriptlets. */
	RGB JAVA_KEYWORD = new RGB(127, 0, 85);
}
