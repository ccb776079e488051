/*
 * Supplies the drop-down choices for a property: the ids of the "operation" elements in the
 * business component file. That file is the one named by the "bizId" attribute on the grandparent
 * of the edited node. It is looked up in the project of the file open in the active editor, then
 * loaded with XMLLoader and scanned. Null is returned when any step fails.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * <p>
 * Title: SelectOpEditor.java
 * </p>
 * <p>
 * Description: 加载构件中的事务列表
 * </p>
 */
public class SelectOpEditor extends PropertyEditorSuport {

    /**
     * @see PropertyEditorSuport#getTags()
     */
    public String[] getTags() {
        try {
            // 当前的属性
            XMLNode node = (XMLNode) wrapper.getWrappedObject();
            // 根据当前编辑窗口，获得文件
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // The active editor's file is used only to find the project to search.
            IFile file = ((FileEditorInput) page.getActiveEditor().getEditorInput()).getFile();
            IProject project = file.getProject();
            // 查找关联的业务构件文件
            IFile bizFile = IDEContent.getFile(project, null, node.getParent().getParent()
                    .getAttrValue("bizId"), "biz");
            // 加载构件文件
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            // The registered object maker makes the loader return an XMLNode tree.
            XMLNode bizNode = (XMLNode) xmlLoader.loadXMLFile(bizFile.getLocation().toOSString());

            // 读取构件中的事务列表
            Vector<String> result = new Vector<String>();
            // Only direct children named "operation" count, in document order. Repeated ids are
            // kept as they are.
            for (int i = 0; i < bizNode.getChilds().size(); i++) {
                XMLNode flowNode = (XMLNode) bizNode.getChilds().elementAt(i);
                if ("operation".equals(flowNode.getNodeName())) {
                    result.add(flowNode.getAttrValue("id"));
                }
            }
            // 组装结果
            String[] ss = new String[result.size()];
            // Copies the collected ids into the array that getTags returns.
            for (int i = 0; i < result.size(); i++) {
                ss[i] = result.elementAt(i).toString();
            }
            return ss;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when any step above throws, for example when there is no "bizId" or no matching
        // file.
        return null;
    }
}
