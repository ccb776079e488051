package com.obmerex.ide.tests.inside;

import static com.obmerex.ide.tests.inside.ExplorerFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;

import com.obmerex.ide.plugin.editors.BIZModelEditor;
import com.obmerex.ide.plugin.editors.BizSettingsEditor;
import com.obmerex.ide.plugin.editors.EMPPrjEditor;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.plugin.views.actions.BuildFileAction;
import com.obmerex.ide.plugin.views.actions.BuildFolderAction;
import com.obmerex.ide.plugin.views.actions.BuildTempletAction;
import com.obmerex.ide.plugin.views.actions.DeleteAction;
import com.obmerex.ide.plugin.views.actions.DocFileAction;
import com.obmerex.ide.plugin.views.actions.EditAction;
import com.obmerex.ide.plugin.views.actions.NewFolderAction;
import com.obmerex.ide.plugin.views.actions.NewJSPAction;
import com.obmerex.ide.plugin.views.actions.NewMvcAction;
import com.obmerex.ide.plugin.views.actions.NewMvcGrpAction;
import com.obmerex.ide.plugin.views.actions.NewTableAction;
import com.obmerex.ide.plugin.views.actions.RefactorAction;
import com.obmerex.ide.plugin.views.actions.RefreshComponentAction;
import com.obmerex.ide.plugin.views.actions.SetDataSourceAction;
import com.obmerex.ide.plugin.views.actions.TableTempletAction;
import com.obmerex.ide.plugin.views.actions.ValidateAction;

/** The EMP Project Explorer, its node actions, the auto-deploy and Add EMP Support. */
public final class ExplorerChecks {
    private ExplorerChecks() {}

    private static IProject demo;

    /** The EMP project "demo" all checks work in: a Java project given EMP support (made once). */
    static IProject demo() throws Exception {
        if (demo == null) demo = Projects.emp("demo");
        return demo;
    }

    /**
     * Add EMP Support on a new Java project copies the project settings and the core module (the
     * designFiles tree with its folder descriptions) and makes the default groups named after the project
     * through newbizgrp/newmvcgrp; the explorer then shows the project.
     */
    public static void addEmpSupport() throws Exception {
        IProject p = demo();
        assertTrue(read(p, "designFiles/commons/EMPPrj.xml").matches("(?s).*<modules>\\s*<module id=\"core\"/>.*"));
        assertTrue(read(p, "designFiles/desc.xml").contains("<project"));
        assertTrue(p.getFile("designFiles/bizs/demo/nodeSettings.xml").exists());
        assertTrue(p.getFile("WebContent/WEB-INF/bizs/demo/settings.xml").exists(), "the default business group is compiled");
        assertTrue(read(p, "designFiles/mvcs/demo/mvcdefine.xml").contains("<param-value>demo</param-value>"));
        assertTrue(read(p, "WebContent/WEB-INF/web.xml").contains("<servlet-name>demo</servlet-name>"));
        PrjViewXMLNode root = select(p.getFolder("designFiles"));
        assertEquals("project", root.getNodeName());
    }

