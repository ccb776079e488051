/*
 * Runs a wizard that writes an EMPMBean entry for a service's implementation class into the
 * business group's mbeans.xml. The constructor resolves the service element and its IType, which
 * addPages hands to MbeanWizardPage. performFinish builds the bean node from the main-attribute
 * map, the static list of attribute maps and the operations chosen on the page. It then loads the
 * XML, replaces any bean with the same id under mbeanExportor and saves. xmlSaved is the only
 * signal of success, and the static list is cleared after a successful finish or on cancel.
 */
package com.obmerex.emp.ide.mbean;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

public class MbeanWizard extends Wizard {

	
	private EditorProfile serviceProfile ;	
	private IProject project = null ;			//当前所在工程
	private Element elment = null ; 			//当前对应elment
	private String javaFileSrc ;				//所要添加mbean对应的类
	private String serviceName ;
	private MbeanWizardPage page ;
	private XMLNode MbeanNode = null;
	private XMLNode serviceClassBeanNode  = null;
	private IType type ;
	private String[] opreationList ; 
	private String className ;
	private String MbeanSrc ;
	private String xmlEncoding = null;
	private String bizGrup ;
	private String MbeanId ;            //MBean ID
	private String MbeanName ;			//MBean Name
	private HashMap mainMap ; 
	
	/**
	 * Static, so entries outlive a wizard instance. performFinish and performCancel clear them.
	 */
	private static ArrayList membersAttrList = new ArrayList();
	
	/**
	 * Set true only by saveXMLFile after the bytes are written; performFinish resets it first, so
	 * any earlier step that returns or fails leaves it false.
	 */
	private boolean xmlSaved = false;
	
	
	/**
	 * Calls init at once, so the service must already exist in the profile when the wizard is
	 * built.
	 */
	public MbeanWizard(IProject project,String serviceName,String bizGrup){
		this.project = project ;
		this.serviceProfile = ModuleUtility.getServiceProfile(project) ;
		this.serviceName = serviceName ;
		this.bizGrup = bizGrup ;
		init();
	}
	
	public void addPages(){
		page = new MbeanWizardPage(type);			
		this.addPage(page);
	}

	/**
	 * Maps the service name to its profile element, then resolves that element's implementation
	 * class name to a type in the project.
	 */
	public  void init(){
		elment = serviceProfile.getElement(serviceName);
		javaFileSrc = elment.getImplClass();
		type = getJavaFile();
	}
	
	
	public boolean performFinish() {
		
		xmlSaved = false;
		addMbean();
		if(!xmlSaved){
			MessageDialog.openError(getShell(), "error", "保存失败："+MbeanSrc);
			return false;
		}
		// On a failed save this line is skipped, so the list is kept and the wizard stays open.
		membersAttrList.clear();
		return true;
	}
	
	public boolean performCancel() {
		membersAttrList.clear();
		return true;
	}
	
	public void addMbean(){ 							
		
		// Order matters: the bean node and the file path must both exist before the file is loaded
		// and merged.
		setServiceClassBeanNode();
		setMBeanSrc();
	
		MbeanNode = this.loadXMLContent(MbeanSrc);			//获得mbeans.xml文件
		// A missing or unparsable file leaves xmlSaved false, so performFinish reports the error.
		if(MbeanNode == null){
			return ;
		}
		XMLNode classMapNode = MbeanNode.findChild("classMap");
		XMLNode mbeanExportornode = MbeanNode.findChild("mbeanExportor");
		addServiceNode(mbeanExportornode,serviceClassBeanNode);

		// Rebuilds the root with only classMap and mbeanExportor, so no other top-level child of
		// the loaded file is written back.
		MbeanNode.removeAllChilds();
		MbeanNode.add(classMapNode);
		MbeanNode.add(mbeanExportornode);
		
		saveXMLFile(MbeanSrc,MbeanNode);
		return  ;
	}
	
	public IType getJavaFile(){				//获得当前Service对应的type
		IType type ;
		try{
			System.out.println(javaFileSrc);
			IJavaProject javaProject = JavaCore.create(project);
			  // findType looks the type up by fully qualified name; a name it cannot find or any
			  // exception yields null.
			  type = javaProject.findType(javaFileSrc);
			  return type;
		  }catch(Exception e){
			  e.printStackTrace();
			  return null ;
		  }
	}
	
