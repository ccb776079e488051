/*
 * Carries one content change to a ContentChangedListener: the changed source, the listening owner,
 * an integer type tag and an optional business id, set only through constructors and read through
 * getters.
 */
package com.obmerex.ide.editor;

/**
 * 内容改变事件类
 */
public class ContentChangedEvent {

    // 事件监听源
    private Object owner;
    // 事件源
    private Object source;
    private int sourceType;
    private String bizId;

    /**
     * Leaves source, owner and bizId null and sourceType zero.
     */
    public ContentChangedEvent() {
        super();
    }

    /**
     * bizId stays null here; use the four-argument form to set it.
     */
    public ContentChangedEvent(Object source, Object owner, int sourceType) {
        super();
        this.owner = owner;
        this.source = source;
        this.sourceType = sourceType;
    }

    public ContentChangedEvent(Object source, Object owner, int sourceType, String bizId) {
        super();
        this.owner = owner;
        this.source = source;
        this.sourceType = sourceType;
        this.bizId = bizId;
    }

    public Object getSource() {
        return source;
    }

    public Object getOwner() {
        return owner;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getBizId() {
        return bizId;
    }
}
