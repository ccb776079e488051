package com.obmerex.ide.tests.inside;

import static com.obmerex.ide.tests.inside.EditorsFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionaryEditPanel;
import com.obmerex.ide.editor.data.DataElementEditPanel;
import com.obmerex.ide.editor.datatype.DataTypeDefPanel;
import com.obmerex.ide.editor.datatype.DataTypeItemWrapper;
import com.obmerex.ide.editor.function.FunctionEditPanel;
import com.obmerex.ide.editor.javascript.JavaScriptFunctionEditPanel;
import com.obmerex.ide.editor.pattern.ExternalizeStringPatternEditPanel;
import com.obmerex.ide.editor.pattern.MaskPatternEditPanel;
import com.obmerex.ide.editor.project.HostAccessProfilePanel;
import com.obmerex.ide.editor.service.ServiceMainPanel;
import com.obmerex.ide.editor.transaction.HostAccessPanel;
import com.obmerex.ide.editor.wizard.jdbc.JDBCProcedureServiceWizard;
import com.obmerex.ide.editor.wizard.jdbc.TableColumnInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableViewProcedureSelectPage;
import com.obmerex.ide.editor.wizard.jdbc.renewal.TableDefineWizard;
import com.obmerex.ide.editor.xml.XMLEditorFramePanel;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.editors.BizSettingsEditor;
import com.obmerex.ide.plugin.editors.EMPPrjEditor;
import com.obmerex.ide.plugin.editors.IDEEditorListener;
import com.obmerex.ide.plugin.editors.MVCSettingsEditor;
import com.obmerex.ide.plugin.editors.TellerClientSettingsEditor;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.wizards.NewMCITransactionWizard;

/**
 * The project, business group, MVC group and client settings editors, opened by the ids that
 * desc/desc.xml gives the explorer nodes (and on the page its editorIdx names, as PrjViewXMLNode.openEditor
 * does), the client settings from the explorer itself; plus the XML encoding the editors take from EMPPrj.xml.
 */
public final class EditorsSettingsChecks {
    private EditorsSettingsChecks() {}

    private static final String ID = "com.obmerex.ide.plugin.editors.";

