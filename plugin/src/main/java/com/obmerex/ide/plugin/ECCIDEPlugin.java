/*
 * Eclipse UI plugin that holds a static shared instance and on start reads its resource bundle,
 * bundle versions and tag prefix preference, runs an Ant target with the version text and shows a
 * splash window. It also collects build problems in a lazily created content and label provider
 * pair: reportProblem and addProblemElement add entries and notify the label provider's listeners,
 * and clearProblemElement empties them. Static helpers locate files inside the plugin bundle
 * (getFile, getDir, saveFile) and create nested workspace folders. Most static helpers go through
 * the shared instance, which is set in the constructor and cleared in stop.
 */
package com.obmerex.ide.plugin;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.plugin.editors.EMPFileChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ECCIDEPlugin extends AbstractUIPlugin
{
    /**
     * Identifier string for this plugin.
     */
    public final static String PLUGIN_ID = "com.obmerex.ide";
    //The shared instance.
    private static ECCIDEPlugin plugin;
    //Resource bundle.
    private ResourceBundle resourceBundle;

    /**
     * Problem list providers, created on first request by getContentProvider and getLabelProvider
     * and shared by all callers.
     */
    private BuilderProblemContentProvider contentProvidor;
    private BuilderProblemTableLabelProvider labelProvidor;

    /**
     * Version strings of this bundle and of the core module bundle; they stay empty if reading
     * either one fails in initialize.
     */
    private String versionId = "";
    private String coreVersionId = "";
    public ECCIDEPlugin()
    {
        super();
        plugin = this;
        new EMPFileChangeListener();
    }
    /**
     * Called from start once the bundle is active. A missing "plugin" resource bundle leaves
     * resourceBundle null, which getResourceString handles by returning keys. If the stored tag
     * prefix is empty, "ctp:" is used and an error entry is added to the problem list. Last, the
     * Ant target runs and the splash window is queued.
     */
    private void initialize()
    {
        try
        {
            resourceBundle = ResourceBundle.getBundle("plugin");
        }
        catch (MissingResourceException x)
        {
            resourceBundle = null;
        }
        try
        {
            versionId = getBundle().getVersion().toString();
            // Both version lookups share one try block, so a failure on the core bundle still
            // keeps versionId if it was read first, while coreVersionId stays empty.
            coreVersionId = Platform.getBundle("com.obmerex.ide.module.core").getVersion().toString();

        }
        catch (Exception ex)
        {
        }

        Preferences preferenceStore = null;
        try
        {
            preferenceStore = getPluginPreferences();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        IDEConstance.tagPrefix = preferenceStore.getString("tagPrefix");
        if(IDEConstance.tagPrefix == null || IDEConstance.tagPrefix.length() == 0)
        {
            String msg = "Preference value of tag lib prefix lost, please reset the preference!";
            IDEConstance.tagPrefix = "ctp:";
            BuildProblemObject obj = new BuildProblemObject(BuildProblemObject.ERROR,
                msg, msg, "e-Channels MCI IDE", "", "");
            addProblemElement(obj);
        }

        startTempletServer();
        showFlashWindow();
    }

    private void startTempletServer()
    {
        // Runs the "Init_EMP_IDE" Ant target with a "str" property holding both versions, e.g.
        // "EMP IDE :1.0.0\nEMP Core:2.0.0".
        AntObject antObj = new AntObject("Init_EMP_IDE", "", null, null);
        antObj.setProperty("str", new StringBuffer("EMP IDE :").append(versionId)
            .append("\nEMP Core:").append(coreVersionId).toString());
        RunAntInIDE.run(antObj);
    }
    /**
     * Uses the calling thread's display, or the default display when called off the UI thread. The
     * window is built in asyncExec because SWT widgets must be created on the display thread, and
     * showWindow then runs its own event loop there until the splash closes.
     */
    public void showFlashWindow()
    {
        Display display = Display.getCurrent();
        if (display == null)
            display = Display.getDefault();
        final Display dis = display;

        display.asyncExec(new Runnable() {
             public void run() {
                 Shell shell = new Shell(dis, SWT.NULL);
                 shell.setLayout(new FillLayout());
                 FlashWindow window = new FlashWindow(shell,  SWT.NULL, versionId, coreVersionId);
                 window.showWindow();
             }
         });
    }
    /**
     * Returns the shared instance.
     */
    public static ECCIDEPlugin getDefault()
    {
        return plugin;
    }
    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     */
    public static String getResourceString(String key)
    {
        ResourceBundle bundle = ECCIDEPlugin.getDefault().getResourceBundle();
        try
        {
            return (bundle != null) ? bundle.getString(key) : key;
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
    /**
     * Returns the plugin's resource bundle,
     */
    public ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }

    /**
     * Resolves s relative to the plugin bundle; returns null when the entry is not found or cannot
     * be opened. The caller owns and must close the returned stream.
     */
    public static InputStream getFile(String s)
    {
        try
        {
            URL url = plugin.find(new Path(s));
            if (url == null)
                return null;
            return url.openStream();
        }
        catch(IOException ioexception)
        {
            return null;
        }
    }

    /**
     * Writes content to fileName under the plugin's root directory as given by getDir("/"), so
     * fileName is appended directly with no separator added. Any exception is caught and ignored.
     */
    public static void saveFile(String fileName, String content)
    {
        try
        {
            String fullPathName = new StringBuffer(String.valueOf(getDir("/")))
                .append(fileName).toString();
            FileWriter fw = new FileWriter(fullPathName);
            try
            {
                fw.write(content);
            }
            finally
            {
                fw.close();
            }
        }
        catch(IOException ioexception)
        {
        }catch(Exception ex){}
    }

    /**
     * Refreshes both IDEContent and IDEProfile for the project, in that order.
     */
    public void refreshSettings(IProject prj)
    {
        IDEContent.refreshSettings(prj);
        IDEProfile.refreshSettings(prj);
    }

    /**
     * The detail text is the full stack trace of e when one is given, otherwise just msg; prj must
     * be non-null because its name labels the entry.
     */
    public void reportProblem(int type, String msg, String location, Exception e,
        IProject prj, String fileName)
    {
        String detailMsg = msg;
        if(e != null)
        {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(bo));
            detailMsg = new String(bo.toByteArray());
        }
        BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg, prj.getName(),
            location, fileName);
        getDefault().addProblemElement(obj);
    }

    public ITableLabelProvider getLabelProvider()
    {
        if(labelProvidor == null)
            labelProvidor = new BuilderProblemTableLabelProvider();
        return labelProvidor;
    }

    public IStructuredContentProvider getContentProvider()
    {
        if(contentProvidor == null)
            contentProvidor = new BuilderProblemContentProvider();
        return contentProvidor;
    }

    /**
     * Registers default preference values that are used whenever a key has no stored value.
     */
    public void initializeDefaultPluginPreferences()
    {
        Preferences store = getPluginPreferences();

        store.setDefault("autoBuild", true);
        store.setDefault("buildStateMachineAsOperation", false);

        store.setDefault("setXMLEncodingNamually", true);
        String encoding = "GB2312";
        store.setDefault("xmlEncoding", encoding);

        store.setDefault("usingIDELayout", false);
        store.setDefault("contentDIVID", "content");

        store.setDefault("buildJspWithTaglib", false);
        store.setDefault("tagPrefix", "ctp:");

        store.setDefault("unused", "unused!");
    }
    /**
     * Builds a readable dump of the current preferences. At most one error line is added: a
     * missing tag prefix when taglib building is on, or else a missing XML encoding when manual
     * encoding is on. For example, with both flags on and both values empty, only the first error
     * line appears.
     */
    public String getPreferenceString()
    {
        StringBuffer buffer = new StringBuffer();
        Preferences store = getPluginPreferences();

        String tagPrefix = store.getString("tagPrefix");
        String xmlEncoding = store.getString("xmlEncoding");

        boolean haveError = false;

        if(store.getBoolean("buildJspWithTaglib") && (tagPrefix == null || tagPrefix.length() == 0))
        {
            buffer.append("Error, preference store not set or lost please reset it!\n");
            haveError = true;
        }

        if(store.getBoolean("setXMLEncodingNamually") && (!haveError) && (xmlEncoding==null || xmlEncoding.length()==0))
        {
            buffer.append("Error, preference store not set or lost please reset it!\n");
        }

        buffer.append("\nIDESettings:");
        buffer.append("\n Auto Build: ");
        buffer.append(store.getBoolean("autoBuild"));


        buffer.append("\n Manual set encoding: ");
        buffer.append(store.getBoolean("setXMLEncodingNamually"));
        buffer.append("\n XML encoding: ");
        buffer.append(xmlEncoding);
        buffer.append("\n Use IDE layout: ");
        buffer.append(store.getBoolean("usingIDELayout"));
        buffer.append("\n Content ID: ");
        buffer.append(store.getString("contentDIVID"));
        buffer.append("\n Build JSP with tagLib: ");
        buffer.append(store.getBoolean("buildJspWithTaglib"));
        buffer.append("\n Tag prefix: ");
        buffer.append(tagPrefix);

        return buffer.toString();
    }

    /**
     * Does nothing for a provider that has not yet been created by its getter. Firing the event
     * makes viewers using the label provider refresh their labels.
     */
    public void addProblemElement(Object obj)
    {
        if(contentProvidor != null)
            contentProvidor.addElement(obj);
        if(labelProvidor != null)
        {
            LabelProviderChangedEvent event = new LabelProviderChangedEvent(labelProvidor);
            labelProvidor.fireLabelProviderChanged(event);
        }
    }
    public void clearProblemElement()
    {
        if(contentProvidor != null)
            contentProvidor.clearElement();
        if(labelProvidor != null)
        {
            LabelProviderChangedEvent event = new LabelProviderChangedEvent(labelProvidor);
            labelProvidor.fireLabelProviderChanged(event);
        }
    }

    /**
     * Returns the absolute local path of s inside the plugin bundle, or null on failure. When the
     * bundle has no such entry, it falls back to the bundle location from one character before its
     * first colon, e.g. "base@C:/dir/" becomes "C:/dir/" with s appended. A location without a
     * colon, or one with a colon at index 0, gives null.
     */
    public static String getDir(String s)
    {
        try
        {
            IPath path = new Path(s);
            URL resolvedURL = Platform.find(getDefault().getBundle(), path);
            if (resolvedURL != null) {
                URL realURL = Platform.asLocalURL(resolvedURL);
                File file = new File(realURL.getPath());
                return file.getAbsolutePath();
            } else {
                String installPath = getDefault().getBundle().getLocation();
                int idx = installPath.indexOf(':');
                if(idx == -1)
                    return null;
                installPath = installPath.substring(idx - 1);
                return new StringBuffer(String.valueOf(installPath)).append(s).toString();
            }
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Creates each missing folder along folderName under rootFolder of the project that owns
     * container, returning silently if container does not resolve to an existing container.
     * Backslashes count as separators and one leading slash is skipped, so "\a\b\c" creates a, a/b
     * and a/b/c where they do not yet exist.
     */
    public static void createFolders(String container, String rootFolder, String folderName) throws Exception
    {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource resource = root.findMember(new Path(container));
        if (resource == null || !resource.exists()
        || !(resource instanceof IContainer))
            return;

        if(rootFolder == null)
            rootFolder = "/";

        // Folders are created relative to the project root, not relative to the container path
        // itself.
        IFolder pFolder = resource.getProject().getFolder(rootFolder);
        folderName = folderName.replace('\\', '/');
        int offset = 0;
        if(folderName.startsWith("/"))
            offset = 1;
        int idx;
        while((idx = folderName.indexOf('/', offset)) != -1)
        {
            String aFolderName = folderName.substring(offset, idx);
            IFolder aFolder = pFolder.getFolder(aFolderName);
            if(!aFolder.exists())
            {
                aFolder.create(true, true, null);
            }
            offset = idx + 1;
            pFolder = aFolder;
        }
        // The last segment after the final slash is created outside the loop, since the loop only
        // handles segments that end in a slash.
        String aFolderName = folderName.substring(offset);
        IFolder aFolder = pFolder.getFolder(aFolderName);
        if(!aFolder.exists())
        {
            aFolder.create(true, true, null);
        }
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Initialization runs after super.start so that the bundle and its preference store are
        // available.
        initialize();
    }

    public void stop(BundleContext context) throws Exception {
        // The shared instance is cleared before the superclass stops, so static helpers called
        // after this point find no instance.
        plugin = null;
        super.stop(context);
    }
}
