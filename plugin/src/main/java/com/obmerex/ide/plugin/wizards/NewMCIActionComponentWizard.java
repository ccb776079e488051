/*
 * Runs a three-page Eclipse new-wizard that defines a flow action element and generates its Java
 * class. init stores the selection and picks the project and a source package fragment root.
 * addPages builds the pages and passes the loaded service-flow editor profile and a fresh Element
 * to the property page. performFinish checks the container and fills the Element from the first
 * two pages. It then runs doFinish to create the package and compilation unit, registers the
 * element in the profile, and saves it. The generated source is built from two static maps shared
 * by all instances: attribute rows from setAttrList and header values in mainAttrMap.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard that registers a new MCI action element in the editor profile and creates its Java class in the selected
 * package fragment root, then opens the class in an editor.
 */

public class NewMCIActionComponentWizard extends Wizard implements INewWizard
{

    /**
     * Supplies the container, package, class and element names that performFinish reads.
     */
    private NewMCIActionComponentWizardPage page;

    /**
     * Its states string, when non-empty, becomes a non-editable "states" attribute on the element.
     */
    private MCIActionComponentStatesWizardPage statesPage;

    /**
     * Receives the profile, the element, the defined-class node and the function profile and node
     * in addPages.
     */
    private ComponentPropertyPage propertyPage;

    /**
     * Stored by init and handed to each page's constructor in addPages, so pages see whatever init
     * recorded.
     */
    private ISelection selection;

    private IJavaProject javaProject;

    /**
     * Set by the second constructor or by init; it selects which project's profile and settings
     * are loaded and saved.
     */
    private IProject project;

    /**
     * Chosen in init; if it is still null at finish, performFinish derives it from the chosen
     * container, and doFinish creates the package under it.
     */
    private IPackageFragmentRoot packageFragmentRoot;

    /**
     * Stays null when loading fails in addPages, and performFinish then stops with an error
     * dialog.
     */
    private EditorProfile profile;

    /**
     * Created in addPages and shared with the property page, which may fill it before
     * performFinish sets names, classes and states.
     */
    private Element element;

    /**
     * Shared by every wizard instance and filled from outside through setAttrList. Rows stay here
     * until doFinish clears them after the class is generated or the wizard is disposed.
     */
    private static ArrayList attrList = new ArrayList();

    /**
     * Holds the values printed as tags in the generated class header, one entry per tag that
     * openContentStream reads.
     */
    private static HashMap mainAttrMap = new HashMap();

    /**
     * Constructor for NewMCIActionComponentWizard.
     */
    public NewMCIActionComponentWizard()
    {
        super();
        setNeedsProgressMonitor(true);
        // Resets the shared header map, so values left by an earlier wizard do not reach this
        // one's class.
        initMainAttrMap();
    }

    /**
     * Used when the caller already knows the project; init may still replace it if the selection
     * holds a project.
     */
    public NewMCIActionComponentWizard(IProject project)
    {
        super();
        this.project = project;
        setNeedsProgressMonitor(true);
        initMainAttrMap();
    }

    public void dispose()
    {
        // Clears rows gathered for a cancelled wizard so they do not become fields of the next
        // generated class.
        attrList.clear();
        super.dispose();
    }

    /**
     * Adding the page to the wizard.
     */

