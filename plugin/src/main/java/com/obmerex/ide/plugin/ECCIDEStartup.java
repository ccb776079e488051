package com.obmerex.ide.plugin;

import org.eclipse.ui.IStartup;

/**
 * Named by the startup extension of plugin.xml: loading it starts this bundle once the workbench
 * is up, and ECCIDEPlugin.start does the start-up work (Init_EMP_IDE, the splash window).
 */
public class ECCIDEStartup implements IStartup {
	public void earlyStartup() {
	}
}
