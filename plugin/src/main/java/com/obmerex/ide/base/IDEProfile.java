/*
 * Loads, caches and saves editor profiles, the element catalogs that describe what an editor may
 * contain. getEditorProfile picks one of three sources by profile type. The workflow type is built
 * fresh from studio.properties on every call. Seven types are read from XML under the project's
 * location and cached per project, and the rest are read from the plugin directory and cached once
 * for all projects. Each cached profile object is a key in mapTimeStamp and mapFile, which hold
 * its source file and that file's modification stamp at load, and a cache hit needs both entries
 * and an unchanged stamp.
 */
package com.obmerex.ide.base;

import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class IDEProfile
{
  /**
   * Maps each project to an array of its profiles indexed by profile type; the array is created on
   * first request and lives until refreshSettings drops it.
   */
  private static Hashtable ProjectProfiles = new Hashtable();
  /**
   * Profiles read from the plugin directory, indexed by profile type and shared by every project.
   */
  private static Object[] commonProfiles = new Object[IDEConstance.MAXPROFILES];
  /**
   * Both maps are keyed by the profile object itself and serve the per-project and common caches
   * alike.
   */
  private static HashMap mapFile = new HashMap();
  private static HashMap mapTimeStamp = new HashMap();

  /**
   * Returns the profile of the given type for the project, or null when none could be loaded.
   * profileType must be an index below MAXPROFILES, or the array access throws; load failures are
   * reported through reportProblem, not thrown.
   */
  public static EditorProfile getEditorProfile(IProject project, int profileType)
    throws Exception
  {
    if (profileType == IDEConstance.WF_PRF) {
      // Not cached: each call reads studio.properties and builds a new profile.
      return getWFProfile(project);
    }
    // These profile types are loaded per project; all others are shared from the plugin directory
    if ((profileType == IDEConstance.SRV_FLOW_PRF) || (profileType == IDEConstance.SRV_SVC_PRF) || (profileType == IDEConstance.CLT_FLOW_PRF) || (profileType == IDEConstance.CLT_SVC_PRF) || (profileType == IDEConstance.REFERENCE_PRF) || (profileType == IDEConstance.INTERFACE_PRF) || (profileType == IDEConstance.VISUAL_JSP_PRF))
    {
      Object[] profiles = (Object[])ProjectProfiles.get(project);
      if (profiles == null) {
        profiles = new Object[IDEConstance.MAXPROFILES];
        ProjectProfiles.put(project, profiles);
      }
      // A cache hit needs a recorded stamp and file that still match. If either entry is missing,
      // the unboxing or call throws, the empty catch swallows it, and the code falls through to
      // reload.
      if (profiles[profileType] != null) {
        try {
          EditorProfile result = (EditorProfile)profiles[profileType];
          long timeStamp = ((Long)mapTimeStamp.get(result)).longValue();
          IFile file = (IFile)mapFile.get(result);
          if (file.getModificationStamp() == timeStamp) {
            // The root path is set again on every return, since the same instance is handed out on
            // each call.
            result.setProjectRootPath(project.getLocation().toString());
            return result;
          }
        } catch (Exception e) {
        }
      }
      // Path on disk is the project's location followed by the profile name; the workspace handle
      // below names the same file relative to the project so its modification stamp can be read.
      String profileFileName = new StringBuffer().append(project.getLocation()).append(IDEConstance.getProfileName(profileType)).toString();

      IFile file = project.getFile(IDEConstance.getProfileName(profileType));
      if (profileFileName != null) {
        try {
          XMLLoader xmlLoader = new XMLLoader();
          xmlLoader.addObjectMaker(new ProfileObjectMaker());
          // The cache slot is replaced only after this parse succeeds; on failure the previous
          // profile, stale or null, stays in place and is returned below.
          EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile(profileFileName);
          // The replaced profile's entries are removed first so the maps don't keep the old object
          // reachable.
          mapTimeStamp.remove(profiles[profileType]);
          mapFile.remove(profiles[profileType]);
          profiles[profileType] = profile;
          if (file != null) {
            mapTimeStamp.put(profile, new Long(file.getModificationStamp()));
            mapFile.put(profile, file);
          }
          profile.setProjectRootPath(project.getLocation().toString());
        }
        catch (Exception e) {
          reportProblem(BuildProblemObject.ERROR, "internal error, unhandled exception", "", e, project, IDEConstance.getProfileName(profileType));
        }
      }
      if (profiles[profileType] == null) {
        return null;
      }
      ((EditorProfile)profiles[profileType]).setProjectRootPath(project.getLocation().toString());
      return (EditorProfile)profiles[profileType];
    }
    // Common profiles get the same stamp check, but one instance serves every project, so its root
    // path is that of the last project that asked for it.
    if (commonProfiles[profileType] != null) {
      try {
        EditorProfile result = (EditorProfile)commonProfiles[profileType];
        long timeStamp = ((Long)mapTimeStamp.get(result)).longValue();
        IFile file = (IFile)mapFile.get(result);
        if (file.getModificationStamp() == timeStamp) {
          result.setProjectRootPath(project.getLocation().toString());
          return result;
        }
      } catch (Exception e) {
      }
    }
    // Read from the plugin's own directory rather than from the project.
    String fileName = new StringBuffer().append(ECCIDEPlugin.getDir("/")).append(IDEConstance.getProfileName(profileType)).toString();

    IFile file = project.getFile(fileName);
    try
    {
      XMLLoader xmlLoader = new XMLLoader();
      xmlLoader.addObjectMaker(new ProfileObjectMaker());
      EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
      mapTimeStamp.remove(commonProfiles[profileType]);
      mapFile.remove(commonProfiles[profileType]);
      // The profile is cached before its stamp is recorded, so if recording fails it has no map
      // entries, and the next call's check fails and reloads it.
      commonProfiles[profileType] = profile;
      mapTimeStamp.put(profile, new Long(file.getModificationStamp()));
      mapFile.put(profile, file);
    } catch (Exception e) {
      reportProblem(BuildProblemObject.ERROR, "internal error, unhandled exception", "", e, project, IDEConstance.getProfileName(profileType));
    }

    if (commonProfiles[profileType] == null) {
      return null;
    }
    ((EditorProfile)commonProfiles[profileType]).setProjectRootPath(project.getLocation().toString());
    return (EditorProfile)commonProfiles[profileType];
  }

  /**
   * Writes the cached per-project profile of this type back to its file. Nothing happens when no
   * profile of that type is cached, so a profile never loaded is never written. FileWriter uses
   * the platform default encoding, and any failure is printed and reported, not thrown.
   */
  public static void saveEditorProfile(IProject project, int profileType) {
    Object[] profiles = (Object[])ProjectProfiles.get(project);
    if ((profiles == null) || (profiles[profileType] == null)) {
      return;
    }
    try {
      String profileFileName = new StringBuffer().append(project.getLocation()).append(IDEConstance.getProfileName(profileType)).toString();
      EditorProfile profile = (EditorProfile)profiles[profileType];
      StringBuffer strBuf = new StringBuffer();
      // The whole document is serialized into memory before the file is opened, so a serialization
      // error leaves the existing file untouched.
      profile.toXMLString(strBuf);
      FileWriter fw = new FileWriter(profileFileName);
      try {
        fw.write(strBuf.toString());
      } finally {
        fw.close();
      }
      try {
        IFile file = project.getFile(IDEConstance.getProfileName(profileType));

        // The stamp is taken before the refresh below, so the next getEditorProfile reads the saved
        // file again and a caller's working copy (EMPPrjEditor's clone) does not stay the shared one.
        mapTimeStamp.put(profile, new Long(file.getModificationStamp()));
        mapFile.put(profile, file);
      }
      catch (Exception e) {
      }
      // The file was written through java.io rather than the workspace API, so the folder is
      // refreshed from disk for the workspace to see the change.
      IFolder folder = project.getFolder("designFiles/commons");
      folder.refreshLocal(IResource.DEPTH_INFINITE, null);
    }
    catch (Exception e) {
      e.printStackTrace();
      reportProblem(BuildProblemObject.ERROR, "internal error, unhandled exception", "", e, project, IDEConstance.getProfileName(profileType));
    }
  }

  /**
   * Replaces the cached per-project profile with the given one and writes it out. Like the
   * two-argument form, it does nothing unless a profile of that type is already cached for the
   * project.
   */
  public static void saveEditorProfile(IProject project, int profileType, EditorProfile profile)
  {
    Object[] profiles = (Object[])ProjectProfiles.get(project);
    if ((profiles == null) || (profiles[profileType] == null)) {
      return;
    }
    // The old instance's stamp and file entries are dropped; the new one gets its own inside
    // saveEditorProfile.
    mapTimeStamp.remove(profiles[profileType]);
    mapFile.remove(profiles[profileType]);
    profiles[profileType] = profile;
    saveEditorProfile(project, profileType);
  }

  /**
   * Adds a build problem to the plugin's problem list. The detail text is the full stack trace of
   * e when given, otherwise the message itself; location and fileName pass through unchanged.
   */
  public static void reportProblem(int type, String msg, String location, Exception e, IProject project, String fileName)
  {
    String detailMsg = msg;
    if (e != null) {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(bo));
      detailMsg = new String(bo.toByteArray());
    }
    BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg, project.getName(), location, fileName);
    ECCIDEPlugin.getDefault().addProblemElement(obj);
  }

  /**
   * Drops every cached profile, per-project and common, so each type is parsed again on its next
   * request.
   */
  public static void refreshSettings()
  {
    // The timestamp and file maps are cleared along with the dropped profiles.
    mapTimeStamp.clear();
    mapFile.clear();
    ProjectProfiles = new Hashtable();
    commonProfiles = new Object[IDEConstance.MAXPROFILES];
  }

  /**
   * Drops one project's profiles and the common ones, with their map entries; other projects keep
   * their cached profiles.
   */
  public static void refreshSettings(IProject project)
  {
    Object[] profiles = (Object[])ProjectProfiles.get(project);
    if (profiles != null) ProjectProfiles.remove(project);
    if (profiles != null) forgetProfiles(profiles);
    forgetProfiles(commonProfiles);
    commonProfiles = new Object[IDEConstance.MAXPROFILES];
  }

  /**
   * Removes entries for every slot, empty ones included, which HashMap accepts as a null key.
   */
  private static void forgetProfiles(Object[] profiles)
  {
    for (int i = 0; i < profiles.length; i++) {
      mapTimeStamp.remove(profiles[i]);
      mapFile.remove(profiles[i]);
    }
  }

  /**
   * Builds the workflow profile from designFiles/commons/studio.properties: a root catalog holding
   * the EMPWF flow element, seven node elements and a transition element. Returns null after
   * printing the trace if the file can't be read or any attribute count is missing or not a
   * number.
   */
  private static EditorProfile getWFProfile(IProject project)
  {
    IFile file = project.getFile("/designFiles/commons/studio.properties");
    Properties property = new Properties();
    try {
      InputStream in = file.getContents();
      try {
        property.load(in);
      } finally {
        in.close();
      }
      EditorProfile profile = new EditorProfile();
      ElementCatalog cata = new ElementCatalog();
      cata.setCatalogName("root");
      profile.addElementCatalog(cata);
      Element flow = new Element();
      flow.setElementName("EMPWF");
      readWFProfileAttr("Flow", property, flow);
      flow.setIconName("/icons/flow/EMPWF.gif");
      cata.addElement(flow);
      // Node names and display labels are paired by index, so both arrays must keep the same
      // length and order; each name also picks its icon file.
      String[] nodenames = { "startnode", "endnode", "activenode", "autonode", "exceptionnode", "wholeautonode", "repairnode" };

      String[] nodedescs = { "开始节点", "结束节点", "活动节点", "自动节点", "异常节点", "全局自动节点", "补偿节点" };

      for (int w = 0; w < nodenames.length; w++) {
        Element node = new Element();
        node.setElementName(nodenames[w]);
        node.setLabel(nodedescs[w]);
        readWFProfileAttr("Node", property, node);
        cata.addElement(node);
        node.setIconName(new StringBuffer().append("/icons/flow/").append(nodenames[w]).append(".gif").toString());
        node.setWrapperClassType("com.obmerex.ide.workflow.WFElementWrapper");
        ElementChild child = new ElementChild();
        child.setAllowCount("*");
        child.setChildElementId(nodenames[w]);
        // Each node type becomes an allowed child of the flow with no limit on its count; the
        // transition is not made a child.
        flow.addChild(child);
      }
      Element node = new Element();
      node.setElementName("transition");
      readWFProfileAttr("Route", property, node);
      node.setIconName("/icons/flow/transition.gif");
      node.setWrapperClassType("com.obmerex.ide.editor.visualflow.TransitionWrapper");
      cata.addElement(node);
      return profile;
    }
    catch (Exception e) {
      e.printStackTrace();
    }return null;
  }

  /**
   * Adds one attribute to node for each index from 1 to the count in name.properties, reading
   * name.keyN, name.nameN, name.listN, name.typeN and name.requiredN. With Node.properties=2 it
   * reads Node.key1, Node.name1, then Node.key2 and so on. A missing or non-numeric count throws
   * NumberFormatException to the caller.
   */
  private static void readWFProfileAttr(String name, Properties property, Element node)
  {
    int flowSize = new Integer(property.getProperty(new StringBuffer().append(name).append(".properties").toString())).intValue();

    for (int i = 0; i < flowSize; i++) {
      ElementAttribute attr = new ElementAttribute();

      String id = property.getProperty(new StringBuffer().append(name).append(".key").append(i + 1).toString());
      attr.setAttrID(id);
      String attrname = property.getProperty(new StringBuffer().append(name).append(".name").append(i + 1).toString());
      try
      {
        // Properties.load reads the stream as ISO-8859-1, so the raw bytes are recovered and
        // decoded again as GBK. A missing name makes getBytes throw; the catch ignores it and the
        // name stays null.
        attrname = new String(attrname.getBytes("ISO-8859-1"), "GBK");
      }
      catch (Exception e) {
      }
      attr.setAttrName(attrname);
      String valueList = property.getProperty(new StringBuffer().append(name).append(".list").append(i + 1).toString());
      // The value list is optional; any failure while converting it leaves the attribute without
      // one.
      if (valueList != null) {
        try {
          if (!valueList.endsWith(";")) {
            valueList = new StringBuffer().append(valueList).append(";").toString();
          }
          valueList = new String(valueList.getBytes("ISO-8859-1"), "GBK");

          // Entries are written as "key.value"; turn every '.' into '='
          while (valueList.indexOf(".") != -1) {
            // 1.Yes;2.No first gains a trailing semicolon, then becomes 1=Yes;2=No; and a dot
            // inside a value is replaced too.
            valueList = new StringBuffer().append(valueList.substring(0, valueList.indexOf("."))).append("=").append(valueList.substring(valueList.indexOf(".") + 1)).toString();
          }

          attr.setValueListStr(valueList);
        } catch (Exception e) {
        }
      }
      String editorType = property.getProperty(new StringBuffer().append(name).append(".type").append(i + 1).toString());
      // Editor type 5 selects a multi-line text editor; any other value keeps the default editor.
      if ("5".equals(editorType)) {
        attr.setAttrEditorClass("com.obmerex.ide.editor.TextAreaPropertyEditor");
      }

      String required = property.getProperty(new StringBuffer().append(name).append(".required").append(i + 1).toString());
      // Only the value 1 marks the attribute as required.
      if ("1".equals(required)) {
        attr.setMustSet(true);
      }
      node.addAttribute(attr);
    }
  }
}
