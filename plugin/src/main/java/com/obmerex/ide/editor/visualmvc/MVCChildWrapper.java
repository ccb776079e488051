package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.visualeditor.VisualElementWrapper;

/**
 * An item listed inside an MVC node box; UIFWrapper.getXX gives its vertical offset from its
 * index among the node's children.
 */
public abstract class MVCChildWrapper extends VisualElementWrapper {
}
