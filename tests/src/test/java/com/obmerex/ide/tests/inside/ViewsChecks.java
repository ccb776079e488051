/*
 * Drives the EMP plug-in's perspective, views, preference and property pages and their dialogs
 * from inside the running workbench; each public method is one check that asserts on what the UI,
 * the preferences or the written files show afterwards. Widgets are read and changed through
 * UI.sync on the UI thread, while anything that opens a modal dialog is started with UI.async, so
 * the test thread stays free to find that dialog, press its buttons and wait for it to close. The
 * small readers (splash, item, rows, dictionaryRows, synchRows, catalog) give null or an empty
 * list when the sync call throws an Exception, so UI.waitFor can poll them. The DB check creates
 * its own PostgreSQL database and drops it in a finally block.
 */
package com.obmerex.ide.tests.inside;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.obmerex.emp.ide.table.upgrade.DictionarySelectDialog;
import com.obmerex.emp.ide.table.upgrade.TableSynchDialog;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.FlashWindow;
import com.obmerex.ide.plugin.actions.AboutAction;
import com.obmerex.ide.plugin.views.dataDict.DataDictViewPanel;
import com.obmerex.ide.popup.actions.BuildMCITrxAction;

public final class ViewsChecks {
    private ViewsChecks() {}

    /**
     * These ids are compared with the page's view references and passed to findView and showView,
     * so they must match the ids the workbench knows exactly.
     */
    static final String PERSPECTIVE = "com.obmerex.ide.plugin.perspective.ECCPerspective";
    static final String EXPLORER = "com.obmerex.ide.plugin.views.ProjectExplorerView";
    static final String PROBLEMS = "com.obmerex.ide.plugin.views.BuilderProblemView";
    static final String DB_TABLES = "com.obmerex.ide.plugin.views.table.DBTablesView";
    static final String DATA_DICT = "com.obmerex.ide.plugin.views.DataDictionaryView";

    /** Window > Open Perspective > EMP lays out its views and new-wizard shortcuts. */
    public static void perspectiveOpensWithItsViews() throws Exception {
        // Switching the perspective and reading the view references happen in one UI-thread call,
        // so the list is the layout right after setPerspective.
        List<String> views = UI.sync(() -> {
            ViewsFixture.page().setPerspective(
                    PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(PERSPECTIVE));
            return Arrays.stream(ViewsFixture.page().getViewReferences()).map(IViewReference::getId).toList();
        });
        // containsAll only requires these five; any other views in the layout don't fail the
        // check, and the whole list goes into the message to show what was there.
        assertTrue(views.containsAll(List.of(EXPLORER, "org.eclipse.jdt.ui.PackageExplorer", PROBLEMS,
                "org.eclipse.ui.views.TaskList", "org.eclipse.ui.console.ConsoleView")), views.toString());
        List<String> shortcuts = UI.sync(() -> Arrays.asList(ViewsFixture.page().getNewWizardShortcuts()));
        assertTrue(shortcuts.contains("com.obmerex.ide.plugin.wizards.NewMCITransactionWizard"), shortcuts.toString());
        assertNotNull(UI.sync(() -> ViewsFixture.page().findView(EXPLORER)), "the explorer view was not created");
    }

    /** EMP > About EMP IDE shows the DB tables and data dictionary views, then the splash window for 2 s. */
    public static void aboutShowsTheViewsAndTheSplash() throws Exception {
        // Started without waiting so the test thread can poll for the splash while the action runs
        // on the UI thread; run gets an empty anonymous Action because no menu or tool bar item is
        // involved.
        UI.async(() -> {
            AboutAction about = new AboutAction();
            about.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            about.run(new Action() {});
        });
        // The views are checked only after the splash is up, and the last wait allows 10 s for it
        // to close by itself.
        UI.waitFor(() -> splash() != null, 10_000, "the splash window");
        assertNotNull(UI.sync(() -> ViewsFixture.page().findView(DB_TABLES)));
        assertNotNull(UI.sync(() -> ViewsFixture.page().findView(DATA_DICT)));
        UI.waitFor(() -> splash() == null, 10_000, "the splash window to close by itself");
    }

