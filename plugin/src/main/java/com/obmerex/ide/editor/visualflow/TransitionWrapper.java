/*
 * Draws a transition as a line with an arrowhead from a source wrapper to a destination wrapper,
 * labels it, and hit-tests mouse points against it. paintControl resolves both ends: the source
 * defaults to the parent wrapper, and the destination is looked up by the "dest" attribute among
 * the grandparent's children. It then recomputes the shared fields xs..ye and apX1..apY2, and
 * draws the line, label and markers. isPointIn and the symbol painters reuse those fields, so they
 * reflect the last paint. Labels come from attributes or from the source's "states" value list,
 * which is re-parsed when that string changes.
 */
package com.obmerex.ide.editor.visualflow;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class TransitionWrapper extends VisualElementWrapper {
  /**
   * Set by the four-argument constructor or setParent; when still null, paintControl falls back to
   * the parent wrapper.
   */
  VisualElementWrapper srcWrapper;

  VisualElementWrapper dstWrapper;

  /**
   * State descriptions, index-aligned with valueMapList (state values): setLinkID finds an id in
   * valueMapList and takes the description at the same index.
   */
  private Vector valueList = null;

  private Vector valueMapList = null;

  // link's label
  private String linkLabel = null;

  // line's source coordinates on screen
  int xs;
  /**
   * Start point on the source's border, or the top of the loop when source and destination are the
   * same.
   */
  int ys;

  // line's target coordinates on screen
  int xe;
  /**
   * End point on the destination's border, where the arrowhead tip sits.
   */
  int ye;

  // pair of lines's coordinates for drawing arrow on screen
  int apX1;
  /**
   * Arrowhead wing ends; each wing is drawn from (xe, ye) to one of these points.
   */
  int apY1;
  int apX2;
  int apY2;

  // how long the arrow should be
  int arrowLength = 8;

  // the length of the cycle connecting a state with itself
  int arcHeight = 60;

  // the states string last parsed
  String statesValue = null;

  public TransitionWrapper() {
    setResizable(false);
    setMoveable(false);
  }

  public TransitionWrapper(VisualElementWrapper pWrapper, XMLNode node,
          EditorProfile profile) {
    super(pWrapper, node, profile);
    setResizable(false);
    setMoveable(false);
    initializeActionsStatesValue();
  }

  /**
   * Calls super.setParent, so the overriding setParent (which also re-parses states) is bypassed
   * and srcWrapper is assigned directly.
   */
  public TransitionWrapper(VisualElementWrapper src, VisualElementWrapper dst,
          XMLNode node, EditorProfile profile) {
    setResizable(false);
    setMoveable(false);
    super.setElement(profile.getElement(node.getNodeName()));
    super.setXMLNode(node);

    super.setParent(src);
    srcWrapper = src;
    dstWrapper = dst;
    initializeActionsStatesValue();
  }

  public void paintControl(GC gc, int xOffset, int yOffset) {
    // Nothing is drawn unless IDEConstance.isFoldVisible accepts this node.
    if (!IDEConstance.isFoldVisible(node)) {
      return;
    }
    // assure that a very same transition line will be drawn as a fold line.
    int seq = 0;
    for (int i = 0; i < getParentWrapper().node.getChilds().size(); i++) {
      XMLNode child = (XMLNode) getParentWrapper().node.getChilds().elementAt(
              i);
      if ("transition".equals(child.getNodeName())) {
        if (child.equals(this.node)) {
          break;
        }
        seq++;
      }
    }

    if (srcWrapper == null) {
      srcWrapper = getParentWrapper();
    }
    if (dstWrapper == null) {
      // The destination is resolved from the "dest" id on first paint; if the grandparent has no
      // child with that id, the node is removed from its XML parent and from the editor, and the
      // check below ends painting because dstWrapper stays null.
      String dstId = node.getAttrValue("dest");
      if (dstId != null) {
        VisualElementWrapper pWrap = getParentWrapper().getParentWrapper();
        if (pWrap != null) {
          dstWrapper = pWrap.getChildNamed(dstId);
        }
        if (dstWrapper == null && pWrap != null) {
          System.out.println("Invalid transition: \n" + node.toString());
          node.getParent().remove(node);
          editor.removeElement(this);
        }
      }
    }
    if (srcWrapper == null || dstWrapper == null) {
      return;
    }

    String statesStr = srcWrapper.getAttrValue("states");
    // Clearing valueList before re-parsing stops initializeActionsStatesValue from returning early
    // on the old list when the profile supplies none.
    if (statesStr != null
            && (statesValue == null || !statesStr.equals(statesValue))) {
      System.out.println(statesStr);
      valueList = null;
      initializeActionsStatesValue();
      statesValue = statesStr;
    }
    // Self-loop with its height capped at 50 and centred vertically: a height of 80 gives yOff 15,
    // so the loop runs from y+15 to y+65. The arrowhead wings go from (xe, ye) back to 16 px left,
    // 4 px above and below.
    if (srcWrapper == dstWrapper) {
      int yOff = 0;
      arcHeight = srcWrapper.height;
      if (srcWrapper.height > 50) {
        yOff = (srcWrapper.height - 50) / 2;
        arcHeight = 50;
      }
      xs = srcWrapper.x;
      ys = srcWrapper.y + yOff;
      xe = xs;
      ye = ys + arcHeight;
      apX1 = xe - 16;
      apX2 = xe - 16;
      apY1 = ye - 4;
      apY2 = ye + 4;
    } else {
      calculateLinePosition();
      calculateArrow();
    }
    // Drawing is clipped to the root element's rectangle, and the caller's clip is restored at the
    // end.
    Rectangle parentClipRect = gc.getClipping();
    Rectangle clipRect = editor.getRootElement().getRectangle();
    gc.setClipping(clipRect);
    if (isActivated) {
      gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
    } else
      gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

    if (dstWrapper != srcWrapper) {
      // Later transitions are split into two segments through a midpoint pushed sideways by seq*8
      // px, so parallel transitions don't overlap.
      if (seq > 0) {
        Point midPoint = getMidPoint(xs, ys, xe, ye);
        gc.drawLine(xs, ys, midPoint.x, midPoint.y);
        gc.drawLine(midPoint.x, midPoint.y, xe, ye);
      } else {
        gc.drawLine(xs, ys, xe, ye);
      }

    }

    gc.drawLine(xe, ye, apX1, apY1);
    gc.drawLine(xe, ye, apX2, apY2);
    // Label fallback order is label, desc, retValue, condition, and an empty value moves on to the
    // next. The id-to-state mapping applies only when all four are null, not merely empty.
    linkLabel = this.getAttrValue("label");
    if (linkLabel == null || linkLabel.length() == 0)
      linkLabel = this.getAttrValue("desc");

    if (linkLabel == null || linkLabel.length() == 0)
      linkLabel = this.getAttrValue("retValue");

    if (linkLabel == null || linkLabel.length() == 0)
      linkLabel = this.getAttrValue("condition");

    if (linkLabel == null && this.getAttrValue("id") != null)
      setLinkID(this.getAttrValue("id"));

    if (dstWrapper == srcWrapper) {
      // SWT angles start at 3 o'clock and run counter-clockwise, so start 90 with sweep 180 draws
      // the left half-circle from (xs, ys) down to (xs, ys+arcHeight).
      gc
              .drawArc(xs - arcHeight / 2, ys, arcHeight, arcHeight, 90,
                      +180);
      if (linkLabel != null)
        gc.drawString(linkLabel, xs - arcHeight, ys + arcHeight / 2);
    } else {
      if (linkLabel != null) {
        int deltY = ye - ys;
        // For nearly horizontal lines (|dy| < 10), the label goes 10 px right of the leftmost end
        // and 5 px below the middle; otherwise it sits at the midpoint.
        if (deltY < 10 && deltY > -10) {
          if (xs < xe)
            gc.drawString(linkLabel, xs + 10, (ys + ye) / 2 + 5);
          else
            gc.drawString(linkLabel, xe + 10, (ys + ye) / 2 + 5);
        } else {
          gc.drawString(linkLabel, (xs + xe) / 2,
                  ((ys + ye) / 2));
        }
      }
    }
    if (isActivated) {
      paintActivateSymbol(gc, xOffset, yOffset);
    }
    if (isSelected) {
      paintSelectedSymbol(gc, xOffset, yOffset);
    }

    gc.setClipping(parentClipRect);
  }

  public VisualElementWrapper getSrcWrapper() {
    return srcWrapper;
  }

  public VisualElementWrapper getDstWrapper() {
    return dstWrapper;
  }

  // set line's coordinates
  // if more than two shaped are overlapped, can't figure out line's coordinates.
  private void calculateLinePosition() {
    // rectangle coordinates of line's source
    Rectangle srcRect = srcWrapper.getRectangle();

    // rectangle coordinates of line's target
    Rectangle dstRect = dstWrapper.getRectangle();

    // The line joins the two rectangles' centres and is then clipped to each rectangle's border.
    int x0 = srcRect.x + srcRect.width / 2;
    int y0 = srcRect.y + srcRect.height / 2;
    int x1 = dstRect.x + dstRect.width / 2;
    int y1 = dstRect.y + dstRect.height / 2;

    // calculate line's start point(xs,ys) and end point(xe,ye);
    // note that just consider the positions relations of the two shapes, can't
    // get true line.
    Point start = getLineToRectPoint(x0, y0, x1, y1, srcRect);
    xs = start.x;
    ys = start.y;

    Point end = getLineToRectPoint(x0, y0, x1, y1, dstRect);
    xe = end.x;
    ye = end.y;
  }

  /**
   * Returns where the centre-to-centre segment crosses rect's border; lineRect is the segment's
   * bounding box, and a candidate counts only if it lies in it. Without a match the result is
   * (0,0).
   */
  private Point getLineToRectPoint(int x0, int y0, int x1, int y1,
          Rectangle rect) {
    Point point = new Point(0, 0);

    int minY = y0;
    if (minY > y1) {
      minY = y1;
    }
    int minX = x0;
    if (minX > x1) {
      minX = x1;
    }
    int width = Math.abs(x1 - x0);
    int height = Math.abs(y1 - y0);
    Rectangle lineRect = new Rectangle(minX, minY, width, height);

    // parallel lines.
    if (x0 == x1) {// parallel with Y axis
      // Vertical line: rect.y > minY means rect is the lower shape, so its top edge is used.
      // Centres (50,20) and (50,120) with the lower rect at y=100 give (50,100).
      if (rect.y > minY) {// src is above target
        point.x = x0;
        point.y = rect.y;
        return point;
        // ---southface
      }
      point.x = x0;
      point.y = rect.y + rect.height;
      return point;
      // ---northface
    }

    if (y0 == y1) {// parallel with X axis
      // Horizontal line: rect.x > minX means rect is on the right, so its left edge is used;
      // otherwise its right edge.
      if (rect.x > minX) {// src is before target
        point.x = rect.x;// ---westface
        point.y = y0;
        return point;
      } else {// after
        point.x = rect.x + rect.width;// ---eastface
        point.y = y0;
        return point;
      }
    }

    // parallel lines are ruled out, so the intersection point can be computed.

    // possibilities
    // consider that the x-coordinate changes value
    int xx1 = rect.x;
    int xx2 = rect.x + rect.width;
    // Line's y at the rectangle's left and right sides, from the two-point form with truncating
    // integer division. Centres (0,0),(100,50) and rect x 80..120, y 30..70 give yy1 = 40, which
    // returns (80,40).
    int yy1 = y0 - ((y1 - y0) * (x0 - rect.x)) / (x1 - x0);
    int yy2 = y0 - ((y1 - y0) * (x0 - rect.x - rect.width)) / (x1 - x0);
    if (isWithinRect(xx1, yy1, lineRect)) {
      if (yy1 >= rect.y && yy1 <= rect.y + rect.height) {
        point.x = xx1;
        point.y = yy1;
        return point;
      }
    }

    if (isWithinRect(xx2, yy2, lineRect)) {
      if (yy2 >= rect.y && yy2 <= rect.y + rect.height) {
        point.x = xx2;
        point.y = yy2;
        return point;
      }
    }

    // consider that the y-coordinate changes value
    yy1 = rect.y;
    yy2 = rect.y + rect.height;
    xx1 = x0 - ((x1 - x0) * (y0 - rect.y)) / (y1 - y0);
    xx2 = x0 - ((x1 - x0) * (y0 - rect.y - rect.height)) / (y1 - y0);
    if (isWithinRect(xx1, yy1, lineRect)) {
      point.x = xx1;
      point.y = yy1;
      return point;
    }
    if (isWithinRect(xx2, yy2, lineRect)) {
      point.x = xx2;
      point.y = yy2;
      return point;
    }

    // may be that the line is inside the rectangle.
    return point;
  }

  // set arrow's coordinates.
  private void calculateArrow() {
    // (xx,yy) is the vector from the start to the point arrowLength back from the end, and it is
    // rotated by ±atan(arrowWidth/l). For (0,0)->(100,0): xx=92, yy=0, so the wings end near
    // (91,-3) and (91,3).
    int x = xs;// xs
    int y = ys;// ys
    int x1 = xe;// xe
    int y1 = ye;// ye

    // -- arrow contains two lines, plus end point(x1,y1)
    apX1 = x1;
    apY1 = y1;
    apX2 = x1;
    apY2 = y1;

    // arrow's width
    double arrowWidth = 4;

    // line's length
    int ll = (x1 - x) * (x1 - x) + (y1 - y) * (y1 - y);
    // When both endpoints coincide, both wings collapse onto the end point.
    if (ll == 0) {
      return;
    }
    ll = (int) Math.sqrt((double) ll);

    // arrow's length on x axis
    int xx;
    if (x1 > x) {
      xx = x1 - ((arrowLength * (x1 - x)) / ll) - x;
    } else {
      xx = x1 + ((arrowLength * (x - x1)) / ll) - x;
    }

    // arrow's length on y axis
    int yy;
    if (y1 > y) {
      yy = y1 - ((arrowLength * (y1 - y)) / ll) - y;
    } else {
      yy = y1 + ((arrowLength * (y - y1)) / ll) - y;
    }

    // arrow's area on line
    double l = ll - arrowLength;

    // line's start point's too close to its end point
    // then needn't calculate arrow.
    if (l <= 0) {
      return;
    }
    // arrow's degree
    double arc = Math.atan(arrowWidth / l);

    // arrow1's x offset difference
    apX1 = x + (int) (xx * Math.cos(arc) + yy * Math.sin(arc));

    // arrow1's y offset difference
    apY1 = y + (int) (-xx * Math.sin(arc) + yy * Math.cos(arc));

    // arrow2's x offset difference
    apX2 = x + (int) (xx * Math.cos(arc) - yy * Math.sin(arc));

    // arrow2's y offset difference
    apY2 = y + (int) (xx * Math.sin(arc) + yy * Math.cos(arc));
  }

  // whether the point (x,y) lies inside rect, borders included
  private boolean isWithinRect(int x, int y, Rectangle rect) {
    if (x >= rect.x && x <= rect.x + rect.width && y >= rect.y
            && y <= rect.y + rect.height) {
      return true;
    }
    return false;
  }

  // If the point is on the line
  // return TRUE otherwise return FALSE
  public boolean isPointIn(int x, int y) {

    // Among several transitions, a non-first one is hit only within 4 px (squared distance ≤ 16)
    // of its bent midpoint.
    if (this.hasMultiLine() && !this.isFirstLine()) {
      return nearMidPoint(x, y);
    }

    // distant from the line to the point in order to be accepted
    int delta = 5;

    // Orders the endpoints into ranges x0..x1 and y0..y1 for the bounds checks.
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

    // Vertical and horizontal lines are handled here, which also keeps the slope divisions below
    // from dividing by zero.
    if (xe == xs) {
      if (y >= y0 && y <= y1 && Math.abs(x - xs) < delta) {
        return true;
      }
      return false;
    }

    if (ye == ys) {
      if (x >= x0 && x <= x1 && Math.abs(y - ys) < delta) {
        return true;
      }
      return false;
    }

    // line's equation
    // x1=xs-((xe-xs)(ys-y))/(ye-ys)

    // y1=ys-((ye-ys)(xs-x))/(xe-xs)

    int xx1 = xs - ((xe - xs) * (ys - y)) / (ye - ys);
    int yy1 = ys - ((ye - ys) * (xs - x)) / (xe - xs);

    if (Math.abs(xx1 - x) < 4 && y >= y0 && y <= y1) {
      return true;
    }
    if (Math.abs(yy1 - y) < 4 && x >= x0 && x <= x1) {
      return true;
    }
    return false;
  }

  protected void paintSelectedSymbol(GC gc, int xOff, int yOff) {
    // small red rectangles over line's source and target
    int borderWidth = 5;
    gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
    // Each 5 px square ends at the endpoint, its corner 5 px up and left of it.
    gc.drawRectangle(xs - borderWidth, ys - borderWidth, borderWidth,
            borderWidth);
    gc.drawRectangle(xe - borderWidth, ye - borderWidth, borderWidth,
            borderWidth);
  }

  protected void paintActivateSymbol(GC gc, int xOff, int yOff) {
    // small red rectangles over line's source and target

    Color bkColor = gc.getBackground();
    // Same squares as the selection marker, but filled; the previous background is restored
    // afterwards.
    gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));

    int borderWidth = 5;
    gc.fillRectangle(xs - borderWidth, ys - borderWidth, borderWidth,
            borderWidth);
    gc.fillRectangle(xe - borderWidth, ye - borderWidth, borderWidth,
            borderWidth);

    gc.setBackground(bkColor);
  }

  public void setAttrValue(String key, Object value) {
    // An id change updates the label from the state mapping before the value is stored.
    if ("id".equals(key) && value != null) {
      String idStr = value.toString();
      setLinkID(idStr);
    }
    super.setAttrValue(key, value);
  }

  private void setLinkLabel(String value) {
    linkLabel = value;
  }

  private void setLinkID(String idStr) {
    if (valueMapList == null) {
      return;
    }
    // Linear search where the first matching value wins; with no match, linkLabel keeps its old
    // value.
    for (int i = 0; i < this.valueMapList.size(); i++) {
      String aId = (String) valueMapList.elementAt(i);
      if (idStr.equals(aId)) {
        linkLabel = (String) valueList.elementAt(i);
        break;
      }
    }
  }

  public void setParent(VisualElementWrapper pWrapper) {
    super.setParent(pWrapper);
    srcWrapper = pWrapper;
    initializeActionsStatesValue();
  }

  private void initializeActionsStatesValue() {
    // A value list defined for "states" in the source element's profile takes priority; the
    // attribute text is parsed only when none exists.
    Vector attrDefs = srcWrapper.getElement().getAttributes();
    for (int i = 0; attrDefs != null && i < attrDefs.size(); i++) {
      ElementAttribute attr = (ElementAttribute) attrDefs.elementAt(i);
      if ("states".equals(attr.getAttrID())) {
        valueList = attr.getValueList();
        valueMapList = attr.getValueMapList();
        break;
      }
    }

    if (valueList != null) {
      return;
    }
    valueList = new Vector(10);
    valueMapList = new Vector(10);
    String states = srcWrapper.getAttrValue("states");
    statesValue = states;
    if (states == null) {
      return;
    }

    // states are written as "value=desc;value=desc;..."
    int len = states.length();
    int offset = 0;
    do {
      int idx1 = states.indexOf('=', offset);
      if (idx1 <= 0) {
        return;
      }
      int idx2 = states.indexOf(';', idx1);
      if (idx2 <= 0) {
        return;
      }
      String value = states.substring(offset, idx1);
      String desc = states.substring(idx1 + 1, idx2);
      valueList.addElement(desc);
      valueMapList.addElement(value);
      offset = idx2 + 1;
    } while (offset < len);
  }

  protected void paintTabOrderSymbol(GC gc, int xOff, int yOff) {
    // the number is painted in a little square at upper-left corner of the
    // widget
    int offset = 5;
    int delta = 16;
    int x = this.x + xOff;
    int y = this.y + yOff;
    Color bkColor = gc.getBackground();
    gc.fillRectangle(x - offset, y - offset, delta, delta);
    String txt = String.valueOf(this.getTabOrder());
    gc.drawText(txt, x - offset + (delta - 8 * txt.length()) / 2, y - offset
            + 2);
    gc.setBackground(bkColor);

  }

  private Point getMidPoint(int x1, int y1, int x2, int y2) {
    // The offset f grows by 8 px per preceding transition. A vertical line shifts left and a
    // horizontal one shifts up; otherwise atan(-1/k) gives the perpendicular direction. For seq 2,
    // (0,0)-(100,0) gives (50,-16).
    int seq = 0;
    for (int i = 0; i < getParentWrapper().node.getChilds().size(); i++) {
      XMLNode child = (XMLNode) getParentWrapper().node.getChilds().elementAt(
              i);
      if ("transition".equals(child.getNodeName())) {
        if (child.equals(this.node)) {
          break;
        }
        seq++;
      }
    }

    int f = (seq * 8);
    if (x1 == x2) {
      return new Point(x1 - f, ((y2 - y1) / 2) + y1);
    }
    if (y1 == y2) {
      return new Point((x2 - x1) / 2 + x1, y2 - f);
    }

    float k = (float) (y2 - y1) / (x2 - x1);
    double arc = Math.atan(-1 / k);

    double resulty = (y2 - y1) / 2 + y1;
    double resultx = (x2 - x1) / 2 + x1;

    resulty = resulty + f * Math.sin(arc);
    resultx = resultx + f * Math.cos(arc);

    Point point = new Point((int) resultx, (int) resulty);

    return point;
  }

  private boolean nearMidPoint(int x, int y) {
    Point midPoint = getMidPoint(xs, ys, xe, ye);
    boolean near = (Math.abs(x - midPoint.x)) * (Math.abs(x - midPoint.x))
            + (Math.abs(y - midPoint.y)) * (Math.abs(y - midPoint.y)) <= 16;
    if (near) {
      near = true;
    }
    return near;
  }

  private boolean isFirstLine() {
    // True when no transition child precedes this node in the parent's children.
    int seq = 0;
    for (int i = 0; i < getParentWrapper().node.getChilds().size(); i++) {
      XMLNode child = (XMLNode) getParentWrapper().node.getChilds().elementAt(
              i);
      if ("transition".equals(child.getNodeName())) {
        if (child.equals(this.node)) {
          break;
        }
        seq++;
      }
    }
    if (seq == 0) {
      return true;
    }
    return false;
  }

  private boolean hasMultiLine() {
    // True when the parent holds more than one transition child.
    int seq = 0;
    for (int i = 0; i < getParentWrapper().node.getChilds().size(); i++) {
      XMLNode child = (XMLNode) getParentWrapper().node.getChilds().elementAt(
              i);
      if ("transition".equals(child.getNodeName())) {
        seq++;
      }
    }
    if (seq > 1) {
      return true;
    }
    return false;
  }

}
