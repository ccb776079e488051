package com.obmerex.ide.test.visualeditor;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * A named box placed on a VisualContentPanel. Position and size are public because ComponentLink
 * routes its lines along the box edges.
 */
public class VisualComponent
{
	public int x, y;
	public int width, height;
	private String name;

	public VisualComponent(int x, int y, int width, int height, String name)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.name = name;
	}

	/**
	 * Fills the box with the GC's background, so the panel's grid does not show through, then
	 * draws its border and the name centred in the GC's foreground. VisualContentPanel sets a
	 * white background and a black foreground before it calls this.
	 */
	public void paintControl(GC gc)
	{
		gc.fillRectangle(x, y, width, height);
		gc.drawRectangle(x, y, width, height);
		if (name != null)
		{
			Point extent = gc.textExtent(name);
			gc.drawString(name, x + (width - extent.x) / 2, y + (height - extent.y) / 2, true);
		}
	}

	/**
	 * For example "comp1(20,30,100,60)".
	 */
	public String toString()
	{
		return name + "(" + x + "," + y + "," + width + "," + height + ")";
	}
}
