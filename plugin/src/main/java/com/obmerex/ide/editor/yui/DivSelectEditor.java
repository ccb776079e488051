/*
 * Lists the div names of the owning desktop as choices for a property, or returns null when no
 * desktop can be found or any step throws.
 */
package com.obmerex.ide.editor.yui;

import com.obmerex.ide.editor.PropertyEditorSuport;

import java.util.Vector;

public class DivSelectEditor extends PropertyEditorSuport {

	public String[] getTags() {
		try {
			DesktopWrapper desktop = null;
			if (wrapper instanceof MenuWrapper) {
				// A menu's parent is cast directly to the desktop; other YUI wrappers look the
				// desktop up.
				desktop = (DesktopWrapper) ((MenuWrapper) wrapper)
						.getParentWrapper();
			}else
				if (wrapper instanceof YUIWrapper)
					desktop = ((YUIWrapper) wrapper).getDesktopWrapper();
			if (desktop != null) {
				Vector result = desktop.getDivs();
				String[] ss = new String[result.size()];
				for (int i = 0; i < result.size(); i++) {
					ss[i] = result.elementAt(i).toString();
				}
				return ss;
			}else{
				return null;
			}
		} catch (Exception e) {
			return null;
		}

	}
}
