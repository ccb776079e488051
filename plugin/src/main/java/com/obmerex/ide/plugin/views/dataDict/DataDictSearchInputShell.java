/*
 * Single-field pop-up that collects a search word for a data dictionary panel: it opens prefilled
 * with the typed character and, on Enter, passes the text to the panel and closes itself. main
 * opens it on its own with no panel.
 */
package com.obmerex.ide.plugin.views.dataDict;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DataDictSearchInputShell extends Shell {
   protected String firstChar = "";
	Text text;
	DataDictViewPanel panel;
	
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			DataDictSearchInputShell shell = new DataDictSearchInputShell(display,SWT.SHELL_TRIM, "",null);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DataDictSearchInputShell(Display display,int style, String firstChar, DataDictViewPanel panel) {
		super(display, style);
		this.firstChar = firstChar;
		this.panel = panel;
		createContents();
	}

	protected void createContents() {
		setSize(200, 24);
		setLayout(new FillLayout());
		text = new Text(this, SWT.BORDER);
		text.setText(firstChar);
		if(firstChar.length() > 0){
			// Puts the caret after the one prefilled character so typing continues the word.
			text.setSelection(1);
		}
		text.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Key code 13 is Enter; other keys only edit the text.
				if(13 == e.keyCode){
					String searchWord = text.getText();
					panel.setSearchWord(searchWord);
					dispose();
				}
			}
		});
	}

	/**
	 * An empty override lets this Shell be subclassed, which SWT otherwise refuses at
	 * construction.
	 */
	protected void checkSubclass() {
	}
}