    /**
     * The tree types each folder by its desc.xml and each file by its extension, gives a group its
     * settings node, a sub-folder its group's description, and each node the menu its description names.
     */
    public static void treeShowsTypedNodesWithMenus() throws Exception {
        IProject p = demo();
        biz(p, "demo", "Show", null);
        Running r = run(p.getFolder("designFiles/bizs/demo"), NewFolderAction.class);
        Shell w = dialog(null, 10_000);
        type(w, "文件夹名称", "more");
        UI.press(w, "Finish");
        r.await();

        PrjViewPanel panel = panel();
        List<String> top = UI.sync(() -> {
            TreeViewer v = panel.getTreeViewer();
            ITreeContentProvider cp = (ITreeContentProvider) v.getContentProvider();
            Object root = find(v, p.getFolder("designFiles"));
            List<String> types = new ArrayList<>();
            for (Object c : cp.getChildren(root)) types.add(((PrjViewXMLNode) c).getNodeName());
            return types;
        });
        assertTrue(top.containsAll(List.of("bizs", "mvcs", "commons", "documents")), top.toString());
        assertEquals("bizgrp", select(p.getFolder("designFiles/bizs/demo")).getNodeName());
        assertEquals("bizgrpSettings", select(p.getFile("designFiles/bizs/demo/nodeSettings.xml")).getNodeName());
        assertEquals("biz", select(p.getFile("designFiles/bizs/demo/Show.biz")).getNodeName());
        PrjViewXMLNode sub = select(p.getFolder("designFiles/bizs/demo/more"));
        assertEquals("bizgrp", sub.getNodeName());
        assertNull(node(p.getFile("designFiles/bizs/demo/desc.xml")), "a file of no described type is not shown");

        assertEquals("NewBizAction NewFolderAction BuildFolderAction ValidateFolderAction DocFolderAction BuildWSDLAction RefactorAction DeleteAction RefreshAction",
                classes(select(p.getFolder("designFiles/bizs/demo"))));
        assertEquals("NewMvcAction NewJSPAction NewGRDAction NewTSKAction NewFolderAction BuildFolderAction ValidateFolderAction ShowAllActionID RefactorAction DeleteAction RefreshAction",
                classes(select(p.getFolder("designFiles/mvcs/demo"))));
        assertEquals("EditAction BuildFileAction ValidateAction EditTargetXMLAction DebugBizAction BuildWSDLAction DocFileAction PdfFileAction DeleteAction RefreshAction",
                classes(select(p.getFile("designFiles/bizs/demo/Show.biz"))));
        List<IAction> menu = menu(select(p.getFile("designFiles/bizs/demo/Show.biz")));
        assertEquals("编辑", menu.get(0).getText());
        assertNotNull(menu.get(0).getImageDescriptor());
        assertTrue(classes(sub).startsWith("NewBizAction"), "a sub-folder has its group's menu");
    }

    private static String classes(PrjViewXMLNode node) throws Exception {
        return menu(node).stream().map(a -> a.getClass().getSimpleName()).collect(Collectors.joining(" "));
    }

    /**
     * 编辑 opens a file node in the editor its description names, on the page editorIdx names;
     * a double-click does the same.
     */
    public static void openNodesInTheirEditors() throws Exception {
        IProject p = demo();
        biz(p, "demo", "Open", null);
        run(p.getFile("designFiles/bizs/demo/nodeSettings.xml"), EditAction.class).await();
        assertTrue(editor() instanceof BizSettingsEditor, String.valueOf(editor()));
        assertEquals(p.getFile("designFiles/bizs/demo/nodeSettings.xml"), editor().getEditorInput().getAdapter(IFile.class));

        doubleClick(p.getFile("designFiles/commons/EMPPrj.xml"), "dataDictNode");
        UI.waitFor(() -> {
            try {
                return editor() instanceof EMPPrjEditor;
            } catch (Exception e) {
                return false;
            }
        }, 10_000, "the project settings editor");
        Method activePage = MultiPageEditorPart.class.getDeclaredMethod("getActivePage");
        activePage.setAccessible(true);
        assertEquals(1, UI.sync(() -> activePage.invoke(editor())), "the 数据字典 page (editorIdx 1)");

        doubleClick(p.getFile("designFiles/bizs/demo/Open.biz"), "biz");
        UI.waitFor(() -> {
            try {
                return editor() instanceof BIZModelEditor;
            } catch (Exception e) {
                return false;
            }
        }, 10_000, "the business component editor");
    }

    /** Double-clicks the tree item of the resource's node of the type. */
    private static void doubleClick(IResource resource, String type) throws Exception {
        select(resource, type);
        PrjViewPanel panel = panel();
        UI.async(() -> {
            TreeItem item = panel.getTreeViewer().getTree().getSelection()[0];
            Event e = new Event();
            e.item = item;
            panel.getTreeViewer().getTree().notifyListeners(SWT.DefaultSelection, e);
        });
    }

