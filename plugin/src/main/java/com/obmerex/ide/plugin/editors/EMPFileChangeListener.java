/*
 * Watches workspace changes after they are applied and runs an Ant deployment build for recently
 * modified files under a designFiles path, in projects with auto-compile on. The constructor
 * registers the listener, resourceChanged walks the delta through visit, and visit asks isIDEFile
 * whether, and which, file to build. The static ModuleUtility.addingmodule flag is set before a
 * build and cleared when the build finishes or fails to start, so changes seen meanwhile are
 * ignored. lastfile and lasttime skip a second build of the same file within one second.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.module.ModuleUtility;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;

@SuppressWarnings("restriction")
public class EMPFileChangeListener implements IResourceChangeListener,IResourceDeltaVisitor {

	private IFile lastfile = null;

	private long lasttime = 0;

	/**
	 * A change to any of these business group files builds the sibling nodeSettings.xml instead,
	 * when one exists.
	 */
	private String[] bizgrpfiles = { "formats.xml", "nodeSettings.xml",
			"serverFlow.xml", "services.xml", "settings.xml" };

	public EMPFileChangeListener() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
				IResourceChangeEvent.POST_CHANGE);
	}

	public void resourceChanged(IResourceChangeEvent event) {
		try {
			event.getDelta().accept(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true to keep descending past folders and skipped files, and false once a build has
	 * been started for a file.
	 */
	public boolean visit(IResourceDelta delta) {

		IResource res = delta.getResource();
		if (!(res instanceof IFile)) 
			return true;

		IFile file = (IFile) res;
		file = this.isIDEFile(file);

		if (file == null)
			return true;

		String fileName = file.getProjectRelativePath().toOSString();

		IProject project = file.getProject();

		if (delta.getMarkerDeltas().length != 0) {
		}

		ModuleUtility.addingmodule = true;
		try {
			AntObject antObject2 = new AntObject("buildfile", "部署"
					+ file.getName(), project, new BuildListener() {

				public void buildFinished(BuildEvent event) {

					try {
						// The flag is cleared only when Ant reports the build finished, so changes
						// seen while it runs start no further builds.
						ModuleUtility.addingmodule = false;
					} catch (Exception e) {
					}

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

			});
			antObject2.setProperty("groupId", IDEContent.getGroupId(fileName));
			antObject2.setProperty("srcFile", fileName);

			// Recorded before the build runs, so a delta arriving right after still sees this file
			// as just built.
			lastfile = file;
			lasttime = System.currentTimeMillis();

			RunAntInIDE.run(antObject2);

		} catch (Exception e) {
			ModuleUtility.addingmodule = false;
		}

		return false;
	}

	private IFile isIDEFile(IFile file) {

		if (ModuleUtility.addingmodule)
			return null;

		IProject project = file.getProject();

		String fileName = file.getProjectRelativePath().toOSString();

		if(fileName.indexOf("designFiles") == -1)
			return null;
		
		String autoCompile = IDEContent.getPRJSettings(project).getAutoCompile();

		if (!"true".equalsIgnoreCase(autoCompile))
			return null;

		// Skips files whose local timestamp is more than 100000 ms (100 seconds) old.
		if ((System.currentTimeMillis() - file.getLocalTimeStamp()) > 100000)
			return null;

		if (lastfile != null && file.equals(lastfile)
				&& (System.currentTimeMillis() - lasttime) < (1000))
			return null;

		String name = file.getName();

		// business group files are built through their nodeSettings.xml
		for (int i = 0; i < bizgrpfiles.length; i++) {
			String temp = bizgrpfiles[i];
			if (temp.equals(name)) {
				// For example, a change to services.xml in a folder that holds nodeSettings.xml
				// returns that nodeSettings.xml; otherwise the file falls through to isDesignFile.
				if (file.getParent().findMember("nodeSettings.xml") != null
						&& file.getParent().findMember("nodeSettings.xml").exists())
					return (IFile) file.getParent().findMember(
							"nodeSettings.xml");
			}

		}

		if (!this.isDesignFile(file))
			return null;

		return file;
	}

	private boolean isDesignFile(IFile file) {
		String[] designFiles = { ".debug", ".doc" };
		for (int i = 0; i < designFiles.length; i++) {
			// The substring may appear anywhere in the absolute path, so a folder named .debug
			// also excludes every file inside it.
			if (file.getLocation().toOSString().indexOf(designFiles[i]) != -1)
				return false;

		}

		return true;
	}

}
