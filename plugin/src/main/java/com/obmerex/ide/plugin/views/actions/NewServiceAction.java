/*
 * Menu entry that is disabled when it is created and whose run does nothing.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;

/**
 * 新增EMP Service定义（当前不可用）
 *
 *
 */
public class NewServiceAction extends BaseAction
{
	public NewServiceAction(PrjViewPanel prjViewPanel)
	{
		setText("新增EMP Service定义");
		setEnabled(false);
		this.prjViewPanel = prjViewPanel;
	}

	public void run()
	{
	}
}
