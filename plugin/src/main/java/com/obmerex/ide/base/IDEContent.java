/*
 * Caches parsed XML settings documents per project and writes them back, with helpers for paths,
 * files and project lookups under the designFiles tree. getSettingNode builds a key from the
 * project name, business id and settings type, and reuses the cached node while its workspace
 * file's modification stamp is unchanged; otherwise it parses the file again. saveSettingNode
 * serializes the cached node in the chosen encoding, refreshes the workspace and records the new
 * stamp so the next read keeps that node. The three static maps are shared state: settingNodes is
 * keyed by content id, while the file and stamp maps are keyed by node. Nodes of the
 * external-resource and server-settings types get the singleton as change listener, so their edits
 * are saved through contentChanged.
 */
package com.obmerex.ide.base;

import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.part.FileEditorInput;

public class IDEContent implements ContentChangedListener {
	public static Object copyObj = null;
	/**
	 * Singleton passed as the change listener to loaded nodes; contentChanged is its only instance
	 * behaviour.
	 */
	private static IDEContent instance = new IDEContent();
	/**
	 * Keys come from getContentId, values are parsed XMLNode roots; refreshSettings clears it, and
	 * the node-keyed maps below are left as they are.
	 */
	private static Hashtable settingNodes = new Hashtable(); //保存setting节点

	/**
	 * Node to workspace IFile it was loaded from or saved to, and node to that file's modification
	 * stamp at that moment; getSettingNode compares the stamp to detect edits made outside this
	 * cache.
	 */
	private static HashMap mapFile = new HashMap();
	private static HashMap mapTimeStamp = new HashMap();

	/**
	 * 得到ID
	 * 
	 */
	private static String getContentId(IProject project, String bizId,
			int settingsType) {
		// Example: project "P", bizId "b1", type 3 gives "P_b1_3"; a null or empty bizId gives
		// "P_G_3", so both share one cache entry.
		if (project == null)
			return null;
		String id = project.getName();
		if (bizId != null && bizId.length() != 0)
			id = id + "_" + bizId + "_";
		else
			id = id + "_G_";
		id = id + settingsType;
		return id;
	}

	/**
	 * 获取setting节点
	 * 
	 */
	public static XMLNode getSettingNode(IProject project, String bizId,
			int settingsType) throws Exception {
		String contentId = getContentId(project, bizId, settingsType);
		if (contentId == null)
			return null;

		// A node loaded without a workspace file has no recorded stamp, so the unboxing throws,
		// the catch swallows it and the node is parsed again on every call.
		if (settingNodes.containsKey(contentId)) {
			try {
				XMLNode result = (XMLNode) settingNodes.get(contentId);
				long timeStamp = ((Long) mapTimeStamp.get(result))
						.longValue();
				IFile file = (IFile) mapFile.get(result);
				// An unchanged stamp means the file was not edited since load or last save, so the
				// cached node is returned as is.
				if (file.getModificationStamp() == timeStamp)
					return result;
				else {
					int w = 0;
				}
			} catch (Exception ex) {
			}
		}
		IFile file = null;
		String settingsFileName = getSettingFileName(project, bizId,
				settingsType);
		// The defined-class file is read from the plugin directory, so no workspace file or stamp is
		// recorded for it.
		if (settingsType == IDEConstance.DEFINED_CLASS_FILE) {
			settingsFileName = ECCIDEPlugin.getDir("/") + settingsFileName;
		} else {
			file = project.getFile(settingsFileName);
			settingsFileName = project.getLocation() + settingsFileName;
		}
		// Load failures are swallowed; the method then returns whatever the cache already holds
		// for the key, possibly an older node or null.
		if (settingsFileName != null) {
			try {
				XMLLoader xmlLoader = new XMLLoader();
				xmlLoader.addObjectMaker(new XMLElementObjectMaker());
				XMLNode node = (XMLNode) xmlLoader
						.loadXMLFile(settingsFileName);

				// Only these two types get the listener, so only their in-memory edits are written
				// back through contentChanged.
				if (settingsType == IDEConstance.EXTERN_RESOURCE_FILE
						&& node != null) {
					node.addContentChangedListener(instance, project,
							settingsType);
				} else if (settingsType == IDEConstance.SRV_SETTINGS_FILE
						&& node != null) {
					node.addContentChangedListener(instance, project,
							settingsType);
				}
				if (node != null) {
					settingNodes.put(contentId, node);
					// The stamp is recorded only for workspace files, which is what lets the
					// freshness check above succeed later.
					if (file != null) {
						mapTimeStamp.put(node, new Long(file
								.getModificationStamp()));
						mapFile.put(node, file);
					}
				}
			} catch (Exception e) {
			}
		}
		return (XMLNode) settingNodes.get(contentId);
	}

