package com.obmerex.ide.tests.inside;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.html.Browser;
import com.obmerex.ide.editor.client.html.JSPEditPanel;
import com.obmerex.ide.editor.xml.XMLElementWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.actions.AboutDialog;
import com.obmerex.ide.plugin.views.dataDict.DataDictViewPanel;
import com.obmerex.util.xmlloader.XMLLoader;

/**
 * The rules the editors and jobs rest on, through the program's own classes: the XML
 * design files and editor profiles, the formula checker of the property panel, the data
 * dictionary table tree and its sorting, message bundles, the licence check, the rule set tasks
 * and the HTML editor's browser preview.
 */
public final class RulesChecks {
    private RulesChecks() {}

    /** Project settings as a user sets them on the property page: XML written in GB2312, no auto-deploy. */
    private static final String PRJ = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EMPPrj.xml>\n\t<properties>\n"
            + "\t\t<property id=\"WebRootPath\" value=\"WebContent\"/>\n"
            + "\t\t<property id=\"JavaSourcePath\" value=\"src\"/>\n"
            + "\t\t<property id=\"manualSetXMLEncode\" value=\"true\"/>\n"
            + "\t\t<property id=\"XMLEncode\" value=\"GB2312\"/>\n"
            + "\t\t<property id=\"autoCompile\" value=\"false\"/>\n"
            + "\t</properties>\n\t<modules/>\n</EMPPrj.xml>\n";

    /** A project action profile (profile type 5, designFiles/commons/actionProfile.xml). */
    private static final String PROFILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<EditorProfile rootElement=\"transfers\" title=\"转账\">\n"
            + "\t<elementCatalog id=\"steps\" name=\"步骤\" isBuildIn=\"true\">\n"
            + "\t\t<Element id=\"transfer\" name=\"转账\" iconName=\"/images/newElement.gif\">\n"
            + "\t\t\t<document>Moves money.</document>\n"
            + "\t\t\t<attributes>\n"
            + "\t\t\t\t<attr id=\"id\" attrName=\"标识\" editable=\"false\"/>\n"
            + "\t\t\t\t<attr id=\"mode\" attrName=\"方式\" valueList=\"local;remote;\" mustSet=\"true\"/>\n"
            + "\t\t\t\t<attr id=\"host\" attrName=\"主机\" enableFormula=\"$mode = 'remote'\"/>\n"
            + "\t\t\t\t<attr id=\"port\" attrName=\"端口\" enableFormula=\"$mode = 'remote' and $parent_kind != 'batch'\"/>\n"
            + "\t\t\t\t<attr id=\"note\" attrName=\"备注\" enableFormula=\"$mode = 'local' and\"/>\n"
            + "\t\t\t\t<attr id=\"flag\" attrName=\"标志\" valueList=\"0=否;1=是;\"/>\n"
            + "\t\t\t</attributes>\n"
            + "\t\t\t<childElements>\n\t\t\t\t<child id=\"transfer\" allowedCount=\"*\"/>\n\t\t\t</childElements>\n"
            + "\t\t</Element>\n"
            + "\t</elementCatalog>\n"
            + "\t<elementCatalog id=\"root\" name=\"根\" showInToolPanel=\"false\">\n"
            + "\t\t<Element id=\"transfers\" name=\"转账组\"/>\n"
            + "\t</elementCatalog>\n"
            + "</EditorProfile>\n";

    // ------------------------------------------------------------------ XML design files

