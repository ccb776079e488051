/*
 * Wraps an XML node of a JSP/HTML page as a visual box that lays out its child wrappers in rows
 * and paints each node kind directly with SWT GC calls. drawMe first runs layout when needed:
 * layout recurses through child containers and sizes leaf nodes with getBound. It then paints the
 * node's frame, the children, its own widget decoration and the selection markers. A cursor made
 * of currentCursor and isHead, meaning before or after that child, drives the move methods and
 * insertChild, which keep childs and the XML child list in matching order. The static isLayout and
 * clientWidth are shared by every instance.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Description: Wrapper for Container Type	Element, eg:form,div,param,body
 */

public class VisualContainerWrapper extends VisualElementWrapper {
	/**
	 * True when the cursor sits before the child at currentCursor, false when it sits after it;
	 * both paintCurrentCursorSymbol and insertChild read it.
	 */
	protected boolean isHead = true;
	protected int currentCursor = 0;
	/**
	 * Set by any layout call; once true, drawMe lays out again only when the clip width differs
	 * from clientWidth.
	 */
	public static boolean isLayout = false;
	public static int LEFT_MARGIN = 2;
	public static int TOP_MARGIN = 2;
	/**
	 * Extra vertical gap added after a child that forces its own line.
	 */
	static final int LINE_SPACE = 10;
	/**
	 * Pixel height of one textarea row and of one wrapped line of body text.
	 */
	static final int TEXT_LINE_HEIGHT = 15;
	/**
	 * Clip width seen by the last drawMe of any instance, shared so nested wrappers compare
	 * against the same value.
	 */
	private static int clientWidth = 0;
    /**
     * Refreshed from the GC font on each drawMe, so sizes computed by getBound before the first
     * paint use 8 pixels per character.
     */
    static int averageCharWidth = 8;
	/**
	 * Edge length of the square resize handles drawn by paintActivateSymbol.
	 */
	int borderWidth = 5;
	private String objectName;

	public VisualContainerWrapper() {
		setMoveable(false);
		setResizable(false);
	}

	/**
	 * Registers with the parent, starts at 50x25, then takes width and height from the node
	 * attributes. Both attributes are parsed in one try, so width="80" with a non-numeric height
	 * gives 80x25.
	 */
	public VisualContainerWrapper(VisualElementWrapper parent, XMLNode node, EditorProfile profile) {
		this.node = node;
		this.parentWrapper = parent;
		if (parent != null)
			parentWrapper.addChild(this);
		this.width = 50;
		this.height = 25;
		try {
			width = Integer.parseInt(node.getAttrValue("width"));
			height = Integer.parseInt(node.getAttrValue("height"));
		} catch (Exception e) {
		}

		// The profile element is looked up by node name; when the node has no name attribute, the
		// element's object name is used instead.
		element = profile.getElement(node.getNodeName());
		objectName = node.getAttrValue("name");
		if (objectName == null && element != null) {
			objectName = element.getObjectName();
		}
		setMoveable(false);
		setResizable(false);
	}

