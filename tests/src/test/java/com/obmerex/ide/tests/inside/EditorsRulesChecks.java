package com.obmerex.ide.tests.inside;

import static com.obmerex.ide.tests.inside.EditorsFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel;
import com.obmerex.ide.editor.data.TrxDataPanel;
import com.obmerex.ide.editor.statemachine.StateMachineVisualPanel;
import com.obmerex.ide.editor.statemachine.TrxStateMachinePanel;
import com.obmerex.ide.editor.visualflow.VisualFlowFramePanel;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

/** The rules the MCI transaction editor rests on: data dictionary lookups, and the XML of the flow and state machine wrappers. */
public final class EditorsRulesChecks {
    private EditorsRulesChecks() {}

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private static IFile mtx(String code, String body) throws Exception {
        IProject p = project("er");
        return write(p.getFile("designFiles/MCITrxs/" + code + ".mtx"),
                HEAD + "<MCITransaction trxCode=\"" + code + "\" trxName=\"" + code + " name\">" + body + "</MCITransaction>", "UTF-8");
    }

    /**
     * The data page shows a reference with the label its dictionary entry gives and hides a reference the dictionary
     * lacks; data dropped from the dictionary view ("*id;id;") are looked up by id, unknown ids skipped, and become
     * references with the first access mode. Removing a row shown under a dictionary collection leaves the
     * dictionary as it is; removing it together with its reference removes the reference.
     */
    public static void dataDictionaryLookups() throws Exception {
        IProject p = project("er");
        write(p.getFile("designFiles/commons/dataDict.xml"), HEAD + "<dataDictionary.xml><DataTypes/><CommonData/>"
                + "<dataElement id=\"amount\" label=\"Amount\"/><dataCollection id=\"list\"><refData refId=\"amount\"/></dataCollection><dataGroup name=\"rates\"><dataElement id=\"rate\" label=\"Rate\"/></dataGroup>"
                + "</dataDictionary.xml>", "UTF-8");
        IFile f = mtx("T20", "<datas><refData refId=\"amount\" access=\"private\"/><refData refId=\"gone\" access=\"private\"/><refData refId=\"list\" access=\"private\"/></datas>");
        IEditorPart e = open(f, null);
        try {
            tab("Transaction Data");
            shows("Amount");
            assertFalse(UI.sync(EditorsFixture::texts).contains("gone"));
            DataDicSelectPanel panel = control(DataDicSelectPanel.class);
            Vector<?> dropped = (Vector<?>) UI.sync(() -> invoke(panel, "getDragDatas", new Class<?>[] { String.class }, "rate;nothing;"));
            assertEquals(1, dropped.size());
            edit(e, () -> {
                try {
                    invoke(panel, "addDataElement", new Class<?>[] { Vector.class }, dropped);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            shows("Rate");
            saveClean(e);
            XMLNode datas = load(f).getChild("datas");
            XMLNode rate = datas.getChildNode("refId", "rate");
            assertEquals("common", rate.getAttrValue("access"));
            assertEquals("private", datas.getChildNode("refId", "amount").getAttrValue("access"));
            TrxDataPanel data = (TrxDataPanel) field(panel, "dataPanel");
            XMLNode list = ((XMLNode) field(panel, "dataDictionary")).findChildNode("list");
            edit(e, () -> {
                Tree tree = data.getTrxDataTableTree();
                TreeItem ref = Arrays.stream(tree.getItem(0).getItems()).filter(i -> "list".equals(i.getText())).findFirst().get();
                tree.setSelection(ref.getItem(0));
                data.removeDataElement();
                assertNotNull(list.getChild("refData"));
                tree.setSelection(new TreeItem[] { ref, ref.getItem(0) });
                data.removeDataElement();
            });
            saveClean(e);
            assertNull(load(f).getChild("datas").getChildNode("refId", "list"));
        } finally {
            close(e);
        }
    }

    /** The canvas of the type that shows the element named. */
    private static <T extends VisualEditorFramePanel> T panelOf(Class<T> type, String element) throws Exception {
        for (T fp : controls(type))
            if (fp.getRootElement() != null && fp.getVisualElementNamed(element) != null)
                return fp;
        throw new AssertionError("no " + type.getSimpleName() + " showing " + element);
    }

    /**
     * On the transaction's flow canvas: a transition whose dest names no step is dropped when drawn; linking two steps
     * writes a transition with dest under the source step; moving a step writes its x, y, width and height.
     */
    public static void flowWrappersXml() throws Exception {
        IFile f = mtx("T21", "<flow id=\"privateFlow\" name=\"flow2\">"
                + "<StartAction name=\"start\" x=\"20\" y=\"20\" width=\"60\" height=\"30\"><transition name=\"transition1\" dest=\"nowhere\"/></StartAction>"
                + "<EndAction name=\"end\" x=\"200\" y=\"20\" width=\"60\" height=\"30\"/></flow>");
        IEditorPart e = open(f, null);
        try {
            tab("Trx Flow define");
            VisualFlowFramePanel fp = UI.sync(() -> panelOf(VisualFlowFramePanel.class, "start"));
            VisualElementWrapper start = UI.sync(() -> fp.getVisualElementNamed("start"));
            VisualElementWrapper end = UI.sync(() -> fp.getVisualElementNamed("end"));
            UI.waitFor(() -> start.getXMLNode().getChild("transition") == null, 10_000, "the dangling transition dropped");
            assertTrue(UI.sync(e::isDirty));
            UI.sync(() -> {
                fp.doLink(start, end);
                end.setBounds(300, 120, 80, 40);
                return null;
            });
            saveClean(e);
            XMLNode flow = load(f).findChildNode("flow", "privateFlow");
            assertEquals("end", flow.getChild("StartAction").getChild("transition").getAttrValue("dest"));
            assertEquals(1, flow.getChild("StartAction").getChilds().stream().filter(n -> "transition".equals(((XMLNode) n).getNodeName())).count());
            XMLNode endNode = flow.getChild("EndAction");
            assertEquals(String.valueOf(end.x), endNode.getAttrValue("x"));
            assertEquals(String.valueOf(end.y), endNode.getAttrValue("y"));
            assertEquals("80", endNode.getAttrValue("width"));
            assertEquals("40", endNode.getAttrValue("height"));
        } finally {
            close(e);
        }
    }

    /**
     * On the transaction's state machine: linking two states writes a transition with dest under the source state; the
     * maximize arrow edits the same state machine full screen.
     */
    public static void stateMachineWrappersXml() throws Exception {
        IFile f = mtx("T22", "<StateMachine><State name=\"s1\" x=\"20\" y=\"20\"/><State name=\"s2\" x=\"200\" y=\"20\"/></StateMachine>");
        XMLNode root = load(f);
        root.setAttrValue("useStateMachine", "true");
        StringBuffer b = new StringBuffer();
        root.toXMLContent(0, b);
        write(f, b.toString(), "UTF-8");
        IEditorPart e = open(f, null);
        try {
            tab("Trx Flow define");
            StateMachineVisualPanel sp = UI.sync(() -> panelOf(StateMachineVisualPanel.class, "s1"));
            VisualElementWrapper s1 = UI.sync(() -> sp.getVisualElementNamed("s1"));
            VisualElementWrapper s2 = UI.sync(() -> sp.getVisualElementNamed("s2"));
            edit(e, () -> sp.doLink(s1, s2));
            saveClean(e);
            XMLNode sm = load(f).getChild("StateMachine");
            assertEquals("s2", sm.getChildNode("name", "s1").getChild("transition").getAttrValue("dest"));
            assertNull(sm.getChildNode("name", "s2").getChild("transition"));
            // The maximize arrow opens the same state machine full screen, and the panel shows it afterwards
            TrxStateMachinePanel tp = control(TrxStateMachinePanel.class);
            UI.async(() -> {
                try {
                    invoke(tp, "maximizedEdit", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            Shell max = UI.waitForDialog("Visual Editor", 10_000);
            assertNotNull(UI.sync(() -> ((StateMachineVisualPanel) UI.all(max).stream().filter(StateMachineVisualPanel.class::isInstance).findFirst().get()).getVisualElementNamed("s1")));
            UI.sync(() -> {
                max.close();
                return null;
            });
            UI.waitFor(() -> {
                try {
                    return UI.sync(() -> sp.getVisualElementNamed("s1") != null);
                } catch (Exception x) {
                    return false;
                }
            }, 10_000, "s1 shown after the full screen editor closed");
        } finally {
            close(e);
        }
    }
}