    public void addPages()
    {
        // Pages are shown in the order added: names, then states, then properties.
        page = new NewMCIActionComponentWizardPage(selection);
        addPage(page);
        statesPage = new MCIActionComponentStatesWizardPage(selection);
        addPage(statesPage);
        propertyPage = new ComponentPropertyPage(selection);
        addPage(propertyPage);

        try
        {
            element = new Element();
            ECCIDEPlugin.getDefault();
            // Any exception in this block ends it at that point; setters already called keep their
            // values and profile may stay null.
            profile = IDEProfile.getEditorProfile(project, IDEConstance.SRV_FLOW_PRF);
            XMLNode classDefine = IDEContent.getSettingNode(project, IDEConstance.DEFINED_CLASS_FILE);
            propertyPage.setEditorProfile(profile);
            propertyPage.setElement(element);
            propertyPage.setDefinedClass(classDefine);
            propertyPage.setFunctionProfile(IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));
            propertyPage.setFunctionXMLNode(IDEContent.getSettingNode(project, IDEConstance.CLT_FUNCTION_FILE));// get
                                                                                     // the
                                                                                     // extended
                                                                                     // function
                                                                                     // node
        }
        catch (Exception ee)
        {
        }
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and run it using
     * wizard as execution context.
     */

    public boolean performFinish()
    {
        final String containerName = page.getContainerName();
        final String fileName = page.getFileName();
        final String cName = containerName;
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource resource = root.findMember(new Path(containerName));
        // findMember gives null for a path with no resource; a file path fails the IContainer
        // test.
        if (resource == null || !resource.exists() || !(resource instanceof IContainer))
        {
            MessageDialog.openError(getShell(), "Error", new StringBuffer("Container [").append(containerName).append(
                    "] not exist!").toString());
            return false;
        }
        if (profile == null)
        {
            MessageDialog.openError(getShell(), "Error", "Editor profile could not be loaded!");
            return false;
        }
        // Fallback when init found no source root, for example when the wizard was built with a
        // project: the container itself is taken as the root.
        if (packageFragmentRoot == null)
        {
            packageFragmentRoot = JavaCore.create(resource.getProject()).getPackageFragmentRoot(resource);
        }

        final String pkgName = page.getPackage();
        final String className = page.getClassName();
        final String elementName = page.getElementName();

        // The class name doubles as the element id that the flow and State children refer to
        // below.
        element.setElementName(className);
        element.setLabel(elementName);
        element.setIconName("/images/newElement.gif");
        // For package "demo.flow" and class "PayAction" this yields "demo.flow.PayAction".
        element.setImplClass(new StringBuffer(String.valueOf(pkgName)).append(".").append(className).toString());
        element.setWrapperClassType("com.obmerex.ide.editor.visualflow.ActionElementWrapper");

        String statesStr = statesPage.getStatesStr();
        if (statesStr.length() > 0)
        {
            ElementAttribute attr = new ElementAttribute();
            attr.setAttrID("states");
            attr.setAttrName("states");
            attr.setEditable(false);
            attr.setValueListStr(statesStr);
            element.addAttribute(attr);
        }

        // The "extendedElements" catalog is created only once per profile and reused by later
        // wizards.
        ElementCatalog catalog = profile.getElementCatalog("extendedElements");
        if (catalog == null)
        {
            // create the extendElements catalog
            catalog = new ElementCatalog();
            catalog.setCatalogName("extendedElements");
            catalog.setLabel("extendedElements");
            // add it to profile
            profile.addElementCatalog(catalog);
        }

        // doFinish's CoreException is wrapped so the container can hand it back here; monitor.done
        // runs on every path.
        IRunnableWithProgress op = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException
            {
                try
                {
                    doFinish(cName, pkgName, className, monitor);
                }
                catch (CoreException e)
                {
                    throw new InvocationTargetException(e);
                }
                finally
                {
                    monitor.done();
                }
            }
        };
        try
        {
            // With fork true the operation runs off the UI thread and cannot be cancelled, which
            // is why doFinish opens the editor through asyncExec.
            getContainer().run(true, false, op);
        }
        catch (InterruptedException e)
        {
            // Returning false keeps the wizard open so the user can retry.
            return false;
        }
        catch (InvocationTargetException e)
        {
            // The target is normally the CoreException from doFinish, whose message is shown as
            // is.
            Throwable realException = e.getTargetException();
            MessageDialog.openError(getShell(), "Error", realException.getMessage());
            return false;
        }

