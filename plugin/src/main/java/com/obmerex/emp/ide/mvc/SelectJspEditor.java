/*
 * Property editor for choosing a page file from the MVC group folder. The value it returns is a
 * path relative to that folder, and it always ends in a page extension. getCustomEditor shows the
 * tree of designFiles/mvcs/<group> filtered to page-related extensions. getValue later reads the
 * selection and builds the relative name, so getCustomEditor has to run first.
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
 * Title: SelectJspEditor.java
 * </p>
 * <p>
 * Description: 选择jsp文件
 * </p>
 */
public class SelectJspEditor extends PropertyEditorSuport {

    PrjViewTreePanel treePanel;
    /* (non-Javadoc)
     * @see com.obmerex.ide.editor.PropertyEditorSuport#isCustomEditor()
     */
    public boolean isCustomEditor() {

        return true;
    }

    /* (non-Javadoc)
     * @see com.obmerex.ide.editor.PropertyEditorSuport#getCustomEditor(org.eclipse.swt.widgets.Composite)
     */
    public Composite getCustomEditor(Composite parent) {
        treePanel = new PrjViewTreePanel(parent, SWT.NONE, true);
        // 过滤页面文件
        UIFlowPanel mvcPanel = (UIFlowPanel) wrapper.getWrapperOwner();
        IProject project = mvcPanel.getProject();
        // The group comes from the name of the MVC file being edited. It selects the folder the
        // tree starts from.
        String grpId = IDEContent.getGroupId(mvcPanel.mvcFileName);
        IFolder folder = project.getFolder(new StringBuffer("designFiles/mvcs/").append(grpId).toString());
        // Design files (.grd) are listed next to the page files; getValue maps them to a .jsp
        // name.
        treePanel.addNodeFilter(new String[]{"jsp", "grd","htm","html"});
        treePanel.setInput(folder);
        return treePanel;
    }

    /* (non-Javadoc)
     * @see com.obmerex.ide.editor.PropertyEditorSuport#getValue()
     */
    public Object getValue() {
        try {
            StructuredSelection select = (StructuredSelection) treePanel.getTreeViewer().getSelection();
            PrjViewXMLNode node = (PrjViewXMLNode) select.getFirstElement();
            IFile file = (IFile) node.obj;
            String jspName = file.getLocation().toString();
            String mvcGroupId = IDEContent.getGroupId(file.getLocation().toOSString());
            // This becomes a marker such as "designFiles/mvcs/loan/". Everything up to and
            // including its first occurrence in the full path is cut off, so
            // ".../designFiles/mvcs/loan/sub/a.grd" becomes "sub/a.grd".
            mvcGroupId = new StringBuffer("designFiles/mvcs/").append(mvcGroupId).append("/").toString();
            // 去除组目录及之前的路径
            jspName = jspName.substring(jspName.indexOf(mvcGroupId)+mvcGroupId.length());
			// A name that does not end in .jsp, .htm or .html has its last extension replaced:
			// "sub/a.grd" becomes "sub/a.jsp".
			String designFile = "";
			// 如果不是页面文件，处理文件名内容
			if (!jspName.endsWith(".jsp") && !jspName.endsWith(".htm") && !jspName.endsWith(".html")) {
				// 页面设计文件名称
				designFile = jspName;
				// 对应的jsp文件名
				jspName = new StringBuffer(jspName.substring(0, jspName.lastIndexOf(".")))
						.append(".jsp").toString();
			}
            return jspName;
        } catch (Exception e) {
            // Any failure, such as an empty selection or a path without the marker, falls back to
            // the base class value.
            return super.getValue();
        }
    }
}
