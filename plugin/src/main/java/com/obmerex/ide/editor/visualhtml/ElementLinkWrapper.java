/*
 * Draws a dark green arrow between the borders of a source element and a destination element, and
 * hit-tests clicks against that line. paintControl resolves both ends, then calls
 * calculateLinePosition and calculateArrow, which write the endpoint and arrowhead fields that the
 * drawing calls and isPointIn read. The source defaults to the parent wrapper. The destination
 * defaults to the element named by the "dest" attribute.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * 可视化元素的链接包装类
 */
public class ElementLinkWrapper extends VisualElementWrapper {

	/**
	 * The source and destination ends. When null, paintControl fills them in on first paint and
	 * keeps them afterwards.
	 */
	VisualElementWrapper srcWrapper;

	VisualElementWrapper dstWrapper;

	/**
	 * Parallel to valueMapList: the label for an id in valueMapList sits at the same index here.
	 */
	private Vector valueList = new Vector(20); // Vector队列中的每个元素都属于String类型

	private Vector valueMapList = new Vector(20); // Vector队列中的每个元素都属于String类型

	private String linkLabel = null; // 链接属性

	/**
	 * The line's start (xs, ys) and end (xe, ye) points on the two element borders, recomputed on
	 * every paint. isPointIn uses the values from the last paint.
	 */
	int xs;

	int ys;

	int xe;

	int ye;

	/**
	 * The two barb ends of the arrowhead, produced by calculateArrow.
	 */
	int apX1;

	int apY1;

	int apX2;

	int apY2;

	/**
	 * Distance in pixels that the arrowhead barbs reach back from the end point along the line.
	 */
	int al = 16;

	public ElementLinkWrapper() {
		super();
		setResizable(false);
		setMoveable(false);
	}

