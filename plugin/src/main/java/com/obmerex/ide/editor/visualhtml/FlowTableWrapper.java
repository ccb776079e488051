/*
 * Paints a flow element and then draws link lines from it with ElementLinkWrapper objects built
 * fresh on every paint. One link goes to each child. When the element is marked as a form, one
 * more link goes to the element named by its action target. The child links use this element's own
 * node. The target link uses a new "transition" node.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.graphics.GC;

public class FlowTableWrapper extends HTMLFlowElementWrapper {

    public FlowTableWrapper(){
        super();
    }
    
    public FlowTableWrapper(
        VisualElementWrapper pWrapper,
        XMLNode node,
        EditorProfile profile) {
        super(pWrapper, node, profile);
    }

    public void paintControl(GC gc, int xOffset, int yOffset) {
        super.paintControl(gc, xOffset, yOffset);
        if (childs == null)
          return;

    //paint operation -> table links
        for (int i = 0; i < childs.size(); i++) {
          ElementLinkWrapper wrapper
              = new ElementLinkWrapper(this, (VisualElementWrapper) childs.
                                       elementAt(i), node, editor.getEditorProfile());
          wrapper.editor = editor;
          wrapper.paintControl(gc, x, y);
        } 

        XMLNode node = new XMLNode();
        node.setNodeName("transition");
        
        String toBeFormStr = getAttrValue("toBeForm");
        // Only toBeForm="true" draws a target link; any other value, or no attribute, stops here
        // after the child links.
        if (!"true".equals(toBeFormStr)) return;
        String actionType = getAttrValue("actionType");
        if (actionType == null) return;
        VisualElementWrapper dst;
        ElementLinkWrapper wrapper = null;
        // actionType picks the attribute that names the target: "JSPFile" reads jspFileName,
        // "serverOperation" reads srvOpName, and any other value draws nothing more.
        if ("JSPFile".equals(actionType)) {
            String jspFileName = getAttrValue("jspFileName");
            if (jspFileName == null) return;
            dst = editor.getVisualElementNamed(jspFileName);
            wrapper = new ElementLinkWrapper(this, dst, node, editor.getEditorProfile());
            wrapper.editor = editor;
            wrapper.paintControl(gc, x, y);  
        } else if ("serverOperation".equals(actionType)) {
            String opName = getAttrValue("srvOpName");
            if (opName == null) return;
            dst = editor.getVisualElementNamed(opName);
            wrapper = new ElementLinkWrapper(this, dst, node, editor.getEditorProfile());
            wrapper.editor = editor;
            wrapper.paintControl(gc, x, y);
        }
    }
}
