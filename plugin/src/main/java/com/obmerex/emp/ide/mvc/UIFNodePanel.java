package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.visualeditor.VisualEditorContentPanel;

import org.eclipse.swt.widgets.Composite;

/**
 * Drawing area of the UI-flow and workflow editors (UIFNodeFramePanel, WorkFlowPanel): the
 * visual editor's content panel, which hosts the node wrappers and does insert, link, align,
 * tab order and undo/redo.
 */
public class UIFNodePanel extends VisualEditorContentPanel {

	public UIFNodePanel(Composite parent, int style) {
		super(parent, style);
	}
}