    /** 新增业务逻辑分组 on 业务逻辑 makes the group from the template and compiles it into WEB-INF. */
    public static void newBusinessGroup() throws Exception {
        IProject p = demo();
        bizGroup(p, "loans");
        assertTrue(read(p, "designFiles/bizs/loans/desc.xml").contains("<bizgrp"));
        waitFile(p, "WebContent/WEB-INF/bizs/loans/settings.xml");
        assertEquals("bizgrp", select(p.getFolder("designFiles/bizs/loans")).getNodeName());
    }

    /**
     * 新增BIZ模型 on a group makes <id>.biz (newbiz), opens it in the business component editor
     * and deploys it; with a reference component chosen, the new one is a copy of it (copybiz).
     */
    public static void newBusinessComponent() throws Exception {
        IProject p = demo();
        biz(p, "demo", "Pay", null);
        assertTrue(read(p, "designFiles/bizs/demo/Pay.biz").contains("trxCode=\"Pay\""));
        UI.waitFor(() -> {
            try {
                return editor() instanceof BIZModelEditor
                        && p.getFile("designFiles/bizs/demo/Pay.biz").equals(editor().getEditorInput().getAdapter(IFile.class));
            } catch (Exception e) {
                return false;
            }
        }, 10_000, "Pay.biz in the business component editor");
        assertEquals("biz", select(p.getFile("designFiles/bizs/demo/Pay.biz")).getNodeName());

        IFile pay = p.getFile("designFiles/bizs/demo/Pay.biz");
        String withData = read(p, "designFiles/bizs/demo/Pay.biz").replace("<datas/>", "<datas><refData refId=\"amount\"/></datas>");
        pay.setContents(new ByteArrayInputStream(withData.getBytes("UTF-8")), true, false, null);
        biz(p, "demo", "Refund", "Pay");
        String refund = read(p, "designFiles/bizs/demo/Refund.biz");
        assertTrue(refund.contains("trxCode=\"Refund\"") && refund.contains("refId=\"amount\""), refund);
    }

    /** 部署 on a .biz node compiles it into WEB-INF/bizs/<grp>/operations (target buildfile). */
    public static void deployFileToWebInf() throws Exception {
        IProject p = demo();
        biz(p, "demo", "Deploy", null);
        String target = "WebContent/WEB-INF/bizs/demo/operations/Deploy.xml";
        p.getFile(target).delete(true, null);
        run(p.getFile("designFiles/bizs/demo/Deploy.biz"), BuildFileAction.class).await();
        assertTrue(read(p, target).contains("<EMPBusinessLogic id=\"Deploy\""), read(p, target));
        // a host request with refToHead: its format refers to the host's request head format
        String withHost = read(p, "designFiles/bizs/demo/Deploy.biz").replace("</EMPBusinessLogic>", "<hostAccess><host id=\"default\" hostId=\"CBS\">"
                + "<request packageType=\"StringFmt\" refToHead=\"true\"><refData refId=\"acctNo\"/></request></host></hostAccess></EMPBusinessLogic>");
        p.getFile("designFiles/bizs/demo/Deploy.biz").setContents(new ByteArrayInputStream(withHost.getBytes("UTF-8")), true, false, null);
        antDone();
        run(p.getFile("designFiles/bizs/demo/Deploy.biz"), BuildFileAction.class).await();
        assertTrue(read(p, target).contains("<refFmt refId=\"CBSReqHeadFmt\""), read(p, target));
    }

