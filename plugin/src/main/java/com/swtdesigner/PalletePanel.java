/*
 * Composite that paints a stored title onto itself through its own paint listener, either as one
 * horizontal line or stacked one character per row. The setters store the value and call redraw so
 * the next paint uses it. A title must be set before the first paint, since both branches read it.
 */
package com.swtdesigner;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class PalletePanel extends Composite implements PaintListener{
	
	private String title;
	private int  direction;


	public PalletePanel(Composite parent, int style) {
		super(parent, style);
		
		addPaintListener(this);
	}

	public void paintControl(PaintEvent event) {
		getSize();
		if(direction == 0){
			
			event.gc.drawText(title, 5, 5);
			
		}else{
			// 竖向
			int h = event.gc.getFontMetrics().getHeight();
			// Vertical mode draws each character on its own row at y = 5 + i*h; with a font height
			// of 15, the third character (i=2) lands at y=35.
			for(int i=0;i<title.length();i++){
				event.gc.drawText(title.substring(i, i+1), 5, 5 +(i*h));
				
			}
			
		}
		
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Override empty method to enable subclassesing of SWT components
		// with non-defual constructors
	}

	/**
	 * Negative values are kept as they are and paint vertically, because paintControl only tests
	 * for 0.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
		// values above 1 fall back to horizontal
		if(this.direction>1){
			this.direction = 0;
		}	
		super.redraw();
	}

	public void setTitle(String title) {
		this.title = title;
		super.redraw();
	}

	

	@Override
	public Point computeSize(int wHint, int hHint) {
		if(direction == 0){
			Point poit = new Point(20,25);
			return poit;
		}else{
			Point poit = new Point(20,25);
			return poit;
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if(direction == 0){
			Point poit = new Point(20,25);
			return poit;
		}else{
			Point poit = new Point(20,25);
			return poit;
		}
	}

}
