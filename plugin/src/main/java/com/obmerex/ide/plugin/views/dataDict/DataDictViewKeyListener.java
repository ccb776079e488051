/*
 * Opens a search input pop-up when a lowercase letter is pressed in a data dictionary table,
 * placing it near the table's top-left corner.
 */
package com.obmerex.ide.plugin.views.dataDict;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public class DataDictViewKeyListener implements KeyListener {
	
	DataDictViewPanel panel;
	
	public DataDictViewKeyListener(DataDictViewPanel panel){
		this.panel = panel;
	}

	public void keyPressed(KeyEvent e) {
		Control obj;
		// Adds the y of the table and of each ancestor up to the shell to get a position on
		// screen, then places the pop-up 30 pixels lower; x is summed the same way and shifted 20
		// pixels left.
		int temp = ((Table)e.getSource()).getBounds().y;
		obj = ((Table)e.getSource()).getParent();
		while(obj != null){
			temp += obj.getBounds().y;
			obj = obj.getParent();
		}
		int y = temp + 30;
		
		temp = ((Table)e.getSource()).getBounds().x;
		obj = ((Table)e.getSource()).getParent();
		while(obj != null){
			temp += obj.getBounds().x;
			obj = obj.getParent();
		}
		int x = temp - 20;
		
		DataDictSearchInputShell s = null;
		// Key codes 97 to 122 are the letters a to z, so only those open the pop-up, and the typed
		// letter becomes its first character.
		if((e.keyCode > 96) && (e.keyCode < 123) ){
			s = new DataDictSearchInputShell(Display.getCurrent(), SWT.APPLICATION_MODAL,
					new String(new char[]{e.character}),panel);
			s.setBounds(x, y, 100, 20);
			s.open();
		}

	}

	public void keyReleased(KeyEvent e) {
	}

}
