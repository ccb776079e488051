package com.obmerex.ide.tests.inside;

import static com.obmerex.ide.tests.inside.EditorsFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

import com.obmerex.ide.editor.ElementInfoPanel;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.editors.BIZModelEditor;
import com.obmerex.ide.plugin.editors.HTMLLayoutEditor;
import com.obmerex.ide.plugin.editors.HTMLTransactionEditor;
import com.obmerex.ide.plugin.editors.HtmlTaskInfoEditor;
import com.obmerex.ide.plugin.editors.JSPTempletEditor;
import com.obmerex.ide.plugin.editors.JSPTransactionEditor;
import com.obmerex.ide.plugin.editors.KJavaTransactionEditor;
import com.obmerex.ide.plugin.editors.MCITransactionEditor;
import com.obmerex.ide.plugin.editors.TaskInfoEditor;
import com.obmerex.ide.plugin.editors.TellerTransactionEditor;
import com.obmerex.ide.plugin.editors.WMLTransactionEditor;
import com.obmerex.ide.plugin.wizards.NewHtmlTaskInfoWizard;
import com.obmerex.ide.plugin.wizards.NewHtmlTransactionWizard;
import com.obmerex.ide.plugin.wizards.NewKJavaTransactionWizard;
import com.obmerex.ide.plugin.wizards.NewMCITransactionWizard;
import com.obmerex.ide.plugin.wizards.NewTellerTransactionWizard;
import com.obmerex.ide.plugin.wizards.NewWMLTransactionWizard;

/**
 * J11-J16: each design file opens in its editor (from the EMP Project Explorer where the explorer shows it, else by
 * its extension), shows its content, and a change saved is in the file.
 */
public final class EditorsChecks {
    private EditorsChecks() {}

    private static IProject project() throws Exception {
        return EditorsFixture.project("ed");
    }

    /** J11: a business component made by NewBizAction's target in group g1. */
    public static void bizModelEditor() throws Exception {
        IProject p = project();
        ant(p, "newbiz", Map.of("bizId", "b1", "srcPath", "designFiles/bizs/g1"));
        IFile biz = p.getFile("designFiles/bizs/g1/b1.biz");
        IEditorPart e = open(biz, null);
        try {
            assertEquals(BIZModelEditor.class, e.getClass());
            shows("b1");
            // the flow palette's info panel shows a built-in step, which has no implementation class
            UI.sync(() -> {
                Shell s = new Shell();
                new ElementInfoPanel(s, SWT.NONE).setElement(ModuleUtility.getActionFlowProfile(p).getElement("OpDataValidator"));
                s.dispose();
                return null;
            });
            XMLNode node = (XMLNode) field(e, "trxNode");
            edit(e, () -> node.setAttrValue("trxName", "Business one"));
            saveClean(e);
            assertEquals("Business one", load(biz).getAttrValue("trxName"));
        } finally {
            close(e);
        }
    }

    /** J12: an MCI transaction made by its New wizard in designFiles/MCITrxs (explorer node MCI交易). */
    public static void mciTransactionEditor() throws Exception {
        IFile mtx = newFile(new NewMCITransactionWizard(), project().getFolder("designFiles/MCITrxs"), "T01");
        openChangeSave(mtx, MCITransactionEditor.class, "T01 name", "trxNode");
    }

    /**
     * J13: a teller transaction made by its New wizard in designFiles/tellerTrxs; the teller common states the editor
     * needs (tellerStates.xml) come with Add EMP Support.
     */
    public static void tellerTransactionEditor() throws Exception {
        IFile ttx = newFile(new NewTellerTransactionWizard(), project().getFolder("designFiles/tellerTrxs"), "T02");
        // the root the data property editors of the teller views (DataNamePropertyEditor) look up
        assertEquals("TellerTransaction", load(ttx).getNodeName());
        openChangeSave(ttx, TellerTransactionEditor.class, "T02 name", "trxNode");
    }