    /**
     * Finds the splash by content: the first visible shell whose first child is a FlashWindow.
     * Returns null both when there is none and when the UI call fails, so it can be polled for
     * appearing and for going away alike.
     */
    private static Shell splash() {
        try {
            return UI.sync(() -> {
                // isDisposed is tested first because SWT throws on isVisible or getChildren of a
                // disposed shell.
                for (Shell s : Display.getDefault().getShells())
                    if (!s.isDisposed() && s.isVisible() && s.getChildren().length > 0 && s.getChildren()[0] instanceof FlashWindow)
                        return s;
                return null;
            });
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The page id is both the page to select and the only page shown. open() blocks until the
     * modal dialog closes, so it runs asynchronously and the dialog is then found by a title
     * containing Preferences.
     */
    private static Shell openPreferences() throws Exception {
        String id = "com.obmerex.ide.preferences.ECCIDEPreferencePage";
        UI.async(() -> PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                id, new String[] { id }, null).open());
        return UI.waitForDialog("Preferences", 10_000);
    }

    /** The tag prefix field of the page; UI thread. */
    private static Text pageText(Shell dialog) {
        // after() walks the controls depth first, so this is the first Text that follows a label
        // starting with this text; it relies on the field coming after its label in the widget
        // tree.
        return ViewsFixture.after(dialog, "JSP Tag lib prefix", Text.class);
    }

    /** Window > Preferences > EMP IDE shows the stored values and stores a changed tag prefix and auto build. */
    public static void preferencePageStoresTagPrefixAndAutoBuild() throws Exception {
        Shell dialog = openPreferences();
        Text prefix = UI.sync(() -> pageText(dialog));
        // findFirst().get() throws NoSuchElementException when no button has this exact label;
        // sync rethrows it here and the check fails.
        Button autoBuild = UI.sync(() -> ViewsFixture.controls(dialog, Button.class).stream()
                .filter(b -> b.getText().equals("Build Automatically")).findFirst().get());
        // The starting values expected are ctp: and auto build on; the check leaves emp: and auto
        // build off stored, so it has to run before anything else changes them.
        assertEquals("ctp:", UI.sync(prefix::getText));
        assertTrue(UI.sync(autoBuild::getSelection));
        UI.sync(() -> {
            prefix.setText("emp:");
            // setSelection does not send a Selection event in SWT, so the listener is notified by
            // hand for the page to see the change as after a click.
            autoBuild.setSelection(false);
            autoBuild.notifyListeners(SWT.Selection, null);
            return null;
        });
        // press fires the button asynchronously, so the dialog must be seen disposed before the
        // stored values are read.
        UI.press(dialog, "Apply and Close");
        ViewsFixture.waitClosed(dialog, 10_000);
        String id = ECCIDEPlugin.PLUGIN_ID;
        // Both the preferences service and the static IDEConstance.tagPrefix are checked, since
        // the page is expected to update the stored value and the in-memory one.
        assertEquals("emp:", Platform.getPreferencesService().getString(id, "tagPrefix", null, null));
        assertFalse(Platform.getPreferencesService().getBoolean(id, "autoBuild", true, null));
        assertEquals("emp:", IDEConstance.tagPrefix);
        // opened again, the page shows what was stored
        Shell again = openPreferences();
        assertEquals("emp:", UI.sync(() -> pageText(again).getText()));
        // Cancel closes the second dialog without storing anything, leaving emp: as it was.
        UI.press(again, "Cancel");
        ViewsFixture.waitClosed(again, 10_000);
    }

    /** An empty tag prefix is refused with a message and nothing is stored. */
    public static void emptyTagPrefixIsRefused() throws Exception {
        // Kept so that, after the refused apply, both the in-memory and the stored prefix can be
        // shown to be unchanged.
        String before = IDEConstance.tagPrefix;
        Shell dialog = openPreferences();
        UI.sync(() -> {
            pageText(dialog).setText("");
            return null;
        });
        UI.press(dialog, "Apply and Close");
        // The error dialog is a child of the preference dialog, so waitForDialog finds it by a
        // title containing error, matched case-sensitively.
        Shell error = UI.waitForDialog("error", 10_000);
        UI.press(error, "OK");
        ViewsFixture.waitClosed(error, 10_000);
        // If the page refused the empty prefix, the preference dialog is still open after the
        // error is dismissed.
        assertFalse(UI.sync(dialog::isDisposed), "the preference dialog closed");
        UI.press(dialog, "Cancel");
        ViewsFixture.waitClosed(dialog, 10_000);
        assertEquals(before, IDEConstance.tagPrefix);
        assertEquals(before, Platform.getPreferencesService().getString(ECCIDEPlugin.PLUGIN_ID, "tagPrefix", null, null));
    }

    /** Project > Properties > EMP writes the encodings, auto deploy and version into designFiles/commons/EMPPrj.xml. */
    public static void propertyPageSavesEMPPrjXml() throws Exception {
        IProject p = Projects.emp("props");
        Shell dialog = openProperties(p);
        UI.sync(() -> {
            List<Button> buttons = ViewsFixture.controls(dialog, Button.class);
            // Each button is found by its exact text, first match in depth-first order; the
            // asserts below expect Use to map to manualSetXMLEncode and Auto deploy to
            // autoCompile.
            Button useXmlEncoding = buttons.stream().filter(b -> b.getText().equals("Use")).findFirst().get();
            Button autoDeploy = buttons.stream().filter(b -> b.getText().equals("Auto deploy")).findFirst().get();
            // A new project must show Auto deploy set; clearing it must then write autoCompile
            // false.
            assertTrue(autoDeploy.getSelection(), "Auto deploy is not shown as set");
            useXmlEncoding.setSelection(true);
            autoDeploy.setSelection(false);
            ViewsFixture.after(dialog, "XML Encoding", Text.class).setText("UTF-8");
            ViewsFixture.after(dialog, "编译版本", Combo.class).setText("2.1");
            return null;
        });
        UI.press(dialog, "Apply and Close");
        ViewsFixture.waitClosed(dialog, 10_000);
        // Read straight from the file's location on disk, so the check depends only on the bytes
        // the page wrote.
        String xml = Files.readString(p.getFile("designFiles/commons/EMPPrj.xml").getLocation().toFile().toPath());
        // Plain substring checks: each expects the id attribute directly followed by value, with
        // double quotes and single spaces, as in id="XMLEncode" value="UTF-8".
        assertTrue(xml.contains("id=\"manualSetXMLEncode\" value=\"true\""), xml);
        assertTrue(xml.contains("id=\"XMLEncode\" value=\"UTF-8\""), xml);
        assertTrue(xml.contains("id=\"autoCompile\" value=\"false\""), xml);
        assertTrue(xml.contains("id=\"PRJVersion\" value=\"2.1\""), xml);
    }

    /**
     * Same pattern as openPreferences, but for the project's EMP property page, and
     * package-private so other checks can open it.
     */
    static Shell openProperties(IProject p) throws Exception {
        String id = "com.obmerex.ide.plugin.properties.IDEProjectPropertyPage";
        UI.async(() -> PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                p, id, new String[] { id }, null).open());
        return UI.waitForDialog("Properties", 10_000);
    }

