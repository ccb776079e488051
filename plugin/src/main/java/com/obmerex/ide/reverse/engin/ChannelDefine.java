/*
 * Holds one channel's ID with its root and session context names. The settings page keeps these in
 * a map keyed by ID.
 */
package com.obmerex.ide.reverse.engin;

public class ChannelDefine
{
    String channelID;
    String rootContextName;
    String sessionContextName;
    public ChannelDefine(String id, String rootCtxName, String sessionCtxName)
    {
        this.channelID=id;
        this.rootContextName=rootCtxName;
        this.sessionContextName=sessionCtxName;
    }
    public ChannelDefine(){}
}
