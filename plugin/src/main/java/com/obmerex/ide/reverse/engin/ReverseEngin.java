/*
 * Converts a set of XML definition files (settings, data, contexts, formats, services and
 * operations) into IDE design files and editor profiles, all driven by run(). run loads the
 * settings file and every file it names, folds in linked files, then walks the trees in a fixed
 * order: root context data and services, channel contexts, common formats, common operation flows,
 * common services, and finally each self-defined operation file, which becomes its own transaction
 * file. The work fills shared state held in fields: a data dictionary tree, channel settings, a
 * flow tree, and two editor profiles whose Imported Element catalogs gain an element for each step
 * or service tag not already known. run reads settingsFile, outputPath, rootCtxName,
 * settingsRootPath and converterDefs, so callers set them first. Progress goes to an optional
 * monitor, and every message goes to a buffer that is handed to the optional reporter at the end.
 */
package com.obmerex.ide.reverse.engin;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implements Runnable. The public fields are set by the caller and read by run, while most private
 * node fields are working state filled in as run proceeds.
 */
public class ReverseEngin implements Runnable{

    public  IProject project = null;
    public IProgressMonitor monitor = null;
    
	/**
	 * Optional; when set, it receives the whole message log as one problem at the very end of run.
	 */
	public BuildProblemReporter reporter;
    /**
     * Path of the main settings file. run rewrites it in place with forward slashes, and its
     * folder becomes the default root for every relative file name.
     */
    public String settingsFile;
    /**
     * Project output folder. Empty profiles are read from its .profiles folder and results are
     * written under designFiles; saveXMLFile creates no folders, so designFiles must already
     * exist.
     */
    public String outputPath;

    /**
     * Id of the root context. Its data becomes common dictionary entries, and its direct child
     * contexts are treated as channels.
     */
    public String rootCtxName;

    /**
     * Folder, relative to outputPath, where the merged settings.xml is written.
     */
    public String settingsRootPath;

    /**
     * When true, each self-defined operation adds a dataGroup to the dictionary, and new data
     * elements from then on go into the latest group.
     */
    public boolean groupDataByOp = false;
    
    protected ReverseEnginWizard wizard;
    
    /**
     * Base folder for relative file names: the settings file's folder, replaced by the
     * paths/entities value unless that value starts with a dot.
     */
    private String rootPath;
    /**
     * FlowDefs tree built from the common operation file and saved as serverFlow.xml.
     */
    private XMLNode srvFlowNode;
    protected Hashtable channelDefs;
    /**
     * Caller-supplied table of FmtConverterDefine values. convertFmtNode asks each one for its
     * converter, so without this table no format converts.
     */
    public Hashtable converterDefs;
    private XMLNode dataDictionaryNode;
    /**
     * CommonData group inside the dictionary that holds data reached through refData. It stays
     * null until ensureCommonDataNode creates it.
     */
    private XMLNode commonDataNode;
    private XMLNode channelsNode;
    /**
     * Loaded common service file. Its definitions are changed in place (access, alias, document)
     * and then saved as srvServices.xml.
     */
    private XMLNode serviceNode;
    /**
     * processCommonFormat replaces this with a GenFmts tree, and that tree is what gets saved as
     * srvFormats.xml.
     */
    private XMLNode formatNode;
    /**
     * Loaded context file. It is searched for channel children and for operation contexts that an
     * operation file does not define itself.
     */
    private XMLNode contextNode;
    private XMLNode dataNode;
    /**
     * The operation file being processed. processDataCollectionNode looks here for refData targets
     * that are missing from the common data file.
     */
    private XMLNode curOpNode;
    /**
     * Common format file, handed to each converter before it converts a format.
     */
    private XMLNode formatDefNode;
    private com.obmerex.ide.editorprofile.EditorProfile srvActionProfile;
    /**
     * Fresh Imported Element catalog that receives an element for each step class not yet in the
     * action profile.
     */
    private com.obmerex.ide.editorprofile.ElementCatalog actionCatalog;
    /**
     * The action profile's flow element; each new step element is declared as one of its children.
     */
    private Element flowElement;
    /**
     * Log of every showMessage call since run started.
     */
    private StringBuffer messageBuffer;
    private EditorProfile srvServiceProfile;
    /**
     * Fresh Imported Element catalog of the service profile, which receives each new service tag.
     */
    private ElementCatalog svcCatalog;
    /**
     * The service profile's Services element, used as the parent of every top-level service
     * element.
     */
    private Element servicesElement;
    XMLNode settingsNode;
    /**
     * Entries keyed by operation tag name, whose value is an implementation class; linked settings
     * files append more entries.
     */
    private XMLNode operTagsNode;
    /**
     * Entries keyed by step id, whose value is a qualified class name; its simple name becomes the
     * step element name.
     */
    private XMLNode opStepTagsNode;
    /**
     * Entries keyed by service tag name, whose value becomes the element's implClass.
     */
    private XMLNode servicesTagsNode;
    /**
     * operDef entries, each holding a transaction code in id and, in value, an operation file path
     * relative to rootPath.
     */
    private XMLNode opDefsNode;
    /**
     * Current data group when groupDataByOp is set; addDataNode puts new entries here instead of
     * the dictionary root.
     */
    private XMLNode dataGroupNode;
    /**
     * Shared loader for the settings and common definition files.
     */
    private NewXMLLoader xmlLoader = new NewXMLLoader();

    
	    
