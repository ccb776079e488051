package com.obmerex.ide.tests.inside;

import static com.obmerex.ide.tests.inside.ModelEditorsFixture.close;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.find;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.load;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.open;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.save;
import static com.obmerex.ide.tests.inside.ModelEditorsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;

import com.obmerex.emp.ide.channel.ChannelModelEditor;
import com.obmerex.emp.ide.mvc.MVCModelEditor;
import com.obmerex.emp.ide.mvc.UIFlowPanel;
import com.obmerex.emp.ide.mvc.ViewWrapper;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.MVCVisualDropListener;
import com.obmerex.ide.editor.visualmvc.MVCVisualPanel;
import com.obmerex.ide.editor.yui.ContentWrapper;
import com.obmerex.ide.editor.yui.UnitWrapper;
import com.obmerex.ide.editor.yui.YUILayoutPanel;
import com.obmerex.ide.plugin.editors.YUILayoutEditor;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.actions.NewMvcAction;
import com.obmerex.ide.plugin.views.actions.NewUIFAction;
import com.obmerex.ide.visualeditor.VisualEditorInterface;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.obmerex.ide.workflow.WorkFlowEditor;
import com.obmerex.ide.workflow.WorkFlowPanel;

/** The canvas editors (MVC, UI flow, channel, workflow, YUI layout) and the drop of explorer nodes on the MVC canvas. */
public final class ModelEditorsChecks {
    private ModelEditorsChecks() {}

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static IProject project;

    private static IProject project() throws Exception {
        if (project == null) project = ModelEditorsFixture.project("canvas");
        return project;
    }

    /** Adds an element of the canvas' profile at (x, y) of the parent, as a click of the palette and then of the canvas does. */
    private static VisualElementWrapper insert(VisualEditorInterface canvas, VisualElementWrapper parent, String element, int x, int y) throws Exception {
        return UI.sync(() -> canvas.addNewElement(parent, canvas.getEditorProfile().getElement(element), x, y));
    }

    /**
     * A plain .mvc opens in the default .mvc editor (the emp MVCModelEditor, whose version check gives the MVC canvas
     * for a model without version 2.1); an Action from the palette is saved into the file; the other MVC editor, opened by
     * its id, shows the saved model.
     */
    public static void mvcModel() throws Exception {
        IFile f = write(project(), "designFiles/mvcs/m/login.mvc", XML + "<MVCModel id=\"login\">\n"
                + "  <action id=\"start\" name=\"action1\" x=\"20\" y=\"20\" width=\"160\" height=\"70\"/>\n</MVCModel>");
        IEditorPart editor = open(f, null);
        assertInstanceOf(MVCModelEditor.class, editor);
        MVCVisualPanel canvas = UI.sync(() -> find(MVCVisualPanel.class));
        assertEquals("start", UI.sync(() -> canvas.getVisualElementNamed("action1").getAttrValue("id")));

        insert(canvas, canvas.getRootElement(), "action", 300, 200);
        assertTrue(UI.sync(editor::isDirty));
        save(editor);
        assertTrue(!UI.sync(editor::isDirty));
        close(editor);
        XMLNode saved = load(f);
        XMLNode added = saved.findChildNodeNamed("action", "action2");
        assertNotNull(added, "the new action in " + saved);

        IEditorPart other = open(f, "com.obmerex.ide.plugin.editors.MVCModelEditor");
        assertInstanceOf(com.obmerex.ide.plugin.editors.MVCModelEditor.class, other);
        MVCVisualPanel otherCanvas = UI.sync(() -> find(MVCVisualPanel.class));
        assertNotNull(UI.sync(() -> otherCanvas.getVisualElementNamed("action2")));
        close(other);
    }