    /**
     * 校验 on a group's settings finds its sibling files and no error; on a .biz that names data the
     * dictionary lacks it reports the error as a problem marker on the file.
     */
    public static void validateFiles() throws Exception {
        IProject p = demo();
        int from = PluginStartChecks.consoleText().length();
        run(p.getFile("designFiles/bizs/demo/nodeSettings.xml"), ValidateAction.class).await();
        String output = PluginStartChecks.consoleText().substring(from);
        assertTrue(output.contains("校验文件共1个，其中存在错误的有0个."), output);
        assertEquals(0, p.getFile("designFiles/bizs/demo/nodeSettings.xml").findMarkers(IMarker.PROBLEM, true, 0).length);

        biz(p, "demo", "Check", null);
        IFile check = p.getFile("designFiles/bizs/demo/Check.biz");
        String text = read(p, "designFiles/bizs/demo/Check.biz").replace("<datas/>", "<datas><refData refId=\"noSuchData\"/></datas>");
        check.setContents(new ByteArrayInputStream(text.getBytes("UTF-8")), true, false, null);
        antDone();
        run(check, ValidateAction.class).await();
        IMarker[] markers = check.findMarkers(IMarker.PROBLEM, true, 0);
        assertEquals(1, markers.length);
        assertTrue(String.valueOf(markers[0].getAttribute(IMarker.MESSAGE)).contains("noSuchData"));

        // a .biz that does not load is no valid file
        check.setContents(new ByteArrayInputStream("<EMPBusinessLogic>".getBytes("UTF-8")), true, false, null);
        antDone();
        run(check, ValidateAction.class).await();
        assertTrue(check.findMarkers(IMarker.PROBLEM, true, 0).length > 0, "a marker on the broken file");
    }

    /**
     * 重命名 on a business group moves it, re-points the MVC groups that serve it, drops its old
     * compiled folder and redeploys the project.
     */
    public static void renameBusinessGroup() throws Exception {
        IProject p = demo();
        bizGroup(p, "orders");
        mvcGroup(p, "shop", "orders");
        Running r = run(p.getFolder("designFiles/bizs/orders"), RefactorAction.class);
        Shell w = dialog("重命名", 10_000);
        UI.sync(() -> {
            for (var c : UI.all(w))
                if (c instanceof org.eclipse.swt.widgets.Text) ((org.eclipse.swt.widgets.Text) c).setText("sales");
            return null;
        });
        UI.press(w, "OK");
        UI.press(dialog("提示", 20_000), "OK");
        r.await();
        antDone();
        Shell again = null;
        try {
            again = dialog("提示", 2000);
        } catch (AssertionError e) {
            // none: the user is told once
        }
        assertNull(again, "the user is told once");
        assertFalse(p.getFolder("designFiles/bizs/orders").exists());
        assertTrue(p.getFile("designFiles/bizs/sales/nodeSettings.xml").exists());
        assertFalse(p.getFolder("WebContent/WEB-INF/bizs/orders").getLocation().toFile().exists());
        assertTrue(p.getFile("WebContent/WEB-INF/bizs/sales/settings.xml").getLocation().toFile().exists());
        String shop = read(p, "designFiles/mvcs/shop/mvcdefine.xml");
        assertTrue(shop.contains("<param-value>sales</param-value>") && shop.contains("WEB-INF/bizs/sales/settings.xml"), shop);
        assertEquals("bizgrp", select(p.getFolder("designFiles/bizs/sales")).getNodeName());
    }

    /** MVC group designFiles/mvcs/<id> serving business group grp, made with 新增MVC逻辑分组 and its group choice. */
    static void mvcGroup(IProject p, String id, String grp) throws Exception {
        Running r = run(p.getFolder("designFiles/mvcs"), NewMvcGrpAction.class);
        Shell w = dialog(null, 10_000);
        type(w, "MVC分组ID", id);
        UI.press(w, "选择");
        Shell choose = dialog(null, 10_000);
        for (int i = 0; i < 50 && choose == w; i++) choose = dialog(null, 10_000);
        pick(choose, grp);
        UI.press(choose, "OK");
        UI.waitFor(() -> {
            try {
                return dialog(null, 1) == w;
            } catch (Exception e) {
                return false;
            }
        }, 10_000, "the group choice to close");
        UI.press(w, "Finish");
        r.await();
        waitFile(p, "designFiles/mvcs/" + id + "/mvcdefine.xml");
    }