    /**
     * A data dictionary in GB2312 loaded through IDEContent (XMLLoader + XMLElementObjectMaker into
     * XMLNode), edited and saved keeps its elements, attributes, text, CDATA and comment, escaped
     * and in the project's encoding; the extern resource file (type 30) is saved at once on an edit,
     * always in UTF-8.
     */
    public static void settingFilesKeepTheirContent() throws Exception {
        IProject p = project("rulesXml");
        String dict = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<dataDictionary.xml>\n"
                + "\t<!-- 客户数据 -->\n"
                + "\t<dataGroup name=\"客户 &amp; 账户\">\n"
                + "\t\t<dataElement id=\"custName\" label=\"客户名称 &lt;a&gt; &amp; &quot;b&quot;\" dataType=\"String\"/>\n"
                + "\t\t<dataElement id=\"memo\" label=\"备注\">说明 a &amp; b &lt; c &gt; d</dataElement>\n"
                + "\t\t<dataElement id=\"script\"><![CDATA[if (a < b && c > d) {}]]></dataElement>\n"
                + "\t</dataGroup>\n</dataDictionary.xml>\n";
        write(p, "designFiles/commons/dataDict.xml", dict.getBytes("GB2312"));

        XMLNode dictionary = IDEContent.getSettingNode(p, 0);
        assertDictionary(dictionary);
        dictionary.findChildNode("custName").setAttrValue("desc", "新 <描述> & \"引号\"");
        IDEContent.saveSettingNode(p, 0);

        String saved = new String(Files.readAllBytes(location(p, "designFiles/commons/dataDict.xml")), "GB2312");
        assertTrue(saved.startsWith("<?xml version=\"1.0\" encoding=\"GB2312\""), saved);
        assertTrue(saved.contains("客户名称"), "written in GB2312: " + saved);
        XMLNode reloaded = IDEContent.loadXMLContent(p.getFile("designFiles/commons/dataDict.xml"));
        assertNotNull(reloaded, "the saved file loads again: " + saved);
        assertDictionary(reloaded);
        assertEquals("新 <描述> & \"引号\"", reloaded.findChildNode("custName").getAttrValue("desc"));

        write(p, "designFiles/commons/resource.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resources>\n"
                + "\t<resource id=\"logo\" path=\"images/标志.gif\"/>\n</resources>\n").getBytes(StandardCharsets.UTF_8));
        XMLNode resources = IDEContent.getSettingNode(p, 30);
        resources.findChildNode("logo").setAttrValue("desc", "公司标志 & 图");
        String written = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(Files.readAllBytes(location(p, "designFiles/commons/resource.xml")))).toString();
        assertTrue(written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""), written);
        assertTrue(written.contains("desc=\"公司标志 &amp; 图\"") && written.contains("images/标志.gif"), written);
        // a listener added twice and removed once still hears a change of the node
        XMLNode watched = new XMLNode("dataElement");
        int[] heard = { 0 };
        ContentChangedListener listener = event -> heard[0]++;
        watched.addContentChangedListener(listener, null, 0);
        watched.addContentChangedListener(listener, null, 0);
        watched.removeContentChangedListener(listener);
        watched.setAttrValue("label", "新");
        assertEquals(1, heard[0]);
    }

    private static void assertDictionary(XMLNode root) {
        assertEquals("dataDictionary.xml", root.getNodeName());
        assertEquals(" 客户数据 ", root.getChild("#comment").getAttrValue("value"));
        XMLNode group = root.getChild("dataGroup");
        assertEquals("客户 & 账户", group.getAttrValue("name"));
        XMLNode cust = group.findChildNode("custName");
        assertEquals("客户名称 <a> & \"b\"", cust.getAttrValue("label"));
        assertEquals("String", cust.getAttrValue("dataType"));
        assertEquals("说明 a & b < c > d", group.findChildNode("memo").getNodeValue());
        assertEquals("if (a < b && c > d) {}", group.findChildNode("script").getChild("#cdata-section").getCDataValue());
    }

    /**
     * An editor profile loaded through IDEProfile gives its catalogs, elements, attributes (value
     * lists, flags) and child rules; a project profile is read again once its file changes; the
     * plug-in's data dictionary profile is shared.
     */
    public static void profileGivesCatalogsElementsAttributes() throws Exception {
        IProject p = project("rulesProfile");
        write(p, "designFiles/commons/actionProfile.xml", PROFILE.getBytes(StandardCharsets.UTF_8));
        EditorProfile profile = IDEProfile.getEditorProfile(p, 5);
        assertEquals("转账", profile.getTitle());
        assertEquals("transfers", profile.getRootElementName());
        List<String> catalogs = new ArrayList<>();
        for (Object c : profile.getCagalogs())
            catalogs.add(((ElementCatalog) c).getCatalogName() + ":" + ((ElementCatalog) c).getLabel() + ":"
                    + ((ElementCatalog) c).getShowInToolPanel());
        assertEquals(Arrays.asList("steps:步骤:true", "root:根:false"), catalogs);

        Element transfer = profile.getElement("transfer");
        assertEquals("转账", transfer.getLabel());
        assertEquals("Moves money.", transfer.getDocument());
        assertEquals(Arrays.asList("id", "mode", "host", "port", "note", "flag"), ids(transfer.getAttributes()));
        ElementAttribute id = attr(transfer, "id"), mode = attr(transfer, "mode"), flag = attr(transfer, "flag");
        assertEquals("标识", id.getAttrName());
        assertFalse(id.getEditable());
        assertTrue(mode.getMustSet());
        assertEquals(Arrays.asList("local", "remote"), mode.getValueList());
        assertEquals(Arrays.asList("0", "1"), flag.getValueMapList());
        assertEquals(Arrays.asList("否", "是"), flag.getValueList());
        assertEquals("$mode = 'remote'", attr(transfer, "host").getEnableFormula());
        ElementChild child = (ElementChild) transfer.getChilds().get(0);
        assertEquals("transfer*", child.getChildElementId() + child.getAlowCount());
        assertNotNull(profile.getElement("transfers"));

        p.getFile("designFiles/commons/actionProfile.xml").setContents(
                new ByteArrayInputStream(PROFILE.replace("title=\"转账\"", "title=\"转账2\"").getBytes(StandardCharsets.UTF_8)),
                true, false, null);
        assertEquals("转账2", IDEProfile.getEditorProfile(p, 5).getTitle());

        EditorProfile dataProfile = IDEProfile.getEditorProfile(p, 1);
        assertTrue(ids(dataProfile.getElement("dataElement").getAttributes()).contains("dataType"));
        assertTrue(dataProfile == IDEProfile.getEditorProfile(project("rulesProfile2"), 1), "one shared profile");
    }

    /**
     * A project profile edited as a copy and saved as the settings editors do (clone, then
     * IDEProfile.saveEditorProfile) loads again with values that hold quotes, ampersands and angle
     * brackets, and a built-in catalog stays built in.
     */
    public static void savedProfileLoadsAgain() throws Exception {
        IProject p = project("rulesProfileSave");
        write(p, "designFiles/commons/actionProfile.xml", PROFILE.getBytes(StandardCharsets.UTF_8));
        EditorProfile copy = (EditorProfile) IDEProfile.getEditorProfile(p, 5).clone();
        copy.setTitle("转账 & \"汇款\"");
        ((ElementCatalog) copy.getCagalogs().get(0)).setLabel("<步骤>");
        Element transfer = copy.getElement("transfer");
        transfer.setLabel("A & B");
        transfer.setDocument("Moves money if a < b.");
        attr(transfer, "host").setEnableFormula("$count < 3");
        IDEProfile.saveEditorProfile(p, 5, copy);

        XMLLoader loader = new XMLLoader();
        loader.addObjectMaker(new ProfileObjectMaker());
        EditorProfile saved = (EditorProfile) loader.loadXMLFile(location(p, "designFiles/commons/actionProfile.xml").toString());
        assertEquals("转账 & \"汇款\"", saved.getTitle());
        ElementCatalog steps = (ElementCatalog) saved.getCagalogs().get(0);
        assertEquals("<步骤>", steps.getLabel());
        assertTrue(steps.getIsBuildIn(), "the built-in catalog stays built in");
        transfer = saved.getElement("transfer");
        assertEquals("A & B", transfer.getLabel());
        assertEquals("Moves money if a < b.", transfer.getDocument());
        assertEquals("$count < 3", attr(transfer, "host").getEnableFormula());
    }

    private static List<String> ids(Vector<?> attributes) {
        List<String> ids = new ArrayList<>();
        for (Object a : attributes) ids.add(((ElementAttribute) a).getAttrID());
        return ids;
    }

    private static ElementAttribute attr(Element element, String id) {
        for (Object a : element.getAttributes())
            if (id.equals(((ElementAttribute) a).getAttrID())) return (ElementAttribute) a;
        throw new AssertionError("no attribute " + id);
    }

    /** Message keys resolve to their text, in the plug-in bundle and the package bundles; a key that holds a path gives that path. */
    public static void messageKeysResolve() {
        assertEquals("DataID", com.obmerex.ide.editor.data.Messages.getString("DataDictionaryPanel.DataID_17"));
        assertEquals("/designFiles/documents/templet/Teller交易设计文档模版.dot", com.obmerex.ide.popup.actions.Messages.getString(
                "BuildTellerTrxDesignDocumentAction./designFiles/documents/templet/Teller_u4EA4_u6613_u8BBE_u8BA1_u6587_u6863_u6A21_u7248.dot_3"));
        assertEquals("!no.such.key!", com.obmerex.ide.plugin.Messages.getString("no.such.key"));
    }

    // ------------------------------------------------------------------ the stand-ins as the program uses them

    /**
     * The property panel lists the attributes whose enable formula holds (formula checker):
     * variables of the edited node and of its parent, and/!=, re-evaluated on a change; a malformed
     * formula is refused and leaves its row shown.
     */
    public static void propertyPanelEvaluatesEnableFormulas() throws Exception {
        IProject p = project("rulesFormula");
        write(p, "designFiles/commons/actionProfile.xml", PROFILE.getBytes(StandardCharsets.UTF_8));
        EditorProfile profile = IDEProfile.getEditorProfile(p, 5);
        XMLNode group = new XMLNode("transfers");
        group.setAttrValue("kind", "batch");
        XMLNode transfer = new XMLNode("transfer");
        transfer.setAttrValue("id", "t1");
        transfer.setAttrValue("mode", "local");
        group.add(transfer);
        List<List<String>> rows = UI.sync(() -> {
            Shell shell = new Shell(Display.getCurrent());
            try {
                EditorBeanPropertyPanel panel = new EditorBeanPropertyPanel(shell, SWT.NONE);
                panel.showWrapperProperties(new XMLElementWrapper(transfer, profile));
                List<List<String>> r = new ArrayList<>();
                r.add(rows(panel));
                transfer.setAttrValue("mode", "remote");
                panel.updatePropertyPanel();
                r.add(rows(panel));
                group.setAttrValue("kind", "online");
                panel.updatePropertyPanel();
                r.add(rows(panel));
                return r;
            } finally {
                shell.dispose();
            }
        });
        assertEquals(Arrays.asList("mode", "note", "flag"), rows.get(0));
        assertEquals(Arrays.asList("mode", "host", "note", "flag"), rows.get(1));
        assertEquals(Arrays.asList("mode", "host", "port", "note", "flag"), rows.get(2));
        // a note already holding "&#49;" keeps it when the user appends to it in its text field
        transfer.setAttrValue("note", "a&#49;");
        String note = UI.sync(() -> {
            Shell shell = new Shell(Display.getCurrent());
            try {
                EditorBeanPropertyPanel panel = new EditorBeanPropertyPanel(shell, SWT.NONE);
                panel.showWrapperProperties(new XMLElementWrapper(transfer, profile));
                Method edit = EditorBeanPropertyPanel.class.getDeclaredMethod("editProperty", int.class);
                edit.setAccessible(true);
                edit.invoke(panel, rows(panel).indexOf("note"));
                Field control = EditorBeanPropertyPanel.class.getDeclaredField("propertyEditorControl");
                control.setAccessible(true);
                Text t = (Text) control.get(panel);
                t.setText(t.getText() + "b");
                t.notifyListeners(SWT.FocusOut, new Event());
                return transfer.getAttrValue("note");
            } finally {
                shell.dispose();
            }
        });
        assertEquals("a&#49;b", note);
    }

    private static List<String> rows(EditorBeanPropertyPanel panel) throws Exception {
        Field f = EditorBeanPropertyPanel.class.getDeclaredField("curProperties");
        f.setAccessible(true);
        return ids((Vector<?>) f.get(panel));
    }

    /**
     * The data dictionary view's table tree: a collection's rows open and close under it, a
     * reference shows its target's label, only top-level rows are selected data, and a click on
     * the id column sorts the rows (QSortAlgorithm), ignoring case, both ways, children staying
     * with their parent.
     */
    public static void dataDictionaryTableTree() throws Exception {
        IProject p = project("rulesDict");
        write(p, "designFiles/commons/dataDict.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataDictionary.xml>\n"
                + "\t<dataElement id=\"amount\" label=\"金额\" dataType=\"Double\"/>\n"
                + "\t<dataElement id=\"Branch\" label=\"网点\" dataType=\"String\"/>\n"
                + "\t<dataGroup name=\"客户\">\n"
                + "\t\t<dataElement id=\"custName\" label=\"客户名称\" dataType=\"String\"/>\n"
                + "\t\t<dataCollection id=\"Account\" label=\"账户\">\n"
                + "\t\t\t<refData id=\"custName\"/>\n"
                + "\t\t\t<dataCollection id=\"balance\" label=\"余额\"/>\n"
                + "\t\t</dataCollection>\n"
                + "\t</dataGroup>\n</dataDictionary.xml>\n").getBytes(StandardCharsets.UTF_8));
        EditorProfile profile = IDEProfile.getEditorProfile(p, 1);
        XMLNode dictionary = IDEContent.getSettingNode(p, 0);
        UI.sync(() -> {
            Shell shell = new Shell(Display.getCurrent());
            try {
                shell.setLayout(new FillLayout());
                DataDictViewPanel panel = new DataDictViewPanel(shell, false, SWT.NONE);
                panel.setEditorProfile(profile);
                panel.setDataDictionary(dictionary);
                shell.setSize(800, 500);
                shell.layout(true, true);
                TableTree tree = (TableTree) UI.all(shell).stream().filter(c -> c instanceof TableTree).findFirst().get();
                Table table = tree.getTable();
                assertEquals(Arrays.asList("amount", "Branch", "custName", "Account"), texts(tree.getItems()));
                assertEquals(4, table.getItemCount());

                doubleClick(table, 3);
                assertEquals(6, table.getItemCount());
                assertEquals(Arrays.asList("custName", "客户名称", "dataElement"), Arrays.asList(
                        table.getItem(4).getText(0).trim(), table.getItem(4).getText(1), table.getItem(4).getText(2)));
                table.setSelection(new int[] { 3, 4 });
                Vector<?> selected = panel.getSelectedDatas();
                assertEquals(1, selected.size());
                assertEquals("Account", ((XMLNode) selected.get(0)).getAttrValue("id"));
                doubleClick(table, 3);
                assertEquals(4, table.getItemCount());

                table.getColumn(0).notifyListeners(SWT.Selection, new Event());
                assertEquals(Arrays.asList("Account", "amount", "Branch", "custName"), texts(tree.getItems()));
                table.getColumn(0).notifyListeners(SWT.Selection, new Event());
                assertEquals(Arrays.asList("custName", "Branch", "amount", "Account"), texts(tree.getItems()));
                assertEquals(Arrays.asList("custName", "balance"), texts(tree.getItem(3).getItems()));
                return null;
            } finally {
                shell.dispose();
            }
        });
    }

    private static void doubleClick(Table table, int row) {
        Event e = new Event();
        e.item = table.getItem(row);
        table.notifyListeners(SWT.DefaultSelection, e);
    }

    private static List<String> texts(TableTreeItem[] items) {
        List<String> t = new ArrayList<>();
        for (TableTreeItem i : items) t.add(i.getText(0));
        return t;
    }

    /** The About dialog's licence check refuses a product id: the input stays offered, an entered id is refused with the bundle's text, nothing is saved. */
    public static void licenceCheckRefuses() throws Exception {
        File licence = new File(ECCIDEPlugin.getDir("/"), "licence.txt");
        UI.async(() -> {
            AboutDialog dialog = new AboutDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            dialog.setLicenceStr(System.getProperty("user.name") + "\nProduct ID: ABCD-EFGH-1234");
            dialog.open();
        });
        Shell about = UI.waitForDialog("About EMP IDE", 10_000);
        Text input = UI.sync(() -> (Text) UI.all(about).stream()
                .filter(c -> c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0).findFirst()
                .orElseThrow(() -> new AssertionError("no licence input: the licence was accepted")));
        UI.sync(() -> {
            input.setText("ABCD-EFGH-1234");
            return null;
        });
        UI.press(about, "inputLicence");
        Shell error = UI.waitForDialog("Error", 10_000);
        assertTrue(UI.sync(() -> UI.all(error).stream()
                .anyMatch(c -> c instanceof Label && "Invalid senquence No.".equals(((Label) c).getText()))));
        UI.press(error, "OK");
        UI.waitFor(() -> { try { return UI.sync(() -> error.isDisposed()); } catch (Exception e) { return false; } },
                10_000, "the error dialog to close");
        String shown = UI.sync(() -> ((Text) UI.all(about).stream()
                .filter(c -> c instanceof Text && (c.getStyle() & SWT.READ_ONLY) != 0).findFirst().get()).getText());
        assertEquals("", shown);
        assertFalse(licence.exists(), "licence.txt written");
        UI.press(about, "OK");
        UI.waitFor(() -> { try { return UI.sync(() -> about.isDisposed()); } catch (Exception e) { return false; } },
                10_000, "the About dialog to close");
    }

    /**
     * A new rule set made by target newrs (CreateRuleSetTask) is deployed by target buildfile
     * (BuildRuleTask reads it back and publishes it) to WEB-INF/rules/<name>.rule, which the rule
     * engine loads as the rule debugger does.
     */
    public static void ruleSetIsCreatedAndPublished() throws Exception {
        IProject p = project("rulesRs");
        p.getFolder("designFiles/rules").create(true, true, null);
        AntObject create = ant("newrs", p);
        create.setProperty("srcPath", "designFiles/rules");
        create.setProperty("ruleName", "loan.rs");
        run(create);
        assertTrue(p.getFile("designFiles/rules/loan.rs").exists(), "loan.rs made and refreshed");
        AntObject deploy = ant("buildfile", p);
        deploy.setProperty("srcFile", "designFiles/rules/loan.rs");
        run(deploy);
        File rule = location(p, "WebContent/WEB-INF/rules/loan.rule").toFile();
        assertTrue(rule.isFile(), "loan.rule published");
    }

    private static AntObject ant(String target, IProject p) {
        return new AntObject(target, target, p, new BuildListener() {
            public void buildStarted(BuildEvent e) {}
            public void buildFinished(BuildEvent e) {
                finished[0] = e.getException() == null ? "ok" : e.getException().toString();
            }
            public void targetStarted(BuildEvent e) {}
            public void targetFinished(BuildEvent e) {}
            public void taskStarted(BuildEvent e) {}
            public void taskFinished(BuildEvent e) {}
            public void messageLogged(BuildEvent e) {}
        });
    }

    private static final String[] finished = new String[1];

    private static void run(AntObject ant) throws Exception {
        finished[0] = null;
        RunAntInIDE.run(ant);
        UI.waitFor(() -> finished[0] != null, 60_000, "the Ant target");
        assertEquals("ok", finished[0]);
    }

    /**
     * The HTML layout editor's preview tab hosts the OLE browser: choosing it writes the preview
     * page and leaves the editor and its browser working, with no error.
     */
    public static void htmlEditorPreviewOpensWithoutBreaking() throws Exception {
        IProject p = project("rulesHtml");
        write(p, "designFiles/commons/dataDict.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataDictionary.xml/>\n"
                .getBytes(StandardCharsets.UTF_8));
        write(p, "WebContent/layout.tmp", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jsp name=\"layout.jsp\" title=\"布局\"/>\n")
                .getBytes(StandardCharsets.UTF_8));
        IFile file = p.getFile("WebContent/layout.tmp");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        Object[] result = UI.sync(() -> {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IEditorPart editor = IDE.openEditor(page, file, "com.obmerex.ide.plugin.editors.HTMLLayoutEditor");
            JSPEditPanel panel = (JSPEditPanel) UI.all(page.getWorkbenchWindow().getShell()).stream()
                    .filter(c -> c instanceof JSPEditPanel).findFirst().get();
            TabFolder tabs = (TabFolder) panel.getChildren()[0];
            Browser browser = (Browser) tabs.getItem(1).getControl();
            System.setErr(new PrintStream(err, true));
            try {
                tabs.setSelection(1);
                tabs.notifyListeners(SWT.Selection, new Event());
            } finally {
                System.setErr(stderr);
            }
            Object[] r = { editor, browser.isDisposed(), page.getActiveEditor() == editor };
            page.closeEditor(editor, false);
            return r;
        });
        assertEquals(false, result[1], "the browser is alive");
        assertEquals(true, result[2], "the editor is still open");
        assertTrue(location(p, "WebContent/tempFile.jsp").toFile().isFile(), "the preview page is written");
        assertEquals("", err.toString(), "errors while showing the preview");
        assertFalse(PluginStartChecks.consoleText().contains("Exception while construct the HTML layout editor"),
                PluginStartChecks.consoleText());
    }

    // ------------------------------------------------------------------ fixture

    /** A Java project with the EMP settings file (designFiles/commons/EMPPrj.xml) as the property page writes it. */
    private static IProject project(String name) throws Exception {
        IProject p = Projects.java(name);
        write(p, "designFiles/commons/EMPPrj.xml", PRJ.getBytes(StandardCharsets.UTF_8));
        return p;
    }

    private static void write(IProject p, String path, byte[] content) throws Exception {
        IFile file = p.getFile(path);
        if (file.getParent() instanceof IFolder && !file.getParent().exists()) mkdirs((IFolder) file.getParent());
        if (file.exists()) file.setContents(new ByteArrayInputStream(content), true, false, null);
        else file.create(new ByteArrayInputStream(content), true, null);
    }

    private static void mkdirs(IFolder folder) throws Exception {
        if (folder.getParent() instanceof IFolder && !folder.getParent().exists()) mkdirs((IFolder) folder.getParent());
        folder.create(true, true, null);
    }

    private static java.nio.file.Path location(IProject p, String path) {
        return p.getLocation().append(path).toFile().toPath();
    }
}
