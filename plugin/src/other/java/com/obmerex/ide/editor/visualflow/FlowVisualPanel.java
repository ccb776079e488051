/*
 * Draws components joined by links on an SWT canvas and lets the user drag components with the
 * mouse. Components and links are kept in two vectors. Mouse down picks the component under the
 * pointer and records the grab offset, mouse move repositions it and grows the canvas near the
 * right or bottom edge, and mouse up ends the drag. Each paint renders all links and then all
 * components into an off-screen image that is copied to the screen.
 */
package com.obmerex.ide.editor.visualflow;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FlowVisualPanel extends Canvas {

	/**
	 * Links and components in paint order; clear replaces both vectors without redrawing.
	 */
	private Vector componentLinks = new Vector();
	private Vector components = new Vector();

	/**
	 * Created on the default display when the panel is built and disposed in dispose.
	 */
	public Color linkLabelColor = new Color(Display.getDefault(), 0, 0, 0);
	public Color linkLineColor = new Color(Display.getDefault(), 255, 0, 0);
	public Color componentColor = new Color(Display.getDefault(), 128, 255,
			255);
	public Color componentLabelColor = new Color(Display.getDefault(), 0, 0,
			255);
	public Color componentBackColor = new Color(Display.getDefault(), 0, 255,
			255);

	
	/**
	 * isDrag is set on mouse down over a component and cleared on mouse up; xOffset and yOffset
	 * hold where inside that component it was grabbed.
	 */
	boolean isDrag = false;
	private int xOffset;
	private int yOffset;
	protected VisualComponent dragedComponent = null;

	public FlowVisualPanel(Composite parent, int style) {
		// Extra style bits are OR-ed into the caller's style; the listeners below route mouse and
		// paint events to the public handler methods.
		super(parent, style | 0x40000 | 0x200000);
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				mouseMoveEvent(e);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				mouseUpEvent(e);
			}

			public void mouseDown(MouseEvent e) {
				mouseDownEvent(e);
			}
		});

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});

	}

	
	public void clear() {
		componentLinks = new Vector();
		components = new Vector();
	}

	
	/**
	 * If the new component's right or bottom edge comes within 20 pixels of the panel's bounds,
	 * the panel grows to restore that margin: a component at x 100 of width 80 on a 190-wide panel
	 * ends at 180, past 170, so the width becomes 200.
	 */
	public void addVisualComponent(VisualComponent component) {
		components.addElement(component);
		int x = component.getX() + component.getWidth();
		int y = component.getY() + component.getHeight();
		Rectangle rec = this.getBounds();
		int h = rec.height;
		int w = rec.width;
		if (y > rec.height - 20) {
			h = y + 20;
		}
		if (x > rec.width - 20) {
			w = x + 20;
		}
		// grow the panel so the component stays inside with a 20 pixel margin
		if (h != rec.height || w != rec.width) {
			this.setSize(w, h);
		}
	}

	
	/**
	 * Unlike removeComponentLink, this does not redraw.
	 */
	public void removeVisualComponent(VisualComponent component) {
		components.removeElement(component);
	}

	
	public void addComponentLink(ComponentLink link) {
		componentLinks.addElement(link);
	}

	
	public void removeComponentLink(ComponentLink link) {
		componentLinks.remove(link);
		redraw();
	}

	
	public Vector getComponentLinks() {
		return componentLinks;
	}

	public void mouseUpEvent(MouseEvent e) {
		isDrag = false;
	}

	public void mouseDownEvent(MouseEvent e) {
		int x = e.x;
		int y = e.y;
		// Picks the first component in list order whose box, edges included, contains the point;
		// with no hit the drag state is left as it was.
		for (int i = 0; i < components.size(); i++) {
			VisualComponent cmp = (VisualComponent) components.elementAt(i);
			if (x >= cmp.getX() && x <= cmp.getX() + cmp.getWidth()) {
				if (y >= cmp.getY() && y <= cmp.getY() + cmp.getHeight()) {
					this.dragedComponent = cmp;
					isDrag = true;
					// A click at (130, 60) on a component at (100, 50) stores offsets 30 and 10.
					xOffset = x - cmp.getX();
					yOffset = y - cmp.getY();
					break;
				}
			}
		}
	}

	public void mouseMoveEvent(MouseEvent e) {
		if (isDrag) {
			// Keeps the grab point under the pointer: with offsets 30 and 10, moving to (200, 90)
			// places the component at (170, 80).
			dragedComponent.setX(e.x - xOffset);
			dragedComponent.setY(e.y - yOffset);
			int x = dragedComponent.getX() + dragedComponent.getWidth();
			int y = dragedComponent.getY() + dragedComponent.getHeight();
			Rectangle rec = this.getBounds();
			int h = rec.height;
			int w = rec.width;
			if (y > rec.height - 20) {
				h = y + 20;
			}
			if (x > rec.width - 20) {
				w = x + 20;
			}
			// Redraws directly only when no growth is needed; otherwise the panel is resized by
			// the same 20 pixel margin rule as addVisualComponent.
			if (h == rec.height && w == rec.width)
				redraw();
			else
				this.setSize(w, h);

		}
	}

	public void paint(PaintEvent e) {
		Point size = this.getSize();
		// The whole frame is drawn into an image the size of the panel and copied in one step;
		// links go first so components are painted on top, and the image and its GC are disposed
		// afterwards.
		Image image = new Image(Display.getDefault(), size.x, size.y);
		GC gc = new GC(image);
		for (int i = 0; i < componentLinks.size(); i++) {
			ComponentLink link = (ComponentLink) componentLinks.elementAt(i);
			link.paint(this, gc);
		}
		
		for (int i = 0; i < components.size(); i++) {
			VisualComponent component = (VisualComponent) components
					.elementAt(i);
			component.paint(this, gc);
		}
		e.gc.drawImage(image, 0, 0);
		image.dispose();
		gc.dispose();
	}

	/**
	 * Disposes the widget and then the five colors created in the field initializers.
	 */
	public void dispose() {
		super.dispose();
		this.linkLabelColor.dispose();
		this.linkLineColor.dispose();
		this.componentColor.dispose();
		this.componentLabelColor.dispose();
		this.componentBackColor.dispose();
	}

	
	/**
	 * Empty override, so no subclass check is performed.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Demo entry point: opens a shell with six components and seven links between them, then runs
	 * the SWT event loop until the shell is closed.
	 */
	public static void main(String[] argv) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		shell.setLayout(new FillLayout());
		shell.setText(Messages
				.getString("FlowVisualPanel.View_editor_Profile_setting_1")); //$NON-NLS-1$
		FlowVisualPanel visualPanel = new FlowVisualPanel(shell, 2361344);
		VisualComponentImp compoent1 = new VisualComponentImp("Comp1"); //$NON-NLS-1$
		VisualComponentImp compoent2 = new VisualComponentImp("Comp2"); //$NON-NLS-1$
		VisualComponentImp compoent3 = new VisualComponentImp("Comp3"); //$NON-NLS-1$
		VisualComponentImp compoent4 = new VisualComponentImp("Comp4"); //$NON-NLS-1$
		VisualComponentImp compoent5 = new VisualComponentImp("Comp5"); //$NON-NLS-1$
		VisualComponentImp compoent6 = new VisualComponentImp("Comp6"); //$NON-NLS-1$

		visualPanel.addVisualComponent(compoent1);
		visualPanel.addVisualComponent(compoent2);
		visualPanel.addVisualComponent(compoent3);
		visualPanel.addVisualComponent(compoent4);
		visualPanel.addVisualComponent(compoent5);
		visualPanel.addVisualComponent(compoent6);

		ComponentLink link1 = new ComponentLink("link1", compoent1, compoent2); //$NON-NLS-1$
		ComponentLink link2 = new ComponentLink("link2", compoent1, compoent3); //$NON-NLS-1$
		ComponentLink link3 = new ComponentLink("link3", compoent2, compoent4); //$NON-NLS-1$
		ComponentLink link4 = new ComponentLink("link4", compoent2, compoent5); //$NON-NLS-1$
		ComponentLink link5 = new ComponentLink("link5", compoent3, compoent5); //$NON-NLS-1$
		ComponentLink link6 = new ComponentLink("link6", compoent4, compoent6); //$NON-NLS-1$
		ComponentLink link7 = new ComponentLink("link7", compoent5, compoent6); //$NON-NLS-1$
		visualPanel.addComponentLink(link1);
		visualPanel.addComponentLink(link2);
		visualPanel.addComponentLink(link3);
		visualPanel.addComponentLink(link4);
		visualPanel.addComponentLink(link5);
		visualPanel.addComponentLink(link6);
		visualPanel.addComponentLink(link7);

		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