    /**
     * On an MVC group: 新增MVC逻辑分组 makes the group and puts its servlet into web.xml; 新增MVC模型
     * makes <id>.mvc, opens it in the MVC model editor and deploys it into WEB-INF/mvcs/<grp>/actions.
     */
    public static void newMvcGroupAndModel() throws Exception {
        IProject p = demo();
        bizGroup(p, "cards");
        mvcGroup(p, "cardweb", "cards");
        assertTrue(read(p, "designFiles/mvcs/cardweb/mvcdefine.xml").contains("<param-value>cards</param-value>"));
        assertTrue(read(p, "WebContent/WEB-INF/web.xml").contains("<servlet-name>cardweb</servlet-name>"));
        assertEquals("mvcgrp", select(p.getFolder("designFiles/mvcs/cardweb")).getNodeName());

        Running r = run(p.getFolder("designFiles/mvcs/cardweb"), NewMvcAction.class);
        Shell w = dialog(null, 10_000);
        type(w, "表现逻辑构件ID", "apply");
        UI.press(w, "Finish");
        r.await();
        assertTrue(read(p, "designFiles/mvcs/cardweb/apply.mvc").contains("id=\"apply\""));
        waitFile(p, "WebContent/WEB-INF/mvcs/cardweb/actions/apply.xml");
        UI.waitFor(() -> {
            try {
                return editor() != null && editor().getClass().getName().equals("com.obmerex.emp.ide.mvc.MVCModelEditor");
            } catch (Exception e) {
                return false;
            }
        }, 10_000, "apply.mvc in the MVC model editor");
    }

    /**
     * 设置数据源 on a business group's common settings opens them and, on their services page, adds the
     * dataSource service for the database the user connects to; the save writes it into the group's services.xml.
     */
    public static void setDataSource() throws Exception {
        IProject p = demo();
        Running r = run(p.getFile("designFiles/bizs/demo/nodeSettings.xml"), SetDataSourceAction.class);
        Shell w = dialog(null, 10_000);
        type(w, "JDBC Driver", "org.postgresql.Driver");
        type(w, "DB URL", Database.SERVER + "postgres");
        type(w, "UserName", Database.USER);
        type(w, "Password", Database.PASSWORD);
        UI.press(w, "Connect");
        UI.waitFor(() -> {
            try {
                UI.press(w, "Finish");
                return true;
            } catch (Throwable notYet) {
                return false;
            }
        }, 10_000, "Finish after Connect");
        r.await();
        IEditorPart e = editor();
        UI.sync(() -> {
            e.doSave(null);
            return null;
        });
        String services = read(p, "designFiles/bizs/demo/services.xml");
        assertTrue(services.contains("id=\"dataSource\"") && services.contains("dbURL=\"" + Database.SERVER + "postgres\""), services);
    }

    /** 删除 on a .biz node deletes the file and its compiled operation, and the node leaves the tree. */
    public static void deleteNodeWithCompiledFile() throws Exception {
        IProject p = demo();
        biz(p, "demo", "Gone", null);
        String target = "WebContent/WEB-INF/bizs/demo/operations/Gone.xml";
        waitFile(p, target);
        run(p.getFile("designFiles/bizs/demo/Gone.biz"), DeleteAction.class);
        UI.press(dialog("确认", 10_000), "OK");
        UI.waitFor(() -> !p.getFile("designFiles/bizs/demo/Gone.biz").exists(), 10_000, "Gone.biz deleted");
        assertFalse(p.getFile(target).getLocation().toFile().exists());
        UI.waitFor(() -> {
            try {
                return node(p.getFile("designFiles/bizs/demo/Gone.biz")) == null;
            } catch (Exception e) {
                return false;
            }
        }, 10_000, "the node to leave the tree");
    }