    /**
     * Version 2.1: in a project of PRJVersion 2.1 the explorer's 新增MVC模型 makes a UI-flow model, which opens with
     * the overview and flow pages; a moved start node is saved; a page reference to a view gone from the views list shows its id.
     */
    public static void uiFlowModel() throws Exception {
        IProject p = ModelEditorsFixture.project("flow21");
        IDEContent.getSettingNode(p, 35).getChild("properties").findChildNode("property", "PRJVersion").setAttrValue("value", "2.1");
        IDEContent.saveSettingNode(p, 35);
        ExplorerFixture.finish(p.getFolder("designFiles/mvcs/m"), NewMvcAction.class, "表现逻辑构件ID", "query");
        IFile f = p.getFile("designFiles/mvcs/m/query.mvc");
        assertEquals("uiFlow", load(f).getNodeName());
        // 新增EMP UIF Flow定义 with the name typed with its extension makes that file, not steps.uif.uif
        ExplorerFixture.finish(p.getFolder("designFiles/mvcs/m"), NewUIFAction.class, "名称", "steps.uif");
        assertEquals("steps", load(p.getFile("designFiles/mvcs/m/steps.uif")).getAttrValue("id"));
        IEditorPart editor = open(f, null);
        assertInstanceOf(MVCModelEditor.class, editor);
        TabFolder tabs = UI.sync(() -> find(TabFolder.class));
        assertEquals(2, UI.sync(tabs::getItemCount));
        UI.sync(() -> { tabs.setSelection(1); return null; });
        UIFlowPanel flow = UI.sync(() -> find(UIFlowPanel.class));
        VisualElementWrapper start = UI.sync(() -> flow.getVisualElementNamed("StartAction"));
        assertNotNull(start);
        UI.sync(() -> {
            start.setBounds(150, 120, start.width, start.height);
            flow.updateContent();
            return null;
        });
        assertTrue(UI.sync(editor::isDirty));
        save(editor);
        close(editor);
        XMLNode s = load(f).getChild("flow").getChild("StartAction");
        assertEquals("2.1", load(f).getAttrValue("version"));
        assertTrue(!"40".equals(s.getAttrValue("x")), "the start node moved: " + s);

        // a page reference to a view gone from the views list (removed or renamed) shows its id alone
        IFile gone = write(p, "designFiles/mvcs/m/gone.mvc", XML + "<uiFlow id=\"gone\" version=\"2.1\"><flow x=\"0\" y=\"0\" width=\"600\" height=\"400\">"
                + "<viewAction name=\"viewAction1\" viewId=\"gone\" x=\"200\" y=\"40\" width=\"80\" height=\"40\"/></flow><views/></uiFlow>");
        IEditorPart goneEditor = open(gone, null);
        UI.sync(() -> { find(TabFolder.class).setSelection(1); return null; });
        UIFlowPanel goneFlow = UI.sync(() -> find(UIFlowPanel.class));
        assertEquals("<gone>", UI.sync(() -> ((ViewWrapper) goneFlow.getVisualElementNamed("viewAction1")).getLabel()));
        // an element whose profile entry names no wrapper class is put on the flow with the plain wrapper
        try {
            VisualElementWrapper page = insert(goneFlow, UI.sync(goneFlow::getRootElement), "exceptionView", 300, 200);
            assertNotNull(page);
            assertTrue(UI.sync(() -> goneFlow.getRootElement().getXMLNode().getChilds().contains(page.getXMLNode())));
        } finally {
            close(goneEditor);
        }
    }

    /**
     * A JSP page of the model's MVC group and a business component of its business group, dragged from the
     * EMP Project Explorer (its drag listener puts the selection into LocalSelectionTransfer) and dropped on the MVC canvas
     * at a point, become a "view" and a "flow" element there.
     */
    public static void dropFromProjectExplorer() throws Exception {
        IProject p = project();
        IFile page = write(p, "designFiles/mvcs/m/welcome.jsp", "<html><body></body></html>");
        IFile biz = write(p, "designFiles/bizs/b/transfer.biz", XML + "<EMPBusinessLogic trxCode=\"transfer\" trxName=\"transfer\"/>");
        IFile mvc = write(p, "designFiles/mvcs/m/shop.mvc", XML + "<MVCModel id=\"shop\"/>");
        IEditorPart editor = open(mvc, null);
        MVCVisualPanel canvas = UI.sync(() -> find(MVCVisualPanel.class));
        DropTargetListener drop = UI.sync(() -> {
            for (DropTargetListener l : ((DropTarget) canvas.getData(DND.DROP_TARGET_KEY)).getDropListeners())
                if (l instanceof MVCVisualDropListener) return l;
            return null;
        });
        assertNotNull(drop, "the MVC canvas takes drops");

        UI.sync(() -> ModelEditorsFixture.page().showView("com.obmerex.ide.plugin.views.ProjectExplorerView"));
        dragAndDrop(page, canvas, drop, 260, 180);
        dragAndDrop(biz, canvas, drop, 420, 60);
        assertTrue(UI.sync(editor::isDirty));
        save(editor);
        close(editor);

        XMLNode saved = load(mvc);
        XMLNode view = saved.getChild("view");
        assertNotNull(view, "a view for the page in " + saved);
        assertEquals("welcome.jsp", view.getAttrValue("jspFile"));
        assertEquals("260", view.getAttrValue("x"));
        assertEquals("180", view.getAttrValue("y"));
        XMLNode flow = saved.getChild("flow");
        assertNotNull(flow, "a flow for the business component in " + saved);
        assertEquals("transfer", flow.getAttrValue("refId"));
        assertEquals("transfer.biz", flow.getAttrValue("fileName"));
    }

