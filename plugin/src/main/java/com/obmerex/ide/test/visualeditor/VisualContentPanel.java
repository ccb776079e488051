/*
 * Test canvas that holds boxes and the links between them and paints them over a grid.
 * addComponent and addLink store into Vectors and redraw. doLink asks every link to compute its
 * route against the full component list, so it has to be called after the components are placed,
 * since paint only draws points already computed. Each paint draws the grid, then the components
 * in black, then the links in cyan into an off-screen image, and copies that image to the widget
 * in one step.
 */
package com.obmerex.ide.test.visualeditor;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A VisualContentPanel is a grid panel to place VisualComponent and draw ComponentLink
 */
public class VisualContentPanel extends Composite
{
	int gridSize = 15 ;	//grid size = 15 pixel
	private Vector components = new Vector(10);
	private Vector links = new Vector(10);

	public VisualContentPanel(Composite parent, int style)
	{
		super(parent, style);
		addPaintListener( new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				VisualContentPanel.this.paintControlImp(e);
			}
		});		
	}

	/**
	 * SWT rejects subclasses of its widgets unless checkSubclass is overridden; the empty body
	 * allows extending Composite.
	 */
	protected void checkSubclass()
	{
	}

	public void addComponent( VisualComponent component)
	{
		components.addElement(component);
		redraw();
	}
	
	public void addLink( ComponentLink link)
	{
		links.add(link);
		redraw();
	}

	public void paintControlImp(PaintEvent event)
	{
		final Point size = getSize();
		// The image is sized to the panel on every paint and is disposed with its GC afterwards,
		// since SWT images and GCs hold native resources.
		Image image = new Image(Display.getDefault(), size.x, size.y);
		GC gc = new GC(image);
		event.gc.getBackground();
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, size.x, size.y);
		gc.fillRectangle(0, 0, size.x, size.y);
		// Grid lines are gray and run every gridSize pixels from 0, so a 100-pixel-high panel gets
		// horizontal lines at y 0, 15, ..., 90.
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		//Paint the grid
		for(int i = 0;i < size.y ; i+=gridSize)
		{
			gc.drawLine(0,i,size.x,i);
		}	
		for(int j = 0;j<size.x ; j+=gridSize)
		{
			gc.drawLine(j,0,j,size.y);
		}
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		for(int i=0;i< components.size() ; i++)
		{
			VisualComponent component = (VisualComponent)components.elementAt(i);
			component.paintControl(gc);
		}
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_CYAN));
		// Links fill their end marker with the background colour, so the background is set to cyan
		// as well.
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_CYAN));
		for(int i=0;i< links.size();i++)
		{
			ComponentLink link = (ComponentLink) links.elementAt(i);
			link.paintControl(gc);
		}
		event.gc.drawImage(image, 0, 0);
		image.dispose();
		gc.dispose();
	}
	public void doLink()
	{	
		for(int i=0;i< links.size();i++)
		{
			ComponentLink link = (ComponentLink) links.elementAt(i);
			link.calLink(this.components,this.links);
		}
	}
	public void dispose()
	{
		super.dispose();
	}

	public static void main(String[] argv)
	{
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText("Test Visual component Link ");
		VisualContentPanel test = new VisualContentPanel(shell,SWT.BORDER);
		VisualComponent comp1 = new VisualComponent(20,30,100,60,"comp1");
		test.addComponent(comp1);
		VisualComponent comp2 = new VisualComponent(20,180,150,80,"comp2");
		test.addComponent(comp2);
		VisualComponent comp3 = new VisualComponent(160,30,100,60,"comp3");
		test.addComponent(comp3);
		VisualComponent comp4 = new VisualComponent(220,180,150,80,"comp4");
		test.addComponent(comp4);
		ComponentLink link1 = new ComponentLink(comp1,comp2,"c1-c2");
		test.addLink(link1);
		ComponentLink link2 = new ComponentLink(comp1,comp3,"c1-c3");
		test.addLink(link2);
		ComponentLink link3 = new ComponentLink(comp2,comp4,"c2-c4");
		test.addLink(link3);
		ComponentLink link4 = new ComponentLink(comp1,comp4,"c1-c4");
		test.addLink(link4);
		ComponentLink link5 = new ComponentLink(comp3,comp4,"c3-c4");
		test.addLink(link5);
		// Routes are computed once here, after all four boxes and five links are added.
		test.doLink();
		shell.open();
		while(!shell.isDisposed())
		{
			if(!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		display.dispose();
	}
}
