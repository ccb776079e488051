package com.obmerex.ide.tests.inside;

import static com.obmerex.ide.tests.inside.EditorsFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

import com.obmerex.ide.editor.ElementInfoPanel;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.business.BusinessDataPanel;
import com.obmerex.ide.editor.business.BusinessFlowPanel;
import com.obmerex.ide.editor.client.jsp.TrxJspDefinePanel;
import com.obmerex.ide.editor.client.teller.TransactionLinkPanel;
import com.obmerex.ide.editor.transaction.HostAccessPanel;
import com.obmerex.ide.editor.transaction.HostDataPanel;
import com.obmerex.ide.editor.wizard.jdbc.JDBCEJOpStepWizard;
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
import com.obmerex.util.xmlloader.XMLLoader;

/**
 * Each design file opens in its editor (from the EMP Project Explorer where the explorer shows it, else by
 * its extension), shows its content, and a change saved is in the file.
 */
public final class EditorsChecks {
    private EditorsChecks() {}

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private static IProject project() throws Exception {
        return EditorsFixture.project("ed");
    }

    /** A business component made by NewBizAction's target in group g1. */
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
            // a read-only data panel keeps its add buttons off when the data root is selected
            assertFalse(UI.sync(() -> {
                Shell s = new Shell();
                BusinessDataPanel data = new BusinessDataPanel(s, false, SWT.NONE);
                data.itemActivated(new XMLNode("datas"));
                boolean on = ((Control) field(data, "addDictButton")).getEnabled();
                s.dispose();
                return on;
            }));
            // adding from the dictionary when no dictionary could be read shows an error instead of nothing
            Shell owner = UI.sync(() -> new Shell());
            BusinessDataPanel adder = UI.sync(() -> new BusinessDataPanel(owner, true, SWT.NONE));
            UI.sync(() -> { adder.setDataXMLNode(new XMLNode("datas")); return null; });
            UI.async(() -> { try { invoke(adder, "addDataFromDict", new Class<?>[0]); } catch (Exception x) { throw new AssertionError(x); } });
            UI.press(UI.waitForDialog("error", 10_000), "OK");
            UI.sync(() -> { owner.dispose(); return null; });
            XMLNode node = (XMLNode) field(e, "trxNode");
            edit(e, () -> node.setAttrValue("trxName", "Business one"));
            saveClean(e);
            assertEquals("Business one", load(biz).getAttrValue("trxName"));
            // an operation's flow keeps only the extension points of the common flow it references
            XMLLoader xml = new XMLLoader();
            xml.addObjectMaker(new XMLElementObjectMaker());
            XMLNode common = (XMLNode) xml.loadXMLContent(new ByteArrayInputStream(
                    "<flows><flow id=\"cf\"><ExtendedAction extendId=\"x\"/></flow><flow id=\"cg\"/></flows>".getBytes()));
            XMLNode trx = (XMLNode) xml.loadXMLContent(new ByteArrayInputStream(("<biz><operation id=\"op\" name=\"op\" refFlowId=\"cf\">"
                    + "<flow><ExtendedAction extendId=\"s1\"/><ExtendedAction extendId=\"s2\"/></flow></operation></biz>").getBytes()));
            BusinessFlowPanel flows = (BusinessFlowPanel) field(field(e, "trxPanel"), "trxFlowPanel");
            UI.sync(() -> {
                flows.setCommonFlowNode(common);
                flows.setTrxNode(trx);
                return null;
            });
            assertEquals(List.of("x"), trx.getChild("operation").getChild("flow").getChilds().stream()
                    .map(n -> ((XMLNode) n).getAttrValue("extendId")).toList());
            // a common flow's id typed into the reference combo is asked for once, on Enter, not per keystroke
            Combo ref = (Combo) field(flows, "refFlowIdCombo");
            UI.async(() -> {
                ref.setText("c");
                ref.setText("cg");
                ref.notifyListeners(SWT.DefaultSelection, new Event());
            });
            UI.press(UI.waitForDialog("替换", 10_000), "OK");
            UI.waitFor(() -> "cg".equals(trx.getChild("operation").getAttrValue("refFlowId")), 10_000, "the reference cg");
            // an EJ table step made by its wizard names the EJ service chosen on the wizard's first page
            JDBCEJOpStepWizard ejStep = new JDBCEJOpStepWizard();
            XMLNode services = new XMLNode("services");
            XMLNode ej = new XMLNode("EJService");
            ej.setAttrValue("id", "ej1");
            services.add(ej);
            ejStep.setCommonServiceNode(services);
            assertEquals("ej1", UI.sync(() -> {
                WizardDialog d = new WizardDialog(null, ejStep);
                d.create();
                try {
                    Table t = (Table) UI.all((Composite) ejStep.getStartingPage().getControl()).stream()
                            .filter(c -> c instanceof Table).findFirst().get();
                    t.setSelection(0);
                    t.notifyListeners(SWT.Selection, new Event());
                    ejStep.getNextPage(ejStep.getStartingPage());
                    ejStep.performFinish();
                    return ejStep.getXMLNode().getAttrValue("serviceName");
                } finally {
                    d.close();
                }
            }));
        } finally {
            close(e);
        }
    }

    /**
     * An MCI transaction made by its New wizard in designFiles/MCITrxs (explorer node MCI交易); on its HostAccess
     * page, a host's request data (HostDataPanel) are shown and saved as the user builds and deletes them.
     */
    public static void mciTransactionEditor() throws Exception {
        IProject p = project();
        IFile mtx = newFile(new NewMCITransactionWizard(), p.getFolder("designFiles/MCITrxs"), "T01");
        openChangeSave(mtx, MCITransactionEditor.class, "T01 name", "trxNode");
        write(p.getFile("designFiles/commons/hostSettings.xml"), HEAD + "<hostSettings.xml><host id=\"H01\"/></hostSettings.xml>", "UTF-8");
        write(p.getFile("designFiles/commons/dataDict.xml"), HEAD + "<dataDictionary.xml><DataTypes/><CommonData/>"
                + "<dataElement id=\"amount\"/><dataElement id=\"rate\"/></dataDictionary.xml>", "UTF-8");
        IFile hosted = write(p.getFile("designFiles/MCITrxs/T07.mtx"), HEAD + "<MCITransaction trxCode=\"T07\" trxName=\"T07 name\">"
                + "<datas><refData refId=\"amount\"/><refData refId=\"rate\"/></datas></MCITransaction>", "UTF-8");
        IEditorPart e = open(hosted, null);
        try {
            tab("HostAccess");
            HostAccessPanel hosts = control(HostAccessPanel.class);
            HostDataPanel request = (HostDataPanel) field(hosts, "hostReqDataPanel");
            TableTree tree = (TableTree) field(request, "reqTableTree");
            Callable<List<String>> rows = () -> Stream.of(tree.getItems()[0].getItems()).map(TableTreeItem::getText).toList();
            // host H01 added, package type chosen, a group made with nothing selected
            UI.sync(() -> {
                ((Combo) field(hosts, "hostListCombo")).select(0);
                invoke(hosts, "createNewReqRep", new Class<?>[0]);
                ((Combo) field(request, "pkgTypeCombo")).select(0);
                invoke(request, "setPackageType", new Class<?>[0]);
                return invoke(request, "createDataGroup", new Class<?>[0]);
            });
            // Add with nothing selected, amount and rate picked in the Data select dialog: both rows beside the group
            UI.async(() -> {
                try {
                    invoke(request, "addReqData", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            Shell dialog = UI.waitForDialog("Data select", 10_000);
            UI.sync(() -> {
                for (Control c : UI.all(dialog))
                    if (c instanceof Tree) ((Tree) c).setSelection(Stream.of(((Tree) c).getItem(0).getItems())
                            .filter(i -> List.of("amount", "rate").contains(i.getText())).toArray(TreeItem[]::new));
                return null;
            });
            UI.press(dialog, "OK");
            assertEquals(List.of("DataGroup", "amount", "rate"), UI.sync(rows));
            // amount grouped, then the new group, its amount and rate deleted together
            UI.sync(() -> {
                TableTreeItem[] top = tree.getItems()[0].getItems();
                tree.setSelection(new TableTreeItem[] { top[1] });
                invoke(request, "groupSelectedData", new Class<?>[0]);
                top = tree.getItems()[0].getItems();
                tree.setSelection(new TableTreeItem[] { top[1], top[1].getItems()[0], top[2] });
                return invoke(request, "deleteReqData", new Class<?>[0]);
            });
            assertEquals(List.of("DataGroup"), UI.sync(rows));
            saveClean(e);
            List<?> saved = load(hosted).findChild("request").getChilds();
            assertEquals(List.of("dataGroup"), saved.stream().map(n -> ((XMLNode) n).getNodeName()).filter(n -> !n.startsWith("#")).toList());
        } finally {
            close(e);
        }
    }

    /**
     * A teller transaction made by its New wizard in designFiles/tellerTrxs; the teller common states the editor
     * needs (tellerStates.xml) come with Add EMP Support.
     */
    public static void tellerTransactionEditor() throws Exception {
        IFile ttx = newFile(new NewTellerTransactionWizard(), project().getFolder("designFiles/tellerTrxs"), "T02");
        // the root the data property editors of the teller views (DataNamePropertyEditor) look up
        assertEquals("TellerTransaction", load(ttx).getNodeName());
        openChangeSave(ttx, TellerTransactionEditor.class, "T02 name", "trxNode");
        // a link made with document "first", selected, its document changed and updated (TransactionLinkPanel)
        IEditorPart e = open(ttx, null);
        try {
            tab("TransactionLink");
            TransactionLinkPanel links = control(TransactionLinkPanel.class);
            Text document = (Text) field(links, "documentText");
            UI.sync(() -> {
                ((Text) field(links, "trxCodeText")).setText("T09");
                ((Combo) field(links, "linkTypeSelector")).select(0);
                document.setText("first");
                invoke(links, "createNewLinkTask", new Class<?>[0]);
                ((Table) field(links, "table")).setSelection(0);
                return invoke(links, "setActivateTask", new Class<?>[0]);
            });
            assertEquals("first", UI.sync(document::getText));
            UI.sync(() -> {
                document.setText("second");
                return invoke(links, "updateLinkTask", new Class<?>[0]);
            });
            saveClean(e);
            XMLNode link = load(ttx).findChild("trxLinks").findChildNode("trxLink", "T09");
            assertEquals("second", link.getDocument());
            assertNull(link.getAttrValue("desc"));
        } finally {
            close(e);
        }
    }

    /**
     * The HTML, WML and KJava transactions made by their New wizards, and a JSP transaction (*.jtx); a KJava page
     * made on the JSP Define tab is XML once its JSP directives are gone, a JSP transaction's page renamed there is
     * renamed on disk.
     */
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
        IEditorPart e = open(ktx, null);
        try {
            newJspPage("k.jsp");
            String content = text(p.getFile("WebContent/k.jsp"), "UTF-8");
            assertTrue(content.replaceAll("(?s)<%.*?%>", "").startsWith("<?xml"), content);
        } finally {
            close(e);
        }
        IFile jtx = write(p.getFile("designFiles/htmlTrxs/T06.jtx"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<HTMLTransaction trxCode=\"T06\" trxName=\"T06 name\"/>\n", "UTF-8");
        openChangeSave(jtx, JSPTransactionEditor.class, "T06 name", "trxNode");
        e = open(jtx, null);
        try {
            TrxJspDefinePanel pages = newJspPage("a.jsp");
            UI.sync(() -> {
                ((Table) field(pages, "jspListTable")).setSelection(0);
                invoke(pages, "setActivateJSP", new Class<?>[0]);
                ((Text) field(pages, "jspFileText")).setText("b.jsp");
                return invoke(pages, "updateSelectedJSP", new Class<?>[0]);
            });
            saveClean(e);
            assertTrue(p.getFile("WebContent/b.jsp").exists(), "b.jsp");
            assertFalse(p.getFile("WebContent/a.jsp").exists(), "a.jsp");
            assertEquals("b.jsp", load(jtx).findChild("jsp").getAttrValue("fileName"));
        } finally {
            close(e);
        }
    }

    /** Creates the page on the JSP Define tab of the editor shown, as its create does; closes the page's editor that opens. */
    private static TrxJspDefinePanel newJspPage(String name) throws Exception {
        tab("JSP Define");
        TrxJspDefinePanel pages = control(TrxJspDefinePanel.class);
        UI.sync(() -> {
            ((Text) field(pages, "jspFileText")).setText(name);
            return invoke(pages, "addNewJSPFile", new Class<?>[0]);
        });
        FileEditorInput input = new FileEditorInput(project().getFile("WebContent/" + name));
        UI.waitFor(() -> {
            try {
                return UI.sync(() -> page().findEditor(input) != null);
            } catch (Exception x) {
                return false;
            }
        }, 30_000, "the editor of " + name);
        UI.sync(() -> page().closeEditor(page().findEditor(input), false));
        return pages;
    }

    /**
     * A task tree made by NewHtmlTaskInfoWizard opens from the explorer in HtmlTaskInfoEditor, one made by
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
            // a save that cannot write the file (read-only) leaves the editor dirty
            ResourceAttributes ro = menu.getResourceAttributes();
            ro.setReadOnly(true);
            menu.setResourceAttributes(ro);
            edit(e, () -> node.setAttrValue("name", "Third menu"));
            save(e);
            assertTrue(UI.sync(e::isDirty), "dirty after a failed save");
            ro.setReadOnly(false);
            menu.setResourceAttributes(ro);
        } finally {
            close(e);
        }
        // a group cut and pasted into its sibling moves there: the saved tree holds it once, in either editor
        for (Map.Entry<String, Class<? extends Control>> t : Map.<String, Class<? extends Control>>of(
                "com.obmerex.ide.plugin.editors.HtmlTaskInfoEditor", com.obmerex.ide.editor.xml.XMLContentPanel.class,
                "com.obmerex.ide.plugin.editors.TaskInfoEditor", com.obmerex.ide.refactor.editor.XMLContentPanel.class).entrySet()) {
            IFile moves = write(p.getFile("designFiles/htmlTrxs/moves.tsk"),
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TaskModel id=\"moves\"><TaskGroup id=\"g1\"/><TaskGroup id=\"g2\"/></TaskModel>\n", "UTF-8");
            e = open(moves, t.getKey());
            try {
                Control panel = control(t.getValue());
                Tree tree = (Tree) field(panel, "contentTree");
                UI.sync(() -> {
                    tree.setSelection(tree.getItem(0).getItem(0));
                    invoke(panel, "cutSelectedItems", new Class<?>[0]);
                    tree.setSelection(tree.getItem(0).getItem(1));
                    return invoke(panel, "pastSelectedItems", new Class<?>[0]);
                });
                saveClean(e);
                String saved = text(moves, "UTF-8");
                assertEquals(1, saved.split("\"g1\"", -1).length - 1, saved);
                assertTrue(saved.indexOf("\"g1\"") > saved.indexOf("\"g2\""), saved);
            } finally {
                close(e);
            }
        }
    }

    /**
     * A page layout (*.tmp, the jsp root that VisualHtmlFramePanel's "save as template" writes) opens in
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
        // a long form: fifty fields one under another take fifty rows, and its JSP is written whole
        StringBuilder fields = new StringBuilder();
        for (int i = 1; i <= 50; i++)
            fields.append("<Label text=\"field").append(i).append("\" x=\"10\" y=\"").append(i * 30).append("\" width=\"100\" height=\"20\"/>");
        IFile form = write(p.getFile("designFiles/htmlTrxs/form.tmp"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jsp title=\"Form\">" + fields + "</jsp>\n", "UTF-8");
        e = open(form, null);
        try {
            XMLNode node = (XMLNode) field(e, "trxNode");
            edit(e, () -> node.setAttrValue("title", "Long form"));
            saveClean(e);
            assertTrue(p.getFile("WebContent/form.jsp").exists(), "the form's JSP");
            assertTrue(text(p.getFile("WebContent/form.jsp"), "UTF-8").contains("field50"), "the last field in the form's JSP");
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
        // a link's picture, named by its path in the project as the file chooser gives it, is shown
        try (java.io.InputStream in = org.eclipse.core.runtime.Platform.getBundle("com.obmerex.ide").getEntry("icons/link.gif").openStream()) {
            write(p.getFile("images/go.gif"), new String(in.readAllBytes(), "ISO-8859-1"), "ISO-8859-1");
        }
        IFile linked = write(p.getFile("designFiles/htmlTrxs/linked.tmp"), HEAD + "<jsp title=\"Linked\">"
                + "<URL name=\"go\" text=\"Go\" imageFile=\"/images/go.gif\" x=\"10\" y=\"10\" width=\"60\" height=\"30\"/></jsp>\n", "UTF-8");
        e = open(linked, null);
        try {
            com.obmerex.ide.visualeditor.VisualEditorFramePanel panel = control(com.obmerex.ide.visualeditor.VisualEditorFramePanel.class);
            Object link = UI.sync(() -> panel.getVisualElementNamed("go"));
            UI.waitFor(() -> {
                try {
                    return UI.sync(() -> {
                        panel.redraw();
                        while (panel.getDisplay().readAndDispatch()) {}
                        return field(link, "image") != null;
                    });
                } catch (Exception x) {
                    return false;
                }
            }, 5_000, "the link's picture");
        } finally {
            close(e);
        }
    }
}
