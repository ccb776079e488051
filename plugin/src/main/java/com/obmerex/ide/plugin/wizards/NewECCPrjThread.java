/*
 * Builds the initial content of a new workspace project from bundled plugin resources. The folder
 * tree comes from an XML description that names target folders and files and their plugin sources.
 * Each module's listed jars are then copied into WEB-INF/lib, and the logic and JSP folders named
 * by the project settings are created. Callers must set the settings node and selected modules
 * before run, since run reads both without checks. Progress goes to an optional monitor, and each
 * failure is passed to an optional action instead of being thrown.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.popup.actions.IDEPluginAction;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class NewECCPrjThread implements Runnable {

	IProject project = null;

	/**
	 * Set only by the two-argument constructor; false otherwise.
	 */
	private boolean suportTeller = false;

	private boolean suportHTMLClient = true;

	/**
	 * Stays null unless run(IProgressMonitor) is used, in which case every progress helper becomes
	 * a no-op.
	 */
	private IProgressMonitor monitor = null;

	/**
	 * Source for prjSettings, which run builds from it; setProjectSettingsNode must be called
	 * before run.
	 */
	private XMLNode projectSettingsNode;

	private IDEProjectSettings prjSettings;

	/**
	 * Elements are cast to XMLNode, and each one's "jars" child lists the jar files and folders to
	 * copy.
	 */
	private Vector selectedModules;

	public void setSelectedModules(Vector aSelectedModules) {
		selectedModules = aSelectedModules;
	}
	
	public void setProjectSettingsNode(XMLNode node) {
		this.projectSettingsNode = node;
	}

	
	
	/**
	 * Resolved against the plugin directory by getFolderStructure.
	 */
	private String folderStructureXMLFile = "folderStructure.xml";
	
	/**
	 * When null, showException reports nothing, so the only trace of a failure is a printed stack
	 * trace where one is printed.
	 */
	public IDEPluginAction action;

	
	public NewECCPrjThread(IProject prj) {
		this.project = prj;
	}

	public NewECCPrjThread(IProject prj, boolean isTeller) {
		this.project = prj;
		suportTeller = isTeller;
	}

	public void run() {
		try {
			// prjSettings must exist before makeFolder runs, because transferFolderName reads its
			// paths while the tree is being copied.
			ECCIDEPlugin.getDefault();

			XMLNode folderStructure = getFolderStructure();
			
			
			this.prjSettings = new IDEProjectSettings(this.projectSettingsNode);

			
				// make all the folders
				makeFolder(folderStructure, "");
				
				
				String webContentPath = this.prjSettings.getWebContentPath();
				String jspRootPath = this.prjSettings.getJspRootPath();
				String settingsRootPath = this.prjSettings.getSettingsRootPath();
				
				//Add jar files:
				String dstLibPath = webContentPath + "/WEB-INF/lib";
				
				// A jar element may carry both attributes: "folder" copies a whole plugin
				// directory under WebContent/lib, and "file" copies one file; either may be
				// absent.
				for (int i=0; i<this.selectedModules.size();i++) {
					XMLNode moduleNode = (XMLNode) this.selectedModules.elementAt(i);
					XMLNode jarsNode = moduleNode.getChild("jars");
					if (jarsNode != null) {
						for (int k=0; k<jarsNode.getChilds().size();k++) {
							XMLNode jarNode = (XMLNode) jarsNode.getChilds().elementAt(k);
							if ("jar".equals(jarNode.getNodeName())) {
								String fileName = jarNode.getAttrValue("file");
								String folderName = jarNode.getAttrValue("folder");
								if (folderName != null) {
									// copy all the files in the folder
									this.copyPathContent(ECCIDEPlugin.getDir("WebContent/lib/" + folderName), dstLibPath);
								}
								if (fileName != null) {
									this.copyFile("WebContent/lib/" + fileName, dstLibPath + "/" + fileName);
								}
							}
						}
					}
					
				}
				
				// create businessLogicPath folder
				String aPath = this.prjSettings.getBusinessLogicPath();
				// An empty configured path skips that folder; the business, HTML, WML and kJava
				// logic folders go under the settings root, and the JSP folders go under the JSP
				// root.
				if (aPath.length() > 0)
					createFolder(webContentPath + "/" + settingsRootPath + "/" + aPath);
		
				// create htmlLogicPath folder
				aPath = this.prjSettings.getHtmlLogicPath();
				if (aPath.length() > 0)
					createFolder(webContentPath + "/" + settingsRootPath + "/" + aPath);
		
				
				// create wmlLogicPath folder
				aPath = this.prjSettings.getWmlLogicPath();
				if (aPath.length() > 0)
					createFolder(webContentPath + "/" + settingsRootPath + "/" + aPath);
				
				// create kJavaLogicPath folder
				aPath = this.prjSettings.getKjavaLogicPath();
				if (aPath.length() > 0)
					createFolder(webContentPath + "/" + settingsRootPath + "/" + aPath);
				
				
				// htmlJspPath
				aPath = this.prjSettings.getHtmlJspPath();
				if (aPath.length() > 0)
					createFolder(webContentPath + "/" + jspRootPath + "/" + aPath);
		
				
				// create wmlJspPath folder
				aPath = this.prjSettings.getWmlJspPath();
				if (aPath.length() > 0)
					createFolder(webContentPath + "/" + jspRootPath + "/" + aPath);
				
				// create kJavaJspPath folder
				aPath = this.prjSettings.getKJavaJspPath();
				if (aPath.length() > 0)
					createFolder(webContentPath + "/" + jspRootPath + "/" + aPath);
				
				
		} catch (Exception ex) {
			// Any failure stops the remaining steps, but it is only printed and reported, so
			// callers of run never see an exception.
			ex.printStackTrace();
			reportProgress(ex.toString());
			showException("Exception from run:", ex);
		}
	}

	public void run(IProgressMonitor aMonitor) {
		monitor = aMonitor;

		run();
	}
	
	/**
	 * Splits dst at its last slash into a folder, created if missing, and a file name, e.g.
	 * "WebContent/WEB-INF/lib/a.jar" gives folder "WebContent/WEB-INF/lib" and file "a.jar".
	 */
	private void copyFile(String src, String dst) {
		try {
			int idx = dst.lastIndexOf("/");
			String fileName = dst;
			IFolder folder;
			if (idx != -1) {
				String dstFolder = dst.substring(0, idx);
				folder = createFolder(dstFolder);
				fileName = dst.substring(idx + 1);
			}
			else
				folder = project.getFolder("/");
			reportProgress("Copy file[" + src + "] to [" + dst + "]...");
			
			IFile newFile = folder.getFile(fileName);
			
			new File(src);
			
			// The source is read through the plugin, not from the file system path, so src is
			// relative to the plugin.
			InputStream in = ECCIDEPlugin.getFile(src);
			// Existing files are overwritten with force set and no local history kept; new files
			// are created with force set.
			if (newFile.exists()) {
				newFile.setContents(in, true, false, null);
			}
			else
				newFile.create(in, true, null);
			
			in.close();
		} catch(Exception ex) {
			showException("Exception in copy file", ex);
		}
		
	}

	/**
	 * Walks the path one segment at a time and creates each missing folder, so "a/b/c" yields "a",
	 * then "b", then "c", and returns the folder for "c". Backslashes are first turned into
	 * slashes.
	 */
	private IFolder createFolder(String dst) throws Exception {
		dst = dst.replace('\\', '/');

		int idx;
		int offset = 0;
		idx = offset;


		IFolder folder = null;

		do {
			idx = dst.indexOf('/', offset);
			String folderStr;
			if (idx == -1)
				folderStr = dst.substring(offset);
			else
				folderStr = dst.substring(offset, idx);
			
			// When idx is -1 the last segment has just been taken, and the loop condition ends the
			// walk.
			offset = idx + 1;
			if (folder == null) {
				folder = project.getFolder(folderStr);
			} else {
				folder = folder.getFolder(folderStr);
			}
			if (!folder.exists()) {
				reportProgress(Messages
						.getString("NewECCPrjThread.Create_folder__3") + folderStr);
				folder.create(false, true, null);
			}

		} while (!(idx == -1));

		return folder;
	}

	/**
	 * Copies every entry of a file system directory into a project folder, recursing into
	 * subdirectories with matching sub-paths.
	 */
	private void copyPathContent(String src, String dst) {

		beginWork(Messages.getString("NewECCPrjThread.Copy_file_to__1") + dst
				+ Messages.getString("NewECCPrjThread._from__2") + src,
				5);

		try {
			IFolder folder = createFolder(dst);
			
			File srcFolder = new File(src);
			// list() gives null when src is not a readable directory; the exception that follows
			// is caught by the outer handler and reported.
			String[] files = srcFolder.list();
			beginWork(Messages.getString("NewECCPrjThread.Copy_files..._4"), files.length);
			for (int i = 0; i < files.length; i++) {
				try {
					// Each entry counts as one unit of work against the file count given to
					// beginWork.
					reportProgress(Messages.getString("NewECCPrjThread.copy_file___5") + files[i], 1);
					IFile newFile = folder.getFile(files[i]);
					File aFile = new File(src + "/" + files[i]);
					
					if (aFile.isDirectory()) {
						String name =  files[i];
						copyPathContent(src + "/" + name, dst + "/" + name);
					} else {
												
						InputStream in = new FileInputStream(src + "/"
								+ files[i]);
	
						// A failure on one entry is reported and the loop goes on with the next
						// entry.
						if (in != null) {
							if (newFile.exists()) {
								newFile.setContents(in, true, false, null);
							} else
								newFile.create(in, true, null);
	
							in.close();
						}
					}
				} catch (Exception ex) {
					showException("Exception:", ex);
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			showException("Exception:", ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Like copyPathContent, but it first tries to resolve src from the leading segment of dst, and
	 * leaves src unchanged if that fails.
	 */
	private void copyPathContentOld(String src, String dst) {

		beginWork(Messages.getString("NewECCPrjThread.Copy_file_to__1") + dst
				+ Messages.getString("NewECCPrjThread._from__2") + src,
				5);

		try {
//			 determin the dir of src
			try {
				int idx = dst.indexOf('/', 0);
				if (idx == -1)
					src = ECCIDEPlugin.getDir(src);
				else {
					String folderStr = dst.substring(0, idx);
					src = ECCIDEPlugin.getDir(folderStr) + dst.substring(idx + 1, folderStr.length());
				}
			} catch (Exception ex) {
				
			}
			
			
			dst = dst.replace('\\', '/');

			int idx;
			int offset = 0;
			idx = offset;

			IFolder folder = null;

			do {
				idx = dst.indexOf('/', offset);
				String folderStr;
				if (idx == -1)
					folderStr = dst.substring(offset);
				else
					folderStr = dst.substring(offset, idx);
				offset = idx + 1;
				if (folder == null) {
					folder = project.getFolder(folderStr);
				} else {
					folder = folder.getFolder(folderStr);
				}
				if (!folder.exists()) {
					reportProgress(Messages
							.getString("NewECCPrjThread.Create_folder__3") + folderStr);
					folder.create(false, true, null);
				}

			} while (!(idx == -1));

			File srcFolder = new File(src);
			String[] files = srcFolder.list();
			beginWork(Messages.getString("NewECCPrjThread.Copy_files..._4"), files.length);
			for (int i = 0; i < files.length; i++) {
				try {
					// Work is advanced by i + 1 per entry here, not by one.
					reportProgress(Messages.getString("NewECCPrjThread.copy_file___5") + files[i], i + 1);
					IFile newFile = folder.getFile(files[i]);
					InputStream in = new FileInputStream(src + "/"
							+ files[i]);
	
					if (in != null) {
						if (newFile.exists()) {
							newFile.setContents(in, true, false, null);
						} else
							newFile.create(in, true, null);
	
						in.close();
					}
				} catch (FileNotFoundException ex) {
					// process the directory
					folder.getFolder(files[i]);
					String name =  files[i];
					copyPathContent(src + "/" + name, dst + "/" + name);
				} catch (Exception ex) {
					showException("Exception:", ex);
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			showException("Exception:", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null if loading fails; makeFolder then returns at once and no folders are built.
	 */
	private XMLNode getFolderStructure() {
		try {
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(ECCIDEPlugin
					.getDir(folderStructureXMLFile));
			return node;
		} catch (Exception ex) {
			showException("Failed to load XML file of:" + ECCIDEPlugin.getDir(folderStructureXMLFile) + " Exception:", ex);
		}
		return null;
	}

	/**
	 * A "folder" node copies its source directory to the translated name and then recurses into
	 * all its children. A "file" node writes one project file from a plugin source. Other node
	 * names are ignored.
	 */
	private void makeFolder(XMLNode folderStructure, String root) {
		if (root == null)
			root = "";
		if (folderStructure == null)
			return;
		
		if ("folder".equals(folderStructure.getNodeName())) {
			try {
				String dstFolder = folderStructure.getAttrValue("name");
				String srcFolder = folderStructure.getAttrValue("source");
				// A folder with no name or no source copies nothing, but its children are still
				// processed.
				if (dstFolder != null && srcFolder != null)
				{
					dstFolder = transferFolderName(dstFolder);
					copyPathContent(ECCIDEPlugin.getDir(srcFolder), dstFolder);
				}
				
				for (int i=0;i<folderStructure.getChilds().size();i++) {
					XMLNode childFolder = (XMLNode) folderStructure.getChilds().elementAt(i);
					makeFolder(childFolder, "");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showException("Exception:", ex);
			}
		}
		if ("file".equals(folderStructure.getNodeName())) {
			try {
				String name = folderStructure.getAttrValue("name");
				IFile newFile = project.getFile(name);
				// get the source file name;
				String sourceFile = folderStructure.getAttrValue("source");
				// With no source attribute, or an empty one, the file is neither created nor
				// changed.
				if (sourceFile != null && sourceFile.length() > 0) {
					if (newFile.exists())
						newFile.setContents(ECCIDEPlugin.getFile(sourceFile), true, false, null);
					else
						newFile.create(ECCIDEPlugin.getFile(sourceFile), true, null);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showException("Exception:", ex);
			}
		}
	}

	/**
	 * translate folder name: $WebRoot: Web root
	 * $JSPRoot: root jsp direction
	 */
	private String transferFolderName(String name) {
		// Replaces only the first occurrence of each token, in the order $WebRoot, $JSPRoot,
		// $settingsRoot, $htmlSettings. With web root "WebContent" and JSP root "jsp",
		// "$WebRoot/$JSPRoot/x" becomes "WebContent/jsp/x".
		if (name.indexOf("$") == -1) return name;
		String webRoot = this.prjSettings.getWebContentPath();
		String jspRoot = this.prjSettings.getJspRootPath();
		String settingsRoot = this.prjSettings.getSettingsRootPath();
		
		String htmlCltRoot = this.prjSettings.getHtmlLogicPath();

		
		String dstName;
		int idx = name.indexOf("$WebRoot");
		if (idx != -1) {
			if (idx > 0)
				dstName = name.substring(0, idx) + webRoot + name.substring(idx + 8);
			else
				dstName = webRoot + name.substring(idx + 8);
		} else 
			dstName = name;
		
		idx = dstName.indexOf("$JSPRoot");
		if (idx != -1)
			dstName = dstName.substring(0, idx) + jspRoot + dstName.substring(idx + 8);
		
		idx = dstName.indexOf("$settingsRoot");
		if (idx != -1)
			dstName = dstName.substring(0, idx) + settingsRoot + dstName.substring(idx + 13);
		
		idx = dstName.indexOf("$htmlSettings");
		if (idx != -1)
			dstName = dstName.substring(0, idx) + htmlCltRoot + dstName.substring(idx + 13);

		System.out.println("translate[" + name + "] to [" + dstName + "]");
		return dstName;
	}
	
	protected void reportProgress(String msg) {
		if (monitor == null)
			return;
		monitor.subTask(msg);
	}

	protected void reportProgress(String msg, int worked) {
		if (monitor == null)
			return;
		monitor.subTask(msg);
		monitor.worked(worked);
	}

	/**
	 * Each call starts a new task on the monitor, so nested copies restart the task with their own
	 * totals.
	 */
	protected void beginWork(String msg, int works) {
		if (monitor == null)
			return;

		monitor.beginTask(msg, works);
	}
	
	private void showException(String msg, Exception ex) {
		if (this.action != null) {
			// The message is the given prefix followed by the exception text.
			this.action.reportProblem(0, msg + ex.toString(), "NewEccPrjThread", "", ex);
		}
	}
}
