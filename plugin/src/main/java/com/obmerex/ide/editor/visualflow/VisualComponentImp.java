package com.obmerex.ide.editor.visualflow;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Plain named box on a FlowVisualPanel: a filled rectangle with a shadow and its name in the
 * middle. The panel moves it by setX/setY while it is dragged.
 * <p>
 * A new box takes the next place of a three-column grid in which each column and each row is
 * shifted a little, so that no two boxes share a centre line: ComponentLink draws no arrowhead
 * for an exactly horizontal or vertical link. The first six boxes are placed at (20,20),
 * (160,60), (300,30), (50,120), (190,160) and (330,130).
 */
public class VisualComponentImp implements VisualComponent {

    public static final int DEFAULT_WIDTH = 80;

    public static final int DEFAULT_HEIGHT = 30;

    /**
     * Vertical shift of each grid column.
     */
    private static final int[] COLUMN_SHIFT = { 0, 40, 10 };

    /**
     * Number of boxes created so far, shared by all panels; it gives the next box its place.
     */
    private static int count = 0;

    private String name;

    private int x;

    private int y;

    private int width = DEFAULT_WIDTH;

    private int height = DEFAULT_HEIGHT;

    public VisualComponentImp(String name) {
        this.name = name;
        int column = count % 3;
        int row = count / 3;
        x = 20 + (column * 140) + (row * 30);
        y = 20 + (row * 100) + COLUMN_SHIFT[column];
        count++;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int val) {
        x = val;
    }

    public void setY(int val) {
        y = val;
    }

    /**
     * Uses the panel's colours: the shadow in componentBackColor, the box in componentColor, the
     * border and the name in componentLabelColor. The box last pressed in the panel (its
     * dragedComponent) gets a second border inside the first.
     */
    public void paint(FlowVisualPanel panel, GC gc) {
        gc.setBackground(panel.componentBackColor);
        gc.fillRectangle(x + 3, y + 3, width, height);
        gc.setBackground(panel.componentColor);
        gc.fillRectangle(x, y, width, height);

        gc.setForeground(panel.componentLabelColor);
        gc.drawRectangle(x, y, width, height);
        if (panel.dragedComponent == this) {
            gc.drawRectangle(x + 2, y + 2, width - 4, height - 4);
        }
        if (name != null) {
            Point extent = gc.textExtent(name);
            gc.drawString(name, x + ((width - extent.x) / 2), y + ((height - extent.y) / 2), true);
        }
    }

    public String toString() {
        return name;
    }
}
