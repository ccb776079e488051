package com.obmerex.ide.tests.inside;

import static com.obmerex.ide.tests.inside.EditorsFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorPart;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionaryEditPanel;
import com.obmerex.ide.editor.externResource.ExternResourceEditPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.EditorProfileEditPanel;
import com.obmerex.ide.plugin.editors.BizSettingsEditor;
import com.obmerex.ide.plugin.editors.EMPPrjEditor;
import com.obmerex.ide.plugin.editors.HTMLClientSettingsEditor;
import com.obmerex.ide.plugin.editors.MVCSettingsEditor;
import com.obmerex.ide.plugin.editors.TellerClientSettingsEditor;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.wizards.NewMCITransactionWizard;

/**
 * J24-J27: the project, business group, MVC group and client settings editors, opened by the ids that
 * desc/desc.xml gives the explorer nodes (and on the page its editorIdx names, as PrjViewXMLNode.openEditor
 * does); plus the XML encoding the editors take from EMPPrj.xml.
 */
public final class EditorsSettingsChecks {
    private EditorsSettingsChecks() {}

    private static final String ID = "com.obmerex.ide.plugin.editors.";

    /** J24: the data dictionary page (node dataDictNode, editorIdx 1) of a new project's common definitions. */
    public static void empPrjEditor() throws Exception {
        IProject p = project("es");
        IFile dict = p.getFile("designFiles/commons/dataDict.xml");
        XMLNode d = load(dict);
        XMLNode amount = new XMLNode("dataElement");
        amount.setAttrValue("id", "amount");
        amount.setAttrValue("label", "Amount");
        d.add(amount);
        StringBuffer b = new StringBuffer();
        d.toXMLContent(0, b);
        write(dict, b.toString(), "UTF-8");
        IEditorPart e = open(p.getFile("designFiles/commons/EMPPrj.xml"), ID + "EMPPrjEditor");
        try {
            assertEquals(EMPPrjEditor.class, e.getClass());
            UI.sync(() -> {
                ((EMPPrjEditor) e).setActivePageImpl(1);
                return null;
            });
            shows("amount");
            shows("Function Define"); // page 4 of desc.xml's functionNode
            shows("外部字符串定义"); // page 5, resourceNode
            DataDictionaryEditPanel panel = control(DataDictionaryEditPanel.class);
            XMLNode rate = new XMLNode("dataElement");
            rate.setAttrValue("id", "rate");
            rate.setAttrValue("label", "Rate");
            edit(e, () -> panel.doInsertDataElement(rate));
            saveClean(e);
            XMLNode saved = load(dict);
            assertEquals("Rate", saved.findChildNode("rate").getAttrValue("label"));
            assertEquals("Amount", saved.findChildNode("amount").getAttrValue("label"));
        } finally {
            close(e);
        }
    }

    /** J25: the common settings of business group g1 (node bizgrpSettings: nodeSettings.xml, editorIdx 0). */
    public static void bizSettingsEditor() throws Exception {
        IProject p = project("es");
        IEditorPart e = open(p.getFile("designFiles/bizs/g1/nodeSettings.xml"), ID + "BizSettingsEditor");
        try {
            assertEquals(BizSettingsEditor.class, e.getClass());
            shows("settings.xml");
            XMLNode flow = (XMLNode) ((Map<?, ?>) field(e, "toBeSavedNodes")).get("/serverFlow.xml");
            XMLNode main = new XMLNode("flow");
            main.setAttrValue("id", "mainFlow");
            main.setAttrValue("name", "Main flow");
            edit(e, () -> flow.add(main));
            saveClean(e);
            assertEquals("Main flow", load(p.getFile("designFiles/bizs/g1/serverFlow.xml")).findChildNode("flow", "mainFlow").getAttrValue("name"));
        } finally {
            close(e);
        }
    }