    /**
     * A build that fails (Build MCI Transaction on a .mtx that is no well-formed XML) is listed in the
     * problem view as an error of the project and file; a double-click shows its details.
     */
    public static void problemViewListsABuildProblem() throws Exception {
        // The problem view is shown before the build, so it exists when the problem is reported.
        IViewPart view = ViewsFixture.show(PROBLEMS);
        IProject p = Projects.emp("mci");
        // The project's EMPPrj.xml is decoded as UTF-8 and written to ECCMCIProject.xml at the
        // project root before the build runs.
        ViewsFixture.write(p, "ECCMCIProject.xml", new String(
                p.getFile("designFiles/commons/EMPPrj.xml").getContents().readAllBytes(), "UTF-8"));
        // The root element is never closed, so parsing reaches the end of the document early; the
        // details are later expected to name SAXParseException.
        IFile mtx = ViewsFixture.write(p, "designFiles/MCITrxs/T01.mtx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MCITransaction trxCode=\"T01\">\n");
        BuildMCITrxAction build = new BuildMCITrxAction();
        // A new JFace Action is enabled by default, so the assertion below fails only if
        // selectionChanged turns it off for this selection.
        Action a = new Action() {};
        UI.sync(() -> {
            build.selectionChanged(a, new StructuredSelection(mtx));
            return null;
        });
        assertTrue(a.isEnabled(), "Build MCI Transaction is not enabled");
        // Run without waiting; the test then polls the view for the row.
        UI.async(() -> build.run(a));
        String file = mtx.getLocation().toOSString();
        // Matches a row whose cell 2 is the project name and cell 4 the file's OS path, e.g. mci
        // and the .mtx's full location.
        Predicate<TableItem> problem = i -> i.getText(2).equals("mci") && i.getText(4).equals(file);
        try {
            UI.waitFor(() -> item(view, problem) != null, 30_000, "the build problem in the view");
        } catch (AssertionError e) {
            // On timeout the view's rows are added to the message, so a failure shows what was
            // listed instead.
            throw new AssertionError(e.getMessage() + "; rows: " + rows(view));
        }
        // A double-click is emulated by selecting the row and sending DefaultSelection, the event
        // SWT tables send on double-click; it runs asynchronously because the details window it
        // opens may block.
        UI.async(() -> {
            TableItem i = item(view, problem);
            i.getParent().setSelection(i);
            i.getParent().notifyListeners(SWT.DefaultSelection, new Event());
        });
        // Found by its button, with a search that also takes shells without a parent, instead of
        // by title.
        Shell details = ViewsFixture.waitForShellWithButton("Detail >>", 10_000);
        // All Text contents are joined with no separator, which is enough for the contains check.
        String text = UI.sync(() -> ViewsFixture.controls(details, Text.class).stream().map(Text::getText)
                .reduce("", String::concat));
        assertTrue(text.contains("SAXParseException"), text);
        UI.sync(() -> {
            details.close();
            return null;
        });
    }

