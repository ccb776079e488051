package com.obmerex.ide.editor;

/**
 * Editor内容改变时监听事件
 */
public interface ContentChangedListener {

    /**
     * 内容改变时触发改动时 事件
     */
    public void contentChanged(ContentChangedEvent event);
}