        // Only reached when the class was created, so a failed run leaves the catalog unchanged.
        catalog.addElement(element);

        Element flowElement = profile.getElement2("flow");
        Element stateElement = profile.getElement2("State");
        // The same child entry, with no count limit ("*"), lets the new element appear inside both
        // flow and State elements.
        ElementChild eChild = new ElementChild();
        eChild.setChildElementId(className);
        eChild.setAllowCount("*");
        flowElement.addChild(eChild);
        stateElement.addChild(eChild);

        // The profile is saved only after the class is generated, so a failed doFinish adds no
        // element or child entries.
        IDEProfile.saveEditorProfile(project, IDEConstance.SRV_FLOW_PRF);
        // Returning true lets the wizard close.
        return true;
    }

    /**
     * The worker method. It will find the container, create the package and the class file, and open the editor on
     * the newly created file.
     */

    private void doFinish(String containerName, String pkgName, String className, IProgressMonitor monitor)
            throws CoreException
    {
        // Two work units: one for creating the class and one for opening the editor.
        monitor.beginTask(new StringBuffer("Creating ").append(className).append(".java").toString(), 2);
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Looked up again by name because this runs in the forked operation with only the
        // container name.
        IResource resource = root.findMember(new Path(containerName));
        if (!resource.exists() || !(resource instanceof IContainer))
        {
            throwCoreException(new StringBuffer("Container \"").append(containerName).append("\" does not exist.")
                    .toString());
        }
        IContainer container = (IContainer) resource;

        // create package
        IPackageFragment pkgFragment = packageFragmentRoot.createPackageFragment(pkgName, false, monitor);
        // create the action class file
        setMainAttrMap("id", className);
        setMainAttrMap("implClass", new StringBuffer(String.valueOf(pkgName)).append(".").append(className).toString());
        // Must follow the id and implClass updates above, since the header reads both from
        // mainAttrMap.
        final String content = openContentStream(pkgName, className);
        // With force false an existing unit of the same name is not overwritten; the resulting
        // exception reaches performFinish as an error dialog.
        ICompilationUnit compUnit = pkgFragment.createCompilationUnit(new StringBuffer(String.valueOf(className))
                .append(".java").toString(), content, false, monitor);
        String filePath = compUnit.getResource().getProjectRelativePath().toString();
        // The unit's project-relative path is resolved against the container's project to get the
        // IFile for the editor.
        final IFile file = container.getProject().getFile(new Path(filePath));

        monitor.worked(1);
        monitor.setTaskName(Messages.getString("NewHtmlTransactionWizard.Opening_file_for_editing..._12"));
        // Editor opening needs the UI thread, so it is queued there and runs after this worker has
        // returned.
        getShell().getDisplay().asyncExec(new Runnable()
        {
            public void run()
            {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try
                {
                    // A PartInitException leaves the class created but not opened.
                    IDE.openEditor(page, file, true);
                }
                catch (PartInitException e)
                {
                }
            }
        });
        monitor.worked(1);

        // Clearing after the source is built empties the shared rows for the next wizard; the
        // queued editor runnable does not read them.
        attrList.clear();
    }

    /**
     * Builds the Java source of the new action class.
     */
    private String openContentStream(String pkgStr, String className)
    {
        // Called before the header is assembled because it stores the accessor signatures under
        // "attributes", which the header prints.
        String method = getSetAndGetMetheod();
        String attrs = getStringAttr();
        // Layout: imports, a header comment with the creation time and every mainAttrMap tag, a
        // class named with the placeholder TestAction, the fields, an execute method returning
        // "0", then the accessors.
        String src = new StringBuffer(
                        "import com.obmerex.emp.core.Context;\nimport com.obmerex.emp.flow.EMPAction;\n\n\t/**\n\t\t* ")
                .append(className)
                .append(
                        ".java<br>\n")
                .append("\t* EMP 交易步骤扩展<br>\n").append("\t* Extends class EMPAction<br>\n").append("\t* Created on  ").append(
                        getTime()).append("<br>\n").append("\t* @autor        <br>\n").append("\n").append(
                        "\t* @id ").append(
                        mainAttrMap.get("id").toString()).append("\n").append("\t* @name ").append(
                        mainAttrMap.get("name").toString()).append("\n").append("\t* @iconName ").append(
                        mainAttrMap.get("iconName").toString()).append("\n").append("\t* @implClass ").append(
                        mainAttrMap.get("implClass").toString()).append("\n").append("\t* @wrapperClass ").append(
                        mainAttrMap.get("wrapperClass").toString()).append("\n").append("\t* @editClass ").append(
                        mainAttrMap.get("editClass").toString()).append("\n").append("\t* @wizardClass ").append(
                        mainAttrMap.get("wizardClass").toString()).append("\n").append("\t* @visable ").append(
                        mainAttrMap.get("visable").toString()).append("\n").append("\t* @document ").append(
                        mainAttrMap.get("document").toString()).append("\n").append("\t* @childElements ").append(
                        mainAttrMap.get("childElements").toString()).append("\n").append("\t* @attributes ").append(
                        mainAttrMap.get("attributes").toString()).append("\n\n").append("\t*/\n")
                .append("public class TestAction extends EMPAction {\n").append(attrs).append(
                        "\n\n\n\t/*业务逻辑操作单元的执行入口*/\n").append("\tpublic String execute(Context context)\n").append(
                        "\t{\n\t\treturn \"0\";\n\t}\n").append(method).append("\n}\n").toString();

        // The package line is prepended only after the placeholder swap, so the package name is
        // never rewritten. replace copies className literally, so a '$' in it is kept as is.
        // Every occurrence is renamed, including one inside an attribute id or type.
        src = new StringBuffer("package ").append(pkgStr).append(";\n").append(src.replace("TestAction", className))
                .toString();
        return src;
    }

    private void throwCoreException(String message) throws CoreException
    {
        // Reported under plugin id "com.obmerex.ide" with code OK and severity ERROR.
        IStatus status = new Status(IStatus.ERROR, "com.obmerex.ide", IStatus.OK, message, null);
        throw new CoreException(status);
    }

    /**
     * We will accept the selection in the workbench to see if we can initialize from it.
     * 
     * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        // Stored before any check, so pages get the selection even when it yields no project.
        this.selection = selection;
        if ((selection == null) || selection.isEmpty() || !(selection instanceof IStructuredSelection))
        {
            // Empty or multiple selections leave project and root as the constructor set them.
            return;
        }
        IStructuredSelection ssel = selection;
        if (ssel.size() > 1)
            return;
        Object obj = ssel.getFirstElement();
        if (obj instanceof PrjViewXMLNode)
        {
            // Project-view nodes are turned into their project so the IProject branch below
            // handles them.
            obj = ((PrjViewXMLNode) obj).getProject();
        }
        if (obj instanceof IProject)
        {
            IProject prj = (IProject) obj;
            project = prj;
            try
            {
                javaProject = JavaCore.create(project);
                // getAllPackageFragmentRoots also lists roots from libraries and other projects,
                // hence the project equality test.
                IPackageFragmentRoot[] roots = javaProject.getAllPackageFragmentRoots();
                for (int i = 0; i < roots.length; i++)
                {
                    IPackageFragmentRoot root = roots[i];
                    // Takes the first source root inside the project. The loop stops at that match.
                    if (root.getKind() == IPackageFragmentRoot.K_SOURCE && project.equals(root.getResource().getProject()))
                    {
                        packageFragmentRoot = root;
                        break;
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
        else if (obj instanceof IJavaProject)
        {
            IJavaProject prj = (IJavaProject) obj;
            project = prj.getProject();
            javaProject = prj;
            try
            {
                // Same search as the IProject branch, starting from the given Java project.
                IPackageFragmentRoot[] roots = prj.getAllPackageFragmentRoots();
                for (int i = 0; i < roots.length; i++)
                {
                    IPackageFragmentRoot root = roots[i];
                    if (root.getKind() == IPackageFragmentRoot.K_SOURCE && project.equals(root.getResource().getProject()))
                    {
                        packageFragmentRoot = root;
                        break;
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        else if (obj instanceof IPackageFragment)
        {
            IPackageFragment ip = (IPackageFragment) obj;
            IJavaProject prj = ip.getJavaProject();
            prj.getPath().toString();
            // The fragment's parent is its root, so the class goes into that source folder; the
            // package name still comes from the first page.
            IPackageFragmentRoot root = (IPackageFragmentRoot) ip.getParent();

            System.out.println(root.getPath());
            project = prj.getProject();
            javaProject = prj;
            packageFragmentRoot = root;
        }
    }

    /**
     * Formats the current time for the generated header; the pattern applied here replaces the
     * empty one given to the constructor.
     */
    private String getTime()
    {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        formatter.applyPattern("yyyy年MM月dd日HH时mm分ss秒");
        String time = formatter.format(date);

        return time;
    }

    /**
     * Copies columns 0 to 6 of a table row into a map under the keys used by the generators; each
     * call appends, so adding a row twice adds two fields.
     */
    public static void setAttrList(TableItem tableItem)
    {
        HashMap lin = new HashMap();
        lin.put("id", tableItem.getText(0));
        lin.put("name", tableItem.getText(1));
        lin.put("mustSet", tableItem.getText(2));
        lin.put("editable", tableItem.getText(3));
        lin.put("attrType", tableItem.getText(4));
        lin.put("editorClass", tableItem.getText(5));
        lin.put("desc", tableItem.getText(6));
        attrList.add(lin);
        System.out.println(attrList.size());
    }

    /**
     * Index i matches row i of attrList, so this array lines up with getAttrs.
     */
    private String[] getAttrType()
    {
        String[] attrType = new String[attrList.size()];
        for (int i = 0; i < attrList.size(); i++)
        {
            HashMap lin = (HashMap) attrList.get(i);
            attrType[i] = lin.get("attrType").toString();
        }
        return attrType;
    }

    /**
     * Field ids in row order; the generators pair them with getAttrType by index.
     */
    private String[] getAttrs()
    {
        String[] attr = new String[attrList.size()];
        for (int i = 0; i < attrList.size(); i++)
        {
            HashMap lin = (HashMap) attrList.get(i);
            attr[i] = lin.get("id").toString();
        }
        return attr;
    }

    /**
     * A row with id "amount" and type "String" adds "\n\tprivate String amount;"; no rows give an
     * empty string.
     */
    private String getStringAttr()
    {
        String[] attr = getAttrs();
        String[] attrType = getAttrType();
        String attrStr = "";
        for (int i = 0; i < attr.length; i++)
        {
            attrStr = new StringBuffer(String.valueOf(attrStr)).append("\n\tprivate ").append(attrType[i]).append(" ")
                    .append(attr[i]).append(";").toString();
        }
        return attrStr;
    }

    /**
     * For id "amount" and type "String": str becomes "Amount", arg "newAmount", and it emits a doc
     * comment, setAmount(String newAmount) assigning amount, and getAmount returning it.
     * attributes starts with one space and gains "setAmount(String newAmount) " per row.
     */
    private String getSetAndGetMetheod()
    {
        String attributes = " ";
        String[] attr = getAttrs();
        String[] attrType = getAttrType();
        String attrStr = "";

        for (int i = 0; i < attr.length; i++)
        {
            String arg = "";
            String str = attr[i].substring(0, 1).toUpperCase();
            str = new StringBuffer(String.valueOf(str)).append(attr[i].substring(1, attr[i].length())).toString();
            arg = new StringBuffer("new").append(str).toString();
            attrStr = new StringBuffer(String.valueOf(attrStr)).append(getJavaDoc(attr[i])).toString();
            attrStr = new StringBuffer(String.valueOf(attrStr)).append("\n\tpublic void ").toString();
            attrStr = new StringBuffer(String.valueOf(attrStr)).append("set").append(str).append("(").append(attrType[i])
                    .append(" ").append(arg).append("){").toString();
            attributes = new StringBuffer(String.valueOf(attributes)).append("set").append(str).append("(").append(
                    attrType[i]).append(" ").append(arg).append(") ").toString();
            attrStr = new StringBuffer(String.valueOf(attrStr)).append("\n\t\t").append(attr[i]).append(" = ").append(
                    arg).append(";\n\t}").toString();
            attrStr = new StringBuffer(String.valueOf(attrStr)).append("\n\tpublic ").append(attrType[i]).append(" get")
                    .append(str).append("(){").toString();
            attrStr = new StringBuffer(String.valueOf(attrStr)).append("\n\t\treturn ").append(attr[i]).append(
                    ";\n\t}").toString();

        }
        // Overwrites any "attributes" value set from outside with the signature list just built.
        setMainAttrMap("attributes", attributes);
        return attrStr;
    }

    /**
     * Builds the doc comment placed above each setter from the row's columns; isAttribute is fixed
     * to true and valueList and defaultValue are left blank.
     */
    private String getJavaDoc(String str)
    {
        HashMap lin = findAttr(str);
        if (lin == null)
            return null;
        String javaDoc = "\n\t/**\n";

        javaDoc = new StringBuffer(String.valueOf(javaDoc)).append("\t\t* @id ").append(str).append("\n").toString();
        javaDoc = new StringBuffer(String.valueOf(javaDoc)).append("\t\t* @name ").append(lin.get("name").toString())
                .append("\n").append("\t\t* @desc ").append(lin.get("desc").toString()).append("\n").append(
                        "\t\t* @mustSet ").append(lin.get("mustSet").toString()).append("\n")
                .append("\t\t* @editable ").append(lin.get("editable").toString()).append("\n").append(
                        "\t\t* @attrType ").append(lin.get("attrType").toString()).append("\n").append(
                        "\t\t* @editorClass ").append(lin.get("editorClass").toString()).append("\n").append(
                        "\t\t* @isAttribute ").append("true\n").append("\t\t* @valueList\n").append(
                        "\t\t* @defaultValue\n").toString();
        javaDoc = new StringBuffer(String.valueOf(javaDoc)).append("\t*/\n\n").toString();

        return javaDoc;
    }

    /**
     * Linear scan; with duplicate ids the first row wins, and an unknown id gives null.
     */
    private HashMap findAttr(String str)
    {
        for (int i = 0; i < attrList.size(); i++)
        {
            HashMap lin = (HashMap) attrList.get(i);
            if (str.equals(lin.get("id").toString()))
            {
                return lin;
            }
        }
        return null;
    }

    /**
     * Static, so building any wizard resets the values every instance shares, including ones set
     * through setMainAttrMap before that.
     */
    private static void initMainAttrMap()
    {
        mainAttrMap.put("id", "");
        mainAttrMap.put("name", "");
        mainAttrMap.put("iconName", "");
        mainAttrMap.put("implClass", "");
        mainAttrMap.put("wrapperClass", "");
        mainAttrMap.put("editClass", "");
        mainAttrMap.put("wizardClass", "");
        mainAttrMap.put("visable", "");
        mainAttrMap.put("childElements", "");
        mainAttrMap.put("document", "");
        mainAttrMap.put("attributes", "");
    }

    /**
     * A later put replaces the value; doFinish and getSetAndGetMetheod overwrite id, implClass and
     * attributes during generation.
     */
    public static void setMainAttrMap(String str, String attr)
    {
        mainAttrMap.put(str, attr);
    }

}
