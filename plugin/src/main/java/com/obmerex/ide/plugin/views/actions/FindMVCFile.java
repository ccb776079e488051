/*
 * Walks a directory tree on disk and shows every .mvc file found, with its action ids, in a list
 * inside a new window. The constructor opens that window and creates the list viewer, so it must
 * run before traversDir. traversDir recurses through subfolders. For each matching file it adds a
 * name row, then that file's ids, read by MVCJX.JXXml and sorted.
 */
package com.obmerex.ide.plugin.views.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

public class FindMVCFile {
		public List list = new ArrayList();
		private Pattern pattern;
		private List IdName = new ArrayList();
		private MVCJX jx = new MVCJX();		
		final Shell shell = new Shell();		
		final ListViewer lv;
		
		public FindMVCFile() {
			// The pattern is used with find, so it matches anywhere in the name; "a.mvc" and
			// "a.mvc.bak" both count as MVC files.
			this.pattern = Pattern.compile("(\\w)+(\\.)mvc"); 
			shell.setLayout(new FillLayout());			
			lv = new ListViewer(shell, SWT.BORDER);	
			shell.open();
		}
		
	public boolean IsMVCFile(String filename) {
		filename=filename.trim();
		Matcher matcher = pattern.matcher(filename);
		if (matcher.find())
			return true;
		return false;
	}

	public  void traversDir(String filename) {
			File file = new File(filename);
			if (file != null && file.isDirectory()) {
				if (file.list().length == 0) {
					return;
				}
				// Files and subfolders are handled in listing order, and the walk goes depth-first
				// into each subfolder.
				for (int i = 0; i < file.list().length; i++) {
					File f = file.listFiles()[i];
					if (!f.isDirectory()) {						
						if (IsMVCFile(f.getName())) {
							lv.add("MVC NAME:" + f.getName());
							System.out.println(f.getName());
							IdName = jx.JXXml(f.getPath());
							// The ids are sorted alphabetically before they are added, so each
							// file's rows stay in order under its name row.
							String[] s = (String[]) IdName.toArray(new String[IdName.size()]);
							Arrays.sort(s);
							for (int j = 0; j < s.length; j++)
								lv.add("actionID:" + s[j]);
						}

					}

					else {
						traversDir(f.toString());
					}
				}
			} 
	}		
}
