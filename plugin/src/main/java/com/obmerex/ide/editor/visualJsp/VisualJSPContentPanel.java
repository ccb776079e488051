/*
 * An SWT canvas for a visual JSP layout editor. It paints a tree of visual element wrappers and
 * turns mouse and key input into insert, select, move, resize, delete, edit and undo operations on
 * them. Hit-testing, activation, adding and removing elements, and loading content are all
 * delegated to the owning editor. The panel keeps its own drag flags, a list of extra selected
 * wrappers, and up to ten text snapshots of the content for undo and redo. A press chooses an
 * operation by setting a flag, each move updates the pointer and repaints the feedback, and the
 * release commits the change and records a snapshot.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.visualeditor.VisualEditorInterface;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class VisualJSPContentPanel extends Composite implements
		MouseListener, ControlListener, MouseMoveListener, PaintListener,
		KeyListener {

	/**
	 * Where the last press happened. Drag offsets are always curMousePoint minus this point.
	 */
	private Point mouseDownPoint = new Point(0, 0);

	/**
	 * Updated on every mouse move, even while Ctrl or Shift is held.
	 */
	private Point curMousePoint = new Point(0, 0);

	/**
	 * Width in pixels of the handle bands that getResizeMode tests. The bands lie just outside the
	 * active rectangle, so for x=100 the left band spans 95..100.
	 */
	int borderWidth = 5;

	/**
	 * Wrappers painted in list order, so later ones are drawn on top. addVisualElement appends to
	 * it, and undo, redo and reset clear it.
	 */
	private Vector visualElements = new Vector();

	/**
	 * Must be set before the first paint or input event, because paintControl and the mouse
	 * handlers dereference it without a check.
	 */
	public VisualEditorInterface editor; // Owner Editor

	// Operations Flags
	private boolean isMoveDrag; // mouse move for drag
	/**
	 * Each press that reaches the drag logic in mouseDown sets at most one of these flags, and
	 * mouseUp clears them.
	 */
	private boolean isResizeDrag; // mouse move for resize
	private boolean isSelectDrag = false;

	private int curTabOrder = 0;

	private int tabElementSize = 0;

	/**
	 * Handle index set by getResizeMode: 0 top-left, 1 top-middle, 2 top-right, 3 bottom-left, 4
	 * bottom-middle, 5 bottom-right, 6 middle-left, 7 middle-right.
	 */
	private int resizeMode;

	/**
	 * While true, the next press inserts insertElement into the element under the pointer.
	 * doInsert clears it.
	 */
	private boolean isInsert = false;

	private Element insertElement;

	/**
	 * Selected wrappers other than the active one. The selection methods keep the active element
	 * out of this list.
	 */
	private Vector selectedWrapper = new Vector();

	/**
	 * When non-null, getMovePosition tests the pointer against this rectangle instead of the
	 * active element's bounds.
	 */
	Rectangle selectRect;

	/**
	 * Outline shown during a resize drag. drawTheResizeRectangle recomputes it and mouseUp applies
	 * it to the active element.
	 */
	Rectangle resizeRect = new Rectangle(0, 0, 10, 10);

	/**
	 * mouseUp reads this to tell a real resize drag from a bare click on a handle.
	 */
	boolean drawedFlag = false; // resizeRect drawn in this resize drag

	/**
	 * Modifier state is tracked from key events, and the mouse handlers read only these flags.
	 */
	boolean isCtrlDown = false;

	boolean isShiftDown = false;

	private boolean isShowGrid = false;

	/**
	 * Spacing of the grid dots. With the root at x=10, dots fall at x=10, 18, 26 and so on.
	 */
	int gridSize = 8;

	private boolean isShowCMUnit = false;

	public void setShowGrid(boolean value) {
		// Repaints only when the value actually changes.
		if (isShowGrid != value) {
			isShowGrid = value;
			redraw();
		}
	}

	public VisualJSPContentPanel(Composite parent, int style) {
		// NO_BACKGROUND is set because paintControl fills the whole area itself from an offscreen
		// image.
		super(parent, style | SWT.NO_BACKGROUND | 0x200000);

		this.addMouseListener(this);
		this.addPaintListener(this);
		this.addMouseMoveListener(this);
		this.addKeyListener(this);
		// Listens on the parent, so the panel can grow whenever the parent is resized.
		parent.addControlListener(this);
	}

	/**
	 * Grows the panel to at least the parent's size and never shrinks it. An 800x600 panel inside
	 * a 1000x500 parent becomes 1000x600.
	 */
	public void controlResized(ControlEvent ce) {
		Point size = getParent().getSize();
		Point sz = this.getSize();

		if (sz.x < size.x)
			sz.x = size.x;
		if (sz.y < size.y)
			sz.y = size.y;
		this.setSize(sz);
	}

	public void controlMoved(ControlEvent ce) {
	}

	public void paintControl(PaintEvent event) {
		Point size = this.getSize();

		// 布局元素
		VisualContainerWrapper rWrapper = (VisualContainerWrapper) editor
				.getRootElement();
		// Layout runs only while the static isLayout flag is false. moveSelectedComponent clears
		// the flag to ask for a fresh layout.
		if (rWrapper != null && !VisualContainerWrapper.isLayout) {
			rWrapper.layout(VisualContainerWrapper.LEFT_MARGIN,
					VisualContainerWrapper.TOP_MARGIN, size.x);

			int width = size.x;
			int height = size.y;

			boolean needChangeSize = false;
			// Keeps a 50-pixel margin around the laid-out root. A root 900 wide in a 920-wide
			// panel passes 870, so the panel becomes 950 wide.
			if (rWrapper.width > (size.x - 50)) {
				needChangeSize = true;
				width = rWrapper.width;
			}
			if (rWrapper.height > (size.y - 50)) {
				needChangeSize = true;
				height = rWrapper.height;
			}
			if (needChangeSize) {
				this.setSize(width + 50, height + 50);
				// Size is read again so the offscreen image matches the enlarged panel.
				size = this.getSize();
			}
		}

		// With no root there is nothing to draw except a dark gray fill.
		if (editor.getRootElement() == null) {
			event.gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			event.gc.fillRectangle(0, 0, size.x, size.y);
			return;
		}

		// Drawing goes to an offscreen image that is copied in one step at the end. The image and
		// its GC are disposed after the copy.
		Image image = new Image(Display.getDefault(), size.x, size.y);
		GC gc = new GC(image);

		Color bkColor = event.gc.getBackground();
		gc.setBackground(bkColor);
		// This second call overrides the first, so the canvas is always cleared to white.
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, size.x, size.y);

		Rectangle rect = editor.getRootElement().getRectangle();
		if (isShowGrid) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
			// One-pixel dots are drawn every gridSize pixels, limited to the root's rectangle.
			for (int i = rect.y; i < rect.y + rect.height; i += gridSize)
				for (int j = rect.x; j < rect.x + rect.width; j += gridSize) {
					gc.drawLine(j, i, j, i);
				}
		}
		// 绘制RootElement之下的元素
		for (int i = 0; i < visualElements.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) visualElements
					.elementAt(i);
			wrapper.paintControl(gc, 0, 0);
		}

		// The active element is painted again on top so it stands out. Its offset is the gap
		// between getRectangle and the wrapper's own x and y. The root is skipped.
		VisualElementWrapper aWrapper = editor.getActivateVisualElement();
		if (aWrapper != null) {
			// 高亮突出显示
			if (aWrapper == editor.getRootElement())
				;
			else {
				Rectangle rect1 = aWrapper.getRectangle();
				aWrapper.paintControl(gc, (rect1.x - aWrapper.x), (rect1.y - aWrapper.y));
			}
		}

		// The dotted outline shows the pending size, and the editor is told the rectangle so it
		// can display the position.
		if (isResizeDrag) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(resizeRect);

			editor.showPosition(resizeRect);
			gc.setLineStyle(SWT.LINE_SOLID);

		}
		if (isMoveDrag) {

			// Shift comes from the total drag. A press at (40,40) with the pointer now at (55,30)
			// moves every outline by (15,-10).
			int xOff = curMousePoint.x - mouseDownPoint.x;
			int yOff = curMousePoint.y - mouseDownPoint.y;
			Rectangle rec = editor.getActivateVisualElement().getRectangle();
			rec.x += xOff;
			rec.y += yOff;

			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(rec);

			editor.showPosition(rec);

			// Each extra selected wrapper is drawn with the same shift as the active one.
			for (int i = 0; i < selectedWrapper.size(); i++) {
				VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
						.elementAt(i);
				rec = wrapper.getRectangle();
				rec.x += xOff;
				rec.y += yOff;
				gc.drawRectangle(rec);
			}
			gc.setLineStyle(SWT.LINE_SOLID);
		}
		if (isSelectDrag) {
			Point top = new Point(0, 0);
			Point button = new Point(0, 0);
			// The two corners are normalized in any drag direction. A press at (100,80) and
			// pointer at (60,120) give top (60,80) and a 40x40 box.
			if (mouseDownPoint.x > curMousePoint.x) {
				top.x = curMousePoint.x;
				button.x = mouseDownPoint.x;
			} else {
				top.x = mouseDownPoint.x;
				button.x = curMousePoint.x;
			}
			if (mouseDownPoint.y > curMousePoint.y) {
				top.y = curMousePoint.y;
				button.y = mouseDownPoint.y;
			} else {
				top.y = mouseDownPoint.y;
				button.y = curMousePoint.y;
			}
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(top.x, top.y, (button.x - top.x), (button.y - top.y));
			gc.setLineStyle(SWT.LINE_SOLID);
		}

		event.gc.drawImage(image, 0, 0);
		image.dispose();
		gc.dispose();
	}

	/**
	 * Mouse double click, edits the active element
	 */
	public void mouseDoubleClick(MouseEvent e) {
		// Clearing the flag keeps the release that follows the double click from being handled as
		// a drop.
		isMoveDrag = false;
		editCurrentComponent();
	}

	/**
	 * @param e
	 *            eclipse MouseEvent
	 * 
	 * Starts an insert, selection, move or resize operation.
	 */
	public void mouseDown(MouseEvent e) {
		// Recorded first because selectElement and the drag offsets read this point.
		mouseDownPoint.x = e.x;
		mouseDownPoint.y = e.y;

		// In insert mode a press on empty space, or on an element that refuses insertElement, does
		// nothing and insert mode stays on.
		if (isInsert) {
			VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
			if (wrapper == null)
				return;
			if (wrapper.isAcceptable(insertElement)) {
				doInsert(wrapper, e.x, e.y);
			}
			return;
		}

		// A press with Ctrl or Shift only toggles the element under the press in the
		// multi-selection.
		if (isCtrlDown) {
			selectElement();
			return;
		}
		if (isShiftDown) {
			selectElement();
			return;
		}

		// Handles are tested before the hit test because they lie just outside the element.
		// Resizing acts on the active element alone, so the extra selection is dropped.
		boolean isResizePosition = getResizeMode(e.x, e.y);
		if (isResizePosition) {
			isResizeDrag = true;
			unselectElement();
			return;
		}

		VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);

		// A press on empty space falls back to the root element.
		if (wrapper == null)
			wrapper = editor.getRootElement();

		if (wrapper != null && wrapper instanceof VisualContainerWrapper) {
			VisualContainerWrapper vWrapper = (VisualContainerWrapper) wrapper;
			// The container records the press point as its cursor position.
			vWrapper.setCursorPosition(e.x, e.y);
		}

		// Pressing a different element activates it and, if it is moveable, starts a move right
		// away, so press and drag work as one gesture.
		if (wrapper != null && wrapper != editor.getActivateVisualElement()) {
			unselectElement();
			editor.setActivateWrapper(wrapper);

			if (wrapper.getMoveable())
				isMoveDrag = true;
			editor.showPosition(wrapper.getRectangle());
			selectedWrapper.clear();
			return;
		}

		// Pressing inside the already active element starts a move and keeps the multi-selection,
		// which paintControl shifts along with it.
		boolean isMovePosition = getMovePosition(e.x, e.y);
		if (isMovePosition && wrapper.getMoveable()) {
			isMoveDrag = true;
			return;
		}

		// Otherwise the selection is cleared and the point is hit-tested again without the root
		// fallback. If nothing moveable lies there, a rubber-band selection begins.
		unselectElement();
		selectedWrapper.clear();

		wrapper = editor.getVisualElement(e.x, e.y);

		if (wrapper != null) {
			editor.setActivateWrapper(wrapper);
			editor.showPosition(wrapper.getRectangle());
			if (wrapper.getMoveable()) {
				isMoveDrag = true;
				return;
			}
		}
		isSelectDrag = true;
	}

	public void mouseMove(MouseEvent e) {
		curMousePoint.x = e.x;
		curMousePoint.y = e.y;

		// While a modifier is held there is no drag feedback and no cursor change.
		if (isCtrlDown) {
			return;
		}
		if (isShiftDown) {
			return;
		}

		if (isMoveDrag) {
			// 元素拖动
			VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
			Element movingElement = editor.getActivateVisualElement()
					.getElement();
			// Cross cursor where the element under the pointer would accept the dragged element, a
			// no-entry cursor elsewhere. The drop also requires that element to be a container.
			if (wrapper != null && wrapper.isAcceptable(movingElement))
				setCursor(IDEConstance.getCursor(SWT.CURSOR_CROSS));
			else
				setCursor(IDEConstance.getCursor(SWT.CURSOR_NO));
			drawTheMovingRectangle();
			return;
		} 
		else if (isResizeDrag) {
			// 改变元素大小
			drawTheResizeRectangle();
			return;
		} 
		else if (isInsert) {
			VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
			if (wrapper == null)
				return;
			if (wrapper.isAcceptable(insertElement)) {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_CROSS));
			} else {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_NO));
			}
			return;
		}
		// The rubber-band selection is rebuilt on every move, then the cursor shape is updated as
		// usual.
		if (isSelectDrag) {
			selectTheElements();
		}

		// 选中元素或者容器
		if (getResizeMode(e.x, e.y)) {
			// The cursor arrow matches the handle index described on resizeMode.
			if (resizeMode == 0)
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZENW));
			else if (resizeMode == 1)
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZEN));
			else if (resizeMode == 2)
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZENE));
			else if (resizeMode == 3)
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZESW));
			else if (resizeMode == 4)
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZES));
			else if (resizeMode == 5)
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZESE));
			else if (resizeMode == 6)
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZEW));
			else if (resizeMode == 7)
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZEE));
		} else {
			// Over the active element's move area the move cursor shows, unless a different
			// element lies under the pointer.
			if (getMovePosition(e.x, e.y)) {
				VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
				VisualElementWrapper actWrapper = editor.getActivateVisualElement();
				if (wrapper != null && wrapper != actWrapper)
					setCursor(IDEConstance.getCursor(SWT.CURSOR_ARROW));
				else
					setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZEALL));
			} else
				setCursor(IDEConstance.getCursor(SWT.CURSOR_ARROW));
		}

	}

	public void mouseUp(MouseEvent e) {
		// A move commits through moveSelectedComponent, which also records its own snapshot.
		if (isMoveDrag) {
			moveSelectedComponent(e.x, e.y);
			isMoveDrag = false;
		} else if (isResizeDrag && !drawedFlag) {
			// A press on a handle and a release with no drag between draw no rectangle and change nothing.
			isResizeDrag = false;
		} else if (isResizeDrag) {
			isResizeDrag = false;
			// Reset so the next resize starts with no drawn outline.
			drawedFlag = false;
			// The outline becomes the element's new bounds, then a snapshot is saved and the panel
			// repaints.
			editor
					.getActivateVisualElement()
					.setBounds(resizeRect.x, resizeRect.y, resizeRect.width,
							resizeRect.height);

			int width = this.getSize().x;
			int height = this.getSize().y;

			if (resizeRect.x + resizeRect.width > width)
				width = resizeRect.x + resizeRect.width + 20;
			if (resizeRect.y + resizeRect.height > height)
				height = resizeRect.y + resizeRect.height + 20;

			Point size = new Point(width, height);

			saveCurrentAction();
			redraw();
		}
		// The selection was already built during mouseMove, so only the flag and the outline need
		// clearing.
		if (isSelectDrag) {
			isSelectDrag = false;
			redraw();
		}
		setCursor(IDEConstance.getCursor(SWT.CURSOR_ARROW));
	}

	/**
	 * Moves only the active element. The owner must be a VisualJSPFramePanel, because of the cast
	 * below.
	 */
	private void moveSelectedComponent(int x, int y) {

		isMoveDrag = false;

		// Only a container under the point can take the element. If there is none, or it does not
		// accept the element, the drop leaves everything unchanged.
		VisualElementWrapper movingWrapper = editor.getActivateVisualElement();
		Element movingElement = movingWrapper.getElement();

		VisualElementWrapper target = editor.getVisualElement(x, y);
		VisualContainerWrapper parentWrapper = target instanceof VisualContainerWrapper
				? (VisualContainerWrapper) target : null;

		if (parentWrapper != null && parentWrapper.isAcceptable(movingElement)) {
			// The drop point is given to the container before the element is moved there.
			parentWrapper.setCursorPosition(x, y);
			((VisualJSPFramePanel)editor).moveElementTo(parentWrapper, movingWrapper);			
			// Clearing isLayout makes the next paint lay everything out again. The snapshot is
			// then taken of the moved content.
			VisualContainerWrapper.isLayout = false;
			redraw();
			saveCurrentAction();
			return;
		}

	}

	public void keyPressed(KeyEvent event) {
		// Keys are ignored during a mouse drag so the drag state cannot change halfway.
		if (isMoveDrag || isResizeDrag)
			return;

		int xOff = 0;
		int yOff = 0;
		int scale = 5;

		if (isCtrlDown)
			scale = 1;

		// Only an active container has a cursor for the arrow keys to move. Without one, the arrow
		// keys do nothing and the other keys work as usual.
		VisualElementWrapper active = editor.getActivateVisualElement();
		VisualContainerWrapper curElement = active instanceof VisualContainerWrapper
				? (VisualContainerWrapper) active : null;

		// The arrow keys move the cursor of the active container and repaint it.
		if (curElement == null) {
		} else if (event.keyCode == SWT.ARROW_UP) {
			curElement.moveCurrsorUp();
			redraw();
			yOff = -scale;
		} else if (event.keyCode == SWT.ARROW_DOWN) {
			curElement.moveCurrsorDown();
			redraw();
			yOff = scale;
		} else if (event.keyCode == SWT.ARROW_LEFT) {
			curElement.moveCurrsorLeft();
			redraw();
			xOff = -scale;
		} else if (event.keyCode == SWT.ARROW_RIGHT) {
			curElement.moveCurrsorRight();
			redraw();
			xOff = scale;
		}

		// Letter keys arrive as lowercase character codes, so Ctrl+A selects all children of the
		// root.
		if (isCtrlDown && event.keyCode == 'a')
			selectAllElement();
		if (event.keyCode == SWT.SHIFT) {

			isShiftDown = true;
		} else if (event.keyCode == SWT.CTRL) {

			isCtrlDown = true;
		} else if (event.keyCode == SWT.DEL) {
			deleteSelectedElement();
		} else if (event.keyCode == SWT.ESC) {
			editor.cancelCurrentAction();
		}
		// Ctrl+Z undoes one step. There is no key for redo here.
		if (isCtrlDown && event.keyCode == 'z')
			undo();
	}

	public void keyReleased(KeyEvent event) {		

		if (event.keyCode == SWT.CTRL) {
			isCtrlDown = false;
		}
		if (event.keyCode == SWT.SHIFT) {
			isShiftDown = false;
		}
	}

	/**
	 * @param mx
	 * @param my
	 * @return
	 * 
	 * Return mouse point is resize position or not
	 */
	private boolean getResizeMode(int mx, int my) {
		if (editor.getActivateVisualElement() == null
				|| !editor.getActivateVisualElement().getResizeable()) {
			return false;
		}

		int wrapperResizeMode = editor.getActivateVisualElement()
				.getResizeMode();
		Rectangle selectRect = editor.getActivateVisualElement()
				.getRectangle();
		int x = selectRect.x;
		int y = selectRect.y;
		int width = selectRect.width;
		int height = selectRect.height;

		// UP
		if (my >= y - borderWidth && my <= y) {
			// LEFT_UP
			if (mx >= x - borderWidth && mx <= x
					&& wrapperResizeMode == 0) {
				resizeMode = 0;
				return true;
			}

			// MID_UP
			else if (mx >= x + (width - borderWidth) / 2
					&& mx <= x + (width - borderWidth) / 2 + borderWidth
					&& (wrapperResizeMode == 0 || wrapperResizeMode == 2
							|| wrapperResizeMode == 3)) {
				resizeMode = 1;
				return true;
			}

			// RIGHT_UP
			else if (mx >= x + width && mx <= x + width + borderWidth
					&& wrapperResizeMode == 0) {
				resizeMode = 2;
				return true;
			}
		}

		// DOWN
		if (my >= y + height && my <= y + height + borderWidth) {
			// LEFT_DOWN
			if (mx >= x - borderWidth && mx <= x
					&& wrapperResizeMode == 0) {
				resizeMode = 3;
				return true;
			}

			// MID_DOWN
			else if (mx >= x + (width - borderWidth) / 2
					&& mx <= x + (width - borderWidth) / 2 + borderWidth
					&& (wrapperResizeMode == 0 || wrapperResizeMode == 2
							|| wrapperResizeMode == 3)) {
				resizeMode = 4;
				return true;
			}

			// RIGHT_DOWN
			else if (mx >= x + width && mx <= x + width + borderWidth
					&& wrapperResizeMode == 0) {
				resizeMode = 5;
				return true;
			}
		}

		// Middle row: a band borderWidth tall, centred vertically on the element.
		if (my >= y + (height - borderWidth) / 2
				&& my <= y + (height - borderWidth) / 2 + borderWidth) {
			// MID_LEFT
			if (mx >= x - borderWidth && mx <= x
					&& (wrapperResizeMode == 0 || wrapperResizeMode == 1 || wrapperResizeMode == 3)) {
				resizeMode = 6;
				return true;
			}
			// MID_RIGHT
			else if (mx >= x + width && mx <= x + width + borderWidth
					&& (wrapperResizeMode == 0 || wrapperResizeMode == 1 || wrapperResizeMode == 3)) {
				resizeMode = 7;
				return true;
			}
		}

		return false;
	}

	/**
	 * @param mx
	 * @param my
	 * @return
	 * 
	 * Return mouse point is move position or not
	 */
	private boolean getMovePosition(int mx, int my) {
		// The root element can never be moved.
		if (editor.getActivateVisualElement() == editor.getRootElement())
			return false;

		if (this.selectRect != null) {
			if (mx >= selectRect.x && mx <= selectRect.x + selectRect.width
					&& my >= selectRect.y
					&& my <= selectRect.y + selectRect.height)
				return true;
			else
				return false;
		}

		if (editor.getActivateVisualElement() == null)
			return false;

		if (!editor.getActivateVisualElement().getMoveable())
			return false;

		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		// The bounds test includes the right and bottom edges.
		if (mx >= rect.x && mx <= rect.x + rect.width && my >= rect.y
				&& my <= rect.y + rect.height)
			return true;
		else
			return false;
	}

	/**
	 * Adds a wrapper to the paint list and grows the panel to fit it with a 20-pixel margin, never
	 * shrinking it. A wrapper at x=300 with width 200 in a 480-wide panel makes the panel 520
	 * wide.
	 */
	public void addVisualElement(VisualElementWrapper wrapper) {
		visualElements.addElement(wrapper);
		int width = wrapper.x + wrapper.width;
		int height = wrapper.y + wrapper.height;
		Point size = this.getSize();
		if (size.x < width)
			size.x = width + 20;
		if (size.y < height)
			size.y = height + 20;
		this.setSize(size);
	}

	/**
	 * Recomputes the outline from the element's current rectangle and the total drag offset, not
	 * step by step, so repeated moves do not drift.
	 */
	private synchronized void drawTheResizeRectangle() {
		drawedFlag = true;

		Rectangle rec = editor.getActivateVisualElement().getRectangle();

		int xOff = curMousePoint.x - mouseDownPoint.x;
		int yOff = curMousePoint.y - mouseDownPoint.y;

		// The origin is reset each time, so handles that keep the origin leave it in place.
		resizeRect.x = rec.x;
		resizeRect.y = rec.y;

		switch (resizeMode) {
		case 0:
			// Handles on the left or top move the origin and change the size by the opposite
			// amount. Rectangle (100,100,60,40) dragged by (-10,-5) gives (90,95,70,45).
			resizeRect.x = rec.x + xOff;
			resizeRect.y = rec.y + yOff;
			resizeRect.width = rec.width - xOff;
			resizeRect.height = rec.height - yOff;
			break;
		case 1:
			resizeRect.y = rec.y + yOff;
			resizeRect.width = rec.width;
			resizeRect.height = rec.height - yOff;
			break;
		case 2:
			resizeRect.y = rec.y + yOff;
			resizeRect.width = rec.width + xOff;
			resizeRect.height = rec.height - yOff;
			break;
		case 3:
			resizeRect.x = rec.x + xOff;
			resizeRect.width = rec.width - xOff;
			resizeRect.height = rec.height + yOff;
			break;
		case 4:
			resizeRect.width = rec.width;
			resizeRect.height = rec.height + yOff;
			break;
		case 5:
			resizeRect.width = rec.width + xOff;
			resizeRect.height = rec.height + yOff;
			break;
		case 6:
			resizeRect.x = rec.x + xOff;
			resizeRect.width = rec.width - xOff;
			resizeRect.height = rec.height;
			break;
		case 7:
			resizeRect.width = rec.width + xOff;
			resizeRect.height = rec.height;
			break;
		}

		// Width and height are held to at least 10 pixels. The origin is not adjusted.
		if (resizeRect.width < 10)
			resizeRect.width = 10;
		if (resizeRect.height < 10)
			resizeRect.height = 10;

		redraw();
	}

	private synchronized void drawTheMovingRectangle() {
		// Only a repaint is needed, since paintControl works out the moving outline from the two
		// mouse points.
		redraw();
	}

	/**
	 * Toggles the element under the last press in the multi-selection. Only siblings of the active
	 * element can join. A Ctrl-press on a non-sibling clears isCtrlDown and the whole selection.
	 * The active element itself is never toggled.
	 */
	private void selectElement() {
		VisualElementWrapper actWrapper = editor
				.getActivateVisualElement();

		if (actWrapper == null)
			return;

		VisualElementWrapper wrapper = editor.getVisualElement(mouseDownPoint.x,
				mouseDownPoint.y);

		if (wrapper == null)
			return;

		if (wrapper.getParentWrapper() != actWrapper.getParentWrapper()) {
			if (isCtrlDown) {
				isCtrlDown = false;
				unselectElement();
			}
			return;
		}
		
		if(wrapper == actWrapper)
		    return;

		if (wrapper.isSelected()) {
			wrapper.setIsSelected(false);
			this.selectedWrapper.removeElement(wrapper);
		} else {
			wrapper.setIsSelected(true);
			this.selectedWrapper.addElement(wrapper);
		}
		redraw();
	}

	/**
	 * Selects the root's direct children that lie wholly inside the drag box. Deeper elements are
	 * never picked here.
	 */
	private void selectTheElements() {
		VisualElementWrapper rootWrapper = editor.getRootElement();
		if (rootWrapper.childs.size() == 0)
			return;
		unselectElement();

		Point top = new Point(0, 0);
		Point button = new Point(0, 0);

		if (mouseDownPoint.x > curMousePoint.x) {
			top.x = curMousePoint.x;
			button.x = mouseDownPoint.x;
		} else {
			top.x = mouseDownPoint.x;
			button.x = curMousePoint.x;
		}
		if (mouseDownPoint.y > curMousePoint.y) {
			top.y = curMousePoint.y;
			button.y = mouseDownPoint.y;
		} else {
			top.y = mouseDownPoint.y;
			button.y = curMousePoint.y;
		}

		for (int i = 0; i < rootWrapper.childs.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) rootWrapper.childs
					.elementAt(i);
			Rectangle rec = wrapper.getRectangle();
			if (rec.x >= top.x && rec.y >= top.y
					&& (rec.x + rec.width) <= button.x
					&& (rec.y + rec.height) <= button.y) {
				wrapper.setIsSelected(true);
				this.selectedWrapper.addElement(wrapper);
			}
		}
		// The first element found becomes active and is taken out of the list, which keeps the
		// rule that the active element is never in selectedWrapper.
		if (selectedWrapper.size() > 0) {
			VisualElementWrapper wrapper0 = (VisualElementWrapper) selectedWrapper
					.elementAt(0);
			wrapper0.setIsSelected(false);
			editor.setActivateWrapper(wrapper0);
			selectedWrapper.removeElementAt(0);
		}

		redraw();
	}

	/**
	 * The first child of the root becomes active and the others are selected. Nothing happens when
	 * the root has no children.
	 */
	private void selectAllElement() {
		VisualElementWrapper rootWrapper = editor.getRootElement();
		if (rootWrapper.childs.size() == 0)
			return;
		unselectElement();

		editor
				.setActivateWrapper((VisualElementWrapper) rootWrapper.childs
						.elementAt(0));

		for (int i = 1; i < rootWrapper.childs.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) rootWrapper.childs
					.elementAt(i);
			wrapper.setIsSelected(true);
			this.selectedWrapper.addElement(wrapper);
		}
		redraw();
	}

	private void unselectElement() {
		// Returns early when nothing is selected, which avoids a needless repaint.
		if (selectedWrapper.size() == 0)
			return;
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			wrapper.setIsSelected(false);
		}
		selectedWrapper.clear();
		redraw();
	}

	/**
	 * Inserts into the active element at (0,0) right away if it accepts the element. Otherwise the
	 * element is only stored. The active element must not be null.
	 */
	public void beginInsert(Element element) {
		if (element == null)
			return;

		insertElement = element;
		VisualElementWrapper wrapper = editor
				.getActivateVisualElement();
		if (wrapper.isAcceptable(insertElement))
			doInsert(wrapper, 0, 0);
	}

	/**
	 * Adds the element, leaves insert mode, then records a snapshot that includes the insertion.
	 */
	private void doInsert(VisualElementWrapper parent, int x, int y) {
		editor.addNewElement(parent, insertElement, x, y);
		unselectElement();
		isInsert = false;
		redraw();
		saveCurrentAction();
		editor.showStateMessage("ready");
	}

	public void beginLink() {
	}

	public void doLink() {
	}

	public void cancelLink() {
	}

	public void deleteSelectedElement() {
		VisualElementWrapper wrapper = editor
				.getActivateVisualElement();
		// Each element is removed only if canBeDelete allows it. There may be no active element,
		// as after the last delete.
		if (wrapper != null && wrapper.canBeDelete()) {
			editor.removeElement(wrapper);
		}
		for (int i = 0; i < selectedWrapper.size(); i++) {
			wrapper = (VisualElementWrapper) selectedWrapper.elementAt(i);
			if (wrapper.canBeDelete())
				editor.removeElement(wrapper);
		}
		// The selection is cleared and a snapshot is saved even when no element could be removed.
		selectedWrapper.clear();
		redraw();
		saveCurrentAction();
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * The empty override turns off SWT's subclass check for this widget.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Up to ten content snapshots, oldest first. undoPoint counts the filled slots up to the
	 * current state. actionSize is the end of the states that redo can reach.
	 */
	private String[] undoBuffer = new String[10];

	private int curUndoSize = 0;

	private int curUndo = 0;

	int actionSize = 0;

	int undoPoint = 0;

	/**
	 * Writes the current content at undoPoint and cuts off any redo states. After four saves and
	 * two undos, undoPoint is 2, so the next save fills slot 2 and sets both counters to 3.
	 */
	public void saveCurrentAction() {

		try {
			StringBuffer strBuf = new StringBuffer();

			String content = editor.getStringContent(); // Get file content
			// (String)
			strBuf.append(content);

			// When full, entries shift left, the oldest is dropped and the new one goes in slot 9.
			// The counters stay at 10.
			if (undoPoint >= 10) {
				// buffer full: drop the oldest entry
				for (int i = 1; i < 10; i++) {
					undoBuffer[i - 1] = undoBuffer[i];
				}
				undoBuffer[9] = strBuf.toString();
			} else {
				undoBuffer[undoPoint++] = strBuf.toString();
				actionSize = undoPoint;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		enableUnDoAndRedo();
	}

	/**
	 * Starts the history again with one snapshot built from the root's XML. Because undoPoint is
	 * reset first, the size check always passes.
	 */
	public void resetCurrentAction() {
		try {
			StringBuffer strBuf = new StringBuffer();

			undoPoint = 0;

			editor.getRootElement().getXMLNode().toXMLContent(0, strBuf);
			if (undoPoint < 10) {
				undoBuffer[undoPoint++] = strBuf.toString();
				actionSize = undoPoint;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		enableUnDoAndRedo();
	}

	public void undo() {
		// Needs two snapshots, because slot undoPoint-1 holds the current state and slot
		// undoPoint-2 the one before it. With undoPoint 3, slot 1 is loaded and undoPoint becomes
		// 2.
		if (undoPoint < 2)
			return;

		// The paint list is emptied before the earlier content is loaded.
		visualElements.clear();

		String content = undoBuffer[undoPoint - 2];

		undoPoint--;

		try {
			ByteArrayInputStream in = new ByteArrayInputStream(content
					.getBytes());
			editor.loadXMLContent(in);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The root becomes active after the reload.
		editor.setActivateWrapper(editor.getRootElement());

		redraw();
		enableUnDoAndRedo();
	}

	public void redo() {
		// Slot undoPoint holds the state just after the undone step. With undoPoint 2 and
		// actionSize 3, slot 2 is loaded and undoPoint becomes 3.
		if (undoPoint < actionSize) {
			String content = undoBuffer[undoPoint];
			if (content == null)
				return;

			visualElements.clear();

			undoPoint++;

			try {
				ByteArrayInputStream in = new ByteArrayInputStream(content
						.getBytes());
				editor.loadXMLContent(in);
			} catch (Exception e) {
				e.printStackTrace();
			}

			editor.setActivateWrapper(editor.getRootElement());
			redraw();
		}
		enableUnDoAndRedo();
	}

	private void enableUnDoAndRedo() {
		try {
			// Item 0 is enabled exactly when undo would act, and item 1 when redo would. Any
			// failure is ignored.
			if (undoPoint > 1)
				editor.setItemEnable(0, true);
			else
				editor.setItemEnable(0, false);

			if (undoPoint < actionSize)
				editor.setItemEnable(1, true);
			else
				editor.setItemEnable(1, false);
		} catch (Exception e) {

		}

	}

	/**
	 * Edits the active element with the editor class that its profile names. The editor works on a
	 * clone. Only a non-null result with a change swaps the clone into the parent node and the
	 * wrapper, so a cancelled edit leaves the original untouched. All exceptions are swallowed.
	 */
	private void editCurrentComponent() {
		VisualElementWrapper wrapper = editor
				.getActivateVisualElement();
		if (wrapper == null)
			return;
		if (wrapper == editor.getRootElement())
			return;

		Element element = wrapper.getElement();
		if (element.getEditClass() == null)
			return;

		try {
			ObjectEditor objEditor = (ObjectEditor) Class.forName(
					element.getEditClass()).newInstance();
			XMLNode node = (XMLNode) wrapper.getWrappedObject();

			XMLNode aNode = (XMLNode) node.clone();
			VisualElementWrapper aWrapper = new VisualElementWrapper(null,
					aNode, editor.getEditorProfile());
			aWrapper.setWrapperOwner(wrapper.getWrapperOwner());
			Object result = objEditor.editObject(aWrapper, this.getShell(),
					com.obmerex.ide.editor.xml.Messages.getString("VisualEditorContentPanel.Edit_the_element_1"));
			if (result != null && objEditor.isChanged()) {
				XMLNode pNode = node.getParent();
				pNode.replaceNode(node, aNode);
				wrapper.setWrappedObject(aNode);

				// Activating the root and then the wrapper again makes the editor pick up the
				// replaced node.
				editor.setActivateWrapper(editor.getRootElement());
				editor.setActivateWrapper(wrapper);
				redraw();
			}

		} catch (Exception ex) {
			;
		}

	}

	/**
	 * Clears the paint list and two counters. The undo snapshots and undoPoint are left as they
	 * are.
	 */
	public void reset() {
		visualElements.clear();
		curUndo = 0;
		curUndoSize = 0;
	}

}
