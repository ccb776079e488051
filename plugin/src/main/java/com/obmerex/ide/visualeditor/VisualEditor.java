/*
 * A standalone SWT program that opens a window for editing one XML document against an editor
 * profile. The constructor builds the File and Help menus, loads the profile from XML with
 * XMLLoader and ProfileObjectMaker, loads either the given file or a generated blank document into
 * a VisualEditorFramePanel, and then runs the SWT event loop until the window is closed. The File
 * menu actions new, open, save, save as, save as image and exit share the fileName field, where
 * null marks a document that has not been saved yet. main reads the profile name, the ruler switch
 * and an optional file name from the command line.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayInputStream;
import java.io.FileWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/************************************************
 * 提供图形化配置支持
 * 这个类作为图形化设计器的范例
 * 运行方法：
 *    java com.obmerex.ide.visualeditor.VisualEditor prifleName showRuller fileName
 * showRuller 值为true/false
 * fileName 文件名,可以被忽略，如果被忽略，则图形编辑器当中没有内容
 *******************************************/
public class VisualEditor {
	//当前文档资源的名称
	String fileName = null;

	//顶级窗口
	Shell shell;

	//定义视图区域
	VisualEditorFramePanel editor = null;

	EditorProfile profile;

	/**
	 * Blank-document XML, built in the constructor only when no file name is given; otherwise it
	 * stays empty and New hands the panel an empty stream.
	 */
	String newFileSrc = "";