    /** The first row of the problem view's table that matches; UI thread or not. */
    static TableItem item(IViewPart view, Predicate<TableItem> p) {
        try {
            // An Exception from the UI thread becomes null, so waitFor keeps polling until the row
            // shows up.
            return UI.sync(() -> Arrays.stream(problemTable(view).getItems()).filter(p).findFirst().orElse(null));
        } catch (Exception e) {
            return null;
        }
    }

    /** The problem view's table: the one with the column "In Folder"; UI thread. */
    static Table problemTable(IViewPart view) {
        // Searches the whole window's shell and picks the table by shape: five columns with the
        // fourth header In Folder. The column count is tested first, so getColumn(3) is never out
        // of range.
        for (Table t : ViewsFixture.controls(view.getSite().getShell(), Table.class))
            if (t.getColumnCount() == 5 && t.getColumn(3).getText().equals("In Folder")) return t;
        throw new AssertionError("no problem table");
    }

    /** The rows of the problem view's table (the table with the column "In Folder"), cells joined by '|'. */
    static List<String> rows(IViewPart view) {
        try {
            return UI.sync(() -> Arrays.stream(problemTable(view).getItems()).map(i -> {
                StringBuilder b = new StringBuilder();
                // Each of the five cells is followed by '|', so a row reads like a|b|mci|d|/path|
                // with a trailing bar.
                for (int c = 0; c < 5; c++) b.append(i.getText(c)).append('|');
                return b.toString();
            }).toList());
        } catch (Exception e) {
            return List.of();
        }
    }