	/**
	 * Paints this node and its subtree, laying the tree out first when needed.
	 */
	public void drawMe(GC gc) {
		int cltWidth = gc.getClipping().width;
	    averageCharWidth = gc.getFontMetrics().getAverageCharWidth();
		// Lays out from the margin origin with a wrap limit 50 pixels narrower than the clip.
		if (!isLayout) {
			layout(LEFT_MARGIN, TOP_MARGIN, cltWidth - 50);
		} else {
			if (clientWidth != cltWidth) {
				layout(LEFT_MARGIN, TOP_MARGIN, cltWidth - 50);
			}
		}
		// Stored before the children are drawn, so their own drawMe calls see an unchanged width
		// and keep the positions the outer layout gave them.
		clientWidth = cltWidth;
		// Guards against zero or negative sizes left by a failed layout.
		if (this.width <= 0)
			this.width = 50;
		if (this.height <= 0)
			this.height = 20;

		XMLNode node = getXMLNode();
		String nodeName = node.getNodeName();
		// Script blocks and everything inside them are not painted.
		if ("SCRIPT".equalsIgnoreCase(nodeName)) {
			return;
		}

		// The body clears the whole clip area with the current background colour.
		if ("BODY".equalsIgnoreCase(nodeName)) {
			Color bkColor = gc.getBackground();
			gc.fillRectangle(0, 0, gc.getClipping().width, gc.getClipping().height);
		}

		// Forms and divs get a dotted frame in red and cyan; the line style and colour are put
		// back afterwards so later painting is unaffected.
		if ("FORM".equalsIgnoreCase(nodeName)
			|| "CTP:FORM".equalsIgnoreCase(nodeName)) {
			Color forColor = gc.getForeground();
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(x, y, width, height);
			gc.setLineStyle(SWT.LINE_SOLID);
			gc.setForeground(forColor);
		}
		if ("DIV".equalsIgnoreCase(nodeName)) {
			Color forColor = gc.getForeground();
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_CYAN));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(x, y, width, height);
			gc.setLineStyle(SWT.LINE_SOLID);
			gc.setForeground(forColor);
		}

		// Children are painted before this node's own decoration, so that decoration lands on top.
		// Non-container children are painted with no offset.
		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);

			if (aChild instanceof VisualContainerWrapper) {
				VisualContainerWrapper vc = (VisualContainerWrapper) aChild;
				vc.drawMe(gc);
			} else {

				aChild.paintControl(gc, 0, 0);
			}
		}

		if ("CTP:LABEL".equalsIgnoreCase(nodeName)) {
			String text = node.getAttrValue("text");
			text = getExternResource(text);
			if (text != null) {
				gc.drawText(text, x, y, SWT.DRAW_DELIMITER|SWT.DRAW_TAB);
			}
		} else if ("CTP:BUTTON".equalsIgnoreCase(nodeName)
			|| "BUTTON".equalsIgnoreCase(nodeName)) {

			draw3DRect(gc, x, y, width, height, 1, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

			String text = node.getAttrValue("text");
			text = getExternResource(text);
			if (text != null) {
				gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				int len = text.getBytes().length;
				// center
				len = len * averageCharWidth;
				int xs = (width - len) / 2 + x;

				gc.drawText(text, xs, y + (height - 16) / 2);
			}
		} else if ("CTP:TEXTAREA".equalsIgnoreCase(nodeName)
			|| "TEXTAREA".equalsIgnoreCase(nodeName)) {
			Color bkColor = gc.getBackground();
			Color forColor = gc.getForeground();

			Color color1 = new Color(null, 28, 81, 128);
			gc.setForeground(color1);
			gc.drawRectangle(x, y, width, height);

			Color cBg = new Color(null,243,241,236 );

			gc.setForeground(cBg);
			gc.setBackground(cBg);
			gc.fillRectangle(x + width - 17, y + 2, 16, height - 20);
			gc.fillRectangle(x+2, y+height-19, width-2, 16);

			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			gc.fillGradientRectangle(x + width - 17, y + 2, 16, height - 20,false);
			gc.fillGradientRectangle(x+2, y+height-19, width-20, 16, true);

			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			gc.setBackground(cBg);
			gc.fillRectangle(x+width-17+1, y+2, 15, 15);
			gc.drawRectangle(x+width-17+1, y+2, 15, 15);
			gc.fillRectangle(x+width-17+1, y+height-19-16, 15, 15);
			gc.drawRectangle(x+width-17+1, y+height-19-16, 15, 15);

			gc.fillRectangle(x+3, y+height-18, 15, 15);
			gc.drawRectangle(x+3, y+height-18, 15, 15);
			gc.fillRectangle(x+width-17-18, y+height-18, 15, 15);
			gc.drawRectangle(x+width-17-18, y+height-18, 15, 15);

			gc.setForeground(forColor);
			gc.setBackground(bkColor);
			color1.dispose();
			cBg.dispose();
		} else if ("ctp:text".equalsIgnoreCase(nodeName)) {

			if (this.getElement() != null) {
				Image image = this.getElement().getImage();
				if (image != null) {
					gc.drawImage(image, x + 2, y + 2);

				}
				width=20;
			}

		} else if ("CTP:INPUT".equalsIgnoreCase(nodeName)
			|| "INPUT".equalsIgnoreCase(nodeName)) {
			String type = node.getAttrValue("type");
			// The type is lower-cased so matching ignores case; a null or unknown type falls
			// through to the plain input box.
			if (type != null) type=type.toLowerCase();
			if ("button".equals(type)
				|| "reset".equals(type)
				|| "submit".equals(type)) {
				Color bkColor = gc.getBackground();
				Color forColor = gc.getForeground();

				Color color1 = new Color(null, 0, 60, 116);

				gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
				gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
				gc.fillGradientRectangle(x, y, width, height, true);

				gc.setForeground(color1);
				gc.drawRoundRectangle(x + 1, y + 1, width - 2, height - 2, 6, 6);

				gc.setForeground(forColor);
				gc.setBackground(bkColor);
				color1.dispose();
			} else if ("hidden".equals(type)) {
				Image image = ResourceManager.getImage(getClass(), "/images/hiddenField.gif");
				if (image != null) {
					gc.drawImage(image, x + 2, y + 2);
				}
				width=20;
			}else if ("radio".equals(type)) {
				Color forColor = gc.getForeground();

				Color color1 = new Color(null, 127, 157, 185);
				// A 13-pixel circle centred vertically; with height 20 it is drawn at y+3.
				int ww=13;
				gc.setForeground(color1);
				gc.drawArc(x+2, y + (height-ww)/2, ww , ww,0,360);

				gc.setForeground(forColor);
				color1.dispose();
			}else if ("checkbox".equals(type)) {
				Color forColor = gc.getForeground();

				Color color1 = new Color(null, 28, 81, 128);
				int ww=13;
				gc.setForeground(color1);
				gc.drawRectangle(x+2, y + (height-ww)/2, ww , ww);
				gc.setForeground(forColor);
				color1.dispose();
			} else {
				Color forColor = gc.getForeground();

				Color color1 = new Color(null, 127, 157, 185);

				gc.setForeground(color1);
				gc.drawRectangle(x, y, width, height);

				gc.setForeground(forColor);
				color1.dispose();
			}
		}
		else if ("ctp:jspAction".equalsIgnoreCase(nodeName)
			|| "ctp:URL".equalsIgnoreCase(nodeName)
			|| "ctp:srvOpAction".equalsIgnoreCase(nodeName)
			|| "do".equalsIgnoreCase(nodeName)) {

			// Action nodes render as an underlined blue link showing the label attribute, or the
			// node name when the label is empty.
			String text = node.getAttrValue("label");
			if (text == null || text.length() == 0) {
				text = nodeName;
			}
			Color forColor = gc.getForeground();
			Color color1 = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
			gc.setForeground(color1);
			Rectangle rect = gc.getClipping();
			// Clipping to the node's own box keeps long labels from spilling into neighbours; the
			// saved clip is restored afterwards.
			gc.setClipping(x,y,width,height);
			gc.drawText(text, x + 3, y + 3);

			int h=gc.getFontMetrics().getHeight();
			// The underline sits 4 pixels below one font line and stops 6 pixels short of the
			// right edge.
			gc.drawLine(x + 3, y + h + 4, x + width - 6, y + h + 4);
			gc.setForeground(forColor);
			gc.setClipping(rect);
		}
		else if ("#text".equalsIgnoreCase(nodeName)) {
			String text = node.getTextValue();
			if (text != null) {
				// Text that starts with a scriptlet marker is shown as a JSP icon, 20 pixels wide,
				// instead of its source.
				if (text.trim().startsWith("<%")) {
					Image image = ResourceManager.getImage(getClass(), "/images/jsp.gif");
					if (image != null) {
						gc.drawImage(image, x + 2, y + 2);
					}
					width=20;
				}
				else {
					text=text.trim();
					// Text whose parent is an anchor is drawn as a link; other text is drawn
					// transparently, clipped to its box.
					if (node.getParent()!=null
						&& "A".equalsIgnoreCase(node.getParent().getNodeName())) {
						Color forColor = gc.getForeground();
						Color color1 = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
						gc.setForeground(color1);
						Rectangle rect = gc.getClipping();
						gc.setClipping(x,y,width,height);
						gc.drawText(text, x + 3, y + 3);

						int h=gc.getFontMetrics().getHeight();
						gc.drawLine(x + 3, y + h + 4, x + width - 6, y + h + 4);
						gc.setForeground(forColor);
						gc.setClipping(rect);
					}
					else {
						Rectangle rect = gc.getClipping();
						gc.setClipping(x,y,width,height);
						gc.drawText(text, x + 3, y + 3, SWT.DRAW_TRANSPARENT|SWT.DRAW_DELIMITER);
						gc.setClipping(rect);
					}
				}
			}
		}

		// Selection markers are drawn last so nothing covers them.
		if (isActivated) {
			paintActivateSymbol(gc);
		}

	}

	/**
	 * The offsets are ignored because wrappers paint at the absolute positions set by layout.
	 */
	public void paintControl(GC gc, int xOffset, int yOffset) {
		drawMe(gc);
	}

	/**
	 * Returns the node name, not the objectName field.
	 */
	public String getObjectName() {
		
		return node.getNodeName();
	}

	public void setObjectName(String objName) {
		objectName = objName;
	}
	

	public Rectangle getRectangle() {
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Computes the natural size of a leaf node at origin 0,0. A refWidth of zero or less turns
	 * wrapping off. A 30-byte label at 8 pixels per character is 240 wide; with refWidth 100 it
	 * becomes 100 wide and (1+2)*20=60 high.
	 */
	public Rectangle getBound(int refWidth) {
		String nodeName = node.getNodeName();

		if ("CTP:LABEL".equalsIgnoreCase(nodeName)) {
			String text = node.getAttrValue("text");

			int height = 20;
			int width = 0;
			if (text != null) {
				width = averageCharWidth * text.getBytes().length;
				if ((refWidth > 0) && width > refWidth) {
					// re-format
					height = (1 + width / refWidth) * 20;
					width = refWidth;
				}
			} else
				width = refWidth;
			return new Rectangle(0, 0, width, height);
		} else if ("CTP:TEXTAREA".equalsIgnoreCase(nodeName)
			|| "TEXTAREA".equalsIgnoreCase(nodeName)) {
			int cols = node.getIntAttrValue("cols");
			int rows = node.getIntAttrValue("rows");

			// A textarea without cols or rows defaults to 20x4, which gives 160x60 at 8 pixels per
			// character.
			if (cols == 0)
				cols = 20;
			if (rows == 0)
				rows = 4;

			int height = TEXT_LINE_HEIGHT * rows;

			int width = averageCharWidth * cols;
			return new Rectangle(0, 0, width, height);
		} else if ("CTP:BUTTON".equalsIgnoreCase(nodeName)) {
			String text = node.getAttrValue("text");
			text = getExternResource(text);

			int width = 0;
			if (text != null)
				width = averageCharWidth * text.getBytes().length + 10;
			else
				width = refWidth;
			int height = 20;
			return new Rectangle(0, 0, width, height);
		} else if ("CTP:COMBOBOX".equalsIgnoreCase(nodeName)) {
			int size = node.getIntAttrValue("size");
			if (size == 0)
				size = 8;
			// Combo boxes and inputs use a fixed 8 pixels per size unit, not the font width, so
			// the default size of 8 gives 64x20.
			int width = size * 8;
			int height = 20;
			return new Rectangle(0, 0, width, height);
		} else if ("CTP:INPUT".equalsIgnoreCase(nodeName)
			|| "INPUT".equalsIgnoreCase(nodeName)) {
			int size = node.getIntAttrValue("size");
			if (size == 0)
				size = 8;
			int width = size * 8;
			int height = 20;
			return new Rectangle(0, 0, width, height);
		} else if ("#text".equalsIgnoreCase(nodeName)) {
			String text = node.getTextValue();
			int width = 0;
			int height = 20;
			if (text != null) {
				if (text.trim().startsWith("<%"))
					width = 20;
				else if (text.trim().length() == 0) {
					width = 1;
					height = 1;
				} else {
					width = averageCharWidth * text.getBytes().length;
					if ((refWidth > 0) && width > refWidth) {
						height = (1 + width / refWidth) * TEXT_LINE_HEIGHT;
						width = refWidth;
					}
				}
			} else {
				// Text nodes without a text value are sized like an input from their size
				// attribute; this first width is always overwritten below.
				width = refWidth;
				//try to get the bound info for "input"
				int size = node.getIntAttrValue("size");
				if (size == 0)
					size = 8;
				width = size * 8;
				height = 20;
			}

			return new Rectangle(0, 0, width, height);
		} else if ("BR".equalsIgnoreCase(nodeName)) {
			return new Rectangle(0, 0, 1, 1);
		} else if ("DIV".equalsIgnoreCase(nodeName)) {
			return new Rectangle(0, 0, 150, 20);
		} else {
			return new Rectangle(0, 0, 50, 20);
		}
	}

	/**
	 * Flow layout: places child containers left to right from the given start, wrapping at
	 * cltWidth, and returns this box's bounds including its position. Children that are not
	 * containers are not positioned and do not add to the size. A leaf takes its size from
	 * getBound.
	 */
	public Rectangle layout(int startX, int startY,int cltWidth) {
		isLayout = true;
		if (childs.size() == 0) {
			Rectangle rect = getBound(cltWidth);
			this.width = rect.width;
			this.height = rect.height;

			this.x = startX;
			this.y = startY;
			return rect;
		}

		int yOffset = startY + TOP_MARGIN;
		int xOffset = startX + LEFT_MARGIN;

		// w is the width of the current row, lineHeight is its tallest child, and this.width keeps
		// the widest finished row.
		int lineHeight = 0;
		this.height = 0;
		this.width = 0;
		int w = 0;
		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);
			if (aChild instanceof VisualContainerWrapper) {
				VisualContainerWrapper vc = (VisualContainerWrapper) aChild;
				// A block-level child first closes any open row so that it starts at the left
				// margin.
				if (vc.shoudChangeLine()) {
					xOffset = startX + LEFT_MARGIN;
					yOffset += lineHeight;
					if(width<w) width=w;
					w=0;
					this.height += lineHeight;
					lineHeight = 0;
				}
				Rectangle rect = vc.layout(xOffset, yOffset,cltWidth);
				w +=rect.width;
				if (lineHeight < rect.height) {
					lineHeight = rect.height;
				}
				// After a block-level child the row is closed again with LINE_SPACE added, so
				// following content starts below it.
				if (vc.shoudChangeLine()) {
					xOffset = startX + LEFT_MARGIN;
					yOffset += lineHeight + LINE_SPACE;
					if(width<w) width=w;
					w=0;
					this.height += lineHeight + LINE_SPACE;
					lineHeight = 0;
				} else {
					// The wrap test comes after the child is placed, so an overflowing child stays
					// on its row and only the next one moves down. With cltWidth 200, widths 120
					// and 90 from x 4: the second sits at 124, reaches 214, and a new row begins
					// after it.
					if (xOffset + rect.width >= cltWidth) {
						xOffset = startX + LEFT_MARGIN;
						yOffset += lineHeight;
						if(width<w) width=w;
						w=0;
						this.height += lineHeight;
						lineHeight = 0;
					} else {
						xOffset += rect.width;
					}

				}
			}
		}
		this.height += lineHeight;
		if(width<w) width=w;
		this.x = startX;
		this.y = startY;
		// Margins are added before the minimum checks, so an empty row of width 4 becomes 120.
		// Height is checked before its margin, so a zero height becomes 20 and then 24.
		this.width += 2 * LEFT_MARGIN;
		if (width < 10)
			width = 120;
		if (height < 10)
			height = 20;
		this.height += 2 * TOP_MARGIN;
		return new Rectangle(startX, startY, width, height);
	}

	/**
	 *	Test if current Element need a new line
	 */
	public boolean shoudChangeLine() {
		// Block-level tags (table, div, br, p, card, form, ctp:form) occupy a line of their own
		// during layout; names are compared ignoring case.
		String nodeName = node.getNodeName();

		if ("TABLE".equalsIgnoreCase(nodeName)) {
			return true;
		}

		if ("DIV".equalsIgnoreCase(nodeName)) {
			return true;
		}

		if ("BR".equalsIgnoreCase(nodeName)) {
			return true;
		}

		if ("P".equalsIgnoreCase(nodeName)) {
			return true;
		}
		if ("card".equalsIgnoreCase(nodeName)) {
			return true;
		}
		if ("FORM".equalsIgnoreCase(nodeName)) {
			return true;
		}
		if ("ctp:form".equalsIgnoreCase(nodeName)) {
			return true;
		}

		return false;
	}

	/**
	 * Draws a dotted blue frame one pixel outside the box. When the wrapper is resizable, it also
	 * draws eight black handles at the corners and edge midpoints, then the cursor bar.
	 */
	protected void paintActivateSymbol(GC gc) {
		Color forColor = gc.getForeground();
		Color bkColor = gc.getBackground();

		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		gc.setLineStyle(SWT.LINE_DOT);

		gc.drawRectangle(x - 1, y - 1, width + 2, height + 2);

		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		if (getResizeable()) {
			gc.fillRectangle(x - borderWidth, y - borderWidth, borderWidth, borderWidth);
			gc.fillRectangle(
				x + (width - borderWidth) / 2,
				y - borderWidth,
				borderWidth,
				borderWidth);
			gc.fillRectangle(x + width, y - borderWidth, borderWidth, borderWidth);

			gc.fillRectangle(
				x - borderWidth,
				y + (height - borderWidth) / 2,
				borderWidth,
				borderWidth);
			gc.fillRectangle(
				x + width,
				y + (height - borderWidth) / 2,
				borderWidth,
				borderWidth);

			gc.fillRectangle(x - borderWidth, y + height, borderWidth, borderWidth);
			gc.fillRectangle(
				x + (width - borderWidth) / 2,
				y + height,
				borderWidth,
				borderWidth);
			gc.fillRectangle(x + width, y + height, borderWidth, borderWidth);
		}
		gc.setForeground(forColor);
		gc.setBackground(bkColor);

		paintCurrentCursorSymbol(gc);
	}

	/**
	 * Draws a 2-pixel red bar at the left edge of the cursor child, or at its right edge when
	 * isHead is false. Nothing is drawn when the cursor is past the last child.
	 */
	protected void paintCurrentCursorSymbol(GC gc) {

		if (childs.size() == 0)
			return;
		if (currentCursor >= childs.size())
			return;

		Color forColor = gc.getForeground();

		VisualContainerWrapper curWrapper =
			(VisualContainerWrapper) childs.elementAt(currentCursor);
		int x1 = curWrapper.x;
		if (!isHead) {
			x1 += curWrapper.width;
		}
		int y1 = curWrapper.y;
		int y2 = curWrapper.y + curWrapper.height;

		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		gc.setLineWidth(2);
		gc.drawLine(x1, y1, x1, y2);
		gc.setLineWidth(1);
		gc.setForeground(forColor);
	}

	/**
	 * Moves to the nearest earlier child taller than 10 pixels, or stays put when there is none.
	 */
	public void moveCurrsorUp() {

		currentCursor = getProperCursor(false);

	}

	public void moveCurrsorDown() {

		currentCursor = getProperCursor(true);

	}

	/**
	 * From the head of a child, it moves to the tail of the previous tall child. From a tail, it
	 * moves to the head of the same child. The head of the first child cannot move further.
	 */
	public void moveCurrsorLeft() {

		if (isHead) {
			if (currentCursor == 0) {
				return; // can not move up for head cursor of first child
			} else {
				isHead = false;
				currentCursor = getProperCursor(false);
			}
		} else {
			isHead = true;
		}
	}

	/**
	 * From a head it moves to the tail of the same child; from a tail it moves to the head of the
	 * next tall child, and it stops at the tail of the last child.
	 */
	public void moveCurrsorRight() {
		if (isHead) {
			isHead = false;
		} else {
			if (currentCursor >= childs.size() - 1) {
				return;
			} else {
				isHead = true;
				currentCursor = getProperCursor(true);
			}
		}
	}

	/**
	 * Scans forward or backward from the cursor for the first child taller than 10 pixels, which
	 * skips line breaks and blank text. It returns the current index when nothing qualifies.
	 */
	private int getProperCursor(boolean inc) {
		int cursorIdx = currentCursor + 1;
		int properIdx = currentCursor;
		if (inc) {
			for (; cursorIdx < childs.size(); cursorIdx++) {
				VisualContainerWrapper wrapper =
					(VisualContainerWrapper) childs.elementAt(cursorIdx);
				if (wrapper.height > 10) {
					properIdx = cursorIdx;
					break;
				} else if (cursorIdx >= childs.size())
					break;
			}
		} else {
			for (cursorIdx = currentCursor - 1; cursorIdx >= 0; cursorIdx--) {
				VisualContainerWrapper wrapper =
					(VisualContainerWrapper) childs.elementAt(cursorIdx);
				if (wrapper.height > 10) {
					properIdx = cursorIdx;
					break;
				} else if (cursorIdx >= childs.size())
					break;
			}
		}
		return properIdx;

	}

	public String toString() {
		return new StringBuffer("VisualContainerWrapper: ").append(node.toString()).toString();
	}

	/**
	 * insert a child to current wrapper
	 * childs and node are kept in sync when the new wrapper is inserted
	 */
	public int insertChild(VisualElementWrapper child) {
		// Inserts before the cursor child when isHead is set, otherwise after it, and appends when
		// that position is past the end. In the XML node, the new node is placed at the index of
		// the neighbouring child's node, so the two lists stay aligned.
		child.setParent(this);
		int idx = 0;
		if (isHead) {
			if (currentCursor >= childs.size()) {
				childs.add(child);

				getXMLNode().add(child.getXMLNode());
				idx = childs.size() - 1;
			} else {
				XMLNode curNode=((VisualElementWrapper) childs.elementAt(currentCursor)).getXMLNode();
				int nodeIdx = getXMLNode().getChilds().indexOf(curNode);
				getXMLNode().getChilds().add(nodeIdx, child.getXMLNode());
				childs.add(currentCursor, child);
				child.getXMLNode().setParent(getXMLNode());
				getXMLNode().fireContentChangedEvent();
				idx = currentCursor;
			}
		} else {
			if (currentCursor + 1 >= childs.size()) {
				childs.add(child);
				getXMLNode().add(child.getXMLNode());

				idx = childs.size() - 1;

			} else {
				XMLNode curNode=((VisualElementWrapper) childs.elementAt(currentCursor + 1)).getXMLNode();
				int nodeIdx = getXMLNode().getChilds().indexOf(curNode);
				getXMLNode().getChilds().add(nodeIdx, child.getXMLNode());
				childs.add(currentCursor + 1, child);
				child.getXMLNode().setParent(getXMLNode());
				getXMLNode().fireContentChangedEvent();
				idx = currentCursor + 1;
			}
		}
		// Advancing the cursor keeps it on the same child for a head insert and on the new child
		// for a tail insert, so repeated inserts come out in typing order.
		currentCursor++;
		return idx;
	}

	/**
	 *newWrapper will insert to the container after refWrapper
	 */
	public void addChild(VisualContainerWrapper newWrapper, VisualContainerWrapper refWrapper) {

		// When refWrapper is not a child, or its node is missing from the XML children, the new
		// wrapper or node is appended at the end.
		int idx = childs.indexOf(refWrapper);
		if (idx == -1) {
			childs.addElement(newWrapper);
			this.node.add(newWrapper.node);
		} else {
			childs.add(idx + 1, newWrapper);

			idx = this.node.getChilds().indexOf(refWrapper.node);
			if (idx == -1) {
				this.node.add(newWrapper.node);
			} else {
				this.node.getChilds().add(idx + 1, newWrapper.node);
				newWrapper.node.setParent(this.node);
				this.node.fireContentChangedEvent();
			}
		}
	}

	public void setParent(VisualElementWrapper wrapper) {
		this.parentWrapper = wrapper;
	}

	public VisualElementWrapper getParentWrapper() {
		return parentWrapper;
	}

	/**
	 * Chooses the tall child whose vertical centre is nearest to y, breaking ties by distance from
	 * its left edge. For boxes at y 4 and y 40, both 20 high, a click at y 45 gives distances 31
	 * and 5, so the second wins. Children at a distance of 2048 or more are never picked, and
	 * isHead is left unchanged.
	 */
	public void setCursorPosition(int x, int y) {
		int dx = 2048;
		int dy = 2048;
		int actIdx = 0;
		for (int i = 0; i < childs.size(); i++) {
			VisualContainerWrapper wrapper =
				(VisualContainerWrapper) childs.elementAt(i);
			if (wrapper.height > 10) {
				int ddx = wrapper.x - x;
				if (ddx < 0)
					ddx = -ddx;
				int ddy = wrapper.y - y + wrapper.height / 2;
				if (ddy < 0)
					ddy = -ddy;
				if (ddy < dy) {
					actIdx = i;
					dx = ddx;
					dy = ddy;

				} else if (ddy == dy) {
					if (ddx < dx) {
						actIdx = i;
						dx = ddx;
						dy = ddy;
					}
				}
			}
		}

		currentCursor = actIdx;
	}
}
