/*
 * Generates MCI transaction runtime files for the selected files. initPath builds settingPath from
 * the web root, settings root and business logic path, and sets targetPath as its absolute form
 * under the project. run sets up one MCITransactionBuilder with that output path, the optional XML
 * encoding, several editor profiles and setting nodes, and a preference flag. It then builds each
 * selected file and refreshes the settings folder so that the output appears in the workspace.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.MCITransactionBuilder;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * The action to build MCI transactions.
 */
public class BuildMCITrxAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter {

    public BuildMCITrxAction() {
        super();
    }


    /**
     * @see IDEPluginAction#initPath()
     */
    public void initPath() {
        String mciRootPath = prjSettings.getWebContentPath(); 
        String mciSettingsRoot = prjSettings.getSettingsRootPath(); 
        String businessLogicPath = prjSettings.getBusinessLogicPath(); 

        relativePath = new StringBuffer("/").append(mciRootPath).toString(); //$NON-NLS-1$
        // With web root WebContent, settings root settings and business logic path logic,
        // settingPath is /WebContent/settings/logic.
        settingPath = new StringBuffer("/").append(mciRootPath) //$NON-NLS-1$
                .append("/").append(mciSettingsRoot).append("/") //$NON-NLS-1$ //$NON-NLS-2$ 
                .append(businessLogicPath).toString(); 
        targetPath = new StringBuffer().append(project.getLocation()).append(settingPath).toString();
    }

    public void run(IProgressMonitor monitor) {
    	// The project is checked before targetPath: a null project gets an error report, while an
    	// empty targetPath returns without any report.
    	if (project == null) {
    		reportProblem(2, Messages.getString("BuildMCITrxAction.Build_ECC_MCI_Transaction_error_1"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
    		return;
        }
        if ((targetPath == null) || (targetPath.length() == 0)) {
            return;
        }
        
        MCITransactionBuilder builder = new MCITransactionBuilder();
        builder.setOutputPath(targetPath);
        if (prjSettings.getSetXMLEncodeManually()) {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }        
        builder.setProblemReporter(this);
        builder.setProgressMonitor(monitor);

        // All profile and setting-node loads share one try block. The first one that throws skips
        // every later setter in it, including the preference flag; the error is reported, and the
        // build still goes ahead.
        try {
            builder.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(
                    project, IDEConstance.DATA_DICTIONARY_PRF));
            builder.setFlowEditorProfile(IDEProfile.getEditorProfile(project,
                    IDEConstance.SRV_FLOW_PRF));
            builder.setServiceEditorProfile(IDEProfile.getEditorProfile(
                    project, IDEConstance.SRV_SVC_PRF));

            builder.setDataDictionary(IDEContent.getSettingNode(project,
                    IDEConstance.DATA_DICTIONARY_FILE));
            builder.setFlow(IDEContent.getSettingNode(project,
                    IDEConstance.SRV_FLOW_FILE));
            builder.setHostSettings(IDEContent.getSettingNode(project,
                    IDEConstance.HOST_FILE));
            builder.setPackageType(IDEContent.getSettingNode(project,
                    IDEConstance.PKG_TYPE_FILE));
            builder.setStateMachineEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.STATE_MACHINE_PRF));
            // The state editor profile is the same service-flow profile that setFlowEditorProfile
            // received above.
            builder.setStateEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.SRV_FLOW_PRF));
            builder.setCommonStates(IDEContent.getSettingNode(project, IDEConstance.MCI_STATES__FILE));
            builder.setCommonStateMachine(IDEContent.getSettingNode(project, IDEConstance.MCI_STATE_MACHINE_FILE));
            // The flag is read from the plugin's preference store, and Eclipse returns false for a
            // boolean key that has no stored or default value.
            builder.setBuildStateMachineAsOperation(ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("buildStateMachineAsOperation")); //$NON-NLS-1$
            
        } catch (Exception e) {
        	reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(),  "", "", e); //$NON-NLS-1$ //$NON-NLS-2$ 
		}
        
        // This task is sized by the number of files, but each loop pass starts a new 10-unit task
        // for its own file.
        monitor.beginTask(Messages.getString("BuildMCITrxAction.Build_MCI_Transaction_runtime__!_3"), fileName.length);   //$NON-NLS-1$
        int i = 0;
        String trxCode,classify;
        XMLNode root;
        // fileName and relativeFilePath are matched by index; each file is built and then reported
        // as finished under its relative path.
        for (i = 0; i < fileName.length; i++) {
            monitor.beginTask(Messages.getString("BuildMCITrxAction.Build_MCI_Transaction__4") + relativeFilePath[i], 10); //$NON-NLS-1$
            builder.buildMCITransaction(fileName[i]);
            reportProblem(0, Messages.getString("BuildMCITrxAction.Build_ECC_MCI_Trx_finished_!_3"), relativeFilePath[i], "", null); //$NON-NLS-1$ //$NON-NLS-2$
            root = builder.loadXMLContent(fileName[i]);
            classify = root.getAttrValue("classify"); //$NON-NLS-1$
            trxCode = root.getAttrValue("trxCode"); //$NON-NLS-1$
        }
        
        try {
            // Only settingPath is refreshed, to infinite depth; refresh failures are printed to
            // standard output.
            project.getFolder(settingPath).refreshLocal(IResource.DEPTH_INFINITE,null);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
