/*
 * Builds a standalone SWT window with a File menu and a Help menu around an
 * EditorProfileEditPanel, then runs the event loop until the shell is disposed, so the constructor
 * blocks until the window closes. On start it opens the given profile file, or loads a minimal
 * empty EditorProfile XML template when none is given. The fileName field is the shared state:
 * newFile clears it, openFile and saveAs set it, and saveFile writes the panel's XML to it or
 * falls back to saveAs when it is null. Load and write errors are printed, not rethrown.
 */
package com.obmerex.ide.editorprofile;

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
import org.eclipse.swt.widgets.Shell;

public class ProfileEditor {
	/**
	 * Null means the content has no file yet, so saving must first ask for one through saveAs.
	 */
	String fileName = null; 
	Shell  shell;
	EditorProfileEditPanel editor = null;
	
	/**
	 * Minimal profile document with an empty EditorProfile root, loaded by newFile.
	 */
	String newFileSrc = "<?xml version = \"1.0\" encoding = \"UTF-8\" ?>\r\n" + 
						"<EditorProfile >\r\n" + 
						"</EditorProfile>";
	
	public ProfileEditor( String fileName){
		this.fileName = fileName;
	    // The constructor owns this Display and disposes it after the event loop ends.
	    Display display = new Display();
	    shell = new Shell(display);
	    shell.setLayout( new FillLayout());
	    // create menu
	    Menu menubar = new Menu (shell, SWT.BAR);
	    // create the topmost menu
	    MenuItem menuItem = new MenuItem (menubar, SWT.CASCADE);
	    menuItem.setText(Messages.getString("ProfileEditor.File_1")); //$NON-NLS-1$
	    //create a cascaded pull down menu and make it the drop down menu
	    //for the topmost item.
	    Menu popupmenu = new Menu (menuItem);
	    menuItem.setMenu (popupmenu);
	    // add items to the drop down menu
	    MenuItem menuItem1 = new MenuItem (popupmenu, SWT.NONE);
	    menuItem1.addSelectionListener( new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent e){
	    		newFile();
	    	}
	    });
	    menuItem1.setText(Messages.getString("ProfileEditor.New_2")); //$NON-NLS-1$
	    new MenuItem (popupmenu, SWT.SEPARATOR);
	    MenuItem menuItem2 = new MenuItem (popupmenu, SWT.NONE);
	    menuItem2.addSelectionListener( new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent e){
	    		openFile();
	    	}
	    });
	    menuItem2.setText(Messages.getString("ProfileEditor.Open_3")); //$NON-NLS-1$
	    MenuItem menuItem3 = new MenuItem (popupmenu, SWT.NONE);
	    menuItem3.addSelectionListener( new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent e){
	    		saveFile();
	    	}
	    });
	    menuItem3.setText(Messages.getString("ProfileEditor.Save_4")); //$NON-NLS-1$
	    MenuItem menuItem4 = new MenuItem (popupmenu, SWT.NONE);
	    menuItem4.addSelectionListener( new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent e){
	    		saveAs();
	    	}
	    });
	    menuItem4.setText(Messages.getString("ProfileEditor.Save_As_5")); //$NON-NLS-1$
	    new MenuItem (popupmenu, SWT.SEPARATOR);
	    MenuItem menuItem5 = new MenuItem (popupmenu, SWT.NONE);
	    menuItem5.addSelectionListener( new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent e){
	    		// Disposing the shell ends the event loop in the constructor, which then disposes
	    		// the display.
	    		shell.dispose();
	    	}
	    });
	    menuItem5.setText(Messages.getString("ProfileEditor.Exit_6")); //$NON-NLS-1$
	    // create help menu
	    MenuItem menuItem6 = new MenuItem (menubar, SWT.CASCADE);
	    menuItem6.setText(Messages.getString("ProfileEditor.Help_7")); //$NON-NLS-1$
	    // create drop down menu
	    Menu popupmenu_1 = new Menu (menuItem6);
	    menuItem6.setMenu (popupmenu_1);
	    // add items to the help drop down menu
	    MenuItem menuItem6_1 = new MenuItem (popupmenu_1, SWT.NONE);
	    menuItem6_1.setText(Messages.getString("ProfileEditor.Content_8")); //$NON-NLS-1$
	    new MenuItem (popupmenu_1, SWT.SEPARATOR);
	    MenuItem menuItem6_2 = new MenuItem (popupmenu_1, SWT.NONE);
	    menuItem6_2.setText(Messages.getString("ProfileEditor.About_9")); //$NON-NLS-1$
	    shell.setMenuBar(menubar );
	    // The panel must exist before openProfileFile or newFile runs, since both work through the
	    // editor field.
	    editor = new EditorProfileEditPanel( shell, SWT.BORDER);
	    if ( fileName != null){
	    	editor.openProfileFile( fileName );
	    	
	    } else {
	    	newFile();
	    }
	    
	    shell.open();
	    // Blocks here until the shell is disposed by Exit or by closing the window.
	    while (!shell.isDisposed ()) {
	      if (!display.readAndDispatch()) display.sleep();
	    }
	    display.dispose();
	  }	
	
	public static void main( String argv[]){
		String profileName = null;
		String fileName = null;
		boolean showRuller = false;

		// Exactly one argument is taken as a profile file path; zero or several arguments start
		// with a new empty profile.
		if ( argv.length == 1 ){
			profileName = argv[0];
			new ProfileEditor( argv[0]);
		} else {
			new ProfileEditor( null);
		}
	}

	/**
	 * A cancelled dialog or a failed load leaves the current file and content unchanged. Load
	 * errors are only printed.
	 */
	final void openFile(){
		try {
		      FileDialog fileDlg = new FileDialog(  shell );
		      String afileName  =  fileDlg.open();
		      if (afileName == null){
		        return;
		      }
		      EditorProfile oldProfile = editor.profile;
		      editor.openProfileFile( afileName);
		      // If the panel still holds the same profile object as before, the load is treated as
		      // failed and the file name and title stay as they were.
		      if (editor.profile == oldProfile) return;
		      fileName = afileName;
		      shell.setText( fileName );
		      shell.setText( fileName );
		
		
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
	}
	
	final void saveFile(){
		if  ( fileName != null ){
		    try {
		      // Overwrites the whole file; the finally block closes the writer even when writing
		      // the XML throws.
		      FileWriter fw = new FileWriter( fileName);
		      try {
		        fw.write( editor.getXMLStringContent());
		      } finally {
		        fw.close();
		      }
		
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		} else {
			saveAs();
		}
	}
	
	final void saveAs(){
		FileDialog fileDlg = new FileDialog(  shell );
	    String afileName = fileDlg.open();
	    if (afileName == null){
	      return;
	    }
	    // The name is set before saving so saveFile takes its write branch instead of calling
	    // saveAs again; a failed write still keeps the new name.
	    fileName = afileName;
	    shell.setText( fileName );
	    if ( fileName != null ){
	    	saveFile();
	    }
	
	}
	final void newFile(){
		// Clearing the name makes the next Save prompt for a file through saveAs.
		fileName = null;
	    shell.setText( Messages.getString("ProfileEditor.ProfileEditor.9_10")); //$NON-NLS-1$
	    try {
	      editor.loadXMLContent(  new ByteArrayInputStream(newFileSrc.getBytes() ));
	
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	}
	
	
}
