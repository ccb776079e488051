package com.swtdesigner;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colours and fonts. Each one is made once per value and kept for the life of the
 * program, so callers use them without disposing them.
 */
public class SWTResourceManager {

	private static HashMap colorMap = new HashMap();

	private static HashMap fontMap = new HashMap();

	/**
	 * The colour with the given red, green and blue values (0 to 255).
	 */
	public static synchronized Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = (Color) colorMap.get(rgb);
		if (color == null || color.isDisposed()) {
			color = new Color(getDisplay(), rgb);
			colorMap.put(rgb, color);
		}
		return color;
	}

	/**
	 * The font of the given name, height in points and style (SWT.NORMAL, SWT.BOLD, SWT.ITALIC).
	 * An empty name leaves the choice of face to the platform.
	 */
	public static synchronized Font getFont(String name, int size, int style) {
		String key = new StringBuffer(name).append('|').append(size).append('|').append(style)
				.toString();
		Font font = (Font) fontMap.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(getDisplay(), name, size, style);
			fontMap.put(key, font);
		}
		return font;
	}

	static Display getDisplay() {
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}
}