	/**
	 * The constructor does not return until the window is closed; it then disposes the Display it
	 * created.
	 */
	public VisualEditor(String fileName, String profileName, boolean showRuller) {
		this.fileName = fileName;
		//处理界面
		Display display = new Display();

		//定义主窗口
		shell = new Shell(display);
		shell.setLayout(new FillLayout());

		Menu menubar = new Menu(shell, SWT.BAR);
		//---------------------------------------------

		MenuItem menuItem = new MenuItem(menubar, SWT.CASCADE);
		menuItem.setText(Messages.getString("VisualEditor.File_2"));

		Menu popupmenu = new Menu(menuItem);

		menuItem.setMenu(popupmenu);

		MenuItem menuItem_1 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newFile();
			}
		});

		menuItem_1.setText(Messages.getString("VisualEditor.New_3"));

		new MenuItem(popupmenu, SWT.SEPARATOR);
		MenuItem menuItem_2 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openFile();
			}
		});

		menuItem_2.setText(Messages.getString("VisualEditor.Open_4"));
		MenuItem menuItem_3 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveFile();
			}
		});

		menuItem_3.setText(Messages.getString("VisualEditor.Save_5"));

		MenuItem menuItem_4 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveAs();
			}
		});

		menuItem_4.setText(Messages.getString("VisualEditor.Save_As_6"));
		new MenuItem(popupmenu, SWT.SEPARATOR);
		MenuItem menuItem_9 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_9.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveAsImageFile();
			}
		});

		menuItem_9.setText(Messages.getString("VisualEditor.Save_As_ImageFile_7"));
		new MenuItem(popupmenu, SWT.SEPARATOR);
		MenuItem menuItem_5 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_5.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		menuItem_5.setText(Messages.getString("VisualEditor.Exit_8"));

		MenuItem menuItem_6 = new MenuItem(menubar, SWT.CASCADE);
		menuItem_6.setText(Messages.getString("VisualEditor.Help_9"));

		Menu popupmenu_1 = new Menu(menuItem_6);

		menuItem_6.setMenu(popupmenu_1);

		MenuItem menuItem_7 = new MenuItem(popupmenu_1, SWT.NONE);

		menuItem_7.setText(Messages.getString("VisualEditor.Content_10"));

		new MenuItem(popupmenu_1, SWT.SEPARATOR);

		MenuItem menuItem_8 = new MenuItem(popupmenu_1, SWT.NONE);

		menuItem_8.setText(Messages.getString("VisualEditor.About_11"));

		shell.setMenuBar(menubar);

		editor = new VisualEditorFramePanel(shell, SWT.BORDER);
		editor.setShowRule(showRuller);
		try {
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			// Any failure while loading the profile or the document is printed and the window
			// still opens; with a null profile nothing is loaded and the title is left unset.
			profile = (EditorProfile) xmlLoader.loadXMLFile(profileName);
			if (profile != null) {
				editor.setEditorProfile(profile);
				if (fileName != null) {
					editor.loadXMLFile(fileName);
				} else {
					String rootElementName = profile.getRootElementName();
					// The blank document holds only the profile's root element, given a size of
					// 500 by 300 at position 32,32.
					newFileSrc =
						"<?xml version = \"1.0\" encoding = \"UTF-8\" ?>\n"
							+ "\n"
							+ "<"
							+ rootElementName
							+ " height=\"300\" width=\"500\" x=\"32\" y=\"32\">\n"
							+ "</"
							+ rootElementName
							+ ">";
					editor.loadXMLContent(new ByteArrayInputStream(newFileSrc.getBytes()));
				}
				// The title is the profile title, when it has one, followed by the file name, or
				// newFile.xml for a blank document.
				String shownName = (fileName != null) ? fileName : "newFile.xml";
				if (profile.getTitle() != null) {
					shell.setText(profile.getTitle() + " " + shownName);
				} else {
					shell.setText(shownName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Open the main window
		shell.open();
		// Standard SWT event loop: events are dispatched until the shell is disposed, sleeping
		// whenever the queue is empty.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Main entry point
	 */
	public static void main(String[] argv) {
		String profileName = null;
		String fileName = null;
		boolean showRuller = false;

		if (argv.length < 1) {
			System.out.println(
				Messages.getString(
					"VisualEditor.Usage__n_java_com.obmerex.ide.visualeditor.VisualEditor_prifleName_showRuller_fileName_n_showRuller_true/false_can_be_ignore_nfileName_can_be_ignore_17"));
			return;
		}

		// With more than three arguments none of them is read, so profileName stays null.
		if (argv.length == 1) {
			profileName = argv[0];
		} else if (argv.length == 2) {
			profileName = argv[0];
			// The ruler is shown only when the second argument is exactly "true", compared
			// case-sensitively.
			showRuller = "true".equals(argv[1]);
		} else if (argv.length == 3) {
			profileName = argv[0];
			showRuller = "true".equals(argv[1]);
			fileName = argv[2];
		}
		new VisualEditor(fileName, profileName, showRuller);
	}

	final void openFile() {
		try {
			FileDialog fileDlg = new FileDialog(shell);
			String afileName = fileDlg.open();
			if (afileName == null) {
				return;
			}
			// The chosen name becomes the current document, so later saves write to it.
			fileName = afileName;
			shell.setText(fileName);
			if (profile.getTitle() != null) {
				shell.setText(profile.getTitle() + " " + fileName);
			} else {
				shell.setText(fileName);
			}
			editor.loadXMLFile(afileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the panel's XML text to the current file; with no current file it asks for one
	 * through saveAs.
	 */
	final void saveFile() {
		if (fileName != null) {
			FileWriter fw = null;
			try {
				fw = new FileWriter(fileName);
				fw.write(editor.getXMLStringContent());
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (fw != null) {
					try {
						fw.close();
					} catch (Exception ce) {
						ce.printStackTrace();
					}
				}
				// On a write failure the writer is closed and the exception text is shown in an
				// error dialog.
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(String.valueOf(e));
				box.open();
			}
		} else {
			saveAs();
		}
	}

	/**
	 * Cancelling the dialog leaves the current file name and the title unchanged.
	 */
	final void saveAs() {
		FileDialog fileDlg = new FileDialog(shell);
		String afileName = fileDlg.open();
		if (afileName == null) {
			return;
		}
		fileName = afileName;
		if (profile != null && profile.getTitle() != null) {
			shell.setText(profile.getTitle() + " " + fileName);
		} else {
			shell.setText(fileName);
		}
		if (fileName != null) {
			// The actual write goes through saveFile, so write errors are reported in the same
			// dialog.
			saveFile();
		}
	}

	final void saveAsImageFile() {
		FileDialog fileDlg = new FileDialog(shell);
		String aFileName = fileDlg.open();
		if (aFileName == null) {
			return;
		}
		// The image is written by the panel in BMP format to the chosen path.
		editor.saveToImageFile(aFileName, SWT.IMAGE_BMP);
	}

	final void newFile() {
		// Clearing the name makes the next Save ask for a file through saveAs.
		fileName = null;
		if (profile != null && profile.getTitle() != null) {
			shell.setText(profile.getTitle() + " " + "newFile.xml");
		} else {
			shell.setText("newFile.xml");
		}
		try {
			editor.loadXMLContent(new ByteArrayInputStream(newFileSrc.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