    /** Selects the file's node in the EMP Project Explorer, starts a drag there, and drops it on the canvas at (x, y) of its working area. */
    private static void dragAndDrop(IFile file, MVCVisualPanel canvas, DropTargetListener drop, int x, int y) throws Exception {
        UI.sync(() -> {
            PrjViewPanel tree = PrjViewPanel.getPrjViewPanel();
            tree.reload(null);
            while (canvas.getDisplay().readAndDispatch()) {}
            tree.setSelectTreeNode(file);
            assertTrue(!tree.getTreeViewer().getSelection().isEmpty(), "the explorer shows " + file);
            DragSource source = (DragSource) tree.getTreeViewer().getControl().getData(DND.DRAG_SOURCE_KEY);
            DragSourceEvent start = dndEvent(DragSourceEvent.class, source);
            start.doit = true;
            for (DragSourceListener l : source.getDragListeners()) l.dragStart(start);
            assertTrue(start.doit, "the explorer lets the node be dragged");
            DragSourceEvent set = dndEvent(DragSourceEvent.class, source);
            set.dataType = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
            for (DragSourceListener l : source.getDragListeners()) l.dragSetData(set);

            DropTarget target = (DropTarget) canvas.getData(DND.DROP_TARGET_KEY);
            DropTargetEvent e = dndEvent(DropTargetEvent.class, target);
            Point at = canvas.workingArea.toDisplay(x, y);
            e.x = at.x;
            e.y = at.y;
            e.operations = DND.DROP_COPY | DND.DROP_MOVE;
            e.currentDataType = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
            drop.dragEnter(e);
            assertEquals(DND.DROP_COPY, e.detail);
            e.data = LocalSelectionTransfer.getTransfer().nativeToJava(e.currentDataType);
            drop.drop(e);
            return null;
        });
    }

    /** A DnD event of SWT's own kind (its DNDEvent), as the platform hands it to the listeners. */
    private static <T> T dndEvent(Class<T> type, Widget widget) throws Exception {
        Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        Constructor<?> c = dnd.getDeclaredConstructor();
        c.setAccessible(true);
        Event e = (Event) c.newInstance();
        e.widget = widget;
        e.display = widget.getDisplay();
        e.time = (int) System.currentTimeMillis();
        return type.getConstructor(dnd).newInstance(e);
    }

