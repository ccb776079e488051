/*
 * Paints a fixed-height placeholder for a form control in the visual JSP editor. A ctp:combobox
 * node gets a box outline with a drop-down arrow button, a node whose type attribute is radio gets
 * a circle, and any other node gets a square. Both constructors turn resizing off, and drawMe
 * forces the height to 20.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

class SelectWrapper extends VisualComponentWrapper {

    public SelectWrapper(){
    	super();
        setResizable(false);
    }

    public SelectWrapper(VisualElementWrapper pWrapper,XMLNode node,EditorProfile profile) {
    	super( pWrapper,node,profile );
        setResizable(false);
    }

    /**
     * @param gc
     */
    public void drawMe(GC gc) {
        int cltWidth = gc.getClipping().width;
        // A width set elsewhere is kept, but 50 is substituted when the width is not positive.
        if( width<=0 ) {
            width = 50;
        }
        height = 20;
        XMLNode node = getXMLNode();
        if( "ctp:combobox".equals(node.getNodeName()) ) {
            Color forColor = gc.getForeground();
            Color color = new Color( null, 127, 157, 185 );
            gc.setForeground( color );
            gc.drawRectangle(x,y,width,height);
            // The button square has a side of height-4 = 16 and is inset 2 pixels from the top and
            // right edges of the box.
            gc.drawRectangle(x+width-(height-4)-2,y+2,height-4,height-4);
            Color orgColor = new Color( null, 77, 97, 133 );
            gc.setForeground( orgColor );
            int ww = 10;
            int w = height-4;
            // Centres a 10-pixel chevron in the button: x1 is the button's left edge plus
            // (16-10)/2 = 3, and y1 its top plus (16-5)/2 = 5. The two thick lines form a V down
            // to the middle and back up.
            int x1 = x+width-(height-4)-2 + (w-ww)/2;
            int y1 = y+2 + (w-ww/2)/2;
            gc.setLineWidth(2);
            gc.drawLine(x1,y1,x1+ww/2,y1+ww/2);
            gc.drawLine(x1+ww/2,y1+ww/2,x1+ww,y1);
            gc.setLineWidth(1);
            gc.setForeground( forColor );
            // Colors created here are disposed once drawing is done, after the previous foreground
            // has been restored.
            color.dispose();
            orgColor.dispose();
        } else {
            String type = node.getAttrValue("type");
            if( "radio".equals( type ) ) {
                Color forColor = gc.getForeground();
                Color color = new Color( null, 127, 157, 185 );
                int ww = 13;
                gc.setForeground( color );
                // A 13-pixel circle centred vertically, (20-13)/2 = 3 pixels below y.
                gc.drawArc( x+2,y+(height-ww)/2,ww,ww,0,360 );
                gc.setForeground( forColor );
                color.dispose();
            } else {
                Color forColor = gc.getForeground();
                Color color = new Color( null, 28, 81, 128 );
                int ww = 13;
                gc.setForeground( color );
                gc.drawRectangle( x+2,y+(height-ww)/2,ww,ww );
                gc.setForeground( forColor );
                color.dispose();
            }
        }
        if( isActivated ) {
            paintActivateSymbol( gc );
        }
    }

}