	public void setServiceClassBeanNode(){
		
		className = page.getClassName();
		 
		try {	
			mainMap = MbeanSetMainAttr.getMainMap();
			// Sets every main attribute from the class name given by the page. For example, class
			// Foo gives id, name and objectId Foo, description EMPMbean：Foo and type Service.
			if(mainMap.isEmpty()){			//判断用户有没有进行主面板的设定，没有的话使用默认值 
				mainMap.put("id", className);
				mainMap.put("name", className);
				mainMap.put("objectId", className);
				mainMap.put("description", "EMPMbean："+className);
				mainMap.put("type", "Service");
			}
			serviceClassBeanNode = new XMLNode("EMPMBean");
			serviceClassBeanNode.setAttrValue("id", mainMap.get("id").toString());
			serviceClassBeanNode.setAttrValue("name", mainMap.get("name").toString());
			serviceClassBeanNode.setAttrValue("objectId", mainMap.get("objectId").toString());
			serviceClassBeanNode.setAttrValue("description", mainMap.get("description").toString());
			serviceClassBeanNode.setAttrValue("type", mainMap.get("type").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for(int i=0;i<membersAttrList.size();i++){

			// Each entry must hold id, name, displayName, desc and access keys; desc becomes the
			// description attribute, and the attr key is not written.
			HashMap  attrMap = (HashMap)membersAttrList.get(i);
			XMLNode attrNode = new XMLNode("attr");
			attrNode.setAttrValue("id", attrMap.get("id").toString());
			attrNode.setAttrValue("name",attrMap.get("name").toString());
			attrNode.setAttrValue("displayName", attrMap.get("displayName").toString());
			attrNode.setAttrValue("description", attrMap.get("desc").toString());
			attrNode.setAttrValue("access", attrMap.get("access").toString());
			serviceClassBeanNode.add(attrNode);
		}
	
			
			
		// Each selected operation name becomes both the id and the name of an op node, with fixed
		// placeholder text for the other attributes.
		opreationList = page.getSelectOpreation();	
			for(int i=0;i<opreationList.length;i++){
		
					XMLNode opNode = new XMLNode("op");
					opNode.setAttrValue("id", opreationList[i]);
					opNode.setAttrValue("name", opreationList[i]);
					opNode.setAttrValue("displayName", "displayName");
					opNode.setAttrValue("description", "description");
					opNode.setAttrValue("paramNameStr", "value");
					serviceClassBeanNode.add(opNode);
			}
		
	
		
	}
	public void setMBeanSrc(){
		
		// For bizGrup pay this gives <project location>/designFiles/bizs/pay/mbeans.xml.
		IFolder folder = project.getFolder("designFiles");
		String fileSrc = folder.getLocation().toString();
		fileSrc += "/bizs/"+bizGrup+"/"+"mbeans.xml";
		MbeanSrc = fileSrc ;
	}
	
	
	/**
	 * Removes only the first child with the same id and always appends the new node, so a replaced
	 * bean moves to the end of mainNode.
	 */
	public void addServiceNode(XMLNode mainNode,XMLNode childNode){				//将childNode添加到mainNode中，替换已有的同id节点
		String childNodeID = childNode.getAttrValue("id");
		for(int i=0;i<mainNode.getChilds().size();i++){
			
			XMLNode node = (XMLNode) mainNode.getChilds().elementAt(i);
			String nodeID = node.getAttrValue("id");
			if( childNodeID.equals(nodeID) ){
					mainNode.remove(node);
					break ;
			}
		}
		mainNode.add(childNode);
	}
	
	public void saveXMLFile(String fileName, XMLNode node)
	{
		File file; 
		try
		{
			file = new File(fileName);
			if(!file.exists()){
				file.createNewFile();
			}
				
			StringBuffer strBuf = new StringBuffer();
			// When xmlEncoding is null, the node's declared encoding is left unchanged and the
			// bytes are written in IDEConstance.encoding.
			if (xmlEncoding != null) {
				node.setEncoding(xmlEncoding);
			}
			node.toXMLContent(0, strBuf, true);
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				if (xmlEncoding != null) {
					
					out.write(strBuf.toString().getBytes(xmlEncoding));
				} 
				else {
					
					out.write(strBuf.toString().getBytes(IDEConstance.encoding));
				}
			} finally {
				out.close();
			}
			// Reached only after the write and close succeed; any exception skips it.
			xmlSaved = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers XMLElementObjectMaker so the loader builds XMLNode trees; any failure is printed
	 * and returns null.
	 */
	public XMLNode loadXMLContent(String file)
	{
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		try
		{
			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file);
			return node;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Appends without checking for an entry with the same attr value, unlike setMemebersAtrrList.
	 */
	public static void initMembersAttrList(HashMap map){
		
		membersAttrList.add(map);	
	}
	public static void setMemebersAtrrList(HashMap map){		
		
		// Matches on the attr key and moves the replacement to the end. With entries for a and b,
		// a new map for a leaves b and then the new a; a map with a new attr value is simply
		// appended.
		for(int i=0;i<membersAttrList.size();i++){
			HashMap attrMap = (HashMap)membersAttrList.get(i);
			if(attrMap.get("attr").equals(map.get("attr"))){		//如果已经有了相同的属性值，就替换
				membersAttrList.remove(i);
				membersAttrList.add(map);
				System.out.println(membersAttrList.size());
				return ;
			}	
		}	
		membersAttrList.add(map); 
		System.out.println(membersAttrList.size());
	}

}
