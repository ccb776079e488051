/*
 * Holds the choices a component wizard collects and turns them into a new Java source file in the
 * project: package, class name, attributes, catalog and a model type code. The constructor loads
 * an editor profile for the types where useProfile() is true. checkFinish validates the fields,
 * may create a missing catalog through getCatalogs, isNewCatalog and addCatalog, rejects an
 * existing class, then calls doFinish. doFinish picks one template builder by modelType, writes
 * the unit, compiles it with an Ant task and opens it in an editor. Each template gets its
 * accessor code from getSetAndGetMethod.
 */
package com.obmerex.emp.ide.componentwizard;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Attribute data and destCatalog come from the Element base class; this subclass adds the
 * generation target and the wizard's type-specific behaviour.
 */
public class TypeModel extends Element {

    public  IProject project; 
    public String pkgName="";
    public String className = "Action";
    public String states = "0=成功;-1=异常;";
    public boolean defineChild = false; 
    /**
     * Stays null for types that do not use a profile, or when loading fails; getCatalogs and
     * addCatalog depend on it for the non-function profile types.
     */
    public EditorProfile profile = null;

    /**
     * The modelType must be set before useProfile() is called, because useProfile() reads that
     * field.
     */
    public TypeModel(IProject project,  int modelType)
    {
        this.project = project;
        this.modelType = modelType;
        try{
           // Any failure while loading the profile is swallowed, leaving profile null; checkFinish
           // later refuses to create a catalog in that case.
           if(useProfile()) profile = IDEProfile.getEditorProfile(project,modelType);
          
        }catch(Exception e){}
    }

    public int modelType= 0;
    /**
     * These codes are public static and not final; doFinish, getDefaultClassname and getTitle
     * compare modelType against them with ==.
     */
    public static int EMP_INITIALIZER=9001; 
    public static int EMP_CONTROLLER =9002;
    public static int EMP_MODELUPDATER = 9003;
    public static int EMP_FUNCTION =9004;
    public static int EMP_ACCESSCONTROLLER =9005;
    public static int EMP_FORMATGENERATER =9006;
	
    
    
    /**
     * Each check shows its own error dialog and returns false at the first failure, so the user
     * sees one message at a time. It returns true only after generation has been attempted.
     */
    public boolean checkFinish(){
        if (pkgName.length()==0){
            MessageDialog.openError(new Shell(),"error","包名不允许为空");
            return false;
        }
        
        // Only a trailing dot is rejected here; other malformed names are left for
        // createPackageFragment in doFinish to reject.
        if (pkgName.endsWith(".")){
            MessageDialog.openError(new Shell(),"error","包名格式不正确");
            return false;
        }
        
        if (className.length()==0){
            MessageDialog.openError(new Shell(),"error","组件ID（类名）不允许为空");
            return false;
        }        

        // The component name is required only for the profile-backed types (5, 13 and
        // EMP_FUNCTION), which write it into @emp:name.
        if (this.getElementName().length()==0&&useProfile()){
            MessageDialog.openError(new Shell(),"error","组件名称不允许为空");
            return false;
        }
        
        
        // Defaulting must run before isNewCatalog, because isNewCatalog returns false when
        // destCatalog is null. It also supplies the @emp:catalog value used by the templates.
        if (this.destCatalog==null||this.destCatalog.length()==0){
            this.destCatalog="extendedElements";
        }
        if (useProfile()&&this.isNewCatalog()){
            // Function catalogs are stored in a settings file rather than in the profile, so only
            // the other types need a loaded profile before addCatalog can add to it.
            if (this.modelType!=EMP_FUNCTION&&this.profile==null){
                MessageDialog.openError(new Shell(),"error","组件配置加载失败，无法创建组件分组");
                return false;
            }
            // If the user declines, the wizard stays open and nothing is generated.
            boolean flag = MessageDialog.openQuestion(new Shell(),"error","组件分组不存在，现在创建？");
            if (!flag) return false;
            this.addCatalog();
        }
        
        
        try{
            IJavaProject jp = JavaCore.create(project);
            // The lookup uses the fully qualified name, e.g. pkgName "a.b" and className "Action"
            // give "a.b.Action". If the lookup itself throws, the check is skipped and generation
            // continues.
            if (jp.findType(this.pkgName+"."+this.className)!=null){
                MessageDialog.openError(new Shell(),"error",this.className+"类已经存在");
                return false;
            }
        }catch(Exception ex){

        }
        // Generation errors are printed with their stack trace to the IDE console rather than
        // shown in a dialog. checkFinish still returns true, so the wizard closes either way.
        try
        {
        	doFinish();
        }
        catch(Exception e)
        {
        	PrintStream ps = IDEContent.getConsole();
            ps.print("\n生成代码["+this.className+"]时出现错误\n");
            e.printStackTrace(ps);
        }
        
       
        return true;
    }
    
    
    
