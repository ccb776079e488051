package com.obmerex.ide.tests.inside;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.ProjectPanel;
import com.obmerex.ide.plugin.views.actions.PdfFileAction;
import com.obmerex.ide.popup.actions.BuildAllHtmlTrxAction;
import com.obmerex.ide.popup.actions.BuildAllKJavaTrxAction;
import com.obmerex.ide.popup.actions.BuildAllMCITrxAction;
import com.obmerex.ide.popup.actions.BuildAllTellerTrxAction;
import com.obmerex.ide.popup.actions.BuildAllWMLTrxAction;
import com.obmerex.ide.popup.actions.BuildHtmlTrxAction;
import com.obmerex.ide.popup.actions.BuildHtmlTrxDesignDocumentAction;
import com.obmerex.ide.popup.actions.BuildKJavaTrxAction;
import com.obmerex.ide.popup.actions.BuildMCIProjectAction;
import com.obmerex.ide.popup.actions.BuildMCITrxAction;
import com.obmerex.ide.popup.actions.BuildTellerProjectAction;
import com.obmerex.ide.popup.actions.BuildTellerProjectDesignDocumentAction;
import com.obmerex.ide.popup.actions.BuildTellerTrxAction;
import com.obmerex.ide.popup.actions.BuildTellerTrxDesignDocumentAction;
import com.obmerex.ide.popup.actions.BuildWMLTrxAction;
import com.obmerex.ide.popup.actions.EMPGenProfileAction;
import com.obmerex.ide.popup.actions.ImportSettingFilesAction;
import com.obmerex.ide.popup.actions.RefreshSettingsAction;

public final class BuildersChecks {
    private BuildersChecks() {}

    private static final String SERVER = "WebContent/WEB-INF/server/";
    private static IProject project;
    private static final String DICT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataDictionary.xml>\n"
            + "  <dataElement id=\"acctNo\" label=\"账号\" dataType=\"String\" value=\"0\"/>\n"
            + "  <dataElement id=\"pin\" label=\"密码\" isSecureField=\"true\"/>\n"
            + "</dataDictionary.xml>\n";