    public ReverseEngin()
    {
        // The object maker is registered before any file is loaded; every loadXMLFile result in
        // this class is then cast to XMLNode.
        xmlLoader.addObjectMaker(new NewXMLElementObjectMaker());
    }
    
    
    /**
     * Runs the whole import. Any exception ends the remaining steps, but the final message and the
     * report to the reporter are still issued.
     */
    public void run(){
        try
        {
            // Per-run state is recreated here, so the dictionary, channel list and CommonData
            // group start empty on each run.
            messageBuffer = new StringBuffer();
            dataDictionaryNode = new XMLNode();
            dataDictionaryNode.setNodeName("dataDictionary.xml");
            commonDataNode = null;
            channelsNode = new XMLNode();
            channelsNode.setNodeName("channelSettings");
            formatNode = new XMLNode("Fmts");
            // Normalizing separators first lets lastIndexOf('/') find the folder for both path
            // styles: a\cfg\settings.xml gives rootPath a/cfg. A name with no slash makes idx -1,
            // and substring then throws into the outer catch.
            settingsFile = settingsFile.replace('\\','/');
            int idx = settingsFile.lastIndexOf('/');
            rootPath = settingsFile.substring(0,idx);
            beginWork("reverse from: " + settingsFile,1);

            //读入设置文件
            reportProgress("Load settings file...");
            XMLNode settingsFileNode = (XMLNode)xmlLoader.loadXMLFile(settingsFile);
            reportProgress("Load settings Ok.",1);

            // The tag nodes are kept in fields because step, service and operation processing look
            // up implementation classes there, and mergeSettingsFile appends to these same nodes.
            settingsNode = settingsFileNode.findChildNode("settings");
            XMLNode tagsNode = settingsNode.findChildNode("kColl","tags");
            operTagsNode = tagsNode.findChildNode("operations");
            opStepTagsNode = tagsNode.findChildNode("opSteps");
            servicesTagsNode = tagsNode.findChildNode("services");
            XMLNode fsNode = settingsNode.findChildNode("files");
            opDefsNode = fsNode.findChildNode("operations");
            // An empty operations collection is added when missing, so linked operDef entries have
            // a target and processOperations has something to iterate.
            if(opDefsNode == null)
            {
                opDefsNode = new XMLNode("kColl");
                opDefsNode.setAttrValue("id","operations");
                fsNode.add(opDefsNode);
            }
            // This must run after the tag and opDefs fields are set, since linked files merge into
            // them. It must also run before the paths override below, so linked settings names
            // resolve against the settings file's own folder.
            mergeSettingsFile(settingsNode);

            //读入路径信息
            XMLNode pathNode = settingsNode.findChildNode("kColl","paths");
            // A value starting with a dot is ignored and the settings folder stays the root. Any
            // other value replaces rootPath entirely, so every data, context, format, service and
            // operation file loads from there.
            if(pathNode != null)
            {
                pathNode = pathNode.findChildNode("entities");
                if(pathNode != null)
                {
                    String entities = pathNode.getAttrValue("value");
                    if(!entities.startsWith("."))
                        rootPath = entities;
                }
            }

            showMessage("Root Path: "+rootPath);

            // Four units of work cover the loading of the data, context, format, service and
            // operation files that follows.
            beginWork("Loading setting file: ",4);
            

            XMLNode filesNode = settingsNode.findChildNode("kColl","files");

            //读入数据文件
            XMLNode dataFileNameNode = filesNode.findChildNode("data");
            reportProgress("Load Data file...");
            // Each source name is read and then overwritten with a fixed name, so the settings.xml
            // saved at the end refers to fixed names instead of the source names.
            String fileName = rootPath+"/"+dataFileNameNode.getAttrValue("value");
            dataFileNameNode.setAttrValue("value","data.xml");
            showMessage("Loading file: "+fileName);
            dataNode = (XMLNode)xmlLoader.loadXMLFile(fileName);
            // mergeFile appends the top-level children of any linked files to the loaded tree, so
            // later lookups see one combined file.
            mergeFile(dataNode,dataNode);

            //读入上下文文件
            reportProgress("Load Context file...",1);
            XMLNode ctxFileNameNode = filesNode.findChildNode("context");
            fileName = rootPath+"/"+ctxFileNameNode.getAttrValue("value");
            ctxFileNameNode.setAttrValue("value","contexts.xml");
            showMessage("Loading file: "+fileName);
            XMLNode ctxNode = (XMLNode)xmlLoader.loadXMLFile(fileName);
            mergeFile(ctxNode,ctxNode);
            // The field is set only after merging, so lookups by channel and operation see linked
            // contexts too.
            contextNode = ctxNode;

            //读入格式定义文件
            reportProgress("Load Format file...",2);
            XMLNode fmtFileNameNode = filesNode.findChildNode("format");
            fileName = rootPath+"/"+fmtFileNameNode.getAttrValue("value");
            fmtFileNameNode.setAttrValue("value","formats.xml");
            showMessage("Loading file: "+fileName);
            XMLNode fmtNode = (XMLNode)xmlLoader.loadXMLFile(fileName);
            mergeFile(fmtNode,fmtNode);
            formatDefNode = fmtNode;

            //读入服务定义文件
            reportProgress("Load Services file...",3);
            XMLNode svcFileNameNode = filesNode.findChildNode("service");
            fileName = rootPath+"/"+svcFileNameNode.getAttrValue("value");
            svcFileNameNode.setAttrValue("value","services.xml");
            showMessage("Loading file: "+fileName);
            XMLNode svcNode = (XMLNode)xmlLoader.loadXMLFile(fileName);
            mergeFile(svcNode,svcNode);
            serviceNode = svcNode;

            //读入操作定义文件
            reportProgress("Load Operation file...",4);
            XMLNode operFileNameNode = filesNode.findChildNode("operation");
            fileName = rootPath+"/"+operFileNameNode.getAttrValue("value");
            operFileNameNode.setAttrValue("value","operatoins.xml");
            showMessage("Loading file: "+fileName);
            XMLNode operNode = (XMLNode)xmlLoader.loadXMLFile(fileName);
            // The operation file is kept only in a local; processCommonOperationFile turns it into
            // flows.
            mergeFile(operNode,operNode);
        
        
            //读入并设置编辑配置文件
            beginWork("Loading editor profiles...",2);
            reportProgress("Load Srv Action profile file...");
            showMessage("Loading editorprofile file: .profiles/emptySrvActionProfile.xml");
            srvActionProfile = openEditorProfileFile(outputPath+"/.profiles/emptySrvActionProfile.xml");
            // Only the first Imported Element catalog found in the empty profile is removed. A
            // fresh one, shown in the tool panel, then collects the elements created by this
            // import apart from the predefined ones.
            for(int i=0;i<srvActionProfile.getCagalogs().size();i++)
            {
                ElementCatalog catalog = (ElementCatalog)srvActionProfile.getCagalogs().elementAt(i);
                if("Imported Element".equals(catalog.getCatalogName()))
                {
                    srvActionProfile.deleteElementCatalog(catalog);
                    break;
                }
            }
            actionCatalog = new ElementCatalog();
            actionCatalog.setCatalogName("Imported Element");
            actionCatalog.setShowInToolPanel(true);
            srvActionProfile.addElementCatalog(actionCatalog);
            // The profile is expected to define an element named flow; processOpStepNode adds each
            // new step element as its child.
            flowElement = srvActionProfile.getElement("flow");

            showMessage("Loading editorprofile file: .profiles/emptySrvServiceProfile.xml");
            reportProgress("Load Srv Service profile file...",1);
            srvServiceProfile = openEditorProfileFile(outputPath+"/.profiles/emptySrvServiceProfile.xml");
            // Same replacement of the Imported Element catalog as for the action profile above.
            for(int i=0;i<srvServiceProfile.getCagalogs().size();i++)
            {
                ElementCatalog catalog = (ElementCatalog)srvServiceProfile.getCagalogs().elementAt(i);
                if("Imported Element".equals(catalog.getCatalogName()))
                {
                    srvServiceProfile.deleteElementCatalog(catalog);
                    break;
                }
            }
            svcCatalog = new ElementCatalog();
            svcCatalog.setCatalogName("Imported Element");
            svcCatalog.setShowInToolPanel(true);
            srvServiceProfile.addElementCatalog(svcCatalog);
            // The service profile is expected to define Services; each top-level service element
            // becomes its child.
            servicesElement = srvServiceProfile.getElement("Services");
            reportProgress("Load Srv Service profile file OK.",2);
            
            //处理数据的定义以及Context定义
            processContextAndData(ctxNode);
            processCommonFormat(fmtNode);
            processCommonOperationFile(operNode);
			processCommonServiceNode();
			processOperations();
            
            // Ensures a constant entry exists even when no source data used that id.
            if(dataDictionaryNode.findChildNode("constant") == null)
            {
                XMLNode node = new XMLNode("dataElement");
                node.setAttrValue("id","constant");
                node.setAttrValue("access","common");
                node.setAttrValue("label","常量定义");
                dataDictionaryNode.add(node);
            }
            
            showMessage("reverse finished, saving files...");
            // Each save catches its own errors, so one failed write does not stop the others.
            // settings.xml gets the merged tree with rewritten file names and without linkFiles.
            saveXMLFile(outputPath+"/designFiles/dataDictionary.xml",dataDictionaryNode);
            saveXMLFile(outputPath+"/designFiles/channelSettings.xml",channelsNode);
            saveXMLFile(outputPath+"/designFiles/srvServices.xml",serviceNode);
            saveXMLFile(outputPath+"/designFiles/srvFormats.xml",formatNode);
            saveXMLFile(outputPath+"/designFiles/serverFlow.xml",srvFlowNode);
            saveXMLFile(outputPath+"/"+settingsRootPath+"/settings.xml",settingsFileNode);


            
            // The profiles are serialized with their own toXMLString instead of saveXMLFile. The
            // first block also logs its error to the message buffer; the second only prints it.
            try{
                StringBuffer strBuf = new StringBuffer();
                srvActionProfile.toXMLString(strBuf);
                FileWriter fw = new FileWriter(outputPath+"/.profiles/srvActionProfile.xml");
                fw.write(strBuf.toString());
                fw.close();
            }catch(Exception e){showMessage(e.toString());e.printStackTrace();}
            try{
                StringBuffer strBuf = new StringBuffer();
                srvServiceProfile.toXMLString(strBuf);
                FileWriter fw = new FileWriter(outputPath+"/.profiles/srvServiceProfile.xml");
                fw.write(strBuf.toString());
                fw.close();
            }catch(Exception e){e.printStackTrace();}

        }catch(Exception e)
        {
            showMessage(e.toString());
            e.printStackTrace();
        }

        showMessage("reverse finished!");
        // The reporter receives the full log whether run succeeded or stopped early.
        if(reporter != null)
        	reporter.reportProblem(2,"Import messages, please see detail message",messageBuffer.toString());
    }

