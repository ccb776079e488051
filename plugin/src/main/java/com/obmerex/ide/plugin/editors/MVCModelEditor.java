/*
 * Opens an MVC model file in a visual panel. createPartControl derives settingPath and targetPath
 * from the project settings, then supplies the MVC profile, the data dictionary, the function and
 * pattern settings and the external resources. It parses the edited file into trxNode, registers
 * the file and node with the editor listener and registers itself for content changes. Last, it
 * enables drag and drop onto the panel. Any failure is reported as an ERROR problem and hides the
 * panel, and in that case no drop target is installed.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.MVCVisualDropListener;
import com.obmerex.ide.editor.visualmvc.MVCVisualPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class MVCModelEditor extends TransactionEditor {
    private MVCVisualPanel trxPanel;
    /**
     * Keeps a reference to the drop target that setDropListener attaches to trxPanel.
     */
    private DropTarget target;

    public MVCModelEditor() {
        super();
        editorType = MVC;
        targetPath ="/WebContent";
        settingPath = "/WebContent/WEB-INF/server/htmlTrans";
    }

    public void createPartControl(Composite parent) {
        trxPanel = new MVCVisualPanel(parent, SWT.NONE);
        trxPanel.setProject(project);
        try {
            listener = new IDEEditorListener(this, project);
            trxPanel.setRootPath(project.getLocation().toString());
            // Ends in the HTML logic path; with web content path "WebContent", settings root
            // "WEB-INF/server" and logic path "htmlTrans", this gives
            // "WebContent/WEB-INF/server/htmlTrans", and targetPath becomes "/WebContent".
            settingPath = prjSettings.getWebContentPath() + "/" + prjSettings.getSettingsRootPath() + "/" + prjSettings.getHtmlLogicPath();
            targetPath = "/" + prjSettings.getWebContentPath() ;
            EditorProfile mvcProfile = IDEProfile.getEditorProfile(project, IDEConstance.MVC_PRF);
            trxPanel.setEditorProfile(mvcProfile);

            // get the db_tags
            XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
            trxPanel.setDataDictionary(node);
            trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));
            XMLNode patternnode = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);
            trxPanel.setPatternNode(patternnode);
            trxPanel.setPatternProfile(IDEProfile.getEditorProfile(project, IDEConstance.PATTERNPROFILES));
            
            //set external resource settings
            XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
            trxPanel.setExternResource(externResource);
            
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            FileEditorInput input = (FileEditorInput) getEditorInput();
            InputStream content = input.getFile().getContents();
            trxNode = (XMLNode) xmlLoader.loadXMLContent(content);
            trxPanel.setXMLContent(trxNode);
            trxPanel.setMvcFileName(relativeFilePath);
            FileEditorInput fi = (FileEditorInput) getEditorInput();
            // Tells the editor listener which workspace file this node belongs to; getEditorInput
            // returns the same input that was cast a few lines above.
            listener.addWorkingFile(fi.getFile(), trxNode);
            trxNode.addContentChangedListener(this, project, 0);
            // Runs only after every earlier step has succeeded, so a panel that failed to load
            // never accepts drops.
            setDropListener();
        } catch (Exception e) {
            reportProblem(BuildProblemObject.ERROR,"Exception: "+e.getMessage(),"","",e);
            // Hides the half-configured panel so that no partial content is shown.
            trxPanel.setVisible(false);
        }
    }
    
    /**
     * Accepts only LocalSelectionTransfer, that is, selections dragged within the workbench, as
     * copy or move operations, and lets MVCVisualDropListener handle the drops on trxPanel; it
     * must run after trxPanel exists because the drop target is attached to it.
     */
    private void setDropListener(){
    	Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer()};
    	target = new DropTarget(trxPanel, DND.DROP_COPY | DND.DROP_MOVE);
    	target.setTransfer(types);
    	target.addDropListener(new MVCVisualDropListener(trxPanel));		
    }
}
