/*
 * A wizard with no pages of its own: getNextPage returns null and performFinish returns true. Its
 * real work happens in getXMLNode, which opens a CallBizPanel on the inherited xmlContentNode in a
 * modal dialog and blocks until the dialog closes. It then marks the node's non-text children as
 * hidden and returns the same node instance.
 */
package com.obmerex.emp.ide.callbiz;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.RefFileWizardPage;
import com.obmerex.ide.editor.visualmvc.SelectOpWizardPage;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CallBizWizard extends ECCIDEWizard {
    
    RefFileWizardPage pageBiz = null;
    SelectOpWizardPage pageOp = null;
    PrjViewXMLNode bizFile;
    String opId = "";
    
    /*
     * (non-Javadoc)
     * @see com.obmerex.ide.editor.wizard.ECCIDEWizard#isSelfWizard()
     */
    public boolean isSelfWizard() {
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see com.obmerex.ide.editor.wizard.ECCIDEWizard#performFinish()
     */
    public boolean performFinish() {
        //操作创建向导，直接返回true
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    public IWizardPage getNextPage(IWizardPage page) {
        return null;
    }

    /**
     * @return
     */
    public XMLNode getXMLNode() {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();        
        // The dialog's parent is the shell of the active workbench part.
        final Shell dialog = new Shell(page.getActivePart().getSite().getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        dialog.setLayout(new FillLayout());
        editingXMLContent.add(xmlContentNode);
        final CallBizPanel callBizPanel = new CallBizPanel(dialog, SWT.NONE,project, xmlContentNode);
        // Saving on dispose puts the operation and mappings into xmlContentNode before the loop
        // below ends and the children are processed.
        callBizPanel.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e) {
                callBizPanel.saveTree();
            }
        });
        dialog.open();
        Display display = dialog.getDisplay();
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        //将所有非文本子节点设为不可见
        for (int i = 0; i < xmlContentNode.getChilds().size(); i++) {
            XMLNode child = (XMLNode) xmlContentNode.getChilds().elementAt(i);
            if (!"#text".equals(child.getNodeName())) {
                // For children named "#text", "data" and "data", only the two "data" nodes get
                // visible="false".
                child.setAttrValue("visible", "false");
            }
        }
        return xmlContentNode;
    }
}
