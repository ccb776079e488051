package com.obmerex.ide.module;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The component packages ("modules") of the IDE and what they add to a project.
 * <p>
 * A module is declared by a bundle extending the extension point com.obmerex.ide.module:
 * <pre>
 * &lt;extension point="com.obmerex.ide.module"&gt;
 *   &lt;module id="core" version="1.0" desc="..." default="true" srcFolder="modules/core"/&gt;
 * &lt;/extension&gt;
 * </pre>
 * (module elements may nest). srcFolder is the module's folder in its bundle, by default
 * modules/&lt;id&gt;; it is laid out like a project. A module marked default="true" belongs to
 * every project; the others belong to the projects whose EMPPrj.xml lists them under
 * &lt;modules&gt;.
 * <p>
 * The action-flow, service and component profiles and the host package types a project works
 * with are the project's own files with the definitions of its modules added: the module's
 * file at the same path in its folder (designFiles/commons/actionProfile.xml, ...). What the
 * project defines under an id wins over a module's definition with that id.
 */
public class ModuleUtility {

	/**
	 * Set while modules are being added to a project, and by the auto-deploy listener while a
	 * deploy runs: EMPFileChangeListener starts no deploy while it is set.
	 */
	public static volatile boolean addingmodule = false;

	/** The project settings template, copied into a new project's designFiles/commons. */
	private static final String PRJ_TEMPLATE_FOLDER = "/buildDef/wizards/commons";

	/** The system (built-in) function definitions in the plugin. */
	private static final String SYSTEM_FUNCTION_FILE = "/profiles/systemFunction.xml";

	/**
	 * Module files that stay in the module: they are read from there each time a project's
	 * definitions are asked for, so adding the module does not copy them.
	 */
	private static final String[] MODULE_DEFINITION_FILES = {
			"designFiles/commons/actionProfile.xml",
			"designFiles/commons/serviceProfile.xml",
			"designFiles/commons/refProfile.xml",
			"designFiles/commons/interfaceProfile.xml",
			"designFiles/commons/hostPackageSettings.xml" };

	/** Module files loaded so far: path -> {Long lastModified, Object content}. */
	private static Map loadedFiles = Collections.synchronizedMap(new HashMap());

	/** Merged results: key -> {Object base, String signature, Object merged}. */
	private static Map mergedCache = Collections.synchronizedMap(new HashMap());

	public ModuleUtility() {
	}

	/**
	 * The action-flow profile of the project (profile type 5, actionProfile.xml) with the
	 * action components of the project's modules.
	 */
	public static EditorProfile getActionFlowProfile(IProject project) {
		return getComponentProfile(project, IDEConstance.SRV_FLOW_PRF);
	}

	/**
	 * The service profile of the project (profile type 13, serviceProfile.xml) with the services
	 * of the project's modules.
	 */
	public static EditorProfile getServiceProfile(IProject project) {
		return getComponentProfile(project, IDEConstance.SRV_SVC_PRF);
	}

