/*
 * Collects the wizard's main inputs (a settings file path, a root context name and a grouping
 * flag) on one page. Each text edit asks the wizard container to refresh its buttons, which calls
 * back into canFlipToNextPage to validate the fields. The ">>" button fills the file field from a
 * file dialog. The getters read the live widgets, so they only work while the page's controls
 * exist.
 */
package com.obmerex.ide.reverse.engin;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ReverseEnginMainPage extends WizardPage
{
    private Text rootCtxText;
    private Text fileNameText;
    private Button groupButton;

    public ReverseEnginMainPage(String pageName) {
        super(pageName);
    }
    
    public ReverseEnginMainPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
   
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        // The three columns hold a label, an input and a browse button, and the root context row
        // spans two columns because it has no button.
        gridLayout.numColumns = 3;
        container.setLayout(gridLayout);
        setControl(container);
        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.getString("ReverseEnginMainPage.Settings_File__1")); //$NON-NLS-1$
        
        fileNameText = new Text(container, SWT.BORDER);
        fileNameText.addModifyListener(new ModifyListener(){
	        public void modifyText(ModifyEvent e){
	        	// updateButtons re-queries canFlipToNextPage and the wizard's canFinish, so Next
	        	// and Finish follow every keystroke.
	        	getContainer().updateButtons();
	        }
        });
        fileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button button = new Button(container, SWT.NONE);
        button.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setFileName();
            }
        });
        button.setText(">>"); //$NON-NLS-1$
        
        Label label_1 = new Label(container, SWT.NONE);
        label_1.setText(Messages.getString("ReverseEnginMainPage.Root_Context__3")); //$NON-NLS-1$
        
        rootCtxText = new Text(container, SWT.BORDER);
        rootCtxText.addModifyListener(new ModifyListener(){
	        public void modifyText(ModifyEvent e){
	        	getContainer().updateButtons();
	        }
        });
        GridData gridData = new GridData();
        // The fixed width hint keeps the root context field from stretching, unlike the settings
        // file field, which fills horizontally.
        gridData.widthHint = 167;
        gridData.horizontalSpan = 2;
        rootCtxText.setLayoutData(gridData);
        // The empty label takes the first column, so the checkbox lines up under the input fields.
        new Label(container, SWT.NONE);

        groupButton = new Button(container, SWT.CHECK);
        groupButton.setText("Group data according to operation define");
    }
    
    /**
     * The wizard's canFinish also calls this check. Empty fields disable the page without a
     * message. A non-empty path is checked only for existence through java.io.File, so a relative
     * name such as "a.ini" is resolved against the process working directory.
     */
    public boolean canFlipToNextPage(){
    		String iniFileName = fileNameText.getText();
    		String rootCtxName = rootCtxText.getText();
    		if(iniFileName.length()==0||rootCtxName.length()==0)
    			return false;
    		File aFile = new File(iniFileName);
    		if(!aFile.exists()){
    			setMessage("Invalid settings file name ");
    			return false;
    		}
    		// Clearing the message removes an earlier "Invalid settings file name" once the path
    		// exists.
    		setMessage(null);
    		return true;
    }
    
    /**
     * FileDialog.open returns null when the user cancels, and in that case the current text is
     * kept.
     */
    final void setFileName(){
        FileDialog fileDlg = new FileDialog(getShell(),SWT.OPEN);
        String aFileName = fileDlg.open();
        if(aFileName == null) //avoid NPE
            return;
        this.fileNameText.setText(aFileName);
    }
    private void setSavePath(){
        DirectoryDialog dlg = new DirectoryDialog(getShell());
        String aFileName = dlg.open();
        if(aFileName == null) //avoid NPE
            return;
    }
    
    public String getSettingsFileName() {
        return fileNameText.getText();
    }
    
    public String getRootCtxName(){
    	return rootCtxText.getText();
    }
    public String getSavePath(){
    	return ""; //$NON-NLS-1$
    }
    public boolean getGroupDataByOp(){
        // Returns true when the checkbox is ticked.
        return groupButton.getSelection();
    }
}