    /** Saving a design file of a project with autoCompile deploys it (target buildfile). */
    public static void autoDeployOnSave() throws Exception {
        IProject p = demo();
        biz(p, "demo", "Saved", null);
        String target = "WebContent/WEB-INF/bizs/demo/operations/Saved.xml";
        antDone();
        p.getFile(target).delete(true, null);
        IFile biz = p.getFile("designFiles/bizs/demo/Saved.biz");
        Thread.sleep(1100); // a change of the same file within 1 s is not deployed again
        biz.setContents(new ByteArrayInputStream(read(p, "designFiles/bizs/demo/Saved.biz").getBytes("UTF-8")), true, false, null);
        waitFile(p, target);
    }

    /**
     * Rule of BuildFileTask: a file copied to the runtime lands at its path below the group, below
     * <destPath>/<webinfPath>: a JSP made in a sub-folder of an MVC group (新增JSP, in a project
     * whose settings name no JSP encoding, as the settings page writes them when its encoding field is
     * left empty), deployed alone (srcFile) and with its group (srcPath).
     */
    public static void deployedJspKeepsItsPath() throws Exception {
        IProject p = demo();
        Running r = run(p.getFolder("designFiles/mvcs/demo"), NewFolderAction.class);
        Shell w = dialog(null, 10_000);
        type(w, "文件夹名称", "pages");
        UI.press(w, "Finish");
        r.await();
        IFile settings = p.getFile("designFiles/commons/EMPPrj.xml");
        String before = read(p, "designFiles/commons/EMPPrj.xml");
        String unset = before.replace("<property id=\"manualSetJSPEncode\" value=\"false\"/>",
                "<property id=\"manualSetJSPEncode\" value=\"false\"/><property id=\"JSPEncode\"/>");
        settings.setContents(new ByteArrayInputStream(unset.getBytes("UTF-8")), true, false, null);
        com.obmerex.ide.plugin.ECCIDEPlugin.getDefault().refreshSettings(p);
        try {
            r = run(p.getFolder("designFiles/mvcs/demo/pages"), NewJSPAction.class);
            w = dialog(null, 10_000);
            type(w, "JSP FileName", "list");
            UI.press(w, "Finish");
            r.await();
        } finally {
            settings.setContents(new ByteArrayInputStream(before.getBytes("UTF-8")), true, false, null);
            com.obmerex.ide.plugin.ECCIDEPlugin.getDefault().refreshSettings(p);
        }
        assertTrue(read(p, "designFiles/mvcs/demo/pages/list.jsp").contains("list"), "新增JSP writes the page from its template");
        String target = "WebContent/WEB-INF/mvcs/demo/pages/list.jsp";

        p.getFile(target).delete(true, null);
        run(p.getFile("designFiles/mvcs/demo/pages/list.jsp"), BuildFileAction.class).await();
        assertTrue(p.getFile(target).getLocation().toFile().exists(), "deployed alone");

        p.getFile(target).delete(true, null);
        run(p.getFolder("designFiles/mvcs/demo"), BuildFolderAction.class).await();
        assertTrue(p.getFile(target).getLocation().toFile().exists(), "deployed with its group");
    }

    /**
     * 更新组件定义 on the common definitions enters the project's action classes (the subclasses of
     * EMPAction, with their javadoc tags) into the action profile, its function classes into function.xml; here with the framework jar Add EMP
     * Support put into the project on its build path.
     */
    public static void refreshComponentDefinitions() throws Exception {
        IProject p = demo();
        Projects.addEmpDebugJar(p);
        p.getFolder("src/com").create(true, true, null);
        p.getFolder("src/com/demo").create(true, true, null);
        String java = "package com.demo;\n/**\n * @emp:name 检查\n */\npublic class CheckAction extends com.obmerex.emp.flow.EMPAction {\n"
                + "    public String execute(com.obmerex.emp.core.Context c) { return \"0\"; }\n}\n";
        p.getFile("src/com/demo/CheckAction.java").create(new ByteArrayInputStream(java.getBytes("UTF-8")), true, null);
        String function = "package com.demo;\npublic class CheckFunc extends com.obmerex.util.formula.function.Function {\n"
                + "    public com.obmerex.util.formula.FormulaValue getValue(java.util.List a) { return null; }\n}\n";
        p.getFile("src/com/demo/CheckFunc.java").create(new ByteArrayInputStream(function.getBytes("UTF-8")), true, null);
        run(p.getFolder("designFiles/commons"), RefreshComponentAction.class).await();
        String profile = read(p, "designFiles/commons/actionProfile.xml");
        assertTrue(profile.contains("com.demo.CheckAction") && profile.contains("检查"), profile);
        // a function class goes into the project's function definitions
        String functions = read(p, "designFiles/commons/function.xml");
        assertTrue(functions.contains("className=\"com.demo.CheckFunc\""), functions);
    }