	/**
	 * 保存setting节点
	 * 
	 */
	public static void saveSettingNode(IProject project, String bizId,
			int settingsType) {
		String contentId = getContentId(project, bizId, settingsType);
		// Precondition: the node must already be cached under this key; otherwise nothing is
		// written.
		if (!settingNodes.containsKey(contentId))
			return;
		try {
			String settingsFileName = project.getLocation()
					+ getSettingFileName(project, bizId, settingsType);
			if (settingsFileName != null) {

				// Project settings are read through getSettingNode, which may re-parse that file
				// if its stamp changed.
				IDEProjectSettings prjSettings = new IDEProjectSettings(
						getSettingNode(project, bizId, IDEConstance.PRJ_SETTINGS_FILE));
				XMLNode node = (XMLNode) settingNodes.get(contentId);
				StringBuffer strBuf = new StringBuffer();
				// The same three-way encoding choice is made again for the bytes below, so the
				// encoding set on the node and the bytes written stay the same.
				if (settingsType == IDEConstance.EXTERN_RESOURCE_FILE) {
					node.setEncoding("UTF-8");
				} else if (prjSettings.getSetXMLEncodeManually()) {
					node.setEncoding(prjSettings.getXMLEncoding());
				} else {
					node.setEncoding(IDEConstance.encoding);
				}
				node.toXMLContent(0, strBuf);
				FileOutputStream fo = new FileOutputStream(settingsFileName);
				try {
				if (settingsType == IDEConstance.EXTERN_RESOURCE_FILE) {
					fo.write(strBuf.toString().getBytes("UTF-8"));
				} else if (prjSettings.getSetXMLEncodeManually()) {
					fo.write(strBuf.toString().getBytes(
							prjSettings.getXMLEncoding()));
				} else {
					fo.write(strBuf.toString().getBytes(
							IDEConstance.encoding));
				}
				} finally {
					fo.close();
				}
				// 刷新
				try {
					// Recording the new stamp after the write matters: without it the next
					// getSettingNode would see a changed stamp and replace this node with a fresh
					// parse.
					IFile file = project.getFile(getSettingFileName(project,
							bizId, settingsType));
					file.refreshLocal(IResource.DEPTH_ZERO, null);
					mapTimeStamp.put(node, new Long(file
							.getModificationStamp()));
					mapFile.put(node, file);
				} catch (Exception ex) {
				}
				// Refreshes the whole designFiles tree so the workspace sees files written outside
				// the resource API.
				project.getFolder("designFiles")
						.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR,
					"internal error, unhandled exception", "", e, project,
					IDEConstance.getSettingFileName(settingsType));
		}
	}

	/**
	 * 保存setting节点
	 * 
	 */
	public static void saveSettingNode(IProject project, String bizId,
			int settingsType, XMLNode node) {
		// Putting the node in the cache first satisfies the save's precondition; the file and
		// stamp for this node are recorded during that save.
		String contentId = getContentId(project, bizId, settingsType);
		settingNodes.put(contentId, node);
		saveSettingNode(project, bizId, settingsType);
	}

	/**
	 * 报告问题
	 * 
	 */
	public static void reportProblem(int type, String msg,
			String location, Exception e, IProject project, String fileName) {
	}

