/*
 * Builds three model types from their source files into a folder per group under destPath. For
 * "mvc" files it creates an "actions" subfolder and parses the file into an XMLNode. If the root
 * has a "builder" attribute, that class is instantiated as an EMPBuilder, which writes
 * "<name>.xml"; otherwise MVCBuilder builds the model. "grd" and "uif" files go to GRDBuilder and
 * UIFBuilder, which write straight into the group folder. Each builder gets this task as its
 * problem reporter and an absolute output path. After each build, the counter is incremented, a
 * console line is printed and the folder is refreshed.
 */
package com.obmerex.ide.ant;

import com.obmerex.emp.ide.builder.EMPBuilder;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.GRDBuilder;
import com.obmerex.ide.builder.MVCBuilder;
import com.obmerex.ide.builder.UIFBuilder;
import com.obmerex.ide.classloader.DynamicClassLoader;
import com.obmerex.ide.editor.XMLNode;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * <p>
 * Description: build mvc
 * </p>
 */

public class BuildMVCTask extends BuildTask {
	/**
	 * Extensions are compared case-sensitively. A file's extension can equal at most one of these,
	 * so at most one of the three blocks in compile runs.
	 */
	public static String compileType = "mvc";
	public static String GRDTYPE = "grd";
	public static String UIFTYPE = "uif";

	/**
	 * @param file
	 *            IFile
	 */
	protected void compile(IFile file) {
		if (compileType.equals(file.getFileExtension())) {
			String groupId = IDEContent.getGroupId(file.getFullPath()
					.toOSString());
			// Project-relative at this point. Below, it becomes the absolute filesystem path of
			// the actions folder.
			String outputFolder = this.destPath + "/" + groupId;
			IFolder folder = null;
			//define mvc folder
			try {
				folder = this.getEclipseProject().getFolder(outputFolder);
				BuildTask.makeFolder(getEclipseProject(), outputFolder);
				if (!folder.exists())
					folder.create(true, true, null);
				//define actions folder
				folder = this.getEclipseProject().getFolder(
						outputFolder + "/actions");
				if (!folder.exists())
					folder.create(true, true, null);
				// If any step in this try fails, the exception is swallowed and outputFolder keeps
				// its relative value.
				outputFolder = folder.getLocation().toOSString();
			} catch (Exception e) {
			}
			// load content
			XMLNode curNode = this.loadXMLContent(file.getLocation()
					.toOSString());
			//judge whether it is emp model
			if (curNode.getAttrValue("builder") != null) {
				// The "builder" attribute holds the name of an EMPBuilder class.
				try {
					String mvcId = file.getName();
					// Drops the last "." plus the extension. For example,
					// "order.mvc" gives "order".
					mvcId = mvcId.substring(0, mvcId.lastIndexOf("."));
					String className = curNode.getAttrValue("builder");
					EMPBuilder builder = null;
					// The class is first loaded with this plugin's class loader, and then from the
					// project via DynamicClassLoader. Class.forName(...).newInstance() needs a
					// public no-argument constructor.
					try {
						builder = (EMPBuilder) Class.forName(className)
								.newInstance();
					} catch (Exception ex) {
						builder = (EMPBuilder) DynamicClassLoader
								.loadDynamicObject(this.getEclipseProject(),
										className);
					}
					String fileName = file.getName();
					fileName = fileName.substring(0, fileName.lastIndexOf("."));
					// Example: "order.mvc" is written to "<actions folder>/order.xml", and mvcId
					// is "order".
					outputFolder += "/" + fileName + ".xml";
					builder.saveXMLFile(this.getEclipseProject(), outputFolder,
							curNode, mvcId);
				} catch (Exception ex) {
					ex.printStackTrace();
					// The failure propagates out of compile as a BuildException.
					throw new BuildException(ex);
				}
			} else {
				// Unlike the EMP path, this builder gets the actions folder itself as its output
				// path and reads the source file on its own.
				MVCBuilder builder = MVCBuilder.getInstance(this
						.getEclipseProject());
				builder.setProblemReporter(this);
				builder.setOutputPath(outputFolder);
				builder.buildMVCModel(file.getLocation().toOSString());
			}
			// Not reached when the EMP builder failed: that file is neither counted nor reported as built.
			RunAntInIDE.buildCounter++;
			// The build counts as successful without any result being checked.
			toConsole("\"" + file.getFullPath().toOSString() + "\" is build.");
			try {
				// In the mvc block, folder refers to the actions folder, not the group folder.
				folder.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
			}
		}

		// GRD output goes directly into the group folder. There is no actions subfolder.
		if(GRDTYPE.equals(file.getFileExtension())){

			String groupId = IDEContent.getGroupId(file.getFullPath().toOSString());
			GRDBuilder builder = GRDBuilder.getInstance(
					this.getEclipseProject());
			builder.setProblemReporter(this);
			String outputFolder = this.destPath + "/" + groupId;
			//define output folder
			IFolder folder = null;
			try {
				folder = this.getEclipseProject().getFolder(outputFolder);
				BuildTask.makeFolder(getEclipseProject(), outputFolder);
				if (!folder.exists())
					folder.create(true, true, null);
				folder = this.getEclipseProject().getFolder(
						outputFolder);
				if (!folder.exists())
					folder.create(true, true, null);
				// The absolute location is what the builder receives. If the try fails, the
				// relative path is passed on instead.
				outputFolder = folder.getLocation().toOSString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			builder.setOutputPath(outputFolder);
			builder.buildGRDModel(file.getLocation().toOSString());
			RunAntInIDE.buildCounter++;
			toConsole("\"" + file.getFullPath().toOSString() + "\" is build.");
			try {
				folder.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
			}
		}

		// Follows the GRD block exactly, except that UIFBuilder is used.
		if(UIFTYPE.equals(file.getFileExtension())){
			String groupId = IDEContent.getGroupId(file.getFullPath().toOSString());
			UIFBuilder builder = UIFBuilder.getInstance(
					this.getEclipseProject());
			builder.setProblemReporter(this);
			String outputFolder = this.destPath + "/" + groupId;
			//define output folder
			IFolder folder = null;
			try {
				folder = this.getEclipseProject().getFolder(outputFolder);
				BuildTask.makeFolder(getEclipseProject(), outputFolder);
				if (!folder.exists())
					folder.create(true, true, null);
				folder = this.getEclipseProject().getFolder(
						outputFolder);
				if (!folder.exists())
					folder.create(true, true, null);
				outputFolder = folder.getLocation().toOSString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			builder.setOutputPath(outputFolder);
			builder.buildUIFModel(file.getLocation().toOSString());
			RunAntInIDE.buildCounter++;
			toConsole("\"" + file.getFullPath().toOSString() + "\" is build.");
			try {
				folder.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
			}
		}

	}
}
