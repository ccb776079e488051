/*
 * Runs a test program for a business rule selected in the project tree and copies its output to
 * the IDE console. run first asks getDebugRuleInfo for the selected rule file, which also stores
 * that file's project in the project field. runJava and getRulePath both read that field, so that
 * call must come first. runJava resolves the project's JVM and runtime class path and launches the
 * test class in run mode. It passes the rule file path, rule set id, rule id and temp path as
 * arguments, then polls the process until it exits. Any failure either prints a stack trace or
 * ends the run with no message.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.emp.ide.rule.debug.DebugRuleInfo;
import com.obmerex.emp.ide.rule.debug.RuleDebugWizard;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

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
import org.eclipse.jface.viewers.IStructuredSelection;

public class DebugRuleAction extends Action {
    private PrjViewPanel prjViewPanel = null;

    /**
     * Set by getDebugRuleInfo on each run and null until then; runJava and getRulePath resolve
     * everything against it.
     */
    private IProject project;

    public DebugRuleAction(PrjViewPanel prjViewPanel) {
        setText("调试业务规则");
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        try {
            DebugRuleInfo debugInfo = getDebugRuleInfo();
            // A null result from the wizard leaves nothing to launch, so the action stops here.
            if (debugInfo == null) {
                return;
            }

            // The test class receives its arguments in this fixed order: rule file path, rule set
            // id, rule id, temp path.
            runJava(debugInfo.testClassName, new String[] { getRulePath(debugInfo.ruleSetId), debugInfo.ruleSetId,
                    debugInfo.ruleId, debugInfo.tempPath });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runJava(String testClassName, String[] args) {
        try {
            IJavaProject javaProject = JavaCore.create(project);

            // Prefers the JVM configured for the Java project and falls back to the workspace
            // default; with neither, nothing is launched and nothing is reported.
            IVMInstall vmInstall = JavaRuntime.getVMInstall(javaProject);

            if (vmInstall == null) {
                vmInstall = JavaRuntime.getDefaultVMInstall();
            }
            if (vmInstall != null) {
                IVMRunner vmRunner = vmInstall.getVMRunner("run");

                if (vmRunner != null) {
                    String[] classPath = null;
                    try {
                        // A CoreException is swallowed here and leaves classPath null, which the
                        // next check turns into a silent return.
                        classPath = JavaRuntime.computeDefaultRuntimeClassPath(javaProject);
                    } catch (CoreException e) {
                    }
                    if (classPath == null) {
                        return;
                    }

                    VMRunnerConfiguration vmConfig = new VMRunnerConfiguration(testClassName, classPath);
                    vmConfig.setProgramArguments(args);

                    // Built in run mode with no launch configuration and no source locator, so
                    // that the runner has a launch to register the process it starts.
                    ILaunch launch = new Launch(null, "run", null);

                    vmRunner.run(vmConfig, launch, null);

                    // Only the first process is watched below.
                    IProcess[] processes = launch.getProcesses();
                    if (processes.length == 0) {
                        return;
                    }

                    // Polls every 500 ms. getExitValue throws while the process still runs, and
                    // the inner catch ignores that. Exit 0 prints stdout and any other exit value
                    // prints stderr; either one ends this loop.
                    while (true) {
                        try {
                            if (processes[0].getExitValue() == 0) {
                                String out = processes[0].getStreamsProxy().getOutputStreamMonitor().getContents();
                                IDEContent.getConsole().print(out);
                                return;
                            }
                            else {
                                String out = processes[0].getStreamsProxy().getErrorStreamMonitor().getContents();
                                IDEContent.getConsole().print(out);
                                return;
                            }
                        } catch (Exception e) {
                            // 忽略
                        }
                        Thread.sleep(500);// 500毫秒之后再检测
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private DebugRuleInfo getDebugRuleInfo() {
        IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        PrjViewXMLNode node = (PrjViewXMLNode) selection.getFirstElement();
        // Assumes the first selected node wraps an IFile; any other object throws a
        // ClassCastException, which run catches and prints.
        IFile ruleFile = (IFile) node.obj;
        project = ruleFile.getProject();
        RuleDebugWizard wizard = new RuleDebugWizard();
        DebugRuleInfo info = wizard.getDebugBizInfo(ruleFile);
        return info;
    }

    private String getRulePath(String ruleSetId) {
        // The web content folder name comes from the settings of the project recorded by
        // getDebugRuleInfo.
        String webcontentPath = IDEContent.getPRJSettings(project).getWebContentPath();
        // Builds <location of web content>/WEB-INF/rules/<ruleSetId>.rule; for example, ruleSetId
        // "r1" gives .../WEB-INF/rules/r1.rule.
        String rulePath = project.getFolder(webcontentPath + "/WEB-INF/rules").getLocation().toOSString() + "/" + ruleSetId + ".rule";
        return rulePath;
    }

}
