package com.obmerex.ide.editor;

/**
 * ##Editor tool item listener
 * ##编辑器组件事件监听
 */
public interface EditorToolItemSelectedListener {
    /**
     * ##The call back function
     * ##工具箱访问时的事件
     * ##@param item The tool item
     */
    public void EditorToolItemSelected(EditorToolItem item);
}