	public ElementLinkWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		super(pWrapper, node, profile);
		setResizable(false);
		setMoveable(false);
	}

	/**
	 * The element type comes from the profile by node name. editor is not set here, so callers
	 * assign it before painting, because paintControl dereferences it.
	 */
	public ElementLinkWrapper(VisualElementWrapper src,
			VisualElementWrapper dst, XMLNode node, EditorProfile profile) {
		setResizable(false);
		setMoveable(false);
		super.setElement(profile.getElement(node.getNodeName()));
		super.setXMLNode(node);
		srcWrapper = src;
		dstWrapper = dst;
	}

	/**
	 * Returns without drawing when either end cannot be resolved. The line is drawn directly in
	 * the coordinates of the two wrappers' rectangles.
	 */
	public void paintControl(GC gc, int xOffset, int yOffset) {
		if (srcWrapper == null)
			srcWrapper = getParentWrapper();
		if (dstWrapper == null) {
			String dstId = node.getAttrValue("dest");
			if (dstId != null) {
				dstWrapper = editor.getVisualElementNamed(dstId);
			}
		}
		if (srcWrapper == null || dstWrapper == null)
			return;
		calculateLinePosition();
		calculateArrow();
		int x = this.x + xOffset;
		int y = this.y + yOffset;
		Rectangle parentClipRect = gc.getClipping();
		// Clipping to the root element's rectangle lets the arrow cross the bounds of other
		// elements. The caller's clip region is restored afterwards.
		Rectangle clipRect = editor.getRootElement().getRectangle();
		gc.setClipping(clipRect);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));

		gc.drawLine(xs, ys, xe, ye);
		gc.drawLine(xe, ye, apX1, apY1);
		gc.drawLine(xe, ye, apX2, apY2);

		gc.setClipping(parentClipRect);
	}

	// 获取起点
	public VisualElementWrapper getSrcWrapper() {
		return srcWrapper;
	}

	// 获取终点
	public VisualElementWrapper getDstWrapper() {
		return dstWrapper;
	}

	private void calculateLinePosition() {
		Rectangle srcRect = srcWrapper.getRectangle();
		Rectangle dstRect = dstWrapper.getRectangle();
		int x0 = srcRect.x + srcRect.width / 2;
		int y0 = srcRect.y + srcRect.height / 2;
		int x1 = dstRect.x + dstRect.width / 2;
		int y1 = dstRect.y + dstRect.height / 2;
		Point start = getLineToRectPoint(x0, y0, x1, y1, srcRect);
		xs = start.x;
		ys = start.y;
		Point end = getLineToRectPoint(x0, y0, x1, y1, dstRect);
		xe = end.x;
		ye = end.y;

	}

	/**
	 * Returns where the line between the two centres crosses the border of rect, within the
	 * segment's bounding box. For example, with the centres (50,25) and (250,125) and rect
	 * (0,0,100,50), the left edge gives y 0 at x 0, which lies outside the box. The right edge
	 * gives (100,50), which is inside, so that point is returned.
	 */
	private Point getLineToRectPoint(int x0, int y0, int x1, int y1,
			Rectangle rect) {
		Point point = new Point(0, 0);
		int minY = y0;
		if (minY > y1)
			minY = y1;
		int minX = x0;
		if (minX > x1)
			minX = x1;
		int width = Math.abs(x1 - x0);
		int height = Math.abs(y1 - y0);
		Rectangle lineRect = new Rectangle(minX, minY, width, height);
		// Vertical and horizontal lines would divide by zero below. They are handled directly by
		// picking the near edge: top or bottom, or left or right.
		if (x0 == x1) {
			if (rect.y > minY) {
				point.x = x0;
				point.y = rect.y;
				return point;
			} else {
				point.x = x0;
				point.y = rect.y + rect.height;
				return point;
			}
		} else if (y0 == y1) {
			if (rect.x > minX) {
				point.x = rect.x;
				point.y = y0;
				return point;
			} else {
				point.x = rect.x + rect.width;
				point.y = y0;
				return point;
			}
		}
		int xx1 = rect.x;
		int xx2 = rect.x + rect.width;
		int yy1 = y0 - (y1 - y0) * (x0 - rect.x) / (x1 - x0);
		int yy2 = y0 - (y1 - y0) * (x0 - rect.x - rect.width) / (x1 - x0);
		if (isWithinRect(xx1, yy1, lineRect)
				&& (yy1 >= rect.y && yy1 <= rect.y + rect.height)) {
			point.x = xx1;
			point.y = yy1;
			return point;
		} else if (isWithinRect(xx2, yy2, lineRect)
				&& (yy2 >= rect.y && yy2 <= rect.y + rect.height)) {
			point.x = xx2;
			point.y = yy2;
			return point;
		}
		// Falls back to the top and bottom edges when neither side edge fits. The y-range test is
		// not repeated here because these points already lie on those edges. If nothing fits,
		// (0,0) is returned.
		yy1 = rect.y;
		yy2 = rect.y + rect.height;
		xx1 = x0 - (x1 - x0) * (y0 - rect.y) / (y1 - y0);
		xx2 = x0 - (x1 - x0) * (y0 - rect.y - rect.height) / (y1 - y0);
		if (isWithinRect(xx1, yy1, lineRect)) {
			point.x = xx1;
			point.y = yy1;
			return point;
		} else if (isWithinRect(xx2, yy2, lineRect)) {
			point.x = xx2;
			point.y = yy2;
			return point;
		}
		return point;
	}

	/**
	 * Puts the barbs about 8 px to each side of the point that lies al pixels before the end. For
	 * (0,0) to (100,0): the length is 100, (xx, yy) is (84, 0), and arc is atan(8/84). The barbs
	 * land at (83,-7) and (83,7) after int truncation.
	 */
	private void calculateArrow() {
		int x = xs;
		int y = ys;
		int x1 = xe;
		int y1 = ye;
		apX1 = x1;
		apY1 = y1;
		apX2 = x1;
		apY2 = y1;
		double arrowWidth = 8.0;
		int ll = (x1 - x) * (x1 - x) + (y1 - y) * (y1 - y);
		if (ll == 0)
			return;
		ll = (int) Math.sqrt(ll);
		int xx, yy;
		if (x1 > x)
			xx = x1 - al * (x1 - x) / ll - x;
		else
			xx = x1 + al * (x - x1) / ll - x;
		if (y1 > y)
			yy = y1 - al * (y1 - y) / ll - y;
		else
			yy = y1 + al * (y - y1) / ll - y;
		// A line no longer than al, or of zero length, leaves both barbs at the end point.
		double l = ll - al;
		if (l <= 0)
			return;
		double arc = Math.atan(arrowWidth / l);
		apX1 = x
				+ (int) ((double) xx * Math.cos(arc) + (double) yy
						* Math.sin(arc));
		apY1 = y
				+ (int) (-(double) xx * Math.sin(arc) + (double) yy
						* Math.cos(arc));
		apX2 = x
				+ (int) ((double) xx * Math.cos(arc) - (double) yy
						* Math.sin(arc));
		apY2 = y
				+ (int) ((double) xx * Math.sin(arc) + (double) yy
						* Math.cos(arc));
	}

	private boolean isWithinRect(int x, int y, Rectangle rect) {
		if (x >= rect.x && x <= rect.x + rect.width && y >= rect.y
				&& y <= rect.y + rect.height)
			return true;
		return false;
	}

	/**
	 * Hit test along the last painted line. Vertical and horizontal lines allow under 5 px of
	 * distance. Sloped lines compare the click with the line's x at the click's y and its y at the
	 * click's x, allowing under 4 px, within the segment's range.
	 */
	public boolean isPointIn(int x, int y) {
		int delta = 5;
		int x0 = xs;
		int x1 = xe;
		if (x0 > xe) {
			x0 = xe;
			x1 = xs;
		}
		int y0 = ys;
		int y1 = ye;
		if (y0 > ye) {
			y0 = ye;
			y1 = ys;
		}
		if (xe == xs) {
			if (y >= y0 && y <= y1 && Math.abs(x - xs) < delta)
				return true;
			return false;
		} else if (ye == ys) {
			if (x >= x0 && x <= x1 && Math.abs(y - ys) < delta)
				return true;
			return false;
		}

		int xx1 = xs - (xe - xs) * (ys - y) / (ye - ys);
		int yy1 = ys - (ye - ys) * (xs - x) / (xe - xs);
		if (Math.abs(xx1 - x) < 4 && (y >= y0 && y <= y1))
			return true;
		if (Math.abs(yy1 - y) < 4 && (x >= x0 && x <= x1))
			return true;
		return false;
	}

	/**
	 * An "id" also updates linkLabel through setLinkID before the attribute is stored.
	 */
	public void setAttrValue(String key, Object value) {
		if ("id".equals(key) && value != null) {
			String idStr = value.toString();
			setLinkID(idStr);
		}
		super.setAttrValue(key, value);
	}

	/**
	 * Finds the id's index in valueMapList and takes the label at the same index in valueList. An
	 * unknown id leaves linkLabel unchanged.
	 */
	private void setLinkID(String idStr) {
		for (int i = 0; i < valueMapList.size(); i++) {
			String aId = (String) valueMapList.elementAt(i);
			if (idStr.equals(aId)) {
				linkLabel = (String) valueList.elementAt(i);
				break;
			}
		}
	}

}
