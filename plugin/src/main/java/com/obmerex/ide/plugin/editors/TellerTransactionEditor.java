package com.obmerex.ide.plugin.editors;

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

/**
 * Editor for teller transaction files, built on a TellerTrxMainPanel that is loaded with project
 * settings and the file's XML.
 */
public class TellerTransactionEditor extends TransactionEditor
{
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
        // The panel is created before the try block, so setFocus has a panel even when loading
        // below fails.
        trxPanel = new TellerTrxMainPanel(paParent, SWT.NONE);
        listener = new IDEEditorListener(this, project);
        trxPanel.setProblemReporter(this);
        // Any failure below is reported as an error instead of being thrown. Setters already run
        // stay applied, and the remaining steps are skipped.
        try
        {
            EditorProfile s = IDEProfile.getEditorProfile(project, 1);
            trxPanel.setDataDictionaryEditorProfile(s);
            XMLNode dataDict = IDEContent.getSettingNode(project, 0);
            trxPanel.setDataDictionary(dataDict);
            XMLNode td = IDEContent.getSettingNode(project, 18);
            trxPanel.setTaskNode(td);
            XMLNode fDef = IDEContent.getSettingNode(project, 16);
            trxPanel.setFunctionNode(fDef);
            trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, 16));
            XMLNode sp = IDEContent.getSettingNode(project, 15);
            trxPanel.setPatternNode(sp);
            trxPanel.setPatternProfile(IDEProfile.getEditorProfile(project, 15));
            trxPanel.setFlowEditorProfile(IDEProfile.getEditorProfile(project, 9));
            trxPanel.setCommonFlowNode(IDEContent.getSettingNode(project, 10));
            trxPanel.setViewEditorProfile(IDEProfile.getEditorProfile(project, 10));
            trxPanel.setTaskPropertyProfile(IDEProfile.getEditorProfile(project, 18));
            trxPanel.setReceiptEditorProfile(IDEProfile.getEditorProfile(project, 11));
            trxPanel.setMSRDefNode(IDEContent.getSettingNode(project, 32));
            trxPanel.setPassbookDefNode(IDEContent.getSettingNode(project, 31));
            trxPanel.setRootPath(project.getLocation().toString());
            trxPanel.setStateMachineEditorProfile(IDEProfile.getEditorProfile(
                    project, 23));
            trxPanel.setStateEditorProfile(IDEProfile.getEditorProfile(project, 9));
            XMLNode pkgNode = IDEContent.getSettingNode(project, 14);
            trxPanel.setPackageTypeNode(pkgNode);
            XMLNode cs = IDEContent.getSettingNode(project, 24);
            // Missing common states stop loading here, so the file content is never read into the
            // panel.
            if (cs == null)
            {
                throw new Exception("Failed to load teller common states XML file!");
            }
            trxPanel.setCommonStates(cs);
            trxPanel.setCommonStateMachine(IDEContent.getSettingNode(project, 22));
            XMLLoader xl = new XMLLoader();
            xl.addObjectMaker(new XMLElementObjectMaker());
            // Input that is not a FileEditorInput throws ClassCastException, which is reported by
            // the catch below.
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
            // The listener is registered only after the panel holds the loaded content.
            trxNode.addContentChangedListener(this, project, 0);
        }
        catch (Exception e)
        {
            // The message carries the exception's toString, e.g. "Exception: java.lang.Exception:
            // Failed to get the editor input!".
            String desc = new StringBuffer("Exception: ").append(e).toString();
            reportProblem(BuildProblemObject.ERROR, desc, "", "", e);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#setFocus()
     */
    @Override
    public void setFocus()
    {
        trxPanel.editorFocusGained();
    }
}
