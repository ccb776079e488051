/*
 * Wizard that asks the user to pick a business component file and writes that component's
 * "trxCode" into the "bizId" attribute of the content node. getXMLNode works out the group folder,
 * adds one RefFileWizardPage and opens the dialog itself. On Finish, performFinish stores the
 * page's selection in bizFile, and getXMLNode then loads that file and reads it. The wizard
 * returns null on Cancel or on any error.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.RefFileWizardPage;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * <p>
 * Title: SelectBizWizard.java
 * </p>
 * <p>
 * Description: 选择业务构件
 * </p>
 */
public class SelectBizWizard extends ECCIDEWizard {

    /**
     * Created in getXMLNode and read by performFinish.
     */
    RefFileWizardPage pageBiz = null;

    /**
     * Filled by performFinish while the dialog is open, and used after dialog.open returns.
     */
    PrjViewXMLNode bizFile;

    // 业务构件所在的组, 默认根据当前编辑的文件获取
    public String factory = null;

    /* (non-Javadoc)
     * @see com.obmerex.ide.editor.wizard.ECCIDEWizard#getXMLNode()
     */
    public XMLNode getXMLNode() {
        try {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IFile file = null;
            try {
                // Stays null when there is no active editor or its input is not a file. Any later
                // use then throws, and the outer catch returns null.
                file = ((FileEditorInput) page.getActiveEditor().getEditorInput()).getFile();
            } catch (Exception e) {
            }
            // A factory set before this call is kept, and the group is derived only when none was
            // given.
            if (factory == null) {
                try {
                    // 从mvc文件中提取业务构件的组名
                    factory = IDEContent.getBizGroupIdFromMVCFile(file.getProject(), file.getProjectRelativePath()
                            .toString());
                } catch (Exception e) {
                    // 提取失败时，根据mvc文件路径获取组名
                    factory = IDEContent.getGroupId(file.getProjectRelativePath().toString());
                }
            }
            // The project field is filled from the edited file only when it was not already set.
            if (project == null) {
                project = file.getProject();
            }
            // For example, the factory "loan" gives the folder designFiles/bizs/loan.
            IFolder folder = project.getFolder(new StringBuffer("designFiles/bizs/").append(factory).toString());
            // 选择构件
            pageBiz = new RefFileWizardPage("选择业务构件", "选择关联的业务构件", null, folder, "biz");
            this.addPage(pageBiz);
            // 打开对话框，获得返回结果
            WizardDialog dialog = new WizardDialog(this.getShell(), this);
            // Blocks until the dialog closes. On Finish, performFinish has already stored bizFile.
            int retValue = dialog.open();
            if (retValue != Window.OK) {
                return null;
            }
            file = (IFile) bizFile.obj;
            // loadXMLFile returns null on failure. The next getAttrValue call then throws, and the
            // outer catch returns null.
            XMLNode bizNode = loadXMLFile(file);
            // 设置属性
            xmlContentNode.setAttrValue("bizId", bizNode.getAttrValue("trxCode"));
            return xmlContentNode;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isSelfWizard() {
        return true;
    }

    /**
     * Returning false while the page has no selection keeps the dialog open.
     */
    public boolean performFinish() {
        bizFile = pageBiz.getResult();
        if (bizFile == null) {
            return false;
        }
        return true;
    }

    /**
     * Returning null means there is no page after the current one.
     */
    public IWizardPage getNextPage(IWizardPage apage) {

        return null;
    }

    /**
     * 加载XML文件
     * 
     * @param file
     *            文件
     * @return 加载失败时返回null
     */
    private XMLNode loadXMLFile(IFile file) {
        try {
            XMLLoader xmlLoader = new XMLLoader();
            // The object maker is registered so that the loader builds XMLNode objects, which
            // makes the cast below valid.
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file.getLocation().toOSString());
            return node;
        } catch (Exception e) {
            return null;
        }
    }
}
