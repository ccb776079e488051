/*
 * A wizard page where the user builds a list of channel definitions, using three text fields,
 * Add/Delete/Update buttons and a three-column table. The channelDefs map, keyed by channel ID, is
 * kept in step with the table rows, and each row stores the same ChannelDefine as its data.
 * Selecting a row copies its values into the fields so Update can edit them. Add and Update apply
 * the same checks: a non-empty ID, no clash with another row's ID, and at least one context. The
 * wizard's Next button is enabled only while the table has rows, and getChannelSettings hands the
 * live map to callers.
 */
package com.obmerex.ide.reverse.engin;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ChannelSettingsPage extends WizardPage
{
   private Table table;
   private Text channelSessionCtxText;
   private Text channelCtxText;
   private Text channelIDText;
   
   /**
    * Channel ID to ChannelDefine. Every table row's data object is also stored here under its ID,
    * so add, update and delete must change both together.
    */
   private Hashtable channelDefs= new Hashtable();
   
    public ChannelSettingsPage(String pageName)
    {
        super(pageName);
    }

    public ChannelSettingsPage(String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }

    /* (non-Javadoc) 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite) 
     */ 
    public void createControl(Composite parent) 
    { 
        // Two-column grid: each label/text pair fills one row, then the button strip and the table
        // each span both columns.
        Composite container = new Composite(parent, SWT.NULL); 
        GridLayout gridLayout = new GridLayout(); 
        gridLayout.numColumns = 2;
        container.setLayout(gridLayout);
        setControl(container);        
        
        Label idLabel = new Label(container, SWT.NONE);
        idLabel.setText("Channel ID:");
        channelIDText = new Text(container,SWT.BORDER);
        channelIDText.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e)
            {
               
            }});
        channelIDText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label ctxLabel=new Label(container, SWT.NONE);
        ctxLabel.setText("ChannelContext:");
        channelCtxText=new Text(container,SWT.BORDER);
        channelCtxText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        
        Label sessionCtxLabel=new Label(container, SWT.NONE);
        sessionCtxLabel.setText("ChannelSessionContext:");
        channelSessionCtxText=new Text(container,SWT.BORDER);
        channelSessionCtxText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Button strip spans both grid columns and is pushed to the end edge, with one inner
        // column per button.
        Composite composite= new Composite(container,SWT.NONE);
        GridData gridData=new GridData(GridData.GRAB_HORIZONTAL|GridData.HORIZONTAL_ALIGN_END);
        gridData.horizontalSpan=2;
        composite.setLayoutData(gridData);
        GridLayout buttonLayout=new GridLayout();
        buttonLayout.numColumns=3;
        composite.setLayout(buttonLayout);
        
        Button addButton = new Button(composite,SWT.NONE);
        addButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                addChannelDefine();
            }});
        GridData addData=new GridData();
        addData.widthHint=80;
        addButton.setLayoutData(addData);
        addButton.setText("Add");
        
        Button deleteButton=new Button(composite,SWT.NONE);
        deleteButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                deleteChannelDefine();
            }});
        GridData deleteData=new GridData(GridData.HORIZONTAL_ALIGN_END);
        deleteData.widthHint=80;
        deleteButton.setLayoutData(deleteData);
        deleteButton.setText("Delete");
        
        Button updateButton=new Button(composite,SWT.NONE);
        updateButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                updateActivateItem();
            }});
        GridData updateData=new GridData(GridData.HORIZONTAL_ALIGN_END);
        updateData.widthHint=80;
        updateButton.setLayoutData(updateData);
        updateButton.setText("Update");
        
        // Selecting a row reloads the text fields from that row's ChannelDefine, which is what
        // updateActivateItem later edits.
        table= new Table(container,SWT.BORDER);
        table.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
               setActivateItem();
            }});
        GridData tableData=new GridData(GridData.FILL_BOTH);
        tableData.horizontalSpan=2;
        table.setLayoutData(tableData);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // Column order is ID, root context, session context, matching the text indices 0, 1 and 2
        // that add and update write.
        TableColumn idColumn=new TableColumn(table,SWT.NONE);
        idColumn.setWidth(100);
        idColumn.setText("Channel ID");
        TableColumn ctxColumn=new TableColumn(table,SWT.NONE);
        ctxColumn.setWidth(139);
        ctxColumn.setText("Channel Context");
        TableColumn sessionColumn=new TableColumn(table,SWT.NONE);
        sessionColumn.setWidth(150);
        sessionColumn.setText("Session context");
    } 
    
    /**
     * Next is allowed only after at least one channel exists. Add and delete call updateButtons so
     * the wizard checks this again.
     */
    public boolean canFlipToNextPage()
    {
        if (table.getItemCount()>0)
            return true;
        else
            return false;
    }
    /**
     * Exits unless exactly one row is selected, which also covers an empty selection, so there is
     * always a single definition to show.
     */
    final void setActivateItem()
    {
        TableItem[] items=table.getSelection();
        if (items==null||items.length!=1)
            return;
        ChannelDefine def=(ChannelDefine)items[0].getData();
        channelIDText.setText(def.channelID);
        channelCtxText.setText(def.rootContextName);
        channelSessionCtxText.setText(def.sessionContextName);
    }
    /**
     * Validates like addChannelDefine, but the duplicate check allows the selected row to keep its
     * own ID. For example, keeping "A" finds the row's own object and passes, while renaming "A"
     * to an existing "B" finds another object and is rejected.
     */
    private void updateActivateItem()
    {
        TableItem[] items=table.getSelection();
        if (items==null||items.length!=1)
            return;
        
        ChannelDefine def=(ChannelDefine)items[0].getData();
        String channelID=channelIDText.getText();
        String rootCtxName=channelCtxText.getText();
        String sessionCtxName=channelSessionCtxText.getText();
        if (channelID.length()==0)
        {
            MessageDialog.openInformation(getShell(),"Message","Please input proper channelID!");
            return;
        }
        ChannelDefine aDef=(ChannelDefine)channelDefs.get(channelID);
        if (aDef!=null&&aDef!=def)
        {
            MessageDialog.openInformation(getShell(),"Message","Duplicated channelID!");
            return; 
        }
        if (rootCtxName.length()==0&&sessionCtxName.length()==0)
        {
            MessageDialog.openInformation(getShell(),"Message","You should set at lease one context!");
            return; 
        }
        
        // The old key is removed before the new one is put, so a renamed row leaves no stale
        // entry. With an unchanged ID, remove then put simply replaces the value.
        channelDefs.remove(def.channelID);
        ChannelDefine newDef=new ChannelDefine(channelID,rootCtxName,sessionCtxName);
        channelDefs.put(channelID,newDef);
        // The one-argument setText writes column 0, the channel ID.
        items[0].setText(channelID);
        items[0].setText(1,rootCtxName);
        items[0].setText(2,sessionCtxName);
        // The row's data must point at the new object so later updates and deletes find the right
        // map key.
        items[0].setData(newDef);
    }
    /**
     * Rejects an empty ID, an ID already in the map, or both contexts empty. One context is
     * enough, so ID "C1" with root "ctx" and an empty session is accepted.
     */
    final void addChannelDefine()
    {
        String channelID=channelIDText.getText();
        String rootCtxName=channelCtxText.getText();
        String sessionCtxName=channelSessionCtxText.getText();
        if (channelID.length()==0)
        {
            MessageDialog.openInformation(getShell(),"Message","Please input proper channelID!");
            return;
        }
        if (channelDefs.get(channelID)!=null)
        {
            MessageDialog.openInformation(getShell(),"Message","Duplicated channelID!");
            return; 
        }
        if (rootCtxName.length()==0&&sessionCtxName.length()==0)
        {
            MessageDialog.openInformation(getShell(),"Message","You should set at lease one context!");
            return; 
        }
        
        ChannelDefine def=new ChannelDefine(channelID,rootCtxName,sessionCtxName);
        channelDefs.put(channelID,def);
        TableItem item=new TableItem(table,SWT.NONE);
        item.setText(channelID);
        item.setText(1,rootCtxName);
        item.setText(2,sessionCtxName);
        item.setData(def);
        
        // Refreshes Next, since the table may have just gone from zero rows to one.
        getContainer().updateButtons();
    }
    /**
     * Removes every selected row and its map entry. The key comes from each row's data rather than
     * the text field, so the map and table stay in step.
     */
    final void deleteChannelDefine()
    {
        TableItem[] items=table.getSelection();
        if (items==null||items.length==0)
            return;
        for(int i=0;i<items.length;i++)
        {
            ChannelDefine def=(ChannelDefine)items[i].getData();
            channelDefs.remove(def.channelID);
            items[i].dispose();
        }
        getContainer().updateButtons();
    }
    
    /**
     * Returns the map itself, not a copy, so later edits on this page show through to callers.
     */
    public Hashtable getChannelSettings()
    {
        return channelDefs;
    }
}
