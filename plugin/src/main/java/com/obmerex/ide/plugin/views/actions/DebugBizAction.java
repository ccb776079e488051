/*
 * Debugs the selected business component file by launching a test class in its own JVM and
 * printing that JVM's output to the IDE console. run loads the saved properties, asks
 * BizDebugWizard for the biz id, operation id, input data and test class, then writes these and
 * the paths back. It then starts DebugBizInfo.defaultTestClass. runJava picks the project's VM or
 * the workspace default, uses the default runtime classpath and polls until the process exits.
 * Every helper rereads the current tree selection, so that selection must stay a file node
 * throughout.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.emp.ide.biz.debug.BizDebugWizard;
import com.obmerex.emp.ide.biz.debug.DebugBizInfo;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Runs a business component in a separate JVM, with settings kept in
 * designFiles/.debug/bizs/biz_run.properties of the selected file's project.
 */
public class DebugBizAction extends Action  {
	private PrjViewPanel prjViewPanel = null;
	/**
	 * Null until getFactoryName first runs. After that it is the project of the currently selected
	 * file.
	 */
	private IProject project;
	public DebugBizAction(PrjViewPanel prjViewPanel){
		setText("调试业务构件");
		this.prjViewPanel = prjViewPanel;
	}
	public void run() {
	try {
			IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
			PrjViewXMLNode node = (PrjViewXMLNode) selection.getFirstElement();
	} catch (Exception ee) {}
	try {
	// getProperties sets project through getFactoryName on every run, and every later
	// step depends on that field.
	Properties properties = getProperties();
	if (properties== null)
	    {
	       MessageDialog.openError(prjViewPanel.getShell(), "错误", "路径配置不正确");
	       return;
	    }
	 // rootPath ends with a separator, like the temp paths below.
	 String rootPath = project.getFolder(IDEContent.getPRJSettings(project).getWebContentPath()).getLocation().toOSString()+"/";
	 // A null result ends run before anything is saved or launched.
	 DebugBizInfo debugInfo = getDebugBizInfo(properties);
	 if (debugInfo == null)
	     return;
	 // The class value saved here is what getDebugBizInfo reads from the file on the next run and
	 // passes to the wizard.
	 properties.setProperty("rootPath", rootPath);
	 properties.setProperty("logSettingFile", getTempPath() + "/logging.xml");
	 properties.setProperty("kcoll", debugInfo.inputDatas);
	 properties.setProperty("class", debugInfo.testClassName);
	 properties.setProperty("factoryName", getFactoryName());
	 saveProerties(properties);
	 // The launched class receives three arguments: the folder that holds biz_run.properties, then
	 // the biz id and the operation id.
	 runJava(DebugBizInfo.defaultTestClass,new String[]{getTempPath(),debugInfo.bizId,debugInfo.opId});
    } catch  (Exception er) {
    	er.printStackTrace();
	}
	}
	private void runJava(String testClassName,String[] args) {
		try {
		IJavaProject javaProject = JavaCore.create(project);
		
		// The project's configured VM is preferred and the workspace default VM is the fallback.
		// Without either, nothing is launched.
		IVMInstall vmInstall = JavaRuntime.getVMInstall(javaProject);
		if (vmInstall == null)
	        vmInstall = JavaRuntime.getDefaultVMInstall();
	    if (vmInstall == null)
	        return;
	    IVMRunner vmRunner = vmInstall.getVMRunner("run");
	    if (vmRunner == null)
	        return;
	    String[] classPath = (String[])null;
	    try {
	        // A CoreException leaves classPath null, which ends the launch without a message.
	        classPath = JavaRuntime.computeDefaultRuntimeClassPath(javaProject);
	    } catch (CoreException e) {
	    }
	    if (classPath == null)
	        return;
	    VMRunnerConfiguration  vmConfig = new 
	        VMRunnerConfiguration(testClassName, classPath);
	    vmConfig.setProgramArguments(args);
		// A bare Launch with no configuration only collects the processes that vmRunner.run
		// creates, so they can be polled below.
		ILaunch launch= new Launch(null, "run", null);
		vmRunner.run(vmConfig, launch, null);		
	    IProcess[] processes = launch.getProcesses();
	    if (processes.length == 0)
	        return;
	    String out;
	    // poll until the launched process has terminated
	    while (true) {
	    	try {
				  // getExitValue throws while the process is still running, and the catch swallows
				  // that. Exit 0 prints the output to the console, and any other exit stops silently.
				  if (processes[0].getExitValue() == 0)
		            {
			             // Only standard output is printed. The error stream is not read.
			             out = processes[0].getStreamsProxy().getOutputStreamMonitor().getContents();
			        	 IDEContent.getConsole().print(out);
		                 break;
		            }
		           else
		                break;
			} catch (Exception e) {
			}
		    // With 500 ms between checks, a process that runs for 2 s is checked about four or
		    // five times. The loop has no timeout, so the calling thread waits until the process
		    // exits.
		    Thread.sleep(500L);
	    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands the selected file and the saved class name to BizDebugWizard. The class name is null
	 * on first use, when the properties file is empty.
	 */
	private DebugBizInfo getDebugBizInfo(Properties properties)
	{
		 IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
		 PrjViewXMLNode node = (PrjViewXMLNode) selection.getFirstElement();
		 IFile bizfile = (IFile)node.obj;
		String testClassName = properties.getProperty("class");
		BizDebugWizard wizard = new BizDebugWizard();
		DebugBizInfo debugInfo = wizard.getDebugBizInfo(bizfile, testClassName);
		return debugInfo;
	}
	/**
	 * Returns IDEContent's group id for the file's absolute location string. As a side effect it
	 * overwrites project with that file's project.
	 */
	private String getFactoryName()
	{
		 IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
		 PrjViewXMLNode node = (PrjViewXMLNode) selection.getFirstElement();
		 IFile bizfile = (IFile)node.obj;
		 project = bizfile.getProject();
		 String factoryName = IDEContent.getGroupId(bizfile.getLocation().toString());
		 return factoryName;
	}
	/**
	 * Creates designFiles/.debug/bizs under the project location on first use. The returned path
	 * ends with a separator.
	 */
	private String getTempPath()
    {
        String path = project.getLocation().toOSString() +"/designFiles/.debug/bizs/";
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        return path;
    }
	
	
	/**
	 * Creates an empty biz_run.properties when it is missing, so a first run loads no keys. Any
	 * failure, including a non-file selection, returns null, which run reports as a path error.
	 */
	private Properties getProperties()
	{
		try {
			getFactoryName();
			Properties properties = new Properties();
			File propertyFile = new File(getTempPath() + "/biz_run.properties");
	        if (!propertyFile.exists())
	        {
	            propertyFile.createNewFile();
	        }
			FileInputStream is = new FileInputStream(propertyFile);
			try {
				properties.load(is);
			} finally {
				is.close();
			}
			return properties;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	 /**
	  * Rewrites the whole file with every key in properties. A failed write is not reported, and
	  * run still goes on to launch the JVM.
	  */
	 private void saveProerties(Properties properties)
	    {
	        try {
	        	String path = getTempPath();
	            File propertyFile = new File(path + "/biz_run.properties");
	            if (!propertyFile.exists())
	            {
	                propertyFile.createNewFile();
	            }
	            FileOutputStream os = new FileOutputStream(propertyFile);
	            properties.save(os, "");
	            os.flush();
	            os.close();
	        } catch (Exception e) {
	        }
	    }
}
