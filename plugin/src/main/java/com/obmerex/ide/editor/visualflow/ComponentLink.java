/*
 * Draws a labelled arrow between two flow components. The line joins the two centres, the label
 * sits at its midpoint, and the arrowhead lies where the line meets the target's border. Tip and
 * barb ends are cached in the ap fields and recomputed only on first paint or while either end
 * component is being dragged. calculateArrowPosition must run before calculateArrow, which reads
 * the tip.
 */
package com.obmerex.ide.editor.visualflow;

import org.eclipse.swt.graphics.GC;

public class ComponentLink {
    public VisualComponent from;

    public VisualComponent to;

    public String linkLabel;

    /**
     * Arrowhead tip; (0,0) doubles as not yet computed, so a tip really at (0,0) is recomputed on
     * every paint.
     */
    int apX = 0;

    int apY = 0;

    /**
     * End points of the two barbs drawn back from the tip.
     */
    int apX1 = 0;

    int apY1 = 0;

    int apX2 = 0;

    int apY2 = 0;

    int al = 10;

    public ComponentLink(String linkLabel, VisualComponent from, VisualComponent to) {
        this.linkLabel = linkLabel;
        this.from = from;
        this.to = to;
    }

    public void paint(FlowVisualPanel panel, GC gc) {
        int al = 15;
        int x = from.getX() + (from.getWidth() / 2);
        int y = from.getY() + (from.getHeight() / 2);
        int x1 = to.getX() + (to.getWidth() / 2);
        int y1 = to.getY() + (to.getHeight() / 2);

        if ((apX == 0) && (apY == 0)) {
            calculateArrowPosition();
            calculateArrow();
        } else if (panel.isDrag &&
                ((from == panel.dragedComponent) || (to == panel.dragedComponent))) {
            calculateArrowPosition();
            calculateArrow();
        }

        // Any exception while drawing is discarded, leaving the link possibly half drawn.
        try {
            gc.setForeground(panel.linkLineColor);
            gc.drawLine(x, y, x1, y1);
            gc.drawLine(apX, apY, apX1, apY1);
            gc.drawLine(apX, apY, apX2, apY2);

            gc.setForeground(panel.linkLabelColor);
            gc.drawString(linkLabel, (x + x1) / 2, (y + y1) / 2);
        } catch (Exception e) {
        }
    }

