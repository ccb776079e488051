/*
 * A drawing surface that holds boxes (VisualComponent) and the links between them, and lets the
 * user drag the boxes with the mouse. A mouse press picks the first box, in insertion order, that
 * contains the point and records where inside the box it was grabbed. Mouse moves then reposition
 * that box until the button is released. The panel grows whenever a box comes within 20 pixels of
 * its right or bottom edge. Each paint draws all links and then all boxes into an offscreen image,
 * so boxes cover the lines, and copies the image to the screen. The public colors belong to the
 * panel and are disposed with it.
 */
package com.obmerex.ide.editor.visualflow;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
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

public class FlowVisualPanel extends Canvas
{

    private Vector componentLinks = new Vector();

    private Vector components = new Vector();

    /**
     * These colors are created on the default display when the panel is built and released in
     * dispose(). Components and links can reach them through the panel reference their paint
     * methods receive.
     */
    public Color linkLabelColor = new Color(Display.getDefault(), 0, 0, 0);

    public Color linkLineColor = new Color(Display.getDefault(), 255, 0, 0);

    public Color componentColor = new Color(Display.getDefault(), 128, 255, 255);

    public Color componentLabelColor = new Color(Display.getDefault(), 0, 0,
            255);

    public Color componentBackColor = new Color(Display.getDefault(), 0, 255,
            255);

    /**
     * True between a press on a box and the next mouse release; mouse moves act only while it is
     * set.
     */
    boolean isDrag = false;

    /**
     * Offset of the grab point from the dragged box's top-left corner, kept so the box does not
     * jump to the cursor.
     */
    private int xOffset, yOffset;

    protected VisualComponent dragedComponent = null;