    /**
     * 生成文档 on a .biz writes its design document from the plug-in's Word template: the component's
     * name in place of the template's EMPBIZID, its attributes under the template's headings.
     */
    public static void documentOfABusinessComponent() throws Exception {
        IProject p = demo();
        biz(p, "demo", "Doc", null);
        run(p.getFile("designFiles/bizs/demo/Doc.biz"), DocFileAction.class).await();
        String rtf = read(p, "designFiles/documents/demo/EMP业务逻辑构件_Doc_详细设计文档.doc");
        StringBuilder text = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\\\u(-?\\d+)\\?|.", java.util.regex.Pattern.DOTALL).matcher(rtf);
        while (m.find()) text.append(m.group(1) == null ? m.group() : String.valueOf((char) Integer.parseInt(m.group(1))));
        assertFalse(text.toString().contains("EMPBIZID"), text.toString());
        assertTrue(text.indexOf("构件基本属性") >= 0 && text.indexOf("构件基本属性") < text.indexOf("构件ID") && text.indexOf("交易数据定义") >= 0, text.toString());
    }

    /**
     * Rule of BuildTask: the tasks find the project through projectPath, its location; a project
     * stored outside the workspace folder, in a folder of another name, is deployed into its own
     * WebContent.
     */
    public static void tasksFindTheProjectByItsLocation() throws Exception {
        // not in the workspace folder, and in a folder not named after the project
        File elsewhere = new File(demo().getLocation().toFile().getParentFile().getParentFile(), "elsewhere/far");
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("outside");
        IProjectDescription d = ResourcesPlugin.getWorkspace().newProjectDescription("outside");
        d.setLocation(new Path(elsewhere.getAbsolutePath()));
        p.create(d, null);
        p.open(null);
        ExplorerFixture.addEmpSupport(p);
        biz(p, "outside", "Far", null);
        String target = "WebContent/WEB-INF/bizs/outside/operations/Far.xml";
        new File(elsewhere, target).delete();
        run(p.getFile("designFiles/bizs/outside/Far.biz"), BuildFileAction.class).await();
        assertTrue(new File(elsewhere, target).exists());
    }

    /**
     * A code templet of the project's menu (模版向导 > 示例模版, TempletAction) runs its wizard, then its
     * build file, whose TempletTask gets the text from the templet server that Init_EMP_IDE started.
     */
    public static void codeTempletThroughTheTempletServer() throws Exception {
        IProject p = demo();
        PrjViewXMLNode node = select(p.getFolder("designFiles"));
        IAction templet = menu(node).stream().filter(a -> "示例模版".equals(a.getText())).findFirst().get();
        Running r = new Running();
        UI.async(() -> {
            try {
                templet.run();
            } finally {
                r.done = true;
            }
        });
        Shell w = dialog(null, 10_000);
        type(w, "element a", "fromTemplet");
        UI.press(w, "Next >");
        type(w, "element b", "值 b");
        UI.press(w, "Finish");
        r.await();
        waitFile(p, "designFiles/documents/fromTemplet.txt");
        assertEquals("Sample templet: 值 b", read(p, "designFiles/documents/fromTemplet.txt").trim());
    }

