package com.obmerex.ide.tests.inside;

import static com.obmerex.ide.tests.inside.ModelEditorsFixture.close;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.field;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.find;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.load;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.open;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.save;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.text;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import com.obmerex.emp.ide.table.SingleTableModelEditor;
import com.obmerex.emp.ide.table.upgrade.TableModelEditor;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.function.FunctionEditPanel;
import com.obmerex.ide.editor.template.TPFEPanel;
import com.obmerex.ide.editor.template.TPFProvider;
import com.obmerex.ide.editor.visualJsp.VisualJSPFramePanel;
import com.obmerex.ide.plugin.editors.TableDefinePanel;
import com.obmerex.ide.plugin.editors.TemplateFileEditor;
import com.obmerex.ide.plugin.editors.TemplatePublicEditor;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.actions.NewJSPAction;
import com.obmerex.ide.plugin.views.actions.RefreshAction;
import com.obmerex.ide.plugin.views.actions.TableTempletAction;
import com.obmerex.ide.plugin.wizards.NewMCITemplateWizard;
import com.obmerex.ide.refactor.editor.ClassMapDefinePanel;
import com.obmerex.ide.refactor.editor.GenXMLEditor;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

/** The table model, template, JSP page, function page and class-map editors. */
public final class ModelEditorsPagesChecks {
    private ModelEditorsPagesChecks() {}

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static IProject project;

    private static IProject project() throws Exception {
        if (project == null) project = ModelEditorsFixture.project("pages");
        return project;
    }

    private static String b64(String s) {
        return Base64.getMimeEncoder().encodeToString(s.getBytes());
    }

    private static String unb64(String s) {
        return new String(Base64.getMimeDecoder().decode(s.trim()));
    }

    private static void type(Text t, String s) throws Exception {
        UI.sync(() -> { t.setText(s); return null; });
    }

    // ---------------------------------------------------------------- table models

    private static final String TABLE_MODEL = XML + "<table.xml>\n"
            + "  <TableModel id=\"Customer\" cnname=\"客户\" dbTableName=\"T_CUSTOMER\">\n    <TableInfo/>\n"
            + "    <Field id=\"custName\" cnname=\"名称\" columnName=\"CUST_NAME\" JDBCType=\"VARCHAR\" length=\"60\" isPK=\"false\" canBeNull=\"true\" JSPTag=\"text\"/>\n"
            + "  </TableModel>\n</table.xml>";

    /**
     * A table model (.table, TableModel format) opens in the default .table editor with its two pages; the model's
     * Chinese name typed on the first page and a field's name typed on the second are saved, also for a field whose
     * JSP tag the project's tag profile lacks.
     */
    public static void tableModel() throws Exception {
        IFile f = write(project(), "designFiles/tables/Customer.table", TABLE_MODEL.replace("  </TableModel>",
                "    <Field id=\"custNo\" cnname=\"编号\" columnName=\"CUST_NO\" JSPTag=\"myTag\"/>\n  </TableModel>"));
        IEditorPart editor = open(f, null);
        assertInstanceOf(TableModelEditor.class, editor);
        Object modelPage = field(editor, "modelPage");
        assertEquals("T_CUSTOMER", UI.sync(() -> ((Text) field(modelPage, "dbTableNameText")).getText()));
        type((Text) field(modelPage, "cnNameText"), "客户资料");

        Object fieldPage = field(editor, "fieldPage");
        TreeViewer fields = (TreeViewer) field(fieldPage, "fieldsTreeViewer");
        UI.sync(() -> {
            ModelEditorsFixture.showPage(editor, 1);
            fields.expandAll();
            TreeItem field = fields.getTree().getItem(0).getItem(0);
            fields.setSelection(new StructuredSelection(field.getData()), true);
            return null;
        });
        assertEquals("名称", UI.sync(() -> ((Text) field(fieldPage, "cnNameText")).getText()));
        type((Text) field(fieldPage, "cnNameText"), "客户名称");
        UI.sync(() -> { fields.setSelection(new StructuredSelection(fields.getTree().getItem(0).getItem(1).getData()), true); return null; });
        type((Text) field(fieldPage, "cnNameText"), "客户编号");
        assertTrue(UI.sync(editor::isDirty));
        save(editor);
        close(editor);
        XMLNode model = load(f).getChild("TableModel");
        assertEquals("客户资料", model.getAttrValue("cnname"));
        assertEquals("客户名称", model.getChild("Field").getAttrValue("cnname"));
        assertTrue(text(f, "UTF-8").contains("cnname=\"客户编号\""), text(f, "UTF-8"));
    }