    /**
     * Constructor for FlowVisualPanel.
     * 
     * @param parent
     * @param style
     */
    public FlowVisualPanel(Composite parent, int style)
    {
        super(parent, style | 0x40000 | 0x200000);

        // The listeners only forward to mouseMoveEvent, mouseDownEvent, mouseUpEvent and paint;
        // double-clicks are ignored.
        addMouseMoveListener(new MouseMoveListener()
        {
            public void mouseMove(MouseEvent e)
            {
                FlowVisualPanel.this.mouseMoveEvent(e);
            }
        });

        addMouseListener(new MouseListener()
        {
            public void mouseDoubleClick(MouseEvent e)
            {}

            public void mouseDown(MouseEvent e)
            {
                FlowVisualPanel.this.mouseDownEvent(e);
            }

            public void mouseUp(MouseEvent e)
            {
                FlowVisualPanel.this.mouseUpEvent(e);
            }
        });

        addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent e)
            {
                FlowVisualPanel.this.paint(e);
            }
        });
    }

    /**
     * Replaces both lists with empty ones; it neither redraws nor shrinks the panel.
     */
    public void clear()
    {
        componentLinks = new Vector();
        components = new Vector();
    }

    /**
     * Grows the panel so the new box keeps a 20-pixel margin. For example, with a 300x200 panel
     * and a box at x=250, width 60, the right edge 310 is beyond 280, so the width becomes 330. If
     * the box's bottom edge is 90, it is under 180 and the height stays 200.
     */
    public void addVisualComponent(VisualComponent c)
    {
        components.addElement(c);
        int x = c.getX() + c.getWidth();
        int y = c.getY() + c.getHeight();
        Rectangle rec = this.getBounds();
        int targetHeight = rec.height;
        int targetWidth = rec.width;
        if (y > rec.height - 20)
        {
            targetHeight = y + 20;
        }
        if (x > rec.width - 20)
        {
            targetWidth = x + 20;
        }
        if (targetHeight != rec.height || targetWidth != rec.width)
        {
            this.setSize(targetWidth, targetHeight);
        }
    }

    /**
     * Does not request a redraw, unlike removeComponentLink.
     */
    public void removeVisualComponent(VisualComponent c)
    {
        components.removeElement(c);
    }

    public void addComponentLink(ComponentLink l)
    {
        componentLinks.addElement(l);
    }

    public void removeComponentLink(ComponentLink l)
    {
        componentLinks.remove(l);
        redraw();
    }

    /**
     * Returns the live list rather than a copy, so changes by the caller affect what is painted.
     */
    public Vector getComponentLinks()
    {
        return componentLinks;
    }

    //-----------------------event------------
    public void mouseUpEvent(MouseEvent e)
    {
        isDrag = false;
    }

    /**
     * Edges count as inside the box. Only the first matching box is taken, so where boxes overlap
     * the one added earlier wins. A press that misses every box leaves isDrag unchanged.
     */
    public void mouseDownEvent(MouseEvent e)
    {
        int x = e.x;
        int y = e.y;
        for (int i = 0; i < components.size(); i++)
        {
            VisualComponent cmp = (VisualComponent) components.elementAt(i);
            // 如果坐标不在构件范围则检查下一个构件
            if ((x < cmp.getX()) || (x > (cmp.getX() + cmp.getWidth()))
                    || (y < cmp.getY())
                    || (y > (cmp.getY() + cmp.getHeight())))
            {
                continue;
            }

            dragedComponent = cmp;
            isDrag = true;
            // For example, a box at (100,50) pressed at (110,60) gives offsets 10,10, and a later
            // move to (200,90) places the box at (190,80).
            xOffset = x - cmp.getX();
            yOffset = y - cmp.getY();
            break;
        }
    }

    public void mouseMoveEvent(MouseEvent e)
    {
        if (isDrag)
        {
            dragedComponent.setX(e.x - xOffset);
            dragedComponent.setY(e.y - yOffset);
            // Applies the same 20-pixel margin rule as addVisualComponent, measured against the
            // moved box.
            int x = dragedComponent.getX() + dragedComponent.getWidth();
            int y = dragedComponent.getY() + dragedComponent.getHeight();
            Rectangle rec = this.getBounds();
            int targetHeight = rec.height;
            int targetWidth = rec.width;
            if (y > rec.height - 20)
            {
                targetHeight = y + 20;
            }
            if (x > rec.width - 20)
            {
                targetWidth = x + 20;
            }
            // When the size changes, no explicit redraw is requested here; otherwise only a redraw
            // is asked for.
            if (targetHeight != rec.height || targetWidth != rec.width)
            {
                this.setSize(targetWidth, targetHeight);
            }
            else
            {
                this.redraw();
            }
        }
    }

    /**
     * Builds a new image the size of the panel on every paint and disposes both the image and its
     * GC afterwards. Links are drawn before boxes so the lines pass under them.
     */
    public void paint(PaintEvent e)
    {
        Point size = getSize();
        Image image = new Image(Display.getDefault(), size.x, size.y);
        GC gc = new GC(image);

        for (int i = 0; i < componentLinks.size(); i++)
        {
            ComponentLink cl = (ComponentLink) componentLinks.elementAt(i);
            cl.paint(this, gc);
        }
        for (int i = 0; i < components.size(); i++)
        {
            VisualComponent cp = (VisualComponent) components.elementAt(i);
            cp.paint(this, gc);
        }
        e.gc.drawImage(image, 0, 0);
        image.dispose();
        gc.dispose();
    }

    /**
     * Disposes the widget first and then the five colors this panel created.
     */
    public void dispose()
    {
        super.dispose();
        linkLabelColor.dispose();
        linkLineColor.dispose();
        componentColor.dispose();
        componentLabelColor.dispose();
        componentBackColor.dispose();
    }

    /**
     * Empty override of SWT's subclass check.
     */
    protected void checkSubclass()
    {}

    /*
     * 测试代码
     */
    public static void main(String[] argv)
    {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        shell.setLayout(new FillLayout());
        FlowVisualPanel visualPanel = new FlowVisualPanel(shell, 0x40000
                | 0x200000 | SWT.BORDER);

        VisualComponentImp compoent1 = new VisualComponentImp("Comp1");
        VisualComponentImp compoent2 = new VisualComponentImp("Comp2");
        VisualComponentImp compoent3 = new VisualComponentImp("Comp3");
        VisualComponentImp compoent4 = new VisualComponentImp("Comp4");
        VisualComponentImp compoent5 = new VisualComponentImp("Comp5");
        VisualComponentImp compoent6 = new VisualComponentImp("Comp6");

        visualPanel.addVisualComponent(compoent1);
        visualPanel.addVisualComponent(compoent2);
        visualPanel.addVisualComponent(compoent3);
        visualPanel.addVisualComponent(compoent4);
        visualPanel.addVisualComponent(compoent5);
        visualPanel.addVisualComponent(compoent6);

        ComponentLink link1 = new ComponentLink("link1", compoent1, compoent2);
        ComponentLink link2 = new ComponentLink("link2", compoent1, compoent3);
        ComponentLink link3 = new ComponentLink("link3", compoent2, compoent4);
        ComponentLink link4 = new ComponentLink("link4", compoent2, compoent5);
        ComponentLink link5 = new ComponentLink("link5", compoent3, compoent5);
        ComponentLink link6 = new ComponentLink("link6", compoent4, compoent6);
        ComponentLink link7 = new ComponentLink("link7", compoent5, compoent6);

        visualPanel.addComponentLink(link1);
        visualPanel.addComponentLink(link2);
        visualPanel.addComponentLink(link3);
        visualPanel.addComponentLink(link4);
        visualPanel.addComponentLink(link5);
        visualPanel.addComponentLink(link6);
        visualPanel.addComponentLink(link7);

        shell.open();
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
        display.dispose();
    }
}
