package com.obmerex.ide.editor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The file name edit panel that holds a text and a button. 
 * A predefined root path is used to select file name. If the selected file is
 * not in the directory of the root path, an error dialog will popup. Otherwise
 * the part of predefined root path is ommited in file name.
 */
public class FileNameEditPanel extends Composite {

    /**
     * May be null, in which case the selected path is kept whole.
     */
    private String rootPath;
    private Text text;

    /**
     * Constructor of java swt component.
     * @param parent the parent component
     * @param style the java swt stype definition
     */
    public FileNameEditPanel(Composite parent, int style) {
        super(parent, style);
        GridLayout gridLayout;
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        this.setLayout(gridLayout);
        Label label = new Label(this, SWT.NONE);
        GridData gridData;
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);
        label.setText(Messages.getString("FileNameEditPanel.Selected_File_Name__1")); //$NON-NLS-1$
        text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button button = new Button(this, SWT.NONE);
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selectFileName();
            }
        });
        button.setText(">>"); //$NON-NLS-1$
        // Default size of the panel; a parent layout may still resize it.
        this.setSize(500, 180);
    }
    
    /**
     * Set the predefined root path
     * @param path the predefined root path. It may be null for the root path 
     *        is not necessarily when selecting file name. 
     */
    public void setRootPath(String path) {
        rootPath = path;
    }
    
    /**
     * Get the file name.
     * @return The returned file name is always relative path under
     *         the root path. If the root path is null, it is the
     *         whole file name path.
     */
    public String getFileName() {
    	return text.getText();
    }
    
    /**
     * Set the file name.
     * @param fileName the file name. The same constraints as the 
     *        return value of the method getFileName.
     */
    public void setFileName(String fileName) {
        // A null file name leaves the current text as it is.
        if(fileName != null) {
            text.setText(fileName);
        }
    }
    
    final void selectFileName() {
    	FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
    	if(rootPath != null) {
    		// The dialog opens in the root directory.
    		dialog.setFilterPath(rootPath);
    	}
    	String fileName = null;
    	String result = dialog.open();
    	if(result != null) {
    		fileName = result;
		    // Only the selected path is converted to '/'. Matching assumes the root path is given
		    // with '/' as well.
		    fileName = fileName.replace('\\', '/');
    		if(rootPath == null) {
    		    // no root path: keep the whole file name
    		} else if(!checkPath(rootPath, fileName)) {
    		    fileName = null;
    		    MessageDialog.openError(getShell(), "Error", "Please select file from project's workspace path!"); //$NON-NLS-1$ //$NON-NLS-2$
    		} else {
    		    // Drops the first rootPath.length() characters, e.g. root "C:/ws" with
    		    // "C:/ws/a/b.xml" gives "/a/b.xml", keeping the leading slash.
    		    fileName = fileName.substring(rootPath.length());
    		}
    	}
    	if(fileName != null) {
    		text.setText(fileName);
    	}
    }
    
    /**
     * With a colon in the root, the first characters are compared case-insensitively, so "c:/ws"
     * matches "C:/ws/x". The file name must start with the rest of the root, and the match must
     * end at a '/'.
     */
    private boolean checkPath(String rootPath, String fileName) {
        int idx = 0;
        int colonIndex = rootPath.indexOf(":"); //$NON-NLS-1$
        if(colonIndex != -1) {
            char rootDrive = rootPath.charAt(0);
            rootDrive = Character.toLowerCase(rootDrive);
            char fileDrive = fileName.charAt(0);
            fileDrive = Character.toLowerCase(fileDrive);
            if(rootDrive != fileDrive) {
                return false;
            }
            String rootRest = rootPath.substring(1);
            String fileRest = fileName.substring(1);
            idx = fileRest.startsWith(rootRest) ? 0 : -1;
        } else {
            idx = fileName.startsWith(rootPath) ? 0 : -1;
        }
        if(idx == -1) {
            return false;
        }
        return rootPath.endsWith("/") || fileName.length() == rootPath.length()
            || fileName.charAt(rootPath.length()) == '/';
    }
    
    public void dispose() {
        super.dispose();
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