    /** One ECC project for all checks, with a data dictionary of two entries. */
    static synchronized IProject project() throws Exception {
        if (project == null) {
            project = BuildersFixture.eccProject("bld");
            BuildersFixture.write(project, "designFiles/commons/dataDict.xml", DICT);
            UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView("com.obmerex.ide.plugin.views.BuilderProblemView"));
        }
        return project;
    }

    static String text(IProject p, String path) throws Exception {
        File f = p.getLocation().append(path).toFile();
        if (!f.isFile()) throw new AssertionError(path + " was not written; problems: " + diagnose());
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static String trx(String root, String code, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + " trxCode=\"" + code + "\" trxName=\"交易" + code
                + "\">" + body + "</" + root + ">\n";
    }

    /** Right-click > the action on the selection, as the workbench runs it; returns when its run returns. */
    static void run(IObjectActionDelegate d, Object... selected) throws Exception {
        Action a = BuildersFixture.select(d, selected);
        assertTrue(a.isEnabled(), d.getClass().getSimpleName() + " enabled");
        boolean[] done = { false };
        UI.async(() -> {
            try {
                d.run(a);
            } finally {
                done[0] = true;
            }
        });
        UI.waitFor(() -> done[0], 60_000, d.getClass().getSimpleName());
    }

    static java.util.List<BuildProblemObject> problems() throws Exception {
        return UI.sync(() -> {
            java.util.List<BuildProblemObject> l = new java.util.ArrayList<>();
            for (Object o : ECCIDEPlugin.getDefault().getContentProvider().getElements(null))
                l.add((BuildProblemObject) o);
            return l;
        });
    }

    /** The problem view's errors with their details and the EMP IDE Console, for a failure message. */
    static String diagnose() throws Exception {
        StringBuilder b = new StringBuilder();
        for (BuildProblemObject o : problems())
            if (o.getMessageType() == BuildProblemObject.ERROR)
                b.append("\n* ").append(o.getText(1)).append(" ").append(o.getText(3)).append("\n").append(o.getDetailInfo());
        return b.append("\nconsole:\n").append(PluginStartChecks.consoleText()).toString();
    }

    public static void enablement() throws Exception {
        IProject plain = Projects.emp("plainEmp");
        IFile mtx = BuildersFixture.write(plain, "designFiles/MCITrxs/X.mtx", trx("MCITransaction", "X", ""));
        assertFalse(BuildersFixture.select(new BuildMCITrxAction(), mtx).isEnabled(), "Build on a .mtx of an EMP project");
        assertFalse(BuildersFixture.select(new BuildAllMCITrxAction(), plain).isEnabled(), "Build All on an EMP project");
        assertFalse(BuildersFixture.select(new ImportSettingFilesAction(), plain).isEnabled(), "Import on an EMP project");
        IProject p = project();
        assertTrue(BuildersFixture.select(new BuildAllMCITrxAction(), p).isEnabled(), "Build All on the ECC project");
        assertTrue(BuildersFixture.select(new ImportSettingFilesAction(), p).isEnabled(), "Import on the ECC project");
    }

    /** .mtx -> <web>/<rootPath>/<businessLogicPath>/<trxCode>.xml; private data come from the dictionary. */
    public static void buildMciTrx() throws Exception {
        IProject p = project();
        IFile mtx = BuildersFixture.write(p, "designFiles/MCITrxs/Q001.mtx", trx("MCITransaction", "Q001",
                "<datas><refData refId=\"acctNo\" access=\"private\" defaultValue=\"6222\"/>"
                        + "<refData refId=\"pin\" access=\"private\"/>"
                        + "<refData refId=\"acctNo\" access=\"common\"/></datas>"));
        run(new BuildMCITrxAction(), mtx);
        XMLNode out = IDEContent.loadXMLContent(p.getLocation() + "/" + SERVER + "operations/Q001.xml");
        assertNotNull(out, "operations/Q001.xml");
        assertEquals("Q001SrvCtx", out.findChildNode("ECCServerOperation", "Q001").getAttrValue("operationContext"));
        java.util.List<XMLNode> data = new java.util.ArrayList<>();
        for (Object o : out.findChildNode("kColl", "Q001SrvData").getChilds())
            if (!"#text".equals(((XMLNode) o).getNodeName())) data.add((XMLNode) o);
        assertEquals(2, data.size(), "only the private entries: " + data);
        XMLNode acct = data.get(0);
        assertEquals("field", acct.getNodeName());
        assertEquals("6222", acct.getAttrValue("value"), "the transaction's default over the dictionary's");
        assertEquals("String", acct.getAttrValue("dataType"));
        assertEquals("secureField", data.get(1).getNodeName());
        // a non-session transaction chained to a channel: the action sets no channel settings
        run(new BuildMCITrxAction(), BuildersFixture.write(p, "designFiles/MCITrxs/N001.mtx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MCITransaction trxCode=\"N001\" trxName=\"N\" nonSessionTrx=\"true\" chainedChannelId=\"web\"/>\n"));
        XMLNode chained = IDEContent.loadXMLContent(p.getLocation() + "/" + SERVER + "operations/N001.xml");
        assertNotNull(chained, "operations/N001.xml: " + diagnose());
        assertEquals("webChannelCtx", chained.findChildNode("context", "N001SrvCtx").getAttrValue("parent"));
    }

    /**
     * A host request is formatted by the generator class its package type names (hostPackageSettings.xml):
     * a fixed-length string format with the head reference; a package type that isn't defined gives no format.
     */
    public static void buildHostFormats() throws Exception {
        IProject p = project();
        // added to the package types the project has (StringFmt, which every teller build wants)
        BuildersFixture.write(p, "designFiles/commons/hostPackageSettings.xml", text(p, "designFiles/commons/hostPackageSettings.xml")
                .replace("</hostPackageSettings>", "<packageType id=\"fix\" fmtGenClass=\"com.obmerex.ide.builder.format.FixedLenStringFormatGenerator\"/>"
                + "<packageType id=\"ccx\" fmtGenClass=\"com.obmerex.ide.builder.format.CCXMLFormatGenerator\"/></hostPackageSettings>"));
        IFile mtx = BuildersFixture.write(p, "designFiles/MCITrxs/F001.mtx", trx("MCITransaction", "F001",
                "<hostAccess><host id=\"default\" hostId=\"CBS\"><request packageType=\"fix\" refToHead=\"true\">"
                        + "<refData refId=\"acctNo\" fieldLen=\"19\" alignment=\"left\" label=\"x\"/></request></host>"
                        + "<host id=\"q\" hostId=\"OLD\"><request packageType=\"none\"><refData refId=\"acctNo\"/></request></host>"
                        + "<host id=\"c\" hostId=\"CC\"><request packageType=\"ccx\"><refData label=\"x\"/></request></host>"
                        + "</hostAccess>"));
        run(new BuildMCITrxAction(), mtx);
        XMLNode out = IDEContent.loadXMLContent(p.getLocation() + "/" + SERVER + "operations/F001.xml");
        assertNotNull(out, "operations/F001.xml");
        XMLNode fmt = out.findChildNode("fmtDef", "CBSReqFmt");
        assertNotNull(fmt, "format CBSReqFmt");
        XMLNode record = fmt.getChild("record");
        assertEquals("CBSReqHeadFmt", record.getChild("refFmt").getAttrValue("refId"));
        XMLNode field = record.getChild("fixedLenString");
        assertEquals("acctNo", field.getAttrValue("dataName"));
        assertEquals("19", field.getAttrValue("fieldLen"));
        assertEquals("left", field.getAttrValue("alignment"));
        assertEquals(null, field.getAttrValue("label"), "only the fixed-length attributes are copied");
        XMLNode op = out.findChildNode("ECCServerOperation", "F001");
        assertTrue(op.getChilds().stream().anyMatch(c -> "CBSReqFmt".equals(((XMLNode) c).getAttrValue("refId"))),
                "the operation refers to its format");
        assertEquals(null, out.findChildNode("fmtDef", "qOLDReqFmt"), "no format for an undefined package type");
        assertEquals(null, out.findChildNode("fmtDef", "cCCReqFmt"), "no partial format when a data element has neither refId nor name");
        // a channel's service: each of its heads becomes a format
        BuildersFixture.write(p, "designFiles/channels/web.acc", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channel factoryName=\"b\">"
                + "<HttpService id=\"s\"><reqHead id=\"h1\" packageType=\"fix\"/><repHead id=\"h2\" packageType=\"fix\"/></HttpService></channel>\n");
        target("buildfile", p, "srcFile", "designFiles/channels/web.acc");
        XMLNode service = IDEContent.loadXMLContent(p.getLocation() + "/WebContent/WEB-INF/channels/web.xml").findChildNode("HttpService", "s");
        assertNotNull(service.findChildNode("RequestHeadFormat", "h1"), "the request head's format");
        assertNotNull(service.findChildNode("ResponseHeadFormat", "h2"), "the response head's format: " + service.getChilds());
    }

    /** .ttx, .htx, .wtx, .ktx -> their runtime files. */
    public static void buildClientTrxs() throws Exception {
        IProject p = project();
        run(new BuildTellerTrxAction(), BuildersFixture.write(p, "designFiles/tellerTrxs/T001.ttx", trx("TellerClientTrx", "T001", "")));
        assertTrue(text(p, "WebContent/tellerClient/operations/T001CltOp.xml").contains("T001"));
        assertFalse(problems().stream().anyMatch(o -> o.getMessageType() == BuildProblemObject.ERROR && o.getText(1).contains("StringFmt")),
                "the default package type StringFmt is defined: " + diagnose());
        // on a common flow that declares no attributes
        BuildersFixture.write(p, "designFiles/tellerTrxs/clientFlow.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<clientFlow.xml><flow id=\"signOn\"><StartAction name=\"start\" implClass=\"com.bank.SignOn\"/></flow></clientFlow.xml>\n");
        run(new BuildTellerTrxAction(), BuildersFixture.write(p, "designFiles/tellerTrxs/T003.ttx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<TellerClientTrx trxCode=\"T003\" trxName=\"T\" refToMainFlow=\"true\"><refFlow refId=\"signOn\"/><flow id=\"extendFlow\"/></TellerClientTrx>\n"));
        assertTrue(text(p, "WebContent/tellerClient/operations/T003CltOp.xml").contains("refFlow=\"signOn\""));
        // a web root other than WebContent gets the views too
        IDEContent.getPRJSettings(p).setWebContentPath("web");
        try {
            run(new BuildTellerTrxAction(), BuildersFixture.write(p, "designFiles/tellerTrxs/T002.ttx", trx("TellerClientTrx", "T002",
                    "<views><view id=\"Main\"><viewDef><OperationPanel/></viewDef></view></views>")));
            text(p, "web/tellerClient/views/T002Main");
        } finally {
            IDEContent.getPRJSettings(p).setWebContentPath("WebContent");
        }
        run(new BuildHtmlTrxAction(), BuildersFixture.write(p, "designFiles/htmlTrxs/H001.htx", trx("HTMLTransaction", "H001", "")));
        text(p, SERVER + "htmlTrans/H001.xml");
        run(new BuildWMLTrxAction(), BuildersFixture.write(p, "designFiles/wmlTrxs/W001.wtx", trx("WMLTransaction", "W001", "")));
        text(p, SERVER + "wmlTrans/W001.xml");
        run(new BuildKJavaTrxAction(), BuildersFixture.write(p, "designFiles/kjavaTrxs/K001.ktx", trx("KJavaTransaction", "K001", "")));
        text(p, SERVER + "kjavaTrans/K001.xml");
    }

    /** A builder's own error (a transition to a JSP the transaction lacks) reaches the problem view of the action. */
    public static void builderErrorInTheProblemView() throws Exception {
        IProject p = project();
        run(new BuildHtmlTrxAction(), BuildersFixture.write(p, "designFiles/htmlTrxs/H002.htx", trx("HTMLTransaction", "H002",
                "<jsps><refSrvOp name=\"op1\"><transition dest=\"nowhere.jsp\"/></refSrvOp></jsps>")));
        text(p, SERVER + "htmlTrans/H002.xml");
        UI.waitFor(() -> {
            try {
                return problems().stream().anyMatch(o -> o.getMessageType() == BuildProblemObject.ERROR
                        && o.getText(1).contains("unknow JSP:[nowhere.jsp]"));
            } catch (Exception e) {
                return false;
            }
        }, 10_000, "the unknown JSP in the problem view");
    }

    /** Build All on the project: every design file under its folder, a classify sub-folder too. */
    public static void buildAll() throws Exception {
        IProject p = project();
        BuildersFixture.write(p, "designFiles/MCITrxs/acct/A100.mtx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MCITransaction trxCode=\"A100\" trxName=\"开户\" classify=\"acct\"/>\n");
        BuildersFixture.write(p, "designFiles/MCITrxs/A101.mtx", trx("MCITransaction", "A101", ""));
        BuildersFixture.write(p, "designFiles/tellerTrxs/A102.ttx", trx("TellerClientTrx", "A102", ""));
        BuildersFixture.write(p, "designFiles/htmlTrxs/A103.htx", trx("HTMLTransaction", "A103", ""));
        BuildersFixture.write(p, "designFiles/wmlTrxs/A104.wtx", trx("WMLTransaction", "A104", ""));
        BuildersFixture.write(p, "designFiles/kjavaTrxs/A105.ktx", trx("KJavaTransaction", "A105", ""));
        run(new BuildAllMCITrxAction(), p);
        text(p, SERVER + "operations/acct/A100.xml");
        text(p, SERVER + "operations/A101.xml");
        run(new BuildAllTellerTrxAction(), p);
        text(p, "WebContent/tellerClient/operations/A102CltOp.xml");
        run(new BuildAllHtmlTrxAction(), p);
        text(p, SERVER + "htmlTrans/A103.xml");
        run(new BuildAllWMLTrxAction(), p);
        text(p, SERVER + "wmlTrans/A104.xml");
        run(new BuildAllKJavaTrxAction(), p);
        text(p, SERVER + "kjavaTrans/A105.xml");

        // the project panel: a design file written off the UI thread shows up under 业务逻辑, and after
        // 业务逻辑's Refresh its build entries get the project, not the item's type
        Shell shell = UI.sync(() -> new Shell());
        try {
            ProjectPanel panel = UI.sync(() -> new ProjectPanel(shell, SWT.NONE));
            IFile a106 = BuildersFixture.write(p, "designFiles/MCITrxs/A106.mtx", trx("MCITransaction", "A106", ""));
            UI.waitFor(() -> {
                try {
                    return UI.sync(() -> Arrays.stream(bl(panel, p).getItems()).anyMatch(i -> a106.equals(i.getData())));
                } catch (Exception e) {
                    return false;
                }
            }, 10_000, "A106.mtx in the project panel");
            assertEquals(p, UI.sync(() -> {
                Tree tree = (Tree) panel.getChildren()[0];
                tree.setSelection(bl(panel, p));
                tree.notifyListeners(SWT.Selection, new Event());
                MenuItem[] menu = tree.getMenu().getItems();
                menu[menu.length - 1].notifyListeners(SWT.Selection, new Event());
                return ((IStructuredSelection) panel.getSelection()).getFirstElement();
            }));
        } finally {
            UI.sync(() -> {
                shell.dispose();
                return null;
            });
        }
        // closed with its window, the panel is let go by the workspace
        java.lang.ref.WeakReference<ProjectPanel> closed = UI.sync(() -> {
            Shell s = new Shell();
            java.lang.ref.WeakReference<ProjectPanel> w = new java.lang.ref.WeakReference<>(new ProjectPanel(s, SWT.NONE));
            s.dispose();
            return w;
        });
        UI.waitFor(() -> { System.gc(); return closed.get() == null; }, 10_000, "the closed project panel let go");
    }

    /** The 业务逻辑 item of the project in the project panel; UI thread. */
    private static TreeItem bl(ProjectPanel panel, IProject p) {
        for (TreeItem i : ((Tree) panel.getChildren()[0]).getItems())
            if (p.equals(i.getData()))
                for (TreeItem c : i.getItems())
                    if ("BL".equals(c.getData())) return c;
        throw new AssertionError("no 业务逻辑 item of " + p.getName());
    }

    /** Build MCI Project and Build Teller Project write the project-wide runtime settings. */
    public static void buildProjects() throws Exception {
        IProject p = project();
        run(new BuildMCIProjectAction(), p);
        text(p, SERVER + "data.xml");
        // the teller client's common settings: its flows, state machines, states and message header
        BuildersFixture.write(p, "designFiles/tellerTrxs/clientFlow.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<clientFlow.xml><flow id=\"signOn\"><StartAction name=\"start\" implClass=\"com.bank.SignOn\"/></flow></clientFlow.xml>\n");
        BuildersFixture.write(p, "designFiles/tellerTrxs/tellerStateMachines.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tellerStateMachines.xml/>\n");
        BuildersFixture.write(p, "designFiles/tellerTrxs/tellerStates.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tellerStates.xml/>\n");
        BuildersFixture.write(p, "designFiles/tellerTrxs/csHeadFmt.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<csHeadFmt.xml><reqHeadDatas/><repHeadDatas/></csHeadFmt.xml>\n");
        BuildersFixture.write(p, "designFiles/cltServices.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cltServices.xml/>\n");
        BuildersFixture.write(p, "designFiles/cltFormats.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cltFormats.xml/>\n");
        run(new BuildTellerProjectAction(), p);
        text(p, "WebContent/tellerClient/operations.xml");
    }

    /** Word design documents through WordDocument and the Word stand-in, left where the action writes them. */
    public static void wordDocuments() throws Exception {
        IProject p = project();
        run(new BuildTellerTrxDesignDocumentAction(),
                BuildersFixture.write(p, "designFiles/tellerTrxs/D001.ttx", trx("TellerClientTrx", "D001", "")));
        String[] teller = p.getLocation().append("designFiles/documents/Teller").toFile().list();
        assertTrue(Arrays.stream(teller).anyMatch(n -> n.contains("D001") && n.endsWith(".doc")), Arrays.toString(teller));
        run(new BuildHtmlTrxDesignDocumentAction(),
                BuildersFixture.write(p, "designFiles/htmlTrxs/D002.htx", trx("HTMLTransaction", "D002", "")));
        String[] html = p.getLocation().append("designFiles/documents/Html").toFile().list();
        assertTrue(Arrays.stream(html).anyMatch(n -> n.contains("D002") && n.endsWith(".doc")), Arrays.toString(html));
        // the project's document: elements without a document text, one table after another
        run(new BuildTellerProjectDesignDocumentAction(), p);
        String[] docs = p.getLocation().append("designFiles/documents").toFile().list();
        assertTrue(Arrays.stream(docs).anyMatch(n -> n.startsWith("Teller") && n.endsWith(".doc")), Arrays.toString(docs));
        assertFalse(Arrays.asList(docs).contains("errorTellerPrjDocument.doc"), Arrays.toString(docs) + diagnose());
    }

    /** The project PDF (target pdfproject, PdfPrjBuilder, PdfReport with its CJK font). */
    public static void pdfDocument() throws Exception {
        IProject p = project();
        target("pdfproject", p);
        File[] pdfs = p.getLocation().append("designFiles/documents").toFile().listFiles((d, n) -> n.endsWith(".pdf"));
        assertEquals(1, pdfs.length, "one PDF in designFiles/documents");
        byte[] pdf = Files.readAllBytes(pdfs[0].toPath());
        String s = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(s.startsWith("%PDF") && s.contains("/FontFile2"), "a PDF with an embedded TrueType font: " + pdf.length + " bytes" + diagnose());
        // 生成PDF文档 on a .biz of two operations: id, name, description and input, output each under its header
        ExplorerFixture.bizGroup(p, "pdf");
        String op = "<operation id=\"op%1$s\" name=\"name%1$s\"><document>desc%1$s</document><input><refData refId=\"acctNo\"/></input>"
                + "<output><refData refId=\"pin\"/></output><flow><action name=\"s%1$s\" implClass=\"x.A\"/></flow></operation>";
        IFile biz = BuildersFixture.write(p, "designFiles/bizs/pdf/Two.biz", trx("EMPBusinessLogic", "Two",
                "<datas/><services/><formats> </formats>" + String.format(op, "A") + String.format(op, "B")));
        // Three.biz: an unknown refData, no formats section, an operation without a flow and one
        // without input and output; the operations after them are still listed
        IFile three = BuildersFixture.write(p, "designFiles/bizs/pdf/Three.biz", trx("EMPBusinessLogic", "Three",
                "<datas><refData refId=\"nope\"/></datas><services/><operation id=\"opN\" name=\"nameN\"><document>descN</document></operation>"
                + "<operation id=\"opX\" name=\"nameX\"><document>descX</document><flow><action name=\"sX\" implClass=\"x.A\"/></flow></operation>"
                + String.format(op, "C")));
        ExplorerFixture.run(biz, PdfFileAction.class).await();
        PdfReader reader = new PdfReader(p.getLocation().append("designFiles/documents/pdf/Two.pdf").toOSString());
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            text.append(new PdfTextExtractor(reader).getTextFromPage(i));
        for (String o : new String[] { "A", "B" })
            assertTrue(Pattern.compile("交易ID\\s*交易名称\\s*交易描述\\s*op" + o + "\\s*name" + o + "\\s*desc" + o
                    + "\\s*输入\\s*输出\\s*acctNo\\s*pin").matcher(text).find(), text + diagnose());
        ExplorerFixture.run(three, PdfFileAction.class).await();
        reader = new PdfReader(p.getLocation().append("designFiles/documents/pdf/Three.pdf").toOSString());
        text.setLength(0);
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            text.append(new PdfTextExtractor(reader).getTextFromPage(i));
        assertTrue(Pattern.compile("交易ID\\s*交易名称\\s*交易描述\\s*opX\\s*nameX\\s*descX").matcher(text).find()
                && Pattern.compile("opC\\s*nameC\\s*descC\\s*输入\\s*输出\\s*acctNo\\s*pin").matcher(text).find(), text + diagnose());
    }

    /** Runs a target of buildDef/build.xml on the project as the program does, with properties name, value, ...; waits for its end. */
    static void target(String name, IProject p, String... props) throws Exception {
        boolean[] done = { false };
        AntObject ant = new AntObject(name, name, p, new org.apache.tools.ant.BuildListener() {
            public void buildFinished(org.apache.tools.ant.BuildEvent e) { done[0] = true; }
            public void buildStarted(org.apache.tools.ant.BuildEvent e) {}
            public void messageLogged(org.apache.tools.ant.BuildEvent e) {}
            public void targetFinished(org.apache.tools.ant.BuildEvent e) {}
            public void targetStarted(org.apache.tools.ant.BuildEvent e) {}
            public void taskFinished(org.apache.tools.ant.BuildEvent e) {}
            public void taskStarted(org.apache.tools.ant.BuildEvent e) {}
        });
        for (int i = 0; i < props.length; i += 2)
            ant.setProperty(props[i], props[i + 1]);
        RunAntInIDE.run(ant);
        UI.waitFor(() -> done[0], 60_000, "target " + name);
    }

    /** A component class is entered in the action profile under the name its javadoc tag @emp:name gives. */
    public static void buildComponents() throws Exception {
        IProject p = project();
        BuildersFixture.write(p, "src/com/obmerex/emp/flow/EMPAction.java",
                "package com.obmerex.emp.flow;\npublic abstract class EMPAction {}\n");
        BuildersFixture.write(p, "src/com/bank/Mailer.java", "package com.bank;\n/**\n * @emp:name 发送邮件\n */\n"
                + "public class Mailer extends com.obmerex.emp.flow.EMPAction {}\n");
        target("compliercomponent", p, "srcFile", "src/com/bank/Mailer.java");
        String profile = text(p, "designFiles/commons/actionProfile.xml");
        assertTrue(profile.contains("com.bank.Mailer") && profile.contains("name=\"发送邮件\""), profile);
        // a profile without its root element "flow" cannot take the component: the build says it failed
        int failed = PluginStartChecks.consoleText().split("BUILD FAILED", -1).length;
        BuildersFixture.write(p, "designFiles/commons/actionProfile.xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EditorProfile rootElement=\"flow\" title=\"t\"/>\n");
        try {
            target("compliercomponent", p, "srcFile", "src/com/bank/Mailer.java");
            UI.waitFor(() -> PluginStartChecks.consoleText().split("BUILD FAILED", -1).length > failed, 10_000, "BUILD FAILED in the console");
        } finally {
            BuildersFixture.write(p, "designFiles/commons/actionProfile.xml", profile);
        }
        // a business component copied into a folder that does not exist: the build says it failed
        BuildersFixture.write(p, "designFiles/bizs/cp/CpSrc.biz", trx("EMPBusinessLogic", "CpSrc", ""));
        int copyFailed = PluginStartChecks.consoleText().split("BUILD FAILED", -1).length;
        target("copybiz", p, "bizId", "CpDst", "templateFile", "CpSrc", "srcPath", "designFiles/bizs/noSuchGroup");
        UI.waitFor(() -> PluginStartChecks.consoleText().split("BUILD FAILED", -1).length > copyFailed, 10_000, "BUILD FAILED in the console");
    }

    /** Deploying a workflow and a 2.1 MVC model (target buildfile): the id is the whole file name, though it holds the extension's letters. */
    public static void buildFileIds() throws Exception {
        IProject p = project();
        String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        BuildersFixture.write(p, "designFiles/workflows/newflow.wf", x
                + "<EMPWF builder=\"com.obmerex.emp.ide.builder.WFBuilder\" wfname=\"newflow\" wfmainformname=\"\"/>\n");
        target("buildfile", p, "srcFile", "designFiles/workflows/newflow.wf");
        text(p, "WebContent/WEB-INF/workflows/newflow.xml");
        XMLNode wfs = IDEContent.loadXMLContent(p.getLocation() + "/WebContent/WEB-INF/workflows/newflow.xml");
        assertEquals("newflow", wfs.getChild("wf").getAttrValue("id"));
        BuildersFixture.write(p, "designFiles/mvcs/shop/mvcOrder.mvc", x
                + "<uiFlow version=\"2.1\" builder=\"com.obmerex.emp.ide.builder.UIFBuilder\"><flow/><views/></uiFlow>\n");
        target("buildfile", p, "srcFile", "designFiles/mvcs/shop/mvcOrder.mvc");
        text(p, "WebContent/WEB-INF/mvcs/shop/actions/mvcOrder.xml");
        XMLNode mvc = IDEContent.loadXMLContent(p.getLocation() + "/WebContent/WEB-INF/mvcs/shop/actions/mvcOrder.xml");
        assertEquals("mvcOrder", mvc.getChild("uiFlow").getAttrValue("id"));
        // a model whose builder class is nowhere to be found: the build says it failed
        int failed = PluginStartChecks.consoleText().split("BUILD FAILED", -1).length;
        BuildersFixture.write(p, "designFiles/mvcs/shop/mvcLost.mvc", x + "<uiFlow version=\"2.1\" builder=\"com.bank.NoSuchBuilder\"/>\n");
        target("buildfile", p, "srcFile", "designFiles/mvcs/shop/mvcLost.mvc");
        UI.waitFor(() -> PluginStartChecks.consoleText().split("BUILD FAILED", -1).length > failed, 10_000, "BUILD FAILED in the console");
    }

    /** Refresh Settings drops the cached settings and profiles of the project. */
    public static void refreshSettings() throws Exception {
        IProject p = project();
        XMLNode settings = IDEContent.getSettingNode(p, 35);
        Object profile = IDEProfile.getEditorProfile(p, 5);
        RefreshSettingsAction d = new RefreshSettingsAction();
        Action a = BuildersFixture.select(d, p);
        UI.async(() -> d.run(a));
        Shell[] msg = { null };
        UI.waitFor(() -> {
            try {
                msg[0] = UI.sync(() -> Arrays.stream(Display.getDefault().getShells())
                        .filter(s -> s.isVisible() && "Message".equals(s.getText())).findFirst().orElse(null));
            } catch (Exception e) {
            }
            return msg[0] != null;
        }, 20_000, "the message box");
        UI.press(msg[0], "OK");
        assertNotSame(settings, IDEContent.getSettingNode(p, 35), "EMPPrj.xml read again");
        assertNotSame(profile, IDEProfile.getEditorProfile(p, 5), "actionProfile.xml read again");
        // without it, a file saved through the program and then changed outside is read again too
        IDEContent.saveSettingNode(p, 0, IDEContent.getSettingNode(p, 0));
        BuildersFixture.write(p, "designFiles/commons/dataDict.xml", DICT.replace("</dataDictionary.xml>", "<dataElement id=\"newOne\"/></dataDictionary.xml>"));
        assertNotNull(IDEContent.getSettingNode(p, 0).findChildNode("newOne"), "the outside change to dataDict.xml");
    }

    /**
     * Import Settings Files: a runtime settings.xml of the older layout (tags, files, one operation file)
     * becomes the dictionary, the .mtx of its operation and the settings under the web root.
     */
    public static void importSettings() throws Exception {
        IProject p = project();
        File dir = Files.createTempDirectory("dse").toFile();
        String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        write(dir, "dse.ini", x + "<dse.ini><kColl id=\"settings\">"
                + "<kColl id=\"tags\"><kColl id=\"operations\"><field id=\"DSEServerOperation\" value=\"com.bank.ServerOp\"/></kColl>"
                + "<kColl id=\"opSteps\"/><kColl id=\"services\"/></kColl>"
                + "<kColl id=\"files\"><field id=\"data\" value=\"dsedata.xml\"/><field id=\"context\" value=\"dsectxt.xml\"/>"
                + "<field id=\"format\" value=\"dsefmts.xml\"/><field id=\"service\" value=\"dsesrvce.xml\"/>"
                + "<field id=\"operation\" value=\"dseoper.xml\"/>"
                + "<kColl id=\"operations\"><operDef id=\"T100\" value=\"acct/T100.xml\"/></kColl></kColl>"
                + "</kColl></dse.ini>");
        write(dir, "dsedata.xml", x + "<dsedata.xml><field id=\"currency\"/><kColl id=\"rootData\"><refData refId=\"currency\"/><field id=\"branchId\"/></kColl>"
                + "<kColl id=\"T100Data\"><field id=\"acctNo\"/></kColl></dsedata.xml>");
        write(dir, "dsectxt.xml", x + "<dsectxt.xml><context id=\"root\" type=\"root\"><refKColl refId=\"rootData\"/></context></dsectxt.xml>");
        write(dir, "dsefmts.xml", x + "<dsefmts.xml/>");
        write(dir, "dsesrvce.xml", x + "<dsesrvce.xml/>");
        write(dir, "dseoper.xml", x + "<dseoper.xml/>");
        write(dir, "acct/T100.xml", x + "<T100.xml><DSEServerOperation id=\"T100\" operationContext=\"T100Ctx\"/>"
                + "<context id=\"T100Ctx\" type=\"op\"><refKColl refId=\"T100Data\"/></context></T100.xml>");

        ImportSettingFilesAction d = new ImportSettingFilesAction();
        Action a = BuildersFixture.select(d, p);
        assertTrue(a.isEnabled());
        boolean[] done = { false };
        UI.async(() -> {
            try {
                d.run(a);
            } finally {
                done[0] = true;
            }
        });
        Shell w = UI.waitForDialog(null, 20_000);
        BuildersFixture.type(w, "Settings File", new File(dir, "dse.ini").getPath());
        BuildersFixture.type(w, "Root Context", "root");
        UI.press(w, "Next >");
        UI.sync(() -> {
            for (Control c : UI.all(w))
                if (c instanceof Combo) ((Combo) c).setText("com.obmerex.ide.reverse.engin.StringFormatConverter");
            return null;
        });
        UI.press(w, "Add");
        UI.press(w, "Finish");
        BuildersFixture.waitClosed(w, 20_000);
        UI.waitFor(() -> done[0], 60_000, "the import");
        XMLNode mtx = IDEContent.loadXMLContent(p.getLocation() + "/designFiles/MCITrxs/acct/T100.mtx");
        assertNotNull(mtx, "designFiles/MCITrxs/acct/T100.mtx; " + text(p, "designFiles/IDEImportLog.txt"));
        assertEquals("T100", mtx.getAttrValue("trxCode"));
        assertEquals("acct", mtx.getAttrValue("classify"));
        XMLNode dict = IDEContent.loadXMLContent(p.getLocation() + "/designFiles/dataDictionary.xml");
        assertNotNull(dict.findChildNode("branchId"), "the root data in the dictionary");
        assertNotNull(dict.findChildNode("currency"), "the root data's common reference in the dictionary");
        assertNotNull(dict.findChildNode("acctNo"), "the operation's data in the dictionary");
        assertTrue(text(p, SERVER + "settings.xml").contains("data.xml"), "settings.xml names the generated files");
    }

    static void write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Generate EMP Profile on a class extending EMPAction enters it, with its setters, in actionProfile.xml. */
    public static void genProfile() throws Exception {
        IProject p = project();
        BuildersFixture.write(p, "src/com/obmerex/emp/flow/EMPAction.java",
                "package com.obmerex.emp.flow;\npublic abstract class EMPAction {}\n");
        IFile java = BuildersFixture.write(p, "src/com/bank/SendMail.java", "package com.bank;\n"
                + "public class SendMail extends com.obmerex.emp.flow.EMPAction {\n"
                + "  public void setMailTo(String to) {}\n}\n");
        EMPGenProfileAction d = new EMPGenProfileAction();
        Action a = BuildersFixture.select(d, JavaCore.createCompilationUnitFrom(java));
        assertTrue(a.isEnabled(), "enabled on a class extending EMPAction");
        UI.async(() -> d.run(a));
        Shell w = UI.waitForDialog(null, 20_000);
        UI.sync(() -> {
            List prjs = (List) UI.all(w).stream().filter(c -> c instanceof List && Arrays.asList(((List) c).getItems()).contains("bld"))
                    .findFirst().get();
            prjs.setSelection(new String[] { "bld" });
            return null;
        });
        UI.press(w, ">>");
        UI.press(w, "Finish");
        BuildersFixture.waitClosed(w, 20_000);
        String profile = text(p, "designFiles/commons/actionProfile.xml");
        assertTrue(profile.contains("com.bank.SendMail") && profile.contains("mailTo"), profile);
    }
}