    /** J14: the HTML, WML and KJava transactions made by their New wizards, and a JSP transaction (*.jtx). */
    public static void browserTransactionEditors() throws Exception {
        IProject p = project();
        IFile htx = newFile(new NewHtmlTransactionWizard(), p.getFolder("designFiles/htmlTrxs"), "T03");
        // the default template a JSP page of the JSP define panels starts from
        assertEquals("jsp", load(p.getFile("designFiles/htmlTrxs/dftTemplete.tmp")).getNodeName());
        openChangeSave(htx, HTMLTransactionEditor.class, "T03 name", "trxNode");
        IFile wtx = newFile(new NewWMLTransactionWizard(), p.getFolder("designFiles/wmlTrxs"), "T04");
        openChangeSave(wtx, WMLTransactionEditor.class, "T04 name", "trxNode");
        IFile ktx = newFile(new NewKJavaTransactionWizard(), p.getFolder("designFiles/kjavaTrxs"), "T05");
        openChangeSave(ktx, KJavaTransactionEditor.class, "T05 name", "trxNode");
        IFile jtx = write(p.getFile("designFiles/htmlTrxs/T06.jtx"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<HTMLTransaction trxCode=\"T06\" trxName=\"T06 name\"/>\n", "UTF-8");
        openChangeSave(jtx, JSPTransactionEditor.class, "T06 name", "trxNode");
    }

    /**
     * J15: a task tree made by NewHtmlTaskInfoWizard opens from the explorer in HtmlTaskInfoEditor, one made by
     * NewTSKAction's target in the MVC group in TaskInfoEditor (by its id).
     */
    public static void taskInfoEditors() throws Exception {
        IProject p = project();
        IFile tsk = newFile(new NewHtmlTaskInfoWizard(), p.getFolder("designFiles/htmlTrxs"), "tasks");
        IEditorPart e = openFromExplorer(tsk);
        try {
            assertEquals(HtmlTaskInfoEditor.class, e.getClass());
            shows("TaskModel");
            XMLNode node = (XMLNode) field(e, "trxNode");
            edit(e, () -> node.setAttrValue("name", "Main menu"));
            saveClean(e);
            assertEquals("Main menu", load(tsk).getAttrValue("name"));
        } finally {
            close(e);
        }
        ant(p, "newtsk", Map.of("tskName", "menu", "srcPath", "designFiles/mvcs/m1"));
        IFile menu = p.getFile("designFiles/mvcs/m1/menu.tsk");
        e = open(menu, "com.obmerex.ide.plugin.editors.TaskInfoEditor");
        try {
            assertEquals(TaskInfoEditor.class, e.getClass());
            shows("TaskModel id=\"menu\" name=\"menu\"");
            XMLNode node = (XMLNode) field(e, "xmlNode");
            edit(e, () -> node.setAttrValue("name", "Second menu"));
            saveClean(e);
            assertEquals("Second menu", load(menu).getAttrValue("name"));
        } finally {
            close(e);
        }
    }

    /**
     * J16: a page layout (*.tmp, the jsp root that VisualHtmlFramePanel's "save as template" writes) opens in
     * HTMLLayoutEditor, whose save (with the default preference autoBuild) also writes WebContent/<name>.jsp; the
     * same kind of file opens in JSPTempletEditor by its id.
     */
    public static void layoutAndTemplateEditors() throws Exception {
        IProject p = project();
        IFile tmp = write(p.getFile("designFiles/htmlTrxs/layout.tmp"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jsp title=\"Layout\"><Label name=\"greeting\"/></jsp>\n", "UTF-8");
        IFile jsp = p.getFile("WebContent/layout.jsp");
        assertFalse(jsp.exists());
        IEditorPart e = open(tmp, null);
        try {
            assertEquals(HTMLLayoutEditor.class, e.getClass());
            shows("greeting");
            XMLNode node = (XMLNode) field(e, "trxNode");
            edit(e, () -> node.setAttrValue("title", "Changed layout"));
            saveClean(e);
            assertEquals("Changed layout", load(tmp).getAttrValue("title"));
            assertTrue(jsp.exists(), "the layout's JSP");
        } finally {
            close(e);
        }
        IFile templet = write(p.getFile("designFiles/htmlTrxs/templet.tmp"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jsp title=\"Templet\"><Label name=\"farewell\"/></jsp>\n", "UTF-8");
        e = open(templet, "com.obmerex.ide.plugin.editors.JSPTempletEditor");
        try {
            assertEquals(JSPTempletEditor.class, e.getClass());
            shows("farewell");
            XMLNode node = (XMLNode) field(e, "trxNode");
            edit(e, () -> node.setAttrValue("title", "Changed templet"));
            saveClean(e);
            assertEquals("Changed templet", load(templet).getAttrValue("title"));
        } finally {
            close(e);
        }
    }
}
