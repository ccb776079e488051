/*
 * Builds the MCI project runtime through the project's BizGrpBuilder and then rewrites the
 * services section of the server settings. initPath derives relativePath from the web content
 * path, settingPath from the web root plus the settings root, and targetPath as the absolute form
 * of settingPath. run points the builder at that target and builds the project. It then maps
 * service elements that have an implementation class to fields in the services kColl and refreshes
 * the server folder.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BizGrpBuilder;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * The action to build the MCI project.
 */
public class BuildMCIProjectAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter {

    /**
     *  The constructor
     */
    public BuildMCIProjectAction() {
        
    }


    /**
     * @see IDEPluginAction#initPath()
     */
    public void initPath() {
        String webRootPath = prjSettings.getWebContentPath(); 
        String settingPathRoot = prjSettings.getSettingsRootPath();       
        relativePath = new StringBuffer("/").append(webRootPath).toString(); //$NON-NLS-1$
        // With web root WebContent and settings root settings, settingPath is
        // /WebContent/settings; unlike the transaction actions, no logic subfolder is appended.
        settingPath = new StringBuffer("/").append(webRootPath).append("/").append(settingPathRoot).toString(); //$NON-NLS-1$ //$NON-NLS-2$ 
        targetPath = new StringBuffer().append(project.getLocation()).append(settingPath).toString();
    }

    public void run(IProgressMonitor monitor) {
    	reportProblem(0, Messages.getString("BuildMCIProjectAction.build_MCI_Project......_1"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
        // An empty or null targetPath ends the run right after the start message, with no builder
        // call and no finish report.
        if ((targetPath == null) || (targetPath.length() == 0)) {
            return;
        }
        // The builder reads its settings from the project's business group (the first one).
        BizGrpBuilder bizGrpBuilder = BizGrpBuilder.getInstance(project, IDEContent.getDefaultBizGrpId(project));
        // The builder comes from getInstance rather than a constructor, and its output path,
        // encoding, reporter and monitor are set on each run before buildProject.
        bizGrpBuilder.setOutputPath(targetPath);
        if (prjSettings.getSetXMLEncodeManually()) {
            bizGrpBuilder.setXMLEncoding(prjSettings.getXMLEncoding());
        }        
        bizGrpBuilder.setProblemReporter(this);
        bizGrpBuilder.setProgressMonitor(monitor);
        
        monitor.beginTask(Messages.getString("BuildMCIProjectAction.Build_MCI_Project_runtime__!_3"), 10); //$NON-NLS-1$
        monitor.setTaskName(Messages.getString("BuildMCIProjectAction.Build_MCI_Project_runtime_4")); //$NON-NLS-1$
        bizGrpBuilder.buildProject();
        
        //setting service class path
        try{
            XMLNode ssettings = IDEContent.getSettingNode(project, IDEConstance.SRV_SETTINGS_FILE);
            EditorProfile serviceProfile = IDEProfile.getEditorProfile(project, IDEConstance.SRV_SVC_PRF);
            setServiceSettings(ssettings, serviceProfile);
        } catch (Exception e) {
        	reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(),  "", "", e); //$NON-NLS-1$ //$NON-NLS-2$ 
        }

        try {
            // DEPTH_ONE limits the refresh to the server folder and its direct children, unlike
            // the infinite-depth refreshes in the transaction actions.
            project.getFolder("WebContent/WEB-INF/server").refreshLocal(IResource.DEPTH_ONE, null); //$NON-NLS-1$
        } catch (Exception e) {
            System.out.println(e);
        }
        
        reportProblem(0, Messages.getString("BuildMCIProjectAction.build_MCI_Project_finished._4"), "", "", null);    //$NON-NLS-1$ //$NON-NLS-2$	
        
    }
    
    /**
     * Rebuilds the services kColl under settings/tags from the service editor profile. The
     * settings and tags kColl nodes must exist; otherwise a NullPointerException leaves this
     * method and is caught in run. Existing field entries are kept and updated, new element names
     * get new fields, and no field is removed.
     */
    private void setServiceSettings(XMLNode ssettings,EditorProfile serviceProfile){
        XMLNode settingNode = ssettings.findChildNode("kColl", "settings"); //$NON-NLS-1$ //$NON-NLS-2$
        XMLNode tagsNode = settingNode.findChildNode("kColl", "tags"); //$NON-NLS-1$ //$NON-NLS-2$
        XMLNode definesNode = tagsNode.findChildNode("kColl", "services"); //$NON-NLS-1$ //$NON-NLS-2$
        
        Vector catalogs = serviceProfile.getCagalogs();
        
        // Returning here, before anything is detached, leaves an existing services node untouched.
        if (catalogs == null) {
            return;
        }
        
        // An existing services node is detached here and appended again at the end, so it ends up
        // as the last child of tags; if none exists, a new kColl with id services is made.
        if (definesNode != null) {
            tagsNode.remove(definesNode);
        } else {
            definesNode = new XMLNode();
            definesNode.setNodeName("kColl"); //$NON-NLS-1$
            definesNode.setAttrValue("id", "services"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        try {
            ElementCatalog catalog;
            Element element;
            String path = ""; //$NON-NLS-1$
            XMLNode fieldNode;
            
            for (int i = 0; i < catalogs.size(); i++) {
                catalog = (ElementCatalog) catalogs.elementAt(i);
                
                for (int j = 0; j < catalog.getElements().size(); j++) {
                    element = (Element) catalog.getElements().elementAt(j);
                    
                    // Elements without an implementation class are skipped. Example: an element
                    // named transferSvc with implementation class a.b.TransferService yields or
                    // updates the field with id transferSvc and value a.b.TransferService; a later
                    // element with the same name overwrites that value.
                    if (element.getImplClass() != null) {
                        path = element.getElementName();
                        fieldNode = definesNode.findChildNode(path);
        
                        if (fieldNode == null) {
                            fieldNode = new XMLNode();
                            fieldNode.setNodeName("field"); //$NON-NLS-1$
                            fieldNode.setAttrValue("id", path); //$NON-NLS-1$
                            definesNode.add(fieldNode);
                        }
        
                        fieldNode.setAttrValue("value", element.getImplClass()); //$NON-NLS-1$
                    }
                }
            }
        } catch (Exception e) {
        	reportProblem(BuildProblemObject.MESSAGE, "Failed to set services Settings: " + e, "", "", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            e.printStackTrace();
        }
        
        // This runs after the catch, so the detached services node is put back even when the walk
        // failed.
        tagsNode.add(definesNode);
    }
}