    /**
     * Creates the CommonData group once per run and attaches it to the dictionary; later calls
     * reuse it, so repeated refData targets are found there by id.
     */
    private void ensureCommonDataNode() {
        if(commonDataNode == null)
        {
            commonDataNode = new XMLNode("CommonData");
            dataDictionaryNode.add(commonDataNode);
        }
    }

    /**
     * Turns each operDef entry into its own .mtx transaction file, holding data references, a
     * laid-out step flow, formats and services. A failure in one file is logged, and the loop
     * continues with the next.
     */
    private void processOperations() {
        showMessage("Processing selfDefined operations...");

        // Reads the operations collection again from settings, which by now also holds entries
        // appended from linked settings files.
        XMLNode opDefsNode = settingsNode.findChildNode("files");
        opDefsNode = opDefsNode.findChildNode("operations");

        // A separate loader, set up the same way as the shared one, is used for operation files.
        NewXMLLoader xmlLoader = new NewXMLLoader();
        xmlLoader.addObjectMaker(new NewXMLElementObjectMaker());

        // The work total counts every child, including entries that are not operDef.
        beginWork("Process self defined operations...",opDefsNode.getChilds().size());

        // Created here or at the first refData to common data, so shared data found via refData
        // collects under one CommonData node in the dictionary. It is reset at the start of run.
        ensureCommonDataNode();
        ///遍历每个操作定义文件
        for(int i=0;i<opDefsNode.getChilds().size();i++)
        {
            XMLNode aNode = (XMLNode)opDefsNode.getChilds().elementAt(i);
            if("operDef".equals(aNode.getNodeName()))
            {
                String id = aNode.getAttrValue("id");
                String value = aNode.getAttrValue("value");
                
                // Each operation opens a new group, so data first seen in this operation lands in
                // it, and the group stays current until the next operation replaces it.
                if(groupDataByOp)
                {
                	dataGroupNode = new XMLNode("dataGroup");
                	dataGroupNode.setAttrValue("name",id);
                	dataDictionaryNode.add(dataGroupNode);
                }
               
                String fileName = rootPath+"/"+value;

                try{
                    showMessage("Process self define operation file: "+fileName);
                    reportProgress("Process operation define file:"+fileName,i);
                    XMLNode opDefNode = (XMLNode)xmlLoader.loadXMLFile(fileName);
                    // Set before data processing so that refData targets can resolve to this
                    // operation file.
                    curOpNode = opDefNode;

                    XMLNode trxNode = new XMLNode("MCITransaction");
                    trxNode.setAttrValue("trxCode",id);
                    trxNode.setAttrValue("refToStateMachine","false");
                    trxNode.setAttrValue("useStateMachine","false");
                    trxNode.setAttrValue("refToMainFlow","false");
                    // classify is the folder part of the operDef value: acct/open.xml gives acct,
                    // while a bare open.xml keeps the whole value as the folder name. The folder
                    // is created up front so the final save has a place to write.
                    String classify = value;
                    int idx = value.lastIndexOf('/');
                    if(idx != -1)
                        classify = value.substring(0,idx);
                    File aFile = new File(outputPath+"/designFiles/MCITrxs/"+classify);
                    aFile.mkdirs();
                    trxNode.setAttrValue("classify",classify);
                    
                    
                    ///获得操作的结点
                    XMLNode operationNode = opDefNode.findChildNode(id);
                    String document = this.getNodePrefComment(operationNode);
                    if(document != null && document.length() > 0)
                    {
                        trxNode.setDocument(document);
                    }
                    
                    // The context is searched first in this operation file, then in the common
                    // context file. If it is in neither, the null leads into the catch below and
                    // the operation is skipped.
                    String ctxName = operationNode.getAttrValue("operationContext");
                    XMLNode ctxNode = opDefNode.findChildNode("context",ctxName);
                    if(ctxNode == null)
                        ctxNode = contextNode.findChildNode(ctxName);
                    // A context with a parent is tied to that parent: the transaction is marked
                    // non-session and chained to the parent id as its channel.
                    String pCtxName = ctxNode.getAttrValue("parent");
                    if(pCtxName != null)
                    {
                        trxNode.setAttrValue("nonSessionTrx","true");
                        trxNode.setAttrValue("chainedChannelId",pCtxName);
                    }

                    ///获得操作对应的数据定义
                    XMLNode refKCollNode = ctxNode.getChild("refKColl");
                    XMLNode kCollNode = opDefNode.findChildNode("kColl",refKCollNode.getAttrValue("refId"));
                    if(kCollNode == null)
                        kCollNode = dataNode.findChildNode(refKCollNode.getAttrValue("refId"));
                    
                    XMLNode refDataNode = new XMLNode("datas");
                    trxNode.add(refDataNode);
                    reportProgress("process context and datas...");
                    showMessage("Process context and data...");
                    // Data reached from here is recorded as private references under datas; ids
                    // not yet in the dictionary still become entries through addDataNode.
                    processDataCollectionNode(refDataNode,kCollNode,"private");

                    ///生成流程定义
                    XMLNode flowNode = new XMLNode("flow");
                    trxNode.add(flowNode);
                    flowNode.setAttrValue("id","SelfFlow");
                    flowNode.setAttrValue("name","SelfFlow");
                    flowNode.setAttrValue("x","1");
                    flowNode.setAttrValue("y","2");
                    flowNode.setAttrValue("width","600");
                    flowNode.setAttrValue("height","400");
                    String opClassId = operationNode.getNodeName(); 
                    // Exactly one of the two implClass assignments applies, because both test the
                    // same lookup: the tag table value when the operation's tag name is listed,
                    // otherwise the tag name itself.
                    XMLNode classNode = operTagsNode.findChildNode(opClassId);
                    if(classNode != null)
                        flowNode.setAttrValue("implClass",classNode.getAttrValue("value"));
                    
                    showMessage("Process flow...");
                    reportProgress("process operation flow...");
                                        
                    if(operTagsNode.findChildNode(operationNode.getNodeName()) == null)
                    {
                        flowNode.setAttrValue("implClass",operationNode.getNodeName());
                    }

					int y = 10;
					int count=0;
					// Only opStep children become flow steps; other children are skipped here and
					// refFormat children are handled below.
					for(int k=0;k<operationNode.getChilds().size();k++)
					{
	                    XMLNode stepDefNode = (XMLNode)operationNode.getChilds().elementAt(k);
						String nodeName = stepDefNode.getNodeName();
						if("opStep".equals(nodeName))
						{
						    // The next step is the following sibling named opStep, skipping
						    // comments and other children. The last step gets null, so its next
						    // transitions keep the literal value next.
						    XMLNode nextNode = null;
						    for(int l=k+1;l<operationNode.getChilds().size();l++)
                            {
								XMLNode node = (XMLNode)operationNode.getChilds().elementAt(l);
								if(node.getNodeName().equals("opStep"))
								{
									nextNode = node;
									break;
								}
                            }                
							XMLNode stepNode = processOpStepNode(stepDefNode,nextNode);
							// Steps go three per row at x 10, 210 and 410, with rows 60 apart from
							// y 10: counts 0 to 2 sit at y 10, counts 3 to 5 at y 70, and count 6
							// at y 130.
							if(count>2&&(count%3) == 0)
								y+=60;
							stepNode.setAttrValue("x",String.valueOf(10+(200*(count%3))));
							stepNode.setAttrValue("y",String.valueOf(y));
							stepNode.setAttrValue("height","50");
							stepNode.setAttrValue("width","120");
							flowNode.add(stepNode);
							count++;
						}
					}
					{
						// END sits one row below the last row plus 20. With four steps, y ends at
						// 70 and becomes 130, so END and the flow height are both 150.
						y+=60;
						XMLNode endStepNode = new XMLNode("END");
						endStepNode.setAttrValue("name","END0");
						endStepNode.setAttrValue("x","10");
						endStepNode.setAttrValue("y",String.valueOf(y+20));
						endStepNode.setAttrValue("height","35");
						endStepNode.setAttrValue("width","120");
						flowNode.setAttrValue("height",String.valueOf(y+20));
						flowNode.add(endStepNode);
					}

					///生成消息定义
					showMessage("Process format ...");
					reportProgress("process formats...");

					XMLNode fmtsNode  = new XMLNode("formats");
                    trxNode.add(fmtsNode);
					for(int k=0;k<operationNode.getChilds().size();k++)
					{
	                    XMLNode refFmtDefNode = (XMLNode)operationNode.getChilds().elementAt(k);
						String nodeName = refFmtDefNode.getNodeName();
						// Only refFormat children add formats, and only when the fmtDef they name
						// is defined in this operation file; other refFormats add nothing here.
						if("refFormat".equals(nodeName))
						{
							String fmtId = refFmtDefNode.getAttrValue("refId");
							refFmtDefNode.getAttrValue("name");

							XMLNode fmtDefNode = opDefNode.findChildNode("fmtDef",fmtId);
							
							if(fmtDefNode != null)
							{
								// A null result means no converter matched or conversion failed,
								// and that format is left out.
								XMLNode fmtNode = convertFmtNode(fmtDefNode);
								if(fmtNode != null)
								{
									fmtsNode.add(fmtNode);
									document = this.getNodePrefComment(fmtDefNode);
		                            if(document != null && document.length() > 0)
		                            {
		                                fmtNode.setDocument(document);
		                            }
								}
							}
						}
					}

					///生成服务定义
					showMessage("Process Services...");
					reportProgress("process services...");
					XMLNode servicesNode = new XMLNode("services");
					trxNode.add(servicesNode);
					// Services come from the context's refService entries, not from the operation
					// element.
					for(int k=0;k<ctxNode.getChilds().size();k++)
					{
						XMLNode node = (XMLNode)ctxNode.getChilds().elementAt(k);
						String nodeName = node.getNodeName();
						if("refService".equals(nodeName))
						{
							boolean fromCommon = false;
							String refId = node.getAttrValue("refId");
							String name = node.getAttrValue("alias");
							// A definition is looked up in this operation file first, then in the
							// common service file.
							XMLNode svcDefNode = opDefNode.findChildNode(refId);
							if(svcDefNode == null)
							{
								fromCommon = true;
								svcDefNode = serviceNode.findChildNode(refId);
							}
							
							if(svcDefNode != null)
							{
								// The alias is written onto the definition itself, so a common
								// definition used by several operations keeps the alias of the
								// last one processed.
								svcDefNode.setAttrValue("alias",name);
								// Only locally defined services are copied into the transaction.
								// Common ones stay in srvServices.xml and are only registered in
								// the profile.
								if(!fromCommon)
								{
									document = this.getNodePrefComment(svcDefNode);
									if(document != null && document.length() > 0)
									{
										svcDefNode.setDocument(document);
									}
        							servicesNode.add(svcDefNode);
								}
								processServiceNode(servicesElement,svcDefNode);
							}
						}
					}

                    reportProgress("saving file...");
                    // Written as <id>.mtx inside the classify folder created above.
                    saveXMLFile(outputPath+"/designFiles/MCITrxs/"+classify+"/"+id+".mtx",trxNode);
                }catch(Exception e)
                {
                    e.printStackTrace();
                    showMessage("Failed to process: "+e);
                }
            }
        }        
    }