    /**
     * A channel definition (.acc) opens in the channel editor; a request handler from the palette is saved, and so
     * is the package type chosen in the 报文定义 dialog of a service's head and of a handler's format, confirmed with OK.
     */
    public static void channel() throws Exception {
        IFile f = write(project(), "designFiles/channels/web.acc", XML + "<channel factoryName=\"b\" sessionIdField=\"sessionId\">\n"
                + "  <HttpService id=\"webService\" name=\"HttpService1\" x=\"40\" y=\"40\" width=\"120\" height=\"40\">\n"
                + "    <reqHead id=\"h1\" name=\"reqHead1\" x=\"50\" y=\"50\" width=\"60\" height=\"20\"/>\n  </HttpService>\n"
                + "  <TCPIPRequestHandler id=\"t\" name=\"TCPIPRequestHandler1\" x=\"240\" y=\"40\" width=\"120\" height=\"40\">\n"
                + "    <reqFmt id=\"f1\" name=\"reqFmt1\" x=\"250\" y=\"50\" width=\"60\" height=\"20\"/>\n  </TCPIPRequestHandler>\n</channel>");
        IEditorPart editor = open(f, null);
        assertInstanceOf(ChannelModelEditor.class, editor);
        MVCVisualPanel canvas = UI.sync(() -> find(MVCVisualPanel.class));
        assertEquals("webService", UI.sync(() -> canvas.getVisualElementNamed("HttpService1").getAttrValue("id")));
        for (String format : new String[] {"reqHead1", "reqFmt1"}) {
            UI.sync(() -> { canvas.setActivateWrapper(canvas.getVisualElementNamed(format)); return null; });
            UI.async(() -> canvas.workingArea.mouseDoubleClick(null));
            Shell dialog = UI.waitForDialog("报文定义", 10_000);
            UI.sync(() -> {
                Combo type = (Combo) UI.all(dialog).stream().filter(c -> c instanceof Combo).findFirst().get();
                type.setText("StringFmt");
                type.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            UI.press(dialog, "OK");
            UI.waitFor(dialog::isDisposed, 10_000, "the dialog of " + format + " to close");
        }
        insert(canvas, canvas.getRootElement(), "HttpRequestHandler", 60, 160);
        save(editor);
        close(editor);
        XMLNode saved = load(f);
        assertNotNull(saved.getChild("HttpRequestHandler"), "the handler in " + saved);
        assertEquals("b", saved.getAttrValue("factoryName"));
        assertEquals("StringFmt", saved.getChild("HttpService").getChild("reqHead").getAttrValue("packageType"), "the head in " + saved);
        assertEquals("StringFmt", saved.getChild("TCPIPRequestHandler").getChild("reqFmt").getAttrValue("packageType"), "the format in " + saved);
    }

    /** A workflow (.wf) opens in the workflow editor with the node kinds of studio.properties; an activity node is saved. */
    public static void workflow() throws Exception {
        IFile f = write(project(), "designFiles/workflows/leave.wf", XML + "<EMPWF wfname=\"leave\" wfmainformname=\"\">\n"
                + "  <startnode name=\"startnode\" nodename=\"start\" x=\"40\" y=\"60\" width=\"60\" height=\"40\"/>\n</EMPWF>");
        IEditorPart editor = open(f, null);
        assertInstanceOf(WorkFlowEditor.class, editor);
        WorkFlowPanel canvas = UI.sync(() -> find(WorkFlowPanel.class));
        assertNotNull(UI.sync(() -> canvas.getVisualElementNamed("startnode")));
        insert(canvas, canvas.getRootElement(), "activenode", 200, 60);
        save(editor);
        close(editor);
        XMLNode saved = load(f);
        assertNotNull(saved.getChild("activenode"), "the activity node in " + saved);
    }

    /** A page layout (.grd) opens in the YUI layout editor; a unit put into its content is saved. */
    public static void yuiLayout() throws Exception {
        IFile f = write(project(), "designFiles/mvcs/m/main.grd", XML + "<desktop title=\"main\" mode=\"0\">\n"
                + "  <head/>\n  <content mode=\"0\"/>\n  <foot/>\n  <menu/>\n</desktop>");
        IEditorPart editor = open(f, null);
        assertInstanceOf(YUILayoutEditor.class, editor);
        YUILayoutPanel canvas = UI.sync(() -> find(YUILayoutPanel.class));
        VisualElementWrapper content = UI.sync(() -> {
            for (Object w : canvas.getRootElement().childs)
                if ("content".equals(((VisualElementWrapper) w).getXMLNode().getNodeName())) return (VisualElementWrapper) w;
            return null;
        });
        assertNotNull(content, "the content area is shown");
        org.eclipse.swt.graphics.Rectangle r = UI.sync(content::getRectangle);
        insert(canvas, content, "unit", r.x + 5, r.y + 5);
        save(editor);
        close(editor);
        XMLNode saved = load(f);
        assertNotNull(saved.getChild("content").getChild("unit"), "the unit in " + saved);

        // a layout made by the explorer's 新增布局定义 from its "Two Columns" template shows both units side by side
        EditorsFixture.ant(project(), "newgrd", Map.of("srcPath", "designFiles/mvcs/m", "grdName", "two.grd", "templateName", "twoUnits.grd"));
        IEditorPart two = open(project().getFile("designFiles/mvcs/m/two.grd"), null);
        YUILayoutPanel twoCanvas = UI.sync(() -> find(YUILayoutPanel.class));
        UI.sync(() -> {
            for (Object c : twoCanvas.getRootElement().childs)
                if (c instanceof ContentWrapper)
                    for (Object u : ((ContentWrapper) c).childs)
                        assertTrue(((UnitWrapper) u).getCWidth() > 10, "the width of unit " + ((UnitWrapper) u).getXMLNode());
            return null;
        });
        close(two);
    }
}
