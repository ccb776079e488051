/*
 * Drives the plugin's New wizards inside a running workbench and checks what they write into one
 * shared test project. Each check gets that project from project(), opens a wizard through
 * BuildersFixture, types into fields found by their labels, presses Finish and waits for the shell
 * to close. It then reads the result, either as XML through IDEContent or as UTF-8 text through
 * text(). The checks add files and reorder the class path of the same project, so each one sees
 * what the earlier ones left behind.
 */
package com.obmerex.ide.tests.inside;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.actions.OpenNewMCITrxDropDownAction;

public final class WizardsChecks {
    private WizardsChecks() {}

    private static final String WIZARDS = "com.obmerex.ide.plugin.wizards.";
    /**
     * Shared by every check; it stays null until the first call of project().
     */
    private static IProject project;

    /**
     * Synchronized so that concurrent first calls build the "wiz" project only once; later calls
     * return the cached instance.
     */
    static synchronized IProject project() throws Exception {
        if (project == null) project = BuildersFixture.eccProject("wiz");
        return project;
    }

    /**
     * Reads the bytes at the file's local file-system location instead of going through the
     * resource contents, and decodes them as UTF-8.
     */
    private static String text(IFile f) throws Exception {
        return new String(Files.readAllBytes(f.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A transaction wizard writes <code>.<ext> into its folder with the root element its editor reads
     * (the other transaction wizards make the files the editor tests open).
     */
    public static void designFileWizards() throws Exception {
        IProject p = project();
        // Each row holds the wizard class name, the project-relative file it must create, and the
        // expected root element; a null third slot skips the root-name check.
        String[][] kinds = { { "NewMCITransactionWizard", "designFiles/MCITrxs/M01.mtx", "MCITransaction" } };
        for (String[] k : kinds) {
            // The transaction code is the file name without its folder or extension, so
            // "designFiles/MCITrxs/M01.mtx" gives "M01".
            String code = k[1].substring(k[1].lastIndexOf('/') + 1, k[1].lastIndexOf('.'));
            Shell w = BuildersFixture.openNewWizard(WIZARDS + k[0], p);
            BuildersFixture.type(w, "交易码", code);
            BuildersFixture.type(w, "交易名称", "名称" + code);
            UI.press(w, "Finish");
            // Waits up to 20 seconds for the shell to close before checking the file, so a wizard
            // that is still running fails here rather than at the existence check.
            BuildersFixture.waitClosed(w, 20_000);
            IFile f = p.getFile(k[1]);
            assertTrue(f.exists(), k[0] + " wrote " + k[1]);
            XMLNode root = IDEContent.loadXMLContent(f);
            if (k[2] != null) assertEquals(k[2], root.getNodeName(), k[1]);
            // The typed code and name must come back as the trxCode and trxName attributes of the
            // root element.
            assertEquals(code, root.getAttrValue("trxCode"), k[1]);
            assertEquals("名称" + code, root.getAttrValue("trxName"), k[1]);
        }
        // the task tree: its root element is the one the HTML task profile names
        Shell w = BuildersFixture.openNewWizard(WIZARDS + "NewHtmlTaskInfoWizard", p);
        BuildersFixture.type(w, "菜单树名称", "menu");
        UI.press(w, "Finish");
        BuildersFixture.waitClosed(w, 20_000);
        IFile tsk = p.getFile("designFiles/htmlTrxs/menu.tsk");
        assertTrue(tsk.exists(), "menu.tsk");
        // Compares against the root element name of editor profile 24 rather than a literal.
        assertEquals(IDEProfile.getEditorProfile(p, 24).getRootElementName(), IDEContent.loadXMLContent(tsk).getNodeName());
    }

    public static void mvcModelWizard() throws Exception {
        IProject p = project();
        Shell w = BuildersFixture.openNewWizard(WIZARDS + "NewMVCModelWizard", p);
        // The source folder is typed as a workspace path that starts with the project name, which
        // places the file under designFiles/mvcs.
        BuildersFixture.type(w, "Source Folder", "/wiz/designFiles/mvcs");
        BuildersFixture.type(w, "表现逻辑构件ID", "order");
        UI.press(w, "Finish");
        BuildersFixture.waitClosed(w, 20_000);
        IFile f = p.getFile("designFiles/mvcs/order.mvc");
        assertTrue(f.exists(), "order.mvc");
        assertEquals(IDEProfile.getEditorProfile(p, 30).getRootElementName(), IDEContent.loadXMLContent(f).getNodeName());
    }

    public static void htmlLayoutWizard() throws Exception {
        IProject p = project();
        Shell w = BuildersFixture.openNewWizard(WIZARDS + "NewHtmlLayoutWizard", p.getFolder("WebContent"));
        BuildersFixture.type(w, "File name", "main.jsp");
        UI.press(w, "Finish");
        BuildersFixture.waitClosed(w, 20_000);
        IFile f = p.getFile("WebContent/main.jsp");
        assertTrue(f.exists(), "main.jsp");
        String jsp = text(f);
        // Either the full tag library path or its bare file name passes.
        assertTrue(jsp.contains("/WEB-INF/emp.tld") || jsp.contains("emp.tld"), jsp);
        // top and left menu: the left menu loads into the leftNav DIV that the page writes
        Shell w2 = BuildersFixture.openNewWizard(WIZARDS + "NewHtmlLayoutWizard", p.getFolder("WebContent"));
        BuildersFixture.type(w2, "File name", "topLeft.jsp");
        // A programmatic select in SWT fires no event, so the Selection event is sent by hand;
        // this makes the wizard react to the choice of the third list entry.
        UI.sync(() -> {
            for (Control c : UI.all(w2))
                if (c instanceof org.eclipse.swt.widgets.List) {
                    ((org.eclipse.swt.widgets.List) c).select(2);
                    c.notifyListeners(SWT.Selection, new Event());
                }
            return null;
        });
        BuildersFixture.type(w2, "Left menu", "menu.jsp");
        UI.press(w2, "Finish");
        BuildersFixture.waitClosed(w2, 20_000);
        jsp = text(p.getFile("WebContent/topLeft.jsp"));
        // The page must load menu.jsp into the leftNav DIV with content as its target, and it must
        // not contain navBar.
        assertTrue(jsp.contains("menu.jsp?targetDiv=content&divId=leftNav") && !jsp.contains("navBar"), jsp);
    }

    public static void actionComponentWizard() throws Exception {
        IProject p = project();
        // the JRE before the sources on the class path, as File > New > Java Project writes it
        org.eclipse.jdt.core.IJavaProject jp = org.eclipse.jdt.core.JavaCore.create(p);
        org.eclipse.jdt.core.IClasspathEntry[] cp = jp.getRawClasspath();
        // Swaps the first two raw entries, so the project needs at least two; with the sources
        // first, the JRE ends up first.
        jp.setRawClasspath(new org.eclipse.jdt.core.IClasspathEntry[] { cp[1], cp[0] }, null);
        Shell w = BuildersFixture.openNewWizard(WIZARDS + "NewMCIActionComponentWizard", p);
        BuildersFixture.type(w, "Package", "com.bank.steps");
        BuildersFixture.type(w, "Class", "CheckAcct");
        BuildersFixture.type(w, "Element", "账户检查");
        UI.press(w, "Finish");
        BuildersFixture.waitClosed(w, 30_000);
        IFile java = p.getFile("src/com/bank/steps/CheckAcct.java");
        // The Java file is polled for separately, since it may appear only after the dialog has
        // closed.
        UI.waitFor(java::exists, 20_000, "CheckAcct.java");
        // Either the simple or the fully qualified superclass name passes.
        assertTrue(text(java).contains("extends EMPAction") || text(java).contains("extends com.obmerex.emp.flow.EMPAction"), text(java));
        // Finishing the wizard must also register the new class in actionProfile.xml.
        assertTrue(text(p.getFile("designFiles/commons/actionProfile.xml")).contains("com.bank.steps.CheckAcct"));
        // the service wizard's class extends EMPService of emp-debug.jar; compliercomponent enters it in the service profile
        Projects.addEmpDebugJar(p);
        w = BuildersFixture.openNewWizard(WIZARDS + "NewMCIServiceComponentWizard", p);
        BuildersFixture.type(w, "包名", "com.demo.service");
        BuildersFixture.type(w, "组件ID", "AcctService");
        BuildersFixture.type(w, "组件名称", "账户服务");
        ExplorerFixture.choose(w, "Services");
        UI.press(w, "Finish");
        BuildersFixture.waitClosed(w, 30_000);
        // The service profile is read only after ExplorerFixture.antDone returns.
        ExplorerFixture.antDone();
        assertTrue(text(p.getFile("designFiles/commons/serviceProfile.xml")).contains("com.demo.service.AcctService"));
    }

    /** Enabled only where ECCMCIProject.xml is; its first item opens the MCI transaction wizard. */
    public static void dropDown() throws Exception {
        // A plain Java project with no ECCMCIProject.xml, used as the negative case.
        IProject plain = Projects.java("plainPrj");
        IProject p = project();
        OpenNewMCITrxDropDownAction delegate = new OpenNewMCITrxDropDownAction();
        // A bare Action that only receives the enabled state the delegate sets on it.
        Action a = new Action() {};
        UI.sync(() -> {
            // init runs before any selectionChanged call, and on the UI thread through UI.sync.
            delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            delegate.selectionChanged(a, new StructuredSelection(plain));
            return null;
        });
        assertFalse(a.isEnabled(), "enabled on a project without ECCMCIProject.xml");
        UI.sync(() -> {
            delegate.selectionChanged(a, new StructuredSelection(p));
            return null;
        });
        assertTrue(a.isEnabled(), "enabled on the ECC project");
        MenuItem first = UI.sync(() -> {
            Menu m = delegate.getMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            // The menu must offer at least eight items; only the first one is exercised.
            assertTrue(m.getItemCount() >= 8, "menu items: " + m.getItemCount());
            return m.getItem(0);
        });
        // Fired asynchronously, so the test thread stays free to wait for the dialog that the item
        // opens.
        UI.async(() -> first.notifyListeners(SWT.Selection, null));
        Shell w = UI.waitForDialog(null, 20_000);
        BuildersFixture.type(w, "交易码", "D01");
        UI.press(w, "Finish");
        BuildersFixture.waitClosed(w, 20_000);
        // The drop-down's wizard writes to the same folder as the wizard opened through the New
        // wizard in designFileWizards.
        assertTrue(p.getFile("designFiles/MCITrxs/D01.mtx").exists(), "D01.mtx from the drop-down");
        // Deleted with force set to true, so the plain project does not stay in the workspace for
        // other checks.
        ResourcesPlugin.getWorkspace().getRoot().getProject("plainPrj").delete(true, null);
    }
}
