/*
 * Carries an event's source, owner and integer source type, fixed at construction; the no-argument
 * constructor leaves both objects null and the type 0.
 */
package com.obmerex.ide.editor;

public class ContentChangedEvent{
	private Object owner;
	private int    sourceType;
	private Object source;
	
	public ContentChangedEvent(){}
	
	public ContentChangedEvent(Object source, Object owner, int sourceType)
	{
		this.owner      = owner;
		this.source = source;
		this.sourceType = sourceType;
	}
	
	public Object getSource()
	{
		return source;
	}
	
	public Object getOwner(){
		return owner;
	}
	
	public int getSourceType(){
		return sourceType; 
	}
}
