/*
 * Modal SWT dialog that asks for an export destination folder. open builds the widgets, then runs
 * an event loop that returns only once the shell is disposed. The OK button sets confirm and the
 * Cancel button clears it, and both dispose the shell. A dispose listener copies the text field
 * into path. Callers read getConfirm and getPath after open returns.
 */
package com.obmerex.ide.plugin.views.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** 
 * Dialog 的封装类 
 */  
public class EMPExportDialog extends Dialog {

    /**
     * Destination text, typed by hand or filled by the Browse button.
     */
    Text text;

    protected Object result;  
  
    protected Shell shell;  
  
    /**
     * Empty until the shell is disposed, then holds whatever the text field contained, on cancel
     * as well.
     */
    private String path = "";
    
    /**
     * Stays false unless OK is pressed, so closing the window from its title bar counts as cancel.
     */
    boolean confirm = false;

    /** 
     * Create the dialog 
     *  
     * @param parent 
     * @param style 
     */  
    public EMPExportDialog(Shell parent, int style) {  
        super(parent, style);  
    }  
  
    /** 
     * Create the dialog 
     *  
     * @param parent 
     */  
    public EMPExportDialog(Shell parent) {  
        this(parent, 0);  
    }  
  
    /** 
     * Open the dialog 
     *  
     * @return the result 
     */  
    public Object open() {  
        createContents();  
        shell.open();  
        shell.layout();  
        Display display = getParent().getDisplay();  
        // Keeps dispatching UI events so the modal shell stays responsive; the loop ends when a
        // button or the window close disposes the shell.
        while (!shell.isDisposed()) {  
            if (!display.readAndDispatch()) {  
                display.sleep();  
            }  
        }  
        return result;  
    }  
  
    /** 
     * Create contents of the dialog 
     */  
    @SuppressWarnings("unused") 
    protected void createContents() {  
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);  
        
        shell.setLayout(new FillLayout());  
        shell.setSize(456, 172);  
        shell.setText("SWT Dialog");  
          
        // The composite has no layout, so the setBounds pixel positions below decide where each
        // widget sits.
        Composite composite = new Composite(shell, SWT.NONE);  
        
        Label selectDestanationLabel = new Label(composite, SWT.NONE);  
        selectDestanationLabel.setText("Select the export destination:");  
        selectDestanationLabel.setBounds(42, 38, 188, 20);  
          
        text = new Text(composite, SWT.BORDER);  
        text.setBounds(42, 76, 304, 25);
        
        Button browseButton = new Button(composite, SWT.NONE);  
        browseButton.addSelectionListener(new SelectionAdapter() {  
             public void widgetSelected(SelectionEvent e) {
                      DirectoryDialog dialog = new DirectoryDialog(shell,SWT.OPEN);
                      dialog.open();
                      // The field is filled from the dialog's filter path rather than from the
                      // value returned by open.
                      String name = dialog.getFilterPath();
                      text.setText(name);
                }
              });  
        browseButton.setText("Browse");  
        browseButton.setBounds(355, 74, 44, 23);  
        
        Button button = new Button(composite, SWT.NONE);  
        button.addSelectionListener(new SelectionAdapter() {  
             public void widgetSelected(SelectionEvent e) { 
                confirm = true;
                shell.dispose();  
                }  
         });  
        button.setText("确定");  
        button.setBounds(42, 107, 44, 23);  
          
        Button button_1 = new Button(composite, SWT.NONE);  
        button_1.addSelectionListener(new SelectionAdapter() {  
             public void widgetSelected(SelectionEvent e) {
                confirm =false;
                shell.dispose();  
                }  
         });  
        button_1.setText("取消");  
        button_1.setBounds(88, 107, 44, 23);
        
        // path is captured here so that it is set however the shell is closed.
        shell.addDisposeListener(new DisposeListener(){
        	public void widgetDisposed(DisposeEvent e){
        		path = text.getText();
        	}
        });

    }
    
    public boolean getConfirm(){
        return confirm;
    }
    
    public String getPath(){
        return path;
    }
}