    /**
     * The data dictionary page (node dataDictNode, editorIdx 1) of a new project's common definitions, where data
     * without a label or without an id keeps its description when edited and a collection takes a new collection; the data type page (2) lists a type that follows a second
     * comment in dataType.xml, and its define tab keeps a new definition's description and edits one moved to another
     * type by that type's attributes; a host defined on its host access page (4) is saved to hostSettings.xml and offered on an
     * MCI transaction's HostAccess page.
     */
    public static void empPrjEditor() throws Exception {
        IProject p = project("es");
        IFile dict = p.getFile("designFiles/commons/dataDict.xml");
        XMLNode d = load(dict);
        XMLNode amount = new XMLNode("dataElement");
        amount.setAttrValue("id", "amount");
        amount.setAttrValue("label", "Amount");
        d.add(amount);
        XMLNode fee = new XMLNode("dataElement");
        fee.setAttrValue("id", "fee");
        fee.setAttrValue("desc", "Fee");
        d.add(fee);
        XMLNode tax = new XMLNode("dataElement");
        tax.setAttrValue("label", "Tax");
        tax.setAttrValue("desc", "Tax due");
        d.add(tax);
        XMLNode list = new XMLNode("dataCollection");
        list.setAttrValue("id", "list");
        d.add(list);
        StringBuffer b = new StringBuffer();
        d.toXMLContent(0, b);
        write(dict, b.toString(), "UTF-8");
        write(p.getFile("designFiles/commons/dataType.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataType.xml>"
                + "<!--EMPVersion=2.2--><!-- note --><dataType id=\"T1\" name=\"Type one\"/><dataType id=\"T2\" name=\"Type two\">"
                + "<attributes><attr id=\"maxLen\" name=\"Max length\"/></attributes></dataType></dataType.xml>\n", "UTF-8");
        IEditorPart e = open(p.getFile("designFiles/commons/EMPPrj.xml"), ID + "EMPPrjEditor");
        try {
            assertEquals(EMPPrjEditor.class, e.getClass());
            UI.sync(() -> {
                ((EMPPrjEditor) e).setActivePageImpl(1);
                return null;
            });
            shows("amount");
            shows("Function Define"); // page 5 of desc.xml's functionNode
            shows("外部字符串定义"); // page 6, resourceNode
            DataDictionaryEditPanel panel = control(DataDictionaryEditPanel.class);
            // Create (createNewData) with its dialog's 添加; the new data is listed
            UI.async(() -> {
                try {
                    invoke(panel, "createNewData", new Class<?>[] { String.class }, "rate");
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            UI.press(UI.waitForDialog("Data element define", 10_000), "添 加");
            shows("rate");
            assertTrue(UI.sync(e::isDirty));
            saveClean(e);
            XMLNode saved = load(dict);
            assertEquals("dataElement", saved.findChildNode("rate").getNodeName());
            assertEquals("Amount", saved.findChildNode("amount").getAttrValue("label"));
            // Edit (updateDataElement) data that has no label; its description is kept
            UI.async(() -> {
                try {
                    for (int i = 0; i < panel.sView.rootGrp.size(); i++)
                        if ("fee".equals(((XMLNode) panel.sView.rootGrp.get(i)).getAttrValue("id"))) panel.sView.smodel.setSelection(i);
                    invoke(panel, "updateDataElement", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            UI.press(UI.waitForDialog("Data element define", 10_000), "添 加");
            saveClean(e);
            assertEquals("Fee", load(dict).findChildNode("fee").getAttrValue("desc"));
            // Edit data that has no id; given one in the dialog, it keeps its description
            UI.async(() -> {
                try {
                    for (int i = 0; i < panel.sView.rootGrp.size(); i++)
                        if ("Tax".equals(((XMLNode) panel.sView.rootGrp.get(i)).getAttrValue("label"))) panel.sView.smodel.setSelection(i);
                    invoke(panel, "updateDataElement", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            Shell dataDlg = UI.waitForDialog("Data element define", 10_000);
            UI.sync(() -> {
                ((Text) field(UI.all(dataDlg).stream().filter(DataElementEditPanel.class::isInstance).findFirst().get(), "dataIDText")).setText("tax");
                return null;
            });
            UI.press(dataDlg, "添 加");
            saveClean(e);
            assertEquals("Tax due", load(dict).findChildNode("tax").getAttrValue("desc"));
            // Add a data collection (createNewDataToSelectedDataElement) to the selected collection
            UI.async(() -> {
                try {
                    for (int i = 0; i < panel.sView.rootGrp.size(); i++)
                        if ("list".equals(((XMLNode) panel.sView.rootGrp.get(i)).getAttrValue("id"))) panel.sView.smodel.setSelection(i);
                    invoke(panel, "createNewDataToSelectedDataElement", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            Shell colDlg = UI.waitForDialog("Data element define", 10_000);
            UI.sync(() -> {
                ((Text) field(UI.all(colDlg).stream().filter(DataElementEditPanel.class::isInstance).findFirst().get(), "dataIDText")).setText("rows");
                return null;
            });
            UI.press(colDlg, "添 加");
            saveClean(e);
            assertEquals("dataCollection", load(dict).findChildNode("list").findChildNode("rows").getNodeName());
            UI.sync(() -> {
                ((EMPPrjEditor) e).setActivePageImpl(2);
                return null;
            });
            shows("T1"); // the data type page, past a second comment
            // a definition created with a description keeps it; updated to another type, it is edited by that type's attributes
            tab("DataTypeDefine");
            DataTypeDefPanel defs = control(DataTypeDefPanel.class);
            Table defTable = (Table) field(defs, "DataTypeTable");
            edit(e, () -> {
                try {
                    ((Text) field(defs, "dataTypeDefIdText")).setText("D1");
                    ((Combo) field(defs, "DataTypeCombo")).setText("Type one[T1]");
                    ((Text) field(defs, "descText")).setText("Kept");
                    invoke(defs, "createNewDataTypeDef", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            assertEquals("Kept", UI.sync(() -> defTable.getItem(0).getText(3)));
            saveClean(e);
            assertEquals("Kept", load(p.getFile("designFiles/commons/dataTypeDef.xml")).findChildNode("D1").getDocument());
            UI.sync(() -> {
                defTable.setSelection(0);
                defTable.notifyListeners(SWT.Selection, new Event());
                ((Combo) field(defs, "DataTypeCombo")).setText("Type two[T2]");
                invoke(defs, "updateCurDataTypeDef", new Class<?>[0]);
                return null;
            });
            saveClean(e);
            List<?> attrs = UI.sync(() -> ((DataTypeItemWrapper) defTable.getItem(0).getData()).getElement().getAttributes());
            assertNotNull(attrs, "the attributes of type T2");
            assertEquals("maxLen", ((ElementAttribute) attrs.get(0)).getAttrID());
            UI.sync(() -> {
                ((EMPPrjEditor) e).setActivePageImpl(4);
                return null;
            });
            HostAccessProfilePanel hosts = control(HostAccessProfilePanel.class);
            edit(e, () -> {
                try {
                    ((Text) field(hosts, "hostIdText")).setText("H01");
                    invoke(hosts, "createNewHost", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            saveClean(e);
            assertEquals("host", load(p.getFile("designFiles/commons/hostSettings.xml")).findChildNode("host", "H01").getNodeName());
        } finally {
            close(e);
        }
        // the closed editor's listener no longer hears the workspace: a change to a file given to it is not seen
        IDEEditorListener heard = (IDEEditorListener) field(e, "listener");
        IFile watched = write(p.getFile("watched.xml"), "<a/>", "UTF-8");
        heard.addRelaFile(watched, load(watched));
        write(watched, "<a><b/></a>", "UTF-8");
        assertFalse(heard.isChanged());
        IEditorPart trx = open(newFile(new NewMCITransactionWizard(), p.getFolder("designFiles/MCITrxs"), "T02"), null);
        try {
            tab("HostAccess");
            HostAccessPanel panel = control(HostAccessPanel.class);
            assertEquals(List.of("H01"), UI.sync(() -> List.of(((Combo) field(panel, "hostListCombo")).getItems())));
        } finally {
            close(trx);
        }
    }

    /** The common settings of business group g1 (node bizgrpSettings: nodeSettings.xml, editorIdx 0). */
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
            // a service saved is built (autoCompile) into the group's runtime services.xml, and the editor stays clean;
            // a change made while the last build runs, or within a second of it, starts none (EMPFileChangeListener)
            UI.waitFor(() -> !ModuleUtility.addingmodule, 30_000, "the group built after the flow");
            Thread.sleep(1100);
            XMLNode services = (XMLNode) ((Map<?, ?>) field(e, "toBeSavedNodes")).get("/services.xml");
            XMLNode sql = new XMLNode("JDBCSQLExecService");
            sql.setAttrValue("id", "sqlSrv");
            edit(e, () -> services.add(sql));
            saveClean(e);
            IFile built = p.getFile("WebContent/WEB-INF/bizs/g1/services.xml");
            UI.waitFor(() -> {
                try {
                    return built.getLocation().toFile().exists() && text(built, "UTF-8").contains("sqlSrv");
                } catch (Exception x) {
                    return false;
                }
            }, 30_000, "the group built");
            Thread.sleep(1000);
            assertFalse(UI.sync(e::isDirty), "dirty after the build");
            // the services page, loaded as the editor loads it, lists the service; selected, its Properties panel edits
            // the attributes serviceProfile.xml gives its type
            tab("服务定义");
            ServiceMainPanel svc = (ServiceMainPanel) field(e, "srvServicePanel");
            EditorBeanPropertyPanel props = (EditorBeanPropertyPanel) field(svc, "editorBeanPropertyPanel");
            edit(e, () -> {
                try {
                    svc.setServiceXMLNode(services);
                    Table table = ((TableTree) field(svc, "tableTree")).getTable();
                    for (int i = 0; i < table.getItemCount(); i++)
                        if (table.getItem(i).getText(1).contains("\"sqlSrv\"")) table.setSelection(i);
                    table.notifyListeners(SWT.Selection, new Event());
                    invoke(props, "editProperty", new Class<?>[] { int.class }, 1); // dataSourceName
                    Text t = (Text) field(props, "propertyEditorControl");
                    t.setText("ds1");
                    Event enter = new Event();
                    enter.keyCode = SWT.CR;
                    t.notifyListeners(SWT.KeyDown, enter);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            saveClean(e);
            assertEquals("ds1", load(p.getFile("designFiles/bizs/g1/services.xml")).findChildNode("sqlSrv").getAttrValue("dataSourceName"));
            // Edit (its dialog confirmed), then a new id and a description and Update without selecting the service again
            UI.async(() -> {
                try {
                    invoke(svc, "editCurrentService", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            Shell dialog = UI.waitForDialog("Sevice Editing", 10_000);
            UI.sync(() -> {
                UI.all(dialog).stream().filter(c -> c instanceof XMLEditorFramePanel).map(c -> ((XMLEditorFramePanel) c).getXMLContent())
                        .findFirst().get().setAttrValue("dataSourceName", "ds2");
                return null;
            });
            UI.press(dialog, "OK");
            UI.waitFor(dialog::isDisposed, 10_000, "the dialog closed");
            saveClean(e);
            edit(e, () -> {
                try {
                    ((Text) field(svc, "serviceIdText")).setText("sqlSrv2");
                    ((Text) field(svc, "descText")).setText("SQL service");
                    invoke(svc, "updateCurService", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            saveClean(e);
            XMLNode sqlSrv = load(p.getFile("designFiles/bizs/g1/services.xml")).findChildNode("sqlSrv2");
            assertNotNull(sqlSrv, "the service renamed by Update");
            assertEquals("ds2", sqlSrv.getAttrValue("dataSourceName"));
            assertEquals("SQL service", sqlSrv.getDocument());
            // and Delete, still without selecting it again
            UI.async(() -> {
                try {
                    invoke(svc, "deleteCurrentService", new Class<?>[0]);
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            UI.press(UI.waitForDialog("Are you sure", 10_000), "OK");
            UI.waitFor(() -> {
                try {
                    return UI.sync(e::isDirty);
                } catch (Exception x) {
                    return false;
                }
            }, 10_000, "the editor dirty after Delete");
            saveClean(e);
            assertNull(load(p.getFile("designFiles/bizs/g1/services.xml")).findChildNode("sqlSrv2"), "the service deleted");
            // a table definition given to its wizard again keeps one column child per column chosen
            TableDefineWizard tableDefine = new TableDefineWizard();
            XMLNode def = new XMLNode("TableDefine");
            XMLNode column = new XMLNode("column");
            column.setAttrValue("columnName", "ID");
            def.add(column);
            tableDefine.setXMLNode(def);
            tableDefine.setRootPath(p.getLocation().toString());
            UI.sync(() -> {
                tableDefine.addPages();
                return null;
            });
            TableInfo table = new TableInfo(null, "T1");
            TableColumnInfo id = new TableColumnInfo();
            id.columnName = "ID";
            id.columnTypeName = "int";
            id.isSelected = true;
            table.addColumn(id);
            java.lang.reflect.Field chosen = TableViewProcedureSelectPage.class.getDeclaredField("tableInfo");
            chosen.setAccessible(true);
            chosen.set(field(tableDefine, "tableSelectPage"), table);
            assertEquals(1, UI.sync(() -> tableDefine.getXMLNode().getChilds().size()));
            // a procedure's in-out parameter is both an input and an output of its definition
            JDBCProcedureServiceWizard procedure = new JDBCProcedureServiceWizard();
            TableInfo params = new TableInfo(null, "P1");
            TableColumnInfo amount = new TableColumnInfo();
            amount.dataName = "amount";
            amount.columnTypeName = "numeric";
            amount.inOutType = 2;
            params.addColumn(amount);
            java.lang.reflect.Field procedureParams = JDBCProcedureServiceWizard.class.getDeclaredField("tableInfo");
            procedureParams.setAccessible(true);
            procedureParams.set(procedure, params);
            XMLNode call = procedure.getXMLNode();
            for (String side : new String[] { "input", "output" })
                assertEquals("amount", call.getChild(side).getChild("param").getAttrValue("dataName"), side);
        } finally {
            close(e);
        }
        // opened again, it shows the page it was closed on (the services page clicked above)
        BizSettingsEditor again = (BizSettingsEditor) open(p.getFile("designFiles/bizs/g1/nodeSettings.xml"), ID + "BizSettingsEditor");
        try {
            assertEquals("服务定义", UI.sync(() -> invoke(again, "getPageText", new Class<?>[] { int.class }, again.getCurPage())));
        } finally {
            close(again);
        }
    }

    /** The servlet of MVC group m1 (node mvcgrpSettings: mvcdefine.xml), its URL pattern typed anew. */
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

    /**
     * The teller client settings (node 柜员端公共定义 of 柜员端交易) open with all their pages on the files Add EMP
     * Support gives the teller client; a pattern added is saved into the web root's tellerClient/desktop/pattern.xml,
     * and the save builds the teller client runtime (autoBuild) without an error.
     */
    public static void tellerClientSettingsEditor() throws Exception {
        IProject p = project("es");
        IEditorPart e = openFromExplorer(p.getFile("designFiles/tellerTrxs/clientFlow.xml"));
        try {
            assertEquals(TellerClientSettingsEditor.class, e.getClass());
            for (String page : new String[] { "project Expands", "Teller Client Flow", "StateMachine Define", "Pattern Define",
                    "Function Define", "Client Server Settings", "Client Service Defines", "Client Server Format Head", "Formats",
                    "Passbook", "MSR" })
                shows(page);
            XMLNode patterns = (XMLNode) ((Map<?, ?>) field(e, "settingNodes")).get("/$WebRoot/tellerClient/desktop/pattern.xml");
            XMLNode date = new XMLNode("DatePattern");
            date.setAttrValue("id", "shortDate");
            int before = errors().size();
            edit(e, () -> patterns.add(date));
            saveClean(e);
            assertEquals(List.of(), errors().subList(before, errors().size()), "errors reported saving");
            assertEquals("DatePattern", load(p.getFile("WebContent/tellerClient/desktop/pattern.xml")).findChildNode("shortDate").getNodeName());
            assertTrue(p.getFile("WebContent/tellerClient/operations.xml").getLocation().toFile().exists(), "the teller client built");
        } finally {
            close(e);
        }
    }

    /**
     * The pattern dialogs of the Pattern Define page (ExternalPatternEditor, MaskPatternEditor) write back into the node
     * they loaded: a value list whose first value is empty keeps every entry; an unticked auto-complete is removed.
     */
    public static void patternPanels() throws Exception {
        XMLNode values = new XMLNode("ExternalizePattern");
        values.setAttrValue("valueFormat", ",1,2");
        values.setAttrValue("focusInTextFormat", "a,b,c");
        values.setAttrValue("focusOutTextFormat", "A,B,C");
        XMLNode mask = new XMLNode("MaskPattern");
        mask.setAttrValue("focusOutTextFormat", "999-99");
        mask.setAttrValue("autoComplete", "true");
        mask.setAttrValue("aligment", "RIGHT");
        mask.setAttrValue("padChar", "0");
        UI.sync(() -> {
            Shell s = new Shell();
            try {
                ExternalizeStringPatternEditPanel list = new ExternalizeStringPatternEditPanel(s, SWT.NONE);
                list.setXMLNode(values);
                list.setValueToXMLNodeAttr(values);
                MaskPatternEditPanel masks = new MaskPatternEditPanel(s, SWT.NONE);
                masks.setXMLContent(mask);
                Button auto = (Button) field(masks, "autoCompleteButton");
                auto.setSelection(false);
                auto.notifyListeners(SWT.Selection, new Event());
                masks.setValueToXMLContent(mask);
            } finally {
                s.dispose();
            }
            return null;
        });
        assertEquals(List.of(",1,2", "a,b,c", "A,B,C"), List.of(values.getAttrValue("valueFormat"), values.getAttrValue("focusInTextFormat"),
                values.getAttrValue("focusOutTextFormat")));
        for (String attr : new String[] { "autoComplete", "aligment", "padChar" })
            assertNull(mask.getAttrValue(attr), attr);
    }

    /**
     * The teller client's files under "$WebRoot" (settings types 6, 15, 16, 18, 31, 32) are read and saved in the
     * project's web root, the WebRootPath of EMPPrj.xml.
     */
    public static void tellerClientFilesInTheProjectsWebRoot() throws Exception {
        IProject p = Projects.java("webroot");
        write(p.getFile("designFiles/commons/EMPPrj.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EMPPrj.xml><properties>"
                + "<property id=\"WebRootPath\" value=\"site\"/></properties></EMPPrj.xml>\n", "UTF-8");
        write(p.getFile("site/tellerClient/MSRDef.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MSRDef.xml><MSR id=\"card\"/></MSRDef.xml>\n", "UTF-8");
        XMLNode msr = IDEContent.getSettingNode(p, 32);
        assertEquals("MSR", msr.findChildNode("card").getNodeName());
        msr.findChildNode("card").setAttrValue("message", "Swipe the card");
        IDEContent.saveSettingNode(p, 32);
        assertEquals("Swipe the card", load(p.getFile("site/tellerClient/MSRDef.xml")).findChildNode("card").getAttrValue("message"));
    }

    /**
     * On the function pages (FunctionEditPanel: the project's Function Define, as the teller client's;
     * JavaScriptFunctionEditPanel: the JavaScript page of the HTML client settings, opened from the explorer) a group
     * is added on the starting file's root and two functions in it; they are saved, shown again when reopened, and
     * the project's functions are built (FunctionBuilder, on the save) into the runtime WEB-INF/commons/function.xml.
     */
    public static void functionPages() throws Exception {
        IProject p = project("es");
        IFile functions = p.getFile("designFiles/commons/function.xml");
        IFile jsFunctions = p.getFile("designFiles/htmlTrxs/javaScriptFunction.xml");
        UI.waitFor(() -> !ModuleUtility.addingmodule, 30_000, "the last build"); // else the save starts no build
        addGroupAndTwoFunctions(() -> open(p.getFile("designFiles/commons/EMPPrj.xml"), ID + "EMPPrjEditor"), "Function Define",
                FunctionEditPanel.class, "implementClassText", "demo.%s");
        addGroupAndTwoFunctions(() -> openFromExplorer(jsFunctions), "JavaScript", JavaScriptFunctionEditPanel.class,
                "functionNameText", "%s()");
        assertEquals("demo.fx2", load(functions).findChildNode("FuncGroup", "fx").findChildNode("Func", "fx2").getAttrValue("className"));
        assertEquals("fx2()", load(jsFunctions).findChildNode("FuncGroup", "fx").findChildNode("Func", "fx2").getAttrValue("defineName"));
        IFile built = p.getFile("WebContent/WEB-INF/commons/function.xml");
        UI.waitFor(() -> built.getLocation().toFile().exists(), 30_000, "the functions built");
        XMLNode runtime = load(built).getChild("Functions");
        assertEquals("demo.fx1", runtime.findChildNode("fx1").getAttrValue("class"));
        assertEquals("demo.fx2", runtime.findChildNode("fx2").getAttrValue("class"));
    }

    /** On the page of the editor opened: selects the root, New of group fx, selects fx, New of functions fx1 and fx2; saves, reopens. */
    private static void addGroupAndTwoFunctions(Callable<IEditorPart> opener, String page, Class<? extends Composite> type, String textField,
            String format) throws Exception {
        IEditorPart e = opener.call();
        try {
            tab(page);
            Composite panel = control(type);
            Tree tree = (Tree) field(panel, "functionGroupTree");
            edit(e, () -> {
                try {
                    tree.setSelection(tree.getItem(0));
                    tree.notifyListeners(SWT.Selection, new Event());
                    ((Text) field(panel, "funcGroupText")).setText("fx");
                    invoke(panel, "addNewFunctionGroup", new Class<?>[0]);
                    tree.setSelection(tree.getItem(0).getItem(tree.getItem(0).getItemCount() - 1));
                    tree.notifyListeners(SWT.Selection, new Event());
                    for (String id : new String[] { "fx1", "fx2" }) {
                        ((Text) field(panel, "functionIDText")).setText(id);
                        ((Text) field(panel, textField)).setText(String.format(format, id));
                        invoke(panel, "createNewFunction", new Class<?>[0]);
                    }
                } catch (Exception x) {
                    throw new AssertionError(x);
                }
            });
            saveClean(e);
        } finally {
            close(e);
        }
        e = opener.call();
        try {
            tab(page);
            for (String shown : new String[] { "fx", "fx1", "fx2" })
                shows(shown);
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
