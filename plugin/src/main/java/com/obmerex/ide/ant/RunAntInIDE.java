/*
 * Runs Ant builds inside the IDE through one background worker thread fed by the shared antList
 * queue. run appends an AntObject, starts the worker on the first call and brings the console view
 * forward. The worker polls every 100 ms and takes the head of the queue. For each job it builds a
 * fresh Ant Project whose logger writes to the IDE console and passes in project settings and the
 * job's properties through setParas. It then parses the job's build file, or buildDef/build.xml by
 * default, executes the named or default target and removes the job. Jobs therefore run one at a
 * time, in the order they were added.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Target;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;

/**
 * 执行ant。
 * <p>
 * 调用者创建好ant 所需要的定义，然后调用本类的run方法即可在IDE内执行ant文档。
 */
public class RunAntInIDE {
	private static MessageConsole console = null;

	public static int buildCounter = 0;

	private static Vector antFilePaths = new Vector();
	/**
	 * Shared between callers of run and the worker thread; Vector's methods are synchronized.
	 */
	private static Vector antList = new Vector();

	private static Thread thread = new Thread() {
		public void run() {
			while (true) {
				PrintStream ps = IDEContent.getConsole();

				// Only the head is processed per pass. It is removed in the finally block, so a
				// failed build does not block later jobs.
				if (antList.size() > 0) {
					AntObject antObj = (AntObject) antList.elementAt(0);
					String antmsg = antObj.title;
					if (antmsg != null && antmsg.length() > 0) {
						ps.println(new StringBuffer("\n[").append(antmsg).append("]......").toString());
					}

					Project project = new Project();
					DefaultLogger consoleLogger = new DefaultLogger();
					try {
						consoleLogger.setErrorPrintStream(ps);
						consoleLogger.setOutputPrintStream(ps);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Level 1 is Ant's MSG_WARN, so only errors and warnings reach the console
					// from this logger.
					consoleLogger.setMessageOutputLevel(1);
					project.addBuildListener(consoleLogger);
					if (antObj.getBuildListener() != null)
						project.addBuildListener(antObj.getBuildListener());
					try {
						// Properties are set before parsing so that the build file can refer to
						// them.
						setParas(project, antObj);//向ant project中传递相应参数

						project.fireBuildStarted();
						project.init();

						ProjectHelper helper = ProjectHelper.getProjectHelper();
						Target antTarget = antObj.target == null ? null : project.getTargets().get(antObj.target);

						String antfile = antObj.file;
						if (antfile == null || antfile.length() == 0)
							antfile = ECCIDEPlugin.getDir("/buildDef") + "/build.xml";
						// The base directory is the build file's parent unless the path itself is
						// a directory; for example, ".../buildDef/build.xml" gives ".../buildDef".
						File file = new File(antfile);
						if (!file.isDirectory())
							file = file.getParentFile();

						project.setBaseDir(file);
						helper.parse(project, new File(antfile));
						// A null or empty target name runs the project's default target.
						if (antObj.target == null || antObj.target.length() == 0)
							project.executeTarget(project.getDefaultTarget());
						else{
							
							project.executeTarget(antObj.target);
						}
						project.removeBuildListener(consoleLogger);
						project.fireBuildFinished(null);
					} catch (BuildException e) {
						// Build failures are reported to the listeners. Any other exception is
						// printed to the IDE console.
						project.fireBuildFinished(e);
					} catch (Exception e) {
						e.printStackTrace(ps);
					} finally {
						antList.remove(antObj);
					}
				}
				try {
					sleep(100);
				} catch (Exception e) {
				}
			}
		}
	};

	static boolean flag = true;
	/**
	 * 将ant任务加入执行队列，并激活控制台
	 * @param antObject ant任务定义
	 * @return 总是返回true
	 */
	public static boolean run(AntObject antObject) {
		// The worker thread is started by the first call only.
		if (flag) {
			flag = false;
			thread.start();
		}
		RunAntInIDE.buildCounter = 0;
		antList.add(antObject);
		try {
			IWorkbenchPage page = ECCIDEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewPart gotoPart = page.findView("org.eclipse.ui.console.ConsoleView");
			if (gotoPart != null) {
				String consoleUnable = new IDEProjectSettings(antObject.project).getConsoleUnable();
				// When the project setting consoleUnable is "true" and consoles exist, the console
				// named "EMP IDE Console" is activated and the method returns early.
				if ("true".equals(consoleUnable)) {
					IConsole[] ic = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
					if (ic.length > 0) {
						for (int i = 0; i < ic.length; i++) {
							if (ic[i].getName().equals("EMP IDE Console")) {
								((MessageConsole) ic[i]).activate();
							}
						}
						return true;
					}
				}
			} else {
				try {
					// Opens the console view when it is not already shown; a failure to open it is
					// ignored.
					page.showView("org.eclipse.ui.console.ConsoleView");
				} catch (org.eclipse.ui.PartInitException pie) {
				}
			}
		} catch (Exception e) {

		}

		// The job is already queued before any UI step, so a UI failure still leads here.
		return true;

	}

	/**
	 * Sets projectPath and projectName from the IProject, then xmlEncode and jspEncode from the
	 * project settings; each of these is skipped if reading it fails. Every entry of
	 * antObj.properties is then copied as a string property.
	 */
	private static void setParas(Project prj, AntObject antObj) {
		//需要通过项目可获得的参数
		IProject project = antObj.project;
		if (project != null)
			prj.setProperty("projectPath", project.getLocation().toOSString());
		if (project != null)
			prj.setProperty("projectName", project.getName());
		try {
			prj.setProperty("projectName",project.getName());
		} catch (Exception e2) {}
		
		//		设置xmlencode
		try {
			String xmlEncode = IDEContent.getPRJSettings(project).getXMLEncoding();
			prj.setProperty("xmlEncode", xmlEncode);
		} catch (Exception e) {
		}
		//设置jspencode

		try {
			String jspEncode = IDEContent.getPRJSettings(project).getJSPEncoding();
			prj.setProperty("jspEncode", jspEncode);

		} catch (Exception e) {
		}

		//设置其他参数

		Hashtable properties = antObj.properties;
		Enumeration keys = properties.keys();
		while (keys.hasMoreElements()) {
			java.lang.String key = (java.lang.String) keys.nextElement();

			prj.setProperty(key, (java.lang.String) properties.get(key));
		}
	}
	private static Vector getAntFilePaths() {
		if (antFilePaths != null && antFilePaths.size() > 0)
			return antFilePaths;
		antFilePaths = new Vector();
		return antFilePaths;
	}
}
