/*
 * Runs the Ant target complierallcomponent through RunAntInIDE from both the menu entry point and
 * the progress-monitor entry point, ignoring the selection and all paths.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class BuildEMPComponentAction extends IDEPluginAction {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		
	}

	@Override
	public void run(IAction action) {
		
		// Both run methods build an identical AntObject, so a change to the target or label has to
		// be made in both.
		AntObject antObject = new AntObject("complierallcomponent", "更新组件定义", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		RunAntInIDE.run(antObject);
	}

	@Override
	public void initPath() {

		
	}

	@Override
	public void run(IProgressMonitor monitor) {
		AntObject antObject = new AntObject("complierallcomponent", "更新组件定义", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		RunAntInIDE.run(antObject);
	}

}
