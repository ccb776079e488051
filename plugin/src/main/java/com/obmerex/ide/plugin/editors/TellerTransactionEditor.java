/*
 * Builds the teller-transaction editor around a TellerTrxMainPanel. When the part control is
 * created, the editor loads the project's setting XML nodes and editor profiles into the panel. It
 * then parses the edited file into an XMLNode tree, hands that tree to the panel, and registers
 * itself for change notices on it. Any load failure is reported as a build problem instead of
 * being thrown. createPartControl must run before setFocus, because only createPartControl assigns
 * the panel.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.TellerTrxMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

public class TellerTransactionEditor extends TransactionEditor
{
    /**
     * Null until createPartControl assigns it; setFocus dereferences it.
     */
    private TellerTrxMainPanel trxPanel;

    public TellerTransactionEditor()
    {
        super();
        editorType = TELLER_TRX;
        targetPath = "/WebContent/tellerClient/operations";
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#createPartControl(Composite)
     */
    @Override
    public void createPartControl(Composite paParent)
    {
        trxPanel = new TellerTrxMainPanel(paParent, SWT.NONE);
        // Created after the panel exists, using the inherited project field.
        listener = new IDEEditorListener(this, project);
        trxPanel.setProblemReporter(this);
        try
        {
            // The panel receives all dictionary, profile and definition data before its XML
            // content is set further down.
            EditorProfile s = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
            trxPanel.setDataDictionaryEditorProfile(s);
            XMLNode dataDict = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
            trxPanel.setDataDictionary(dataDict);
            XMLNode td = IDEContent.getSettingNode(project, IDEConstance.CLT_TASK_FILE);
            trxPanel.setTaskNode(td);
            XMLNode fDef = IDEContent.getSettingNode(project, IDEConstance.CLT_FUNCTION_FILE);
            trxPanel.setFunctionNode(fDef);
            trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));
            XMLNode sp = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);
            trxPanel.setPatternNode(sp);
            trxPanel.setPatternProfile(IDEProfile.getEditorProfile(project, IDEConstance.PATTERNPROFILES));
            trxPanel.setFlowEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.CLT_FLOW_PRF));
            trxPanel.setCommonFlowNode(IDEContent.getSettingNode(project, IDEConstance.CLT_FLOW_FILE));
            trxPanel.setViewEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.VIEW_PRF));
            trxPanel.setTaskPropertyProfile(IDEProfile.getEditorProfile(project, IDEConstance.CLT_TASK_PRF));
            trxPanel.setReceiptEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.RECEIPT_PRF));
            trxPanel.setMSRDefNode(IDEContent.getSettingNode(project, IDEConstance.MSR_DEF_FILE));
            trxPanel.setPassbookDefNode(IDEContent.getSettingNode(project, IDEConstance.PASSBOOK_DEF_FILE));
            trxPanel.setRootPath(project.getLocation().toString());
            trxPanel.setStateMachineEditorProfile(IDEProfile.getEditorProfile(
                    project, IDEConstance.STATE_MACHINE_PRF));
            // The state editor reuses the same flow profile that was given to the flow editor
            // above.
            trxPanel.setStateEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.CLT_FLOW_PRF));
            XMLNode pkgNode = IDEContent.getSettingNode(project, IDEConstance.PKG_TYPE_FILE);
            trxPanel.setPackageTypeNode(pkgNode);
            XMLNode cs = IDEContent.getSettingNode(project, IDEConstance.CLT_STATES_FILE);
            // Only the common states node is checked here; every other setting node goes to the
            // panel as returned, even if it is null.
            if (cs == null)
            {
                throw new Exception("Failed to load teller common states XML file!");
            }
            trxPanel.setCommonStates(cs);
            trxPanel.setCommonStateMachine(IDEContent.getSettingNode(project, IDEConstance.CLT_STATE_MACHINE_FILE));
            XMLLoader xl = new XMLLoader();
            // This object maker lets the loaded content be cast to XMLNode below.
            xl.addObjectMaker(new XMLElementObjectMaker());
            // The cast assumes the editor was opened on a workspace file.
            FileEditorInput input = (FileEditorInput) getEditorInput();
            if (input == null)
            {
                throw new Exception("Failed to get the editor input!");
            }
            InputStream is = input.getFile().getContents();
            if (is == null)
            {
                throw new Exception("Failed to load file content!");
            }
            trxNode = (XMLNode) xl.loadXMLContent(is);
            trxPanel.setXMLContent(trxNode);
            // Registered only after the panel holds the tree, so later edits notify this editor.
            trxNode.addContentChangedListener(this, project, 0);
        }
        catch (Exception e)
        {
            // For example, a missing input yields "Exception: java.lang.Exception: Failed to get
            // the editor input!".
            String desc = new StringBuffer("Exception: ").append(e).toString();
            // Every step after the failing one is skipped, so the panel may be left only partly
            // configured.
            reportProblem(BuildProblemObject.ERROR, desc, "", "", e);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#setFocus()
     */
    @Override
    public void setFocus()
    {
        // Focus handling is delegated entirely to the panel.
        trxPanel.editorFocusGained();
    }
}