    /** J26: the servlet of MVC group m1 (node mvcgrpSettings: mvcdefine.xml), its URL pattern typed anew. */
    public static void mvcSettingsEditor() throws Exception {
        IProject p = project("es");
        IFile def = p.getFile("designFiles/mvcs/m1/mvcdefine.xml");
        IEditorPart e = open(def, ID + "MVCSettingsEditor");
        try {
            assertEquals(MVCSettingsEditor.class, e.getClass());
            shows("*.do");
            edit(e, () -> {
                try {
                    type("*.do", "*.act");
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            saveClean(e);
            assertEquals("*.act", load(def).getChild("servlet-mapping").getChild("url-pattern").getStrNodeValue().trim());
        } finally {
            close(e);
        }
    }

    /** J27: the teller client settings: its first page edits the project's client flow profile (.profiles/cltActionProfile.xml). */
    public static void tellerClientSettingsEditor() throws Exception {
        IProject p = project("es");
        p.refreshLocal(IResource.DEPTH_INFINITE, null);
        IFile profile = p.getFile(".profiles/cltActionProfile.xml");
        // the pages of the teller client's own files report errors: a new project has none of them
        IEditorPart e = openAnyway(profile, ID + "TellerClientSettingsEditor");
        try {
            assertEquals(TellerClientSettingsEditor.class, e.getClass());
            shows("客户端流程");
            // as the profile property panel ends an edit (ProfilePropertyPanel.updateProfile)
            EditorProfile clientFlow = (EditorProfile) field(e, "cltActionProfile");
            EditorProfileEditPanel panel = control(EditorProfileEditPanel.class);
            edit(e, () -> {
                clientFlow.setTitle("Teller flow");
                panel.updateProfile();
            });
            saveClean(e);
            assertTrue(text(profile, "UTF-8").contains("title=\"Teller flow\""), text(profile, "UTF-8"));
        } finally {
            close(e);
        }
    }

    /** J27: the HTML client settings: a language added on its string resource page is in resource.xml. */
    public static void htmlClientSettingsEditor() throws Exception {
        IProject p = project("es");
        IFile resource = p.getFile("designFiles/commons/resource.xml");
        IEditorPart e = open(resource, ID + "HTMLClientSettingsEditor");
        try {
            assertEquals(HTMLClientSettingsEditor.class, e.getClass());
            shows("StringResource");
            XMLNode content = (XMLNode) field((ExternResourceEditPanel) field(e, "resourceEditPanel"), "xmlContent");
            XMLNode en = new XMLNode("language");
            en.setAttrValue("id", "en");
            en.setAttrValue("name", "English");
            edit(e, () -> content.getChild("suportLanguage").add(en));
            saveClean(e);
            assertEquals("English", load(resource).getChild("suportLanguage").findChildNode("en").getAttrValue("name"));
        } finally {
            close(e);
        }
    }

    /**
     * The XML encoding set in EMPPrj.xml (manualSetXMLEncode, XMLEncode) is the one a transaction editor and a
     * settings editor write (declared and used); resource.xml stays UTF-8.
     */
    public static void xmlEncodingFromEMPPrj() throws Exception {
        IProject p = project("enc");
        // as the project settings panel's OK does (ProjectPropertyPanel.saveTheProjectInfo)
        XMLNode prj = IDEContent.getSettingNode(p, 35);
        IDEProjectSettings settings = new IDEProjectSettings(prj);
        settings.setSetXMLEncodeManually("true");
        settings.setXMLEncoding("GBK");
        IDEContent.saveSettingNode(p, 35, prj);
        IFile mtx = newFile(new NewMCITransactionWizard(), p.getFolder("designFiles/MCITrxs"), "T09");
        IEditorPart e = open(mtx, null);
        try {
            XMLNode node = (XMLNode) field(e, "trxNode");
            edit(e, () -> node.setAttrValue("trxName", "转账交易"));
            saveClean(e);
        } finally {
            close(e);
        }
        assertTrue(text(mtx, "GBK").startsWith("<?xml version=\"1.0\" encoding=\"GBK\""), text(mtx, "GBK"));
        assertTrue(text(mtx, "GBK").contains("trxName=\"转账交易\""), text(mtx, "GBK"));

        IFile grpSettings = p.getFile("designFiles/bizs/g1/settings.xml");
        e = open(p.getFile("designFiles/bizs/g1/nodeSettings.xml"), ID + "BizSettingsEditor");
        try {
            XMLNode content = (XMLNode) ((Map<?, ?>) field(e, "toBeSavedNodes")).get("/settings.xml");
            edit(e, () -> content.setAttrValue("desc", "业务分组"));
            saveClean(e);
        } finally {
            close(e);
        }
        assertTrue(text(grpSettings, "GBK").startsWith("<?xml version=\"1.0\" encoding=\"GBK\""), text(grpSettings, "GBK"));
        assertTrue(text(grpSettings, "GBK").contains("desc=\"业务分组\""), text(grpSettings, "GBK"));

        IFile resource = p.getFile("designFiles/commons/resource.xml");
        e = open(resource, ID + "HTMLClientSettingsEditor");
        try {
            XMLNode content = IDEContent.getSettingNode(p, 30);
            XMLNode zh = new XMLNode("language");
            zh.setAttrValue("id", "zh");
            zh.setAttrValue("name", "中文");
            edit(e, () -> content.getChild("suportLanguage").add(zh));
            saveClean(e);
        } finally {
            close(e);
        }
        assertTrue(text(resource, "UTF-8").startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""), text(resource, "UTF-8"));
        assertTrue(text(resource, "UTF-8").contains("name=\"中文\""), text(resource, "UTF-8"));
        assertFalse(text(resource, "UTF-8").contains("GBK"));
    }
}
