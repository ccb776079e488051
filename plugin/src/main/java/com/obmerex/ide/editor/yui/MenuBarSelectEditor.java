/*
 * Lists the menu bars of the owning desktop as choices for a property, with a leading empty entry,
 * and returns null when no desktop can be found or any step throws.
 */
package com.obmerex.ide.editor.yui;

import com.obmerex.ide.editor.PropertyEditorSuport;

import java.util.Vector;

public class MenuBarSelectEditor extends PropertyEditorSuport {
	public String[] getTags() {
		try {
			DesktopWrapper desktop = null;
			if (wrapper instanceof MenuWrapper) {
				desktop = (DesktopWrapper) ((MenuWrapper) wrapper).getParentWrapper();
			}else
				if (wrapper instanceof YUIWrapper)
					desktop = ((YUIWrapper)wrapper).getDesktopWrapper();
			if (desktop != null) {
				Vector result = desktop.getMenuBars();
				String[] ss = new String[result.size() + 1];
				// The empty first entry lets the user pick no menu bar.
				ss[0] = "";
				for (int i = 0; i < result.size(); i++)
					ss[i + 1] = result.elementAt(i).toString();
				return ss;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}

	}
	
}