	/**
	 * A component profile of the project (40: refProfile.xml, 41: interfaceProfile.xml; also 5
	 * and 13) with the elements of the project's modules. Catalogs are joined by id; an element
	 * the project (or an earlier module) already has is not added again. Without any file the
	 * result is an empty profile.
	 */
	public static EditorProfile getComponentProfile(IProject project, int type) {
		String profileName = IDEConstance.getProfileName(type);
		EditorProfile base = null;
		// Without the project's own file only the modules' definitions count (IDEProfile would
		// report the missing file as a build problem).
		if (new File(project.getLocation().toFile(), profileName).isFile()) {
			try {
				base = IDEProfile.getEditorProfile(project, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Vector moduleProfiles = new Vector();
		StringBuffer signature = new StringBuffer();
		File[] folders = getModuleFolders(project);
		for (int i = 0; i < folders.length; i++) {
			File file = new File(folders[i], profileName);
			Object profile = loadFile(file, true);
			if (profile instanceof EditorProfile) {
				moduleProfiles.add(profile);
				signature.append(file.getPath()).append(':').append(file.lastModified()).append(';');
			}
		}

		if (moduleProfiles.size() == 0 && base != null)
			return base;

		String key = project.getName() + "_P" + type;
		Object[] cached = (Object[]) mergedCache.get(key);
		if (cached != null && cached[0] == base && signature.toString().equals(cached[1]))
			return (EditorProfile) cached[2];

		EditorProfile result = base == null ? new EditorProfile() : (EditorProfile) base.clone();
		for (int i = 0; i < moduleProfiles.size(); i++) {
			mergeProfile(result, (EditorProfile) moduleProfiles.elementAt(i));
		}
		result.setProjectRootPath(project.getLocation().toString());
		mergedCache.put(key, new Object[] { base, signature.toString(), result });
		return result;
	}

	/**
	 * The host package types of the project (settings type 14, hostPackageSettings.xml) with
	 * the package types of the project's modules, joined by id.
	 */
	public static XMLNode getPackageTypeNode(IProject project) {
		XMLNode base = null;
		try {
			base = IDEContent.getSettingNode(project, IDEConstance.PKG_TYPE_FILE);
		} catch (Exception e) {
		}
		String fileName = IDEConstance.getSettingFileName(IDEConstance.PKG_TYPE_FILE);
		File[] folders = getModuleFolders(project);
		File[] files = new File[folders.length];
		for (int i = 0; i < folders.length; i++)
			files[i] = new File(folders[i], fileName);
		return getMergedNode(project.getName() + "_S14", base, files, 1, "hostPackageSettings");
	}

	/**
	 * The functions that can be used in the project's formulas: the project's functions
	 * (settings type 29, function.xml: FuncGroup id / Func id name defineName className) with
	 * the system functions of getFunctionProfile, groups and functions joined by id.
	 */
	public static XMLNode getFunctionNode(IProject project) {
		XMLNode base = null;
		try {
			base = IDEContent.getSettingNode(project, IDEConstance.SRV_FUNCTION_FILE);
		} catch (Exception e) {
		}
		File[] files = new File[0];
		String systemFile = getFunctionProfile();
		if (systemFile != null)
			files = new File[] { new File(systemFile) };
		return getMergedNode(project.getName() + "_S29", base, files, 2, "functions");
	}

	/**
	 * The path of the system function definitions (profiles/systemFunction.xml in the plugin,
	 * in the format of a project's function.xml). FunctionBuilder writes them with the project's
	 * functions. Null when the plugin folder is not found.
	 */
	public static String getFunctionProfile() {
		String dir = ECCIDEPlugin.getDir("/");
		if (dir == null)
			return null;
		return new File(dir, SYSTEM_FUNCTION_FILE).getPath();
	}

	/**
	 * All modules the installed bundles declare: a "modules" node with one "module" node per
	 * declaration (attributes id, version, desc, default, srcFolder and plugin, the bundle that
	 * declares it), nested as declared.
	 */
	public static XMLNode getPluginModuleList() {
		XMLNode result = new XMLNode("modules");
		try {
			IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(
					IDEConstance.EXTENSION_MODULE);
			if (point == null)
				return result;
			IExtension[] exts = point.getExtensions();
			for (int i = 0; i < exts.length; i++) {
				String plugin = exts[i].getContributor().getName();
				IConfigurationElement[] elements = exts[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					if ("module".equals(elements[j].getName()))
						result.add(toModuleNode(elements[j], plugin));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static XMLNode toModuleNode(IConfigurationElement element, String plugin) {
		XMLNode node = new XMLNode("module");
		String[] names = element.getAttributeNames();
		for (int i = 0; i < names.length; i++) {
			node.setAttrValue(names[i], element.getAttribute(names[i]));
		}
		if (node.getAttrValue("srcFolder") == null)
			node.setAttrValue("srcFolder", "modules/" + node.getAttrValue("id"));
		node.setAttrValue("plugin", plugin);
		IConfigurationElement[] children = element.getChildren("module");
		for (int i = 0; i < children.length; i++) {
			node.add(toModuleNode(children[i], plugin));
		}
		return node;
	}

	/**
	 * Adds the chosen modules (the "module" children of modules, as EMPRefWizard gives them) to
	 * the project:
	 * <ol>
	 * <li>the files of the plugin's project settings template (buildDef/wizards/commons) that
	 * the project's designFiles/commons lacks are copied there, EMPPrj.xml among them;</li>
	 * <li>the files of each module's folder are copied into the project at the same path. A
	 * file the project already has is kept, the data dictionary and the extern resources too:
	 * the Ant tasks addDataDict and addResource merge a module's entries into these. The module
	 * definitions read by getComponentProfile and getPackageTypeNode stay in the module;</li>
	 * <li>a module node carrying bizGrpId / mvcGrpId (the core module, see EMPRefWizard) has
	 * these groups made with the targets newbizgrp and newmvcgrp of buildDef/build.xml, when
	 * the project does not have them yet.</li>
	 * </ol>
	 * addingmodule is set meanwhile, so the files written start no deploy. Recording the modules
	 * in EMPPrj.xml is left to the caller.
	 */
	public static void addModuleToPrj(XMLNode modules, IProject project) {
		if (modules == null || project == null || modules.getChilds() == null)
			return;
		addingmodule = true;
		boolean antQueued = false;
		try {
			File projectDir = project.getLocation().toFile();

			String templateDir = ECCIDEPlugin.getDir(PRJ_TEMPLATE_FOLDER);
			if (templateDir != null)
				copyFiles(new File(templateDir), "designFiles/commons", projectDir, false);

			// {target, title, bizGroupId, mvcGroupId} of the groups to make
			Vector grpTargets = new Vector();
			for (int i = 0; i < modules.getChilds().size(); i++) {
				XMLNode module = (XMLNode) modules.getChilds().elementAt(i);
				if (!"module".equals(module.getNodeName()))
					continue;
				File folder = getModuleFolder(module);
				if (folder != null && folder.isDirectory())
					copyFiles(folder, "", projectDir, true);

				String bizGrpId = module.getAttrValue("bizGrpId");
				String mvcGrpId = module.getAttrValue("mvcGrpId");
				if (bizGrpId != null && !project.getFolder("designFiles/bizs/" + bizGrpId).exists())
					grpTargets.add(new String[] { "newbizgrp", "添加业务逻辑分组", bizGrpId, null });
				if (bizGrpId != null && mvcGrpId != null
						&& !project.getFolder("designFiles/mvcs/" + mvcGrpId).exists())
					grpTargets.add(new String[] { "newmvcgrp", "添加表现逻辑分组", bizGrpId, mvcGrpId });
			}

			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (Exception e) {
			}

			// The group targets run one after another on the Ant thread; the last one clears
			// the flag when it is done.
			for (int i = 0; i < grpTargets.size(); i++) {
				String[] grp = (String[]) grpTargets.elementAt(i);
				BuildListener listener = null;
				if (i == grpTargets.size() - 1)
					listener = new AddingModuleListener(project);
				AntObject antObject = new AntObject(grp[0], grp[1], project, listener);
				antObject.setProperty("bizGroupId", grp[2]);
				if (grp[3] != null) {
					antObject.setProperty("mvcGroupId", grp[3]);
					antObject.setProperty("urlPattern", "*.do");
				}
				RunAntInIDE.run(antObject);
				antQueued = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!antQueued)
				addingmodule = false;
		}
	}

	/**
	 * Adds to dest the entries of module (dataElement, dataCollection, dataGroup ... children of
	 * the root) whose id base does not hold anywhere. The added entries are copies. Returns
	 * dest, or a copy of module when dest is null.
	 */
	public static XMLNode mergeDataDict(XMLNode dest, XMLNode base, XMLNode module) {
		if (module == null || module.getChilds() == null)
			return dest;
		if (dest == null)
			return (XMLNode) module.clone();
		if (base == null)
			base = dest;
		Vector childs = module.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode entry = (XMLNode) childs.elementAt(i);
			if (entry.getNodeName() == null || entry.getNodeName().startsWith("#"))
				continue;
			String id = entry.getAttrValue("id");
			if (id != null && base.findChildNode(id) != null)
				continue;
			dest.add((XMLNode) entry.clone());
		}
		return dest;
	}

	/**
	 * Adds to dest the resources of module (resource id, with one resourceValue per language
	 * id). A resource dest already has keeps its values; only the languages it lacks are
	 * added. Returns dest, or a copy of module when dest is null.
	 */
	public static XMLNode mergeResource(XMLNode dest, XMLNode module) {
		if (module == null || module.getChilds() == null)
			return dest;
		if (dest == null)
			return (XMLNode) module.clone();
		Vector childs = module.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode resource = (XMLNode) childs.elementAt(i);
			if (!"resource".equals(resource.getNodeName()))
				continue;
			XMLNode destResource = dest.findChildNode("resource", resource.getAttrValue("id"));
			if (destResource == null) {
				dest.add((XMLNode) resource.clone());
				continue;
			}
			if (resource.getChilds() == null)
				continue;
			for (int j = 0; j < resource.getChilds().size(); j++) {
				XMLNode value = (XMLNode) resource.getChilds().elementAt(j);
				if (!"resourceValue".equals(value.getNodeName()))
					continue;
				if (destResource.findChildNode("resourceValue", value.getAttrValue("id")) == null)
					destResource.add((XMLNode) value.clone());
			}
		}
		return dest;
	}

	/**
	 * Clears addingmodule when the last Ant run of addModuleToPrj is done, after refreshing the
	 * project, so the files it wrote start no deploy; the open project explorer then shows the
	 * project.
	 */
	static class AddingModuleListener implements BuildListener {
		private IProject project;

		AddingModuleListener(IProject project) {
			this.project = project;
		}

		public void buildFinished(BuildEvent event) {
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (Exception e) {
			}
			addingmodule = false;
			if (PrjViewPanel.getPrjViewPanel() != null)
				PrjViewPanel.getPrjViewPanel().reload(null);
		}

		public void buildStarted(BuildEvent event) {
		}

		public void messageLogged(BuildEvent event) {
		}

		public void targetFinished(BuildEvent event) {
		}

		public void targetStarted(BuildEvent event) {
		}

		public void taskFinished(BuildEvent event) {
		}

		public void taskStarted(BuildEvent event) {
		}
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The folders of the modules of the project: the default modules and those its EMPPrj.xml
	 * lists, in the order the bundles declare them. Folders that do not exist are left out.
	 */
	static File[] getModuleFolders(IProject project) {
		Vector installed = new Vector();
		try {
			IDEProjectSettings settings = IDEContent.getPRJSettings(project);
			XMLNode modules = settings == null ? null : settings.getModules();
			if (modules != null && modules.getChilds() != null) {
				for (int i = 0; i < modules.getChilds().size(); i++) {
					XMLNode node = (XMLNode) modules.getChilds().elementAt(i);
					if ("module".equals(node.getNodeName()) && node.getAttrValue("id") != null)
						installed.add(node.getAttrValue("id").toLowerCase());
				}
			}
		} catch (Exception e) {
		}

		Vector all = new Vector();
		collectModules(getPluginModuleList(), all);
		Vector folders = new Vector();
		for (int i = 0; i < all.size(); i++) {
			XMLNode module = (XMLNode) all.elementAt(i);
			String id = module.getAttrValue("id");
			if (!"true".equals(module.getAttrValue("default"))
					&& (id == null || !installed.contains(id.toLowerCase())))
				continue;
			File folder = getModuleFolder(module);
			if (folder != null && folder.isDirectory() && !folders.contains(folder))
				folders.add(folder);
		}
		return (File[]) folders.toArray(new File[folders.size()]);
	}

	private static void collectModules(XMLNode node, Vector result) {
		if (node.getChilds() == null)
			return;
		for (int i = 0; i < node.getChilds().size(); i++) {
			XMLNode child = (XMLNode) node.getChilds().elementAt(i);
			if ("module".equals(child.getNodeName())) {
				result.add(child);
				collectModules(child, result);
			}
		}
	}

	/**
	 * The folder of a module node (attributes plugin and srcFolder, as getPluginModuleList
	 * gives them). A node with only an id is looked up in the module list. Null when the
	 * module or its folder cannot be found.
	 */
	static File getModuleFolder(XMLNode module) {
		String plugin = module.getAttrValue("plugin");
		String srcFolder = module.getAttrValue("srcFolder");
		if (plugin == null) {
			XMLNode declared = getPluginModuleList().findIgnoreCaseThrowChildNode("module",
					module.getAttrValue("id"));
			if (declared == null)
				return null;
			plugin = declared.getAttrValue("plugin");
			srcFolder = declared.getAttrValue("srcFolder");
		}
		try {
			Bundle bundle = Platform.getBundle(plugin);
			if (bundle == null || srcFolder == null)
				return null;
			URL url = FileLocator.find(bundle, new Path(srcFolder), null);
			if (url == null)
				return null;
			return new File(FileLocator.toFileURL(url).getPath());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Copies the files below srcDir into projectDir/relPath, keeping the sub-folders. A file the
	 * project has is kept. With moduleFiles, the module definition files are not copied.
	 */
	private static void copyFiles(File srcDir, String relPath, File projectDir, boolean moduleFiles)
			throws Exception {
		File[] files = srcDir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			String path = relPath.length() == 0 ? files[i].getName() : relPath + "/" + files[i].getName();
			if (files[i].isDirectory()) {
				copyFiles(files[i], path, projectDir, moduleFiles);
				continue;
			}
			if (moduleFiles && isModuleDefinitionFile(path))
				continue;
			File target = new File(projectDir, path);
			if (!target.exists()) {
				target.getParentFile().mkdirs();
				Files.copy(files[i].toPath(), target.toPath());
			}
		}
	}

	private static boolean isModuleDefinitionFile(String path) {
		for (int i = 0; i < MODULE_DEFINITION_FILES.length; i++) {
			if (MODULE_DEFINITION_FILES[i].equals(path))
				return true;
		}
		return false;
	}

	/**
	 * A module file, read again only when it changed. profile: read as an EditorProfile, else
	 * as an XMLNode. Null when the file is missing or cannot be read.
	 */
	private static Object loadFile(File file, boolean profile) {
		if (!file.isFile())
			return null;
		String key = (profile ? "P:" : "X:") + file.getPath();
		Object[] loaded = (Object[]) loadedFiles.get(key);
		if (loaded != null && ((Long) loaded[0]).longValue() == file.lastModified())
			return loaded[1];
		try {
			XMLLoader loader = new XMLLoader();
			if (profile)
				loader.addObjectMaker(new ProfileObjectMaker());
			else
				loader.addObjectMaker(new XMLElementObjectMaker());
			Object content = loader.loadXMLFile(file.getPath());
			loadedFiles.put(key, new Object[] { Long.valueOf(file.lastModified()), content });
			return content;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * base with the children of the given files added (joined by node name and id, down to
	 * depth levels). base itself when no file adds anything; the merged copy is kept until
	 * base or a file changes.
	 */
	private static XMLNode getMergedNode(String key, XMLNode base, File[] files, int depth,
			String rootName) {
		Vector nodes = new Vector();
		StringBuffer signature = new StringBuffer();
		for (int i = 0; i < files.length; i++) {
			Object node = loadFile(files[i], false);
			if (node instanceof XMLNode) {
				nodes.add(node);
				signature.append(files[i].getPath()).append(':').append(files[i].lastModified()).append(';');
			}
		}
		if (nodes.size() == 0)
			return base;

		Object[] cached = (Object[]) mergedCache.get(key);
		if (cached != null && cached[0] == base && signature.toString().equals(cached[1]))
			return (XMLNode) cached[2];

		XMLNode result = base == null ? new XMLNode(rootName) : (XMLNode) base.clone();
		for (int i = 0; i < nodes.size(); i++) {
			mergeChilds(result, (XMLNode) nodes.elementAt(i), depth);
		}
		mergedCache.put(key, new Object[] { base, signature.toString(), result });
		return result;
	}

	private static void mergeChilds(XMLNode dest, XMLNode src, int depth) {
		if (src.getChilds() == null)
			return;
		for (int i = 0; i < src.getChilds().size(); i++) {
			XMLNode child = (XMLNode) src.getChilds().elementAt(i);
			if (child.getNodeName() == null || child.getNodeName().startsWith("#"))
				continue;
			XMLNode same = dest.findChildNode(child.getNodeName(), child.getAttrValue("id"));
			if (same == null)
				dest.add((XMLNode) child.clone());
			else if (depth > 1)
				mergeChilds(same, child, depth - 1);
		}
	}

	/**
	 * Adds the catalogs and elements of module to result: a catalog result lacks is added as a
	 * copy; into a catalog of the same id only the elements no catalog of result has yet.
	 */
	private static void mergeProfile(EditorProfile result, EditorProfile module) {
		if (result.getTitle() == null)
			result.setTitle(module.getTitle());
		if (result.getRootElementName() == null)
			result.setRootElementName(module.getRootElementName());
		Vector catalogs = module.getCagalogs();
		for (int i = 0; i < catalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog) catalogs.elementAt(i);
			ElementCatalog destCatalog = catalog.getCatalogName() == null ? null
					: result.getElementCatalog(catalog.getCatalogName());
			if (destCatalog == null) {
				destCatalog = (ElementCatalog) catalog.clone();
				// elements the project already defines stay the project's
				Vector elements = new Vector(destCatalog.getElements());
				for (int j = 0; j < elements.size(); j++) {
					Element element = (Element) elements.elementAt(j);
					if (result.getElement(element.getElementName()) != null)
						destCatalog.deleteElement(element);
				}
				result.addElementCatalog(destCatalog);
				continue;
			}
			Vector elements = catalog.getElements();
			for (int j = 0; j < elements.size(); j++) {
				Element element = (Element) elements.elementAt(j);
				if (result.getElement(element.getElementName()) == null)
					destCatalog.add((Element) element.clone());
			}
		}
	}
}