    /**
     * Builds the FlowDefs tree from the common operation file, one flow per child that is not a
     * comment; progress for each child is reported with its index as the work amount.
     */
    private void processCommonOperationFile(XMLNode opersNode) {
        srvFlowNode = new XMLNode("FlowDefs");
        showMessage("Process Common defined operations...");
        beginWork("Process common defined operations...",opersNode.getChilds().size());
        for(int i=0;i<opersNode.getChilds().size();i++)
        {
            XMLNode operNode = (XMLNode)opersNode.getChilds().elementAt(i);
            if(!"#comment".equals(operNode.getNodeName()))
            {
                reportProgress("Process operation define of: "+operNode.getAttrValue("id"),i);
                XMLNode aFlowNode = processOperationNode(operNode);
                srvFlowNode.add(aFlowNode);
            }
        }        
    }
    /**
     * Builds one flow from a common operation: id and name from the operation id, then steps three
     * per row and a closing END step. Unlike the per-operation flows, implClass is left unset when
     * the tag name is listed in the operations tag table.
     */
    private XMLNode processOperationNode(XMLNode operDefNode){
        XMLNode flowNode = new XMLNode("flow");
        flowNode.setAttrValue("id",operDefNode.getAttrValue("id"));
        flowNode.setAttrValue("name",operDefNode.getAttrValue("id"));
        flowNode.setAttrValue("x","1");
        flowNode.setAttrValue("y","2");
        flowNode.setAttrValue("width","700");
        flowNode.setAttrValue("height","400");
        if(operTagsNode.findChildNode(operDefNode.getNodeName()) == null)
        {
            flowNode.setAttrValue("implClass",operDefNode.getNodeName());
        }
        
        String ctxName = operDefNode.getAttrValue("operationContext");
        if(ctxName != null && ctxName.length() > 0)
        {
            contextNode.findChildNode(ctxName);
        }
        
       
        
        int y = 10;
        int count = 0;
        for(int i=0;i<operDefNode.getChilds().size();i++)
        {
            XMLNode aNode = (XMLNode)operDefNode.getChilds().elementAt(i);
            String nodeName = aNode.getNodeName();
            if(!"refFormat".equals(nodeName))
            {
                if("opStep".equals(nodeName))
                {
                    ///生成Operation的每个步骤
                    XMLNode nextNode = null;
                    // Here the next node is the child that follows, whatever its kind. Past the
                    // last child elementAt throws, and the empty catch leaves nextNode null.
                    try{
                        nextNode = (XMLNode)operDefNode.getChilds().elementAt(i+1);
                    }catch(Exception e){}
                    XMLNode stepNode = processOpStepNode(aNode,nextNode);
                    // Columns here are at x 0, 200 and 400, with rows 60 apart from y 10.
                    if(count>2&&(count%3) == 0)
                        y+=60;
                    stepNode.setAttrValue("x",String.valueOf(200*(count%3)));
                    stepNode.setAttrValue("y",String.valueOf(y));
                    stepNode.setAttrValue("height","50");
                    stepNode.setAttrValue("width","120");
                    flowNode.add(stepNode);
                    count++;
                }
            }
        }
        {
            // END lands one row below the last row. With four steps, y goes from 70 to 130, so END
            // is at 130 and the flow is 150 high.
            y+=60;
            ///增加结束步骤
            XMLNode endStepNode = new XMLNode("END");
            endStepNode.setAttrValue("name","END0");
            endStepNode.setAttrValue("x","10");
            endStepNode.setAttrValue("y",String.valueOf(y));
            endStepNode.setAttrValue("height","35");
            endStepNode.setAttrValue("width","120");
            flowNode.setAttrValue("height",String.valueOf(y+20));
            flowNode.add(endStepNode);
        }
        return flowNode;
    }
    
    
    /**
     * Registers each service tag of the common service file that the service profile does not know
     * yet, and attaches its leading comments. Once a tag is registered, later definitions with the
     * same tag are skipped, as are tags already met through the root and channel contexts.
     */
    private void processCommonServiceNode() {
        for(int i=0;i<serviceNode.getChilds().size();i++)
        {
            XMLNode svcDefNode = (XMLNode)serviceNode.getChilds().elementAt(i);
            if(!"#comment".equals(svcDefNode.getNodeName())&&
               !"document".equals(svcDefNode.getNodeName()))
            {
                Element element = srvServiceProfile.getElement(svcDefNode.getNodeName());
                if(element == null)
                {
					processServiceNode(servicesElement,svcDefNode);
                    String document = this.getNodePrefComment(svcDefNode);
                    if(document != null && document.length() > 0)
                    {
                        svcDefNode.setDocument(document);
                    }
                }
            }
        }        
    }
    /**
     * Makes sure the service profile has an element for this node's tag, declares it as a child of
     * pElement, adds each attribute name of the node to it, and recurses into child nodes with
     * that element as their parent.
     */
    private void processServiceNode(Element pElement,XMLNode svcNode)
    {
        String svcId = svcNode.getNodeName();
        Element element = srvServiceProfile.getElement(svcId);
        
        // A new element takes its implClass from the services tag table when the tag is listed
        // there, and goes into the Imported Element catalog.
        if(element == null)
        {
            element = new Element();
	        element.setElementName(svcId);
            XMLNode svcSettingNode = servicesTagsNode.findChildNode(svcId);
            if(svcSettingNode != null)
            {
                String implClass= svcSettingNode.getAttrValue("value");
	            element.setImplClass(implClass);
            }
            element.setIconName("/images/newElement.gif");

            
            svcCatalog.addElement(element);
            
            ElementChild child = new ElementChild();
            child.setAllowCount("*");
            child.setChildElementId(svcId);
            pElement.addChild(child);
        }
        else
        {
            // Each call adds another child declaration to pElement, even when the tag already
            // existed in the profile.
            ElementChild child = new ElementChild();
            child.setAllowCount("*");
            child.setChildElementId(svcId);
            pElement.addChild(child);
        }

        // Only attribute names are recorded, in Hashtable key order; values stay in the service
        // definition.
        Hashtable attrs = svcNode.getAttrs();
        Enumeration atts = attrs.keys();
        while(atts.hasMoreElements())
        {
            String key = (String)atts.nextElement();
			ElementAttribute attr = new ElementAttribute();
			attr.setAttrID(key);
			element.addAttribute(attr);
        }
        

        // The recursion skips comment and document children, which are not service elements.
        for(int i=0;i<svcNode.getChilds().size();i++)
        {
            XMLNode aNode = (XMLNode)svcNode.getChilds().elementAt(i);
            if(!"#comment".equals(aNode.getNodeName())&&
               !"document".equals(aNode.getNodeName()))
            {
                processServiceNode(element,aNode);
            }
        }
    }
    
