/*
 * Runs a business component in debug end to end: an EMP project gets a compiled action class, a
 * project function and a data dictionary, and a .biz is deployed with BuildFileAction. Then the
 * DebugBizAction wizard is driven through its type dialog and its test-value dialog, and the EMP
 * IDE Console output is checked. The order matters: the built function file must exist before the
 * full build, and the class must be compiled and the biz deployed before the debug run starts.
 */
package com.obmerex.ide.tests.inside;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import com.obmerex.ide.plugin.views.actions.BuildFileAction;
import com.obmerex.ide.plugin.views.actions.DebugBizAction;

public final class DebugChecks {
    private DebugChecks() {}

    /**
     * 调试业务构件 on a .biz runs the business component in a JVM on the project's class path (the
     * project's own action class, and emp-debug.jar that Add EMP Support puts into WEB-INF/lib, added to
     * the build path as a user adds a library) with the input given in the wizard; the output reaches
     * the EMP IDE Console.
     */
    public static void businessComponentIsDebuggedWithOutput() throws Exception {
        IProject p = Projects.emp("dbg");
        IFile jar = p.getFile("WebContent/WEB-INF/lib/emp-debug.jar");
        // Checked before Projects.addEmpDebugJar, so a missing jar fails here with its own
        // message.
        assertTrue(jar.exists(), "Add EMP Support did not put emp-debug.jar into WEB-INF/lib");
        Projects.addEmpDebugJar(p);
        // GreetAction sets greeting to "Hello " plus the value of custName and returns "0". With
        // the input World typed later, the output field is greeting = "Hello World", which the
        // first assertion at the end expects.
        ViewsFixture.write(p, "src/demo/GreetAction.java", String.join("\n",
                "package demo;",
                "import com.obmerex.emp.core.Context;",
                "import com.obmerex.emp.core.EMPException;",
                "import com.obmerex.emp.data.DataField;",
                "import com.obmerex.emp.flow.EMPAction;",
                "public class GreetAction extends EMPAction {",
                "    public String execute(Context context) throws EMPException {",
                "        context.setDataValue(\"greeting\", \"Hello \" + ((DataField) context.getDataElement(\"custName\")).getValue());",
                "        return \"0\";",
                "    }",
                "}", ""));
        // a project function, built into WEB-INF/commons/function.xml with the system functions, which the run loads
        ViewsFixture.write(p, "src/demo/Upper.java", "package demo;\npublic class Upper extends com.obmerex.util.formula.function.Function {\n"
                + "    public com.obmerex.util.formula.FormulaValue getValue(java.util.List args) { return null; }\n}\n");
        // Registers Upper under the class demo.Upper. The copy built into WEB-INF/commons is what
        // the run must report loading ("function.xml OK!").
        ViewsFixture.write(p, "designFiles/commons/function.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<FuncGroup id=\"functions\"><Func id=\"Upper\" name=\"Upper\" className=\"demo.Upper\"/></FuncGroup>\n");
        // Polls the file system location through getLocation().toFile(), not the workspace
        // resource tree, for up to 30 s.
        UI.waitFor(() -> p.getFile("WebContent/WEB-INF/commons/function.xml").getLocation().toFile().exists(), 30_000, "the built functions");
        // A FULL_BUILD compiles both Java sources into bin; the next line fails if
        // GreetAction.class is not there.
        p.build(IncrementalProjectBuilder.FULL_BUILD, null);
        assertTrue(p.getFile("bin/demo/GreetAction.class").exists(), "the action class was not compiled");
        // Declares custName and greeting, the two ids the biz below refers to by refData.
        ViewsFixture.write(p, "designFiles/commons/dataDict.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<dataDictionary.xml>\n<dataElement id=\"custName\" label=\"Customer\"/>\n"
                + "<dataElement id=\"greeting\" label=\"Greeting\"/>\n</dataDictionary.xml>\n");
        // Operation hello takes custName as its input and runs demo.GreetAction as its only flow
        // step.
        IFile biz = ViewsFixture.write(p, "designFiles/bizs/dbg/greet.biz", String.join("\n",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
                "<EMPBusinessLogic trxCode=\"greet\" trxName=\"Greeting\">",
                "<datas><refData refId=\"custName\"/><refData refId=\"greeting\"/></datas>",
                "<services/><formats/>",
                "<operation id=\"hello\" name=\"hello\">",
                "<input><refData refId=\"custName\"/></input>",
                "<flow><action name=\"sayHello\" implClass=\"demo.GreetAction\"/></flow>",
                "</operation>",
                "</EMPBusinessLogic>", ""));
        // BuildFileAction deploys the biz, and the run needs the deployed operations/greet.xml, so
        // the test waits until it exists.
        ExplorerFixture.run(biz, BuildFileAction.class);
        UI.waitFor(() -> p.getFile("WebContent/WEB-INF/bizs/dbg/operations/greet.xml").getLocation().toFile().exists(),
                30_000, "the deployed business component");

        ExplorerFixture.run(biz, DebugBizAction.class);
        // The wizard shell is found by its 选择 button, not by its title.
        Shell wizard = ViewsFixture.waitForShellWithButton("选择", 10_000);
        // the test class: 选择 opens the type dialog on the project's class path
        UI.press(wizard, "选择");
        // The filter text is set, then the table is polled until it lists at least one type. An
        // exception during a poll counts as not ready yet.
        Shell types = UI.waitForDialog("选择", 30_000);
        UI.sync(() -> {
            Text filter = ViewsFixture.controls(types, Text.class).get(0);
            filter.setText("DefaultBizDebuggerImpl");
            return null;
        });
        UI.waitFor(() -> {
            try {
                return UI.sync(() -> ViewsFixture.controls(types, Table.class).get(0).getItemCount() > 0);
            } catch (Exception e) {
                return false;
            }
        }, 30_000, "DefaultBizDebuggerImpl in the type dialog");
        UI.press(types, "OK");
        ViewsFixture.waitClosed(types, 10_000);
        // the input value: Enter on the field's row opens 设定测试值
        UI.async(() -> {
            Tree tree = ViewsFixture.controls(wizard, Tree.class).get(0);
            TreeItem field = tree.getItem(0);
            // Item 0 is the input field custName. Selection followed by DefaultSelection acts as a
            // click and then Enter on that row.
            tree.setSelection(field);
            tree.notifyListeners(SWT.Selection, new Event());
            tree.notifyListeners(SWT.DefaultSelection, new Event());
        });
        Shell value = UI.waitForDialog("设定测试值", 10_000);
        UI.sync(() -> {
            // The dialog's first Text receives the test value World.
            ViewsFixture.controls(value, Text.class).get(0).setText("World");
            return null;
        });
        UI.press(value, "OK");
        ViewsFixture.waitClosed(value, 10_000);
        UI.press(wizard, "Finish");
        ViewsFixture.waitClosed(wizard, 10_000);
        // The finally block prints the console even when the wait times out, so a failure log
        // still shows what the run wrote.
        try {
            UI.waitFor(() -> PluginStartChecks.consoleText().contains("Debug EMP BIZ FINISHED"), 60_000, "the debug run's output");
        } finally {
            System.out.println("CONSOLE " + PluginStartChecks.consoleText());
        }
        // Read again after the wait, since the console text keeps growing while the run writes.
        String out = PluginStartChecks.consoleText();
        assertTrue(out.contains("<field id=\"greeting\" value=\"Hello World\"/>"), out);
        assertTrue(out.contains("WEB-INF/commons/function.xml OK!"), out);
    }
}