    /**
     * Rule of VelocityTask: a page generated again from a table model in AUTOMERGE mode keeps what
     * the user wrote between its user code marks, and takes the rest from the template.
     */
    public static void velocityAutomergeKeepsUserCode() throws Exception {
        IProject p = demo();
        run(p.getFolder("designFiles"), BuildTempletAction.class).await();
        Running r = run(p.getFolder("designFiles/tables"), NewTableAction.class);
        Shell w = dialog(null, 10_000);
        type(w, "表名", "Account");
        UI.press(w, "Finish");
        r.await();
        IFile table = p.getFile("designFiles/tables/Account.table");
        assertTrue(table.exists());

        // the pages go below the MVC group that the action takes: the first one deployed
        Running r2 = run(p.getFolder("designFiles/mvcs/demo"), NewMvcAction.class);
        w = dialog(null, 10_000);
        type(w, "表现逻辑构件ID", "accounts");
        UI.press(w, "Finish");
        r2.await();
        String grp = null;
        for (IResource m : p.getFolder("WebContent/WEB-INF/mvcs").members())
            if (grp == null && m.getType() == IResource.FOLDER) grp = m.getName();
        run(table, TableTempletAction.class).await();
        String page = "designFiles/mvcs/" + grp + "/tables/AccountQuery.jsp";
        waitFile(p, page);
        String generated = read(p, page);
        String edited = generated.replace("<!--user code begin-->\n", "<!--user code begin-->\n<p>mine</p>\n")
                .replace("<title>", "<title>stale");
        p.getFile(page).setContents(new ByteArrayInputStream(edited.getBytes("UTF-8")), true, false, null);
        antDone();

        run(table, TableTempletAction.class).await();
        String merged = read(p, page);
        assertEquals(generated.replace("<!--user code begin-->\n", "<!--user code begin-->\n<p>mine</p>\n"), merged);

        // pages written in GBK, not in the JVM's encoding: the merge keeps Chinese user code as it is
        com.obmerex.ide.editor.XMLNode props = com.obmerex.ide.base.IDEContent.getSettingNode(p, 35).getChild("properties");
        new com.obmerex.ide.plugin.properties.IDEProjectSettings(p).setJSPEncoding("GBK");
        try {
            p.getFile(page).setContents(new ByteArrayInputStream(merged.replace("<p>mine</p>", "<p>我的</p>").getBytes("GBK")), true, false, null);
            antDone();
            run(table, TableTempletAction.class).await();
            String gbk = new String(java.nio.file.Files.readAllBytes(p.getFile(page).getLocation().toFile().toPath()), "GBK");
            assertTrue(gbk.contains("<p>我的</p>"), gbk);
        } finally {
            props.remove(props.findChildNode("JSPEncode"));
        }

        // two user blocks, the user empties the first and writes in the second: both are kept
        IFile vm = p.getFile("designFiles/.templets/query.jsp.vm");
        String vmText = read(p, "designFiles/.templets/query.jsp.vm");
        vm.setContents(new ByteArrayInputStream(vmText.replace("<!--user code begin-->\n<!--user code end-->", "<!--user code begin-->\n"
                + "<p>generated text</p>\n<!--user code end-->\n<!--user code begin-->\n<!--user code end-->").getBytes("UTF-8")), true, false, null);
        try {
            p.getFile(page).delete(true, null);
            run(table, TableTempletAction.class).await();
            waitFile(p, page);
            String mine = read(p, page).replace("<p>generated text</p>\n", "")
                    .replace("<!--user code end-->\n<!--user code begin-->\n", "<!--user code end-->\n<!--user code begin-->\n<p>second</p>\n");
            p.getFile(page).setContents(new ByteArrayInputStream(mine.getBytes("UTF-8")), true, false, null);
            antDone();
            run(table, TableTempletAction.class).await();
            assertEquals(mine, read(p, page));
        } finally {
            vm.setContents(new ByteArrayInputStream(vmText.getBytes("UTF-8")), true, false, null);
        }
    }


    /** Closes the editors without saving. */
    public static void closeEditors() throws Exception {
        UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
    }
}
