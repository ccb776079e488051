/*
 * Holds a channel's ID and description as filled in by ChannelInfoPanel.
 */
package com.obmerex.emp.ide.biz.service;

public class ChannelInfo {

	public String id;
	public String desc;
}
