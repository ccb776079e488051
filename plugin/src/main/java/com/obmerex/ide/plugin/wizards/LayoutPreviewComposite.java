/*
 * Composite that paints a schematic of the page layout chosen by an index from 0 to 5.
 * setLayoutStyle stores the index and requests a repaint. paintControl draws a 4:3 diagram of
 * bands and areas into an offscreen image, then draws that image centred on the widget. Any
 * exception during painting is caught, so that paint simply shows nothing.
 */
package com.obmerex.ide.plugin.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LayoutPreviewComposite extends Composite implements PaintListener {
	int layoutType = 5;

	public LayoutPreviewComposite(Composite parent, int style) {
		super(parent, style);
		this.addPaintListener(this);
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// allows subclassing of this widget
	}

	public void setLayoutStyle(int style) {
		layoutType = style;
		this.redraw();
	}

	public void paintControl(PaintEvent event) {
		try {
			Point size = this.getSize();
			int x0 = 0;
			int y0 = 0;
			int width = size.x - 10;
			int height = size.y - 10;

			// This fits a 4:3 box inside a 10 px margin. For a 410x250 widget, width starts at 400
			// and height at 240. Since 240 is not above 300, width becomes 240*4/3 = 320.
			if (height > width * 3 / 4) {
				height = width * 3 / 4;
			} else {
				width = height * 4 / 3;
			}
			// If the widget is under about 10 px in either direction, the width or height is zero
			// or negative and the Image constructor throws, so the catch skips the paint.
			Image image = new Image(Display.getDefault(), width, height);
			GC gc = new GC(image);
			gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.setLineWidth(4);
			gc.drawRectangle(x0, y0, width, height);

			//draw 实际在画面底下画
			y0 = height - height * 2 / 30;
			gc.drawLine(x0, y0, width, y0);
			gc.drawString(Messages.getString("LayoutPreviewComposite.FootBannerLabel"), (width - 80)/2,
					y0 + 3);
			//draw 在画面顶部画
			y0 = height * 4 / 30;
			gc.drawLine(x0, y0, width, y0);
			gc.drawString(Messages.getString("LayoutPreviewComposite.TopBannerLabel"), (width - 80)/2, y0 - 20);

			if (this.layoutType > 0 && this.layoutType < 5) {
				y0 = y0 + height * 2 / 30;
				gc.drawLine(x0, y0, width, y0); 
				gc.drawString(Messages.getString("LayoutPreviewComposite.TopMenuLabel"), (width - 100) / 2, y0 - 15); 
			}

			// Only styles 3 and 4 have a second menu row, which lies below the first.
			if (this.layoutType > 2 && this.layoutType <= 4) {
				y0 = y0 + height * 2 / 30;
				gc.drawLine(x0, y0, width, y0);
				gc.drawString(Messages.getString("LayoutPreviewComposite.SecondTopMenuLabel"), (width - 150) / 2,
						y0 - 15);
			}

			if (this.layoutType == 0 || this.layoutType == 2 || this.layoutType == 4) {
				// The left menu divider runs from the lowest band line drawn so far down to the
				// footer line, a quarter of the width in from the left.
				gc.drawLine(width / 4, y0, width / 4, height - height * 2 / 30);
				gc.drawString(Messages.getString("LayoutPreviewComposite.LeftMenuLabel"), 10, height / 2);
				gc.drawString(Messages.getString("LayoutPreviewComposite.ContentAreaLabel"), width / 4 + ((width - width / 4 - 100) / 2), height / 2);
			} else
				gc.drawString(Messages.getString("LayoutPreviewComposite.ContentAreaLabel"), (width - 100) / 2, height / 2);

			// Centring on the full widget size: in the 410x250 example, the image lands at (45,
			// 5).
			event.gc.drawImage(image, (size.x - width) / 2, (size.y - height) / 2);

			// A new Image and GC are made on every paint, so both must be released here to avoid
			// leaking OS resources.
			image.dispose();
			gc.dispose();
		} catch (Exception e) {

		}
	}
}