	/**
	 * 获取setting文件名
	 * 
	 */
	private static String getSettingFileName(IProject project, String bizId,
			int settingsType) throws Exception {
		// "/$WebRoot" is 9 characters, hence substring(9).
		String fileName = IDEConstance.getSettingFileName(settingsType);
		// "$WebRoot" is the project's web root (WebRootPath of EMPPrj.xml), e.g.
		// "/$WebRoot/tellerClient/settings.xml" gives "/WebContent/tellerClient/settings.xml".
		if (fileName != null && fileName.startsWith("/$WebRoot"))
			fileName = "/" + getPRJSettings(project).getWebContentPath() + fileName.substring(9);
		// With no bizId the path stays project-relative as returned; with one, paths already under
		// "/designFiles" are kept unchanged.
		if (bizId == null)
			return fileName;
		if (fileName.startsWith("/designFiles"))
			return fileName;
		// Example: bizId "g1" and file "/x.xml" give "/designFiles/mvcs/g1/x.xml" for MVC_DEF_FILE
		// and "/designFiles/bizs/g1/x.xml" for any other type.
		if (settingsType == IDEConstance.MVC_DEF_FILE) {
			fileName = "/designFiles/mvcs/" + bizId + fileName;
		} else {
			fileName = "/designFiles/bizs/" + bizId + fileName;
		}
		return fileName;
	}

	/**
	 * 内容改变的事件发生时
	 * 
	 */
	public void contentChanged(ContentChangedEvent event) {
		if (event == null)
			return;
		// The event's owner is cast to IProject; its source type and bizId select the same cache
		// entry that was loaded.
		IProject project = (IProject) event.getOwner();
		int settingsType = event.getSourceType();
		String bizId = event.getBizId();
		saveSettingNode(project, bizId, settingsType);
	}

	/**
	 * 刷新setting节点
	 * 
	 */
	public static void refreshSettings() {
		// Replacing the table drops every cached node, so each next getSettingNode re-parses.
		settingNodes = new Hashtable();
	}

