/*
 * Shows a modal window with one tab holding a TrxDataPanel and returns the data the user picks
 * there. Callers set the optional data list, data dictionary and channel settings before open(),
 * because open() reads them only while it builds the window. open() then sizes and places the
 * shell, runs its own event loop until the shell is disposed, and returns the shared result field.
 * That field holds the panel's selection after OK, or null after Cancel.
 */
package com.obmerex.ide.editor.transaction;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.Messages;
import com.obmerex.ide.editor.data.TrxDataPanel;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DataSelectDialog extends Dialog
{
    /**
     * Optional data list; when non-null, open() sets it as the children of a temporary node and
     * hands that node to the panel.
     */
    private Vector mciDatas = null;

    TrxDataPanel trxDataPanel;

    private XMLNode dataDictionary;

    private XMLNode channelSettings;

    /**
     * Starts null and is written only by the OK and Cancel handlers; open() returns it once the
     * event loop ends.
     */
    Object result;

    /**
     * Created anew on each open() call and closed by dispose().
     */
    private Shell shell;

    public DataSelectDialog(Shell parent, int style)
    {
        super(parent, style);
    }

    public void setDatas(Vector datas)
    {
        mciDatas = datas;
    }

    public void setChannelSettings(XMLNode settings)
    {
        this.channelSettings = settings;
    }

    public void setDataDictionary(XMLNode dictionary)
    {
        this.dataDictionary = dictionary;
    }

    /**
     * Blocks the caller until a button or the window's close box disposes the shell. Closing
     * through the close box sets no value, so the result is whatever the field already held.
     */
    public Object open()
    {
        Shell parent = getParent();
        shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.CLOSE
                | SWT.APPLICATION_MODAL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        shell.setLayout(gridLayout);
        shell.setText(Messages.getString("DataSelectDialog.Data_select_1")); //$NON-NLS-1$

        TabFolder tabFolder = new TabFolder(shell, SWT.NULL);
        GridData tabFolderGridData = new GridData(GridData.FILL_BOTH);
        tabFolderGridData.horizontalSpan = 2;
        tabFolder.setLayoutData(tabFolderGridData);
        TabItem datasTabItem = new TabItem(tabFolder, SWT.NULL);
        datasTabItem.setText(Messages.getString("Trx_Data")); //$NON-NLS-1$

        // The dictionary and channel settings are passed on only if they were set; otherwise the
        // panel keeps its own defaults.
        trxDataPanel = new TrxDataPanel(tabFolder, SWT.NULL, true);
        datasTabItem.setControl(trxDataPanel);
        if (dataDictionary != null)
        {
            trxDataPanel.setDataDictionary(dataDictionary);
        }
        if (channelSettings != null)
        {
            trxDataPanel.setChannelSettings(channelSettings);
        }

        Composite buttonComposite = new Composite(shell, SWT.NULL);
        GridData buttonCompositeData = new GridData(
                GridData.HORIZONTAL_ALIGN_END);
        buttonCompositeData.horizontalSpan = 2;
        buttonComposite.setLayoutData(buttonCompositeData);
        GridLayout buttonCompositeLayout = new GridLayout();
        buttonCompositeLayout.numColumns = 2;
        buttonComposite.setLayout(buttonCompositeLayout);

        Button button_1 = new Button(buttonComposite, SWT.NULL);
        GridData button_1_data = new GridData();
        button_1_data.widthHint = 90;
        button_1.setLayoutData(button_1_data);
        button_1.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Reads the panel's selection before the shell is disposed, because disposing ends
                // the loop in open(), which then returns this value.
                Vector retValues = trxDataPanel.getSelectedDatasX();
                result = retValues;
                dispose();
            }
        });
        button_1.setText(Messages.getString("DataSelectDialog.OK_6")); //$NON-NLS-1$

        Button button_2 = new Button(buttonComposite, SWT.NULL);
        GridData button_2_data = new GridData();
        button_2_data.widthHint = 90;
        button_2.setLayoutData(button_2_data);
        button_2.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                result = null;
                dispose();
            }
        });
        button_2.setText(Messages.getString("DataSelectDialog.Cancel_7")); //$NON-NLS-1$

        if (dataDictionary != null)
        {
            trxDataPanel.setDataDictionary(dataDictionary);
        }

        if (mciDatas != null)
        {
            // The panel takes a single XMLNode, so the list becomes the children of a temporary
            // node, and showIcollFlag is cleared before the node is set.
            XMLNode aNode = new XMLNode("tmpDatasNode");
            aNode.setChilds(mciDatas);
            trxDataPanel.showIcollFlag = false;
            trxDataPanel.setDataXMLNode(aNode);
        }

        // Fixes the window at 600x400, centered horizontally and a third of the way down. On a
        // 1920x1080 display, x = (1920-600)/2 = 660 and y = (1080-400)/3 = 226.
        Rectangle rect = shell.getDisplay().getBounds();
        rect.x = (rect.width - 600) / 2;
        rect.y = (rect.height - 400) / 3;
        rect.width = 600;
        rect.height = 400;
        shell.setBounds(rect);

        shell.open();
        Display display = parent.getDisplay();

        // Local event loop; it keeps dispatching events until one of the button handlers disposes
        // the shell.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Requires open() to have created the shell first.
     */
    public void dispose()
    {
        shell.dispose();
    }
}