    /**
     * Converts one opStep into a flow step node named after its class. It also makes sure the
     * action profile has a matching element with the step's attributes and a states list.
     */
    private XMLNode processOpStepNode(XMLNode stepNode,XMLNode nextNode){
        // The step name is the alias when present, otherwise the id.
        String id = stepNode.getAttrValue("alias");
        if(id == null)
            id = stepNode.getAttrValue("id");
        String stepId = stepNode.getAttrValue("id");
		String opStepID = stepId;
		String implClass = "";
		// With an opSteps entry valued com.x.SendStep, the element and tag become SendStep; a
		// value with no dot is used whole, because lastIndexOf returns -1. Without an entry, the
		// step id is the tag and implClass stays empty.
		XMLNode stepSettingNode = opStepTagsNode.findChildNode(stepId);
		if(stepSettingNode == null)
		{
			showMessage("opSetp not set in ini file for: "+stepNode);
		}
		else
		{
			implClass = stepSettingNode.getAttrValue("value");
			int idx = implClass.lastIndexOf('.');
			opStepID = implClass.substring(idx+1);
		}

        XMLNode stepDefNode = new XMLNode(opStepID);
        stepDefNode.setAttrValue("name",id);
        // Comments directly above the step become its label.
        String document = this.getNodePrefComment(stepNode);
        if(document != null && document.length() > 0)
        {
        	stepDefNode.setAttrValue("label",document);
        }
        
		Element element =  srvActionProfile.getElement(opStepID);
        // A new step class gets an element with a label attribute, the action wrapper class and
        // the shared icon, and is declared as a child of flow.
        if(element == null)
        {
            element = new Element();
            element.setElementName(opStepID);
            element.setImplClass(implClass);
            element.setIconName("/images/newElement.gif");
            element.setWrapperClassType("com.obmerex.ide.editor.visualflow.ActionElementWrapper");
            ElementAttribute attr = new ElementAttribute();
            attr.setAttrID("label");
            element.addAttribute(attr);
            actionCatalog.addElement(element);
            ElementChild child = new ElementChild();
            child.setAllowCount("*");
            child.setChildElementId(opStepID);
            flowElement.addChild(child);
        }
        
        String valueList = "";
        Hashtable attrs = stepNode.getAttrs();
        Enumeration atts = attrs.keys();
        while(atts.hasMoreElements())
        {
            String key = (String)atts.nextElement();
            // A key containing both on and Do is a transition, and the text between the first on
            // and the first Do is its id: onOkDo gives Ok, and onErrorDo gives Error.
            int idx1 = key.indexOf("on");
            int idx2 = key.indexOf("Do");
            if(idx1 != -1 && idx2 != -1)
            {
                id = key.substring(idx1+2,idx2);
                // Each transition id is appended as id=id; so that onOkDo and onErrDo give
                // Ok=Ok;Err=Err;, in Hashtable key order.
                valueList += id+"="+id+";";
                XMLNode transitionNode = new XMLNode("transition");
                transitionNode.setAttrValue("id",id);
                String dest = (String)attrs.get(key);
                // end maps to END0, the name given to each flow's end step. next maps to the
                // following step's alias or id, and stays next when there is no following step.
                // Any other value is kept as given.
                if(dest.equals("end"))
                    dest = "END0";
                else if(dest.equals("next") && nextNode != null)
                {
                    dest = nextNode.getAttrValue("alias");
                    if(dest == null)
                        dest = nextNode.getAttrValue("id");
                }
                transitionNode.setAttrValue("dest",dest);
                stepDefNode.add(transitionNode);
            }
            else
            {
                // Every other attribute except id, alias included, is copied to the step and
                // declared on the profile element.
                if(!"id".equals(key))
                {
                    stepDefNode.setAttrValue(key,(String)attrs.get(key));
					ElementAttribute attr = new ElementAttribute();
					attr.setAttrID(key);
					element.addAttribute(attr);
                }
            }
        }
		
		// The states attribute is read-only and carries this step's transition list; it is added
		// on each call, including for elements that already exist.
		ElementAttribute attr = new ElementAttribute();
		attr.setAttrID("states");
		attr.setEditable(false);
		attr.setValueListStr(valueList);
		element.addAttribute(attr);

        return stepDefNode;
    }
    