    /**
     * Finds where the centre-to-centre line crosses the target's border. Vertical edges are tested
     * first, then horizontal ones, with 2 px tolerance. From (0,0) to a 40x20 target centred at
     * (100,50): yy1 = 50*80/100 = 40, which lies in [38,60], so the tip is (80,40). Exactly
     * horizontal or vertical lines take the middle of the facing edge; coincident centres keep
     * the previous tip.
     */
    private void calculateArrowPosition() {
        int yy1;
        int yy2;
        int xx1;
        int xx2;
        int x0 = from.getX() + (from.getWidth() / 2);
        int y0 = from.getY() + (from.getHeight() / 2);
        int x1 = to.getX() + (to.getWidth() / 2);
        int y1 = to.getY() + (to.getHeight() / 2);

        // Handled separately because the slope formulas below divide by x1 - x0 and y1 - y0.
        if (((x1 - x0) == 0) || ((y1 - y0) == 0)) {
            if ((x1 - x0) != 0) {
                apX = (x1 > x0) ? (x1 - (to.getWidth() / 2)) : (x1 + (to.getWidth() / 2));
                apY = y1;
            } else if ((y1 - y0) != 0) {
                apX = x1;
                apY = (y1 > y0) ? (y1 - (to.getHeight() / 2)) : (y1 + (to.getHeight() / 2));
            }

            return;
        }

        yy1 = y0 + ((((y1 - y0) * (x1 - (to.getWidth() / 2) - x0)) / (x1 - x0)));
        yy2 = y0 + ((((y1 - y0) * (x1 + (to.getWidth() / 2) - x0)) / (x1 - x0)));

        boolean isInX1 = false;

        // Only the lower bound has the 2 px slack; the upper bound is exact. A left-edge hit is
        // final when the target lies to the right; otherwise the right edge is still tried and
        // wins if it matches.
        if ((yy1 >= ((y1 - (to.getHeight() / 2)) - 2)) &&
                (yy1 <= (y1 + (to.getHeight() / 2)))) {
            apX = x1 - (to.getWidth() / 2);
            apY = yy1;

            if (x1 > x0) {
                return;
            }

            isInX1 = true;
        }

        if ((yy2 >= ((y1 - (to.getHeight() / 2)) - 2)) &&
                (yy2 <= (y1 + (to.getHeight() / 2)))) {
            apX = x1 + (to.getWidth() / 2);
            apY = yy2;

            return;
        }

        // A left-edge hit is kept when the right edge misses, before the top and bottom edges are
        // tried.
        if (isInX1) {
            return;
        }

        xx1 = (x0 +
            ((((x1 - x0) * (y1 - (to.getHeight() / 2) - y0)) / (y1 - y0))));
        xx2 = (x0 +
            ((((x1 - x0) * (y1 + (to.getHeight() / 2) - y0)) / (y1 - y0))));

        // Top edge: final when the target lies below; otherwise the bottom edge may overwrite it.
        if ((xx1 >= ((x1 - (to.getWidth() / 2)) - 2)) &&
                (xx1 <= (x1 + (to.getWidth() / 2)))) {
            apX = xx1;
            apY = y1 - (to.getHeight() / 2);

            if (y1 > y0) {
                return;
            }
        }

        if ((xx2 >= ((x1 - (to.getWidth() / 2)) - 2)) &&
                (xx2 <= (x1 + (to.getWidth() / 2)))) {
            apX = xx2;
            apY = y1 + (to.getHeight() / 2);

            return;
        }
    }

    /**
     * Builds each barb by rotating the vector from the source centre to a point 16 px short of the
     * tip by plus or minus atan(8 / remaining length), which puts each barb end about 8 px off the
     * line. Zero distance, or a tip within 16 px of the source centre, leaves the previous barbs
     * in place.
     */
    private void calculateArrow() {
        int x = from.getX() + (from.getWidth() / 2);
        int y = from.getY() + (from.getHeight() / 2);

        int x1 = apX;
        int y1 = apY;

        int al = 16;
        double arrowWidth = 8.0;
        int xx;
        int yy;

        int ll = ((x1 - x) * (x1 - x)) + ((y1 - y) * (y1 - y));

        if (ll == 0) {
            return;
        }

        ll = (int) Math.sqrt(ll);

        if (x1 > x) {
            // xx and yy are the back point's offset from the source centre, not absolute
            // coordinates.
            xx = x1 - ((al * (x1 - x)) / ll) - x;
        } else {
            xx = x1 + ((al * (x - x1)) / ll) - x;
        }

        if (y1 > y) {
            yy = y1 - ((al * (y1 - y)) / ll) - y;
        } else {
            yy = y1 + ((al * (y - y1)) / ll) - y;
        }

        double l = ll - al;

        if (l <= 0) {
            return;
        }

        // Source (0,0), tip (100,0): ll = 100, xx = 84, yy = 0, l = 84, arc = atan(8/84), about
        // 0.095 rad, so the barbs end at about (83,-7) and (83,7) after truncation.
        double arc = Math.atan(arrowWidth / l);

        apX1 = x +
            (int) ((xx * Math.cos(arc)) + (yy * Math.sin(arc)));
        apY1 = y +
            (int) ((-xx * Math.sin(arc)) + (yy * Math.cos(arc)));
        apX2 = x +
            (int) ((xx * Math.cos(arc)) - (yy * Math.sin(arc)));
        apY2 = y +
            (int) ((xx * Math.sin(arc)) + (yy * Math.cos(arc)));
    }
}
