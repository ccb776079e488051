/*
 * An SWT drawing surface for a visual layout editor. It paints the element wrappers supplied by a
 * VisualEditorInterface and turns mouse and key input into select, move, resize, insert, link and
 * tab-order actions. mouseDown checks the mode flags in a fixed order (link, insert, tab order,
 * Ctrl/Shift toggle) before falling back to resize, move or rubber-band selection. mouseMove
 * updates cursors and drag previews, and mouseUp commits the drag. The selection is the editor's
 * activated wrapper plus a list of extra selected wrappers, which the align, size and spacing
 * commands measure against the activated one. Edits call saveCurrentAction, which snapshots the
 * editor's string content into a ten-slot buffer that undo and redo reload through the editor.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editorprofile.Element;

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

/**
 * The panel is its own mouse, paint, move and key listener, so all input state lives in the fields
 * below and is shared between the handlers.
 */
public class VisualEditorContentPanel extends Composite
		implements
			MouseListener,
			ControlListener,
			MouseMoveListener,
			PaintListener,
			KeyListener {
	/**
	 * Anchor of the current gesture. Move offsets, resize deltas and the rubber band are all
	 * measured from here to curMousePoint.
	 */
	private Point mouseDownPoint = new Point(0, 0);

	/**
	 * Last pointer position seen by mouseMove. paintControl draws the link line, move outlines and
	 * rubber band up to this point.
	 */
	private Point curMousePoint = new Point(0, 0);

	/**
	 * Size in pixels of the handle zones just outside the activated element's edges that
	 * getResizeMode treats as resize handles.
	 */
	int borderWidth = 5;

	/**
	 * Top-level wrappers painted in order by paintControl. addVisualElement fills it, and undo,
	 * redo and reset empty it.
	 */
	private Vector visualElements = new Vector();

	public VisualEditorInterface editor;

	/**
	 * Set by mouseDown when a drag starts and cleared by mouseUp. mouseMove and paintControl read
	 * it to choose which preview to draw.
	 */
	private boolean isMoveDrag = false;

	private boolean isResizeDrag = false;

	private boolean isSelectDrag = false;

	/**
	 * In tab-order mode, clicks on children of the activated wrapper assign consecutive tab
	 * positions through setElementTabOrder.
	 */
	private boolean isSetTabOrder = false;

	/**
	 * In link mode, the first accepted click sets linkSrcWrapper and the second sets
	 * linkDstWrapper and commits through doLink.
	 */
	private boolean isLinking = false;

	private VisualElementWrapper linkSrcWrapper;

	private VisualElementWrapper linkDstWrapper;

	/**
	 * Next tab position to assign. It wraps back to 0 after tabElementSize clicks.
	 */
	private int curTabOrder = 0;

	private int tabElementSize = 0;

	/**
	 * Grabbed handle, numbered 0 top-left, 1 top, 2 top-right, 3 bottom-left, 4 bottom, 5
	 * bottom-right, 6 left, 7 right. Set by getResizeMode, read by drawTheResizeRectangle and by
	 * the cursor choice in mouseMove.
	 */
	private int resizeMode = 0;

	/**
	 * While set, the next accepted click adds insertElement to the wrapper under the pointer.
	 */
	private boolean isInsert = false;

	private Element insertElement;

	/**
	 * Wrappers selected in addition to the activated wrapper. selectTheElements and
	 * selectAllElement keep the activated one out of this list.
	 */
	private Vector selectedWrapper = new Vector();

	/**
	 * When non-null, getMovePosition tests the pointer against this rectangle alone instead of the
	 * activated wrapper.
	 */
	Rectangle selectRect;

	/**
	 * Preview bounds during a resize drag. drawTheResizeRectangle rebuilds it on each move, and
	 * mouseUp applies it to the activated wrapper.
	 */
	Rectangle resizeRect = new Rectangle(0, 0, 10, 10);

	/**
	 * mouseUp applies resizeRect only when this is set, so pressing and releasing a handle without
	 * moving changes nothing.
	 */
	boolean drawedFlag = false; //for draw drag pane flag;

	/**
	 * Static, so every panel instance shares one value. It is tracked from key press and release.
	 * It switches arrow nudges to 1 pixel and makes clicks toggle selection.
	 */
	public static boolean isCtrlDown = false;

	boolean isShiftDown = false;
	/**
	 * Controls both the grid dots in paintControl and snapping in alignToGrid.
	 */
	private boolean isShowGrid = false;

            /**
             * Redraws only when the value actually changes.
             */
            public void setShowGrid(boolean value)
              {
                if(isShowGrid != value)
                 {
            	   isShowGrid = value;
            	   this.redraw();
                 }
              }


	/**
	 * Pixel spacing used for the grid dots and for snapping.
	 */
	int gridSize = 8;

	/**
	 * When set, paintControl overlays the rulers drawn by paintRule.
	 */
	private boolean isShowCMUnit = false;

	/**
	 * NO_BACKGROUND is added because paintControl fills every pixel itself from an off-screen
	 * image. Listening on the parent lets controlResized grow the panel with its container.
	 */
	public VisualEditorContentPanel(Composite parent, int style) {
		super(parent, style | SWT.NO_BACKGROUND | SWT.NO_MERGE_PAINTS);
		addMouseListener(this);
		addPaintListener(this);
		addMouseMoveListener(this);
		addKeyListener(this);
		parent.addControlListener(this);
	}

	/**
	 * Grows the panel to at least the parent's size and never shrinks it. For example, a 400x900
	 * panel in a 600x500 parent becomes 600x900, keeping scroll room for content larger than the
	 * view.
	 */
	public void controlResized(ControlEvent ce) {
		Point size = getParent().getSize();
		Point sz = getSize();

		if (sz.x < size.x) {
			sz.x = size.x;
		}
		if (sz.y < size.y) {
			sz.y = size.y;
		}

		setSize(sz);
	}

	public void controlMoved(ControlEvent ce) {
	}

	/**
	 * Double-buffered: everything is drawn onto an image the size of the panel and copied in one
	 * drawImage. Layers go background, root area, grid, elements, activated element again, drag
	 * previews, then rulers. Without a root element only the dark gray fill is drawn.
	 */
	public void paintControl(PaintEvent event) {
		Point size = getSize();
		if (editor.getRootElement() == null) {
			event.gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			event.gc.fillRectangle(0, 0, size.x, size.y);
			return;
		}

		Image image = new Image(Display.getDefault(), size.x, size.y);
		GC gc = new GC(image);

		Color bkColor = event.gc.getBackground();
		gc.setBackground(bkColor);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Dark gray marks the area outside the design. The root element's rectangle is then filled
		// with the widget's own background colour.
		gc.fillRectangle(0, 0, size.x + 30, size.y);
		gc.setBackground(bkColor);
		Rectangle rect = editor.getRootElement().getRectangle();
		gc.fillRectangle(rect.x, rect.y, rect.width, rect.height);

		if(isShowGrid)
          {
        	  gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
        	  // Each grid dot is a zero-length line, placed every gridSize pixels and only inside
        	  // the root rectangle.
        	  for(int i = rect.y; i < rect.y + rect.height; i+=gridSize)
        	  {
        		  for(int j = rect.x; j < rect.x + rect.width; j+=gridSize)
        		  {
        			  gc.drawLine(j,i,j,i);
        		  }
        	  }
          }

		for (int i = 0; i < visualElements.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) visualElements
					.elementAt(i);
			wrapper.paintControl(gc, 0, 0);
		}
		// The activated wrapper is painted again after the others so it sits on top. The offsets
		// are the difference between its rectangle and its x/y fields.
		VisualElementWrapper aWrapper = editor.getActivateVisualElement();
		if (aWrapper != null && aWrapper != editor.getRootElement()) {
			Rectangle rect1 = aWrapper.getRectangle();
			aWrapper.paintControl(gc, rect1.x - aWrapper.x, rect1.y - aWrapper.y);
		}

		// Once a source is chosen, a dotted line runs from its centre to the pointer.
		if (isLinking) {
			if (linkSrcWrapper != null) {
				Rectangle linkRect = linkSrcWrapper.getRectangle();
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
				gc.setLineStyle(SWT.LINE_DOT);
				gc.drawLine(linkRect.x + linkRect.width / 2, linkRect.y
						+ linkRect.height / 2, curMousePoint.x, curMousePoint.y);
				gc.setLineStyle(SWT.LINE_SOLID);
			}
		}

		if (isResizeDrag) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(resizeRect);
			editor.showPosition(resizeRect);
			gc.setLineStyle(SWT.LINE_SOLID);
		}

		// The model is not touched until mouseUp. For example, with the mouse pressed at (100,50)
		// and now at (130,40), each outline of the activated and extra selected wrappers is drawn
		// 30 right and 10 up.
		if (isMoveDrag) {
			int xOff = curMousePoint.x - mouseDownPoint.x;
			int yOff = curMousePoint.y - mouseDownPoint.y;
			Rectangle rec = editor.getActivateVisualElement().getRectangle();
			rec.x += xOff;
			rec.y += yOff;
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(rec);
			editor.showPosition(rec);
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

			// Normalises the two corners so width and height are non-negative whichever way the
			// pointer was dragged. "button" holds the lower-right corner.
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
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(top.x, top.y, button.x - top.x, button.y - top.y);
			gc.setLineStyle(SWT.LINE_SOLID);

		}

		// Rulers are drawn last so they overlay elements near the top and left.
		if (isShowCMUnit) {
			paintRule(gc);
		}

		event.gc.drawImage(image, 0, 0);
		image.dispose();
		gc.dispose();
	}

	/**
	 * Clears drag flags set by the first click of the double click before opening the editor for
	 * the activated wrapper.
	 */
	public void mouseDoubleClick(MouseEvent e) {
		isMoveDrag = false;
		isSelectDrag = false;
		editCurrentComponent();
	}

	public void mouseDown(MouseEvent e) {

		// The anchor is recorded before any mode check, because selectElement and every drag later
		// read it.
		mouseDownPoint.x = e.x;
		mouseDownPoint.y = e.y;

		//mouse down at link mode;
		if (isLinking) {
			// A first click is taken as source only if that wrapper can link out, and a second
			// only if it accepts that source. Clicks on rejected or empty spots leave link mode
			// running.
			VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
			if (wrapper == null)
				return;
			if (linkSrcWrapper == null) {
				if (wrapper.isCanLinkOut())
					linkSrcWrapper = wrapper;
			} else {
				if (wrapper.isCanLinkIn(linkSrcWrapper)) {
					linkDstWrapper = wrapper;
					doLink();
				}
			}
			return;
		}

		//mouse down at insert mode;
		if (isInsert) {
			// Insert happens only on a wrapper that accepts insertElement. Otherwise the click is
			// ignored and insert mode stays on.
			VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
			if (wrapper == null)
				return;
			if (wrapper.isAcceptable(insertElement)) {
				doInsert(wrapper, e.x, e.y);
			}
			return;
		}

		//mouse down at setting tabOrder mode;
		if (isSetTabOrder) {
			VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
			if (wrapper == null)
				return;
			// A click on anything that is not a child of the activated wrapper ends tab-order mode
			// instead of assigning a position.
			if (wrapper.getParentWrapper() != editor.getActivateVisualElement()) {
				endSetTabOrder();
				return;
			}
			setElementTabOrder(wrapper);
			return;
		}

		// Ctrl or Shift clicks toggle the wrapper under the anchor in the extra selection instead
		// of starting a drag.
		if (isCtrlDown) {
			selectElement();
			return;
		}
		if (isShiftDown) {
			selectElement();
			return;
		}

		// Handles win over the element under the pointer. Starting a resize drops the extra
		// selection, since only the activated wrapper is resized.
		boolean isResizePosition = getResizeMode(e.x, e.y);
		if (isResizePosition) {
			isResizeDrag = true;
			unselectElement();
			return;
		}

		VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);

		// If IDEConstance.isFoldVisible rejects the node, the click is ignored. An exception here,
		// such as from a null wrapper, is swallowed so the checks below still run.
		try {
			XMLNode node = wrapper.node;
			if (!IDEConstance.isFoldVisible(node))
				return;
		} catch (Exception nullPointerException) {
		}

		// When the click lands on another wrapper but inside one of the extra selected wrappers,
		// the whole group is dragged and the selection is kept. Otherwise the clicked wrapper
		// becomes the sole selection and a drag starts if it is moveable.
		if (wrapper != null && wrapper != editor.getActivateVisualElement()) {
			if (isInChildRectangle(e.x, e.y)) {
				if (wrapper.getMoveable()) {
					isMoveDrag = true;
					return;
				}
			}
			unselectElement();
			editor.setActivateWrapper(wrapper);
			if (wrapper.getMoveable()) {
				isMoveDrag = true;
			}
			editor.showPosition(wrapper.getRectangle());
			selectedWrapper.clear();
			return;
		}

		// A click on the already activated wrapper, or inside selectRect, starts moving it without
		// changing the selection.
		boolean isMovePosition = getMovePosition(e.x, e.y);
		if (isMovePosition) {
			if (wrapper.getMoveable()) {
				isMoveDrag = true;
				return;
			}
		}

		// Fallback: clear the selection and activate the wrapper under the pointer. If there is
		// none, or it is not moveable, a rubber-band selection starts.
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

	/**
	 * Mode checks mirror mouseDown's order. In link mode the panel redraws only after a source is
	 * chosen, so the dotted line follows the pointer.
	 */
	public void mouseMove(MouseEvent e) {
		curMousePoint.x = e.x;
		curMousePoint.y = e.y;
		if (isLinking) {
			VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
			if (wrapper == null)
				return;
			if (linkSrcWrapper == null) {
				if (wrapper.isCanLinkOut()) {
					setCursor(IDEConstance.getCursor(SWT.CURSOR_CROSS));
				} else {
					setCursor(IDEConstance.getCursor(SWT.CURSOR_NO));
				}
			} else {
				if (wrapper.isCanLinkIn(linkSrcWrapper)) {
					setCursor(IDEConstance.getCursor(SWT.CURSOR_CROSS));
				} else {
					setCursor(IDEConstance.getCursor(SWT.CURSOR_NO));
				}
				redraw();
			}
			return;
		}
		if (isSetTabOrder) {
			return;
		}

		// While Ctrl or Shift is held, drag previews and cursor updates are skipped.
		if (isCtrlDown) {
			return;
		}

		if (isShiftDown) {
			return;
		}

		if (isMoveDrag) {
			drawTheMovingRectangle();
			return;
		}
		if (isResizeDrag) {
			drawTheResizeRectangle();
			return;
		}

		if (isInsert) {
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
		// The rubber band reselects on every move, so the selection follows the pointer live. The
		// cursor logic below still runs afterwards.
		if (isSelectDrag) {
			selectTheElements();
		}
		// getResizeMode also sets resizeMode, which then picks the matching directional cursor.
		if (getResizeMode(e.x, e.y)) {
			if (resizeMode == 0) {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZENW));
			} else if (resizeMode == 1) {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZEN));
			} else if (resizeMode == 2) {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZENE));
			} else if (resizeMode == 3) {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZESW));
			} else if (resizeMode == 4) {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZES));
			} else if (resizeMode == 5) {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZESE));
			} else if (resizeMode == 6) {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZEW));
			} else if (resizeMode == 7) {
				setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZEE));
			}
		} else if (getMovePosition(e.x, e.y)) {
			VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
			VisualElementWrapper parent = editor.getActivateVisualElement();
			setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZEALL));
		} else {
			setCursor(IDEConstance.getCursor(SWT.CURSOR_ARROW));
		}
	}

	/**
	 * Commits the drag. A move uses the offset from anchor to release point. A resize grows the
	 * panel to fit with a 20 pixel margin. For example, a 600 wide panel with resizeRect x 550 and
	 * width 100 becomes 670, or 664 after grid snapping.
	 */
	public void mouseUp(MouseEvent e) {
		if (isMoveDrag) {
			VisualElementWrapper wrapper = editor.getVisualElement(e.x, e.y);
			int xOff = e.x - mouseDownPoint.x;
			int yOff = e.y - mouseDownPoint.y;
			moveSelectedComponent(xOff, yOff);
			isMoveDrag = false;
		} else if (isResizeDrag) {
			isResizeDrag = false;
			if (!drawedFlag)
				return;
			drawedFlag = false;

			editor.getActivateVisualElement().setBounds(resizeRect.x,
					resizeRect.y, resizeRect.width, resizeRect.height);

			int width = getSize().x;
			int height = getSize().y;
			if (resizeRect.x + resizeRect.width > width) {
				width = resizeRect.x + resizeRect.width + 20;
			}
			if (resizeRect.y + resizeRect.height > height) {
				height = resizeRect.y + resizeRect.height + 20;
			}
			Point size = new Point(width, height);
			if (width != getSize().x || height != getSize().y) {
                            alignToGrid(size);
			    setSize(size.x, size.y);
			}
			saveCurrentAction();
			redraw();
		}
		if (isSelectDrag) {
			isSelectDrag = false;
			redraw();
		}
		setCursor(IDEConstance.getCursor(SWT.CURSOR_ARROW));
	}

	/**
	 * A zero offset returns without storing an undo snapshot. Each rectangle is shifted and then
	 * snapped on its own. With the grid shown, x 13 moved by 5 gives 18 and snaps to 16.
	 */
	private void moveSelectedComponent(int xOff, int yOff) {
		if (xOff == 0 && yOff == 0)
			return;

		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		rect.x += xOff;
		rect.y += yOff;
                alignToGrid(rect);
		editor.getActivateVisualElement().setBounds(rect);
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			rect = wrapper.getRectangle();
			rect.x += xOff;
			rect.y += yOff;
                        alignToGrid(rect);
			wrapper.setBounds(rect);
		}
		redraw();
		saveCurrentAction();
	}

	/**
	 * Ignored during mouse drags. Arrow keys nudge by 5 pixels, or 1 with Ctrl, and return before
	 * any other key handling. The root and non-moveable wrappers are never nudged.
	 */
	public void keyPressed(KeyEvent event) {
		if (isMoveDrag || isResizeDrag) {
			return;
		}
		int xOff = 0;
		int yOff = 0;
		int scale = 5;
		if (isCtrlDown)
			scale = 1;
		if (event.keyCode == SWT.ARROW_UP) {
			yOff = -scale;
		} else if (event.keyCode == SWT.ARROW_DOWN) {
			yOff = scale;
		} else if (event.keyCode == SWT.ARROW_LEFT) {
			xOff = -scale;
		} else if (event.keyCode == SWT.ARROW_RIGHT) {
			xOff = scale;
		}
		if (xOff != 0 || yOff != 0) {
			VisualElementWrapper aWrapper = editor.getActivateVisualElement();
			if (aWrapper != null && aWrapper != editor.getRootElement()
					&& aWrapper.getMoveable())
				moveSelectedComponent(xOff, yOff);
			return;
		}

		// keyCode is compared with the lowercase character, so Ctrl+A selects all children of the
		// root.
		if (isCtrlDown && event.keyCode == 'a') {
			selectAllElement();
		}

		// Shift and Ctrl are tracked here and cleared in keyReleased. F1 starts insert mode in the
		// bean tree only when the editor is a VisualEditorFramePanel.
		if (event.keyCode == SWT.SHIFT) {
			isShiftDown = true;
		} else if (event.keyCode == SWT.CTRL) {
			isCtrlDown = true;
		} else if (event.keyCode == SWT.DEL) {
			deleteSelectedElement();
		} else if (event.keyCode == SWT.ESC) {
			editor.cancelCurrentAction();
		} else if (isCtrlDown && event.keyCode == 'z') {
			undo();
		} else if (event.keyCode == SWT.F1) {
			if (editor instanceof VisualEditorFramePanel) {
				((VisualEditorFramePanel) editor).beanTreePanel
						.beginInsert(editor.getActivateVisualElement()
								.getElement());
			}
		}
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
	 * Toggles the fold state of the activated wrapper's node. Any exception, such as with no
	 * activated wrapper, is swallowed, and nothing is redrawn.
	 */
	public void foldSelectNode() {
		try {
			VisualElementWrapper wrapper = editor.getActivateVisualElement();
			XMLNode node = wrapper.node;
			if (IDEConstance.isFold(node)) {
				IDEConstance.expandNode(node);
			} else {
				IDEConstance.foldNode(node);
			}
			redraw();
		} catch (Exception e) {
		}

	}

	/**
	 * Hit-tests the eight handle squares around the activated rectangle and records the hit in
	 * resizeMode. Wrapper resize mode 0 allows all eight, 2 or 3 allow the top and bottom middles,
	 * and 1 or 3 allow the left and right middles. For rectangle (100,100,60,40) the top-middle
	 * handle spans x 127 to 132 and y 95 to 100.
	 */
	private boolean getResizeMode(int mx, int my) {
		if (editor.getActivateVisualElement() == null)
			return false;

		if (!editor.getActivateVisualElement().getResizeable())
			return false;

		int wrapperResizeMode = editor.getActivateVisualElement()
				.getResizeMode();
		Rectangle selectRect = editor.getActivateVisualElement().getRectangle();
		int x = selectRect.x;
		int y = selectRect.y;
		int width = selectRect.width;
		int height = selectRect.height;

		// Top row: corner handles at both ends and the middle handle centred on (width -
		// borderWidth) / 2.
		if (my >= y - borderWidth && my <= y) {
			if (mx >= x - borderWidth && mx <= x
					&& wrapperResizeMode == 0) {
				resizeMode = 0;
				return true;
			}
			if (mx >= x + (width - borderWidth) / 2
					&& mx <= x + (width - borderWidth) / 2 + borderWidth
					&& (wrapperResizeMode == 0
							|| wrapperResizeMode == 2 || wrapperResizeMode == 3)) {
				resizeMode = 1;
				return true;
			}
			if (mx >= x + width && mx <= x + width + borderWidth
					&& wrapperResizeMode == 0) {
				resizeMode = 2;
				return true;
			}
		}

		// Bottom row, mirroring the top row below the lower edge.
		if (my >= y + height && my <= y + height + borderWidth) {
			if (mx >= x - borderWidth && mx <= x
					&& wrapperResizeMode == 0) {
				resizeMode = 3;
				return true;
			}

			if (mx >= x + (width - borderWidth) / 2
					&& mx <= x + (width - borderWidth) / 2 + borderWidth
					&& (wrapperResizeMode == 0
							|| wrapperResizeMode == 2 || wrapperResizeMode == 3)) {
				resizeMode = 4;
				return true;
			}
			if (mx >= x + width && mx <= x + width + borderWidth
					&& wrapperResizeMode == 0) {
				resizeMode = 5;
				return true;
			}
		}
		// Middle row: only the left and right side handles exist here.
		if (my >= y + (height - borderWidth) / 2
				&& my <= y + (height - borderWidth) / 2 + borderWidth) {
			if (mx >= x - borderWidth && mx <= x
					&& (wrapperResizeMode == 0
							|| wrapperResizeMode == 1 || wrapperResizeMode == 3)) {
				resizeMode = 6;
				return true;
			}
			if (mx >= x + width && mx <= x + width + borderWidth
					&& (wrapperResizeMode == 0
							|| wrapperResizeMode == 1 || wrapperResizeMode == 3)) {
				resizeMode = 7;
				return true;
			}
		}
		return false;
	}

	/**
	 * The root is never movable. A non-null selectRect decides alone. Otherwise the point must be
	 * inside the movable activated rectangle, edges included, or inside an extra selected wrapper.
	 */
	private boolean getMovePosition(int mx, int my) {
		if (editor.getActivateVisualElement() == editor.getRootElement())
			return false;

		if (selectRect != null) {
			if (mx >= selectRect.x && mx <= selectRect.x + selectRect.width
					&& my >= selectRect.y
					&& my <= selectRect.y + selectRect.height) {
				return true;
			} else {
				return false;
			}
		}

		if (editor.getActivateVisualElement() == null)
			return false;

		if (!editor.getActivateVisualElement().getMoveable())
			return false;

		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		if (mx >= rect.x && mx <= rect.x + rect.width && my >= rect.y
				&& my <= rect.y + rect.height)
			return true;
		return isInChildRectangle(mx, my);
	}

	/**
	 * True when the point lies in any extra selected wrapper's rectangle, edges included.
	 */
	public boolean isInChildRectangle(int mx, int my) {
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wp = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rc = wp.getRectangle();
			if (mx >= rc.x && mx <= rc.x + rc.width) {
				if (my >= rc.y && my <= rc.y + rc.height)
					return true;
			}
		}
		return false;
	}

	/**
	 * Appends the wrapper and grows the panel to hold it plus a 20 pixel margin, never shrinking
	 * it. For example, a wrapper at x 500 with width 200 in a 600 wide panel makes it 720 wide.
	 */
	public void addVisualElement(VisualElementWrapper wrapper) {
		visualElements.addElement(wrapper);
		int width = wrapper.x + wrapper.width;
		int height = wrapper.y + wrapper.height;
		Point size = getSize();
		if (size.x < width) {
			size.x = width + 20;
		}
		if (size.y < height) {
			size.y = height + 20;
		}
		setSize(size);
	}

	/**
	 * Rebuilt from the wrapper's unchanged rectangle on every move rather than accumulated, with
	 * the edge opposite the handle held fixed. For rectangle (100,100,60,40) dragged by (+20,+10)
	 * in mode 0 the result is (120,110,40,30). Sizes below 10 are raised to 10.
	 */
	private synchronized void drawTheResizeRectangle() {
		if (!drawedFlag) {
			drawedFlag = true;
		}
		Rectangle rec = editor.getActivateVisualElement().getRectangle();
		int xOff = curMousePoint.x - mouseDownPoint.x;
		int yOff = curMousePoint.y - mouseDownPoint.y;
		resizeRect.x = rec.x;
		resizeRect.y = rec.y;
		switch (resizeMode) {
			case 0 :
				resizeRect.x = rec.x + xOff;
				resizeRect.y = rec.y + yOff;
				resizeRect.width = rec.width - xOff;
				resizeRect.height = rec.height - yOff;
				break;
			case 1 :
				resizeRect.y = rec.y + yOff;
				resizeRect.width = rec.width;
				resizeRect.height = rec.height - yOff;
				break;
			case 2 :
				resizeRect.y = rec.y + yOff;
				resizeRect.width = rec.width + xOff;
				resizeRect.height = rec.height - yOff;
				break;
			case 3 :
				resizeRect.x = rec.x + xOff;
				resizeRect.width = rec.width - xOff;
				resizeRect.height = rec.height + yOff;
				break;
			case 4 :
				resizeRect.width = rec.width;
				resizeRect.height = rec.height + yOff;
				break;
			case 5 :
				resizeRect.width = rec.width + xOff;
				resizeRect.height = rec.height + yOff;
				break;
			case 6 :
				resizeRect.x = rec.x + xOff;
				resizeRect.width = rec.width - xOff;
				resizeRect.height = rec.height;
				break;
			case 7 :
				resizeRect.width = rec.width + xOff;
				resizeRect.height = rec.height;
				break;
		}
		if (resizeRect.width < 10)
			resizeRect.width = 10;
		if (resizeRect.height < 10)
			resizeRect.height = 10;
		redraw();
	}

	/**
	 * Only requests a repaint. paintControl derives the move outlines from the anchor and current
	 * point.
	 */
	private synchronized void drawTheMovingRectangle() {
		redraw();
	}

	/**
	 * Toggles the wrapper under the anchor in the extra selection. Only siblings of the activated
	 * wrapper qualify, and clicking the activated wrapper does nothing. A Ctrl click on a
	 * non-sibling clears the Ctrl flag and the extra selection.
	 */
	private void selectElement() {
		VisualElementWrapper actWrapper = editor.getActivateVisualElement();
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
		if (wrapper == actWrapper)
			return;
		if (wrapper.isSelected) {
			wrapper.setIsSelected(false);
			selectedWrapper.removeElement(wrapper);
		} else {
			wrapper.setIsSelected(true);
			selectedWrapper.addElement(wrapper);
		}
		redraw();
	}

	/**
	 * Only direct children of the root are considered, and only when fully inside the band. A band
	 * from (10,10) to (200,200) takes a child at (20,20,50,30) but not one at (150,20,80,30). The
	 * first match becomes the activated wrapper and leaves the extra list.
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
			if (rec.x >= top.x && rec.y >= top.y) {
				if (rec.x + rec.width <= button.x && rec.y + rec.height <= button.y) {
					wrapper.setIsSelected(true);
					selectedWrapper.addElement(wrapper);
				}
			}
		}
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
	 * The first child of the root becomes the activated wrapper and every other child becomes an
	 * extra selection.
	 */
	private void selectAllElement() {
		VisualElementWrapper rootWrapper = editor.getRootElement();
		if (rootWrapper.childs.size() == 0)
			return;
		unselectElement();
		editor.setActivateWrapper((VisualElementWrapper) rootWrapper.childs
				.elementAt(0));
		for (int i = 1; i < rootWrapper.childs.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) rootWrapper.childs
					.elementAt(i);
			wrapper.setIsSelected(true);
			selectedWrapper.addElement(wrapper);
		}
		redraw();
	}

	/**
	 * Clears the selected flag on each extra wrapper and empties the list. The activated wrapper
	 * is left as it is. Nothing is redrawn if the list was already empty.
	 */
	private void unselectElement() {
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
	 * A null element leaves insert mode. Otherwise the element's document text is shown as the
	 * status message.
	 */
	public void beginInsert(Element element) {
		if (element != null) {
			isInsert = true;
			String desc = element.getDocument();
			editor.showStateMessage(desc);
		} else {
			isInsert = false;
			editor.showStateMessage("ready"); //$NON-NLS-1$
		}
		insertElement = element;
	}

	/**
	 * Adds the element at the click point through the editor. Insert mode ends after one
	 * insertion, and the result becomes an undo snapshot.
	 */
	private void doInsert(VisualElementWrapper parent, int x, int y) {
		editor.addNewElement(parent, insertElement, x, y);
		unselectElement();
		isInsert = false;
		redraw();
		saveCurrentAction();
		editor.showStateMessage("ready"); //$NON-NLS-1$
	}

	/**
	 * Toggles link mode, always forgets earlier endpoints and leaves tab-order mode first.
	 */
	public void beginLink() {
		if (isLinking)
			isLinking = false;
		else
			isLinking = true;
		linkSrcWrapper = null;
		linkDstWrapper = null;
		endSetTabOrder();
		if (isLinking) {
			editor
					.showStateMessage(Messages
							.getString("VisualEditorContentPanel.Please_click_on_the_component_to_set_as_link_source,_or_recClick_at_tool_Item_to_cancel_link._4")); //$NON-NLS-1$
		} else {
			editor.showStateMessage("ready"); //$NON-NLS-1$
		}
	}

	/**
	 * Link mode ends after a single link, and the result is stored as an undo snapshot.
	 */
	public void doLink() {
		isLinking = false;
		editor.doLink(linkSrcWrapper, linkDstWrapper);
		linkSrcWrapper = null;
		linkDstWrapper = null;
		saveCurrentAction();
		editor.showStateMessage("ready."); //$NON-NLS-1$
	}

	public void cancelLink() {
		isLinking = false;
		linkSrcWrapper = null;
		linkDstWrapper = null;
		editor.showStateMessage("ready."); //$NON-NLS-1$
		redraw();
	}

	/**
	 * Removes the activated wrapper and each extra one whose canBeDelete allows it, then empties
	 * the extra list and stores an undo snapshot.
	 */
	public void deleteSelectedElement() {
		VisualElementWrapper wrapper = editor.getActivateVisualElement();
		if (wrapper.canBeDelete()) {
			editor.removeElement(wrapper);
		}
		for (int i = 0; i < selectedWrapper.size(); i++) {
			wrapper = (VisualElementWrapper) selectedWrapper.elementAt(i);
			if (wrapper.canBeDelete()) {
				editor.removeElement(wrapper);
			}
		}
		selectedWrapper.clear();
		redraw();
		saveCurrentAction();
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}

	/**
	 * Document snapshots, oldest first. undoPoint counts entries up to the current state, and
	 * actionSize is how far redo can reach.
	 */
	private String[] undoBuffer = new String[10];

	private int curUndoSize = 0;

	private int curUndo = 0;

	int actionSize = 0;

	int undoPoint = 0;

	/**
	 * Writes at undoPoint and sets actionSize to the new count, discarding any redo entries beyond
	 * it. When ten are held, the oldest is dropped, so after 12 saves the buffer holds saves 3 to
	 * 12. If reading content fails, the buffer is unchanged but menu state is still refreshed.
	 */
	public void saveCurrentAction() {

		try {
			String contentStr = editor.getStringContent();
			if (undoPoint >= 10) {
				// buffer full: drop the oldest entry and append the new one
				for (int i = 1; i < 10; i++) {
					undoBuffer[i - 1] = undoBuffer[i];
				}
				undoBuffer[9] = contentStr;
			} else {
				undoBuffer[undoPoint++] = contentStr;
				actionSize = undoPoint;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		enableUnDoAndRedo();
	}

	/**
	 * Restarts history with one snapshot serialised from the root XML node. With undoPoint and
	 * actionSize both 1, undo and redo are disabled.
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

	/**
	 * undoBuffer[undoPoint-1] is the current state, so two entries are needed. With undoPoint 3 it
	 * loads entry 1, sets undoPoint to 2 and enables redo while actionSize is 3. Painted wrappers
	 * are cleared before reloading, and activation returns to the root.
	 */
	public void undo() {
		if (undoPoint < 2)
			return;
		visualElements.clear();
		String content = undoBuffer[undoPoint - 2];
		undoPoint--;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes());
			editor.loadXMLContent(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.setActivateWrapper(editor.getRootElement());
		redraw();
		enableUnDoAndRedo();

	}

	/**
	 * undoBuffer[undoPoint] is the next state. Continuing the undo example, undoPoint 2 loads
	 * entry 2 and moves back to 3.
	 */
	public void redo() {
		if (undoPoint < actionSize) {
			String content = undoBuffer[undoPoint];
			if (content == null)
				return;
			visualElements.clear();
			undoPoint++;
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes());
				editor.loadXMLContent(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.setActivateWrapper(editor.getRootElement());
			redraw();
		}
		enableUnDoAndRedo();
	}

	/**
	 * Undo is enabled when more than one snapshot precedes the current one, and redo while
	 * undoPoint is below actionSize. Failures from the editor are ignored.
	 */
	private void enableUnDoAndRedo() {
		try {
			if (undoPoint > 1) {
				editor.setItemEnable(VisualEditorInterface.UNDO_ITEM, true);
			} else {
				editor.setItemEnable(VisualEditorInterface.UNDO_ITEM, false);
			}
			if (undoPoint < actionSize) {
				editor.setItemEnable(VisualEditorInterface.REDO_ITEM, true);
			} else {
				editor.setItemEnable(VisualEditorInterface.REDO_ITEM, false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gives each extra wrapper the activated wrapper's left x. Nothing happens without extras, and
	 * no grid snap is applied.
	 */
	public void alignLeft() {
		if (selectedWrapper.size() < 1)
			return;
		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			rect1.x = rect.x;
			wrapper.setBounds(rect1);
		}
		redraw();
		saveCurrentAction();
	}

	/**
	 * Matches right edges, so x = target - width. With a reference at x 100 and width 80 the
	 * target is 180, and an extra 50 wide moves to x 130.
	 */
	public void alignRight() {
		if (selectedWrapper.size() < 1)
			return;
		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		int targetX = rect.x + rect.width;
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			rect1.x = targetX - rect1.width;
			wrapper.setBounds(rect1);
		}
		redraw();
		saveCurrentAction();
	}

	/**
	 * Gives each extra wrapper the activated wrapper's top y.
	 */
	public void alignTop() {
		if (selectedWrapper.size() < 1)
			return;
		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			rect1.y = rect.y;
			wrapper.setBounds(rect1);
		}
		redraw();
		saveCurrentAction();
	}

	/**
	 * Matches bottom edges, so y = target - height, keeping each extra's own height.
	 */
	public void alignBotton() {
		if (selectedWrapper.size() < 1)
			return;
		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		int targetY = rect.y + rect.height;
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			rect1.y = targetY - rect1.height;
			wrapper.setBounds(rect1);
		}
		redraw();
		saveCurrentAction();
	}

	/**
	 * Copies the reference width to each extra, keeping each one's x.
	 */
	public void makeSameSizeH() {
		if (selectedWrapper.size() < 1)
			return;
		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			rect1.width = rect.width;
			wrapper.setBounds(rect1);
		}
		redraw();
		saveCurrentAction();
	}

	/**
	 * Copies the reference height to each extra, keeping each one's y.
	 */
	public void makeSameSizeV() {
		if (selectedWrapper.size() < 1)
			return;
		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			rect1.height = rect.height;
			wrapper.setBounds(rect1);
		}
		redraw();
		saveCurrentAction();
	}

	/**
	 * Copies both reference width and height to each extra, keeping positions.
	 */
	public void makeSameSizeHV() {
		if (selectedWrapper.size() < 1)
			return;
		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			rect1.width = rect.width;
			rect1.height = rect.height;
			wrapper.setBounds(rect1);
		}
		redraw();
		saveCurrentAction();
	}

	/**
	 * Splits the overall span by the number of extras plus one, then moves each left edge to the
	 * slot holding its centre. With the activated wrapper at 0 and extras at 50 and 130, all 40
	 * wide, the span is 170 and the step 56, giving 0, 56 and 112. A zero step leaves everything
	 * as it is.
	 */
	public void makeSameSpaceH() {
		if (selectedWrapper.size() < 1)
			return;
		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		int x0 = rect.x;
		int xe = rect.x + rect.width;
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			if (x0 > rect1.x) {
				x0 = rect1.x;
			}
			if (xe < rect1.x + rect1.width) {
				xe = rect1.x + rect1.width;
			}
		}
		int deltX = (xe - x0) / (selectedWrapper.size() + 1);
		if (deltX == 0)
			return;
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			rect1.x = x0 + (rect1.x - x0 + rect1.width / 2) / deltX * deltX;
			wrapper.setBounds(rect1);
		}
		rect.x = x0 + (rect.x - x0 + rect.width / 2) / deltX * deltX;
		editor.getActivateVisualElement().setBounds(rect);
		redraw();
		saveCurrentAction();
	}

	/**
	 * The vertical version of makeSameSpaceH, working on y and height.
	 */
	public void makeSameSpaceV() {
		if (selectedWrapper.size() < 1)
			return;
		Rectangle rect = editor.getActivateVisualElement().getRectangle();
		int y0 = rect.y;
		int ye = rect.y + rect.height;
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			if (y0 > rect1.y) {
				y0 = rect1.y;
			}
			if (ye < rect1.y + rect1.height) {
				ye = rect1.y + rect1.height;
			}
		}
		int deltY = (ye - y0) / (selectedWrapper.size() + 1);
		if (deltY == 0)
			return;
		for (int i = 0; i < selectedWrapper.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) selectedWrapper
					.elementAt(i);
			Rectangle rect1 = wrapper.getRectangle();
			rect1.y = y0 + (rect1.y - y0 + rect1.height / 2) / deltY * deltY;
			wrapper.setBounds(rect1);
		}
		rect.y = y0 + (rect.y - y0 + rect.height / 2) / deltY * deltY;
		editor.getActivateVisualElement().setBounds(rect);
		redraw();
		saveCurrentAction();
	}

       /**
        * Truncates positions toward zero and rounds sizes up, and only while the grid is shown.
        * With gridSize 8, x=13 becomes 8 and width 30 becomes 32.
        */
       private void alignToGrid(Rectangle rect)
        {
          if(!isShowGrid)
            return;
          // Integer division truncates toward zero, so a negative x such as -13 becomes -8 rather
          // than -16.
          rect.x = rect.x/gridSize*gridSize;
          rect.y = rect.y/gridSize*gridSize;
          rect.width  = (rect.width + gridSize - 1)/gridSize*gridSize;
          rect.height = (rect.height + gridSize - 1)/gridSize*gridSize;
        }

       /**
        * Snaps the panel size down to whole grid cells, so 670 becomes 664. Only used when mouseUp
        * grows the panel.
        */
       private void alignToGrid(Point size)
        {
          if(!isShowGrid)
            return;
          size.x  = size.x/gridSize*gridSize;
          size.y = size.y/gridSize*gridSize;
        }

	/**
	 * Toggles tab-order mode for an activated wrapper that allows it. Entering cancels link mode,
	 * marks the wrapper and sets the cycle length to its child count.
	 */
	public void beginSetTabOrder() {
		VisualElementWrapper wrapper = editor.getActivateVisualElement();
		if (wrapper == null || !wrapper.getIsCanSetTabOrder())
			return;

		if (isSetTabOrder) {
			endSetTabOrder();
		} else {
			cancelLink();
			isSetTabOrder = true;
			wrapper.setIsSetTabOrder(true);
			curTabOrder = 0;
			tabElementSize = wrapper.childs.size();
			redraw();
			editor
					.showStateMessage(Messages
							.getString("VisualEditorContentPanel.Set_component__s_tab_order,_Please_click_at_components_as_you_wanted_sequence._8")); //$NON-NLS-1$
		}
	}

	/**
	 * Sets the position on both the parent wrapper and the editor. With three children, successive
	 * clicks assign 0, 1, 2 and then 0 again.
	 */
	public void setElementTabOrder(VisualElementWrapper wrapper) {
		editor.getActivateVisualElement().adjustTabOrder(wrapper, curTabOrder);
		editor.adjustTabOrder(wrapper, curTabOrder);
		curTabOrder++;
		if (curTabOrder == tabElementSize)
			curTabOrder = 0;
		redraw();
	}

	/**
	 * Does nothing when the mode is off. The snapshot is taken on exit, so a whole tab ordering is
	 * one undo step.
	 */
	public void endSetTabOrder() {
		if (!isSetTabOrder)
			return;
		editor.showStateMessage("ready."); //$NON-NLS-1$
		isSetTabOrder = false;
		VisualElementWrapper wrapper = editor.getActivateVisualElement();
		wrapper.setIsSetTabOrder(false);
		redraw();
		saveCurrentAction();
	}

	/**
	 * Fills 30 pixel strips along the top and left, then draws white bevelled bands along the
	 * root's top and left edges. Ticks fall every fifth of the resolution in pixels, with a longer
	 * numbered tick every fifth one. With resolution 40, ticks fall every 8 pixels and the label
	 * "1" sits 40 pixels from the root edge.
	 */
	private void paintRule(GC gc) {
		Point size = getSize();
		gc.fillRectangle(0, 0, size.x, 30);
		gc.fillRectangle(0, 0, 30, size.y);
		if (editor.getRootElement() == null)
			return;
		Color bk = gc.getBackground();
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		Rectangle rect = editor.getRootElement().getRectangle();
		gc.fillRectangle(rect.x - 2, 5, rect.width + 5, 21);
		gc.fillRectangle(5, rect.y - 2, 21, rect.height + 5);

		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.drawLine(rect.x - 2, 5, rect.x - 2 + rect.width + 4, 5);
		gc.drawLine(rect.x - 2, 5, rect.x - 2, 25);

		gc.drawLine(5, rect.y - 2, 5, rect.y - 2 + rect.height + 4);
		gc.drawLine(5, rect.y - 2, 25, rect.y - 2);

		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		gc.drawLine(rect.x - 1, 24, rect.x - 2 + rect.width + 3, 24);
		gc.drawLine(rect.x + rect.width + 1, 6, rect.x + rect.width + 1, 24);
		gc.drawLine(24, rect.y - 1, 24, rect.y - 2 + rect.height + 3);
		gc.drawLine(6, rect.y + rect.height + 1, 23, rect.y + rect.height + 1);

		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.drawLine(rect.x - 1, 6, rect.x - 1 + rect.width + 2, 6);
		gc.drawLine(rect.x - 1, 6, rect.x - 1, 23);

		gc.drawLine(6, rect.y - 1, 6, rect.y - 1 + rect.height + 2);
		gc.drawLine(6, rect.y - 1, 24, rect.y - 1);

		// xOff is kept as a double, and each tick position is truncated from it separately. Ticks
		// stop at the root's right edge.
		double xOff = rect.x;
		double mr = editor.getXResolution() / 5;
		int count = 0;
		while (true) {
			int xs = (int) xOff;
			if (xs < rect.x + rect.width) {
				if (count % 5 == 0) {
					if (count != 0)
						gc.drawText(String.valueOf(count / 5), xs, 7);
					gc.drawLine(xs, 17, xs, 23);
				} else {
					gc.drawLine(xs, 21, xs, 23);
				}
			} else
				break;
			xOff += mr;
			count++;
		}
		double yOff = rect.y;
		mr = editor.getYResolution() / 5;
		count = 0;
		while (true) {
			int ys = (int) yOff;
			if (ys < rect.y + rect.height) {
				if (count % 5 == 0) {
					if (count != 0)
						gc.drawText(String.valueOf(count / 5), 8, ys);
					gc.drawLine(17, ys, 23, ys);
				} else {
					gc.drawLine(21, ys, 23, ys);
				}
			} else
				break;
			yOff += mr;
			count++;
		}

	}

	/**
	 * Does nothing for no selection or the root. Without an edit class, the implementation class
	 * name goes to ActionClassSearch. Otherwise the reflected editor works on a clone in a
	 * detached wrapper, so a cancelled edit leaves the original node alone. Exceptions are
	 * swallowed.
	 */
	private void editCurrentComponent() {
		VisualElementWrapper wrapper = editor.getActivateVisualElement();
		if (wrapper == null)
			return;
		if (wrapper == editor.getRootElement())
			return;

		Element element = wrapper.getElement();
		if (element.getEditClass() == null || element.getEditClass().length() == 0) {

			try {
				String implClass = element.getImplClass();
				ActionClassSearch test = new ActionClassSearch();
				test.selectClasses(implClass);
			} catch (Exception e1) {
			}
			return;
		}
		try {
			ObjectEditor objEditor = (ObjectEditor) Class
					.forName(element.getEditClass()).newInstance();
			XMLNode aNode = (XMLNode) wrapper.node.clone();
			VisualElementWrapper aWrapper = new VisualElementWrapper(null, aNode,
					editor.getEditorProfile());
			aWrapper.setWrapperOwner(wrapper.getWrapperOwner());
			aWrapper.editor = wrapper.editor;
			Object result = objEditor.editObject(aWrapper, getShell(),
					Messages
							.getString("VisualEditorContentPanel.Edit_the_element_1")); //$NON-NLS-1$
			// Replaces the node in its parent only when the editor returns a result and reports a
			// change. The wrapper is activated again by way of the root.
			if (result != null && objEditor.isChanged()) {
				XMLNode pNode = wrapper.node.getParent();
				pNode.replaceNode(wrapper.node, aNode);
				wrapper.node = aNode;
				editor.setActivateWrapper(editor.getRootElement());
				editor.setActivateWrapper(wrapper);
				redraw();
			}
		} catch (Exception e) {
		}
	}

        /**
         * Always redraws, even when the value does not change.
         */
        public void setIsShowCMUnit(boolean value)
         {
           isShowCMUnit = value;
           redraw();
         }

        /**
         * Clears painted wrappers and two counters. undoBuffer, undoPoint and actionSize are left
         * as they are; resetCurrentAction restarts that history.
         */
        public  void reset()
        {
          visualElements.clear();
          curUndo = 0;
          curUndoSize = 0;
        }


}
