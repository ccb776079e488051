/*
 * Shows receipt definitions in a modal, resizable window and returns the receipt id the user
 * chooses. setReceiptDefNode must be called before open, which builds the shell, fills the panel
 * and blocks in its own event loop until a button disposes the shell. OK returns the panel's
 * selected id, and Cancel returns null.
 */
package com.obmerex.ide.editor.client.teller;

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

public class ReceiptSelectDialog extends Dialog
{
  /**
   * Set by the button handlers before the shell closes, and returned by open. Closing the window
   * from its frame leaves it unchanged, which is null on a first open.
   */
  Object result;
  private com.obmerex.ide.editor.XMLNode receiptDefNode;
  ReceiptSelectPanel receiptPanel;
  private Shell shell;

  public ReceiptSelectDialog(Shell parent, int style)
  {
    super(parent, style);

  }

  public ReceiptSelectDialog(Shell parent)
  {
    this(parent, 0);
  }

  public Object open()
  {
    Shell parent = getParent();
    shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
    GridLayout gridLayout = new GridLayout();
    shell.setLayout(gridLayout);
    shell.setText(Messages.getString("ReceiptSelectDialog.title"));

    GridData gridData;
    receiptPanel = new ReceiptSelectPanel(shell, SWT.NONE);
    gridData = new GridData(GridData.FILL_BOTH);
    receiptPanel.setLayoutData(gridData);
    receiptPanel.setXMLContent(receiptDefNode);

    Composite composite = new Composite(shell, SWT.NONE);
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
    composite.setLayoutData(gridData);
    gridLayout = new GridLayout();
    gridLayout.makeColumnsEqualWidth = true;
    gridLayout.numColumns = 2;
    composite.setLayout(gridLayout);

    Button okButton = new Button(composite, SWT.NONE);
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
    gridData.widthHint = 80;
    okButton.setLayoutData(gridData);
    okButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        result = receiptPanel.getSelectedReceiptId();
        dispose();
      }
    });
    okButton.setText(Messages.getString("DataDictionarySelectDialog._____OK______2")); //$NON-NLS-1$
    Button cancelButton = new Button(composite, SWT.NONE);
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
    gridData.widthHint = 80;
    cancelButton.setLayoutData(gridData);
    cancelButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        result = null;
        dispose();
      }
    });
    cancelButton.setText(Messages.getString("DataDictionarySelectDialog.___Cancel____3")); //$NON-NLS-1$

    // The window is 400 by 300, centred horizontally and placed a third of the way down the free
    // height; on a 1920 by 1080 display x is 760 and y is 260.
    Rectangle rect = shell.getDisplay().getBounds();
    //设置大小
    rect.x = (rect.width-400)/2;
    rect.y = (rect.height-300)/3;
    rect.width = 400;
    rect.height =300;
    shell.setBounds(rect);

    shell.open();
    Display display = parent.getDisplay();
    // open blocks here, dispatching events until the OK or Cancel handler disposes the shell.
    while (!shell.isDisposed())
    {
      if (!display.readAndDispatch())
        display.sleep();
    }
    return result;

  }

  /**
   * Disposing the shell ends the event loop in open, which then returns the result.
   */
  public void dispose()
  {
    shell.dispose();
  }

  public void setReceiptDefNode(com.obmerex.ide.editor.XMLNode receiptDefNode)
  {
    this.receiptDefNode = receiptDefNode;
  }
}