	/**
	 * 刷新setting节点
	 * 
	 */
	public static void refreshSettings(IProject project) {
		// Keys start with the project name plus "_", so matching that prefix drops this project's
		// entries.
		String name = project.getName() + "_";
		// Locks on the Hashtable while its keys are enumerated and removed.
		synchronized (settingNodes) {
			Enumeration enu = settingNodes.keys();
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				if (key.startsWith(name)) {
					settingNodes.remove(key);
				}
			}
		}
	}

	/**
	 * 获取setting节点
	 * 
	 */
	public static XMLNode getSettingNode(IProject project, int settingsType)
			throws Exception {
		return getSettingNode(project, null, settingsType);
	}

	/**
	 * 保存setting节点
	 * 
	 */
	public static void saveSettingNode(IProject project, int settingsType) {
		saveSettingNode(project, null, settingsType);
	}

	/**
	 * 保存setting节点
	 * 
	 */
	public static void saveSettingNode(IProject project, int settingsType,
			XMLNode node) {
		saveSettingNode(project, null, settingsType, node);
	}

	/**
	 * 获取PRJ setting节点
	 * 
	 */
	public static IDEProjectSettings getPRJSettings(IProject project) {
		try {
			// An empty bizId maps to the same cache key as a null one, "Name_G_type".
			XMLNode prjSettingsNode = getSettingNode(project, "", IDEConstance.PRJ_SETTINGS_FILE);
			IDEProjectSettings prjSettings = new IDEProjectSettings(
					prjSettingsNode);
			return prjSettings;
		} catch (Exception ex) {
		}
		return null;
	}
	/**
	 * 获取默认PRJ setting节点
	 * 
	 */
	public static IDEProjectSettings getDefaultPRJSettings(IProject project) {
		try {
			// Starts from the plugin's template project settings and then tries to override two
			// paths from the project's WTP component file.
			String settingsFileName = ECCIDEPlugin.getDir("/buildDef/wizards/commons")+ "/EMPPrj.xml";
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode prjSettingsNode = (XMLNode) xmlLoader
			.loadXMLFile(settingsFileName);
			IDEProjectSettings prjSettings = new IDEProjectSettings(
					prjSettingsNode);
			
			try{
				//update webcontentpath and srcpath
				IFile file = project.getFile(".settings/org.eclipse.wst.common.component");
				XMLNode node = (XMLNode) xmlLoader
				.loadXMLFile(file.getLocation().toOSString());
				// Example: source-path "/WebContent" gives "WebContent". The first matching entry
				// is removed before the second lookup, so the source path is read from a later
				// wb-resource entry; if any step fails the template values are kept.
				String webpath = node.findChild("wb-resource").getAttrValue("source-path").substring(1);
				node.findChild("wb-resource").getParent().remove(node.findChild("wb-resource"));
				prjSettings.setWebContentPath(webpath);
				String srcpath = node.findChild("wb-resource").getAttrValue("source-path").substring(1);
				prjSettings.setSrcPath(srcpath);
				
			}catch(Exception ex){
				
			}
			
			return prjSettings;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 获取从designFiles开始到文件名之前的路径(例如类文件，类名是类文件名)
	 * 
	 */
	public static String getSubFolder(String folderPath, String fileName) {
		// Example: "/P/designFiles/bizs/g1/a/C" with file name "C" yields "/a/C" from the
		// one-argument form, then the trailing "C" is cut, giving "/a/".
		String subFolder = getSubFolder(folderPath);
		if (fileName == null || subFolder.length() == 0)
			return subFolder;
		if (subFolder.indexOf(fileName) == -1)
			return subFolder;
		if (subFolder.endsWith(fileName))
			subFolder = subFolder.substring(0, subFolder.lastIndexOf(fileName));
		return subFolder;
	}

	/**
	 * 获取从designFiles开始到文件名之前的路径(例如类文件，类名是类文件名)
	 * 
	 */
	public static String getSubFolder(String folderPath) {
		if (folderPath == null || folderPath.length() == 0)
			return "";
		String grpId = getGroupId(folderPath);
		String temp = folderPath;
		// Strips everything up to and including "designFiles", so "/P/designFiles/bizs/g1/a/C"
		// becomes "/bizs/g1/a/C".
		if (folderPath.indexOf("designFiles") != -1) {
			temp = temp.substring(folderPath.indexOf("designFiles")
					+ "designFiles".length(), folderPath
					.length());
		}
		if (grpId != null && grpId.length() != 0) {
			// The group id is looked for after the type folder ("/mvcs/m" with group "m" gives "").
			int from = Math.max(temp.indexOf('/', 1), temp.indexOf('\\', 1));
			temp = temp.substring(temp.indexOf(grpId, from) + grpId.length(), temp
					.length());
		}
		return temp;
	}

	/**
	 * 获取group Id(例如文件，文件名是文件id)
	 * 
	 */
	public static String getGroupId(String editingFileName) {
		String folder = "designFiles";
		String delim = "/";
		try {
			String temp = editingFileName;
			// Backslash is used only when the path contains no forward slash.
			if (temp.indexOf(delim) == -1)
				delim = "\\";
			// Skips past "designFiles", then the type folder, leaving the segment after it;
			// "/P/designFiles/bizs/g1/a/C" gives "g1", and a path ending there returns that last
			// segment.
			temp = temp.substring(temp.indexOf(folder) + folder.length());
			temp = temp.substring(temp.indexOf(delim) + 1);
			temp = temp.substring(temp.indexOf(delim) + 1);
			if (temp.indexOf(delim) == -1)
				return temp;
			temp = temp.substring(0, temp.indexOf(delim));
			return temp;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Expects a project-relative path starting "designFiles/mvcs/". Returns the servlet's
	 * factoryName init-param from that group's mvcdefine.xml, the MVC group id if that file cannot
	 * be read, and "" if the path is malformed.
	 */
	public static String getBizGroupIdFromMVCFile(IProject project,
			String mvcFileName) {
		try {
			String designFiles = "designFiles/mvcs/";
			// Example: "designFiles/mvcs/m1/mvcdefine.xml" gives group id "m1"; a path with no "/"
			// after the group makes indexOf return -1 and falls to the outer catch.
			String result = mvcFileName.substring(designFiles.length(),
					mvcFileName.length());
			result = result.substring(0, result.indexOf("/"));
			String mvcGroupId = result;
			IFile file = project.getFile(designFiles + mvcGroupId
					+ "/mvcdefine.xml");
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(new XMLElementObjectMaker());
			try {
				XMLNode node = (XMLNode) loader.loadXMLFile(file.getLocation()
						.toOSString());
				XMLNode servletNode = node.findChild("servlet");
				XMLNode factoryNameNode = getInitParamValueNode(servletNode,
						"factoryName");
				// A missing servlet, init-param or text child throws here and the group id is
				// returned instead.
				String factoryName = factoryNameNode.getChild("#text")
						.getTextValue();
				return factoryName;
			} catch (Exception ex) {

			}
			return result;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Collects the names of each designFiles/mvcs subfolder whose mvcdefine.xml resolves to the
	 * given business group id; returns null when the mvcs folder cannot be listed.
	 */
	public static String[] getMVCGrpRelated2BIZGrp(IProject project,
			String bizGrpId) {
		List mvcGrpList = new ArrayList();
		try {
			IFolder mvcsFolder = project.getFolder("designFiles/mvcs/");
			IResource[] mvcGrpFolders = mvcsFolder.members();
			for (int i = 0; i < mvcGrpFolders.length; i++) {
				if (mvcGrpFolders[i] instanceof IFolder) {
					IFile defineFile = ((IFolder) mvcGrpFolders[i])
							.getFile("mvcdefine.xml");
					String aBizGrpId = getBizGroupIdFromMVCFile(project,
							defineFile.getProjectRelativePath().toString());
					if (bizGrpId.equals(aBizGrpId)) {
						mvcGrpList.add(mvcGrpFolders[i].getName());
					}
				}
			}
			return (String[]) mvcGrpList.toArray(new String[0]);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取项目
	 * 
	 */
	public static IProject getProject(String projectId) {
		// Linear scan by exact name; null when no workspace project matches.
		IWorkspace workSpace = ResourcesPlugin.getWorkspace();
		IProject[] projects = workSpace.getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject prj = projects[i];
			if (prj.getName().equals(projectId))
				return prj;
		}
		return null;
	}

	/**
	 * Scans only direct children named "init-param" and returns the param-value node of the first
	 * whose param-name text equals paramName, or null.
	 */
	private static XMLNode getInitParamValueNode(XMLNode servletNode,
			String paramName) {
		for (int i = 0; i < servletNode.getChilds().size(); i++) {
			XMLNode initParamNode = (XMLNode) servletNode.getChilds().elementAt(
					i);
			if ("init-param".equals(initParamNode.getNodeName())) {
				String initParamName = initParamNode.findChild("param-name")
						.getChild("#text").getTextValue();
				if (paramName.equals(initParamName))
					return initParamNode.findChild("param-value");
			}
		}
		return null;
	}

	/**
	 * Returns the workspace file recorded for a node at load or save, or null for nodes without
	 * one, such as the defined-class file.
	 */
	public static IFile getFile(XMLNode node) {
		return (IFile) mapFile.get(node);
	}
 
	/**
	 * Parses the file, moves to its TableDefine child and checks its columns; any parse or lookup
	 * failure gives false.
	 */
	public static boolean isAllTableDataInDict(IFile file){
		try {
			XMLLoader xmlLoader2 = new XMLLoader();
			xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
			XMLNode tableNode = (XMLNode) xmlLoader2.loadXMLContent(file
					.getContents());

			tableNode = tableNode.findChild("TableDefine");
			return isAllTableDataInDict(tableNode,file.getProject());
		} catch (Exception ex) {
			return false;
		}
	}
	public static boolean isAllTableDataInDict(XMLNode node, IProject project){
		try {
			// A missing data dictionary makes the lookups below throw, which yields false.
			XMLNode dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			if (node==null)
				return false;
			// Only direct "column" children are checked; each dataName must equal the id of some
			// dataElement or dataCollection. A node with no columns yields true.
			for (int i = 0; i < node.getChilds().size(); i++) {
				XMLNode columnNode = (XMLNode) node.getChilds()
						.elementAt(i);

				if ("column".equals(columnNode.getNodeName())) {
					String refId = columnNode.getAttrValue("dataName");
					XMLNode dataElement = dataDictionary
							.findChildNodeWithAttrValue("dataElement", "id",
									refId);
					XMLNode dataCollection = dataDictionary
							.findChildNodeWithAttrValue("dataCollection", "id",
									refId);
					if (dataElement == null && dataCollection == null) {
						return false;
					}
				}
			}
			return true;
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * Returns the project of the file in the active editor, or null when there is no active
	 * window, page or editor, or its input is not a file.
	 */
	public static IProject getCurrentProject(){
        try {
          IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IFile file = ((FileEditorInput) page.getActiveEditor()
							.getEditorInput()).getFile();
          
            return file.getProject();
        } catch (Exception e) {
            return null;
        }
    }
	
	public static IFile getFile(IProject project,String fileId,String extName){
		if (project==null)
			return null;
		if (fileId==null || fileId.length()==0)
			return null;
		try {
			String subFolderName = "";
			// "acc" files are searched only under designFiles/channels; any other extension
			// searches the whole designFiles tree.
			if ("acc".equals(extName)) {
				subFolderName = "channels";
			}

			IFolder folder = project.getFolder("designFiles");
			if (subFolderName != null && subFolderName.length() > 0)
				folder = folder.getFolder(subFolderName);
			return getFile(folder, fileId, extName);
		} catch (Exception ex) {
			return null;
		}
	}
  
	public static IFile getFile(IProject project,String grpId, String bizId,
			String extName) {
		if (project == null)
			return null;
		if (bizId == null || bizId.length() == 0)
			return null;
		if (extName == null || extName.length() == 0)
			return null;
		try {
			IFolder folder = project.getFolder("designFiles");
			// "biz" and "mvc" narrow the search to bizs or mvcs and, when grpId is given, to that
			// group folder; other extensions search all of designFiles.
			if ("biz".equals(extName)) { // 交易文件
				if(grpId!=null)
					folder = folder.getFolder("bizs")
							.getFolder(grpId);
				else
					folder = folder.getFolder("bizs");
			}
			if ("mvc".equals(extName)) { // MVC 配置文件
				if(grpId!=null)
					folder = folder.getFolder("mvcs")
							.getFolder(grpId);
				else
					folder = folder.getFolder("mvcs");
			}
			return getFile(folder, bizId, extName);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Depth-first search for "<bizId>.<extName>", returning the first match in the order members()
	 * lists them; a missing folder makes members() throw and yields null.
	 */
	private static IFile getFile(IFolder folder, String bizId, String extName) {
		if (folder == null)
			return null;
		if (bizId == null || bizId.length() == 0)
			return null;
		try {
			IResource[] members = folder.members();
			for (int i = 0; i < members.length; i++) {
				if (members[i] instanceof IFile) {
					IFile file = (IFile) members[i];
					if ((bizId + "." + extName).equals(file.getName())) {
						return file;
					}
				}
				if (members[i] instanceof IFolder) {
					IFile result = getFile((IFolder) members[i], bizId, extName);
					if (result != null)
						return result;
				}
			}
			return null;
		} catch (Exception ex) {
		}
		return null;
	}
	
	private static String title = "EMP IDE Console";
	private static MessageConsole console = null;
	private static MessageConsoleStream mos = null;
	private static PrintStream ps = null;

	/**
	 * Created once and then reused: later calls return the cached stream without adding the
	 * console again.
	 */
	public static PrintStream getConsole() {
		if (ps!=null)
			return ps;
		if (console==null){
			console = new MessageConsole(title, null);
		}
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(
				new IConsole[] { console });
		mos = console.newMessageStream();
		ps = new PrintStream(mos);
		return ps;
	}
	/**
	 * Does nothing until getConsole has created the console.
	 */
	public static void clearConsole(){
		if (console != null)
			console.clearConsole();
	}

	/**
	 * Null for a null or nonexistent file; otherwise parses from the file's local filesystem path.
	 */
	public static XMLNode loadXMLContent(IFile file) {
		if (file==null || !file.exists())
			return null;
		return loadXMLContent(file.getLocation().toOSString());
	}
	/**
	 * Returns null when parsing fails.
	 */
	public static XMLNode loadXMLContent(String file) {
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		XMLNode node = null;
		if (xmlLoader == null) {
			xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		}
		try {
			node = (XMLNode) xmlLoader.loadXMLFile(file);
			return node;
		} catch (Exception ex) {
		}
		return null;
	}
	/**
	 * Returns the first folder under designFiles/bizs in members() order, or null when there is
	 * none or the folder cannot be listed.
	 */
	public static String getDefaultBizGrpId(IProject project) {
		if (project==null)
			return null;
		try {
			IResource[] resources = project.getFolder("designFiles")
					.getFolder("bizs")
					.members();
			for (int i = 0; i < resources.length; i++) {
				if (resources[i] instanceof IFolder) {
					return resources[i].getName();
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

}
