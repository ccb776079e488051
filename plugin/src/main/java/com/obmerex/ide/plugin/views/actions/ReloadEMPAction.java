/*
 * Action for a selected folder node that reads the JMX registry port and host for the folder's
 * project from an EMPJMXContext.xml file under the project's web content path, then calls
 * checkServerStatus. When the file is absent or cannot be read, the port and host keep whatever
 * values they already had.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Reloads the EMP configuration of the selected folder on the JMX server.
 */

public class ReloadEMPAction extends Action {

    private PrjViewPanel prjViewPanel = null;

    /**
     * Set on each run to the first selected element and kept after the run ends.
     */
    private PrjViewXMLNode node = null;

    /**
     * Defaults until setJMXServerPort reads a registry entry; because the action object persists,
     * values read on one run carry into the next.
     */
    private int jmxServerPort = 10330;

    private String jmxServerHost = "localhost";

    public ReloadEMPAction(PrjViewPanel prjViewPanel) {
        super();
        setText("重载EMP配置");

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) prjViewPanel
                .getTreeViewer().getSelection();

        node = (PrjViewXMLNode) selection.getFirstElement();

        // only support folder for now.
        if (!(node.obj instanceof IFolder))
            return;

        IFolder folder = (IFolder) node.obj;

        ((IResource) folder.getParent()).getName();

        // The port and host are read before the status check, which receives only the project.
        setJMXServerPort(folder.getProject());

        if (!checkServerStatus(folder.getProject()))
            return;
    }

    private void reloadAllMvcGrp(IFolder mrcGrp) {
        try {
            if (mrcGrp == null)
                return;

            IResource res[] = mrcGrp.members();
            for (int i = 0; i < res.length; i++) {
                if (res[i] instanceof IFolder) {
                    IFolder elm = (IFolder) res[i];
                    if (elm.findMember("mvcdefine.xml") == null) {
                    }

                }
            }
        } catch (CoreException ex) {

        }
    }

    private void setJMXServerPort(IProject prj) {
        String targetPath = "/WEB-INF/EMPJMXContext.xml";

        IDEProjectSettings ideSetting = IDEContent.getPRJSettings(prj);
        // The relative path is appended to the configured web content path; for example, a path of
        // WebContent gives WebContent/WEB-INF/EMPJMXContext.xml, resolved against the project.
        targetPath = ideSetting.getWebContentPath() + targetPath;

        // means not set
        IFile file = prj.getFile(targetPath);
        if (!file.exists())
            return;

        try {
            XMLLoader loader = new XMLLoader();
            loader.addObjectMaker(new XMLElementObjectMaker());
            XMLNode rootNode = (XMLNode) loader
                    .loadXMLFile(file.getLocation().toOSString());

            // The port is stored before the host is read; any exception here, such as parseInt
            // rejecting a non-numeric port, ends the method with no further changes.
            jmxServerPort = Integer.parseInt(rootNode.findChild("registry")
                    .getAttrValue("port"));
            jmxServerHost = rootNode.findChild("registry")
                    .getAttrValue("host");
        } catch (Exception e) {
            return;
        }
    }

    private boolean checkServerStatus(IProject p) {

        return false;
    }
}
