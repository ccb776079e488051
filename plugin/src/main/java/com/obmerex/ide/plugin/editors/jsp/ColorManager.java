package com.obmerex.ide.plugin.editors.jsp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The colours of the source editors' syntax colouring (JSP and XML), one Color per RGB, made on
 * first use and kept until dispose(). Its owner, the text editor, disposes it with itself.
 */
public class ColorManager {

	private Map colors = new HashMap(10);

	public Color getColor(RGB rgb) {
		Color color = (Color) colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		for (Iterator it = colors.values().iterator(); it.hasNext();)
			((Color) it.next()).dispose();
		colors.clear();
	}
}