    /**
     * Replaces formatNode with a GenFmts tree of converted common formats. A format no converter
     * handles is dumped to the log and left out.
     */
    private void processCommonFormat(XMLNode fmtNode) {
        showMessage("Process common format defines...");
        formatNode = new XMLNode("GenFmts");
        beginWork("Process common format defines...",fmtNode.getChilds().size());
        for(int i=0;i<fmtNode.getChilds().size();i++)
        {
            XMLNode fmtDefNode = (XMLNode)fmtNode.getChilds().elementAt(i);
            if(!"#comment".equals(fmtDefNode.getNodeName()))
            {
                reportProgress("Process format define: "+fmtDefNode.getAttrValue("id"),i);
                XMLNode node = convertFmtNode(fmtDefNode);
                if(node == null)
                {
                    StringBuffer buf = new StringBuffer();
                    fmtDefNode.toXMLContent(0,buf);
                    showMessage("Failed to convert format:\n"+buf.toString());
                }
                else
                {
                    // Comments directly above the source format become the converted node's
                    // document.
                    String comment = this.getNodePrefComment(fmtDefNode);
                    if(comment != null && comment.length() > 0)
                    {
                        node.setDocument(comment);
                    }
                    
                    formatNode.add(node);
                }
            }
        }
    }
    