    /**
     * The data dictionary view shows the dictionary of the project picked in its drop-down (groups in
     * the tree, data in the table) and reloads it when dataDict.xml changes.
     */
    public static void dataDictionaryViewShowsTheDictionary() throws Exception {
        IProject p = Projects.emp("dict");
        // head leaves the dataGroup open; each write adds its own element and closing tags, so the
        // two versions differ only inside the group.
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataDictionary.xml>\n<dataGroup name=\"customer\">\n"
                + "<dataElement id=\"custName\" label=\"Customer name\" dataType=\"String\"/>\n";
        // Written before the view is shown, so picking the project loads this first version.
        ViewsFixture.write(p, "designFiles/commons/dataDict.xml", head + "</dataGroup>\n</dataDictionary.xml>\n");
        IViewPart view = ViewsFixture.show(DATA_DICT);
        ViewsFixture.pickFromDropDown(view, "dict");
        // The check expects the id, the label, dataElement and the dataType String as the row's
        // four cells.
        UI.waitFor(() -> dictionaryRows(view).contains("custName|Customer name|dataElement|String"), 10_000,
                "custName in the data dictionary view");
        assertTrue(UI.sync(() -> {
            DataDictViewPanel panel = ViewsFixture.controls(view.getSite().getShell(), DataDictViewPanel.class).get(0);
            // The group is looked for one level down: among the children of the tree's top items,
            // not the top items themselves.
            return Arrays.stream(ViewsFixture.controls(panel, Tree.class).get(0).getItems())
                    .flatMap(i -> Arrays.stream(i.getItems())).anyMatch(i -> i.getText().equals("customer"));
        }), "the group customer in the tree");
        // the view's panel has no editing buttons, and setEditable works without them
        UI.sync(() -> {
            // Called only to show that setEditable runs on a panel without editing buttons; any
            // exception is rethrown by sync and fails the check.
            ViewsFixture.controls(view.getSite().getShell(), DataDictViewPanel.class).get(0).setEditable(false);
            return null;
        });
        // saved as an editor saves it, on the UI thread
        UI.sync(() -> ViewsFixture.write(p, "designFiles/commons/dataDict.xml",
                head + "<dataElement id=\"acctNo\" label=\"Account\"/>\n</dataGroup>\n</dataDictionary.xml>\n"));
        // acctNo has no dataType, so only the row's start is matched; the view must show the
        // change without the project being picked again.
        UI.waitFor(() -> dictionaryRows(view).stream().anyMatch(r -> r.startsWith("acctNo|Account|")), 10_000,
                "the view to show the changed dictionary");
    }

    /** The rows of the data dictionary view's table (id|label|kind|type); empty while there is none. */
    static List<String> dictionaryRows(IViewPart view) {
        try {
            return UI.sync(() -> {
                // get(0) on an empty list throws IndexOutOfBoundsException, which sync rethrows
                // and the catch turns into an empty list while the panel isn't there.
                DataDictViewPanel panel = ViewsFixture.controls(view.getSite().getShell(), DataDictViewPanel.class).get(0);
                Table t = ViewsFixture.controls(panel, Table.class).get(0);
                return Arrays.stream(t.getItems())
                        .map(i -> i.getText(0) + "|" + i.getText(1) + "|" + i.getText(2) + "|" + i.getText(3)).toList();
            });
        } catch (Exception e) {
            return List.of();
        }
    }

