/*
 * Property editor that lets the user pick a business component file (.biz) from a project tree and
 * returns the file name without its extension. getCustomEditor roots the tree at
 * designFiles/bizs/<group>, where the group comes from the MVC file open in the owning
 * UIFlowPanel. getValue reads the tree selection afterwards, so it relies on getCustomEditor
 * having been called first.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.plugin.views.PrjViewTreePanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Title: SelectBizEditor.java
 * </p>
 * <p>
 * Description: 选择业务构件编辑器
 * </p>
 */
public class SelectBizEditor extends PropertyEditorSuport {

    /**
     * Created in getCustomEditor and read in getValue.
     */
    PrjViewTreePanel treePanel;

    /**
     * @see PropertyEditorSuport#isCustomEditor()
     */
    public boolean isCustomEditor() {

        return true;
    }

    /**
     * @see PropertyEditorSuport#getCustomEditor(Composite)
     */
    public Composite getCustomEditor(Composite parent) {
        treePanel = new PrjViewTreePanel(parent, SWT.NONE, true);
        // 过滤biz文件
        UIFlowPanel mvcPanel = (UIFlowPanel) wrapper.getWrapperOwner();
        IProject project = mvcPanel.getProject();
        String grpId = IDEContent.getBizGroupIdFromMVCFile(project, mvcPanel.mvcFileName);
        IFolder folder = project.getFolder(new StringBuffer("designFiles/bizs/").append(grpId).toString());
        // The filter is added before setInput, so that only files with the "biz" extension appear
        // in the tree.
        treePanel.addNodeFilter(new String[] { "biz" });
        treePanel.setInput(folder);
        return treePanel;
    }

    /**
     * @see PropertyEditorSuport#getValue()
     */
    public Object getValue() {
        try {
            StructuredSelection select = (StructuredSelection) treePanel.getTreeViewer().getSelection();
            PrjViewXMLNode node = (PrjViewXMLNode) select.getFirstElement();
            IFile file = (IFile) node.obj;
            // Cuts the last four characters, ".biz", off the name, so "loan.biz" becomes "loan".
            return file.getName().substring(0, file.getName().length() - 4);
        } catch (Exception e) {
            // Any failure, such as an empty selection or a tree that was never built, falls back
            // to the value held by the base class.
            return super.getValue();
        }
    }
}