    @SuppressWarnings("unchecked")
	public String[] getAttrs(){
        Vector attrs = this.getAttributes();
        String[] result = new String[attrs.size()];
        for (int i=0;i<attrs.size();i++){
            result[i]=((ElementAttribute)attrs.elementAt(i)).getAttrID();
        }
        return result;
    }


    @SuppressWarnings("unchecked")
	public ElementAttribute getAttr(String attrID){
        Vector attrs = this.getAttributes();
        ElementAttribute result = null;
        for (int i=0;i<attrs.size();i++){
            if (attrID.equals(((ElementAttribute)attrs.elementAt(i)).getAttrID())){
                result = ((ElementAttribute)attrs.elementAt(i));
                break;
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
	public void removeAttr(String attrID){
        // An ID that matches nothing makes getAttr return null, so null is passed to remove.
        attrs.remove(getAttr(attrID));
    }


    /**
     * Steps run in a fixed order: package, then source, then compile, then open. The compile step
     * needs the unit to exist on disk first.
     */
    public void doFinish() throws CoreException 
    {

        IJavaProject jp = JavaCore.create(project);

        String srcPath ="src";
        
        try{
         // If the project settings cannot be read, the source folder stays "src".
         srcPath =IDEContent.getPRJSettings(project).getSrcPath();
        }catch(Exception ex){}

        IFolder folder = project.getFolder(srcPath);
        IPackageFragmentRoot root = jp.getPackageFragmentRoot(folder);
        // With force false, an existing package fragment is reused rather than replaced.
        IPackageFragment pf = root.createPackageFragment(pkgName,false,null);
        
        String content = "";
        // Exactly one builder matches a given modelType. An unknown code leaves content empty, so
        // an empty compilation unit is still created.
        if (this.modelType==5){
            content = openEMPActionContent();
        }
        if (this.modelType==13){
            content = openEMPServiceContent();
        }        
        
        if (this.modelType==EMP_INITIALIZER){
            content = openEMPInitializerContent();
        }
        
        if (this.modelType==EMP_FUNCTION){
            content = openEMPFuncContent();
        }
        
        if (this.modelType==EMP_CONTROLLER){
            content = openEMPController();
        }
        
        if (this.modelType==EMP_ACCESSCONTROLLER){
            content = openAccessControllerContent();
        }
        
        if (this.modelType==EMP_MODELUPDATER){
            content=this.openModelUpdaterContent();
        }
        
        if (this.modelType==EMP_FORMATGENERATER){
            content=this.openFormatGeneraterContent();
        }
        
        
        // With force false, JDT throws if a file of that name already exists. The exception
        // propagates to checkFinish's console report.
        ICompilationUnit cu = pf.createCompilationUnit(className+".java",content,false,null);
        
        // compile the generated source through the IDE's ant task
        String fileName = cu.getResource().getProjectRelativePath().toString();
    	// Runs the "compliercomponent" Ant target with srcFile set to the unit's project-relative
    	// path, e.g. "src/a/b/Action.java".
    	AntObject ant = new AntObject("compliercomponent","编译组件",project,null);
        ant.setProperty("srcFile",fileName);
        RunAntInIDE.run(ant);
        
        final IFile file = project.getFile(new Path(fileName));
        
        // Display.getCurrent() is non-null only on the UI thread, so doFinish must be called from
        // there. asyncExec defers opening the editor until the current event has finished.
        Display.getCurrent().asyncExec(new Runnable(){
            public void run(){
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try{
                    // A failure to open the editor is ignored; the generated file still exists.
                    IDE.openEditor(page, file, true);
                }catch(PartInitException e){}

            }});
      

    }
    
    private String openEMPController(){
        String method = getSetAndGetMethod();
        String editorClassDef = "";
        // The class comment has a blank line between @autor and the @emp tags, which keeps the
        // tags inside the comment.
        if (defineChild) editorClassDef=" * @emp:editClass com.obmerex.emp.ide.mvc.editor.XMLObjectEditor\n";
        String src = "import com.obmerex.emp.web.servlet.mvc.EMPRequestController;\n\n"
            +"/**\n"
            +" * "+this.className+".java<br>\n"
            +" * EMP MVC Controller组件<br>\n"
            +" * Extends class EMPRequestController<br>\n"
            +" * Created on  "+getTime()+"<br>\n"
            +" * @autor        <br>\n"
            +"\n"
            +" * @emp:name "+this.getLabel()+"\n"
            +editorClassDef
            +"\n"
            +" * @emp:document "+this.getDocument()+"\n"
            +" */\n"
            +"public class TestAction extends EMPRequestController{\n"
            +"	"+method+"\n"
            +"}\n";

            // replace copies className literally, so a '$' or '\' in it is kept as is. Every
            // "TestAction" in the template is renamed, including any inside label or document
            // text. The package line is added after the rename, so pkgName is never rewritten.
            src = "package "+pkgName+";\n\n" +src.replace("TestAction",className);
        return src;
    }
    
    private String openModelUpdaterContent(){
        String method = getSetAndGetMethod();
        String editorClassDef = "";
        if (defineChild) editorClassDef=" * @emp:editClass com.obmerex.emp.ide.mvc.editor.XMLObjectEditor\n";
        // Implements all four updateModel overloads and getViewName with empty bodies, so the
        // generated class compiles before any logic is added.
        String src = 
        	"import java.util.Map;\n\n" 
        	+"import javax.servlet.http.HttpServletRequest;\n\n" 
        	+"import com.obmerex.emp.core.Context;\n" 
        	+"import com.obmerex.emp.core.EMPException;\n" 
        	+"import com.obmerex.emp.flow.EMPFlow;\n" 
        	+"import com.obmerex.emp.web.servlet.mvc.ModelUpdater;\n" 
        
            +"/**\n"
            +" * "+this.className+".java<br>\n"
            +" * EMP 数据模型更新器<br>\n"
            +" * implements interface ModelUpdater<br>\n"
            +" * Created on  "+getTime()+"<br>\n"
            +" * @autor        <br>\n"
            +"\n"
            +" * @emp:name "+this.getLabel()+"\n"
            +editorClassDef
            +"\n"
            +" * "+this.getDocument()+"\n"
            +" */\n"
            +"public class TestAction implements ModelUpdater {\n\t"
            +"public String getViewName() {\n\t" +
                "\treturn null;\n\t" +
            "}\n\t" +
            "public void updateModel(HttpServletRequest request, Context context,EMPFlow flow, String opId, Map dataTypeDefs, boolean append)throws EMPException {\n\t" +
            "}\n\t" +
            "public void updateModel(HttpServletRequest request, Context context,Map dataTypeDefs, boolean append) throws EMPException {\n\t" +
            "}\n\t" +
            "public void updateModel(HttpServletRequest request, Context context,EMPFlow flow, String opId, Map dataTypeDefs) throws EMPException {\n\t" +
            "}\n\t" +
            "public void updateModel(HttpServletRequest request, Context context,Map dataTypeDefs) throws EMPException {\n\t" +
            "}\n\t" +
            
            method+"\n}\n";

            src = "package "+pkgName+";\n\n" +src.replace("TestAction",className);
        return src;
    }
    
    private String openFormatGeneraterContent(){
        String src = 
        	"import com.obmerex.ide.editor.XMLNode;\n\n" 
        	+"import com.obmerex.ide.builder.format.FormatBuilder;\n\n" 
        	
            +"/**\n"
            +" * "+this.className+".java<br>\n"
            +" * EMP IDE Format编译器<br>\n"
            +" * extends FormatBuilder<br>\n"
            +" * Created on  "+getTime()+"<br>\n"
            +" * @autor        <br>\n"
            +"\n"
            +"\n"
            +" * "+this.getDocument()+"\n"
            +" */\n"
            +"public class TestAction extends FormatBuilder {\n\t"
            +"public XMLNode compile(XMLNode node, String id) throws Exception{\n\t" +
                "\treturn null;\n\t" +
            "}\n\t" +
            "\n}\n";

            // Uses the same rename-then-prefix step as the other builders, so the class
            // declaration takes className.
            src = "package "+pkgName+";\n\n" +src.replace("TestAction",className);
        return src;
    }
    
    
    private String openAccessControllerContent(){
        String method = getSetAndGetMethod();
        String editorClassDef = "";
        if (defineChild) editorClassDef=" * @emp:editClass com.obmerex.emp.ide.mvc.editor.XMLObjectEditor\n";
        // Stub bodies return null or do nothing; the attribute accessors are appended before the
        // closing brace.
        String src = "import com.obmerex.emp.accesscontrol.AccessController;\n" 
        	   		+"import com.obmerex.emp.core.Context;\n" 
        	   		+"import com.obmerex.emp.core.EMPException;\n" 
                   
        
            +"/**\n"
            +" * "+this.className+".java<br>\n"
            +" * EMP 访问控制器<br>\n"
            +" * implements interface AccessController<br>\n"
            +" * Created on  "+getTime()+"<br>\n"
            +" * @autor        <br>\n"
            +"\n"
            +" * @emp:name "+this.getLabel()+"\n"
            +editorClassDef
            +"\n"
            +" * @emp:document "+this.getDocument()+"\n"
            +" */\n"
            +"public class TestAction implements AccessController {\n\t"
            +"public void beginAccess(Object accessInfo) {\n\t"+
            "}\n\t"+

            "public Object checkAccess(Context context, Object requestObj,String actionId) throws EMPException {\n\t"+
                "	return null;\n\t"+
            "}\n\t"+
            "public void endAccess(Object accessInfo, long beginTimeStamp) {\n\t"+
            "}\n\t"+

            
            method+"\n"
            +"}\n";

            src = "package "+pkgName+";\n\n" +src.replace("TestAction",className);
        return src;
    }
    
    
    
    private String openEMPFuncContent(){
        String method = getSetAndGetMethod();
        String src =
        	"import java.util.List;\n" 
        + "\n" 
            + "import com.obmerex.util.formula.FormulaException;\n" 
            + "import com.obmerex.util.formula.FormulaValue;\n" 
            + "import com.obmerex.util.formula.function.Function;\n"
        
        
            +"/**\n"
            +" * "+this.className+".java<br>\n"
            +" * EMP Function组件<br>\n"
            +" * Extends class Function<br>\n"
            +" * Created on  "+getTime()+"<br>\n"
            +" * @autor        <br>\n"
            +"\n"
            +" * @emp:name "+this.getLabel()+"\n"
            +" * @emp:catalog "+this.destCatalog+"\n"
            +" * @emp:document "+this.getDocument()+"\n"
            +" */\n"
            +"public class TestAction extends Function {\n\t"
            
            +"public FormulaValue getValue(List argList) throws FormulaException {\n\t"+
                "	return null;\n\t"+
            "}"+
                
            method+"\n"
            +"}\n";

            src = "package "+pkgName+";\n\n" +src.replace("TestAction",className);
        return src;
    }
    
    
    private String openEMPInitializerContent(){
        String method = getSetAndGetMethod();
        // This template has neither @emp:name nor @emp:catalog, only the documentation line.
        String src ="import com.obmerex.emp.component.factory.EMPFlowComponentFactory;\n" 
        		+"import com.obmerex.emp.web.servlet.Initializer;\n\n"
        
            +"/**\n"
            +" * "+this.className+".java<br>\n"
            +" * EMP 初始化组件<br>\n"
            +" * implements Initializer<br>\n"
            +" * Created on  "+getTime()+"<br>\n"
            +" * @autor        <br>\n"
            +"\n"
            +" * "+this.getDocument()+"\n"
            +" */\n"
            +"public class TestAction implements Initializer {\n\t"
            
            +"public void initialize(EMPFlowComponentFactory factory) throws Exception {\n\t"+
            "}"+
                
            method+"\n"
            +"}\n";

            src = "package "+pkgName+";\n\n" +src.replace("TestAction",className);
        return src;
    }
    
    private String openEMPServiceContent(){
        String method = getSetAndGetMethod();
        String editorClassDef = "";
        if (defineChild) editorClassDef=" * @emp:editClass com.obmerex.emp.ide.mvc.editor.XMLObjectEditor\n";
        // Writes @emp:name and @emp:catalog, but no @emp:editClass line.
        String src = "import com.obmerex.emp.core.Context;\n" 
            +"import com.obmerex.emp.service.EMPService;\n\n"
        
            +"/**\n"
            +" * "+this.className+".java<br>\n"
            +" * EMP 服务扩展<br>\n"
            +" * Extends class EMPService<br>\n"
            +" * Created on  "+getTime()+"<br>\n"
            +" * @autor        <br>\n"
            +"\n"
            +" * @emp:name "+this.getLabel()+"\n"
            +" * @emp:catalog "+this.destCatalog+"\n"
            +" * @emp:document "+this.getDocument()+"\n"
            +" */\n"
            +"public class TestAction extends EMPService {\n"
            +
            
            method+"\n"
            +"}\n";

            src = "package "+pkgName+";\n\n" +src.replace("TestAction",className);
        return src;
    }

    
    
    private String openEMPActionContent(){
        String method = getSetAndGetMethod();
        String editorClassDef = "";
        if (defineChild) editorClassDef=" * @emp:editClass com.obmerex.emp.ide.mvc.editor.XMLObjectEditor\n";
        // This is the only template that writes @emp:states, taken from the states field.
        String src = "import com.obmerex.emp.core.Context;\n" 
            +"import com.obmerex.emp.flow.EMPAction;\n\n"
            +"import com.obmerex.emp.core.EMPException;\n\n"
            +""
        
        
            +"/**\n"
            +" * "+this.className+".java<br>\n"
            +" * EMP 交易步骤扩展<br>\n"
            +" * Extends class EMPAction<br>\n"
            +" * Created on  "+getTime()+"<br>\n"
            +" * @autor        <br>\n"
            +"\n"
            +" * @emp:name "+this.getLabel()+"\n"
            +" * @emp:catalog "+this.destCatalog+"\n"
            +editorClassDef
            +" * @emp:states "+this.states+"\n"
            +" * @emp:document "+this.getDocument()+"\n"
            +" */\n"
            +"public class TestAction extends EMPAction {\n"
            +""
            +"\n"
            +"	/*业务逻辑操作单元的执行入口*/\n"
            +"	public String execute(Context context) throws EMPException\n"
            +"	{\n"
            +"		return \"0\";\n"
            +"	}"
            +
            
            method+"\n"
            +"}\n";

            src = "package "+pkgName+";\n\n" +src.replace("TestAction",className);
        return src;
    }
    
    /*
     * Builds a field, its javadoc and a setter/getter pair for every attribute.
     */
    @SuppressWarnings("unchecked")
	private String getSetAndGetMethod(){


        String init = " ";
        Vector atts = this.getAttributes();
        // With no attribute vector, the templates get no accessors and simply close the class.
        if (atts==null) return "";
        String ext="";
        
        for (int i=0;i<atts.size();i++){
            ElementAttribute att = (ElementAttribute)atts.elementAt(i);
            String attid = att.getAttrID();	 
            // The first character is upper-cased to build the accessor names. An empty attribute
            // ID makes substring throw, and checkFinish reports that to the console.
            String str = attid.substring(0,1).toUpperCase();
            String name =str+attid.substring(1,attid.length());
            String var = "new"+name;

            ext=ext+"\n	private "+this.getAttrType(att) +" "+attid+";\n";
            ext=ext+this.getJavaDoc(att);

            ext=ext+"\n	public void ";
            ext=ext+"set"+name+"("+this.getAttrType(att)+" "+var+") {";
            init=init+"set"+name+"("+this.getAttrType(att)+" "+var+") ";
            ext=ext+"\n		"+attid+" = "+var+";"
            +"\n	}";

            ext=ext+"\n	public "+this.getAttrType(att)+" get"+name+"() {";
            ext=ext+"\n		return "+attid+";"
            +"\n	}";
        }

        return ext;
    }
    /**
     * Only the exact string "boolean" maps to a primitive; every other declared type, including
     * null, becomes String.
     */
    private String getAttrType(ElementAttribute att){

        if ("boolean".equals(att.getAttrType())){
            return "boolean";
        }else{
            return "String";
        }
    }
    private String getJavaDoc(ElementAttribute att){
        String temp = "\n /**\n";
        temp = temp+"  * @emp:name "+att.getAttrName()+"\n" +
        "  * @emp:desc "+att.getDocument()+"\n" +
        "  * @emp:mustSet "+new Boolean(att.getMustSet()).toString()+"\n" +
        "  * @emp:attrType "+att.getAttrType()+"\n" +
        "  * @emp:isAttribute true\n" +
        "  * @emp:valueList "+att.getValueListStr()+"\n";
        temp = temp+" */";
        return temp;
    }


    private String getTime(){

        Date date = new Date();
        // Pattern: four-digit year, then two-digit month, day, 24-hour hour, minute and second,
        // each followed by a CJK unit character, with no separators. It uses the current local
        // time.
        SimpleDateFormat formatter = new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
        formatter.applyPattern("yyyy年MM月dd日HH时mm分ss秒");
        String time = formatter.format(date);
        return time;
    }


    @SuppressWarnings("unchecked")
	public String[] getCatalogs(){
        if (this.modelType==EMP_FUNCTION){
            try{
                XMLNode root = IDEContent.getSettingNode(project,IDEConstance.SRV_FUNCTION_FILE);
                if (root==null) return new String[0];
                Vector temp = new Vector();
                for (int i=0;i<root.getChilds().size();i++){
                    XMLNode node = (XMLNode)root.getChilds().elementAt(i);
                    // Children of other node types are skipped, so the result can be shorter than
                    // the child list.
                    if("FuncGroup".equals(node.getNodeName())){
                        temp.add(node.getAttrValue("id"));
                    }
                }
                String[] result = new String[temp.size()];
                for(int i=0;i< temp.size();i++){
                    result[i]=(String)temp.elementAt(i);
                }
                return result;
            }catch(Exception e){
                return new String[0];
            }
        }
        
        if (null == profile) return new String[0];
        
        try{
          String[] result = new String[profile.getCagalogs().size()];
          for(int i=0;i<profile.getCagalogs().size();i++)
          {

            ElementCatalog cata = (ElementCatalog)profile.getCagalogs().elementAt(i);

            result[i]=cata.getCatalogName();
          }
          return result;
        }catch(Exception e){
          return new String[0];
        }
      }
    
    /**
     * True when destCatalog matches none of the names from getCatalogs, e.g. "extendedElements"
     * against {"extendedElements"} gives false. An empty catalog list makes every name new, and a
     * null destCatalog throws inside the try and gives false.
     */
    public boolean isNewCatalog(){
        try{
            String[] catas =this.getCatalogs();
            for (int i=0;i<catas.length;i++){
                if (this.destCatalog.equals(catas[i])) return false;
            }
            return true;
        }catch(Exception e){
            return false;
        }        
        
        
    }
    
    public void addCatalog(){
        // For function types, a FuncGroup node with id destCatalog is appended to the settings
        // file and saved; any error is swallowed. It returns early so the profile path below is
        // not taken.
        if(this.modelType==this.EMP_FUNCTION){
            try{
                XMLNode root = IDEContent.getSettingNode(project,IDEConstance.SRV_FUNCTION_FILE);   
                XMLNode child = new XMLNode("FuncGroup");
                child.setAttrValue("id",this.destCatalog);
                root.add(child);
                IDEContent.saveSettingNode(project,IDEConstance.SRV_FUNCTION_FILE);
            }catch(Exception ex){}
            return;
        }
        // The new catalog uses destCatalog as both its name and its label. It requires a non-null
        // profile, which checkFinish enforces before calling here.
        ElementCatalog cata = new  ElementCatalog();
        cata.setCatalogName(this.destCatalog);
        cata.setLabel(this.destCatalog);
        this.profile.add(cata);
        
        IDEProfile.saveEditorProfile(project,this.modelType,this.profile);
    }
    
    /**
     * Suggested class name for each model type; an unknown code gives an empty string.
     */
    public String getDefaultClassname(){
		
		if (this.modelType==5){
			return "MyEMPAction";
		}
		
		if (this.modelType==13){
			return "MyEMPService";
		}

		if (this.modelType==EMP_INITIALIZER){
			return "MyInitializer";
		}   
		
		if (this.modelType==EMP_CONTROLLER){
			return "MyController";
		}
		
		if (this.modelType==EMP_FUNCTION){
			return "MyFunction";
		}		
		
		if (this.modelType==EMP_MODELUPDATER){
			return "MyModelUpdater";
		}
		
		if (this.modelType==EMP_ACCESSCONTROLLER){
			return "MyAccessController";
		}

		if (this.modelType==EMP_FORMATGENERATER){
			return "MyFormatGenerater";
		}
		return "";
		
	}
	
	
	/**
	 * Wizard title text for each model type; an unknown code gives an empty string.
	 */
	public String getTitle(){
		if (this.modelType==5){
			return "EMP业务逻辑执行步骤扩展（EMP Action）";
		}
		
		if (this.modelType==13){
			return "EMP服务组件扩展（EMP Service）";
		}

		if (this.modelType==EMP_INITIALIZER){
			return "EMP初始化组件（EMP Initializer）";
		}       
		if (this.modelType==EMP_CONTROLLER){
			return "EMP表现逻辑控制器扩展（EMP MVC Controller）";
		}
		
		if (this.modelType==EMP_FUNCTION){
			return "EMP公式组件扩展（EMP Function）";
		}	
		
		if (this.modelType==EMP_MODELUPDATER){
			return "EMP表现逻辑MODEL UPDATER扩展";
		}
		
		if (this.modelType==EMP_ACCESSCONTROLLER){
			return "EMP访问控制器（EMP Access Controller）";
		}
		
		if (this.modelType==EMP_FORMATGENERATER){
			return "EMP IDE报文定义编译器（Format Generater）";
		}

		return "";
	}
	
	/**
	 * Decides three things: whether the constructor loads a profile, whether a component name is
	 * required, and whether catalog creation is checked. It is true only for 5, 13 and
	 * EMP_FUNCTION.
	 */
	public boolean useProfile(){
		if (this.modelType==5) return true;
		if (this.modelType==13) return true;
		if (this.modelType==this.EMP_FUNCTION) return true;
        return false;

	}
	

	public boolean useStatus(){
		if (this.modelType==5) return true;
		return false;

	}	
  
    
}