    /**
     * Picks the first converter whose supported tags include a child tag of this format.
     * converterDefs is scanned in Hashtable order, so when two converters could match, which one
     * wins is not fixed.
     */
    private XMLNode convertFmtNode(XMLNode fmtDefNode) {
        try{
            FormatConverter converter = null;
            Enumeration fmtDefs = converterDefs.elements();
            while(fmtDefs.hasMoreElements())
            {
                FmtConverterDefine fmtDef = (FmtConverterDefine)fmtDefs.nextElement();
                FormatConverter converter1 = fmtDef.getFormatConverter();
                // Definitions without a converter are skipped.
                if(converter1 == null)
                    continue;
                
                String[]tagNames = converter1.getSupportedTags();
                for(int i=0;i<tagNames.length;i++)
                {
                    XMLNode node = fmtDefNode.findChild(tagNames[i]);
                    if(node != null)
                    {
                        converter = converter1;
                        break;
                    }
                }
                if(converter != null)
                    break;
            }
            
            if(converter == null)
            {
                showMessage("Fmt converter not define for:\n "+fmtDefNode.toString());
                return null;
            }
            // The common format file is set on the converter before each conversion.
            converter.setCommonFmtDefNode(formatDefNode);
            XMLNode node = converter.convertFormat(fmtDefNode);
            return node;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The parameter is the same loaded context tree that run stores in the field. An exception
     * here also skips the channel settings that follow.
     */
    private void processContextAndData(XMLNode contextNode)
    {
        try{
            beginWork("Process root context datas...",2);
            showMessage("Process root Context...");
            // Root data is processed with no includeNode, so it becomes dictionary entries with
            // access common and no references.
            XMLNode rootCtxNode = contextNode.findChildNode(rootCtxName);
            XMLNode refKCollNode = rootCtxNode.getChild("refKColl");
            reportProgress("Process dataElements...");
            showMessage("process root data Elements...");
            XMLNode kCollNode = dataNode.findChildNode(refKCollNode.getAttrValue("refId"));
            processDataCollectionNode(null,kCollNode,"common");
            showMessage("process root data Elements OK.");
            reportProgress("Process Services...",1);
            showMessage("Process root services...");
            // With no includeNode, common access is written onto the service definitions
            // themselves.
            this.processServices(null,rootCtxNode,"common");
            showMessage("Process root services OK.");
            reportProgress("Process Services OK.",2);
            showMessage("Process root Context OK.");
            ///处理渠道信息
            processChannelSettings();
        }catch(Exception e)
        {
            showMessage(e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Each direct child of the root context is a channel, and its own children are its sessions.
     * With sessions s1 and s2 under channel c, two entries s1 and s2 are made, both with context
     * c; with only s1, one entry named c; with none, one entry c without a session.
     */
    private void processChannelSettings()
    {
        Vector channelNodes = findChildCtxNode(rootCtxName);
        beginWork("Process root channel settings...",channelNodes.size());
        for(int i=0;i<channelNodes.size();i++)
        {
            reportProgress("Process channel settings..",i);
            XMLNode channelRootNode = (XMLNode)channelNodes.elementAt(i);
            Vector sessionNodes = findChildCtxNode(channelRootNode.getAttrValue("id"));
            if(sessionNodes.size() > 1)
            {
                channelRootNode.getAttrValue("id");
                for(int k=0;k<sessionNodes.size();k++)
                {
                    XMLNode sessionNode = (XMLNode)sessionNodes.elementAt(k);
                    String chId = sessionNode.getAttrValue("id");
                    genChannelSettings(chId,channelRootNode,sessionNode);
                }
                
            }
            else
            {
                String channelId = channelRootNode.getAttrValue("id");
                if(sessionNodes.size() > 0)
                    genChannelSettings(channelId,channelRootNode,(XMLNode)sessionNodes.elementAt(0));
                else
                    genChannelSettings(channelId,channelRootNode,null);
            }

        }

        
    }
    /**
     * Adds a channel entry whose sessionDatas and refServices receive the channel context's items
     * with access common and the session context's items with access session.
     */
    private void genChannelSettings(String channelId, XMLNode channelCtxNode, XMLNode channelSessionCtxNode) {
        showMessage("Process channel: "+channelId);
        XMLNode refDataNode;
        XMLNode refSvcNode;
        reportProgress("Process channel settings of:"+channelId);
        XMLNode aChannelNode = new XMLNode();
        aChannelNode.setNodeName("channel");
        aChannelNode.setAttrValue("id",channelId);
        if(channelCtxNode != null)
        {
            aChannelNode.setAttrValue("channelCtxName",channelCtxNode.getAttrValue("id"));
        }
        if(channelSessionCtxNode != null)
        {
            aChannelNode.setAttrValue("channelSessionName",channelSessionCtxNode.getAttrValue("id"));
        }
        channelsNode.add(aChannelNode);
        refDataNode = new XMLNode();
        refDataNode.setNodeName("sessionDatas");
        aChannelNode.add(refDataNode);
		refSvcNode = new XMLNode();
		refSvcNode.setNodeName("refServices");
		aChannelNode.add(refSvcNode);

		if(channelCtxNode != null)
		{
		    reportProgress("Process channel root settings");
		    showMessage("Process channel root Context "+channelCtxNode);
		    XMLNode refKCollNode = channelCtxNode.getChild("refKColl");
		    showMessage("process channel root data Elements...");
		    XMLNode kCollNode = dataNode.findChildNode(refKCollNode.getAttrValue("refId"));
		    processDataCollectionNode(refDataNode,kCollNode,"common");
		    showMessage("process channel root data Elements OK.");
		    showMessage("Process channel root services...");
		    this.processServices(refSvcNode,channelCtxNode,"common");
		    showMessage("Process channel root services OK.");
		}

		if(channelSessionCtxNode != null)
		{
		    reportProgress("Process channel session settings");
		    showMessage("Process channel session Context "+channelSessionCtxNode);
		    XMLNode refKCollNode = channelSessionCtxNode.getChild("refKColl");
		    showMessage("process channel session data Elements...");
		    XMLNode kCollNode = dataNode.findChildNode(refKCollNode.getAttrValue("refId"));
		    processDataCollectionNode(refDataNode,kCollNode,"session");
		    showMessage("process channel session data Elements OK.");
		    showMessage("Process channel session services...");
		    this.processServices(refSvcNode,channelSessionCtxNode,"session");
		    showMessage("Process channel session services OK.");
		}
    }
    /**
     * Scans only the direct children of the context file and returns an empty vector when none
     * name ctxName as parent; ctxName must not be null.
     */
    private Vector findChildCtxNode(String ctxName) {
        Vector childs = new Vector(20);
        for(int i=0;i<contextNode.getChilds().size();i++)
        {
            XMLNode node = (XMLNode)contextNode.getChilds().elementAt(i);
            String parent = node.getAttrValue("parent");
            if(ctxName.equals(parent))
                childs.addElement(node);
        }
        return childs;
    }
    /**
     * With includeNode given, the refService element itself is added to includeNode and tagged
     * with access and id. Without it, the access is written onto the common service definition.
     * Unknown refIds are only logged.
     */
    private void processServices(XMLNode includeNode,XMLNode ctxNode,String access) {
        for(int i=0;i<ctxNode.getChilds().size();i++)
        {
            XMLNode node = (XMLNode)ctxNode.getChilds().elementAt(i);
            if("refService".equals(node.getNodeName()))
            {
                String refId = node.getAttrValue("refId");
                XMLNode svcNode = serviceNode.findChildNode(refId);
                if(svcNode == null)
                {
                    showMessage("Failed to find the service define: "+node);
                }
                else
                {
                    if(includeNode != null)
                    {
                        includeNode.add(node);
                        node.setAttrValue("access",access);
                        node.setAttrValue("id",refId);
                    }
                    else
                    {
                        svcNode.setAttrValue("access",access);
                    }
                    // Comments directly above the definition become its document.
                    String comment = this.getNodePrefComment(svcNode);
                    if(comment != null && comment.length() > 0)
                    {
                        svcNode.setDocument(comment);
                    }
					processServiceNode(servicesElement,svcNode);
                }
            }
        }        
    }
    
    /**
     * Walks one collection's children: fields become dictionary entries plus references under
     * includeNode, refData targets go to CommonData or are inlined, and iColls become
     * dataCollections. Any exception abandons the rest of this collection and is printed, not
     * logged.
     */
    private void processDataCollectionNode(XMLNode includeNode,XMLNode kCollNode,String access){
        try{
            for(int i=0;i<kCollNode.getChilds().size();i++)
            {
                XMLNode aDataNode = (XMLNode)kCollNode.getChilds().elementAt(i);
                String nodeName = aDataNode.getNodeName();
                aDataNode.getAttrValue("id");
                if(nodeName.equals("field") || nodeName.equals("secureField"))
                {
                    addDataNode(includeNode,aDataNode,access);
                }
                else if(nodeName.equals("refData"))
                {
                    String refId = aDataNode.getAttrValue("refId");
                    XMLNode refNode = dataNode.findChildNode(refId);
                    // A target found in the common data file is linked by a refCommData entry and
                    // filled into CommonData once per id; later references only add the link.
                    if(refNode != null)
                    {
                        XMLNode refCommonNode = new XMLNode("refCommData");
                        refCommonNode.setAttrValue("refId",refId);
                        if(includeNode != null)
                            includeNode.add(refCommonNode);
                        ensureCommonDataNode();
                        XMLNode cDNode = commonDataNode.findChildNode(refId);
                        if(cDNode == null)
                        {
                            if(refNode.getNodeName().equals("field") || refNode.getNodeName().equals("secureField"))
                            {
                                addDataNode(commonDataNode,refNode,access);
                            }
                            else if(refNode.getNodeName().equals("iColl"))
                            {
                                processICollNode(commonDataNode,refNode,access);
                            }
                            else if(refNode.getNodeName().equals("kColl"))
                            {
                                // A kColl target becomes a dataGroup in CommonData, and its
                                // members become references inside that group.
                                XMLNode grpNode = new XMLNode("dataGroup");
                                grpNode.setAttrValue("id",refId);
                                grpNode.setAttrValue("name",refId);
                                commonDataNode.add(grpNode);
                                processDataCollectionNode(grpNode,refNode,access);
                            }
                        }
                    }
                    else
                    {
                        // A target missing from the common data file is searched in the current
                        // operation file and inlined into includeNode as if declared there,
                        // without a refCommData link.
                        refNode = curOpNode.findChildNode(refId);
                        if(refNode != null)
                        {
                            if(refNode.getNodeName().equals("field") || refNode.getNodeName().equals("secureField"))
                            {
                                addDataNode(includeNode,refNode,access);
                            }
                            else if(refNode.getNodeName().equals("iColl"))
                            {
                                processICollNode(includeNode,refNode,access);
                            }
                            else if(refNode.getNodeName().equals("kColl"))
                            {
                                processDataCollectionNode(includeNode,refNode,access);
                            }
                        }
                    }
                }
                else if(nodeName.equals("iColl"))
                {
                    processICollNode(includeNode,aDataNode,access);
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    
    /**
     * Creates a dictionary entry for a field the first time its id is seen, and adds a refData
     * reference under includeNode when one is given.
     */
    private void addDataNode(XMLNode includeNode,XMLNode aDataNode,String access) {
        String id = aDataNode.getAttrValue("id");
        // Entries are created once per id; a later occurrence only adds a reference, so the first
        // occurrence decides type, label, default value and access.
        if(dataDictionaryNode.findChildNode(id) == null)
        {
            XMLNode node = new XMLNode();
            node.setNodeName("dataElement");
            node.setAttrValue("type",aDataNode.getNodeName());
            node.setAttrValue("id",aDataNode.getAttrValue("id"));
            node.setAttrValue("label",aDataNode.getAttrValue("id"));
            if("secureField".equals(aDataNode.getNodeName()))
            {
                node.setAttrValue("isSecureField","true");
            }
            // The label defaults to the id and is replaced by a comment that directly follows the
            // field.
            String label = getNodeComment(aDataNode);
            if(label != null)
                node.setAttrValue("label",label);
            
            if(aDataNode.getAttrValue("value") != null)
            {
                node.setAttrValue("defaultValue",aDataNode.getAttrValue("value"));
            }
            
            if(dataGroupNode != null)
            	dataGroupNode.add(node);
            else
            	dataDictionaryNode.add(node);
            // Access is recorded on the entry only when it is created without an includeNode, as
            // in the root context pass; otherwise access is carried by the reference.
            if(includeNode == null)
                node.setAttrValue("access",access);
        }
        
        // The reference repeats the field's value as defaultValue, so each context keeps its own
        // default.
        if(includeNode != null)
        {
            XMLNode aNode = new XMLNode();
            aNode.setNodeName("refData");
            aNode.setAttrValue("refId",aDataNode.getAttrValue("id"));
            aNode.setAttrValue("access",access);
            if(aDataNode.getAttrValue("value") != null)
            {
                aNode.setAttrValue("defaultValue",aDataNode.getAttrValue("value"));
            }
            includeNode.add(aNode);
        }
    }
    /**
     * Returns the value of the comment that directly follows node among its siblings, or null when
     * node is last or the next sibling is not a comment. node must have a parent.
     */
    private String getNodeComment(XMLNode node) {
        Vector childs = node.getParent().getChilds();
        int idx = childs.indexOf(node);
        if(idx == childs.size()-1)
            return null;
        XMLNode aNode = (XMLNode)childs.elementAt(idx+1);
        if("#comment".equals(aNode.getNodeName()))
        {
            return aNode.getAttrValue("value");
        }
        return null;
    }
    
    /**
     * Collects the run of comments directly above node, walking backwards, so they come out
     * nearest first: siblings comment A, comment B, node give B then A, each ended by CRLF.
     * Returns null for a first child and an empty string when the previous sibling is not a
     * comment; callers check for both.
     */
    private String getNodePrefComment(XMLNode node) {
        Vector childs = node.getParent().getChilds();
        int idx = childs.indexOf(node);
        if(idx == 0)
            return null;
        
        String comment = "";
        for(int i=idx-1;i>=0;i--)
        {
            XMLNode aNode = (XMLNode)childs.elementAt(i);
            if(!"#comment".equals(aNode.getNodeName()))
				break;
            
			comment += aNode.getAttrValue("value")+"\r\n";
        }
        return comment;
    }

    /**
     * Turns an iColl into a dataCollection unless an entry with that id already exists in the
     * dictionary, then processes its members into it.
     */
    private void processICollNode(XMLNode includeNode,XMLNode iCollNode,String access)
    {
        String id = iCollNode.getAttrValue("id");
        if(dataDictionaryNode.findChildNode(id) != null)
            return;
        
        XMLNode iNode = new XMLNode();
        iNode.setNodeName("dataCollection");
        iNode.setAttrValue("id",id);
        iNode.setAttrValue("label",id);
        iNode.setAttrValue("access",access);
        // Top-level iColls go straight into the dictionary, and inside another dataCollection they
        // nest. Anywhere else, includeNode gets a refData and the collection itself still goes to
        // the dictionary root, not to the current data group.
        if(includeNode == null)
            dataDictionaryNode.add(iNode);
        else if("dataCollection".equals(includeNode.getNodeName()))
        {
            includeNode.add(iNode);
        }
        else
        {
            XMLNode aNode = new XMLNode();
            aNode.setNodeName("refData");
            aNode.setAttrValue("refId",id);
            aNode.setAttrValue("access",access);
            includeNode.add(aNode);
            dataDictionaryNode.add(iNode);
        }

        // Recursing with iNode as includeNode makes the collection's fields refData children of
        // it, and nested iColls nest inside it.
        processDataCollectionNode(iNode,iCollNode,access);
    }
    
    
    /**
     * Writes the node's XML text with FileWriter, which uses the platform default encoding. Errors
     * are only printed, so callers go on as if the write succeeded.
     */
    private void saveXMLFile(String fileName,XMLNode node){
        try{
            StringBuffer strBuf = new StringBuffer();
            node.toXMLContent(0,strBuf);
            FileWriter fw = new FileWriter(fileName);
            fw.write(strBuf.toString());
            fw.close();
        }catch(Exception e){e.printStackTrace();}
    }    
	/**
	 * Loads an editor profile with a plain XMLLoader and ProfileObjectMaker. It returns null when
	 * loading fails; run then fails at its first use of the profile and ends in its outer catch.
	 */
	private com.obmerex.ide.editorprofile.EditorProfile openEditorProfileFile(String fileName) {
        try{
            XMLLoader xmlLoader = new XMLLoader();
		    xmlLoader.addObjectMaker(new ProfileObjectMaker());
            com.obmerex.ide.editorprofile.EditorProfile profile = (com.obmerex.ide.editorprofile.EditorProfile)xmlLoader.loadXMLFile(fileName);
            return profile;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Always prints; the message is kept in the log only once run has created the buffer.
     */
    private void showMessage(String msg)
    {
        System.out.println(msg);
        if(messageBuffer != null)
        {
            messageBuffer.append(msg);
            messageBuffer.append("\r\n");
        }
    }
    
    /**
     * Valid only after run has created the buffer.
     */
    public String getMessages(){
        return messageBuffer.toString();
    }

    /**
     * Progress calls do nothing when no monitor is set, so the import also runs headless.
     */
    public void reportProgress(String msg){
        if(monitor == null)
            return;
        monitor.subTask(msg);
    }
    public void reportProgress(String msg,int worked){
        if(monitor == null)
            return;
        monitor.subTask(msg);
        monitor.worked(worked);
    }
    
    public void beginWork(String msg,int works){
        if(monitor == null)
            return;
        monitor.beginTask(msg,works);
    }
    
    
	/**
	 * Removes the linkFiles list from a settings element. For each field entry it loads that
	 * settings file relative to rootPath, appends its tag and operDef entries to the main
	 * collections, and follows the file's own links recursively. A file that fails to load is
	 * printed and skipped.
	 */
	private void mergeSettingsFile(XMLNode sNode) {
		XMLNode linkNode = sNode.findChildNode("linkFiles");
		if(linkNode == null)
			return;
		sNode.remove(linkNode);
		for(int i=0;i<linkNode.getChilds().size();i++)
		{
			XMLNode aNode = (XMLNode)linkNode.getChilds().elementAt(i);
			if("field".equals(aNode.getNodeName()))
			{
				String settingsFile = rootPath+"/"+aNode.getAttrValue("value");
				try{
					XMLNode settingsFileNode = (XMLNode)xmlLoader.loadXMLFile(settingsFile);
					XMLNode stNode = settingsFileNode.findChildNode("settings");
					XMLNode tgsNode = stNode.findChildNode("kColl","tags");
					if(tgsNode != null)
					{
						XMLNode operTgsNode = tgsNode.findChildNode("operations");
						if(operTgsNode != null)
						{
							copyChildNodes(operTgsNode,operTagsNode);
						}
						XMLNode opStepTgsNode = tgsNode.findChildNode("opSteps");
						if(opStepTgsNode != null)
						{
							copyChildNodes(opStepTgsNode,opStepTagsNode);
						}
						XMLNode servicesTgsNode = tgsNode.findChildNode("services");
						if(servicesTgsNode != null)
						{
							copyChildNodes(servicesTgsNode,servicesTagsNode);
						}
					}
					XMLNode opDsNode = stNode.findChildNode("files");
					if(opDsNode != null)
						opDsNode = opDsNode.findChildNode("operations");
					if(opDsNode != null)
						copyChildNodes(opDsNode,opDefsNode);
					
					mergeSettingsFile(stNode);
				}catch(Exception e)
				{
					System.out.println(e);
				}
			}
		}
	}
	/**
	 * Appends each child of srcNode to dstNode in order.
	 */
	private void copyChildNodes(XMLNode srcNode,XMLNode dstNode) {
		for(int i=0;i<srcNode.getChilds().size();i++)
		{
			XMLNode aNode = (XMLNode)srcNode.getChilds().elementAt(i);
			dstNode.add(aNode);
		}
	}
	/**
	 * Removes node's linkFiles list. Each linked file's top-level children, other than its own
	 * linkFiles, are appended to orgNode, and the method then follows that file's links too.
	 * Callers pass the same tree for both, so everything ends up in the top file. The path comes
	 * from value, or from fileName when value is absent, relative to rootPath.
	 */
	private void mergeFile(XMLNode orgNode,XMLNode node) {
		XMLNode linkNode = node.findChildNode("linkFiles");
		if(linkNode == null)
			return;
		node.remove(linkNode);
		for(int i=0;i<linkNode.getChilds().size();i++)
		{
			XMLNode aNode = (XMLNode)linkNode.getChilds().elementAt(i);
			if("field".equals(aNode.getNodeName()))
			{
			    String fileName = aNode.getAttrValue("value");
			    if(fileName == null)
			        fileName = aNode.getAttrValue("fileName");
				String settingsFile = rootPath+"/"+fileName;
				try{
					XMLNode settingsFileNode = (XMLNode)xmlLoader.loadXMLFile(settingsFile);
					for(int k=0;k<settingsFileNode.getChilds().size();k++)
					{
					    XMLNode cNode = (XMLNode)settingsFileNode.getChilds().elementAt(k);
					    if(!"linkFiles".equals(cNode.getNodeName()))
					        orgNode.add(cNode);
					}
					mergeFile(orgNode,settingsFileNode);
				}catch(Exception e)
				{
					System.out.println(e);
				}
			}
		}
	}
}