    /**
     * The pages generated from a table model saved by the editor (the explorer's "生成表模型应用" on it, with
     * the project's table templets added by "添加表模型应用模版") list its fields by the names the editor gave them.
     */
    public static void tableModelGeneratesPages() throws Exception {
        IProject p = project();
        IFile f = write(p, "designFiles/tables/Order.table", TABLE_MODEL.replace("Customer", "Order"));
        IEditorPart editor = open(f, null);
        Object fieldPage = field(editor, "fieldPage");
        TreeViewer fields = (TreeViewer) field(fieldPage, "fieldsTreeViewer");
        UI.sync(() -> {
            ModelEditorsFixture.showPage(editor, 1);
            fields.expandAll();
            fields.setSelection(new StructuredSelection(fields.getTree().getItem(0).getItem(0).getData()), true);
            return null;
        });
        type((Text) field(fieldPage, "cnNameText"), "订单号");
        save(editor);
        close(editor);

        EditorsFixture.ant(p, "addTempletToPrj", Map.of());
        UI.sync(() -> ModelEditorsFixture.page().showView("com.obmerex.ide.plugin.views.ProjectExplorerView"));
        UI.sync(() -> {
            PrjViewPanel tree = PrjViewPanel.getPrjViewPanel();
            tree.reload(null);
            while (tree.getDisplay().readAndDispatch()) {}
            tree.setSelectTreeNode(f);
            new TableTempletAction(tree).run();
            return null;
        });
        // written below designFiles/mvcs/<the first MVC group deployed to WEB-INF/mvcs>/tables
        java.io.File[] page = { null };
        UI.waitFor(() -> {
            try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(p.getFolder("designFiles/mvcs").getLocation().toFile().toPath())) {
                page[0] = s.filter(x -> x.endsWith("OrderQuery.jsp")).map(java.nio.file.Path::toFile).findFirst().orElse(null);
            } catch (java.io.IOException e) {
                return false;
            }
            return page[0] != null && page[0].length() > 0;
        }, 30_000, "the generated query page");
        String query = java.nio.file.Files.readString(page[0].toPath());
        assertTrue(query.contains("<th>订单号</th>"), query);
    }

    /**
     * A table model of the single/joined format opens in its editor by id; the extension class typed there is saved; a
     * joined model's related column confirmed unset stays unset.
     */
    public static void singleTableModel() throws Exception {
        // the operations of its business component, as the group build writes them
        write(project(), "WebContent/WEB-INF/bizs/b/operations/Acct.xml", XML
                + "<SelfDefinedOp.xml><EMPBusinessLogic id=\"Acct\"><operation id=\"open\"/></EMPBusinessLogic></SelfDefinedOp.xml>");
        IFile f = write(project(), "designFiles/tables/Account.table", XML + "<table.xml>\n"
                + "  <table id=\"Account\" name=\"账户\" tableName=\"T_ACCOUNT\" tableMode=\"single\" refBiz=\"Acct\">\n"
                + "    <column id=\"acctNo\" name=\"账号\" isPK=\"true\" type=\"VARCHAR\" length=\"20\"/>\n  </table>\n</table.xml>");
        IEditorPart editor = open(f, "com.obmerex.emp.ide.table.SingleTableModelEditor");
        assertInstanceOf(SingleTableModelEditor.class, editor);
        Object panel = field(editor, "trxPanel");
        assertEquals("T_ACCOUNT", UI.sync(() -> ((Text) field(panel, "tableNameField")).getText()));
        assertNotNull(UI.sync(() -> ((TreeViewer) field(panel, "opTreeViewer")).getInput()), "the operations of refBiz");
        type((Text) field(panel, "classNameField"), "com.example.AccountHandler");
        save(editor);
        close(editor);
        XMLNode table = load(f).getChild("table");
        assertEquals("com.example.AccountHandler", table.getAttrValue("extendedClass"));
        assertEquals("acctNo", table.getChild("column").getAttrValue("id"));
        // a joined model: 修改关联字段 on a table without one, confirmed without picking a column, leaves it unset
        write(project(), "WebContent/WEB-INF/tables/Account.xml", text(f, "UTF-8"));
        IFile j = write(project(), "designFiles/tables/AcctJoin.table", XML + "<table.xml>\n  <table id=\"AcctJoin\" tableMode=\"joined\" refBiz=\"Acct\">"
                + "<refTable refId=\"Account\" isPrincipal=\"true\"/></table>\n</table.xml>");
        IEditorPart joined = open(j, "com.obmerex.emp.ide.table.SingleTableModelEditor");
        Object jPanel = field(joined, "trxPanel");
        UI.sync(() -> {
            Tree tree = (Tree) field(jPanel, "modelTree");
            tree.setSelection(tree.getItem(0));
            for (Control c : UI.all((org.eclipse.swt.widgets.Composite) jPanel))
                if (c instanceof org.eclipse.swt.widgets.Button && "修改关联字段".equals(((org.eclipse.swt.widgets.Button) c).getText()))
                    c.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        Shell related = UI.sync(() -> Arrays.stream(org.eclipse.swt.widgets.Display.getDefault().getShells())
                .filter(s -> "设置关联字段".equals(s.getText())).findFirst().get());
        UI.press(related, "确定");
        UI.waitFor(() -> { try { return UI.sync(related::isDisposed); } catch (Exception e) { return false; } }, 10_000, "the related column dialog closed");
        save(joined);
        close(joined);
        assertNull(load(j).getChild("table").getChild("refTable").getAttrValue("relatedColumn"));
    }

    /** A table definition of the old format opens in the table define editor by id; a column added with its dialog is saved. */
    public static void tableDefine() throws Exception {
        IFile f = write(project(), "designFiles/tables/Branch.table", XML
                + "<tableDefine tableName=\"T_BRANCH\" iCollName=\"branchList\">\n"
                + "  <column columnName=\"BRANCH_ID\" dataName=\"branchId\" columnType=\"VARCHAR\" isSequence=\"false\"/>\n</tableDefine>");
        IEditorPart editor = open(f, "com.obmerex.ide.plugin.editors.TableModelEditor");
        assertInstanceOf(com.obmerex.ide.plugin.editors.TableModelEditor.class, editor);
        TableDefinePanel panel = UI.sync(() -> find(TableDefinePanel.class));
        assertEquals(1, UI.sync(() -> ((org.eclipse.swt.widgets.Table) field(panel, "table")).getItemCount()));
        // with the project's editor in a tab not shown yet, as a restart leaves it, 注入 asks to go on
        IEditorReference lazy = UI.sync(() -> ModelEditorsFixture.page().openEditors(
                new IEditorInput[] { editor.getEditorInput(), new FileEditorInput(project().getFile("designFiles/commons/EMPPrj.xml")) },
                new String[] { editor.getSite().getId(), "com.obmerex.ide.plugin.editors.EMPPrjEditor" }, null, IWorkbenchPage.MATCH_INPUT, 0)[1]);
        assertNull(UI.sync(() -> lazy.getPart(false)), "the project editor is restored");
        UI.async(panel::addToDataDict);
        UI.press(UI.waitForDialog("确认", 10_000), "Cancel");
        UI.sync(() -> ModelEditorsFixture.page().closeEditors(new IEditorReference[] { lazy }, false));
        // the existing column, made a sequence, edited and confirmed unchanged stays one
        UI.sync(() -> {
            org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) field(panel, "table");
            ((XMLNode) table.getItem(0).getData()).setAttrValue("isSequence", "true");
            table.setSelection(0);
            return null;
        });
        UI.async(panel::modifyColumn);
        Shell modify = UI.waitForDialog("Table Column Define", 10_000);
        UI.press(modify, "ok");
        UI.waitFor(() -> { try { return UI.sync(modify::isDisposed); } catch (Exception e) { return false; } }, 10_000, "the column dialog closed");
        UI.async(panel::addColumn);
        Shell dialog = UI.waitForDialog("Table Column Define", 10_000);
        UI.sync(() -> {
            List<Text> texts = new ArrayList<>();
            for (Control c : UI.all(dialog)) if (c instanceof Text) texts.add((Text) c);
            texts.get(0).setText("BRANCH_NAME");
            texts.get(1).setText("branchName");
            texts.get(2).setText("VARCHAR");
            for (Control c : UI.all(dialog)) if (c instanceof Combo) ((Combo) c).setText("false");
            return null;
        });
        UI.press(dialog, "ok");
        UI.waitFor(() -> { try { return UI.sync(editor::isDirty); } catch (Exception e) { return false; } }, 10_000, "the column in the editor");
        save(editor);
        close(editor);
        XMLNode saved = load(f);
        assertNotNull(saved.findChildNodeWithAttrValue("column", "columnName", "BRANCH_NAME"), "the new column in " + saved);
        assertEquals("true", saved.findChildNodeWithAttrValue("column", "columnName", "BRANCH_ID").getAttrValue("isSequence"));
    }

    // ---------------------------------------------------------------- templates

    /**
     * A template instance (.tpl) opens in the template editor; the flow page lists the actions of its reference flow
     * and shows its BASE64 implementation decoded; double-clicking an action adds its implNode to that text, which is
     * saved BASE64-encoded again.
     */
    public static void templateInstance() throws Exception {
        String ref = "<templateFlow id=\"tf\"><action id=\"check\" implClass=\"com.example.Check\"/></templateFlow>";
        String imp = "\n    <templateInstance id=\"T01\" label=\"转账\" contextName=\"oneSrvCtx\" refTemplateId=\"tf\">"
                + "\n    </templateInstance>\n    \n    <context id=\"oneSrvCtx\" >\n    </context>";
        IFile f = write(project(), "designFiles/tpls/b/T01.tpl", "<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n"
                + "<tpl  trxCode=\"T01\" trxName=\"T01\" >\n    <ref id=\"tf\" name=\"转账模版\">\n" + b64(ref)
                + "\n    </ref>\n    <imp>\n" + b64(imp) + "\n    </imp>\n</tpl>", "GB2312");
        IEditorPart editor = open(f, null);
        assertInstanceOf(TemplateFileEditor.class, editor);
        TPFEPanel panel = ((TemplateFileEditor) editor).trxPanel;
        Object flowPanel = field(panel, "trxFlowPanel");
        Tree tree = (Tree) field(flowPanel, "tree");
        Object txte = field(flowPanel, "txte");
        Method getText = txte.getClass().getMethod("getText");
        assertTrue(((String) UI.sync(() -> getText.invoke(txte))).contains("refTemplateId=\"tf\""));
        UI.sync(() -> {
            TreeItem action = tree.getItem(0).getItem(0);
            assertEquals("check [com.example.Check]", action.getText());
            tree.setSelection(action);
            tree.notifyListeners(SWT.DefaultSelection, null);
            return null;
        });
        save(editor);
        close(editor);
        XMLNode saved = load(f);
        String decoded = unb64(saved.getChild("imp").getStrNodeValue());
        assertTrue(decoded.contains("<implNode id=\"check\" implClass=\"com.example.Check\">"), decoded);
        assertTrue(decoded.contains("refTemplateId=\"tf\""), decoded);
        // a flow's text, as the flow page parses it, keeps its Chinese
        assertEquals("转账模版", TemplatePublicEditor.loadXMLString("<templateFlow id=\"tf\" name=\"转账模版\"/>").getAttrValue("name"));

        // the wizard writes the file in the encoding it declares, whatever the machine's
        NewMCITemplateWizard wizard = new NewMCITemplateWizard();
        wizard.setParentFolder(project().getFolder("designFiles/tpls/b"));
        wizard.infos = new String[] { "designFiles/tpls/b/T02.tpl", "tf", "转账模版", b64(ref) };
        java.lang.reflect.Field code = NewMCITemplateWizard.class.getDeclaredField("trxCode");
        code.setAccessible(true);
        code.set(wizard, "T02");
        assertEquals("转账模版", load(wizard.doFinish("", "", null)).getChild("ref").getAttrValue("name"));
    }

    private static final String TXTFLOW = XML + "<txtflow>\n  <flows>\n    <templateFlow id=\"tf\" name=\"转账模版\" ref=\"FlowObject\" desc=\"\">"
            + b64("<templateFlow id=\"tf\"/>") + "</templateFlow>\n  </flows>\n  <datas/>\n</txtflow>";

    /**
     * The template group settings (txtflow.xml of a template group) open in the template group editor; on its flow
     * page a new flow is added and its source typed in; it is saved BASE64-encoded in txtflow.xml.
     */
    public static void templateGroup() throws Exception {
        IFile f = write(project(), "designFiles/tpls/b/txtflow.xml", TXTFLOW);
        IEditorPart editor = open(f, "com.obmerex.ide.plugin.editors.TemplatePublicEditor");
        assertInstanceOf(TemplatePublicEditor.class, editor);
        TPFProvider flows = ((TemplatePublicEditor) editor).tpfp;
        assertNotNull(flows, "the flow page");
        // setting the data source opens its wizard, though the editor shows no service page
        UI.async(((TemplatePublicEditor) editor)::setDataSource);
        UI.press(UI.waitForDialog(null, 10_000), "Cancel");
        addFlow(flows, "query", "查询模版", "<templateFlow id=\"query\"><action id=\"q\" implClass=\"com.example.Query\"/></templateFlow>");
        assertTrue(UI.sync(editor::isDirty));
        save(editor);
        UI.sync(() -> { ModelEditorsFixture.showPage(editor, 1); return null; });
        close(editor);
        // opened again, it shows the page it was closed on
        IEditorPart again = open(f, "com.obmerex.ide.plugin.editors.TemplatePublicEditor");
        assertEquals(1, UI.sync(((TemplatePublicEditor) again)::getCurPage));
        close(again);
        XMLNode saved = load(f).getChild("flows").findChildNode("templateFlow", "query");
        assertNotNull(saved);
        assertEquals("查询模版", saved.getAttrValue("name"));
        assertTrue(unb64(saved.getStrNodeValue()).contains("com.example.Query"), saved.toString());
    }

    /** Fills the new-flow fields of the flow page, adds the flow and types its source, as a user does. */
    private static void addFlow(TPFProvider flows, String id, String name, String source) throws Exception {
        UI.sync(() -> {
            Object fields = field(flows, "tcps");
            ((Text) field(fields, "txtid")).setText(id);
            ((Text) field(fields, "txtnm")).setText(name);
            ((Combo) field(fields, "cmbrf")).setText("FlowObject");
            flows.add();
            flows.sourceViewer.getDocument().set(source);
            return null;
        });
    }

    /** A template file opens in the template file editor by id; a flow added there is saved BASE64-encoded. */
    public static void templateFile() throws Exception {
        IFile f = write(project(), "designFiles/tpls/b/transfer.xml", TXTFLOW);
        IEditorPart editor = open(f, "com.obmerex.ide.plugin.editors.TPFEditor");
        TPFProvider flows = (TPFProvider) field(editor, "tpfp");
        addFlow(flows, "pay", "支付模版", "<templateFlow id=\"pay\"/>");
        save(editor);
        close(editor);
        XMLNode saved = load(f).getChild("flows").findChildNode("templateFlow", "pay");
        assertNotNull(saved);
        assertEquals("<templateFlow id=\"pay\"/>", unb64(saved.getStrNodeValue()));
    }

    // ---------------------------------------------------------------- JSP pages

    /** A page as the explorer's "新增JSP" writes it (buildDef/templates/jsp/page.jsp), with a table in its body. */
    private static final String PAGE = "<%@ page contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\n"
            + "<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n<html>\n<head>\n"
            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>welcome</title>\n</head>\n<body>\n"
            + "<table id=\"grid\" border=\"1\"><tr><td>账号</td><td>户名</td></tr></table>\n</body>\n</html>\n";

    /**
     * A JSP page opens in the default .jsp editor with its source page and its visual page, which shows the
     * page's table with its cells; a text field inserted on the visual page is saved into the file, the table kept.
     */
    public static void jspPage() throws Exception {
        IFile f = write(project(), "designFiles/mvcs/m/welcome.jsp", PAGE);
        IEditorPart editor = open(f, null);
        assertInstanceOf(com.obmerex.emp.ide.plugin.editors.jsp.JSPEditor.class, editor);
        checkVisualPageSaves(editor, f);
        checkVisualPageKeepsCharset("gbk.jsp", null);

        // a table width with a unit, as HTML allows: the table is still laid out
        IFile wide = write(project(), "designFiles/mvcs/m/wide.jsp", PAGE.replace("border=\"1\"", "width=\"600px\""));
        IEditorPart again = open(wide, null);
        try {
            UI.sync(() -> { ModelEditorsFixture.showPage(again, 1); return null; });
            VisualJSPFramePanel visual = UI.sync(() -> find(VisualJSPFramePanel.class));
            VisualElementWrapper table = UI.sync(() -> node(visual.getRootElement(), "TABLE"));
            assertNotNull(table, "the visual page shows the table");
            assertRowsOf(table);
        } finally {
            close(again);
        }

        // an element whose profile names a wrapper that is no container: a click on it and a drag of it into a
        // cell end without an error, and the drag moves it into the cell
        com.obmerex.ide.editorprofile.Element img = com.obmerex.ide.base.IDEProfile
                .getEditorProfile(project(), com.obmerex.ide.base.IDEConstance.VISUAL_JSP_PRF).getElement("IMG");
        String wrapperClass = img.getWrapperClassType(), editClass = img.getEditClass();
        img.setWrapperClassType(VisualElementWrapper.class.getName());
        IEditorPart third = open(write(project(), "designFiles/mvcs/m/picture.jsp", PAGE.replace("</table>", "</table><img src=\"a.gif\">")), null);
        try {
            UI.sync(() -> { ModelEditorsFixture.showPage(third, 1); return null; });
            VisualJSPFramePanel visual = UI.sync(() -> find(VisualJSPFramePanel.class));
            VisualElementWrapper table = UI.sync(() -> node(visual.getRootElement(), "TABLE"));
            assertRowsOf(table);
            VisualElementWrapper picture = UI.sync(() -> node(visual.getRootElement(), "IMG"));
            VisualElementWrapper cell = UI.sync(() -> node(table, "TD"));
            Control canvas = UI.sync(() -> find(com.obmerex.ide.editor.visualJsp.VisualJSPContentPanel.class));
            UI.sync(() -> {
                org.eclipse.swt.graphics.Rectangle from = picture.getRectangle(), to = cell.getRectangle();
                int x = from.x + from.width / 2, y = from.y + from.height / 2;
                for (int[] m : new int[][] {{SWT.MouseDown, x, y}, {SWT.MouseUp, x, y}, {SWT.MouseDown, x, y},
                        {SWT.MouseUp, to.x + to.width - 2, to.y + to.height - 2}}) {
                    Event e = new Event();
                    e.button = 1;
                    e.x = m[1];
                    e.y = m[2];
                    canvas.notifyListeners(m[0], e);
                }
                return null;
            });
            assertEquals(cell, picture.getParentWrapper());

            // clicked, then pressed on its lower right resize handle and released with no drag, it keeps its bounds
            org.eclipse.swt.graphics.Rectangle was = UI.sync(picture::getRectangle);
            UI.sync(() -> {
                int x = was.x + was.width / 2, y = was.y + was.height / 2, hx = was.x + was.width + 2, hy = was.y + was.height + 2;
                for (int[] m : new int[][] {{SWT.MouseDown, x, y}, {SWT.MouseUp, x, y}, {SWT.MouseDown, hx, hy}, {SWT.MouseUp, hx, hy}}) {
                    Event e = new Event();
                    e.button = 1;
                    e.x = m[1];
                    e.y = m[2];
                    canvas.notifyListeners(m[0], e);
                }
                return null;
            });
            assertEquals(was, UI.sync(picture::getRectangle), "the picture's bounds after a click on its resize handle");

            // clicked and double clicked, it is edited (here in the time pattern editor) and the page keeps the edited
            // node; Delete removes it from the page
            img.setEditClass("com.obmerex.ide.editor.objectEditor.TimePatternEditor");
            UI.async(() -> {
                org.eclipse.swt.graphics.Rectangle at = picture.getRectangle();
                for (int type : new int[] {SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick}) {
                    Event e = new Event();
                    e.button = 1;
                    e.x = at.x + at.width / 2;
                    e.y = at.y + at.height / 2;
                    canvas.notifyListeners(type, e);
                }
            });
            Shell dialog = UI.waitForDialog("Edit the element", 10_000);
            UI.sync(() -> { ((Combo) UI.all(dialog).stream().filter(Combo.class::isInstance).findFirst().get()).setText("HH:mm:ss"); return null; });
            UI.press(dialog, "OK");
            UI.waitFor(dialog::isDisposed, 10_000, "the edit dialog closed");
            assertEquals("HH:mm:ss", UI.sync(() -> picture.getXMLNode().getAttrValue("focusOutTextFormat")));
            UI.sync(() -> {
                Event key = new Event();
                key.keyCode = SWT.DEL;
                canvas.notifyListeners(SWT.KeyDown, key);
                return null;
            });
            assertFalse(UI.sync(() -> cell.getXMLNode().getChilds().stream().anyMatch(c -> "IMG".equalsIgnoreCase(((XMLNode) c).getNodeName()))));
        } finally {
            img.setEditClass(editClass);
            img.setWrapperClassType(wrapperClass);
            close(third);
        }
    }

    /**
     * A page made by the explorer's 新增JSP in MVC group "m" (a page of the layout) is made in that group and opens
     * in its editor unchanged; a DIV put on its visual page is saved into its one BODY.
     */
    public static void newJspPageOpensUnchanged() throws Exception {
        IProject p = project();
        ExplorerFixture.run(p.getFolder("designFiles/mvcs"), RefreshAction.class).await();
        int before = EditorsFixture.errors().size();
        ExplorerFixture.finish(p.getFolder("designFiles/mvcs/m"), NewJSPAction.class, "JSP FileName", "list");
        IFile f = p.getFile("designFiles/mvcs/m/list.jsp");
        assertTrue(f.exists(), "list.jsp made");
        UI.waitFor(() -> {
            try {
                IEditorPart e = ExplorerFixture.editor();
                return e != null && f.equals(e.getEditorInput().getAdapter(IFile.class));
            } catch (Exception e) {
                return false;
            }
        }, 20_000, "the editor of list.jsp");
        IEditorPart editor = ExplorerFixture.editor();
        try {
            UI.sync(() -> { while (org.eclipse.swt.widgets.Display.getCurrent().readAndDispatch()) {} return null; });
            List<String> errors = EditorsFixture.errors();
            assertEquals(List.of(), errors.subList(before, errors.size()), "errors reported opening list.jsp");
            assertFalse(UI.sync(editor::isDirty), "list.jsp is dirty when opened");
            UI.sync(() -> { ModelEditorsFixture.showPage(editor, 1); return null; });
            VisualJSPFramePanel visual = UI.sync(() -> find(VisualJSPFramePanel.class));
            VisualElementWrapper body = UI.sync(() -> node(visual.getRootElement(), "BODY"));
            UI.sync(() -> visual.addNewElement(body, visual.getEditorProfile().getElement("DIV"),
                    body.getRectangle().x + 2, body.getRectangle().y + 2));
            save(editor);
        } finally {
            close(editor);
        }
        String saved = text(f, "UTF-8").toUpperCase();
        assertEquals(saved.indexOf("<HTML"), saved.lastIndexOf("<HTML"), saved);
        assertTrue(saved.indexOf("<DIV") > saved.indexOf("<BODY"), saved);
    }

    /** The other JSP editor, by id, does the same with its own classes. */
    public static void jspPageInTheOtherEditor() throws Exception {
        IFile f = write(project(), "designFiles/mvcs/m/detail.jsp", PAGE);
        IEditorPart editor = open(f, "com.obmerex.ide.plugin.editors.jsp.JSPEditor");
        assertInstanceOf(com.obmerex.ide.plugin.editors.jsp.JSPEditor.class, editor);
        checkVisualPageSaves(editor, f);
        checkVisualPageKeepsCharset("gbk2.jsp", "com.obmerex.ide.plugin.editors.jsp.JSPEditor");
    }

    /** A page kept in GBK (not the platform charset), edited on its source page, shows its Chinese text on the visual page. */
    private static void checkVisualPageKeepsCharset(String name, String editorId) throws Exception {
        IFile f = write(project(), "designFiles/mvcs/m/" + name, PAGE.replace("UTF-8", "GBK"), "GBK");
        f.setCharset("GBK", null);
        IEditorPart editor = open(f, editorId);
        try {
            UI.sync(() -> {
                IDocument d = ((ITextEditor) ((MultiPageEditorPart) editor).findEditors(editor.getEditorInput())[0])
                        .getDocumentProvider().getDocument(editor.getEditorInput());
                d.replace(d.getLength(), 0, "\n");
                ModelEditorsFixture.showPage(editor, 1);
                return null;
            });
            String shown = UI.sync(() -> find(VisualJSPFramePanel.class).getJSPStringContent());
            assertTrue(shown.contains("户名"), shown);
        } finally {
            close(editor);
        }
    }

    private static void checkVisualPageSaves(IEditorPart editor, IFile f) throws Exception {
        MultiPageEditorPart pages = (MultiPageEditorPart) editor;
        UI.sync(() -> { ModelEditorsFixture.showPage(pages, 1); return null; });
        VisualJSPFramePanel visual = UI.sync(() -> find(VisualJSPFramePanel.class));
        VisualElementWrapper table = UI.sync(() -> node(visual.getRootElement(), "TABLE"));
        assertNotNull(table, "the visual page shows the table");
        assertRowsOf(table);
        VisualElementWrapper body = UI.sync(() -> node(visual.getRootElement(), "BODY"));
        UI.sync(() -> visual.addNewElement(body, visual.getEditorProfile().getElement("INPUT"),
                body.getRectangle().x + 10, body.getRectangle().y + 10));
        assertTrue(UI.sync(editor::isDirty));
        save(editor);
        close(editor);
        String saved = text(f, "UTF-8");
        assertTrue(saved.toUpperCase().contains("<INPUT"), saved);
        assertTrue(saved.contains("户名"), saved);
        assertTrue(!saved.toUpperCase().contains("TBODY"), saved);

        IEditorPart again = open(f, editor.getSite().getId());
        UI.sync(() -> { ModelEditorsFixture.showPage(again, 1); return null; });
        VisualJSPFramePanel reloaded = UI.sync(() -> find(VisualJSPFramePanel.class));
        assertRowsOf(UI.sync(() -> node(reloaded.getRootElement(), "TABLE")));
        close(again);
    }

    /** The table's rows are its children, as TableWrapper lays them out, and their cells are laid out. */
    private static void assertRowsOf(VisualElementWrapper table) throws Exception {
        UI.sync(() -> { while (org.eclipse.swt.widgets.Display.getCurrent().readAndDispatch()) {} return null; });
        VisualElementWrapper row = UI.sync(() -> node(table, "TR"));
        assertNotNull(row, "the table shows its rows");
        assertEquals(table, row.getParentWrapper(), "a row right below the table");
        Object cell = UI.sync(() -> node(row, "TD"));
        // the table lays its cells out as it is drawn
        UI.waitFor(() -> {
            try {
                UI.sync(() -> { while (org.eclipse.swt.widgets.Display.getCurrent().readAndDispatch()) {} return null; });
                return field(cell, "cell") != null;
            } catch (Exception e) {
                return false;
            }
        }, 5_000, "the cell laid out in the table");
    }

    /** The first wrapper below (or at) w whose node has the name, depth first. */
    private static VisualElementWrapper node(VisualElementWrapper w, String nodeName) {
        if (nodeName.equalsIgnoreCase(w.getXMLNode().getNodeName())) return w;
        for (Object c : w.childs) {
            VisualElementWrapper r = node((VisualElementWrapper) c, nodeName);
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Content assist on the source page of the default JSP editor proposes the EMP tags of the project's jspEditorProfile,
     * and for a data name typed as a group id, a dot and part of a child id, that child of the page's biz data group.
     */
    public static void jspContentAssist() throws Exception {
        write(project(), "designFiles/bizs/g/Grp.biz", XML + "<EMPBusinessLogic trxCode=\"Grp\"><datas>"
                + "<dataGroup id=\"g1\" access=\"private\"><refData refId=\"amt\"/></dataGroup></datas></EMPBusinessLogic>");
        String text = PAGE.replace("<table", "<!-- relativeBizFile=\"Grp\" -->\n<ctp:text dataName=\"g1.a\"/>\n<emp:\n<table");
        IFile f = write(project(), "designFiles/mvcs/m/assist.jsp", text);
        IEditorPart editor = open(f, null);
        List<String> shown = new ArrayList<>();
        for (String at : new String[] {"<emp:", "dataName=\"g1.a"}) shown.addAll(UI.sync(() -> {
            Object source = ((MultiPageEditorPart) editor).findEditors(editor.getEditorInput())[0];
            Method config = org.eclipse.ui.texteditor.AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
            Method viewer = org.eclipse.ui.texteditor.AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
            config.setAccessible(true);
            viewer.setAccessible(true);
            ISourceViewer v = (ISourceViewer) viewer.invoke(source);
            IContentAssistant assistant = ((SourceViewerConfiguration) config.invoke(source)).getContentAssistant(v);
            int offset = text.indexOf(at) + at.length();
            String type = v.getDocument().getContentType(offset);
            ICompletionProposal[] proposals = assistant.getContentAssistProcessor(type)
                    .computeCompletionProposals((ITextViewer) v, offset);
            List<String> l = new ArrayList<>();
            for (ICompletionProposal p : proposals) l.add(p.getDisplayString());
            return l;
        }));
        close(editor);
        assertTrue(shown.stream().anyMatch(s -> s.contains("emp:form")), "proposals: " + shown);
        assertTrue(shown.contains("g1.amt"), "proposals: " + shown);
    }

    // ---------------------------------------------------------------- function page

    /**
     * On the Function Define page of the project's common definitions (FunctionEditPanel), a function made with New
     * in a group and deleted at once (its confirm answered OK) is gone from the tree and, saved, from function.xml; the
     * group's other function stays.
     */
    public static void functionMadeAndDeleted() throws Exception {
        IFile f = write(project(), "designFiles/commons/function.xml", XML + "<FuncGroup id=\"functions\">\n  <FuncGroup id=\"fx\">\n"
                + "    <Func id=\"fx2\" name=\"fx2\" defineName=\"fx2\" className=\"demo.fx2\"/>\n  </FuncGroup>\n</FuncGroup>");
        IEditorPart editor = open(project().getFile("designFiles/commons/EMPPrj.xml"), "com.obmerex.ide.plugin.editors.EMPPrjEditor");
        try {
            EditorsFixture.tab("Function Define");
            FunctionEditPanel panel = UI.sync(() -> find(FunctionEditPanel.class));
            Tree tree = (Tree) field(panel, "functionGroupTree");
            TreeItem group = UI.sync(() -> {
                TreeItem g = tree.getItem(0).getItem(0);
                tree.setSelection(g);
                tree.notifyListeners(SWT.Selection, new Event());
                ((Text) field(panel, "functionIDText")).setText("fx1");
                EditorsFixture.invoke(panel, "createNewFunction", new Class<?>[0]);
                return g;
            });
            Throwable[] thrown = { null };
            boolean[] done = { false };
            UI.async(() -> {
                try {
                    EditorsFixture.invoke(panel, "deleteSelectedFunction", new Class<?>[0]);
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                done[0] = true;
            });
            UI.press(UI.waitForDialog(null, 10_000), "OK");
            UI.waitFor(() -> done[0], 10_000, "the function deleted");
            assertNull(thrown[0], () -> "deleting fx1: " + thrown[0].getCause());
            assertEquals(List.of("fx2"), UI.sync(() -> Arrays.stream(group.getItems()).map(TreeItem::getText).toList()));
            save(editor);
        } finally {
            close(editor);
        }
        XMLNode fx = load(f).findChildNode("FuncGroup", "fx");
        assertNull(fx.findChildNode("Func", "fx1"), fx.toString());
        assertNotNull(fx.findChildNode("Func", "fx2"), fx.toString());
    }

    // ---------------------------------------------------------------- class maps

    /** An XML file with a class map opens in the class-map editor by id; a map added on its class-map page is saved. */
    public static void classMap() throws Exception {
        IFile f = write(project(), "designFiles/commons/formatMap.xml", XML + "<channel factoryName=\"b\">\n"
                + "  <classMap>\n    <map id=\"reqHead\" class=\"com.example.ReqHead\"/>\n  </classMap>\n</channel>");
        IEditorPart editor = open(f, "com.obmerex.ide.refactor.editor.GenXMLEditor");
        assertInstanceOf(GenXMLEditor.class, editor);
        UI.sync(() -> { ModelEditorsFixture.showPage(editor, 1); return null; });
        ClassMapDefinePanel maps = UI.sync(() -> find(ClassMapDefinePanel.class));
        assertEquals(1, UI.sync(() -> ((TreeViewer) field(maps, "treeViewer")).getTree().getItemCount()));
        UI.sync(() -> { maps.addMapNode("repHead", "com.example.RepHead"); return null; });
        assertTrue(UI.sync(editor::isDirty));
        save(editor);
        close(editor);
        XMLNode saved = load(f).getChild("classMap");
        assertEquals("com.example.RepHead", saved.findChildNode("map", "repHead").getAttrValue("class"));
    }
}