    /**
     * With the project's database set in its properties (Set DB Access), picking the project in the DB
     * tables view connects through JDBC and lists the tables and views; a table shows its columns. The table model
     * editor's 同步 dialog compares a model with its table: what PostgreSQL reports in lower case is no field to
     * delete, and canBeNull is set on the nullable columns only.
     */
    public static void dbTablesViewListsTheTables() throws Exception {
        // A name made unique from nanoTime in lower-case hex, so runs don't share a database and
        // it stays a valid unquoted identifier.
        String db = "emp_views_" + Long.toHexString(System.nanoTime());
        try (Connection c = Database.admin(); Statement st = c.createStatement()) {
            st.execute("CREATE DATABASE " + db);
        }
        // The finally block drops the database even when an assertion fails.
        try {
            try (Connection c = Database.connect(db); Statement st = c.createStatement()) {
                st.execute("CREATE TABLE customer (cust_id INTEGER PRIMARY KEY, cust_name VARCHAR(40) NOT NULL)");
                st.execute("CREATE TABLE account (acct_no CHAR(12) PRIMARY KEY, cust_id INTEGER, balance NUMERIC(12,2))");
                st.execute("CREATE VIEW rich AS SELECT acct_no FROM account WHERE balance > 1000");
                // A blank comment: the columns check below expects cust_id to keep its name as the
                // comment.
                st.execute("COMMENT ON COLUMN customer.cust_id IS ' '");
                // The ampersand is there to be escaped as &amp; in the dragged XML.
                st.execute("COMMENT ON COLUMN customer.cust_name IS 'Name & title'");
                // A single row whose opttype is SEX, the one type the dictionary dialog is
                // expected to list at the end.
                st.execute("CREATE TABLE s_dic (enname VARCHAR(8), opttype VARCHAR(8), cnname VARCHAR(8), memo VARCHAR(8))");
                st.execute("INSERT INTO s_dic VALUES ('M', 'SEX', '男', NULL)");
            }
            IProject p = Projects.emp("db");
            Shell properties = openProperties(p);
            UI.press(properties, "Set DB Access");
            Shell access = UI.waitForDialog("数据库连接", 10_000);
            UI.sync(() -> {
                Combo type = ViewsFixture.controls(access, Combo.class).get(0);
                // indexOf gives -1 when the driver is missing; SWT ignores select(-1), and the
                // driver class assertion below then fails.
                type.select(Arrays.asList(type.getItems()).indexOf("PostgreSQL JDBC Driver"));
                // select sends no Selection event, so it is sent by hand for the dialog to fill in
                // the driver class that the next line checks.
                type.notifyListeners(SWT.Selection, new Event());
                List<Text> fields = ViewsFixture.controls(access, Text.class);
                assertEquals("org.postgresql.Driver", fields.get(0).getText());
                // The Text fields are taken in depth-first order: driver class, URL, user,
                // password.
                fields.get(1).setText(Database.url(db));
                fields.get(2).setText(Database.USER);
                fields.get(3).setText(Database.PASSWORD);
                return null;
            });
            UI.press(access, "确定");
            ViewsFixture.waitClosed(access, 10_000);
            // The access dialog is seen closed before Apply and Close is pressed on the properties
            // dialog under it.
            UI.press(properties, "Apply and Close");
            ViewsFixture.waitClosed(properties, 10_000);

            IViewPart view = ViewsFixture.show(DB_TABLES);
            // a click on the tool bar button itself, not on its arrow: nothing to do, and no error
            UI.sync(() -> {
                // Runs the action of each drop-down button directly, as a click on the button body
                // does, before any project is picked.
                for (IContributionItem i : view.getViewSite().getActionBars().getToolBarManager().getItems())
                    if (i instanceof ActionContributionItem a && a.getAction().getMenuCreator() != null) a.getAction().run();
                return null;
            });
            ViewsFixture.pickFromDropDown(view, "db");
            // 30 s allows for the JDBC connection; the list must hold the project node and the two
            // tables and the view under their groups.
            UI.waitFor(() -> catalog(view).containsAll(List.of("EMP项目[db]", "Tables/account", "Tables/customer", "Views/rich")),
                    30_000, "the tables in the DB tables view");
            UI.sync(() -> {
                Tree tree = ViewsFixture.controls(view.getSite().getShell(), Tree.class).stream()
                        .filter(t -> t.getItemCount() == 1 && t.getItem(0).getText().equals("EMP项目[db]")).findFirst().get();
                // customer is looked for among the children of the project node's first child,
                // which the check takes to be the Tables group.
                TreeItem customer = Arrays.stream(tree.getItem(0).getItem(0).getItems())
                        .filter(i -> i.getText().equals("customer")).findFirst().get();
                tree.setSelection(customer);
                // setSelection sends no event, so Selection is sent by hand for the view to load
                // the table's columns.
                tree.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            List<String> columns = UI.sync(() -> {
                // The column table is picked by shape: seven columns with the last header pk. Each
                // row becomes cells 0, 2, 6 and 1, as in cust_id|int4|...|cust_id.
                Table t = ViewsFixture.controls(view.getSite().getShell(), Table.class).stream()
                        .filter(x -> x.getColumnCount() == 7 && x.getColumn(6).getText().equals("pk")).findFirst().get();
                return Arrays.stream(t.getItems()).map(i -> i.getText(0) + "|" + i.getText(2) + "|" + i.getText(6) + "|" + i.getText(1)).toList();
            });
            assertEquals(2, columns.size(), columns.toString());
            // PostgreSQL reports INTEGER as int4 and VARCHAR as varchar through JDBC.
            assertTrue(columns.get(0).startsWith("cust_id|int4|"), columns.toString());
            assertTrue(columns.get(1).startsWith("cust_name|varchar|"), columns.toString());
            // a blank remark leaves the column name as the comment
            assertTrue(columns.get(0).endsWith("|cust_id"), columns.toString());
            // dragging the table gives its table model file, with the comment escaped in its XML
            String dragged = UI.sync(() -> {
                Tree tree = ViewsFixture.controls(view.getSite().getShell(), Tree.class).stream()
                        .filter(t -> t.getItemCount() == 1 && t.getItem(0).getText().equals("EMP项目[db]")).findFirst().get();
                // SWT keeps a control's DragSource under DRAG_SOURCE_KEY; the drag is driven by
                // calling its listeners directly.
                DragSource source = (DragSource) tree.getData(DND.DRAG_SOURCE_KEY);
                // DragSourceEvent is built from a DNDEvent, whose constructor is not public, so
                // reflection creates one with the drag source as its widget.
                Class<?> type = Class.forName("org.eclipse.swt.dnd.DNDEvent");
                Constructor<?> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                Event e = (Event) c.newInstance();
                e.widget = source;
                DragSourceEvent drag = (DragSourceEvent) DragSourceEvent.class.getConstructor(type).newInstance(e);
                // Asks for text; each listener gets dragStart and then dragSetData, and the data
                // is read back from the event.
                drag.dataType = TextTransfer.getInstance().getSupportedTypes()[0];
                for (DragSourceListener l : source.getDragListeners()) {
                    l.dragStart(drag);
                    l.dragSetData(drag);
                }
                return (String) drag.data;
            });
            assertTrue(dragged.contains("<Field id=\"cust_name\" cnname=\"Name &amp; title\""), dragged);

            // the table model editor's 同步 dialog: a model of account with one field, named in lower case as the dialog names them
            XMLNode root = new XMLNode("table.xml"), model = new XMLNode("TableModel"), field = new XMLNode("Field");
            // The model is table.xml, then TableModel with dbTableName account, then one Field
            // with columnName cust_id.
            model.setAttrValue("dbTableName", "account");
            field.setAttrValue("columnName", "cust_id");
            model.add(field);
            root.add(model);
            // Opened asynchronously because open() blocks on the modal dialog.
            UI.async(() -> new TableSynchDialog(view.getSite().getShell(), p, root).open());
            Shell synch = ViewsFixture.waitForShellWithButton("比对", 10_000);
            UI.press(synch, "比对");
            UI.waitFor(() -> !synchRows(synch).isEmpty(), 30_000, "the comparison's rows");
            // account has acct_no, cust_id and balance; cust_id is in the model, so only the other
            // two appear as ColumnInfo rows, and no Field row means nothing to delete. acct_no is
            // a NOT NULL primary key, so it has no canBeNull (null); balance is nullable, so true.
            assertEquals(List.of("ColumnInfo|acct_no|null", "ColumnInfo|balance|true"), synchRows(synch));
            UI.sync(() -> {
                synch.close();
                return null;
            });

            // a field's 字典 dialog lists the dictionary of the project it is opened for, with no editor active;
            // then, for another project whose database can't be reached, none (after its error)
            assertEquals(List.of("SEX"), dictionaryTypes(view.getSite().getShell(), p));
            // db2 has no database access set, so the dialog shows an error and an empty list,
            // which dictionaryTypes dismisses.
            assertEquals(List.of(), dictionaryTypes(view.getSite().getShell(), Projects.emp("db2")));
        } finally {
            try (Connection c = Database.admin(); Statement st = c.createStatement()) {
                // WITH (FORCE) ends connections still open to the database, such as the view's, so
                // the drop does not fail on them.
                st.execute("DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
            }
        }
    }

    /** The types the 数据字典 dialog opened for the project lists; closes it, and the error it shows when the list is empty. */
    static List<String> dictionaryTypes(Shell parent, IProject p) throws Exception {
        // Opened asynchronously because open() blocks on the modal dialog.
        UI.async(() -> new DictionarySelectDialog(parent, p).open());
        Shell dialog = UI.waitForDialog("数据字典", 10_000);
        // The SWT List is named in full because java.util.List is imported.
        List<String> types = UI.sync(() -> Arrays.asList(ViewsFixture.controls(dialog, org.eclipse.swt.widgets.List.class).get(0).getItems()));
        // The list is read first; only when it is empty is the error dialog awaited and dismissed,
        // before the dictionary dialog is closed.
        if (types.isEmpty()) UI.press(UI.waitForDialog("ERROR", 10_000), "OK");
        UI.sync(() -> { dialog.close(); return null; });
        return types;
    }

    /** The rows of the 同步 dialog's table as node|columnName|canBeNull ("Field" rows are to be deleted); empty while there is none. */
    static List<String> synchRows(Shell dialog) {
        try {
            return UI.sync(() -> Arrays.stream(ViewsFixture.controls(dialog, Table.class).get(0).getItems()).map(i -> {
                // Each row's data is the XMLNode it shows; an absent attribute appears as null in
                // the string.
                XMLNode n = (XMLNode) i.getData();
                return n.getNodeName() + "|" + n.getAttrValue("columnName") + "|" + n.getAttrValue("canBeNull");
            }).toList());
        } catch (Exception e) {
            return List.of();
        }
    }

    /** The DB tables view's tree as paths below the project node ("Tables/account"), and the project node. */
    static List<String> catalog(IViewPart view) {
        try {
            return UI.sync(() -> {
                // Every tree is scanned; for each top item whose text starts with EMP项目[, the node
                // itself and then kind/item for its grandchildren are added, e.g. Tables above
                // account gives Tables/account.
                List<String> paths = new java.util.ArrayList<>();
                for (Tree t : ViewsFixture.controls(view.getSite().getShell(), Tree.class))
                    for (TreeItem root : t.getItems())
                        if (root.getText().startsWith("EMP项目[")) {
                            paths.add(root.getText());
                            for (TreeItem kind : root.getItems())
                                for (TreeItem i : kind.getItems())
                                    paths.add(kind.getText() + "/" + i.getText());
                        }
                return paths;
            });
        } catch (Exception e) {
            // Empty when the UI call throws an Exception, so waitFor keeps polling.
            return List.of();
        }
    }
}
